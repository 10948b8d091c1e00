/*
 * Hosts the home screen's tab bar and switches the tab content between H5 and React Native
 * fragments through HomeTabFragmentManager. At launch, handlePushIntent reads the push data from
 * the intent; initViews then builds the tab controller and asks resolvePageIndex which tab the
 * push URL targets, and a URL that matches no tab is opened in a separate screen a second later.
 * URLs that arrive later come through onNewIntent and handleUrl. The same window also holds a
 * banner ad (showAdBanner and the Ad* listeners), a panel that swallows taps, a double-press back
 * exit and a full process kill in exitApp.
 */
package eltelor.android.view.h5.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.veltelio.MLinkAPIFactory;
import cn.veltelio.TrackAgent;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeViewController;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.home.fragments.LCAppraiseFragment;
import eltelor.android.view.home.fragments.LCCommentFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.base.BaseReactActivity;
import eltelor.android.view.reactnative.fragments.ReactFragment;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.bootstrap.ModuleUpdateManager;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.LCBHomeTabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 容纳悬浮的Tab并负责Tab的选中调度H5或者ReactNative Fragment
 */
public class MainActivity extends BaseReactActivity implements LCBHomeTabLayout.TabChangeListener {
    @BindView(R.id.tabLayout)
    protected LCBHomeTabLayout tabLayout;

    @BindView(R.id.layout_ad)
    LinearLayout layout_ad;

    @BindView(R.id.activityImage)
    ImageView activityImage;

    @BindView(R.id.closeIcon)
    ImageView closeIcon;

    @BindView(R.id.panel_lock)
    protected View panelLockView;

    /**
     * Shared tab controller, created in initViews; the null checks in isTabsLoaded, hasTabPage and
     * updateTabs cover calls made before that.
     */
    public HomeTabController homeTabManager;
    /**
     * Time of the last back press that showed the quit toast; it is static, so every MainActivity
     * instance shares it, and its start value of 0 means the first press always shows the toast.
     */
    public static long lastBackPressTime = 0;

    /**
     * 是否第一次执行onResume
     */
    private boolean firstResume = true;

    /**
     * 是否已经被唤醒过
     */
    private boolean pendingNavigation;

    /**
     * 推送URL地址，点击推送进入首页时保存
     */
    private String pushUrl;

    /**
     * 设置Item页面Tab选择事件
     */
    private HomeTabFragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // Must run before initViews, which reads the pushUrl stored here to pick the starting tab.
        handlePushIntent(getIntent());
        initViews();

        MLinkAPIFactory.createAPI(this).deferredRouter();
        BaseApplication.getInstance().setMainActivity(this);
        MLinkAPIFactory.createAPI(this).checkYYB();

        // The ad strip starts hidden; onTabSelected shows it for any tab other than page 10000.
        layout_ad.setVisibility(View.GONE);
    }

    /**
     * Stores the plain push URL extra for later tab resolution, and routes a JSON push payload at
     * once through UrlRouter, taking url from its extra object and notificationType and pageId
     * from extra.content.
     */
    private void handlePushIntent(Intent intent) {
        //预解析Push数据
        if (intent != null) {
            pushUrl = intent.getStringExtra("lcb_extra_push_url");
            if (StringUtils.hasText(intent.getStringExtra("miHuaPushNotify"))) {
                // Any failure while parsing or routing the payload, including a missing extra or
                // content object, is printed and otherwise ignored.
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("miHuaPushNotify"));
                    JSONObject extra = jsonObject.optJSONObject("extra");
                    JSONObject content = extra.optJSONObject("content");
                    UrlRouter.openFromPush(this, extra.optString("url"), content.optString("notificationType"), content.optString("pageId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void initViews() {
        tabLayout.setOnTabChangeListener(this);
        //需要确保Push Tab被正确加载（先建出带 Tab 栏的 HomeTabController，resolvePageIndex 按它查 Tab）
        homeTabManager = HomeTabController.getOrCreate(tabLayout);
        tabLayout.initPushIndex(resolvePageIndex(pushUrl));
        // Created only after homeTabManager exists, because the fragment manager is built from it.
        fragmentManager = HomeTabFragmentManager.getInstance(homeTabManager);
        panelLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //仅拦截点击事件
            }
        });
    }

    public void resetFragments() {
        if (fragmentManager != null) {
            fragmentManager.clearReactFragments(getSupportFragmentManager());
        }
    }

    public void hideActivityImage() {
        closeIcon.setVisibility(View.GONE);
        if (activityImage != null) {
            activityImage.setVisibility(View.GONE);
        }
    }

    /**
     * 获取问大家时fragment
     */
    public LCAppraiseFragment getAppraiseFragment() {
        // Finds the appraise page by walking from the comment fragment's view to its ViewPager and
        // then to the adapter's current page; returns null if the view isn't created, the adapter
        // is unset or the current page is of another type.
        Fragment commentFragment = fragmentManager.getCommentFragment();
        if (commentFragment.getView() != null) {
            ViewPager viewPager = (ViewPager) commentFragment.getView().findViewById(R.id.viewpager);
            LCCommentFragment.CommentPagerAdapter adapter = (LCCommentFragment.CommentPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                Fragment currentFragment = adapter.currentFragment;
                if (currentFragment instanceof LCAppraiseFragment) {
                    return (LCAppraiseFragment) currentFragment;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前页面
     */
    public Fragment getCurrentFragment() {
        if (fragmentManager != null) {
            return fragmentManager.getVisibleFragment();
        }
        return null;
    }

    /**
     * 获取首页Fragment
     */
    public LCHomeFragment getHomeFragment() {
        return fragmentManager.getHomeFragment();
    }

    public View getPanelLockView() {
        return panelLockView;
    }

    public ReactFragment getReactFragment(int position) {
        if (fragmentManager != null) {
            return fragmentManager.findReactFragment(position);
        } else {
            return null;
        }

    }

    /**
     * 获取当前H5页面
     */
    public H5Fragment getH5Fragment() {
        return fragmentManager.getCurrentH5Fragment();
    }

    /**
     * 跳转到首页刷新top
     */
    public void refreshHome() { //跳转首页
        // The force-refresh flag is written before switching to page 10000, so it is already set
        // when the home tab is shown; any exception from the switch or the scroll is printed and
        // swallowed.
        try {
            PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_home_force_refresh", true);
            goToPage2("10000");
            fragmentManager.getHomeFragment().scrollHomeToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到首页某个Tab
     * 注意：不需要再次判断push是否存在
     */
    public void goToPage2(String pageId) {
        // The tab bar is made visible after the switch whether or not pageId matched a tab.
        BaseApplication.getInstance().finishActivityIfPresent(this);
        if (tabLayout != null) {
            tabLayout.goToPage(pageId);
        }
        setTabLayoutVisible(true);
    }

    public void handleUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("native".equals(scheme) || "lrn".equals(scheme)) {//调起Item页面
                List<String> paths = uri.getPathSegments();
                if (CollectionUtils.isNotEmpty(paths)) {
                    final String host = uri.getHost();
                    if ("page".equals(host)) {
                        String pageId = paths.get(0);
                        int pageIndex = HomeTabController.getInstance().getTabIndexByPageId(pageId);
                        if (pageIndex >= 0) {
                            goToPage2(pageId);
                            return;
                        }
                    }
                }
                if ("lrn".equals(scheme)) {
                    ReactActivity.launch(this, url, null, null);
                }
            } else {
                NewWebViewActivity.launch(this, url);
            }
        }
    }

    /**
     * 首页Tabs是否已加载
     */
    public boolean isTabsLoaded() {
        return homeTabManager != null && homeTabManager.isAtHome();
    }

    /**
     * 调用方需要保证Tabs已加载
     */
    public boolean hasTabPage(String pageId) {
        // getTabIndexByPageId returns -1 for an unknown page id.
        return homeTabManager != null && homeTabManager.getTabIndexByPageId(pageId) != -1;
    }

    /**
     * The banner is shown only while HomeViewController.bannerShown is false; tapping close sets
     * it, so a closed banner stays hidden on later calls.
     */
    public void showAdBanner(JSONObject jo) {
        if (!HomeViewController.bannerShown) {
            JSONArray content;
            try {
                content = jo.optJSONArray("content");//新增栏目数据之后需要留意此处
                if (content == null || content.length() == 0) {
                    return;
                }
                // Only the first content entry is used: its mktBannerAd value is parsed by
                // fastjson into a HomeCommonModel, and a missing mktBannerAd key throws
                // JSONException, which is caught below.
                HomeCommonModel homeBannerItem = JSON.parseObject(content.optJSONObject(0).get("mktBannerAd").toString(), HomeCommonModel.class);
                // Both an image URL and a click target are required; otherwise nothing is shown.
                if (StringUtils.hasText(homeBannerItem.iphoneImgUrl) && StringUtils.hasText(homeBannerItem.absoluteUrl)) {
                    // runOnUiThread runs the task at once if this is already the main thread, and
                    // otherwise posts it there.
                    runOnUiThread(new AdShowRunnable(this, homeBannerItem));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 解析Push跳转的Page Index
     */
    public int resolvePageIndex(String pushUrl) {
        if (StringUtils.hasText(pushUrl)) {
            Uri uri = Uri.parse(pushUrl);
            final String schema = uri.getScheme();
            if ("native".equals(schema)) {
                List<String> paths = uri.getPathSegments();
                if (CollectionUtils.isNotEmpty(paths)) {
                    final String host = uri.getHost();
                    if ("page".equals(host)) {
                        String pageId = paths.get(0);
                        int pageIndex = HomeTabController.getInstance().getTabIndexByPageId(pageId);
                        if (pageIndex >= 0) {
                            return pageIndex;
                        }
                    }
                }
            } else if ("lrn".equals(schema)) {
                List<String> paths = uri.getPathSegments();
                if (CollectionUtils.isNotEmpty(paths)) {
                    final String host = uri.getHost();
                    if ("page".equals(host)) {
                        String pageId = paths.get(0);
                        int pageIndex = HomeTabController.getInstance().getTabIndexByPageId(pageId);
                        if (pageIndex >= 0) {
                            return pageIndex;
                        }
                    }
                }
                // The delayed task captures the pushUrl parameter, which shadows the field, so
                // clearing the field just below does not change what gets launched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReactActivity.launch(MainActivity.this, pushUrl, null, null);
                    }
                }, 1000);
                this.pushUrl = "";
                // Records that push routing was handed to another screen; onTabSelected passes
                // this flag to every later switchTab call.
                pendingNavigation = true;
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewWebViewActivity.launch(MainActivity.this, pushUrl);
                    }
                }, 1000);
                this.pushUrl = "";
                pendingNavigation = true;
            }
        }
        return -1;
    }

    public void exitApp() {
        // Finishes this activity and unregisters the module update listeners first; then, for each
        // running process whose name starts with this package's name, it reports the kill to the
        // three analytics agents before killing that process.
        try {
            finish();
            ModuleUpdateManager.getInstance().unregisterListeners();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // startsWith also matches the app's extra processes, whose names extend the
                // package name with a suffix.
                if (info.processName.startsWith(packageName)) {
                    MobclickAgent.onKillProcess(this);
                    SensorsTracker.trackAppEnd();
                    TrackAgent.currentEvent().onKillProcess();
                    android.os.Process.killProcess(info.pid);
                    am.killBackgroundProcesses(packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 此方法只负责重新拉取Tabs信息
     */
    public void updateTabs(JSONObject jo) {
        // Skips the download when the JSON text equals the cached "tabs" preference string, so
        // identical tab data is not processed again; a null argument does nothing.
        if (jo != null) {
            if (PrefsHelper.getDefaultString(BaseApplication.getInstance(), "tabs").equals(jo.toString())) {
                return;
            }
            if (homeTabManager != null) {
                homeTabManager.downloadTabs(jo);
            }
        }
    }


    public void setAdVisible(boolean visible) {
        if (visible) {
            layout_ad.setVisibility(View.VISIBLE);
        } else {
            layout_ad.setVisibility(View.GONE);
        }
    }

    /**
     * Two presses within 2000 ms exit the app: at 10,000 ms the toast shows and the time is
     * recorded; a press at 11,500 ms gives a gap of 1,500, which is not above 2000, so exitApp
     * runs.
     */
    public void handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.home_quit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    public void setTabLayoutVisible(boolean isShow) {
        if (tabLayout != null) {
            tabLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onTabSelected(HomeTabModel model) { //当Tab切换
        if (model != null) {
            Logger.logDebug("page_id" + model.pageId);
            SensorsTracker.trackPageView(model.pageId);
            fragmentManager.switchTab(getSupportFragmentManager(), model, pendingNavigation);
            homeTabManager.refreshTabViews();
            // pageId is trimmed before the check, so " 10000 " also hides the ad strip; every
            // other tab shows it.
            if (model.pageId.trim().equals("10000")) {//首页
                setAdVisible(false);
            } else {
                setAdVisible(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//主页返回拦截事件
        // With the tab bar visible, back goes to the double-press exit; with it hidden, the event
        // is consumed when the fragment manager's canGoBack returns true, and otherwise it falls
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果tabLayout被隐藏，返回要上一页
            if (tabLayout != null && tabLayout.getVisibility() == View.VISIBLE) {
                handleBackPress();
                return true;
            } else if (fragmentManager != null && fragmentManager.canGoBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent; the push URL is routed at
        // once through handleUrl, because onCreate has already built the tabs.
        setIntent(intent);
        if (intent != null) {
            handleUrl(intent.getStringExtra("lcb_extra_push_url"));//处理推送intent
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOnResume();
        ReactNativeManager.getInstance().reloadBundle(false);
        // The first resume only clears firstResume; every later resume, such as a return from
        // another screen, reports a page view for the current tab.
        if (!firstResume && tabLayout != null) {
            HomeCommonModel homeTab = tabLayout.getCurrentTab();
            if (homeTab != null) {
                SensorsTracker.trackPageView(homeTab.pageId);
            }
        } else {
            firstResume = false;
        }
    }
}
