/*
 * Hosts one React Native module inside a fragment. createView inflates the layout, wires a status
 * controller to the loading view, then calls loadReactBundle at once. loadReactBundle asks the
 * shared ReactNativeManager for a live catalyst instance and has BundleLoader load the module's
 * script; only after that does it start the module in the root view, reporting start, success or
 * error to the controller. Tapping the error state marks the "Base" bundle as not loaded and asks
 * for a bundle reload. The release callback is static, so every instance shares it, and destroying
 * any instance's view clears it.
 */
package eltelor.android.view.reactnative.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.Map;

import eltelor.android.view.BuildConfigValues;
import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseActivity;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.comment.LCBCommentView;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.activity.title.LCBTitleView;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.base.BaseReactFragment;
import eltelor.android.view.reactnative.controller.ReactFragmentStatusController;
import eltelor.android.view.reactnative.core.BundleLoader;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.RNVideoPlayerViewManager;

public class ReactFragment extends BaseReactFragment {

    public ReactRootView reactRootView;
    private ReactFragmentStatusController loadingController;
    public LoadingView loadingView;

    private Bundle initialProperties;

    private boolean loaded = false;

    /**
     * Shared by all instances: only the two-argument newInstance sets it, and each call replaces
     * the callback an earlier call stored.
     */
    private static ReactActivity.ViewReleaseCallback viewReleaseCallback;

    private String colorKey;
    private boolean ready = false;

    /**
     * Below API 23 (M) permissions are granted at install time, so the check only runs on M and
     * later.
     */
    private static boolean hasPermission(Context context, String permission) {
        int currentApiVersion = Build.VERSION.SDK_INT;

        if (currentApiVersion < Build.VERSION_CODES.M) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static ReactFragment newInstance(Bundle args) {
        ReactFragment reactFragment = new ReactFragment();
        reactFragment.setArguments(args);
        return reactFragment;
    }

    public static ReactFragment newInstance(Bundle args, ReactActivity.ViewReleaseCallback viewReleaseCallback) {
        ReactFragment reactFragment = new ReactFragment();
        reactFragment.setArguments(args);
        // Writes the static field rather than an instance field, so it also affects fragments
        // created earlier.
        ReactFragment.viewReleaseCallback = viewReleaseCallback;
        return reactFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, which is why the lint warning is suppressed; layout params
        // from the container are not applied to the root.
        View view = inflater.inflate(R.layout.fragment_react_native, null, false);

        reactRootView = view.findViewById(R.id.reactRootView);
        titleView = view.findViewById(R.id.titleView);
        commentView = view.findViewById(R.id.commentView);
        loadingView = (LoadingView) view.findViewById(R.id.loading_container);
        loadingController = new ReactFragmentStatusController(this, loadingView);
        loadingView.initView(new LoadingView.OnStatusClickListener() {

            @Override
            public void onErrorClick(View v) {
                // The tap does nothing while a reload is already running or before the React
                // context is ready.
                if (!ReactNativeManager.isReloading()) {
                    if (ReactNativeManager.getInstance().isContextReady()) {
                        Map<String, Boolean> loadedBundles = BundleLoader.getInstance().getLoadedBundles();
                        if (null != loadedBundles) {
                            // Flags the "Base" entry as not loaded in the loader's shared map
                            // before the reload is requested.
                            loadedBundles.put("Base", false);
                        }

                        ReactNativeManager.getInstance().reloadBundle(true);
                    }
                }
            }
        });
        // Runs during view creation, so reactRootView and loadingController are already set when
        // it uses them.
        loadReactBundle();

        requestOverlayPermission();

        // Gates changeStatusBarColor; calls made before this point only store the key.
        ready = true;
        return view;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // moduleName names the JS component to start, and initialProperties is passed to it
        // unchanged; both come from the arguments set by newInstance.
        moduleName = bundle.getString("moduleName");
        initialProperties = bundle.getBundle("initialProperties");
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Can also be called again later. If initReactContext leaves the context not ready, neither
     * success nor error is reported, so the controller stays in its started state.
     */
    public void loadReactBundle() {
        if (null != loadingController) {
            loadingController.onLoadStart();
        }

        try {
            ReactNativeManager.getInstance().initReactContext();
            if (ReactNativeManager.getInstance().isContextReady()) {
                CatalystInstance catalystInstance = ReactNativeManager.getInstance().getCatalystInstance2();
                if (null != catalystInstance && !catalystInstance.isDestroyed()) {
                    // The cast requires the concrete implementation; a ClassCastException lands in
                    // the catch below as a load error.
                    if (BundleLoader.getInstance().loadModule((CatalystInstanceImpl) catalystInstance, moduleName)) {
                        reactRootView.startReactApplication(reactInstanceManager, moduleName, initialProperties);
                        loaded = true;
                        // The release callback only fires after the module has started
                        // successfully.
                        if (null != viewReleaseCallback) {
                            viewReleaseCallback.release();
                        }

                        if (null != loadingController) {
                            loadingController.onLoadSuccess();
                        }
                    } else {
                        if (null != loadingController) {
                            loadingController.onLoadError(new Exception("LoadScript失败"));
                        }
                    }
                } else {
                    if (null != loadingController) {
                        loadingController.onLoadError(null);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from initReactContext or the cast, is reported as a
            // load error with no exception attached.
            e.printStackTrace();
            if (null != loadingController) {
                loadingController.onLoadError(null);
            }
        }
    }

    @Override
    public void setTitleColorDark(boolean isColorDark) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public int getRootViewTag() {
        // Returns 0 until createView has run and the root view exists.
        if (reactRootView == null) {
            return 0;
        }

        return reactRootView.getRootViewTag();
    }

    @Override
    public void sendData(String data) {
        // Uses the eventName field. Nothing is sent when it is empty; otherwise the data goes out
        // as a one-element string array.
        if (StringUtils.isNotEmpty(eventName)) {
            WritableNativeArray writableNativeArray = new WritableNativeArray();
            writableNativeArray.pushString(data);

            emitEvent(eventName, writableNativeArray);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        refreshTitle();
    }


    @Override
    public void sendEvent(String eventName, String data) {
        // The eventName parameter shadows the field, so this sends to the name the caller gives
        // rather than the stored one.
        if (StringUtils.isNotEmpty(eventName)) {
            WritableNativeArray writableNativeArray = new WritableNativeArray();
            writableNativeArray.pushString(data);

            emitEvent(eventName, writableNativeArray);
        }
    }

    /**
     * 追踪PV数据
     */
    public void trackPage() {
        SensorsTracker.trackPageView(moduleName);
    }

    /**
     * h5设置menuTheme
     */
    public void changeStatusBarColor(String key) {
        // The key is always stored. The colour is looked up in BaseApplication.extras and applied
        // only when the view is ready, the value is non-empty and the context is a BaseActivity.
        colorKey = key;
        if (ready) {
            if (!TextUtils.isEmpty(BaseApplication.extras.get(colorKey)) && getContext() instanceof BaseActivity) {
                Logger.logDebug("changecolor" + BaseApplication.extras.get(colorKey));

                ((BaseActivity) getContext()).setStatusBarColor(BaseApplication.extras.get(colorKey));
            }
        }
    }

    private void requestOverlayPermission() {
        // Only in debug builds on API 23+: when the app cannot draw overlays, opens the system
        // overlay settings for this package with request code 10000.
        if (BuildConfigValues.DEBUG_FLAG && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivityForResult(intent, 10000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingController != null) {
            loadingController.stopTimer();
        }
        // Clearing the static callback also removes it for any other live instance.
        if (viewReleaseCallback != null) {
            viewReleaseCallback = null;
        }
        // Notifies every player in the static list, not only players created by this fragment.
        for (int i = 0; i < RNVideoPlayerViewManager.players.size(); i++) {
            RNVideoPlayerViewManager.players.get(i).onHostDestroy();
        }
    }
}
