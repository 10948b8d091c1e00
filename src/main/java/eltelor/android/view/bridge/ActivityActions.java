/*
 * Declares what a web-page host screen offers to the script bridge: title-bar setup and
 * visibility, back navigation, URL and script loading, reloads, history clearing and resume, as
 * well as the inherited JsCallback result methods.
 */
package eltelor.android.view.bridge;

import eltelor.android.view.h5.activity.title.menuitem.MenuItem;

public interface ActivityActions extends JsCallback {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    void setTitleBarConfig(MenuItem menuItem);

    void reload();

    void setTitleBarVisible(boolean visible);

    void goBack();

    void loadUrl(String url);

    void evaluateScript(final String jsUrl);

    void stopLoading();

    void clearHistory();

    void onResumeView();
}
