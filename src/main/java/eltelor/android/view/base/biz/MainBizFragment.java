/*
 * A base fragment for pages that load by URL, leaving the loading and rendering to subclasses
 * through loadPage and showPage. Once its view exists, it builds a TitleCommentBinder over
 * titleView and commentView. It also registers with the login manager and the city change
 * notifier, and onDestroyView unregisters both. Presenter results arriving off the main thread are
 * posted to the UI thread. Title bar menu items are dispatched by their type code to a share
 * dialog, customer service, the main activity's home refresh or a page load.
 */
package eltelor.android.view.base.biz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragment;
import eltelor.android.view.base.TitleCommentBinder;
import eltelor.android.view.callback.ActivityActions;
import eltelor.android.view.callback.CommentViewCallback;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.comment.LCBCommentView;
import eltelor.android.view.h5.activity.share.ShareDialog;
import eltelor.android.view.h5.activity.title.LCBTitleView;
import eltelor.android.view.h5.activity.title.menuitem.MenuItem;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.plugin.H5PluginBridge;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.CityInfo;

import org.json.JSONObject;

public abstract class MainBizFragment extends BaseFragment
        implements ActivityActions, CommentViewCallback, CityChangeNotifier.CityChangeObserver, LoginManager.LoginStateListener {
    /**
     * The URL stored through setUrl, which loadStoredUrl and onRefreshRequested load from; a null
     * or empty value means nothing is loaded.
     */
    protected String url;
    public boolean needsRefresh;
    protected boolean pageReady;
    public boolean isVisibleToUser;
    // 页面加载状态，由 MainBizFragmentStatusController 维护
    public boolean isLoaded;
    public boolean isTimeout;
    protected String returnCallback;
    protected TitleCommentBinder presenter;
    public LCBTitleView titleView;
    public LCBCommentView commentView;

    /**
     * Returns whether a load was started, so callers can tell when no URL has been stored yet.
     */
    public boolean loadStoredUrl() {
        if (StringUtils.isNotEmpty(url)) {
            loadPage(url);
            return true;
        }

        return false;
    }

    /**
     * Passes the result to bindComment directly on the main thread. From any other thread it posts
     * to the activity's UI thread, and drops the result if the fragment has no activity or that
     * activity is finishing.
     */
    public void notifyPresenterSuccess(final JSONObject json) {
        if (presenter != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                presenter.bindComment(json, this);
            } else {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            presenter.bindComment(json, MainBizFragment.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same thread hop as notifyPresenterSuccess, but the data goes to bindTitle instead.
     */
    public void notifyPresenterFailure(final JSONObject json) {
        if (presenter != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                presenter.bindTitle(json, this);
            } else {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            presenter.bindTitle(json, MainBizFragment.this);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onTitleBarAction(MenuItem item) {
        if (item != null) {
            // Type 3 opens a share dialog with the item's params, 4 opens customer service, 5
            // refreshes the main activity's home, and any other type loads onClickAction as a URL.
            switch (item.type) {
                case 3:
                    runJsRequest(item.params, item.callback);
                    break;
                case 4:
                    openHomePage();
                    break;
                case 5:
                    showMainTab();
                    break;
                default:
                    loadUrl(item.onClickAction);
                    break;
            }
        }
    }

    @Override
    public void onCityChanged(CityInfo cityInfo) {
        // Forwards the selected city to the shared plugin bridge singleton.
        H5PluginBridge.getInstance().onCitySelected(cityInfo);
    }

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        // Skipped when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void openHomePage() {
        // Takes the activity from the application rather than from this fragment, and does nothing
        // if the application reports none.
        FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            UdeskManager.openCustomerService(activity);
        }
    }

    @Override
    public void loadUrl(String url) {
        loadPage(url);
    }

    @Override
    public void setUrl(String url) {
        // Only stores the URL; nothing loads until loadStoredUrl runs, for example on a refresh
        // request.
        this.url = url;
    }

    @Override
    public void reloadPage(String url) {
        loadPage(url);
    }

    @Override
    public void markPageReady() {
        this.pageReady = true;
    }

    @Override
    public void runJsRequest(JSONObject param, String callback) {
        if (param != null) {
            try {
                // The callback name is kept in returnCallback for later use; a null param leaves
                // the previous value in place.
                returnCallback = callback;
                new ShareDialog(this, param).showShareView();
            } catch (Exception e) {
                // Any failure while building or showing the dialog is rethrown unchecked, keeping
                // only its message and not the cause.
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binder receives the current titleView and commentView references, so reassigning
        // those fields afterwards does not change what it binds to.
        presenter = new TitleCommentBinder(titleView, commentView);
        // Registration here is paired with removal in onDestroyView, so each view lifetime
        // registers once with each notifier.
        LoginManager.getInstance().addListener(MainBizFragment.this);
        CityChangeNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override
    public void onHiddenChanged2(boolean hidden) {

    }

    @Override
    public void onRefreshRequested() {
        // The result is ignored, so a refresh with no stored URL does nothing.
        loadStoredUrl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().removeListener(MainBizFragment.this);
        CityChangeNotifier.getInstance().removeObserver(this);
    }

    @Override
    public abstract void handleLoginResult(String token, String username);

    @Override
    public abstract void onLoginStateChanged(boolean loggedIn);

    /**
     * Every load path in this class ends here, including stored URL reloads, loadUrl, reloadPage
     * and default menu items.
     */
    public abstract void loadPage(String pageId);

    public abstract void showPage(String bodyJson);

    @Override
    public void showMainTab() {
        // Does nothing when the application holds no main activity reference.
        MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.refreshHome();
        }
    }
}
