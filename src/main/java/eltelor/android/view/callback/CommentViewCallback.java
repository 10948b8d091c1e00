package eltelor.android.view.callback;

import org.json.JSONObject;

/**
 * 评论栏交给页面处理的动作
 */
public interface CommentViewCallback {

    // 分享
    void runJsRequest(JSONObject param, String callback);

    // 执行页面的 JS 回调
    void loadUrl(String url);

    // 把输入的评论交给页面的 JS 回调
    void handleLoginResult(String functionName, String value);

    // 评论输入框显示或收起
    void onVisibilityChanged(boolean visible);
}
