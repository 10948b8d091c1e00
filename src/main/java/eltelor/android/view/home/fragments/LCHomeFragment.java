/*
 * Drives the home screen: it loads the home JSON from the network or from a one-hour preference
 * cache, hands each keyed section to a HomeViewController that fills the views, and routes taps to
 * URLs through UrlRouter. refreshHome picks the source: the cache when offline, otherwise
 * initCityThenLoad, which may first run a city check and then calls refreshAll. Car data has its
 * own path: loadCarInfo, then loadHomeData, then updateMyCar. The cache is written in
 * cacheHomeData, which saves the JSON, the city id and a timestamp together; loadCachedHome and
 * loadCacheIfFresh read it back. Lifecycle callbacks (onResume, onHiddenChanged, onPause) decide
 * when to refresh and when to stop carousels and refresh spinners, and the scroll position sets
 * the title bar style.
 */
package eltelor.android.view.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragment;
import eltelor.android.view.bootstrap.HybridUpdater;
import eltelor.android.view.bootstrap.ReactUpdater;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.scanner.view.LCScrollView;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.HomeViewController;
import eltelor.android.view.home.LCBAllServicesActivity;
import eltelor.android.view.home.LCSelectCityActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.BrandCarModel;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.CommentModel;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.model.StartAdsBean;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.splash.StartAdsIntentService;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.JsonUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.HomeAutoScrollUpTextView;
import eltelor.android.view.widget.HomeBannerView;
import eltelor.android.view.widget.HomeCarListView;
import eltelor.android.view.widget.HomeModelView;
import eltelor.android.view.widget.LCBAdvImage;
import eltelor.android.view.widget.LCBCarBrandListView;
import eltelor.android.view.widget.LCBHomeAdFrameLayout;
import eltelor.android.view.widget.LCBHomeMyCarView;
import eltelor.android.view.widget.LCBMyCarView;
import eltelor.android.view.widget.LCBNotSupportArticleList;
import eltelor.android.view.widget.LCBSupportedArticleView;
import eltelor.android.view.widget.MainModuleBigIconEntry;
import eltelor.android.view.widget.MainModuleEntry;
import eltelor.android.view.widget.MainModuleSmallIconEntry;
import eltelor.android.view.widget.NoScrollListView;
import eltelor.android.view.widget.SmartMaintainViewLayout;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshBase;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCHomeFragment extends BaseFragment implements HomeViewController.CommentActionListener, LCScrollView.ScrollChangedListener, LCBCarBrandListView.ScrollToTopListener, View.OnClickListener, CityChangeNotifier.CityChangeObserver, LoginManager.LoginStateListener {
    @BindView(R.id.advLayout)
    protected LCBHomeAdFrameLayout adFrameLayout;

    @BindView(R.id.activityImage)
    protected ImageView activityImage;

    @BindView(R.id.closeIcon)
    protected ImageView closeIcon;

    @BindView(R.id.home_content)
    protected PullToRefreshScrollView pullToRefreshScrollView;

    @BindView(R.id.headMycar)
    protected LCBHomeMyCarView headMycar;

    @BindView(R.id.myCarView)
    protected LCBMyCarView myCarView;

    @BindView(R.id.bannerview)
    protected HomeBannerView homeBannerView;

    @BindView(R.id.titleLine)
    protected View titleLine;

    /**
     * Spacer above the title bar, looked up by id in initViews; on API 23 and above it is sized to
     * the status bar height, and updateTitleAlpha tints and fades it together with titleView.
     */
    private View marginView;
    @BindView(R.id.titleView)
    protected View titleView;
    @BindView(R.id.layout_server)
    protected View serverLayout;
    @BindView(R.id.layout_city)
    protected View changeCity;
    @BindView(R.id.comment_list)
    protected NoScrollListView commentList;
    @BindView(R.id.scrollToTop)
    protected ImageView scrollToTop;
    @BindView(R.id.server_center)
    protected ImageView serverImage;
    @BindView(R.id.titleIndicator)
    protected ImageView titleIndicator;
    @BindView(R.id.titleText)
    protected TextView titleText;
    @BindView(R.id.supportedArticleView)
    protected LCBSupportedArticleView supportedArticleView;
    @BindView(R.id.articleLayout)
    protected LCBNotSupportArticleList articleLayout;
    @BindView(R.id.carBrandListView)
    protected LCBCarBrandListView carBrandListView;
    /**
     * Set by onCityChanged when the stored city id changes; onResume passes it to refreshHome so
     * that the next visible resume goes to the network, and refreshHome clears it again.
     */
    protected boolean cityChanged = false;
    @BindView(R.id.text_city)
    protected TextView currentCity;
    /**
     * True until the first initCityThenLoad with a presenter, so the city-change check runs once
     * per fragment instance.
     */
    protected boolean locationPending = true;
    @BindView(R.id.message_hint)
    protected View messageHint;
    @BindView(R.id.mainModuleBigIcon)
    protected MainModuleBigIconEntry mainModuleBigIconEntry;
    @BindView(R.id.mainModuleSmallIcon)
    protected MainModuleSmallIconEntry mainModuleSmallIconEntry;
    @BindView(R.id.mainModule)
    protected MainModuleEntry mainModuleEntry;
    private View rootView;
    /**
     * Shared HomeDialogController used for the start dialog, the score dialog and the app-update
     * check; assigned in onCreateView, so onResume and bindManager need the view to exist first.
     */
    private HomeDialogController homeManager;
    /**
     * Guards showStartDialog so the start dialog loads once per fragment instance, even if network
     * home data arrives many times.
     */
    private boolean dialogShown;
    /**
     * Preference key for the raw home JSON; cacheHomeData writes it and loadCachedHome and
     * loadCacheIfFresh read it, using the same string as a literal.
     */
    private static final String homeCacheKey = "key_home_cache";
    /**
     * Key for the city id saved with the home cache; loadCachedHome uses the cache only when this
     * id equals the current city id preference.
     */
    private static final String cityIdCacheKey = "key_cache_city_id";
    /**
     * Key for the car and maintenance JSON; applyCarData writes it only when the parsed brand list
     * is non-empty.
     */
    private static final String maintainCacheKey = "key_cat_maintain";
    /**
     * Screen width in pixels, read in onCreateView; onScrollChanged subtracts it from the screen
     * height to get the offset at which the scroll-to-top button appears.
     */
    private int screenWidth;
    /**
     * Identity colour matrix filter, which leaves the service icon as drawn while the title bar is
     * transparent.
     */
    private ColorMatrixColorFilter normalColorFilter;
    private ColorMatrixColorFilter dimColorFilter;
    /**
     * Key for the time in milliseconds when the home cache was written; clearHomeCache resets it
     * to 0, so loadCacheIfFresh then treats the cache as expired.
     */
    private static final String homeCacheDateKey = "key_home_cache_date";
    /**
     * One hour in milliseconds; loadCacheIfFresh applies the same limit as a literal.
     */
    private static final long cacheExpireMillis = 3600000L;
    /**
     * Created anew on each onCreateView, so every method that touches it checks it for null or
     * runs only after the view exists.
     */
    private HomeViewController homePresenter;
    private Activity hostActivity;
    private Resources hostResources;
    /**
     * The three message codes below are the what values the main-thread handler accepts;
     * msgSetMyCarDo expects an Integer in obj, and the other two take any object whose toString is
     * used.
     */
    public static final int msgOpenUrl = 4098;
    public static final int msgShowToast = 4100;
    public static final int msgSetMyCarDo = 4101;
    /**
     * Last value passed to updateTitleAlpha, which is scroll offset divided by banner-minus-title
     * height; showServer passes it on so the customer-service entry is styled for the current
     * scroll position.
     */
    float scrollRatio;

    /**
     * Bound to the main looper, so messages and runnables posted from network callbacks (URL
     * opening, car image, delayed notification dialog) touch views on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case msgShowToast:
                    // A message without obj would fail here; urlListener posts only non-empty
                    // URLs, and callers of msgShowToast must supply text.
                    String text = msg.obj.toString();
                    if (!StringUtils.isEmpty(text)) {
                        DialogUtils.showToast(text);
                    }
                    break;
                case msgOpenUrl:
                    openUrl(msg.obj.toString());
                    break;
                case msgSetMyCarDo:
                    // Unboxing cast: obj must be an Integer, not just any number type.
                    int myCarServiceTypeInTab = (Integer) msg.obj;
                    headMycar.setTv_do(myCarServiceTypeInTab);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Opens the local web app car page for the tapped brand; for a car with id 37 the URL ends in
     * brandId=37.
     */
    private HomeCarListView.OnCarClickListener brandClickListener = new HomeCarListView.OnCarClickListener() {
        @Override
        public void onCarClick(BrandCarModel car) {
            EventTracker.sendEvent(hostActivity, "morebrands");
            String url = "file://local/webapp/index.html#car/info?serviceType=1&id=4&brandId=" + car.id;
            openUrl(url);
        }
    };
    private SmartMaintainViewLayout.OnItemClickListener maintainClickListener = new SmartMaintainViewLayout.OnItemClickListener() {
        @Override
        public void onItemClicked(HomeMaintainItem item) {
            // Only items whose hasSupport is exactly 1 open their jumpLink; other values and null
            // items are ignored.
            if (item != null && item.hasSupport == 1) {
                openUrl(item.jumpLink);
            }

        }

        @Override
        public void onButtonClicked(boolean login) {
            // A logged-in user goes to the car info page and a guest goes to the native hand-off
            // page; both are local web app URLs.
            String url = login ? "file://local/webapp/index.html#car/info?serviceType=1&id=3" : "file://local/webapp/index.html#duijie/native?id=2";
            openUrl(url);
        }
    };
    /**
     * Whether the current city is open for the main service type; refreshHome reloads it from
     * LCLocationManager and onCityChanged sets it from the city, and it selects between the brand
     * list and the article list.
     */
    private boolean mainTypeOpen = true;
    private HomeModelView.ModelClickListener modelClickListener = new HomeModelView.ModelClickListener() {
        @Override
        public void onItemClick(HomeCommonModel model, boolean remove) {
            // The two listed absolute URLs are not opened directly: they are stored on
            // AppSession.homeTabModel with clickPosition homeFragment, and MainActivity switches
            // pages. Any other model opens the all-services activity when remove is set, or routes
            // its URL otherwise.
            if (!"lrn://page/22001".equals(model.absoluteUrl) && !"native://page/14001".equals(model.absoluteUrl)) {
                if (remove) {
                    openAllServices();
                } else {
                    openUrl(model.absoluteUrl);
                }
            } else {
                MainActivity activity = BaseApplication.getInstance().getMainActivity();
                if (activity != null) {
                    HomeTabModel homeTabModel = AppSession.homeTabModel;
                    homeTabModel.clickPosition = "homeFragment";
                    homeTabModel.absoluteUrl = model.absoluteUrl;
                    activity.goToPage2("10125");
                }
            }
        }
    };
    private HomeAutoScrollUpTextView.OnItemClickListener scrollTextClickListener = new HomeAutoScrollUpTextView.OnItemClickListener() {
        @Override
        public void onItemClick(HomeCommonModel model) {
            openUrl(model.absoluteUrl);
        }
    };
    /**
     * UrlRouter reports URLs back through this callback; they are posted to messageHandler so
     * openUrl runs on the main thread even if the callback arrives on another one.
     */
    private HomeDataManager.StringCallback urlListener = new HomeDataManager.StringCallback() {
        @Override
        public void onResult(String url) {
            if (!StringUtils.isEmpty(url) && messageHandler != null) {
                Message.obtain(messageHandler, msgOpenUrl, url).sendToTarget();
            }
        }
    };
    /**
     * Read from the Bundle constructor; onResume then shows cached data once instead of
     * refreshing, and clears the flag.
     */
    private boolean openedFromPush;

    public LCHomeFragment() {
    }

    private void showStartDialog(JSONObject dialogInfo) {
        if (homeManager != null && !dialogShown) {
            homeManager.loadAds(hostActivity, dialogInfo);
            dialogShown = true;
        }

    }

    private void pausePresenterViews() {
        if (homePresenter != null) {
            homePresenter.stopCarousels(supportedArticleView, homeBannerView);
        }
    }

    private void saveFrequencyConfig(JSONObject feedAdJson, JSONObject cardAdJson, JSONObject popupAdJson) {
        try {
            // The stored value is emptied before the new one is written. With org.json, putting a
            // null value removes the key, so any missing ad section is left out of the saved
            // object.
            PrefsHelper.putString2(getContext(), "buFeedAd", "frequencyManager", "");
            JSONObject frequencyManagerJson = new JSONObject();
            frequencyManagerJson.put("189", feedAdJson);
            frequencyManagerJson.put("190", cardAdJson);
            frequencyManagerJson.put("191", popupAdJson);
            PrefsHelper.putString2(getContext(), "buFeedAd", "frequencyManager", frequencyManagerJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only shows the permission dialog; nothing here waits for the result or reloads afterwards.
     */
    private void requestLocationIfNeeded() {
        boolean available = LCLocationManager.getInstance().isLocationAvailable();
        if (!available) {
            HomeDialogController.getInstance().showLocationPermissionDialog(hostActivity, true);
        }

    }

    private void checkMessageHint() {
        // The unread hint is updated only for a logged-in user (non-empty token) once the host
        // activity and both views exist; for a guest the hint stays as it was.
        if (!StringUtils.isEmpty(LoginCacheHelper.getUserToken()) && hostActivity != null && serverImage != null && this.messageHint != null) {
            updateMessageHintVisibility();
        }
    }


    @SuppressLint("InflateParams")
    private void initViews(LayoutInflater inflater) {
        // Inflated with no parent, which needs the lint suppression above; onCreateView reuses
        // rootView on later calls, so bindings and listeners are set up once.
        rootView = inflater.inflate(R.layout.fragment_home_tab, null);
        ButterKnife.bind(this, rootView);
        marginView = rootView.findViewById(R.id.view_margin);
        // On API 23 and above the margin view height and the top padding of headMycar both equal
        // the status bar height, so the header sits under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DisplayUtils.getStatusBarHeight(getContext()));
            marginView.setLayoutParams(layoutParams);
            headMycar.setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        normalColorFilter = new ColorMatrixColorFilter(new ColorMatrix());
        carBrandListView.setScrollToTop(this);
        // keeps only half of the alpha channel, all colour channels become black
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F});
        this.dimColorFilter = new ColorMatrixColorFilter(colorMatrix);
        String cityName = LCLocationManager.getInstance().getUserCityName();
        if (!StringUtils.isEmpty(cityName)) {
            currentCity.setText(cityName);
        }
        serverImage.getDrawable();
        // BOTH enables pull down, which reloads the whole page, and pull up, which pages comments.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setScrollAnimationInterpolator(new AccelerateInterpolator());
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<LCScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<LCScrollView> view) {
                if (homePresenter != null) {
                    // The car-info and maintenance caches are marked not ready before reloading;
                    // loadCarInfo and loadHomeData set them back to true in their callbacks.
                    homePresenter.refreshCarInfoCache(false);
                    homePresenter.resetMaintainCache(false);
                }

                loadHomeData();
                requestBannerAdForLogin();
                loadHomeFromNetwork();
                HybridUpdater.getInstance().checkUpdate(false);
                ReactUpdater.getInstance().checkUpdate(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<LCScrollView> view) {
                if (homePresenter != null && homePresenter.canLoadMore()) {
                    homePresenter.requestComments();
                } else {
                    DialogUtils.showToastText(hostActivity, hostResources.getString(R.string.home_comment_no_more));
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
        // Scroll events from the inner LCScrollView reach onScrollChanged, which drives the title
        // fade and the scroll-to-top button.
        pullToRefreshScrollView.getRefreshableView().setScrollChangedListener(this);
    }

    private void requestBannerAdForLogin() {
        // The banner ad is requested only when a mobile number is cached, meaning a logged-in
        // user.
        String u_mobile = LoginCacheHelper.getUserMobile();
        if (!StringUtils.isEmpty(u_mobile)) {
            requestBannerAd(u_mobile);
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkStateUtil.isNetworkConnected();
    }

    private void reload() {
        try {
            // Cached content is drawn first, then the presenter reloads; any exception from either
            // is caught and logged so view creation continues.
            loadCachedHome();
            homePresenter.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHomeAd(JSONObject adInfo) {
        if (homePresenter != null && adInfo != null) {
            Logger.logDebug("setAd" + adInfo);
            // The presenter draws the ad into activityImage with closeIcon; the same JSON also
            // goes to MainActivity. The cast fails silently inside the catch if the host is not a
            // MainActivity.
            homePresenter.showBannerAd(hostActivity, activityImage, closeIcon, adInfo);

            try {
                if (!AppUtils.isActivityDestroyed(getActivity())) {
                    ((MainActivity) getActivity()).showAdBanner(adInfo);
                }
            } catch (Exception ignored) {

            }
        }
    }

    private void saveHomeStyle(JSONObject style) {
        // Saved for other screens to read under the homeStyle preference file; a null style leaves
        // the earlier value in place.
        if (style != null) {
            PrefsHelper.putString2(getContext(), "homeStyle", "homeStyleJson", style.toString());
        }
    }

    @SuppressLint("ValidFragment")
    public LCHomeFragment(Bundle bundle) {
        if (bundle != null) {
            openedFromPush = bundle.getBoolean("lcb_extra_from_push");
        }

    }

    // Starts the ads download service when the cached start ads differ or an image is missing
    private void handleStartAds(JSONObject startAdJson) {
        if (startAdJson != null && hostActivity != null) {
            // The new list comes from the response and the cached list from the startAdsUrls
            // preference. Checks run in order, and each starts StartAdsIntentService at most once
            // and returns.
            StartAdsBean startAdsBean = JsonUtils.parseObject(startAdJson.toString(), StartAdsBean.class);
            List<HomeCommonModel> adsBeans = PrefsHelper.getList(BaseApplication.getInstance(), "startAdsUrls",
                    "startAdsBeans", HomeCommonModel.class);
            Logger.logDebug("lkp_----adsBeans=" + adsBeans.toString());
            try {
                List<HomeCommonModel> newAdsBeans = startAdsBean.content;
                Logger.logDebug("lkp_----content=" + newAdsBeans.toString());

                if (CollectionUtils.isNotEmpty(newAdsBeans)) {
                    // No cached list: the service downloads everything.
                    if (adsBeans == null || adsBeans.size() <= 0) {
                        try {
                            Intent intent = new Intent(hostActivity, StartAdsIntentService.class);
                            intent.putExtra("startAdsBean", startAdsBean);
                            hostActivity.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Cached and new lists differ in length, for example 2 cached and 3 new, so
                    // the service is started.
                    if (newAdsBeans.size() != adsBeans.size()) {
                        try {
                            Intent intent = new Intent(hostActivity, StartAdsIntentService.class);
                            intent.putExtra("startAdsBean", startAdsBean);
                            hostActivity.startService(intent);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same length: lists are compared index by index with
                        // HomeCommonModel.equals, so the same items in a new order also count as a
                        // change.
                        for (int i = 0; i < newAdsBeans.size(); i++) {
                            if (!newAdsBeans.get(i).equals(adsBeans.get(i))) {
                                Intent intent = new Intent(hostActivity, StartAdsIntentService.class);
                                intent.putExtra("startAdsBean", startAdsBean);
                                hostActivity.startService(intent);
                                return;
                            }
                        }
                    }

                    // The lists match, so each image must also exist on disk. Its file name is the
                    // MD5 of iphoneImgUrl plus .jpg if the URL contains jpg, or .png otherwise. A
                    // missing or zero-length file starts the service.
                    for (int i = 0; i < newAdsBeans.size(); i++) {
                        File adsImage = null;
                        if (newAdsBeans.get(i).iphoneImgUrl.contains("jpg")) {
                            adsImage = new File(AppConstants.AD_IMAGE_DIR,
                                    Md5Util.stringMd5(newAdsBeans.get(i).iphoneImgUrl) + ".jpg");
                        } else {
                            adsImage = new File(AppConstants.AD_IMAGE_DIR,
                                    Md5Util.stringMd5(newAdsBeans.get(i).iphoneImgUrl) + ".png");
                        }
                        if (!adsImage.exists() || adsImage.length() <= 0) {
                            Intent intent = new Intent(hostActivity, StartAdsIntentService.class);
                            intent.putExtra("startAdsBean", startAdsBean);
                            hostActivity.startService(intent);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showAdvImages(JSONArray images) {
        if (homePresenter != null) {
            // The presenter rebuilds the ad frame from the JSON array and sends taps back through
            // openUrl.
            homePresenter.refreshHomeAds(adFrameLayout, images, new LCBAdvImage.OnAdClickListener() {
                @Override
                public void onAdClick(String url) {
                    openUrl(url);
                }
            });
        }
    }

    private void showTopAdsContent(JSONObject topads, JSONObject topads2) {
        // A logged-in user gets the second ad block in place of the first. If that block is null,
        // nothing is shown, even when the first one has content.
        if (!StringUtils.isEmpty(LoginCacheHelper.getUserToken())) {
            topads = topads2;
        }
        if (homePresenter != null && topads != null) {
            JSONArray advs = topads.optJSONArray("content");
            if (advs != null) {
                showAdvImages(advs);
            }
        }
    }

    private void loadCachedHome() {
        String cacheHome = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "key_home_cache");
        // The cache is used only if it is non-empty and was saved for the current city; the saved
        // id defaults to 0 when none was written.
        if (!StringUtils.isEmpty(cacheHome) && LCLocationManager.getInstance().getCityIdPref() == PrefsHelper.getDefaultLong(BaseApplication.getInstance(), "key_cache_city_id", 0)) {
            try {
                applyHomeData(new JSONObject(cacheHome), true);
                String cat = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "key_cat_maintain");
                // An empty cached string becomes an empty object, so both parsers get a valid
                // object and the car views are still refreshed.
                JSONObject jsonObject = StringUtils.isEmpty(cat) ? new JSONObject() : new JSONObject(cat);
                List<HomeMaintainItem> maintainItems = HomeDataManager.getInstance().parseMaintainItems(jsonObject);
                List<BrandCarModel> carModels = HomeDataManager.getInstance().parseBrandCarList(jsonObject);
                if (CollectionUtils.isNotEmpty(carModels)) {
                    PrefsHelper.putDefaultString(BaseApplication.getInstance(), "key_cat_maintain", jsonObject.toString());
                }

                if (homePresenter != null) {
                    JSONObject cachedCarInfo = LoginCacheHelper.getCarInfo();
                    JSONObject carInfo = null;
                    // The cached car counts only if it has a non-null brandTypeId; otherwise
                    // carInfo stays null and the brand picker is shown instead of a car.
                    if (cachedCarInfo != null && cachedCarInfo.has("brandTypeId") && cachedCarInfo.opt("brandTypeId") != null) {
                        carInfo = LoginCacheHelper.getCarInfo();
                    }

                    JSONObject cachedSpecialCarList = LoginCacheHelper.getSpecialCarList();
                    JSONObject specialCarInfo = null;
                    if (cachedSpecialCarList != null && cachedSpecialCarList.has("carInfoList") && cachedSpecialCarList.opt("carInfoList") != null) {
                        specialCarInfo = LoginCacheHelper.getSpecialCarList();
                    }

                    updateMyCar(carInfo, specialCarInfo);
                    homePresenter.updateMaintain(myCarView, headMycar, mainTypeOpen, maintainItems, maintainClickListener);
                    // Open cities show the brand list (for users without a car) and hide the
                    // article list. Closed cities hide the brand list and show articles from the
                    // prefs_article_list cache, written by loadHomeData.
                    if (mainTypeOpen) {
                        if (carInfo == null) {
                            homePresenter.showCarBrands(carBrandListView, carModels, brandClickListener);
                        } else {
                            homePresenter.hideCarBrandList(carBrandListView);
                        }

                        homePresenter.hideNotSupportArticles(articleLayout);
                    } else {
                        homePresenter.hideCarBrandList(carBrandListView);
                        String newsCache = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_article_list");
                        if (!StringUtils.hasText(newsCache)) {
                            homePresenter.hideNotSupportArticles(articleLayout);
                        } else {
                            // fastjson returns a List, which is cast through the raw ArrayList
                            // type; this matches how loadHomeData serialised the ArrayList it
                            // received.
                            ArrayList<NewsModel> models = (ArrayList) JSON.parseArray(newsCache, NewsModel.class);
                            homePresenter.refreshNotSupportArticles(articleLayout, models);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed cached JSON wipes the home cache, the car cache and the timestamp, so
                // it is not parsed again.
                clearHomeCache();
            }

        }
    }

    private void showBanner(JSONObject showcase) {
        if (homePresenter != null) {
            homePresenter.initBanner(homeBannerView, showcase, new HomeBannerView.OnBannerClickListener() {
                @Override
                public void onBannerClick(String url) {
                    openUrl(url);
                }
            });
        }
    }

    private void applyCarData(JSONObject carInfo) {
        if (carInfo != null) {
            // Both the brand list and the maintenance items come from the same response. The
            // response is cached only when the brand list is non-empty, so an empty reply keeps
            // the previous cache.
            List<BrandCarModel> list = HomeDataManager.getInstance().parseBrandCarList(carInfo);
            List<HomeMaintainItem> items = HomeDataManager.getInstance().parseMaintainItems(carInfo);
            if (CollectionUtils.isNotEmpty(list)) {
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), "key_cat_maintain", carInfo.toString());
            }

            if (homePresenter != null) {
                homePresenter.updateMaintain(myCarView, headMycar, mainTypeOpen, items, maintainClickListener);
                JSONObject cachedCarInfo = LoginCacheHelper.getCarInfo();
                JSONObject info = null;
                if (cachedCarInfo != null && cachedCarInfo.has("brandTypeId") && cachedCarInfo.opt("brandTypeId") != null) {
                    info = LoginCacheHelper.getCarInfo();
                }

                if (info == null) {
                    homePresenter.showCarBrands(carBrandListView, list, brandClickListener);
                } else {
                    homePresenter.hideCarBrandList(carBrandListView);
                }
            }

        }
    }

    private void showMainActivityPopup(JSONObject jsonObject) {
        // Passes the popup section to MainActivity.updateTabs when the host is a running
        // MainActivity; a finishing or detached host is skipped.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.updateTabs(jsonObject);
        }
    }

    private void showBigIconModules(JSONObject newModuleInfo, JSONObject oldModuleInfo) {
        if (homePresenter != null) {
            // The three module methods each send a new module section together with the shared old
            // section to the presenter, each for its own entry view.
            homePresenter.refreshBigIconEntry(mainModuleBigIconEntry, newModuleInfo, oldModuleInfo, modelClickListener);
        }
    }

    private void showSmallIconModules(JSONObject newModuleInfo, JSONObject oldModuleInfo) {
        if (homePresenter != null) {
            homePresenter.refreshSmallIconEntry(mainModuleSmallIconEntry, newModuleInfo, oldModuleInfo, modelClickListener);
        }
    }

    private void showIconModules(JSONObject newModuleInfo, JSONObject oldModuleInfo) {
        if (homePresenter != null) {
            homePresenter.refreshModuleEntry(mainModuleEntry, newModuleInfo, oldModuleInfo, modelClickListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both values stay set after detach; they are the activity and resources that most methods
        // use for dialogs, toasts, tracking and colours.
        hostActivity = activity;
        hostResources = activity.getResources();
    }

    private void showArticles(JSONObject articles) {
        if (homePresenter != null) {
            homePresenter.refreshArticles(supportedArticleView, mainTypeOpen, articles, scrollTextClickListener);
        }
    }

    private void showServer(JSONObject server) {
        if (this.homePresenter != null) {
            this.homePresenter.showCustomerServiceEntry(this.serverImage, server, this.serverLayout, this.scrollRatio);
        }

    }

    /**
     * Car data and the banner ad always reload. A pull refresh then fetches the home sections from
     * the network, while other calls reuse the cache if it is less than an hour old.
     */
    private void refreshAll(boolean isDraging) {
        loadHomeData();
        requestBannerAdForLogin();
        if (isDraging) {
            loadHomeFromNetwork();
        } else {
            loadCacheIfFresh();
        }

    }

    /**
     * Called when the fragment becomes visible again; the controller decides whether a score
     * dialog is actually shown.
     */
    void bindManager() {
        if (homeManager != null) {
            homeManager.showScoreDialog(this);
        }
    }

    void setScrollTopVisible(boolean visible) {
        if (homePresenter != null) {
            homePresenter.setImageVisible(scrollToTop, visible);
        }
    }

    /**
     * The city check runs only on the first call. Choosing a city notifies observers, including
     * this fragment's onCityChanged, and refreshes again with a network load, while dismissing
     * opens the city picker. The first load goes ahead without waiting for the result.
     */
    void initCityThenLoad(final boolean isDraging) {
        if (homePresenter != null) {
            if (locationPending) {
                locationPending = false;
                homePresenter.checkCityChange(new CityChangeNotifier.CityChangeListener() {
                    @Override
                    public void onDismiss() {
                        openCitySelect();
                    }

                    @Override
                    public void onCitySelected(CityInfo city) {
                        CityChangeNotifier.getInstance().notifyCityChanged(city);
                        refreshHome(true);
                    }
                });
            }

            refreshAll(isDraging);
        }
    }

    void clearHomeCache() {
        // Emptying the strings makes loadCachedHome skip the cache, and setting the date to 0
        // makes loadCacheIfFresh see it as expired.
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "key_home_cache", "");
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "key_cat_maintain", "");
        PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "key_home_cache_date", 0L);
    }

    void openCitySelect() {
        EventTracker.sendEvent(hostActivity, "selectcity");
        // The current label is passed so the picker can show the city currently shown.
        LCSelectCityActivity.start(hostActivity, currentCity.getText().toString());
    }

    void pausePresenter() {
        if (homePresenter != null) {
            homePresenter.checkCommentRefresh();
        }

    }

    /**
     * Above 0.3 the title bar turns opaque white with dark city text, dimmed icons and an alpha
     * equal to ratio capped at 1. At or below 0.3 it is transparent with white text. For example,
     * with a 400 px banner and 100 px title, scrolling 150 px gives 150/300 = 0.5, so the bar is
     * white at half opacity.
     */
    void updateTitleAlpha(float ratio) {
        this.scrollRatio = ratio;
        try {
            if (hostActivity != null && hostResources != null) {
                if (!(ratio <= 0.3)) {
                    float alpha = ratio;
                    if (ratio >= 1.0F) {
                        alpha = 1.0F;
                    }

                    this.titleText.setText("保养家");
                    this.titleLine.setVisibility(View.VISIBLE);
                    // ColorDrawable(-1) is opaque white, since -1 is 0xFFFFFFFF as an ARGB int.
                    this.titleView.setBackgroundDrawable(new ColorDrawable(-1));
                    this.marginView.setBackgroundDrawable(new ColorDrawable(-1));
                    this.currentCity.setTextColor(this.hostResources.getColor(R.color.service_black333));
                    this.titleView.setAlpha(alpha);
                    this.marginView.setAlpha(alpha);
                    this.titleLine.setAlpha(alpha);
                    this.serverImage.setColorFilter(this.dimColorFilter);
                    this.titleIndicator.setImageResource(R.drawable.ico_release_pay);
                    // Background resource 0 removes the backgrounds behind the city and service
                    // buttons while the bar is opaque.
                    this.changeCity.setBackgroundResource(0);
                    this.serverLayout.setBackgroundResource(0);
                } else {
                    this.titleText.setText("");
                    this.titleView.setAlpha(1.0F);
                    this.titleLine.setVisibility(View.GONE);
                    this.titleView.setBackgroundDrawable(null);
                    this.marginView.setAlpha(1.0F);
                    this.marginView.setBackgroundDrawable(null);
                    this.currentCity.setTextColor(this.hostResources.getColor(R.color.white));
                    this.serverImage.setColorFilter(this.normalColorFilter);
                    this.titleIndicator.setImageResource(R.drawable.ico_release_pay_white);
                    this.serverImage.getDrawable();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideRefreshing() {
        if (homePresenter != null) {
            homePresenter.finishRefresh();
        }
    }

    public void openUrl(String url) {
        // Every tap path in this fragment ends here. UrlRouter may call urlListener with a further
        // URL to open, which comes back here through messageHandler.
        UrlRouter.handleUrl(hostActivity, url, urlListener);
    }

    void loadCacheIfFresh() {
        // Age is measured from the stored write time. A time of 0 after clearHomeCache makes the
        // age larger than one hour, so only a cache written within the last 3,600,000 ms is used.
        boolean expired = (System.currentTimeMillis() - PrefsHelper.getDefaultLong(BaseApplication.getInstance(), "key_home_cache_date", 0L)) >= 3600000L;
        String cacheHome = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "key_home_cache");
        boolean hasCache = !expired && !StringUtils.isEmpty(cacheHome);
        if (hasCache) {
            try {
                applyHomeData(new JSONObject(cacheHome), true);
                // Cached data needs no network wait, so any refresh spinner is stopped at once.
                hideRefreshing();
            } catch (JSONException e) {
                e.printStackTrace();
                clearHomeCache();
            }
        }

    }

    @Override
    public void onCityChanged(CityInfo city) {
        if (city != null) {
            if (currentCity != null) {
                currentCity.setText(city.name);
            }

            // Comparing against the stored id means choosing the current city again only updates
            // the label. A real change saves the city, updates the tracker's common properties,
            // reloads mainTypeOpen (open only when isOpenMainType is 1) and flags cityChanged for
            // the next resume.
            if (city.code != LCLocationManager.getInstance().getCityIdPref()) {
                LCLocationManager.getInstance().saveCity(city);
                SensorsTracker.registerSuperProperties2();
                SensorsTracker.trackCitySelected();
                mainTypeOpen = city.isOpenMainType == 1;
                this.cityChanged = true;
            }
        }

    }

    @Override
    public void scrollToTop() {
        // Posted to the main looper so the scroll runs after the brand list's current layout pass.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                homePresenter.scrollToCarBrandList();
            }
        });
    }

    @Override
    public void onCommentClick(CommentModel comment) {
        if (comment != null) {
            EventTracker.sendEvent(hostActivity, "晒单评论详情");
            // The comment detail page is built from the session base URL and the comment id.
            String url = AppSession.getInstance().getBaseUrl() + "webapp/comment/detail?id=" + comment.id;
            openUrl(url);
        }

    }


    public void restoreInstanceState(Bundle icicle) {
        if (homePresenter != null) {
            // Lets comment state saved in a Bundle be restored by the presenter once the view
            // exists; before onCreateView it does nothing.
            homePresenter.updateCommentFromBundle(icicle);
        }

    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        if (homePresenter != null) {
            // Comments are fetched again on every login or logout, because their content can
            // depend on the user.
            homePresenter.refreshComments();
        }

    }

    void applyHomeData(JSONObject resultJson, boolean cache) {
        if (resultJson != null) {
            // Each numbered key is sent to one view method. Sections that are missing come through
            // optJSONObject as null and are handled by each method or the presenter.
            showServer(resultJson.optJSONObject("71"));
            showBanner(resultJson.optJSONObject("153"));
            showArticles(resultJson.optJSONObject("20"));
            showBigIconModules(resultJson.optJSONObject("181"), resultJson.optJSONObject("65"));
            showSmallIconModules(resultJson.optJSONObject("187"), resultJson.optJSONObject("65"));
            showIconModules(resultJson.optJSONObject("186"), resultJson.optJSONObject("65"));
            showTopAdsContent(resultJson.optJSONObject("154"), resultJson.optJSONObject("155"));
            showMainActivityPopup(resultJson.optJSONObject("183"));
            saveFrequencyConfig(resultJson.optJSONObject("189"), resultJson.optJSONObject("190"), resultJson.optJSONObject("191"));
            // The start dialog and start ads run only for fresh network data, so drawing from the
            // cache never triggers them.
            if (!cache) {
                showStartDialog(resultJson.optJSONObject("24"));
                handleStartAds(resultJson.optJSONObject("25"));
            }

            Logger.logDebug("start_ad" + resultJson.optJSONObject("25") + "dialog" + resultJson.optJSONObject("24"));
            saveHomeStyle(resultJson.optJSONObject("41"));
        }

        // Scheduled after every call, including cached loads and a null result, 2000 ms later on
        // the main thread; several refreshes in a row schedule several calls.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeDialogController.showNotificationDialog(hostActivity, "10000", true);
            }
        }, 2000);
    }

    @Override
    @OnClick({R.id.layout_city, R.id.server_center, R.id.scrollToTop})
    public void onClick(View view) {
        // ButterKnife binds all three ids to this method; the switch acts on scrollToTop and
        // layout_city.
        switch (view.getId()) {
            case R.id.scrollToTop:
                scrollHomeToTop();
                break;
            case R.id.layout_city:
                openCitySelect();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are reset each time the fragment is created: the first visible onResume
        // forces a network refresh and a single app-update check, and the enter time is recorded.
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_home_force_refresh", true);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_check_update", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_location", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_show_change_city", false);
        PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_enter_home_time", System.currentTimeMillis());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.screenWidth = DensityUtils.getScreenWidth();
        // rootView survives view destruction, so inflation and binding happen only on the first
        // call, while the presenter and dialog controller are renewed each time.
        if (rootView == null) {
            initViews(inflater);
        }

        homePresenter = new HomeViewController(hostActivity, commentList, pullToRefreshScrollView, this);
        homeManager = HomeDialogController.getInstance();
        // The banner keeps a 4:1 ratio, for example 1080 px wide by 270 px high.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(), new Double(DensityUtils.getScreenWidth() * 0.25).intValue());
        homeBannerView.setLayoutParams(layoutParams2);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onViewCreated, so a destroyed view gets no city or
        // login callbacks.
        CityChangeNotifier.getInstance().removeObserver(this);
        LoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The user-visible hint follows the hidden state so onResume only refreshes while the
        // fragment is shown. Becoming visible reloads the React Native bundle, refreshes without
        // forcing the network, and updates the unread hint, score dialog and comments. Becoming
        // hidden stops spinners and carousels.
        setUserVisibleHint(!hidden);
        if (!hidden) {
            ReactNativeManager.getInstance().reloadBundle(false);
            refreshHome(false);
            checkMessageHint();
            bindManager();
            pausePresenter();
        } else {
            hideRefreshing();
            pausePresenterViews();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        pausePresenterViews();
        hideRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment refreshes. Order matters: a push launch shows the cache once;
        // otherwise the force-refresh flag from onCreate gives one network refresh, plus a single
        // update check and comment load per process session; later resumes use the network only if
        // the city changed.
        if (getUserVisibleHint()) {
            EventTracker2.reportAppOpen();
            checkMessageHint();
            if (openedFromPush) {
                loadCachedHome();
                openedFromPush = false;
            } else if (PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_home_force_refresh", true)) {
                if (!PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_has_check_update", false)) {
                    PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_check_update", true);
                    homeManager.checkAppUpdate(hostActivity);
                    homePresenter.refreshComments();
                }

                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_home_force_refresh", false);
                refreshHome(true);
            } else {
                refreshHome(cityChanged);
            }
        }

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (this.hostResources != null) {
            if (this.homeBannerView != null) {
                if (this.titleView != null) {
                    // The offset where the header finishes covering the banner. The scroll
                    // position over this offset is the fade ratio, and the scroll-to-top button
                    // shows once t reaches screen height minus screen width, for example 1920 -
                    // 1080 = 840 px.
                    int triggerOffset = this.homeBannerView.getMeasuredHeight() - this.titleView.getMeasuredHeight();

                    updateTitleAlpha(t / (float) triggerOffset);

                    boolean showScrollTop = t >= this.hostResources.getDisplayMetrics().heightPixels - this.screenWidth;
                    this.setScrollTopVisible(showScrollTop);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered before reload so a city or login change during the first load
        // is not missed; reload then draws whatever cache exists.
        requestLocationIfNeeded();
        CityChangeNotifier.getInstance().addObserver(this);
        LoginManager.getInstance().addListener(this);
        this.reload();
    }

    public void refreshHome(boolean isPullRefresh) {
        // mainTypeOpen is reloaded before either path, because both the cached and the network
        // drawing branch on it.
        mainTypeOpen = LCLocationManager.getInstance().isMainTypeOpen();
        if (!isNetworkAvailable()) {
            loadCachedHome();
        } else {
            initCityThenLoad(isPullRefresh);
        }

        this.cityChanged = false;
    }

    public void requestBannerAd(String userId) {
        // Posts the given value as the mobile field. The result object under result goes to
        // showHomeAd; a reply without it is logged and dropped.
        String serviceUrl = AppSession.getInstance().getSoaUrl() + "mkt/getBannerAdByMobile";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobile", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().postJson(serviceUrl, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            protected void onData(JSONObject result) {
                super.onData(result);
                Logger.logDebug("home_ad_info1" + result);

                try {
                    showHomeAd(result.getJSONObject("result"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    void cacheHomeData(JSONObject homeData) {
        if (homeData != null) {
            // The JSON, the city it was loaded for and the write time are saved together, so later
            // reads can check both city and age.
            PrefsHelper.putDefaultString(BaseApplication.getInstance(), "key_home_cache", homeData.toString());
            PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "key_cache_city_id", LCLocationManager.getInstance().getCityIdPref());
            PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "key_home_cache_date", System.currentTimeMillis());
        }

    }

    public void scrollHomeToTop() {
        if (homePresenter != null) {
            homePresenter.scrollToTop();
        }

    }

    void openAllServices() {
        if (hostActivity != null) {
            Intent intent = new Intent(hostActivity, LCBAllServicesActivity.class);
            hostActivity.startActivity(intent);
        }
    }

    private void loadHomeData() {
        loadCarInfo();
        // In a closed city the maintenance area gets no items and the brand list is hidden. News
        // is loaded, cached as JSON and shown. In an open city articles are hidden and the car and
        // maintenance data is fetched.
        if (!mainTypeOpen) {
            homePresenter.updateMaintain(myCarView, headMycar, mainTypeOpen, null, maintainClickListener);
            homePresenter.hideCarBrandList(carBrandListView);
            HomeDataManager.getInstance().loadNews(new HomeDataManager.NewsCallback() {
                @Override
                public void onResult(ArrayList<NewsModel> newsList) {
                    PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_article_list", JSON.toJSONString(newsList));
                    homePresenter.refreshNotSupportArticles(articleLayout, newsList);
                }
            });
        } else {
            homePresenter.hideNotSupportArticles(articleLayout);
            // The maintenance cache is marked not ready while the request runs and ready again on
            // error or finish, whatever the outcome.
            homePresenter.resetMaintainCache(false);
            HomeDataManager.getInstance().fetchHomeData(new HomeDataManager.OnHomeDataCallBack() {
                @Override
                public void onError() {
                    hideRefreshing();
                    homePresenter.resetMaintainCache(true);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        applyCarData(result);
                    }

                }

                @Override
                public void onFinish() {
                    homePresenter.resetMaintainCache(true);
                }
            });
        }

    }

    private void loadCarInfo() {
        String token = LoginCacheHelper.getUserToken();
        // Car info is marked not ready for the request. Guests (no token) ask for the home-page
        // car list with id -1 and draw it with any cached car. Logged-in users get their default
        // car first, then the list for that car's id.
        homePresenter.refreshCarInfoCache(false);
        if (StringUtils.isEmpty(token)) {
            HomeDataManager.getInstance().loadHomePageCarInfo(-1, new HomeDataManager.OnHomeDataCallBack() {
                @Override
                public void onError() {
                    homePresenter.refreshCarInfoCache(true);
                    JSONObject cachedCarInfo = LoginCacheHelper.getCarInfo();
                    JSONObject carInfo = null;
                    if (cachedCarInfo != null && cachedCarInfo.has("brandTypeId") && cachedCarInfo.opt("brandTypeId") != null) {
                        carInfo = LoginCacheHelper.getCarInfo();
                    }

                    JSONObject cachedSpecialCarList = LoginCacheHelper.getSpecialCarList();
                    JSONObject specialCarInfo = null;
                    if (cachedSpecialCarList != null && cachedSpecialCarList.has("carInfoList") && cachedSpecialCarList.opt("carInfoList") != null) {
                        specialCarInfo = LoginCacheHelper.getSpecialCarList();
                    }

                    updateMyCar(carInfo, specialCarInfo);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    // For guests the new list is saved and drawn at once, together with the cached
                    // car if it has a brandTypeId.
                    LoginCacheHelper.saveSpecialCarList(result);
                    JSONObject cachedCarInfo = LoginCacheHelper.getCarInfo();
                    JSONObject carInfo = null;
                    if (cachedCarInfo != null && cachedCarInfo.has("brandTypeId") && cachedCarInfo.opt("brandTypeId") != null) {
                        carInfo = LoginCacheHelper.getCarInfo();
                    }

                    updateMyCar(carInfo, result);
                }

                @Override
                public void onFinish() {
                    homePresenter.refreshCarInfoCache(true);
                    JSONObject cachedCarInfo = LoginCacheHelper.getCarInfo();
                    JSONObject carInfo = null;
                    if (cachedCarInfo != null && cachedCarInfo.has("brandTypeId") && cachedCarInfo.opt("brandTypeId") != null) {
                        carInfo = LoginCacheHelper.getCarInfo();
                    }

                    JSONObject cachedSpecialCarList = LoginCacheHelper.getSpecialCarList();
                    JSONObject specialCarInfo = null;
                    if (cachedSpecialCarList != null && cachedSpecialCarList.has("carInfoList") && cachedSpecialCarList.opt("carInfoList") != null) {
                        specialCarInfo = LoginCacheHelper.getSpecialCarList();
                    }

                    updateMyCar(carInfo, specialCarInfo);
                }
            });
        } else {
            HomeDataManager.getInstance().fetchMyDefaultCar(new HomeDataManager.OnHomeDataCallBack() {
                @Override
                public void onError() {
                    homePresenter.refreshCarInfoCache(true);
                }

                @Override
                public void onSuccess(final JSONObject result) {
                    if (result != null) {
                        // The default car is saved before the nested request, and its image URL is
                        // set on the header through the main-thread handler.
                        LoginCacheHelper.saveCarInfoFromServer(result);
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    headMycar.setCarView(result.getString("carTypeImageUrl"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        try {
                            // A response without an integer id throws here; the exception is
                            // logged and no special list is requested.
                            HomeDataManager.getInstance().loadHomePageCarInfo(result.getInt("id"), new HomeDataManager.OnHomeDataCallBack() {
                                @Override
                                public void onError() {
                                    updateMyCar(result, null);
                                }

                                @Override
                                public void onSuccess(JSONObject specialCarInfo) {
                                    if (specialCarInfo != null) {
                                        LoginCacheHelper.saveSpecialCarList(specialCarInfo);
                                    } else {
                                        // An empty special-list reply clears the car cache, but
                                        // the car from the first response is still drawn.
                                        LoginCacheHelper.clearCarCache();
                                    }
                                    updateMyCar(result, specialCarInfo);
                                }

                                @Override
                                public void onFinish() {
                                    updateMyCar(result, null);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null default car means the user has none, so the cached car data is
                        // cleared and the views show the no-car state.
                        LoginCacheHelper.clearCarCache();
                        updateMyCar(null, null);
                    }

                }

                @Override
                public void onFinish() {
                    homePresenter.refreshCarInfoCache(true);
                }
            });
        }

    }

    private void loadHomeFromNetwork() {
        // Network results are drawn with cache false, so the start dialog and start ads run, and
        // then saved as the new cache. Every callback stops the refresh spinner, so a pull-down
        // always ends.
        HomeDataManager.getInstance().fetchShowcaseModules(new HomeDataManager.OnHomeDataCallBack() {
            @Override
            public void onError() {
                hideRefreshing();
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    applyHomeData(result, false);
                    cacheHomeData(result);
                }

                hideRefreshing();
            }

            @Override
            public void onFinish() {
                hideRefreshing();
            }
        });
    }

    private void updateMessageHintVisibility() {
        // The dot is visible only when UdeskManager reports unread messages, and is gone
        // otherwise.
        boolean b = UdeskManager.hasUnreadMessages();
        try {
            if (messageHint != null) {
                messageHint.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateMyCar(JSONObject carInfo, JSONObject specialCarInfo) {
        // Every car redraw passes the current mainTypeOpen so the presenter can choose the layout
        // for an open or closed city.
        if (homePresenter != null) {
            homePresenter.updateMyCar(myCarView, headMycar, mainTypeOpen, carInfo, specialCarInfo);
        }

    }
}
