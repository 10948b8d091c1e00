/*
 * Holds the app's single ReactInstanceManager and controls how its React context is first created
 * and later recreated. The constructor registers four packages and points the manager at the
 * common bundle's index.js on storage when that file exists, or else at the index.android.bundle
 * asset. initReactContext starts the first context once, and reloadBundle recreates it when the
 * conditions it checks against BaseApplication hold. Both reread map.json for LCBBundleLoader and
 * reset its loaded-bundle map so that only the common bundle counts as loaded. The ready and
 * reloading flags are static and shared by every caller.
 */
package eltelor.android.view.reactnative.provider;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import eltelor.android.view.CrashHandler;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.files.AppFolderHelper;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.reactnative.packages.LCBAMapPackage;
import eltelor.android.view.reactnative.packages.LCBBridgePackage;
import eltelor.android.view.utils.FileUtil;
import eltelor.android.view.utils.StringUtils;

import org.json.JSONObject;

/**
 * @description: ReactInstanceManager 管理类
 */
public class ReactInstanceManagerProvider {

    public static final String MAP_FILE_NAME = "map.json";
    public static final String COMMON_BUNDLE_NAME = "Common";
    public static final String INDEX_JS_FILE_NAME = "index.js";


    private static ReactInstanceManagerProvider instance;
    private ReactInstanceManager reactInstanceManager;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read by LCBBundleLoader.loadModule; while it is false, module loads are skipped and reported
     * as successful.
     */
    private static boolean ready = true;// 是否准备好接受子jsbundle的构建
    /**
     * Set by reloadBundle to block a second reload; only setReloading sets it back to false.
     */
    private static boolean reloading = false;

    /**
     * Computed once, when the class loads.
     */
    private static final String MAP_JSON_PATH = AppFolderHelper.d() + File.separator + MAP_FILE_NAME;
    private JSONObject mapJson;

    private ReactInstanceManagerProvider() {
        // Developer support is off and the initial lifecycle state is BEFORE_CREATE; exceptions
        // from native module calls are handed to CrashHandler.a().
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(BaseApplication.a())
                .setJSMainModulePath(getJsMainModulePath())
                .setUseDeveloperSupport(isDeveloperSupportEnabled())
                .setNativeModuleCallExceptionHandler(CrashHandler.a())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        for (ReactPackage reactPackage : createPackages()) {
            builder.addPackage(reactPackage);
        }

        // Checking for render from assets or sdcard
        if (fileExists(getBundleFilePath())) {
            builder.setJSBundleFile(getBundleFilePath());
        } else {
            builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
        }

        reactInstanceManager =  builder.build();
    }


    /**
     * Leaves mapJson unchanged when the file is missing, cannot be read or parsed, or its content
     * fails the StringUtils.a check.
     */
    private void loadMapJson () {
        File mapFile = new File(MAP_JSON_PATH);
        if (mapFile.exists()) {
            try {
                String json = FileUtil.a(new FileInputStream(mapFile));
                if (StringUtils.a(json)) {
                    mapJson = new JSONObject(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getMapJson() {
        return mapJson;
    }


    /**
     * True when either the storage bundle file or the root-level asset exists.
     */
    public boolean hasBundleFile() {
        return fileExists(getBundleFilePath()) || isAssetPresent(getBundleAssetName());
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    private boolean isAssetPresent(String asset) {

        try {
            for (String str: BaseApplication.a().getAssets().list("")) {
                // Only names directly under the assets root are checked.
                if (asset.equals(str)) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 必须是一个在 assets 目录中存在的 bundle 文件 String.
     */
    private String getBundleAssetName() {
        return "index.android.bundle";
    }


    /**
     * 是否启用开发者支持
     */
    private boolean isDeveloperSupportEnabled() {
        return false;
    }


    /**
     * 存储bundle文件路径
     */
    private String getBundleFilePath() {
        return AppFolderHelper.d() + File.separator + COMMON_BUNDLE_NAME + File.separator + INDEX_JS_FILE_NAME;
    }


    /**
     * Returns the name of the main module. Determines the URL used to fetch the JS bundle
     * from the packager server. It is only used when dev support is enabled.
     * This is the first file to be executed once the {@link ReactInstanceManager} is created.
     * e.g. "index.android"
     */
    private String getJsMainModulePath() {
        return "index.android";
    }


    /**
     * 返回需要添加到create instance中的用户自定义的 {@link ReactPackage}
     */
    private List<ReactPackage> createPackages() {

        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new LCBBridgePackage(),
                new LCBAMapPackage(),
                new SvgPackage()
        );
    }


    /**
     * Created lazily under the class lock; the first call builds the manager, which needs
     * BaseApplication.a() for setApplication.
     */
    public synchronized static ReactInstanceManagerProvider getInstance() {

        if (instance == null) {
            instance = new ReactInstanceManagerProvider();
        }
        return instance;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }


    public static ReactInstanceManager getReactInstance() {
        return getInstance().getReactInstanceManager();
    }


    public CatalystInstance getCatalystInstance2() {
        // Null until a React context exists.
        return getReactInstance().getCurrentReactContext() == null ? null : getReactInstance().getCurrentReactContext().getCatalystInstance();
    }

    public void reloadBundle() {
        try {

            // Reloads only when no reload is running, the loader's Common entry is false, and
            // BaseApplication.a().b() is the same object as BaseApplication.a().h().
            if(reloading==false&&LCBBundleLoader.getInstance().getLoadedBundles()!=null&&LCBBundleLoader.getInstance().getLoadedBundles().get("Common")==false
                    && BaseApplication.a().b()==BaseApplication.a().h()
                    ) {

                // 加载 map.json 配置文件
                loadMapJson();
                BaseApplication.a().h().u().setVisibility(View.VISIBLE);
                reloading = true;

                // Recreating the context runs the common bundle again, so every split bundle has
                // to be loaded again; the loaded-bundle map is reset below to match.
                getReactInstance().recreateReactContextInBackground();

                BaseApplication.a().h().s();

                Map<String, Boolean> markedMaps = LCBBundleLoader.getInstance().getLoadedBundles();

                if (markedMaps != null) {
                    markedMaps.clear();
                    markedMaps.put(COMMON_BUNDLE_NAME, true);
                }
                LogUtil.e("Has Reload Bundle");

                // The view made visible before the reload is hidden again after a fixed 2000
                // milliseconds, not when the new context is ready.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseApplication.a().h().u().setVisibility(View.GONE);
                        }
                }, 2000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initReactContext() {
        try {
            // hasStartedCreatingInitialContext stops a second initial context from being started,
            // so repeated calls do nothing.
            if (getReactInstance().hasStartedCreatingInitialContext() == false) {
                loadMapJson();
                // Creation runs in the background, so the map below marks Common as loaded before
                // the common bundle has actually finished loading.
                getReactInstance().createReactContextInBackground();


                Map<String, Boolean> markedMaps = LCBBundleLoader.getInstance().getLoadedBundles();
                if (markedMaps != null) {
                    markedMaps.clear();
                    markedMaps.put(COMMON_BUNDLE_NAME, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public DevSupportManager getDevSupportManager2() {
        return getReactInstance().getDevSupportManager();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        // Writes the static flag, so the setting applies to every caller.
        this.ready = ready;
    }

    public static boolean isReloading() {
        return reloading;
    }

    public static void setReloading(boolean reloading) {
        ReactInstanceManagerProvider.reloading = reloading;
    }
}
