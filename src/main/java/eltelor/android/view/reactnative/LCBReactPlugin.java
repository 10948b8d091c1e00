/*
 * Dispatches native API calls from React Native to handlers keyed by name. A static registry,
 * filled once when the class initializes, maps each name to a factory. callNativeApi looks up the
 * factory, builds a fresh handler for the current activity, converts the ReadableMap arguments to
 * JSON and runs the handler on the main thread, with the result reaching the React promise through
 * a JsCallback. Most factories delegate to the H5PluginBridge or CarAccidentPlugin singletons; a
 * few build inline handlers for navigation bar, comment tool, back and pop-to-root behavior.
 */
package eltelor.android.view.reactnative;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.plugin.H5PluginBridge;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.utils.ReactJsonConverter;
import eltelor.android.view.upload.UploadResultFactory;
import eltelor.android.view.utils.HandlerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LCBReactPlugin
{
    /**
     * Registry keys; the JavaScript side must pass exactly these strings.
     */
    private static final String PAGE_BACK_HANDLER = "page.back";
    private static final String POP_TO_ROOT_HANDLER = "app.popToRoot";

    /**
     * Filled only from the static initializer, since registerHandler is private and called only by
     * registerHandlers; after that it is only read.
     */
    private static HashMap<String, ReactHandlerFactory> handlers = new HashMap<>();

    /**
     * Runs once at class initialization, so the registry is complete before the first
     * callNativeApi can run.
     */
    static
    {
        registerHandlers();
    }

    /**
     * No instances; all access is static.
     */
    private LCBReactPlugin()
    {
    }

    /**
     * Throws unchecked exceptions straight to the caller for an unknown name or a factory that
     * returns null; otherwise the handler answers through the promise. For example, a call for
     * "app.ping" from a background thread creates the handleNetworkRequest handler at once on that
     * thread and posts only handle() to the main thread.
     */
    public static void callNativeApi(final String handlerName, ReadableMap properties, final Promise promise)
    {
        // Lookup is by exact name; there is no fallback or prefix matching.
        ReactHandlerFactory factory = handlers.get(handlerName);
        if (factory == null)
            throw new LCBReactHandlerNotDefinedException("native api is not defined! handlerName:" + handlerName);
        // Each call builds a new handler; the activity handed in is the one current at this
        // moment, not when the promise resolves.
        final H5Plugin.JsHandler handler = factory.createHandler(BaseApplication.getInstance().getCurrentActivity());
        // Covers factories that return null, which is separate from an unknown name.
        if (handler == null)
            throw new LCBReactHandlerCreateException("retrieve react handler error! handlerName:" + handlerName);
        // Arguments are converted before any thread switch, so the handler gets the converted JSON
        // form rather than the React map.
        final Object params = ReactJsonConverter.toJsonObjectSafe(properties);
        // Either branch runs handle() on the main thread; the check only avoids an extra post when
        // the call is already there.
        if (HandlerUtil.isMainThread())
        {
            handler.handle(params, new H5Plugin.JsCallback(promise));
        } else
        {
            // The promise is wrapped inside the posted task, so it resolves only after the main
            // thread runs it.
            HandlerUtil.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    handler.handle(params, new H5Plugin.JsCallback(promise));
                }
            });
        }

    }

    /**
     * Order matters only for duplicate names, since registerHandler keeps the first factory for a
     * name; "navigateBar.back" and "tabbar.home" are separate keys that share the openMainTab
     * handler.
     */
    private static void registerHandlers()
    {
        // The five image and upload names are served by CarAccidentPlugin and ignore the activity
        // argument.
        registerHandler("image.picker", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return CarAccidentPlugin.getInstance().createImagePickCallback();
            }
        });

        // "app.recogPicker" uses the image-info callback rather than the plain picker.
        registerHandler("app.recogPicker", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return CarAccidentPlugin.getInstance().createImageInfoCallback();
            }
        });

        registerHandler("image.show", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return CarAccidentPlugin.getInstance().createPreviewCallback();
            }
        });

        registerHandler("image.delete", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return CarAccidentPlugin.getInstance().createDeleteCallback();
            }
        });

        registerHandler("upload.file", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return CarAccidentPlugin.getInstance().createUploadCallback();
            }
        });

        // Unlike the CarAccidentPlugin entries, a new UploadResultFactory is created on every
        // call.
        registerHandler("upload.result", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return new UploadResultFactory().createUploadHandler();
            }
        });

        // The cast exists only because factories take a Context; callNativeApi always passes the
        // current activity.
        registerHandler("map.coordinate", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getLocation((Activity) activity);
            }
        });

        // navigateRoute accepts the Context itself, so no cast is made here.
        registerHandler("map.navigatorWithType", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().navigateRoute(activity);
            }
        });

        // Each share target has its own bridge handler bound to the current activity.
        registerHandler("share.weixin", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().shareWeixin((Activity) activity);
            }
        });

        registerHandler("share.weibo", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().shareWeibo((Activity) activity);
            }
        });

        registerHandler("share.qq", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().shareQq((Activity) activity);
            }
        });

        // "share.select" maps to the bridge's component-request handler rather than to a specific
        // share target.
        registerHandler("share.select", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().handleComponentRequest((Activity) activity);
            }
        });

        // Inline handler that finds a React fragment by the rootTag in the params and forwards the
        // params to it.
        registerHandler("navigateBar.set", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return new H5Plugin.JsHandler()
                {
                    @Override
                    public void handle(Object params, H5Plugin.JsCallback callback)
                    {
                        if (params != null)
                        {
                            try
                            {
                                // params arrive as the converted object, so they are reparsed from
                                // their string form into a JSONObject.
                                JSONObject funcParams = new JSONObject(params.toString());
                                // optInt gives 0 when rootTag is absent or not a number, and the
                                // lookup then goes ahead with tag 0.
                                int rootTag = funcParams.optInt("rootTag");
                                MainBizFragment rootView = BaseApplication.getInstance().findReactFragment(rootTag);
                                if (rootView != null)
                                {
                                    // The whole parameter object goes to notifyPresenterFailure
                                    // and the promise gets true; a missing fragment, null params
                                    // or unparseable params give false.
                                    rootView.notifyPresenterFailure(funcParams);
                                    callback.respond(null, true);
                                } else
                                {
                                    callback.respond(null, false);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                callback.respond(null, false);
                            }
                        } else
                        {
                            callback.respond(null, false);
                        }
                    }
                };
            }
        });

        // Unlike navigateBar.set, the fragment comes from the activity captured when the handler
        // was built, which must be a ReactActivity.
        registerHandler("commentTool.set", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(final Context activity)
            {
                return new H5Plugin.JsHandler()
                {
                    @Override
                    public void handle(Object params, H5Plugin.JsCallback callback)
                    {
                        if (params != null)
                        {
                            try
                            {
                                JSONObject funcParams = new JSONObject(params.toString());
                                // A non-React activity, or one whose reactFragment is null,
                                // answers false without touching any view.
                                if (activity instanceof ReactActivity)
                                {
                                    MainBizFragment rootView = ((ReactActivity) activity).reactFragment;
                                    if (rootView != null)
                                    {
                                        // The params go to notifyPresenterSuccess; the promise
                                        // gets false only in the failure branches around this.
                                        rootView.notifyPresenterSuccess(funcParams);
                                        callback.respond(null, true);
                                    } else
                                    {
                                        callback.respond(null, false);
                                    }
                                } else
                                {
                                    callback.respond(null, false);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                callback.respond(null, false);
                            }
                        } else
                        {
                            callback.respond(null, false);
                        }
                    }
                };
            }
        });

        // The false argument goes unchanged to the bridge's login and register builders; its
        // meaning is defined in H5PluginBridge.
        registerHandler("app.login", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().login((Activity) activity, false);
            }
        });

        registerHandler("app.noticePrompt", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().register((Activity) activity, false);
            }
        });

        registerHandler("app.selectCity", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().selectCity((Activity) activity);
            }
        });

        // Several names below map to bridge methods named differently, for example "app.diagnose"
        // to resetNetwork and "car.select" to handleLogin; JavaScript sees only the registry key.
        registerHandler("app.newVersion", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getAppVersion();
            }
        });

        registerHandler("app.update", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().checkAppUpdate((Activity) activity);
            }
        });

        // "app.ping" takes no activity; the bridge handler is built without one.
        registerHandler("app.ping", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().handleNetworkRequest();
            }
        });

        registerHandler("app.diagnose", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().resetNetwork();
            }
        });

        registerHandler("app.evaluate", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().uploadScreenShot((Activity) activity);
            }
        });

        // The three data names map to reading login info, saving login data and updating login
        // state in the bridge.
        registerHandler("app.getData", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getLoginInfo();
            }
        });

        registerHandler("app.saveData", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().saveLoginData();
            }
        });

        registerHandler("app.removeData", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().updateLoginState();
            }
        });

        registerHandler("onlineCustomerService.chat", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().refreshH5Cache();
            }
        });

        registerHandler("onlineCustomerService.unreadMessagesCount", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getBadgeCount();
            }
        });

        // Payment is bound to the current activity, cast like the other UI handlers.
        registerHandler("payment.select", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().payOrder((Activity) activity);
            }
        });

        registerHandler("prompt.show", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().openNotificationSettings((Activity) activity);
            }
        });

        // "navigateBar.pop" finishes through the bridge for the current activity, while page.back
        // below finishes only a ReactActivity.
        registerHandler("navigateBar.pop", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().finishActivity((Activity) activity);
            }
        });

        registerHandler("navigateBar.back", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().openMainTab();
            }
        });

        // Registered with the bridge's doNothing handler so the name is defined and callNativeApi
        // does not throw for it.
        registerHandler("tabbar.init", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().doNothing();
            }
        });

        registerHandler("page.goTo", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().handleWebFile((Activity) activity, null);
            }
        });

        registerHandler("permission.info", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getPermissionStatus();
            }
        });

        // The log line runs when the handler is created, which happens on every call, not when it
        // handles the request.
        registerHandler("app.commentInfo", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                Logger.logError("refresh_main_page");
                return H5PluginBridge.getInstance().refreshHomeAndAppraise();
            }
        });

        registerHandler("car.select", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().handleLogin();
            }
        });

        registerHandler("tabbar.home", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().openMainTab();
            }
        });

        // Logout uses the bridge's logoutAndClear handler and takes no activity.
        registerHandler("app.logout", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().logoutAndClear();
            }
        });

        // "app.privateInfo" returns through the bridge's getUserToken handler.
        registerHandler("app.privateInfo", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getUserToken();
            }
        });

        registerHandler("appInfo.channel", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().getDeviceInfo();
            }
        });

        // The WeChat pair splits checking the binding from opening the WeChat login.
        registerHandler("app.getBindWechat", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().checkWechatBinding();
            }
        });

        registerHandler("app.bindWechat", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().openWechatLogin();
            }
        });

        registerHandler("app.playVideo", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().playVideo();
            }
        });

        // With params, opens the given url through the app's deep-link handling; without params,
        // closes the current screen if it is a live ReactActivity.
        registerHandler(PAGE_BACK_HANDLER, new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return new H5Plugin.JsHandler()
                {
                    @Override
                    public void handle(Object params, H5Plugin.JsCallback callback)
                    {
                        if (params != null)
                        {
                            //open url
                            try
                            {
                                JSONObject funcParams = new JSONObject(params.toString());
                                // getString throws when url is missing, so a missing key lands in
                                // the catch and answers false instead of opening anything.
                                String url = funcParams.getString("url");
                                // Only a url accepted by StringUtils.isValidUrl is routed; any
                                // other value answers false.
                                if (StringUtils.isValidUrl(url))
                                {
                                    BaseApplication.getInstance().handleDeepLink(url);
                                    callback.respond(null, true);
                                } else
                                {
                                    callback.respond(null, false);
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                callback.respond(null, false);
                            }
                        } else
                        {
                            //finish current ReactActivity
                            Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                            // The activity must exist, be neither destroyed nor finishing, and be
                            // a ReactActivity; for example, a current MainActivity is left open
                            // and the promise gets false.
                            if (currentActivity != null &&
                                    !currentActivity.isDestroyed() &&
                                    !currentActivity.isFinishing() &&
                                    currentActivity instanceof ReactActivity)
                            {
                                BaseApplication.getInstance().getCurrentActivity().finish();
                                callback.respond(null, true);
                            } else
                            {
                                callback.respond(null, false);
                            }
                        }
                    }
                };
            }
        });

        registerHandler(POP_TO_ROOT_HANDLER, new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return new H5Plugin.JsHandler()
                {
                    @Override
                    public void handle(Object params, H5Plugin.JsCallback callback)
                    {
                        // The local MainActivity shadows the factory's parameter, so the root is
                        // the app's main activity, not the caller's; without one the call answers
                        // false.
                        MainActivity activity = BaseApplication.getInstance().getMainActivity();
                        if (activity != null)
                        {
                            activity.refreshHome();
                            callback.respond(null, true);
                        } else
                        {
                            callback.respond(null, false);
                        }
                    }
                };
            }
        });

        // Captcha display is bound to the current activity like the other bridge UI handlers.
        registerHandler("app.loadTencentCaptcha", new ReactHandlerFactory()
        {
            @Override
            public H5Plugin.JsHandler createHandler(Context activity)
            {
                return H5PluginBridge.getInstance().showCaptcha((Activity) activity);
            }
        });
    }

    /**
     * Keeps the first factory registered under a name and silently ignores later ones, so
     * registering "image.picker" again would not replace it.
     */
    private static void registerHandler(String handlerName, ReactHandlerFactory factory)
    {
        if (!handlers.containsKey(handlerName))
            handlers.put(handlerName, factory);
    }

    /**
     * Builds one handler per call; the Context is the current activity at dispatch time, and a
     * null result makes callNativeApi throw.
     */
    abstract static class ReactHandlerFactory
    {
        public abstract H5Plugin.JsHandler createHandler(Context activity);
    }

    /**
     * Unchecked, so it reaches the caller of callNativeApi without a throws clause; raised when a
     * factory returns null.
     */
    private static final class LCBReactHandlerCreateException extends RuntimeException
    {
        LCBReactHandlerCreateException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Raised for a name with no registered factory, such as a misspelled name in the JavaScript
     * call.
     */
    private static final class LCBReactHandlerNotDefinedException extends RuntimeException
    {
        LCBReactHandlerNotDefinedException(String msg)
        {
            super(msg);
        }
    }


}
