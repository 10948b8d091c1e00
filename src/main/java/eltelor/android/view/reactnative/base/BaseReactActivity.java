/*
 * Base activity that hosts ReactNative pages. It forwards resume, pause, destroy, activity results
 * and back presses to the shared ReactInstanceManager from ReactNativeManager, and does nothing
 * with it while that manager is null. It also implements DefaultHardwareBackBtnHandler, so
 * ReactNative can hand an unhandled back press back through invokeDefaultOnBackPressed.
 */
package eltelor.android.view.reactnative.base;

import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.reactnative.core.ReactNativeManager;

/**
 * 承载 ReactNative 页面的 Activity 基类：把 Activity 的生命周期、返回键和页面结果交给 ReactInstanceManager
 */
public abstract class BaseReactActivity extends BaseFragmentActivityForMW implements DefaultHardwareBackBtnHandler {

    @Override
    protected void onResume() {
        super.onResume();
        ReactInstanceManager manager = ReactNativeManager.getReactInstanceManager();
        if (manager != null) {
            // Passes itself both as the host activity and as the handler for back presses that JS
            // does not consume.
            manager.onHostResume(this, this);
        }
    }

    /**
     * 回到前台时登记为当前页面（ReactNativeManager.reloadBundle 据此判断是否可以重载）
     */
    protected void checkOnResume() {
        // Not called from this class's onResume; subclasses call it themselves, as ReactActivity
        // does.
        BaseApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactInstanceManager manager = ReactNativeManager.getReactInstanceManager();
        if (manager != null) {
            manager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReactInstanceManager manager = ReactNativeManager.getReactInstanceManager();
        if (manager != null) {
            manager.onHostDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReactInstanceManager manager = ReactNativeManager.getReactInstanceManager();
        if (manager != null) {
            // Lets ReactNative modules that started another activity receive its result.
            manager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        ReactInstanceManager manager = ReactNativeManager.getReactInstanceManager();
        // With a live React context, the JS side sees the back press first. If JS does not handle
        // it, ReactNative calls invokeDefaultOnBackPressed. Without a context, the activity closes
        // normally.
        if (manager != null && manager.getCurrentReactContext() != null) {
            manager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly. Calling this.onBackPressed would send the press back into the
        // manager again.
        super.onBackPressed();
    }
}
