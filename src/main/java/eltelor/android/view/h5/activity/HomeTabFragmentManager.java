package eltelor.android.view.h5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCCommentFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.home.fragments.LCNewsFragment;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.base.BaseReactFragment;
import eltelor.android.view.reactnative.fragments.ReactFragment;
import eltelor.android.view.widget.LCBHomeTabLayout;

/**
 * tab底部的Fragment
 */
class HomeTabFragmentManager {
    interface TabFragmentFactory {
        Fragment create(HomeTabModel model);
    }

    private class DefaultTabFragmentFactory implements TabFragmentFactory {

        @Override
        public Fragment create(HomeTabModel model) {
            Fragment fragment;
            if (LCBHomeTabLayout.isAtHomePage(model)) {
                Bundle bundle = new Bundle();
                // This is read only when the home fragment is first created. switchTab sets
                // fromPushLaunch before creating the fragment, and later switches do not reach a
                // cached home fragment.
                bundle.putBoolean("lcb_extra_from_push", fromPushLaunch);
                fragment = new LCHomeFragment(bundle);//主页
            } else if (LCBHomeTabLayout.is4SPage(model)) {
                fragment = new LC4SServiceFragment();//4s专区
            } else if (LCBHomeTabLayout.isArticleListPage(model)) {
                fragment = new LCNewsFragment();//资讯页面
            } else if (LCBHomeTabLayout.isCommontPage(model)) {
                fragment = new LCCommentFragment();//口碑页面
            } else {
                // This returns null for urls that are neither RN nor web. That null is cached, but
                // it counts as missing, so creation is tried again on the next switch.
                fragment = createWebOrReactFragment(model);//其它网页或Rn页面
            }
            return fragment;
        }
    }


    /**
     * This is a process-wide singleton. The controller passed to getInstance is only used on the
     * first call.
     */
    private static HomeTabFragmentManager instance;
    private HomeTabController homeTabManager;
    private TabFragmentFactory tabFactory;
    // Fragment缓存，key为HomeTabModel
    private Map<HomeTabModel, Fragment> fragments = new HashMap<>();
    // H5Fragment缓存
    private Map<HomeTabModel, H5Fragment> h5Fragments = new HashMap<>();
    // ReactFragment缓存
    private Map<HomeTabModel, ReactFragment> reactFragments = new HashMap<>();
    // 当前展示的H5Fragment
    private H5Fragment currentH5Fragment;
    private boolean fromPushLaunch;//是不是来自推送的启动

    /**
     * A null controller throws, so the first getInstance call must supply one.
     */
    private HomeTabFragmentManager(HomeTabController homeTabManager) {
        if (null == homeTabManager) {
            throw new IllegalArgumentException("homeTabManager is null");
        }
        this.tabFactory = new DefaultTabFragmentFactory();
        this.homeTabManager = homeTabManager;
    }

    /**
     * A null model gives null. A stored null is treated like an absent entry.
     */
    private Fragment getOrCreateFragment(HomeTabModel model) {
        if (null == model || null == fragments) {
            return null;
        }
        Fragment fragment = fragments.get(model);
        if (null == fragment) {
            fragment = tabFactory.create(model);
            fragments.put(model, fragment);
        }
        return fragment;
    }

    /**
     * The side maps keep one ReactFragment or H5Fragment per model. An entry nulled in fragments
     * is refilled from them, except for React entries, which clearReactFragments clears.
     */
    private Fragment createWebOrReactFragment(HomeTabModel model) {
        if (null == model) {
            return null;
        }

        Fragment fragment = null;

        String url = model.absoluteUrl;
        String page = model.pageId;
        if (UrlRouter.isLrnUrl(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("moduleName", page);
            // The bundle is built on every call but only used when no cached React fragment
            // exists.
            Bundle params = ReactActivity.parseUriParams(url);
            params.putBoolean("tabpage", true);
            bundle.putBundle("initialProperties", params);

            fragment = reactFragments.get(model);
            if (null == fragment) {
                fragment = ReactFragment.newInstance(bundle);
                ((Map) reactFragments).put(model, fragment);
            }
        } else if (UrlRouter.isWebUrl(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("lcb_extra_load_url", url);
            fragment = h5Fragments.get(model);
            if (null == fragment) {
                fragment = new H5Fragment(bundle);
                ((Map) h5Fragments).put(model, fragment);
            }
        }
        return fragment;
    }

    /**
     * Hides every other cached fragment and shows or adds the target in one transaction.
     * commitAllowingStateLoss keeps a switch after onSaveInstanceState from throwing, but the
     * transaction may not be restored.
     */
    private void showFragment(FragmentManager manager, Fragment fragment) {
        if (null == fragment) {
            return;
        }

        if (null == manager) {
            return;
        }

        FragmentTransaction beginTransaction = manager.beginTransaction();
        Collection<Fragment> values = this.fragments.values();
        for (Fragment f : values) {
            if (null != f && f != fragment && !f.isHidden()) {
                beginTransaction.hide(f);
            }
        }

        // A fragment must not be added twice, because FragmentManager rejects a second add of the
        // same instance.
        if (fragment.isAdded()) {
            beginTransaction.show(fragment)
                    .commitAllowingStateLoss();
        } else {
            beginTransaction.add(R.id.content_layout, fragment)
                    .commitAllowingStateLoss();
        }

        // This only changes on H5 tabs. After switching to another kind of tab, it still points at
        // the last H5 fragment.
        if (fragment instanceof H5Fragment) {
            currentH5Fragment = (H5Fragment) fragment;
        }
    }

    /**
     * 清除缓存以及卸载rn容器
     */
    void clearReactFragments(FragmentManager manager) {
        if (null == manager) {
            return;
        }
        try {
            if (null != reactFragments) {
                reactFragments.clear();
            }
            if (null != fragments) {
                Set<Map.Entry<HomeTabModel, Fragment>> entries = fragments.entrySet();
                Iterator<Map.Entry<HomeTabModel, Fragment>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<HomeTabModel, Fragment> next = iterator.next();
                    Fragment value = next.getValue();
                    if (null != value && value instanceof ReactFragment) {
                        // Only fragments that are still attached are unmounted and removed. The
                        // React root is unmounted before the removal is committed.
                        if (!value.isRemoving() && value.isAdded()) {
                            ((ReactFragment) value).reactRootView.unmountReactApplication();
                            manager.beginTransaction().remove(value).commitAllowingStateLoss();
                        }
                        // The entry is set to null instead of removed. A put on an existing key is
                        // not a structural change, so the entrySet iteration goes on without
                        // ConcurrentModificationException. The null also makes getOrCreateFragment
                        // build the tab again on its next visit.
                        fragments.put(next.getKey(), null);
                    }
                }
            }
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    public static HomeTabFragmentManager getInstance(HomeTabController homeTabManager) {
        if (null == instance) {
            synchronized (HomeTabFragmentManager.class) {
                if (null == instance) {
                    instance = new HomeTabFragmentManager(homeTabManager);
                }
            }
        }
        return instance;
    }

    /**
     * Only results for NewWebViewActivity.REQUEST_CODE are forwarded. They go to every cached H5
     * fragment, hidden or not.
     */
    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NewWebViewActivity.REQUEST_CODE) {
            Collection<H5Fragment> values = h5Fragments.values();
            for (H5Fragment f : values) {
                if (null != f) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * HashMap order is unspecified, so if several fragments are not hidden, which one comes back
     * is arbitrary.
     */
    Fragment getVisibleFragment() {
        if (null != fragments) {
            Set<Map.Entry<HomeTabModel, Fragment>> entries = fragments.entrySet();
            Iterator<Map.Entry<HomeTabModel, Fragment>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<HomeTabModel, Fragment> next = iterator.next();
                Fragment value = next.getValue();
                if (null != value && !value.isHidden()) {
                    return value;
                }
            }
        }
        return null;
    }

    //===========================获取具体的fragment===============================

    /**
     * 获取主页的fragment缓存
     */
    LCHomeFragment getHomeFragment() {
        Set<Map.Entry<HomeTabModel, Fragment>> entries = fragments.entrySet();
        Iterator<Map.Entry<HomeTabModel, Fragment>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<HomeTabModel, Fragment> next = iterator.next();
            Fragment value = next.getValue();
            if (null != value && value instanceof LCHomeFragment) {
                return (LCHomeFragment) value;
            }
        }
        return null;
    }


    /**
     * 获取口碑的fragment缓存
     */
    LCCommentFragment getCommentFragment() {
        Set<Map.Entry<HomeTabModel, Fragment>> entries = fragments.entrySet();
        Iterator<Map.Entry<HomeTabModel, Fragment>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<HomeTabModel, Fragment> next = iterator.next();
            Fragment value = next.getValue();
            if (null != value && value instanceof LCCommentFragment) {
                return (LCCommentFragment) value;
            }
        }
        return null;
    }

    /**
     * Tags of zero or below never match.
     */
    ReactFragment findReactFragment(int reactRootTag) {
        if (null != reactFragments && reactRootTag > 0) {
            Set<Map.Entry<HomeTabModel, ReactFragment>> entries = reactFragments.entrySet();
            Iterator<Map.Entry<HomeTabModel, ReactFragment>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<HomeTabModel, ReactFragment> next = iterator.next();
                ReactFragment value = next.getValue();
                if (null != value && reactRootTag == value.getRootViewTag()) {
                    return value;
                }
            }
        }
        return null;
    }

    H5Fragment getCurrentH5Fragment() {
        return currentH5Fragment;
    }

    /**
     * The current tab's URL picks whether the React or the H5 fragments are asked. The first
     * visible one whose loadStoredUrl returns true consumes the back press. A blank URL or any
     * exception gives false.
     */
    public boolean canGoBack() {
        if (null == homeTabManager) {
            return false;
        }
        try {
            String currentUrl = homeTabManager.getCurrentTabUrl();
            if (StringUtils.isEmpty(currentUrl)) {
                return false;
            }

            if (UrlRouter.isLrnUrl(currentUrl)) {
                Collection<ReactFragment> values = reactFragments.values();
                for (BaseReactFragment f : values) {
                    if (null != f && !f.isHidden()) {
                        if (f.loadStoredUrl()) {
                            return true;
                        }
                    }
                }
            } else if (UrlRouter.isWebUrl(currentUrl)) {
                Collection<H5Fragment> values = h5Fragments.values();
                for (H5Fragment f : values) {
                    if (null != f && !f.isHidden()) {
                        if (f.loadStoredUrl()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
        return false;
    }

    /**
     * fromPushLaunch must be set before getOrCreateFragment, because the home fragment reads it
     * when created. An exception is logged and the tab is not shown.
     */
    void switchTab(FragmentManager fragmentManager, HomeTabModel model, boolean fromPush) {
        try {
            this.fromPushLaunch = fromPush;
            Fragment f = getOrCreateFragment(model);
            //========1个fragment更新url====
            if (f instanceof H5Fragment) {
                H5Fragment h5Fragment = (H5Fragment) f;
                // The model URL is loaded again on every switch, even when the H5 fragment is
                // reused from the cache.
                h5Fragment.loadNewUrl(model.absoluteUrl);
            }
            if (f instanceof ReactFragment) {
                ReactFragment reactFragment = (ReactFragment) f;
                Logger.logDebug("changereactcolor" + reactFragment.getModuleName());
                reactFragment.changeStatusBarColor(reactFragment.getFragmentName());
            } else {
                Logger.logDebug("changereactcolor_");
            }
            //========2个fragment加载到主界面====
            showFragment(fragmentManager, f);
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }
}
