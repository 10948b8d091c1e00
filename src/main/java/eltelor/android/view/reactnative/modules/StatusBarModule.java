/*
 * Gives React Native the status bar height as a constant, and lets scripts hide the status bar or
 * record a color for the visible React fragment. The height is read from the Android system dimen
 * resource in pixels and converted to dp before it reaches JavaScript. Colors are stored in
 * BaseApplication.extras, keyed by the fragment's name, so each fragment keeps its own latest
 * value.
 */
package eltelor.android.view.reactnative.modules;

import android.support.v4.app.Fragment;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseActivity;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.reactnative.fragments.ReactFragment;

public class StatusBarModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public StatusBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "LCBStatusBarManager";
    }

    /**
     * getIdentifier returns 0 when the platform has no such resource, and in that case the height
     * stays 0 instead of reading an invalid id.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId =
                mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * 获取js 层的状态栏高度
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        Logger.logDebug("setConstants" + (double)DisplayUtils.pxToDp(mContext,getStatusBarHeight()));
        // The value is cast to double so JavaScript receives a plain number in dp, under the key
        // statusBarHeight.
        constants.put("statusBarHeight", (double)DisplayUtils.pxToDp(mContext,getStatusBarHeight()));
        return constants;
    }

    /**
     * @param barVisibility 未使用
     * @param animated      为 true 时隐藏状态栏
     */
    @ReactMethod
    public void setBarHidden(int barVisibility, boolean animated) {
        // Nothing happens unless animated is true and the current activity is a BaseActivity.
        // Bridge methods run off the UI thread, so the hide is posted to the UI thread.
        if (animated && mContext.getCurrentActivity() instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) mContext.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideStatusBar();
                }
            });
        }
    }

    /**
     * @param barStyle  未使用
     * @param colorinfo 颜色信息，按当前 ReactFragment 保存
     */
    @ReactMethod
    public void setBarStyle(int barStyle, String colorinfo) {
        Logger.logDebug("colorinfo" + colorinfo);
        // The color is stored only when MainActivity shows a ReactFragment in content_layout;
        // otherwise the call is ignored. A later call for the same fragment name overwrites the
        // earlier color.
        if (mContext.getCurrentActivity() instanceof MainActivity) {
            Fragment fragment = ((MainActivity) mContext.getCurrentActivity()).getSupportFragmentManager().findFragmentById(R.id.content_layout);
            if (fragment instanceof ReactFragment) {
                ReactFragment reactFragment = (ReactFragment) fragment;
                Logger.logDebug("fragmentName" + reactFragment.getFragmentName());
                BaseApplication.extras.put(reactFragment.getFragmentName(), colorinfo);
            }
        }
    }


}
