/*
 * Configures an LCBTitleView and an LCBCommentView from JSON settings, showing or hiding each one,
 * and offers null-safe static readers for the keys that settings objects use. bindFromJson is the
 * entry point for the title: it parses the given JSON and passes it to bindTitle, or, when the
 * JSON is empty or malformed, builds default left items from the page URL in initTitleFromUrl.
 * bindComment drives the comment view separately. Both views are held as fields set once in the
 * constructor.
 */
package eltelor.android.view.base;

import android.net.Uri;
import android.view.View;

import eltelor.android.view.callback.ActivityActions;
import eltelor.android.view.callback.CommentViewCallback;
import eltelor.android.view.h5.activity.comment.LCBCommentView;
import eltelor.android.view.h5.activity.title.LCBTitleView;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeTabController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleCommentBinder {

    /**
     * Key names shared with subclasses and with the static readers below.
     */
    protected static final String SHARE_BUTTON_SETTINGS_KEY = "shareButtonSettings";
    protected static final String DATA_KEY = "data";
    protected static final String COMPLETION_CALLBACK_KEY = "completionCallback";
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    private static final String FILE_SCHEME = "file";
    private static final String LRN_SCHEME = "lrn";
    private static final String CCWV_SCHEME = "ccwvjbscheme";
    /**
     * Compared against the URL host as a substring, not against the scheme.
     */
    private static final String LECHEBANG_SCHEME = "lechebang";
    private static final String TEL_SCHEME = "tel";
    protected static final String LEFT_ITEMS_KEY = "leftItems";
    protected static final String TITLE_KEY = "title";
    protected static final String HIDDEN_KEY = "hidden";
    protected static final String TYPE_KEY = "type";
    protected static final String PID_KEY = "pid";
    protected static final String NAME_KEY = "name";
    protected static final String FOLDED_KEY = "folded";
    protected static final String BADGED_KEY = "badged";
    protected static final String TEXT_KEY = "text";
    protected static final String ICON_KEY = "icon";
    protected static final String ON_CLICK_KEY = "onClick";
    protected static final String CALLBACK_KEY = "callback";
    protected static final String PARAMS_KEY = "params";
    protected static final String RIGHT_ITEMS_KEY = "rightItems";
    protected static final String COMMENT_INPUT_SETTINGS_KEY = "commentInputSettings";
    protected static final String REPLY_TO_KEY = "replyTo";
    protected static final String PLACEHOLDER_KEY = "placeholder";
    protected static final String SEND_CALLBACK_KEY = "sendCallback";
    protected static final String CANCEL_CALLBACK_KEY = "cancelCallback";
    protected static final String MAX_LENGTH_KEY = "maxLength";
    protected static final String FOCUSED_KEY = "focused";
    protected static final String COMMENT_BUTTON_SETTINGS_KEY = "commentButtonSettings";
    protected static final String COUNT_KEY = "count";
    protected static final String JS_ACTION_KEY = "jsAction";
    protected LCBTitleView titleView;
    protected LCBCommentView commentView;

    /**
     * A null object or a missing key yields false.
     */
    public static boolean isFolded(JSONObject json){
        return json != null && json.optBoolean(FOLDED_KEY);
    }

    /**
     * False for null, so bindTitle treats missing settings as visible.
     */
    protected static boolean isHidden(JSONObject json){
        return json != null && json.optBoolean(HIDDEN_KEY);
    }

    /**
     * Always shows the title and picks the leftItems default from the URL; nothing happens if
     * titleView is null.
     */
    private void initTitleFromUrl(ActivityActions actions, String url) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            JSONObject titleJson = null;
            if (StringUtils.isNotEmpty(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                HomeTabController tabController = HomeTabController.getInstance();
                // Tab URLs get an empty settings object with no leftItems key.
                if (tabController.isTabUrl(url)) {
                    titleJson = new JSONObject();
                } else {
                    // Example: an https URL whose host lacks the text lechebang gets items of type
                    // 1 and 2; any other scheme, such as file or tel, or a lechebang host gets
                    // type 1 only.
                    if ((HTTP_SCHEME.equals(scheme)
                            || HTTPS_SCHEME.equals(scheme))
                            && !host.contains(LECHEBANG_SCHEME)) {
                        try {
                            // A fixed literal, so the JSONException path is not expected to run.
                            titleJson = new JSONObject("{\"leftItems\":[{\"type\":1},{\"type\":2}]}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            titleJson = new JSONObject("{\"leftItems\":[{\"type\":1}]}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // An empty URL falls back to the single type 1 item.
                try {
                    titleJson = new JSONObject("{\"leftItems\":[{\"type\":1}]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // titleJson stays null only if parsing a literal failed.
            titleView.initTitleView(titleJson, actions);
        }
    }

    public TitleCommentBinder(LCBTitleView titleView, LCBCommentView commentView){
        this.titleView = titleView;
        this.commentView = commentView;
    }

    /**
     * Null input gives an empty string, and a missing key also gives an empty string from
     * optString.
     */
    public static String getCallback(JSONObject json){
        return json == null ? "" : json.optString(CALLBACK_KEY);
    }

    public static String getCancelCallback(JSONObject json){
        return json == null ? "" : json.optString(CANCEL_CALLBACK_KEY);
    }

    /**
     * Object readers return null both for null input and when the key is missing or not a JSON
     * object.
     */
    public static JSONObject getCommentButtonSettings(JSONObject json){
        return json == null ? null : json.optJSONObject(COMMENT_BUTTON_SETTINGS_KEY);
    }

    public static JSONObject getCommentInputSettings(JSONObject json){
        return json == null ? null : json.optJSONObject(COMMENT_INPUT_SETTINGS_KEY);
    }

    public static JSONObject getShareButtonSettings(JSONObject json){
        return json == null ? null : json.optJSONObject(SHARE_BUTTON_SETTINGS_KEY);
    }

    /**
     * Unlike the other string readers, returns null rather than an empty string for a null object.
     */
    public static String getCompletionCallback(JSONObject json){
        return json == null ? null : json.optString(COMPLETION_CALLBACK_KEY);
    }


    /**
     * Missing key or null object both yield 0.
     */
    public static int getType(JSONObject json){
        return json == null ? 0 : json.optInt(TYPE_KEY);
    }

    public static int getCount(JSONObject json){
        return json == null ? 0 : json.optInt(COUNT_KEY);
    }

    public static boolean isFocused(JSONObject json){
        return json == null ? false : json.optBoolean(FOCUSED_KEY);
    }

    /**
     * -1 only when the object is null; a missing or non-numeric key gives 0.
     */
    public static int getIcon(JSONObject json){
        return json == null ? -1 : json.optInt(ICON_KEY);
    }

    public static String getJsAction(JSONObject json){
        return json == null ? "" : json.optString(JS_ACTION_KEY);
    }

    /**
     * Same for arrays: null unless the value is a JSONArray.
     */
    public static JSONArray getLeftItems(JSONObject json){
        return json == null ? null : json.optJSONArray(LEFT_ITEMS_KEY);
    }

    public static int getMaxLength(JSONObject json){
        return json == null ? 0 : json.optInt(MAX_LENGTH_KEY);
    }

    public static String getName(JSONObject json){
        return json == null ? "" : json.optString(NAME_KEY);
    }

    public static String getOnClick(JSONObject json){
        return json == null ? "" : json.optString(ON_CLICK_KEY);
    }


    public static JSONObject getParams(JSONObject json){
        return json == null ? null : json.optJSONObject(PARAMS_KEY);
    }

    public static String getPid(JSONObject json){
        return json == null ? "" : json.optString(PID_KEY);
    }

    public static String getPlaceholder(JSONObject json){
        return json == null ? "" : json.optString(PLACEHOLDER_KEY);
    }

    public static String getReplyTo(JSONObject json){
        return json == null ? "" : json.optString(REPLY_TO_KEY);
    }

    public static JSONArray getRightItems(JSONObject json){
        return json == null ? null : json.optJSONArray(RIGHT_ITEMS_KEY);
    }

    public static String getSendCallback(JSONObject json){
        return json == null ? "" : json.optString(SEND_CALLBACK_KEY);
    }

    public static JSONObject getData(JSONObject json){
        return json == null ? null : json.optJSONObject(DATA_KEY);
    }

    public static String getText(JSONObject json){
        return json == null ? "" : json.optString(TEXT_KEY);
    }

    public static JSONObject getTitle(JSONObject json){
        return json == null ? null : json.optJSONObject(TITLE_KEY);
    }

    public static boolean isBadged(JSONObject json){
        return json != null && json.optBoolean(BADGED_KEY);
    }

    /**
     * Null settings return early and leave the comment view's visibility unchanged; otherwise
     * commentView must be non-null.
     */
    public void bindComment(JSONObject json, CommentViewCallback callback){
        if (json == null) {
            return;
        }
        if (!isHidden(json)) {
            commentView.initCommentView(json, callback);
            commentView.setVisibility(View.VISIBLE);
        } else {
            commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Without actions nothing changes, not even visibility. A null json counts as not hidden, so
     * the title is initialised with null settings and shown.
     */
    public void bindTitle(JSONObject json, ActivityActions actions){
        if (actions == null) {
            return;
        }
        if (!isHidden(json)) {
            if (titleView != null){
                titleView.initTitleView(json, actions);
                titleView.setVisibility(View.VISIBLE);
                // actions hears the visible state only when titleView exists; a hidden title is
                // always reported, even with no view.
                actions.onHiddenChanged2(false);
            }
        } else {
            actions.onHiddenChanged2(true);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void bindFromJson(String json, ActivityActions actions, String url){
        // Parse errors fall back to URL-based defaults, same as empty input.
        if (StringUtils.isNotEmpty(json)) {
            try {
                bindTitle(new JSONObject(json), actions);
            } catch (JSONException e) {
                e.printStackTrace();
                initTitleFromUrl(actions, url);
            }
        } else {
            initTitleFromUrl(actions, url);
        }
    }
}
