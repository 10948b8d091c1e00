/*
 * Sets up a WebView and turns JSON sent by the page into the title bar and the comment bar. The
 * static getters each read one key, with a fixed fallback when the object itself is null.
 * showTitleFromString parses a string and falls back to a default title with back and close
 * buttons. showTitle and showComment bind data to the views given to the constructor and swap them
 * into a container. When the "hidden" flag is true, they collapse the container instead. The title
 * and comment views are single instances that are reused, so showTitle and showComment clear the
 * container before adding them again.
 */
package eltelor.android.view.h5.activity.controller;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import eltelor.android.view.AppSession;
import eltelor.android.view.callback.CommentViewCallback;
import eltelor.android.view.constants.LCBConstants;
import eltelor.android.view.h5.activity.comment.LCBCommentView;
import eltelor.android.view.h5.activity.title.DefaultTitleCallback;
import eltelor.android.view.h5.activity.title.LCBTitleView;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5FragmentController {
    /**
     * One title view is used by every title call. It is set only in the constructor.
     */
    private LCBTitleView titleView;
    /**
     * One comment view is reused by every showComment call.
     */
    private LCBCommentView commentView;
    /**
     * These constants are the JSON field names the page sends. Each static getter below reads one
     * of them.
     */
    private static final String KEY_COMPLETION_CALLBACK = "completionCallback";//监听事件后的回调
    private static final String KEY_LEFT_ITEMS = "leftItems";
    private static final String KEY_TITLE = "title";
    private static final String KEY_HIDDEN = "hidden";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PID = "pid";
    private static final String KEY_NAME = "name";
    private static final String KEY_FOLDED = "folded";
    private static final String KEY_BADGED = "badged";
    private static final String KEY_TEXT = "text";
    private static final String KEY_ICON = "icon";
    private static final String KEY_ON_CLICK = "onClick";
    private static final String KEY_CALLBACK = "callback";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_RIGHT_ITEMS = "rightItems";
    private static final String KEY_COMMENT_INPUT_SETTINGS = "commentInputSettings";
    private static final String KEY_REPLY_TO = "replyTo";
    private static final String KEY_PLACEHOLDER = "placeholder";
    private static final String KEY_SEND_CALLBACK = "sendCallback";
    private static final String KEY_CANCEL_CALLBACK = "cancelCallback";
    private static final String KEY_MAX_LENGTH = "maxLength";
    private static final String KEY_FOCUSED = "focused";
    private static final String KEY_COMMENT_BUTTON_SETTINGS = "commentButtonSettings";
    private static final String KEY_COUNT = "count";
    private static final String KEY_JS_ACTION = "jsAction";
    private static final String KEY_SHARE_BUTTON_SETTINGS = "shareButtonSettings";
    private static final String KEY_DATA = "data";

    /**
     * 内部初始化的标题
     */
    public H5FragmentController(LCBTitleView titleView, LCBCommentView commentView) {
        // showDefaultTitle checks titleView for null, but showTitle and showComment use both views
        // directly, so callers of those need non-null views.
        this.titleView = titleView;
        this.commentView = commentView;
    }

    //进行WebView设置
    public void configureWebView(WebView webView){
        // A null WebView leaves nothing configured.
        if (webView == null) {
            return;
        }

        // The colour is an ARGB value with full alpha, so the background is opaque.
        webView.setBackgroundColor(0xfff5f5f5);

        WebSettings webSettings = webView.getSettings();

        AppSession.applyUserAgent(webSettings);    // 设置useragent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only when the app's FLAG_DEBUGGABLE bit is set, which
            // is the case in debug builds.
            WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, media may start playing without a tap from the user.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Scripts, DOM storage and the database are enabled so pages can run and keep local data.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); //启用数据库
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabasePath(LCBConstants.DATABASES_PATH); //设置数据库路径
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        // 1024 * 1024 * 10 = 10,485,760 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);//设置缓冲大小，我设的是10M
        webSettings.setAppCachePath(LCBConstants.APP_CACHE_PATH); //设置缓存路径


    }

    /**
     * If the object is null, each getter returns its fixed fallback. If a key is missing or has
     * the wrong type, org.json's opt defaults apply: "" for strings, 0 for ints, false for
     * booleans and null for objects or arrays.
     */
    public static JSONArray getLeftItems(JSONObject object) {
        return object == null ? null : object.optJSONArray(KEY_LEFT_ITEMS);
    }
    public static JSONObject getTitle(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_TITLE);
    }
    public static JSONObject getParams(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_PARAMS);
    }
    public static JSONArray getRightItems(JSONObject object) {
        return object == null ? null : object.optJSONArray(KEY_RIGHT_ITEMS);
    }
    public static int getType(JSONObject object) {
        return object == null ? 0 : object.optInt(KEY_TYPE);
    }
    /**
     * A null object gives -1, but an object without "icon" gives 0. Callers therefore see two
     * different values meaning no icon.
     */
    public static int getIcon(JSONObject object) {
        return object == null ? -1 : object.optInt(KEY_ICON);
    }
    public static String getOnClick(JSONObject object) {
        return object == null ? "" : object.optString(KEY_ON_CLICK);
    }
    public static String getPid(JSONObject object) {
        return object == null ? "" : object.optString(KEY_PID);
    }
    public static String getName(JSONObject object) {
        return object == null ? "" : object.optString(KEY_NAME);
    }
    public static String getText(JSONObject object) {
        return object == null ? "" : object.optString(KEY_TEXT);
    }
    /**
     * This is private and used only by showTitle and showComment. A missing "hidden" key or a null
     * object counts as visible.
     */
    private static boolean isHidden(JSONObject object) {
        return object == null ? false : object.optBoolean(KEY_HIDDEN);
    }
    public static boolean isFolded(JSONObject object) {
        return object == null ? false : object.optBoolean(KEY_FOLDED);
    }
    public static boolean isBadged(JSONObject object) {
        return object == null ? false : object.optBoolean(KEY_BADGED);
    }
    public static String getCallback(JSONObject object) {
        return object == null ? "" : object.optString(KEY_CALLBACK);
    }


    public static JSONObject getCommentInputSettings(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_COMMENT_INPUT_SETTINGS);
    }
    public static String getReplyTo(JSONObject object) {
        return object == null ? "" : object.optString(KEY_REPLY_TO);
    }
    public static String getPlaceholder(JSONObject object) {
        return object == null ? "" : object.optString(KEY_PLACEHOLDER);
    }
    public static String getSendCallback(JSONObject object) {
        return object == null ? "" : object.optString(KEY_SEND_CALLBACK);
    }
    public static String getCancelCallback(JSONObject object) {
        return object == null ? "" : object.optString(KEY_CANCEL_CALLBACK);
    }
    public static int getMaxLength(JSONObject object) {
        return object == null ? 0 : object.optInt(KEY_MAX_LENGTH);
    }
    public static boolean isFocused(JSONObject object) {
        return object == null ? false : object.optBoolean(KEY_FOCUSED);
    }
    public static JSONObject getCommentButtonSettings(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_COMMENT_BUTTON_SETTINGS);
    }
    public static int getCount(JSONObject object) {
        return object == null ? 0 : object.optInt(KEY_COUNT);
    }
    public static String getJsAction(JSONObject object) {
        return object == null ? "" : object.optString(KEY_JS_ACTION);
    }
    public static JSONObject getShareButtonSettings(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_SHARE_BUTTON_SETTINGS);
    }

    public static JSONObject getData(JSONObject object) {
        return object == null ? null : object.optJSONObject(KEY_DATA);
    }
    public static String getCompletionCallback(JSONObject object) {
        // A null object gives null here, but a missing key gives "", unlike the other string
        // getters, which return "" in both cases.
        return object == null ? null : object.optString(KEY_COMPLETION_CALLBACK);
    }


    /**
     * 通过参数显示标题Title
     *
     * @param titleContainer 标题容器
     * @param titleJson      标题数据
     * @param callback       点击回调
     */
    public void  showTitleFromString(ViewGroup titleContainer, String titleJson, DefaultTitleCallback callback) {
        //设置标题
        if (StringUtils.isNotEmpty(titleJson)) {
            // A null or empty string goes straight to the default title. A malformed string such
            // as "{title" throws JSONException, and the default title is shown instead.
            try {
                JSONObject titleObj = new JSONObject(titleJson);
                showTitle(titleContainer,titleObj,callback);
            } catch (JSONException e) {
                e.printStackTrace();
                showDefaultTitle(titleContainer,callback);
            }
        } else {
            showDefaultTitle(titleContainer,callback);
        }
    }


    /**
     * 显示默认标题
     *
     * @param callback 默认标题回调
     */
    private void showDefaultTitle(ViewGroup titleContainer, final DefaultTitleCallback callback) {
        // Nothing happens unless both the container and titleView exist. Unlike showTitle, this
        // adds the view without clearing the container first.
        if (titleContainer != null && titleView != null) {
            titleContainer.addView(titleView);
            titleContainer.setVisibility(View.VISIBLE);

            // The back icon calls onTitleClick and the close icon calls finishActivity. With a
            // null callback, both clicks do nothing.
            titleView.getBackIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onTitleClick();
                    }
                }
            });
            titleView.getCloseIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.finishActivity();
                    }
                }
            });
        }
    }

    /**
     * 显示普通标题
     *
     * @param titleContainer 标题容器
     * @param titleObj       标题数据
     * @param callback       点击回调
     */
    public void showTitle(ViewGroup titleContainer, JSONObject titleObj, DefaultTitleCallback callback) {
        // With a null callback, the title is neither bound nor hidden, and the container keeps its
        // current state.
        if(callback!=null){
            if (!isHidden(titleObj)) {
                // Data is bound even when the container is null. In that case the view is just
                // never attached, and resetTitle is not called.
                titleView.bindData(titleObj, callback);
                if (titleContainer != null) {
                    // Clearing first removes any earlier title, including this same reused view,
                    // so it is never added twice.
                    titleContainer.removeAllViews();
                    // The title view fills the container in both directions.
                    ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    titleContainer.addView(titleView, layoutParams);
                    titleContainer.setVisibility(View.VISIBLE);
                    // resetTitle(false) runs only on this path, after the view is attached and
                    // visible.
                    callback.resetTitle(false);//标题不隐藏，显示该标题
                }


            } else {
                //隐藏标题
                callback.resetTitle(true);//隐藏标题
                // The callback is told the title is hidden, then the container is set to GONE so
                // it takes no layout space.
                titleContainer.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 创建评论UI视图
     *
     * @param commentContainer 注入容器
     * @param commentObj       评论数据
     * @param callback         注册回调
     */
    public void showComment(ViewGroup commentContainer, JSONObject commentObj, CommentViewCallback callback) {

        // A null container or null data leaves the current comment bar as it was.
        if(commentContainer!=null&&commentObj!=null) {
            if (!isHidden(commentObj)) {
                // Old children are removed before the shared view is set up and added again.
                commentContainer.removeAllViews();
                // The view is set up with the data and callback before it is attached to the
                // container.
                commentView.initCommentView(commentObj, callback);
                commentContainer.addView(commentView);
                commentContainer.setVisibility(View.VISIBLE);
            } else {
                //隐藏评论按钮
                commentView.setVisibility(View.GONE);
                // When hidden, the comment view stays in the container. Both it and the container
                // are set to GONE.
                commentContainer.setVisibility(View.GONE);
            }
        }
    }


}
