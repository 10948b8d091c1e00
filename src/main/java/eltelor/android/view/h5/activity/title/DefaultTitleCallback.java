/*
 * Default handling of title-bar events for an H5Fragment, writing directly to the fragment's
 * callbackName, callParams and backHandled fields and calling its evaluateJs and goBack. A title
 * tap runs the JavaScript call stored by setCallbackName, or navigates back when none is stored; a
 * forced resetTitle clears that call. Menu items are dispatched by type: share opens
 * LCBShareDialog, home refreshes the application's H5 container, service opens customer service,
 * and any other type evaluates the item's onClick as a no-argument call.
 */
package eltelor.android.view.h5.activity.title;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.share.LCBShareDialog;
import eltelor.android.view.h5.activity.title.model.TitleMenuItem;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONObject;

public class DefaultTitleCallback extends AbstractTitleCallback {

  protected H5Fragment fragment;

  public DefaultTitleCallback(H5Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTitleClick() {
    if (null != fragment) {
      if (StringUtils.isNotEmpty(fragment.callbackName)) {
        fragment.evaluateJs(fragment.callbackName);
      } else {
        fragment.goBack();
      }
    }
  }

  /**
   * Stores the name with "()" appended, so "onBack" becomes "onBack()", ready for evaluateJs. A
   * null or empty name clears it, which makes onTitleClick fall back to goBack.
   */
  @Override
  public void setCallbackName(String callbackName) {
    if (StringUtils.isNotEmpty(callbackName)) {
      fragment.callbackName = callbackName + "()";
    } else {
      fragment.callbackName = "";
    }
  }

  @Override
  public void resetTitle(boolean isForceReset) {
    if (isForceReset && fragment != null) {
      fragment.callbackName = "";
      fragment.callParams = "";
    }
  }

  @Override
  public void setBackHandled() {
    if (null != fragment) {
      fragment.backHandled = true;
    }
  }


  @Override
  public void finishActivity() {
    if (fragment != null) {
      Activity host = fragment.getActivity();
      if (host != null && !host.isFinishing()) {
        host.finish();
      }
    }
  }

  public void onTitleChanged(String title) {

  }

  @Override
  public void callJs(String jsFunction) {
    if (fragment != null && StringUtils.isNotEmpty(jsFunction)) {
      // Uses the same "()" suffix as setCallbackName, so "refresh" is evaluated as "refresh()".
      // Null or empty names are ignored.
      fragment.evaluateJs(jsFunction + "()");
    }
  }


  /**
   * When called from onMenuItemSelected, the title is the item's callback string. Exceptions from
   * building or showing the dialog are printed and swallowed, so they never reach the caller.
   */
  public void showShare(JSONObject sharedData, String title) {
    if (fragment == null || sharedData == null) {
      return;
    }
    fragment.setShareTitle(title);
    try {
      LCBShareDialog dialog = new LCBShareDialog(fragment, sharedData);
      dialog.showDialog();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openOnlineService() {
    if (fragment != null) {
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
        UdeskManager.openCustomerService(activity);
      }
    }
  }

  /**
   * Goes through the application-wide container rather than the fragment, and does nothing when no
   * container is set.
   */
  public void closeContainer() {
    H5Container h5Container = BaseApplication.getInstance().getH5Container();
    if (h5Container != null) {
      h5Container.refreshHome();
    }
  }

  @Override
  public void onMenuItemSelected(TitleMenuItem menuItem) {

    if (menuItem != null) {
      // TYPE_TEXT and TYPE_ICON have no case of their own and fall through to default.
      switch (menuItem.type) {
        case ITitleCallback.TYPE_SHARE:
          showShare(menuItem.params, menuItem.callback);
          break;
        case ITitleCallback.TYPE_HOME:
          closeContainer();
          break;
        case ITitleCallback.TYPE_SERVICE:
          openOnlineService();
          break;
        default:
          callJs(menuItem.onClick);
          break;
      }
    }
  }
}
