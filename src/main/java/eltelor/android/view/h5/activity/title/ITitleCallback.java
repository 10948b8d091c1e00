/*
 * Contract between the H5 title bar and its handler, with integer type codes that
 * onMenuItemSelected switches on to choose a built-in action.
 */
package eltelor.android.view.h5.activity.title;

import eltelor.android.view.h5.activity.title.model.TitleMenuItem;

interface ITitleCallback {
  int TYPE_TEXT = 1;
  int TYPE_ICON = 2;
  int TYPE_SHARE= 3;
  int TYPE_SERVICE = 4;
  int TYPE_HOME = 5;

  void setCallbackName(String callbackName);

  void resetTitle(boolean isForce);

  void onTitleClick();

  void setBackHandled();

  void callJs(String callbackName);

  void finishActivity();

  void onMenuItemSelected(TitleMenuItem item);
}
