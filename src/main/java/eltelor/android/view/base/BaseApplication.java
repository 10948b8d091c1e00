/*
 * Global application object that keeps a static reference to itself, runs the app-wide
 * initializers at startup, and tracks a hand-kept stack of open FragmentActivity instances plus
 * references to several specific screens. pushActivity adds to the stack, and popActivity removes
 * from it and moves currentActivity to the new top. finishActivityIfPresent uses that pair to
 * close everything above a target. handleDeepLink reads a URL's scheme and searches the stack to
 * pick the open screen that should show it; findReactFragment and getWebViewActivity search the
 * same stack. The stack and the root view list are guarded by locking on the lists themselves.
 */
package eltelor.android.view.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;

import com.facebook.react.uimanager.RootView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import eltelor.android.view.AppSession;
import eltelor.android.view.BuildConfigValues;
import eltelor.android.view.CrashHandler;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.bootstrap.ModuleUpdateManager;
import eltelor.android.view.bootstrap.StartupInitializer;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.activity.H5OtherContainer;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.caraccident.PhotographActivity;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewPhotographActivity;
import eltelor.android.view.login.LoginActivity;
import eltelor.android.view.patch.LCBPatchManager;
import eltelor.android.view.pay.LCPayActivity;
import eltelor.android.view.push.UMengPush;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.fragments.ReactFragment;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.PrefsHelper;

/**
 * 全局应用类
 */
public class BaseApplication extends Application {

    public static boolean isForeground;
    public static Map<String, String> extras = new HashMap<>();
    public static boolean isDebugMode;
    public static Map<String, Long> startTimes;
    public static Map<String, String> themeColorMap = new HashMap<>();
    public static boolean pendingPermissionInit;
    public static boolean privacyClauseAgreed;

    /**
     * Set in onCreate; the static accessors return null before that.
     */
    private static BaseApplication instance;

    /**
     * Ordered oldest first and newest last; pushActivity never adds the same instance twice, and
     * popActivity treats the last element as the current activity.
     */
    private final List<FragmentActivity> activityStack = new LinkedList<>();
    private final List<RootView> rootViews = new LinkedList<>();

    /**
     * Changed through setCurrentActivity and by popActivity; finishActivityIfPresent decides what
     * to close by following this field rather than the list order.
     */
    private FragmentActivity currentActivity;
    private MainActivity mainActivity;
    private LoginActivity loginActivity;
    private LCPayActivity payActivity;
    private H5OtherContainer h5OtherContainer;

    private Activity topActivity;
    private PhotographActivity photographActivity;
    private NewPhotographActivity newPhotographActivity;
    private H5Container homeContainer;
    // 支付等流程结束后要回到的页面
    private Activity returnActivity;
    private final List<Runnable> pendingTasks = new LinkedList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Falls back to the application itself when no activity has been recorded, so callers always
     * get a non-null context.
     */
    public Context getCurrentContext() {
        return currentActivity != null ? currentActivity : this;
    }

    public int dp2px(float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel; for example, 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public H5Container getH5Container() {
        return homeContainer;
    }

    public void setHomeContainer(H5Container container) {
        this.homeContainer = container;
    }

    public Activity getPreviousActivity() {
        return returnActivity;
    }

    public void setReturnActivity(Activity activity) {
        this.returnActivity = activity;
    }

    public NewWebViewActivity getWebViewActivity() {
        synchronized (activityStack) {
            // Walks from the newest entry down, so the most recently pushed NewWebViewActivity
            // wins; returns null when none is open.
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activityStack.get(i) instanceof NewWebViewActivity) {
                    return (NewWebViewActivity) activityStack.get(i);
                }
            }
        }
        return null;
    }

    public List<Runnable> getPendingTasks() {
        // Returns the live list itself, so any change a caller makes is seen by every other
        // holder.
        return pendingTasks;
    }

    public void pushActivity(FragmentActivity activity) {
        synchronized (activityStack) {
            // Pushing an activity that is already in the stack leaves its position unchanged.
            if (!activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    public void addRootView(RootView view) {
        synchronized (rootViews) {
            rootViews.add(view);
        }
    }


    /**
     * Does nothing when StringUtils.isNotEmpty rejects the url, or when the scheme is not http,
     * https, file, lrn or native. In each branch, a matching screen found in the stack has every
     * activity above it finished so that it ends up on top; when nothing matches, no activity is
     * closed.
     */
    public void handleDeepLink(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            boolean canPost = false;
            FragmentActivity executeActivity = null;
            if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                // Scans oldest first, so the earliest opened NewWebViewActivity is chosen, unlike
                // in getWebViewActivity; the url then loads into that activity's current
                // fragment's web view.
                for (FragmentActivity activity : activityStack) {
                    if (activity instanceof NewWebViewActivity) {
                        executeActivity = activity;
                        canPost = true;
                        break;
                    }
                }
                if (executeActivity != null && canPost) {
                    // A missing fragment or web view shows up only as a printed exception, raised
                    // after the activities above have already been finished.
                    try {
                        finishActivityIfPresent(executeActivity);
                        NewWebViewActivity activity = (NewWebViewActivity) executeActivity;
                        activity.currentFragment.webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("lrn".equals(scheme)) {
                for (FragmentActivity activity : activityStack) {
                    if (activity instanceof ReactActivity) {
                        if (!"page".equals(uri.getHost())) continue;

                        List<String> list = uri.getPathSegments();
                        if (!CollectionUtils.isNotEmpty(list)) {
                            continue;
                        }
                        String pageName = list.get(0);

                        ReactActivity ra = (ReactActivity) activity;
                        if (!ra.loadUrl.equals(pageName)) continue;

                        canPost = true;
                        executeActivity = activity;
                    } else if (activity instanceof MainActivity) {
                        if (!"page".equals(uri.getHost())) continue;

                        List<String> list = uri.getPathSegments();
                        if (!CollectionUtils.isNotEmpty(list)) {
                            continue;
                        }
                        String pageName = list.get(0);

                        // Uses the field set through setMainActivity, not the stack entry being
                        // visited.
                        MainActivity ma = getMainActivity();
                        // ma已经创建,并且能打开该页面
                        if (ma != null && ma.hasTabPage(pageName)) {
                            ma.goToPage2(pageName);
                            canPost = true;
                            executeActivity = ma;
                        }
                    }
                    // The first matching entry, checked oldest first, stops the search.
                    if (canPost) {
                        break;
                    }
                }

                if (executeActivity != null && canPost) {
                    finishActivityIfPresent(executeActivity);
                }
            } else if ("native".equals(scheme)) {
                // Every BaseFragmentActivityForMW entry is considered. For each one, the main
                // activity's tabs are checked before the entry's own page name, so a tab with that
                // name takes priority over a separately opened page with the same name.
                for (FragmentActivity activity : activityStack) {
                    if (activity instanceof BaseFragmentActivityForMW) {
                        if (!"page".equals(uri.getHost())) continue;

                        List<String> list = uri.getPathSegments();
                        if (!CollectionUtils.isNotEmpty(list)) {
                            continue;
                        }
                        String path = list.get(0);

                        MainActivity ma = getMainActivity();
                        // ma已经创建,并且能打开该页面
                        if (ma != null && ma.hasTabPage(path)) {
                            ma.goToPage2(path);
                            canPost = true;
                            executeActivity = ma;
                        }
                        // 页面名称和需要跳转的页面一致
                        else if (path != null && path.equals(((BaseFragmentActivityForMW) activity).getPageName())) {
                            canPost = true;
                            executeActivity = activity;
                        }
                    }
                    if (canPost) {
                        break;
                    }
                }

                if (executeActivity != null && canPost) {
                    finishActivityIfPresent(executeActivity);
                }
            }
        }

    }

    /**
     * Finishes and pops activities one at a time until the target is current. For example, with
     * stack [A, B, C], C current and target A: C is finished and popped, B becomes current and is
     * finished too, then A is current and the loop stops. The loop also stops at once if the
     * target is not in the stack, or if currentActivity is null or not in the stack.
     */
    public void finishActivityIfPresent(FragmentActivity activity) {
        synchronized (activityStack) {
            while (activity != null && CollectionUtils.isNotEmpty(activityStack) && activityStack.contains(activity)) {
                // 如果当前activity不在栈中，则不用finish
                if (currentActivity != null && activityStack.contains(currentActivity) && currentActivity != activity) {
                    currentActivity.finish();
                    // popActivity makes the new last element current, which is what moves the loop
                    // forward; it takes the same lock again, which Java allows for the thread that
                    // already holds it.
                    popActivity(currentActivity);
                } else {
                    break;
                }
            }
        }
    }

    public List<FragmentActivity> getActivityStack() {
        return activityStack;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public H5OtherContainer getH5OtherContainer() {
        return h5OtherContainer;
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public LCPayActivity getPayActivity() {
        return payActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public NewPhotographActivity getNewPhotographActivity() {
        return newPhotographActivity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public PhotographActivity getPhotographActivity() {
        return photographActivity;
    }

    /**
     * Returns null for ids of zero or below, or when no open ReactActivity or MainActivity owns
     * the id. Entries are checked oldest first, and any exception is printed and treated as not
     * found.
     */
    public ReactFragment findReactFragment(int fragmentId) {
        try {
            if (activityStack == null) {
                return null;
            }
            if (fragmentId <= 0) {
                return null;
            }
            for (Activity activity : activityStack) {
                if (activity != null) {
                    if (activity instanceof ReactActivity) {
                        if (fragmentId == ((ReactActivity) activity).reactFragment.getFragmentId()) {
                            return (((ReactActivity) activity).reactFragment);
                        }
                    } else if (activity instanceof MainActivity) {
                        ReactFragment reactFragment = ((MainActivity) activity).getReactFragment(fragmentId);
                        if (reactFragment != null) {
                            return reactFragment;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo("lkp_app_init");
        // Assigned before the initializers below run, so any of them that reach getInstance or
        // getAppContext get this application.
        instance = this;
        CrashHandler.getInstance().install();
        LCBPatchManager.init(BuildConfigValues.VERSION_NAME, this);
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(BuildConfigValues.SENSORS_SA_URL));
        // Read before AppSession.restoreSession runs. A client counts as new when the stored
        // "prefs_client_id" value is empty, and that flag is passed to EventTracker2.bindClient.
        boolean isNewClient = StringUtils.isEmpty(PrefsHelper.getDefaultString(this, "prefs_client_id"));
        AppSession.restoreSession();
        EventTracker2.bindClient(isNewClient);
        UMengPush.init(this);
        StartupInitializer.initAdsUrlsOnce();
        ModuleUpdateManager.startAsync();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public List<RootView> getRootViews() {
        return rootViews;
    }

    /**
     * Whatever was removed, the last remaining entry becomes currentActivity; if the stack is now
     * empty, currentActivity keeps its old value. Null activities and activities not in the stack
     * are ignored.
     */
    public void popActivity(FragmentActivity activity) {
        synchronized (activityStack) {
            try {
                if (activity != null && CollectionUtils.isNotEmpty(activityStack) && activityStack.contains(activity)) {
                    activityStack.remove(activity);
                    if (activityStack.size() > 0) {
                        setCurrentActivity(activityStack.get(activityStack.size() - 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null views and views not in the list are ignored.
     */
    public void removeRootView(RootView view) {
        synchronized (rootViews) {
            try {
                if (view != null && CollectionUtils.isNotEmpty(rootViews) && rootViews.contains(view)) {
                    rootViews.remove(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentActivity(FragmentActivity activity) {
        currentActivity = activity;
    }

    public void setH5OtherContainer(H5OtherContainer h5OtherContainer) {
        this.h5OtherContainer = h5OtherContainer;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setPayActivity(LCPayActivity payActivity) {
        this.payActivity = payActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setNewPhotographActivity(NewPhotographActivity newPhotographActivity) {
        this.newPhotographActivity = newPhotographActivity;
    }

    public void setTopActivity(Activity topActivity) {
        this.topActivity = topActivity;
    }

    public void setPhotographActivity(PhotographActivity photographActivity) {
        this.photographActivity = photographActivity;
    }

    // 相册选中照片后，关闭还开着的拍照页
    public void onPhotoPicked() {
        // The reference is cleared after finishing, so a second call does nothing.
        if (photographActivity != null) {
            photographActivity.finish();
            photographActivity = null;
        }
    }
}
