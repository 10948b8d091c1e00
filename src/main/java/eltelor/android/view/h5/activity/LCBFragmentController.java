/*
 * Switches the home screen between tab fragments in a single container, caching each fragment by
 * its HomeTabModel, so HomeTabModel's equals and hashCode decide reuse. showTab first looks in the
 * general cache, and on a miss asks a factory; the default factory picks a native fragment from
 * homeTabManager's flags or else builds an H5 or React fragment from the tab URL. showFragment
 * hides the other cached fragments, adds or shows the chosen one in one transaction, and records
 * it as current. handleBack and dispatchActivityResult route to the cached H5 and React fragments,
 * and removeReactFragments drops the React ones so they are rebuilt on next use.
 */
package eltelor.android.view.h5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.event.UBTEvent;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.LCHomeTabManager;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.home.fragments.LCNewsFragment;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.fragments.ReactFragment;

/**
 * 主界面Fragment管理控制器<br>
 */
class LCBFragmentController {

    /**
     * One controller per process; its caches outlive any single FragmentManager.
     */
    private static LCBFragmentController instance = null;

    /**
     * Holds every fragment the default factory returned; showFragment hides only fragments found
     * in this map.
     */
    private Map<HomeTabModel, Fragment> fragments = new HashMap<HomeTabModel, Fragment>();
    private Map<HomeTabModel, H5Fragment> h5Fragments = new HashMap<HomeTabModel, H5Fragment>();
    private Map<HomeTabModel, ReactFragment> reactFragments = new HashMap<HomeTabModel, ReactFragment>();

    private LCBFragmentFactory fragmentFactory;
    private LCHomeTabManager homeTabManager;

    /**
     * Set by showFragment; handleBack lets only these fragments consume back.
     */
    private H5Fragment currentH5Fragment;
    private ReactFragment currentReactFragment;

    /**
     * Written by showTab before the factory runs, and read by the default factory when it builds
     * the home fragment.
     */
    private boolean fromPush;

    private LCBFragmentController(LCBFragmentFactory fragmentFactory, LCHomeTabManager homeTabManager) {
        super();
        // A null manager is rejected; a null factory is replaced by the default one.
        if (homeTabManager == null) {
            throw new IllegalArgumentException("homeTabManager is null");
        }
        this.fragmentFactory = (fragmentFactory == null ? new DefaultFragmentFactory()
                : fragmentFactory);
        this.homeTabManager = homeTabManager;
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static LCBFragmentController getInstance(LCBFragmentFactory fragmentFactory,
                                                    LCHomeTabManager homeTabManager) {
        if (instance == null) {
            synchronized (LCBFragmentController.class) {
                if (instance == null) {
                    instance = new LCBFragmentController(fragmentFactory, homeTabManager);
                }
            }
        }
        return instance;
    }

    H5Fragment getCurrentH5Fragment() {
        return currentH5Fragment;
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 145 is forwarded, and it goes to every cached H5 fragment, not just
        // the current one.
        if (requestCode == 145) {
            for (H5Fragment fragment : h5Fragments.values()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * 移除RN界面
     */
    void removeReactFragments(FragmentManager fragmentManager) {
        // Commits with state loss allowed, so it can run after the activity has saved state.
        try {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (transaction != null) {
                for (Map.Entry<HomeTabModel, ReactFragment> entry : reactFragments
                        .entrySet()) {
                    ReactFragment fragment = entry.getValue();
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                    // Also removes the entry from the general cache, or showTab would return the
                    // removed fragment instead of building a new one.
                    fragments.remove(entry.getKey());
                }
                if (reactFragments != null) {
                    reactFragments.clear();
                }
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            UBTEvent.reportNativeError(e.toString());
        }
    }

    /**
     * <pre>
     *     处理Back事件<br/>
     *     1、当前在H5界面，触发H5界面的Back。<br/>
     *     2、当前在RN界面，触发RN界面的Back。
     * </pre>
     */
    public boolean handleBack() {
        if (homeTabManager == null) {
            return false;
        }

        boolean ret = false;
        try {
            // The URL type decides whether H5 or React fragments are asked; an empty URL returns
            // false, leaving back to the caller.
            String url = homeTabManager.c();
            if (StringUtils.isEmpty(url)) {
                return false;
            }

            if (UrlRouter.isWebUrl(url)) {
                // H5界面的Back
                for (H5Fragment fragment : h5Fragments.values()) {
                    // Only the current H5 fragment is asked, and a true result from g() counts as
                    // consumed.
                    if (fragment != null && fragment == currentH5Fragment
                            && fragment.g()) {
                        return true;
                    }
                }
            } else if (UrlRouter.isLrnUrl(url)) {
                // RN界面的Back
                for (ReactFragment fragment : reactFragments.values()) {
                    // The same rule applies to React fragments, using loadStoredUrl as the consume
                    // check.
                    if (fragment != null && fragment == currentReactFragment
                            && fragment
                            .loadStoredUrl()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            UBTEvent.reportNativeError(e.toString());
        }
        // Reached with false when no fragment consumed back or an exception was reported.
        return ret;
    }

    ReactFragment getCurrentReactFragment() {
        return currentReactFragment;
    }

    private Fragment createFragment(HomeTabModel tab) {
        if (tab == null) {
            return null;
        }

        Fragment fragment = null;

        String url = tab.absoluteUrl;
        String pageId = tab.pageId;
        // The React module name is the tab's pageId, and the URL query parameters plus
        // tabpage=true form the initial props; the bundle is built on every call but used only for
        // a new fragment.
        if (UrlRouter.isLrnUrl(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("moduleName", pageId);
            Bundle initialProperties = ReactActivity.parseUriParams(url);
            initialProperties.putBoolean("tabpage", true);
            bundle.putBundle("initialProperties", initialProperties);
            fragment = reactFragments.get(tab);
            // An existing React fragment for the tab is reused, and its bundle is not updated.
            if (fragment == null) {
                fragment = ReactFragment.newInstance(bundle);
                reactFragments.put(tab, (ReactFragment) fragment);
            }
        } else if (UrlRouter.isWebUrl(url)) {
            // The H5 fragment receives the tab URL under lcb_extra_load_url.
            Bundle options = new Bundle();
            options.putString("lcb_extra_load_url", url);
            fragment = h5Fragments.get(tab);
            if (fragment == null) {
                fragment = new H5Fragment(options);
                h5Fragments.put(tab, (H5Fragment) fragment);
            }
        }

        // Null when the URL is neither React nor web.
        return fragment;
    }

    private void showFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            // Hides each visible cached fragment other than the target, all in the same
            // transaction as the show or add below.
            for (Fragment f : fragments.values()) {
                if (f != null && f != fragment) {
                    if (!f.isHidden()) {
                        transaction.hide(f);
                    }
                }
            }
            // A fragment already added is shown; otherwise it is added to content_layout.
            if (fragment.isAdded()) {
                transaction.show(fragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.content_layout, fragment)
                        .commitAllowingStateLoss();
            }
            // Only the pointer matching the fragment's type is replaced; the other pointer keeps
            // its old value.
            if (fragment instanceof ReactFragment) {
                currentReactFragment = (ReactFragment) fragment;
            } else if (fragment instanceof H5Fragment) {
                currentH5Fragment = (H5Fragment) fragment;
            }
        }
    }

    void showTab(FragmentManager fragmentManager, HomeTabModel tab, boolean isFromPush) {
        try {
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (transaction != null) {
                fromPush = isFromPush;
                // The factory is called only on a cache miss, and only the default factory stores
                // its result back into the cache.
                Fragment toShow = fragments.get(tab);
                if (toShow == null) {
                    toShow = fragmentFactory.createFragment(tab);
                }
                showFragment(transaction, toShow);
            }
        } catch (Exception e) {
            UBTEvent.reportNativeError(e.toString());
        }
    }

    interface LCBFragmentFactory {
        public Fragment createFragment(HomeTabModel tab);
    }

    private class DefaultFragmentFactory implements LCBFragmentFactory {

        DefaultFragmentFactory() {
        }

        @Override
        public Fragment createFragment(HomeTabModel tab) {
            Fragment fragment = null;
            // The three flags are checked in order, and the first true one picks the native
            // fragment.
            if (homeTabManager.d()) {
                Bundle options = new Bundle();
                options.putBoolean("lcb_extra_from_push", fromPush);
                fragment = new LCHomeFragment(options);
            } else if (homeTabManager.e()) {
                fragment = new LC4SServiceFragment();
            } else if (homeTabManager.f()) {
                fragment = new LCNewsFragment();
            } else {
                // Falls back to a URL-based fragment, which is also cached in the H5 or React map.
                fragment = LCBFragmentController.this.createFragment(tab);
            }

            // A null result is not cached, and showFragment then leaves the screen unchanged.
            if (fragment != null) {
                fragments.put(tab, fragment);
            }

            return fragment;
        }
    }
}
