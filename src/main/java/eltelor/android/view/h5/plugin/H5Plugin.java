/*
 * Bridges a WebView page and native handlers. The page navigates to a URL on the ccwvjbscheme
 * scheme, and shouldOverrideUrlLoading answers by running script that hands the page's queued
 * messages to MessageReceiver.onMessages. That call arrives on a background thread and is posted
 * to the WebView thread, where dispatchMessages routes each message by handlerName. A JsCallback
 * then answers the page through sendResponse, or resolves a React Native Promise instead. Only the
 * four-argument constructor sets webView and installs the receiver; the other two leave webView
 * null, so onMessages and sendResponse do nothing.
 */
package eltelor.android.view.h5.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Promise;

import java.util.HashMap;
import java.util.Map;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.reactnative.utils.ReactJsonConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 与原生的 JS 桥：页面通过 ccwvjbscheme://__WVJB_QUEUE_MESSAGE__ 通知有消息，
 * 原生取出 wvjb 的消息队列，按 action 名交给注册的处理器，再通过 JsCallback 回答页面。
 */
public class H5Plugin extends WebViewClient {

    private static final String SCHEME = "ccwvjbscheme";
    private static final String QUEUE_HAS_MESSAGE = "__WVJB_QUEUE_MESSAGE__";
    public static final String INTERFACE = "WVJBInterface";

    /**
     * Set only by the one-argument constructor, from the application's current activity.
     */
    FragmentActivity h5Activity;

    protected H5Fragment h5Fragment;

    public Activity activity;
    protected WebView webView;
    private JsHandler defaultHandler;
    /**
     * Keyed by action name; registering the same action again replaces the earlier handler.
     */
    private final Map<String, JsHandler> handlers = new HashMap<>();
    /**
     * Checked before handlers, so an action present in both maps goes only to its simple handler
     * and never gets a callback.
     */
    private final Map<String, JsSimpleHandler> simpleHandlers = new HashMap<>();

    /**
     * 处理页面发来的某个 action
     */
    public interface JsHandler {
        void handle(Object data, JsCallback callback);
    }

    /**
     * 只接收页面数据、不回答页面的处理器
     */
    public static abstract class JsSimpleHandler {
        public abstract void onAddInfo(Object data);
    }

    /**
     * 回答页面：{state: "success"|"fail", ...data}
     */
    public static class JsCallback {
        /**
         * Each constructor sets either bridge with callbackId or promise, and respond uses
         * whichever is present.
         */
        private H5Plugin bridge;
        private String callbackId;
        private Promise promise;

        JsCallback(H5Plugin bridge, String callbackId) {
            this.bridge = bridge;
            this.callbackId = callbackId;
        }

        public JsCallback(Promise promise) {
            this.promise = promise;
        }

        /**
         * For example, respond("ok", true) sends {"data":"ok","state":"success"}. A passed
         * JSONObject gets "state" added to it directly. If a string starting with "{" fails to
         * parse, result stays null and is passed on as null.
         */
        public void respond(Object data, boolean success) {
            JSONObject result = null;
            try {
                if (data instanceof JSONObject) {
                    result = (JSONObject) data;
                } else if (data instanceof String && ((String) data).trim().startsWith("{")) {
                    result = new JSONObject((String) data);
                } else {
                    result = new JSONObject();
                    if (data != null) {
                        result.put("data", data);
                    }
                }
                result.put("state", success ? "success" : "fail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (bridge != null) {
                bridge.sendResponse(callbackId, result);
            } else if (promise != null) {
                promise.resolve(ReactJsonConverter.toWritableMap(result));
            }
        }
    }

    public H5Plugin() {

    }

    public H5Plugin(H5Fragment h5Fragment) {
        this.h5Fragment = h5Fragment;
        this.h5Activity = BaseApplication.getInstance().getCurrentActivity();
    }

    /**
     * Enables JavaScript and exposes MessageReceiver to the page as window.WVJBInterface, which
     * the script injected below calls.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public H5Plugin(Activity activity, H5Fragment h5Fragment, WebView webView, JsHandler defaultHandler) {
        this.activity = activity;
        this.h5Fragment = h5Fragment;
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MessageReceiver(), INTERFACE);
    }

    public void registerHandler(String action, JsHandler handler) {
        handlers.put(action, handler);
    }

    public void registerSimpleHandler(String action, JsSimpleHandler handler) {
        simpleHandlers.put(action, handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL on this scheme is consumed, even without the queue marker, so the WebView
        // never tries to navigate to it.
        if (url != null && url.startsWith(SCHEME)) {
            if (url.contains(QUEUE_HAS_MESSAGE)) {
                // The page's wvjb._fetchQueue() result is passed straight into onMessages as a
                // string.
                view.loadUrl("javascript:window." + INTERFACE + ".onMessages(wvjb._fetchQueue())");
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 页面消息队列：[{handlerName, data, callbackId}]
     */
    void dispatchMessages(String messages) {
        try {
            JSONArray array = new JSONArray(messages);
            for (int i = 0; i < array.length(); i++) {
                JSONObject message = array.getJSONObject(i);
                String action = message.optString("handlerName");
                Object data = message.opt("data");
                JsSimpleHandler simpleHandler = simpleHandlers.get(action);
                if (simpleHandler != null) {
                    simpleHandler.onAddInfo(data);
                    continue;
                }
                // An action registered with a null handler is dropped instead of going to
                // defaultHandler, because containsKey is checked rather than the value.
                JsHandler handler = handlers.containsKey(action) ? handlers.get(action) : defaultHandler;
                if (handler != null) {
                    handler.handle(data, new JsCallback(this, message.optString("callbackId", null)));
                }
            }
        } catch (JSONException e) {
            Logger.logError("H5Plugin bad message queue: " + messages);
        }
    }

    /**
     * JSONObject.quote turns the message into a JavaScript string literal. The load is posted
     * because respond may be called off the WebView thread, and webView is checked again in case
     * it was cleared before the post ran.
     */
    void sendResponse(String callbackId, JSONObject result) {
        if (callbackId == null || webView == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("responseId", callbackId);
            message.put("responseData", result);
            final String script = "javascript:wvjb._handleMessageFromObjC(" + JSONObject.quote(message.toString()) + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(script);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, which is why
     * dispatching is posted back to the WebView.
     */
    public final class MessageReceiver {
        @JavascriptInterface
        public void onMessages(final String messages) {
            if (messages == null || messages.length() == 0 || webView == null) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    dispatchMessages(messages);
                }
            });
        }
    }
}
