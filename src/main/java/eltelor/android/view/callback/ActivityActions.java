package eltelor.android.view.callback;

import eltelor.android.view.h5.activity.title.menuitem.MenuItem;

import org.json.JSONObject;

/**
 * 标题栏按钮交给页面处理的动作
 */
public interface ActivityActions {

    // 返回键的 JS 回调
    void setUrl(String url);

    // 返回
    void onRefreshRequested();

    // 执行页面的 JS 回调
    void loadUrl(String url);

    // 关闭
    void finishActivity();

    // 分享
    void runJsRequest(JSONObject param, String callback);

    // 回首页
    void showMainTab();

    // 在线客服
    void openHomePage();

    // 没有设置标题时，用页面的标题
    void markPageReady();

    // 点击标题
    void reloadPage(String url);

    // 更多菜单
    void onTitleBarAction(MenuItem item);

    void onHiddenChanged2(boolean hidden);
}
