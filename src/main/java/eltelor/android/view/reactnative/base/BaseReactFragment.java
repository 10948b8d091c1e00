/*
 * Base fragment for pages rendered by React Native. It reads launch arguments in onCreate, hands
 * view creation and argument parsing to subclasses, and applies the navigateBarSetting JSON once
 * the view exists. The shared ReactInstanceManager comes from ReactNativeManager, and emitEvent
 * uses it to push events to JS through RCTDeviceEventEmitter. The lifecycle order matters:
 * onAttach stores the context, onCreate sets reactInstanceManager and calls parseArguments,
 * onCreateView calls createView, and onViewCreated applies the title. Navigation requests go
 * through UrlRouter, and page data handed back to this page reaches JS through the subclass's
 * sendEvent.
 */
package eltelor.android.view.reactnative.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.core.ReactNativeManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReactNative 页面的基类：读取参数、创建视图、向 JS 发送事件、按 navigateBarSetting 设置标题栏
 */
public abstract class BaseReactFragment extends MainBizFragment {

    /**
     * Module name that subclasses set; it is returned as the fragment name and stays null unless a
     * subclass assigns it.
     */
    protected String moduleName;
    protected String eventName;
    protected ReactInstanceManager reactInstanceManager;
    /**
     * Host context captured in onAttach; null before attach.
     */
    protected Context context;
    /**
     * Raw JSON string from the "navigateBarSetting" argument; null when the page was opened
     * without it.
     */
    private String navigateBarSetting;

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState);

    public abstract void parseArguments(Bundle bundle);

    public abstract void setTitleColorDark(boolean isColorDark);

    public abstract int getRootViewTag();

    public abstract void sendData(String data);

    public abstract void onTitleChanged(String title);

    public abstract void sendEvent(String eventName, String data);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is fetched before parseArguments, so subclass parsing can rely on it being
        // set.
        reactInstanceManager = ReactNativeManager.getReactInstanceManager();
        Bundle arguments = getArguments();
        // With no arguments, parseArguments is never called and navigateBarSetting stays null, so
        // refreshTitle does nothing.
        if (arguments != null) {
            navigateBarSetting = arguments.getString("navigateBarSetting");
            parseArguments(arguments);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshTitle();
    }

    /**
     * 按页面打开时传入的 navigateBarSetting 设置标题栏
     */
    public void refreshTitle() {
        // A null or empty setting skips the title work entirely.
        if (StringUtils.isNotEmpty(navigateBarSetting)) {
            try {
                notifyPresenterFailure(new JSONObject(navigateBarSetting));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void emitEvent(String eventName, WritableNativeArray params) {
        // Either the manager or its current React context may be absent, and then the event is
        // dropped without error.
        ReactContext reactContext = reactInstanceManager != null ? reactInstanceManager.getCurrentReactContext() : null;
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    public String getFragmentName() {
        return moduleName;
    }

    public int getFragmentId() {
        // The fragment's identity is the React root view tag supplied by the subclass.
        return getRootViewTag();
    }

    @Override
    public void handleLoginResult(String token, String username) {
        // 登录状态由 ReactNativeManager 以 UserDidLogin 事件通知 JS
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // 登录状态由 ReactNativeManager 以 UserDidLogin/UserDidLogout 事件通知 JS
    }

    @Override
    public void loadPage(String pageId) {
        // The request is ignored when the fragment is detached from an activity or the page id is
        // empty.
        if (getActivity() != null && StringUtils.isNotEmpty(pageId)) {
            UrlRouter.handleUrl(getActivity(), pageId, null);
        }
    }

    @Override
    public void showPage(String bodyJson) {
        // Data is only forwarded when returnCallback is non-empty; it becomes the event name
        // passed to sendEvent, with bodyJson as the payload.
        if (StringUtils.isNotEmpty(returnCallback)) {
            sendEvent(returnCallback, bodyJson);
        }
    }
}
