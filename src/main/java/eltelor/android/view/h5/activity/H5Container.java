/*
 * Home screen activity that hosts a bottom tab bar and swaps fragments within one content area as
 * tabs change. LCHomeTabManager drives selection through onTabChanged, which creates the matching
 * fragment on first use and shows it while hiding the others in a single transaction. Tabs other
 * than home, services and article share one H5Fragment, loaded with the tab's URL. A push URL from
 * the launch intent is held until the home tab is shown and then opened in the home fragment,
 * while a push URL from onNewIntent is routed at once through handleOpenUrl. With the tab bar
 * visible, a second back press within two seconds exits through the splash activity.
 */
package eltelor.android.view.h5.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvirex.VelteLioSDK;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.LCHomeTabManager;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.home.fragments.LCNewsFragment;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.splash.LCSplashActivity;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.PrefsHelper;

public class H5Container extends BaseFragmentActivityForMW implements LCHomeTabManager.OnTabChangedListener {

    /**
     * Static, so the two-second exit window is shared by every instance of this activity.
     */
    public static long lastBackPressTime = 0;
    protected LinearLayout bottomBar;
    public LCHomeTabManager tabManager;
    /**
     * Cached in initTabs and compared with the index passed to onTabChanged.
     */
    private int homeTabIndex = 0;

    public LCHomeFragment homeFragment;
    public LC4SServiceFragment serviceFragment;
    public H5Fragment h5Fragment;
    public LCNewsFragment newsFragment;

    /**
     * Holds the push URL from the launch intent until the home tab is next selected, and is then
     * cleared.
     */
    private String pendingPushUrl;
    public static final String PUSH_URL_EXTRA = "LCB_PUSH_URL";
    /**
     * -1 means no tab has been shown yet, so the first onTabChanged call always switches;
     * navigateToTab resets it to force a switch.
     */
    private int lastSelectedIndex = -1;
    public Handler handler;

    private void initTabs() {
        bottomBar = (LinearLayout) findViewById(R.id.bottom_binner);
        tabManager = LCHomeTabManager.getInstance();
        // The manager is a singleton, so the activity, listener and container are set on it here,
        // and onResume sets the activity again.
        tabManager.setActivity(this);
        tabManager.setOnTabChangedListener(this);
        tabManager.setTabContainer(bottomBar);
        homeTabIndex = tabManager.getHomeIndex();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabManager != null) {
            tabManager.setActivity(this);
        }
    }

    public boolean isHomeTabSelected() {
        return tabManager != null && lastSelectedIndex == tabManager.getHomeIndex();
    }

    public void handleExit() {
        // The first press, or any press more than 2000 ms after the last one, shows a hint and
        // restarts the window; a press within 2000 ms exits. Example: presses at 0 and 1500 ms
        // exit, while presses at 0 and 2500 ms only show the hint twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.home_quit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitToSplash();  // exit app
        }
    }

    public void exitToSplash() {
        // Finishes this activity, then brings the splash activity to the top with an exit flag,
        // clearing any activities above it.
        finish();
        Intent splashIntent = new Intent(H5Container.this, LCSplashActivity.class);
        splashIntent.putExtra("intent_action_exit_app", true);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(splashIntent);
    }

    @Override
    public void onTabChanged(int newIndex) {
        // Selecting the tab that is already current does nothing.
        if (tabManager != null && lastSelectedIndex != newIndex) {
            switchToTab(newIndex);
            lastSelectedIndex = newIndex;

            // This check uses homeTabIndex cached in initTabs, while switchToTab asks the manager
            // for the home index again.
            if (newIndex == homeTabIndex) {
                tabManager.checkTabIcons();
                // The pending push URL is opened once and then cleared, and only when the home
                // fragment exists; switchToTab has just created it for the home index.
                if (StringUtils.isNotEmpty(pendingPushUrl) && homeFragment != null) {
                    homeFragment.openUrl(pendingPushUrl);
                    pendingPushUrl = "";
                }
            }
        }
    }

    private void switchToTab(int tabIndex) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tabManager == null) return;

        if (tabIndex == tabManager.getHomeIndex()) {
            if (homeFragment == null) homeFragment = new LCHomeFragment();
            showFragment(ft, homeFragment);
        } else if (tabIndex == tabManager.getServicesIndex()) {
            if (serviceFragment == null) serviceFragment = new LC4SServiceFragment();
            showFragment(ft, serviceFragment);
        } else if (tabIndex == tabManager.getArticleIndex()) {
            if (newsFragment == null) newsFragment = new LCNewsFragment();
            showFragment(ft, newsFragment);
        } else {
            // Every other index shares one H5Fragment, and its URL is replaced before it is shown.
            final String url = tabManager.getTabUrl(tabIndex);
            if (h5Fragment == null) h5Fragment = new H5Fragment();
            h5Fragment.setLoadUrl(url);
            // The H5 fragment is shown 100 ms later on the handler, and not at all when handler is
            // null; the transaction begun above is committed inside that delayed run.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(ft, h5Fragment);
                    }
                }, 100);
            }
        }

    }

    /**
     * Hides every existing fragment other than the target that is currently visible. The target is
     * then shown if it is already added, or added to content_layout otherwise.
     * commitAllowingStateLoss lets the change go through even after the activity state has been
     * saved.
     */
    private void showFragment(FragmentTransaction ft, Fragment targetFragment) {
        if (homeFragment != null && homeFragment != targetFragment && !homeFragment.isHidden()) {
            ft.hide(homeFragment);
        }
        if (serviceFragment != null && serviceFragment != targetFragment && !serviceFragment.isHidden()) {
            ft.hide(serviceFragment);
        }

        if (newsFragment != null && newsFragment != targetFragment && !newsFragment.isHidden()) {
            ft.hide(newsFragment);
        }

        if (h5Fragment != null && h5Fragment != targetFragment && !h5Fragment.isHidden()) {
            ft.hide(h5Fragment);
        }

        if (targetFragment != null) {
            if (targetFragment.isAdded()) {
                ft.show(targetFragment).commitAllowingStateLoss();
            } else {
                ft.add(R.id.content_layout, targetFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Highlights the article tab in the bar, then switches the content to it.
     */
    public void selectNewsTab() {
        if (tabManager != null) {
            tabManager.highlightTab(tabManager.getArticleIndex());
            onTabChanged(tabManager.getArticleIndex());
        }
    }

    public void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes a NewWebViewActivity if one is on top and sets a preference flag asking for a forced
     * home refresh. It then shows the bar, switches to home and calls refreshHome(false) on the
     * home fragment.
     */
    public void refreshHome() {
        Activity top = BaseApplication.getInstance().getTopActivity();
        if (top != null && top instanceof NewWebViewActivity && !top.isFinishing()) {
            top.finish();
        }

        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_home_force_refresh", true);
        setBottomBarVisible(true);
        onTabChanged(homeTabIndex);
        if (tabManager != null) {
            tabManager.highlightTab(tabManager.getHomeIndex());
            if (homeFragment != null) {
                homeFragment.refreshHome(false);
            }
        }
    }

    /**
     * Maps actionKey to a tab index through the tab manager. The home index goes through
     * refreshHome; any other index first resets lastSelectedIndex, so onTabChanged switches even
     * when that tab is already selected.
     */
    public void navigateToTab(String actionKey) {
        NewWebViewActivity top = BaseApplication.getInstance().getWebViewActivity();
        if (top != null && !top.isFinishing()) {
            top.finish();
        }
        LCHomeTabManager tabMgr = LCHomeTabManager.getInstance();
        int index = tabMgr.getPageIndex(actionKey);
        if (index == tabMgr.getHomeIndex()) {
            refreshHome();
        } else {
            lastSelectedIndex = -1;
            onTabChanged(index);
            if (tabManager != null) {
                tabManager.highlightTab(index);
            }
        }
        setBottomBarVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the handler provided by the parent activity; switchToTab needs it to show the H5
        // tab.
        handler = super.handler;
        VelteLioSDK.getMLink().deferredRouter();
        // Reads the launch push URL into pendingPushUrl before createContent sets up the tabs;
        // onTabChanged opens it once the home tab is shown.
        handleIntent(getIntent());
        BaseApplication.getInstance().setHomeContainer(this);
        BaseApplication.getInstance().setCurrentActivity(this);
        createContent(getIntent().getExtras());
        VelteLioSDK.getMLink().checkYYB();
    }

    /**
     * 页面内容：底部Tab；子类（H5AdvContainer）以启动参数建自己的页面
     */
    protected void createContent(Bundle bundle) {
        setContentView(R.layout.activity_home);
        initTabs();
    }

    private void handleIntent(Intent intent) {
        // Overwrites pendingPushUrl with the extra, which may be absent.
        if (intent == null) return;
        pendingPushUrl = intent.getStringExtra(PUSH_URL_EXTRA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 16385 and 145 are forwarded to the H5 fragment, if present;
        // other results go only to the parent.
        if (requestCode == 16385) {
            if (h5Fragment != null) {
                h5Fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 145) {
            if (h5Fragment != null) {
                h5Fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.logError("lastSelectedIndex:" + lastSelectedIndex + "homeIndex:" + homeTabIndex);
        // With the bar visible, back starts the double-press exit. With the bar hidden and an H5
        // fragment present, back reloads that fragment's stored URL instead of leaving. Otherwise
        // the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                handleExit();
                return true;
            }
            if (h5Fragment != null) {
                h5Fragment.loadStoredUrl();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApplication.getInstance().setCurrentActivity(this);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (intent != null) {
            String url = intent.getStringExtra(PUSH_URL_EXTRA);
            handleOpenUrl(url);
        }
    }

    public void handleOpenUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("native".equals(scheme)) {
            List<String> paths = uri.getPathSegments();
            if (CollectionUtils.isNotEmpty(paths) && "page".equals(uri.getHost())) {
                String key = paths.get(0);
                int tabIndex = LCHomeTabManager.getInstance().getPageIndex(key);
                if (tabIndex >= 0) {
                    navigateToTab(key);
                }
            }
        } else if ("lrn".equals(scheme)) {
            ReactActivity.launch(this, url, null, null);
        } else {
            NewWebViewActivity.launch(this, url);
        }
    }

}
