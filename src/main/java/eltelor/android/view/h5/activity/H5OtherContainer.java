/*
 * An activity that hosts a single H5OtherFragment placed in the content view. start() packs the
 * URL, title and flags into an Intent. onCreate copies them into a Bundle, filling in defaults,
 * and creates the fragment only when none was restored. After that, back-key presses and results
 * with one request code are handed on to that fragment.
 */
package eltelor.android.view.h5.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import eltelor.android.view.AppSession;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

public class H5OtherContainer extends SwipeBackActivity {

    public static final String EXTRA_URL_TITLE = "url title";

    public static final String EXTRA_HIDE_LOADING = "hide loading page for online url";
    public static final String EXTRA_SHOW_TOOL_BAR = "show tool bar";
    public static final String EXTRA_PAGE_NAME = "page name";
    // 是否隐藏导航条
    public static final String EXTRA_HIDE_NAV_BAR = "hide nav bar flag";
    // 默认地址，同时用作传递 URL 的 extra 键
    public static String DEFAULT_URL = AppSession.getInstance().getIndexUrl();
    public static String EXTRA_IS_NATIVE_PUSH = "is native push";

    /**
     * Stays null until onCreate either finds the restored fragment or creates a new one; the key
     * and result handlers check for null before using it.
     */
    public H5OtherFragment fragment;


    /**
     * 插入对应页面的 Fragment
     */
    protected void initFragment(Bundle bundle) {
        // The fragment is added under H5OtherFragment.TAG so that onCreate can find the same
        // instance again by that tag after the activity is recreated.
        fragment = new H5OtherFragment(bundle);
        addFragment(getSupportFragmentManager(), fragment, H5OtherFragment.TAG, android.R.id.content);
    }

    public static void start(Activity context, String url, String urlTitle, Boolean hideNavBar, boolean isNativePush) {
        if (context == null) return;
        Intent intent = new Intent(context, H5OtherContainer.class);
        intent.putExtra(DEFAULT_URL, url)
                .putExtra(EXTRA_URL_TITLE, urlTitle)
                .putExtra(EXTRA_HIDE_NAV_BAR, hideNavBar)
                .putExtra(EXTRA_IS_NATIVE_PUSH, isNativePush);
        context.startActivity(intent);
    }


    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag, int containerId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, fragment, tag);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state, instead of throwing IllegalStateException; in that case the add may not survive a
        // later restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logError(" H5OtherContainer  onActivityResult  requestCode" + requestCode+ "resultCode"+resultCode);
        // Only request code 16385 is forwarded, and only when the fragment exists; all other
        // results stop at super.
        if (requestCode == 16385 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application keeps a reference to this activity from creation onward.
        BaseApplication.getInstance().setH5OtherContainer(this);
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        // When a URL extra is present, each flag is read from the intent with its own default, and
        // the nav bar stays hidden unless the extra says otherwise. start() never sets a page
        // name, so that entry is null on that path.
        if (intent != null && !StringUtils.isEmpty(intent.getStringExtra(DEFAULT_URL))) {
            bundle.putString("load url", intent.getStringExtra(DEFAULT_URL));
            bundle.putString(EXTRA_PAGE_NAME, intent.getStringExtra(EXTRA_PAGE_NAME));
            bundle.putString(EXTRA_URL_TITLE, intent.getStringExtra(EXTRA_URL_TITLE));
            bundle.putBoolean(EXTRA_HIDE_LOADING, intent.getBooleanExtra(EXTRA_HIDE_LOADING, false));
            bundle.putBoolean(EXTRA_SHOW_TOOL_BAR, intent.getBooleanExtra(EXTRA_SHOW_TOOL_BAR, false));
            bundle.putBoolean(EXTRA_HIDE_NAV_BAR, intent.getBooleanExtra(EXTRA_HIDE_NAV_BAR, true));
        } else {
            // Without a URL extra, the index URL is loaded with fixed flags, and the title is the
            // EXTRA_URL_TITLE key string itself.
            bundle.putString("load url", DEFAULT_URL);
            bundle.putString(EXTRA_URL_TITLE, EXTRA_URL_TITLE);
            bundle.putBoolean(EXTRA_HIDE_LOADING, false);
            bundle.putBoolean(EXTRA_SHOW_TOOL_BAR, false);
            bundle.putBoolean(EXTRA_HIDE_NAV_BAR, true);
        }
        if (null != intent) {
            // The native-push flag is copied on both branches, defaulting to false.
            bundle.putBoolean(EXTRA_IS_NATIVE_PUSH, intent.getBooleanExtra(EXTRA_IS_NATIVE_PUSH, false));
        }
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by tag to avoid adding a second copy.
        if (savedInstanceState != null) {
            fragment = (H5OtherFragment) getSupportFragmentManager().findFragmentByTag(H5OtherFragment.TAG);
        }
        if (fragment == null) {
            initFragment(bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a fragment exists, its handleBackPress result is returned as is and
        // super.onKeyDown is skipped for the back key.
        if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            return fragment.handleBackPress();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
