/*
 * Shows a pull-to-refresh list of service shops for the current city, with a two-level brand
 * filter popup and a sort popup that re-filter the loaded shops locally. Shops come either from a
 * same-day preferences cache saved for the same city id or from a POST request. Network callbacks
 * post MSG_ codes to a main-looper Handler, and only the handler updates the adapters and the
 * loading view. The fields shops, filteredShops, firstBrands, secondBrands, selectedProducerId and
 * sortType are shared between the request callbacks, the popups and the adapters. Login changes,
 * city changes, and a stale cache when the fragment is shown again all clear this state and the
 * stored caches.
 */
package eltelor.android.view.home.fragments;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragment;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.shop.ShopFilter;
import eltelor.android.view.home.shop.ShopSortPopup;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.FirstCarBrandItem;
import eltelor.android.view.model.SecondBrandItem;
import eltelor.android.view.model.ShopInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.FilterLayout;
import eltelor.android.view.widget.shadow.DrawableUtil;
import eltelor.android.view.widget.shadow.ShapeBuilder;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshBase;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshListView;
import eltelor.android.view.widget.pulltorefresh.SmallRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for login and city-change events in onViewCreated and unregisters in
 * onDestroyView. Both callbacks only call resetFilters, so the shop list is reloaded later, the
 * next time the fragment is shown with an invalid cache.
 */
public class LC4SServiceFragment extends BaseFragment implements LoginManager.LoginStateListener,
        CityChangeNotifier.CityChangeObserver {
    /**
     * Inflated once by createFragmentView and reused on every later onCreateView, so widget fields
     * and adapters survive a view being destroyed and recreated.
     */
    protected View rootView;
    /**
     * Set in onAttach and used as the Context for inflation, popups, Glide and resources; it is
     * null before attach.
     */
    private Activity activity;
    /**
     * Built in loadStyleAndCreateView and passed to ImageLoader when shop logos are bound.
     */
    private DisplayImageOptions imageOptions;
    private LoadingView loadingView;
    private PullToRefreshListView shopListView;
    /**
     * Both brand lists are created inside showBrandPopupTask, so they stay null until the brand
     * popup is opened for the first time.
     */
    private SmallRefreshListView firstBrandList;
    private SmallRefreshListView secondBrandList;
    private FrameLayout secondBrandContainer;
    private FirstBrandAdapter firstBrandAdapter;
    private SecondBrandAdapter secondBrandAdapter;
    private ShopListAdapter shopAdapter;
    /**
     * Built lazily on first open and reused afterwards; resetFilters drops the reference so the
     * next open builds a fresh popup.
     */
    private PopupWindow brandPopup;
    private PopupWindow sortPopup;
    /**
     * Loaded in onCreate and played only when the second-level brand panel goes from hidden to
     * visible.
     */
    private Animation slideAnimation;
    /**
     * Added as the first row after the pull-to-refresh header in the first-brand list, so it sits
     * at item position 1 and selects "all brands".
     */
    protected View headerView;
    protected TextView headerText;
    protected ImageView headerImage;
    /**
     * Raw parsed shops from the last response or cache; filteredShops is derived from it by
     * buildShopList and is never parsed directly.
     */
    private List<ShopInfo> shops;
    /**
     * Rows of the shop list map to this list with an offset of one because of the refresh header;
     * openShopDetail relies on that offset.
     */
    private List<ShopInfo> filteredShops;

    private List<FirstCarBrandItem> firstBrands;
    private List<SecondBrandItem> secondBrands;
    /**
     * Both popups drop down below this view.
     */
    private View filterAnchor;
    /**
     * Holds one of SORT_DEFAULT, SORT_DISCOUNT or SORT_DISTANCE and is passed to
     * ShopFilter.filterAndSort on every rebuild of filteredShops.
     */
    private int sortType = 1;
    /**
     * Maps a service tag (the "remark" field of the stored home style) to its icon URL; a tag with
     * no entry yields a null URL for Glide.
     */
    private HashMap<String, String> homeStyleIcons = new HashMap<>();
    private ShopSortPopup sortHelper = new ShopSortPopup();
    /**
     * Bound to the main looper, so UI work triggered by network callbacks runs on the main thread.
     * onPause and onDestroyView remove all its callbacks and messages, so pending popup shows and
     * response messages are dropped at those points.
     */
    private Handler handler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // MSG_SHOPS_LOADED and MSG_SHOPS_REFRESHED both hand filteredShops to the
                        // adapter; setShops switches the loading view to the empty state when the
                        // list is empty.
                        case MSG_SHOPS_LOADED:
                            if (shopAdapter != null)
                                shopAdapter.setShops(filteredShops);
                            break;
                        case MSG_SHOW_BRAND_LIST:
                            applyFirstBrands();
                            break;
                        case MSG_SECOND_BRANDS_LOADED:
                            if (secondBrandAdapter != null && secondBrandList != null) {
                                // Reading visibility before setting it means a second brand pick
                                // while the panel is already open refreshes the rows without
                                // replaying the slide-in.
                                if (secondBrandContainer.getVisibility() != View.VISIBLE) {
                                    secondBrandList.startAnimation(slideAnimation);
                                }
                                secondBrandContainer.setVisibility(View.VISIBLE);
                                secondBrandAdapter.notifyDataSetChanged();
                                // Stops the second list's refresh indicator 800 ms after the data
                                // is shown, whether the load came from a pull or from a
                                // first-brand tap.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        secondBrandList.onRefreshComplete();
                                    }
                                }, 800);
                            }
                            break;
                        case MSG_SHOPS_REFRESHED:

                            if (shopAdapter != null)
                                shopAdapter.setShops(filteredShops);
                            break;
                        // A failed request falls back to the stored shop list; if that cache is
                        // stale, for another city or empty, the screen is left unchanged.
                        case MSG_LOAD_FAILED:
                            restoreShopCache();
                            break;
                        // msg.obj is the URL string placed there by openShopDetail or
                        // webLinkCallback.
                        case MSG_OPEN_URL:
                            openWebLink(msg.obj.toString());
                            break;
                    }
                }
            };
    /**
     * UrlRouter reports back a string; a non-empty result is routed through MSG_OPEN_URL into
     * openWebLink again, so that result is opened in turn on the main thread.
     */
    private HomeDataManager.StringCallback webLinkCallback =
            new HomeDataManager.StringCallback() {
                @Override
                public void onResult(String result) {
                    if (!StringUtils.isEmpty(result) && handler != null) {
                        Message.obtain(handler, MSG_OPEN_URL, result).sendToTarget();
                    }
                }
            };
    private FilterLayout filterLayout;
    private View marginView;
    /**
     * Builds the brand popup only when none exists and shopListView is present, because the popup
     * height is taken from shopListView.getHeight(). Later runs only refresh the first-brand rows
     * and show the existing popup if it is hidden.
     */
    private Runnable showBrandPopupTask =
            new Runnable() {
                @Override
                public void run() {
                    if (brandPopup == null && shopListView != null) {
                        View view = View.inflate(activity, R.layout.service_select_car_brand, null);
                        headerView = View.inflate(activity, R.layout.brand_header, null);
                        headerText = (TextView) headerView.findViewById(R.id.headerText);
                        headerImage = (ImageView) headerView.findViewById(R.id.headerImage);
                        view.findViewById(R.id.blank_area)
                                .setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (brandPopup != null && brandPopup.isShowing()) {
                                                    brandPopup.dismiss();
                                                }
                                            }
                                        });
                        firstBrandList = (SmallRefreshListView) view.findViewById(R.id.first_list);
                        firstBrandList.setPullToRefreshOverScrollEnabled(false);
                        firstBrandList.setOnRefreshListener(
                                new PullToRefreshBase.OnRefreshListener<ListView>() {
                                    @Override
                                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                        // Emptying the cached JSON and setting its time to 0 makes
                                        // restoreBrandCache reject the cache, so the pulled list
                                        // is replaced by fresh network data.
                                        PrefsHelper.putDefaultString(BaseApplication.getAppContext(), "prefs_4s_service_brand_list", "");
                                        PrefsHelper.putDefaultLong(BaseApplication.getAppContext(), "prefs_4s_service_brand_list_time", 0L);
                                        requestFirstBrands();
                                    }
                                });
                        secondBrandList =
                                (SmallRefreshListView) view.findViewById(R.id.second_list);
                        secondBrandList.setPullToRefreshOverScrollEnabled(false);
                        secondBrandList.setOnRefreshListener(
                                new PullToRefreshBase.OnRefreshListener<ListView>() {
                                    @Override
                                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                        requestSecondBrands();
                                    }
                                });
                        secondBrandContainer = (FrameLayout) view.findViewById(R.id.secondBrandList);
                        TextView emptyView = (TextView) view.findViewById(R.id.text_no_data);
                        // The empty view starts hidden and is handed to the list, which shows it
                        // only when the second-brand adapter has no rows.
                        emptyView.setVisibility(View.GONE);
                        secondBrandList.setEmptyView(emptyView);
                        // Must run after headerView, firstBrandList and secondBrandList are
                        // assigned above; without headerView the first-brand adapter is never
                        // created.
                        setupBrandLists();
                        // Full screen width and the shop list's height, so the popup covers the
                        // list below the filter bar; the last argument makes it focusable.
                        brandPopup = new PopupWindow(view, activity.getResources().getDisplayMetrics().widthPixels, shopListView.getHeight(), true);
                        brandPopup.setOutsideTouchable(true);
                        brandPopup.setBackgroundDrawable(new ColorDrawable());
                        brandPopup.setAnimationStyle(R.style.PopupAnimation);
                        brandPopup.setContentView(view);
                        // Clears the filter bar highlight however the popup is closed: blank-area
                        // tap, outside touch or a selection.
                        brandPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (filterLayout != null) {
                                    filterLayout.clearFilterColor();
                                }
                            }
                        });
                    }
                    // Runs on every show because firstBrands may have been replaced by a cache
                    // restore or a network response since the popup was built.
                    if (firstBrandAdapter != null) {
                        firstBrandAdapter.notifyDataSetChanged();
                    }
                    if (brandPopup != null && !brandPopup.isShowing()) {
                        // Showing a window on a finishing or destroyed activity throws, so the
                        // popup is shown only while the activity is alive and the filter bar
                        // exists.
                        if (filterLayout != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            brandPopup.showAsDropDown(filterAnchor);
                            brandPopup.update();
                        }
                    }
                }
            };
    /**
     * Empty strings mean no filter. selectedBrandId picks the first-level brand for
     * requestSecondBrands; selectedProducerId is what ShopFilter filters and marks cross-brand
     * shops by.
     */
    String selectedBrandName = "";
    String selectedBrandId = "";
    String selectedProducerId = "";
    String selectedProducerName = "";
    /**
     * Follows the same lazy pattern as the brand popup; the current sortType is passed only when
     * the popup is first built.
     */
    private Runnable showSortPopupTask =
            new Runnable() {
                @Override
                public void run() {
                    if (sortPopup == null && shopListView != null) {
                        sortPopup =
                                sortHelper.createSortPopup(
                                        activity,
                                        sortType,
                                        shopListView.getHeight(),
                                        new ShopSortPopup.SortCallback() {
                                            @Override
                                            public void onDismissed() {
                                                filterLayout.clearFilterColor();
                                            }

                                            @Override
                                            public void onSortSelected(int sortType) {
                                                // Each sort code sends its own analytics event and
                                                // sets the filter bar label; code 1 passes null to
                                                // restore the default label.
                                                switch (sortType) {
                                                    case 1:
                                                        EventTracker.sendEvent(activity, "sortbydefault");
                                                        filterLayout.onSortSelect(null);
                                                        break;
                                                    case 2:
                                                        EventTracker.sendEvent(activity, "sortbydiscount");
                                                        filterLayout.onSortSelect(activity.getResources().getString(R.string.service_discount));
                                                        break;
                                                    case 3:
                                                        EventTracker.sendEvent(activity, "sortbydistance");

                                                        filterLayout.onSortSelect(activity.getResources().getString(R.string.service_distance));
                                                        break;
                                                }

                                                // Stores the choice before refreshFromCache, so the
                                                // rebuilt list uses the new order without a network
                                                // request.
                                                LC4SServiceFragment.this.sortType = sortType;
                                                if (shopAdapter != null) {
                                                    shopAdapter.refreshFromCache();
                                                }
                                            }
                                        });
                    }

                    // The sort popup is shown only when the anchor exists, unlike the brand popup
                    // which checks the activity state instead.
                    if (sortPopup != null && !sortPopup.isShowing() && filterAnchor != null) {
                        sortPopup.showAsDropDown(filterAnchor, 0, 0);
                        sortPopup.update();
                    }
                }
            };

    /**
     * Message codes handled by the handler above; MSG_OPEN_URL carries a URL in msg.obj, the
     * others carry nothing.
     */
    private static final int MSG_SHOPS_LOADED = 1;

    private static final int MSG_SHOW_BRAND_LIST = 2;

    private static final int MSG_SECOND_BRANDS_LOADED = 3;

    private static final int MSG_SHOPS_REFRESHED = 4;

    private static final int MSG_LOAD_FAILED = 5;
    private static final int MSG_OPEN_URL = 6;
    /**
     * These values match the literal cases used in the sort callback and the initial value of
     * sortType.
     */
    public static final int SORT_DEFAULT = 1;
    public static final int SORT_DISCOUNT = 2;
    public static final int SORT_DISTANCE = 3;

    /**
     * Rounds to one decimal place with the default locale's symbols; a distance of 1500 divided by
     * 1000 gives 1.5f and formats as "1.5".
     */
    private static final String formatOneDecimal(float value) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(value);
    }

    /**
     * Does nothing when no brands are loaded. Otherwise it clears every first-level selection
     * flag, hides the second-level panel and puts the default brand label back on the filter bar.
     */
    private void resetFirstBrandSelection() {
        if (firstBrands != null && firstBrands.size() > 0) {
            Iterator<FirstCarBrandItem> iterator = firstBrands.iterator();
            while (iterator.hasNext()) {
                FirstCarBrandItem item = iterator.next();
                item.isClicked = false;
            }
            if (firstBrandAdapter != null) {
                firstBrandAdapter.notifyDataSetChanged();
            }
            if (secondBrandContainer != null) {
                secondBrandContainer.setVisibility(View.GONE);
            }
            filterLayout.onBrandSelect("品牌");
        }
    }

    /**
     * On the first call it inflates the layout and wires the filter bar, loading view, join link
     * and shop list. Every call then detaches rootView from any old parent, because a view that
     * still has a parent cannot be added to a new container.
     */
    private View createFragmentView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_4s, null);
            filterLayout = (FilterLayout) rootView.findViewById(R.id.layout_filter);
            filterLayout.setFilterCallback(
                    new FilterLayout.FilterCallback() {
                        @Override
                        public void onSortClick() {
                            onSortClicked();
                            EventTracker.sendEvent(activity, "sort");
                        }

                        @Override
                        public void onBrandClick() {
                            EventTracker.sendEvent(activity, "filter");
                            onFilterClicked();
                        }
                    });
            marginView = rootView.findViewById(R.id.view_margin);
            // From API 23 on, the spacer's height is set to the status bar height; width 0 leaves
            // sizing to the LinearLayout.
            if (Build.VERSION.SDK_INT >= 23) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(0, DisplayUtils.getStatusBarHeight(getContext()));
                marginView.setLayoutParams(params);
            }
            shopListView = (PullToRefreshListView) rootView.findViewById(R.id.shop_list);
            loadingView = (LoadingView) rootView.findViewById(R.id.contentLayout);
            // Supplies the loading, error and empty layouts; tapping the error view restarts the
            // loading state and runs a full reloadShops.
            loadingView.initView(
                    new LoadingView.ViewFactory() {
                        @Override
                        public View createLoadingView(LayoutInflater inflater) {
                            return inflater.inflate(R.layout.layout_loading, null);
                        }

                        @Override
                        public View createErrorView(LayoutInflater inflater) {
                            return inflater.inflate(R.layout.layout_load_failed, null);
                        }

                        @Override
                        public View createEmptyView(LayoutInflater inflater) {
                            return inflater.inflate(R.layout.service_empty_content, null);
                        }
                    },
                    new LoadingView.OnStatusClickListener() {
                        @Override
                        public void onErrorClick(View errorView) {
                            loadingView.startLoading();
                            reloadShops();
                        }
                    });
            filterAnchor = rootView.findViewById(R.id.filterLine);

            View joinUs = rootView.findViewById(R.id.text_join_us);
            joinUs.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventTracker.sendEvent(activity, "joinus");
                            NewWebViewActivity.launch(activity, "file://local/webapp/index.html#services/join");
                        }
                    });
            shopAdapter = new ShopListAdapter();
            shopListView.setAdapter(shopAdapter);
            // Only pulling down from the top refreshes; that path goes through requestNearbyShops
            // instead of reloadShops, so the loading view is not shown.
            shopListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            shopListView.setPullToRefreshOverScrollEnabled(false);
            shopListView.setOnRefreshListener(
                    new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            requestNearbyShops();
                        }
                    });
            shopListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView,
                                View view,
                                final int position,
                                long id) {
                            openShopDetail(position);
                        }
                    });
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Uses dft when value is empty, parses a double and formats it with the default locale's
     * NumberFormat. For example "8.50" becomes "8.5" and an empty value with dft "0" becomes "0".
     * A value that does not parse is returned unchanged.
     */
    private static final String formatPrice(String value, String dft) {
        try {
            Double d = Double.valueOf(StringUtils.isEmpty(value) ? dft : value);
            NumberFormat numberFormat = NumberFormat.getInstance();
            return numberFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Builds the detail route for the tapped shop and sends it through the handler to openWebLink.
     * It returns early without an activity or without any filtered shops.
     */
    private void openShopDetail(int position) {
        if (activity == null) {
            return;
        }
        if (filteredShops == null || filteredShops.size() <= 0) {
            return;
        }
        try {
            // the pull-to-refresh header occupies position 0
            ShopInfo shopInfo = filteredShops.get(position - 1);
            StringBuilder brandBuilder = new StringBuilder();
            // When the shop only matches the chosen producer across brands, the producer id and
            // name are appended so the detail page receives the same brand context.
            boolean crossBrand = ShopFilter.getInstance().isCrossBrandOnly(shopInfo, selectedProducerId);
            if (crossBrand) {
                brandBuilder.append("&brandId=")
                        .append(selectedProducerId)
                        .append("&brandName=")
                        .append(selectedProducerName);
            }
            // For storeId 17 with no cross-brand match the result is the route prefix followed by
            // "?id=17"; with a match, "&brandId=" and "&brandName=" follow.
            String url = "lrn://page/10020?id=" + shopInfo.storeId + brandBuilder.toString();
            if (!StringUtils.isEmpty(url) && handler != null) {
                Message.obtain(handler, MSG_OPEN_URL, url).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the handler, so the adapter can call it and the state change runs on the main
     * thread.
     */
    private void showLoadSuccess() {
        if (handler != null) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
                        }
                    });
        }
    }

    /**
     * Closes whichever of the two popups is showing; onPause and the producer selection use it.
     */
    private void dismissBrandPopups() {
        if (brandPopup != null && brandPopup.isShowing()) {
            brandPopup.dismiss();
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * Attaches the header and the first-brand adapter, then installs the click handlers for both
     * levels. The second-brand adapter is recreated on every call, replacing the previous one.
     */
    private void setupBrandLists() {
        if (firstBrandList != null) {
            if (headerView != null) {
                // Removing before adding keeps the list at one header row if this method runs
                // again on the same list.
                firstBrandList.getRefreshableView().removeHeaderView(headerView);
                firstBrandList.getRefreshableView().addHeaderView(headerView);
                firstBrandAdapter = new FirstBrandAdapter();
                firstBrandList.setAdapter(firstBrandAdapter);
                firstBrandAdapter.notifyDataSetChanged();
            }
            firstBrandList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView,
                                View view,
                                int position,
                                long id) {
                            if (firstBrands == null || firstBrandAdapter == null) {
                                return;
                            }
                            // position 1 is the "all brands" header, brand items start at 2
                            if (position == 1) {
                                // The visual reset happens only while the popup is showing, but
                                // the filter ids are cleared either way.
                                if (brandPopup != null && brandPopup.isShowing()) {
                                    brandPopup.dismiss();
                                    if (headerText != null && headerImage != null && activity != null) {
                                        headerText.setTextColor(activity.getResources().getColor(R.color.service_red));
                                        headerImage.setVisibility(View.VISIBLE);
                                    }
                                    resetFirstBrandSelection();
                                }
                                // Clearing both ids removes the producer filter, and
                                // refreshFromCache rebuilds the list from the shops already
                                // loaded.
                                if (shopAdapter != null) {
                                    selectedBrandId = "";
                                    selectedProducerId = "";
                                    shopAdapter.refreshFromCache();
                                }
                            } else {
                                if (headerImage != null && headerText != null && activity != null) {
                                    headerImage.setVisibility(View.GONE);
                                    headerText.setTextColor(activity.getResources().getColor(R.color.service_black));
                                }
                                // Position 2 maps to firstBrands index 0, position 3 to index 1,
                                // and so on.
                                FirstCarBrandItem item =
                                        firstBrands.get(position - 2);
                                if (item != null) {
                                    selectedBrandName = item.brandName;
                                    selectedBrandId = item.id;
                                    firstBrandAdapter.selectFirstBrand(position - 2);
                                    // Only loads the producers of this brand; the shop list is not
                                    // filtered until a producer is picked.
                                    requestSecondBrands();
                                }
                            }
                        }
                    });
            secondBrandAdapter = new SecondBrandAdapter();
            secondBrandList.setAdapter(secondBrandAdapter);
            secondBrandList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> adapterView,
                                View view,
                                int position,
                                long id) {
                            // Position 0 is the pull-to-refresh header, so list indexes start at
                            // position − 1.
                            if (position == 0) {
                                return;
                            }
                            if (secondBrands == null || secondBrandAdapter == null) {
                                return;
                            }
                            if (CollectionUtils.isEmpty(secondBrands)) {
                                return;
                            }
                            SecondBrandItem item = secondBrands.get(position - 1);
                            // Title rows group the producers and cannot be selected.
                            if (item == null || item.isTitle) {
                                return;
                            }
                            selectedProducerId = item.id;
                            selectedProducerName = item.producerName;
                            // The filter bar shows the first-level brand name, while filtering
                            // uses the producer id stored just above.
                            filterLayout.onBrandSelect(selectedBrandName);
                            secondBrandAdapter.selectSecondBrand(position - 1);
                            dismissBrandPopups();
                            if (shopAdapter != null) {
                                shopAdapter.refreshFromCache();
                            }
                        }
                    });
        }
    }

    /**
     * The cache counts as valid only when the saved time formats to the same date string as now. A
     * stored time of 0 formats to a date long past and fails, and any exception also gives false.
     */
    private boolean isShopCacheValid() {
        try {
            String today = StringUtils.formatDate(System.currentTimeMillis());
            String cachedDay =
                    StringUtils.formatDate(
                            PrefsHelper.getDefaultLong(
                                    BaseApplication.getAppContext(), "prefs_4s_service_shop_list_time", 0L));
            return today.equals(cachedDay);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops the first-brand list's refresh indicator after 500 ms; it runs after both success and
     * failure of requestFirstBrands.
     */
    private void completeFirstBrandRefresh() {
        if (handler != null) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (firstBrandList != null) {
                                firstBrandList.onRefreshComplete();
                            }
                        }
                    },
                    500);
        }
    }

    /**
     * Fills homeStyleIcons from the stored home style JSON, builds the image options, then builds
     * or reuses the view. Any JSON error, including a missing "content" array, is swallowed and
     * leaves the icon map as far as it was filled.
     */
    static final View loadStyleAndCreateView(LC4SServiceFragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            String homeStyle =
                    PrefsHelper.getString5(
                            fragment.getContext(), "homeStyle", "homeStyleJson");
            if (StringUtils.isNotEmpty(homeStyle)) {
                JSONObject jsonObject = new JSONObject(homeStyle);
                JSONArray array = jsonObject.optJSONArray("content");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    fragment.homeStyleIcons.put(item.optString("remark"), item.optString("iphoneImgUrl"));
                }
            }
        } catch (Exception e) {
        }
        // Logos are cached on disk and decoded as ARGB_4444 bitmaps.
        fragment.imageOptions =
                new DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .build();
        return fragment.createFragmentView(inflater);
    }

    /**
     * Reuses the stored brand JSON when it is under 3,600,000 ms (one hour) old, the stored city
     * id equals the current one and the JSON is non-empty. For example, saved at 10:00 and checked
     * at 10:59 gives 3,540,000 ms, which is not expired. The city id compared is the one
     * saveShopCache writes; saveBrandCache does not write it.
     */
    private boolean restoreBrandCache() {
        String json =
                PrefsHelper.getDefaultString(BaseApplication.getAppContext(), "prefs_4s_service_brand_list");
        long cacheTime =
                PrefsHelper.getDefaultLong(
                        BaseApplication.getAppContext(), "prefs_4s_service_brand_list_time", 0L);
        int cachedCityId =
                PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), "prefs_4s_service_city_id", 0);
        int currentCityId = LCLocationManager.getInstance().getCityIdPref();
        long now = System.currentTimeMillis();
        boolean expired = (now - cacheTime > 60 * 60 * 1000);
        boolean cityMatch = cachedCityId == currentCityId;
        if (!expired && cityMatch && StringUtils.isNotEmpty(json) && handler != null) {
            firstBrands = ShopFilter.getInstance().parseFirstBrands(json);
            // The brand list is shown 50 ms later through the handler rather than directly.
            handler.sendEmptyMessageDelayed(MSG_SHOW_BRAND_LIST, 50);
            return true;
        }
        return false;
    }

    /**
     * Restores shops only when isShopCacheValid passes, the stored city id matches, the JSON is
     * non-empty and the handler exists. It applies the current brand and sort filters through
     * refreshFromCache. It returns true only when the adapter already exists. onViewCreated and
     * the MSG_LOAD_FAILED fallback both use it.
     */
    private boolean restoreShopCache() {
        String json =
                PrefsHelper.getDefaultString(
                        BaseApplication.getAppContext(), "prefs_4s_service_shop_list");
        int cachedCityId =
                PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), "prefs_4s_service_city_id", 0);
        int currentCityId = LCLocationManager.getInstance().getCityIdPref();
        boolean cityMatch = cachedCityId == currentCityId;
        if (!isShopCacheValid() || !cityMatch || !StringUtils.isNotEmpty(json) || handler == null) {
            return false;
        }
        try {
            JSONObject response = new JSONObject(json);
            shops = ShopFilter.getInstance().parseShops(response);
            if (shopAdapter != null) {
                shopAdapter.refreshFromCache();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pull-to-refresh load: it sends MSG_SHOPS_REFRESHED and does not show the loading view.
     * completeShopRefresh is called right after the request is issued, so the indicator stops 800
     * ms later whether or not the response has arrived.
     */
    private void requestNearbyShops() {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "shop/getServiceNetList";
        JSONObject params = new JSONObject();
        try {
            // Coordinates are sent as GCJ02 values with coordinateType 1, and only when a last
            // location is known; otherwise only the city id is sent.
            params.put("cityId", LCLocationManager.getInstance().getCityIdPref());
            if (LCLocationManager.getInstance().getLastLocation() != null) {
                params.put("lat", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));
                params.put("lon", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
                params.put("coordinateType", 1);
            }
            // A token is added only when the user is logged in.
            String token = LoginCacheHelper.getUserToken();
            if (!StringUtils.isEmpty(token)) {
                params.put("token", token);
            }
            httpClient.post(
                    url,
                    params.toString(),
                    new JsonResponseCallback() {
                        @Override
                        public void onError(String message) {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }

                        @Override
                        protected void onLoginExpired() {
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            // filteredShops is rebuilt before the message is sent, so the handler
                            // always reads the list for the current filters.
                            shops = ShopFilter.getInstance().parseShops(data);
                            filteredShops = buildShopList();
                            handler.sendEmptyMessage(MSG_SHOPS_REFRESHED);
                            // Empty responses are shown but not cached, so an earlier non-empty
                            // cache stays in preferences.
                            if (shops == null || shops.isEmpty()) {
                                return;
                            }
                            saveShopCache(data);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        completeShopRefresh();
    }

    /**
     * Parses and caches the raw response string, so the cached text is exactly what
     * restoreBrandCache parses later. An empty result is neither shown nor cached.
     */
    private void requestFirstBrands() {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "car/getFirstLevelBrandType";
        JSONObject params = new JSONObject();
        try {
            params.put("cityId", LCLocationManager.getInstance().getCityIdPref());
            httpClient.post(
                    url,
                    params.toString(),
                    new JsonResponseCallback() {
                        @Override
                        protected void onError(String message) {
                            super.onError(message);
                            completeFirstBrandRefresh();
                        }

                        @Override
                        public void onRawResponse(String data) {
                            firstBrands = ShopFilter.getInstance().parseFirstBrands(data);
                            if (!CollectionUtils.isEmpty(firstBrands)) {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_BRAND_LIST, 50);
                                saveBrandCache(data);
                            }
                            completeFirstBrandRefresh();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a first-level brand has been picked.
     */
    private void requestSecondBrands() {
        if (!StringUtils.isNotEmpty(selectedBrandId)) {
            return;
        }
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "car/getBrandProducerCar";
        JSONObject params = new JSONObject();
        try {
            params.put("brandId", selectedBrandId);
            params.put("cityId", LCLocationManager.getInstance().getCityIdPref());
            httpClient.post(
                    url,
                    params.toString(),
                    new JsonResponseCallback() {
                        @Override
                        protected void onError(String message) {
                            super.onError(message);
                            // On failure the old producer list is cleared, and the panel is still
                            // opened, so it shows the empty view rather than another brand's
                            // producers.
                            if (!CollectionUtils.isEmpty(secondBrands)) {
                                secondBrands.clear();
                            }
                            handler.sendEmptyMessage(MSG_SECOND_BRANDS_LOADED);
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            // Replaces the list object the adapter reads from; the handler then
                            // notifies the adapter.
                            secondBrands = ShopFilter.getInstance().parseSecondBrands(data);
                            handler.sendEmptyMessage(MSG_SECOND_BRANDS_LOADED);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full load used on first display, error retry and stale-cache return. It puts the loading
     * view into its loading state first, and MSG_SHOPS_LOADED later turns that into success or
     * empty.
     */
    private void reloadShops() {
        showLoading();
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "shop/getServiceNetList";
        JSONObject params = new JSONObject();
        try {
            params.put("cityId", LCLocationManager.getInstance().getCityIdPref());
            if (LCLocationManager.getInstance().getLastLocation() != null) {
                params.put("lat", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));
                params.put("lon", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
                params.put("coordinateType", 1);
            }
            String token = LoginCacheHelper.getUserToken();
            if (!StringUtils.isEmpty(token)) {
                params.put("token", token);
            }
            httpClient.post(
                    url,
                    params.toString(),
                    new JsonResponseCallback() {
                        @Override
                        public void onError(String message) {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            shops = ShopFilter.getInstance().parseShops(data);
                            filteredShops = buildShopList();
                            handler.sendEmptyMessage(MSG_SHOPS_LOADED);
                            if (shops == null || shops.isEmpty()) {
                                return;
                            }
                            saveShopCache(data);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw brand JSON with the current time, which restoreBrandCache compares against
     * its one-hour limit.
     */
    private void saveBrandCache(String data) {
        PrefsHelper.putDefaultString(
                BaseApplication.getAppContext(), "prefs_4s_service_brand_list", data);
        PrefsHelper.putDefaultLong(
                BaseApplication.getAppContext(),
                "prefs_4s_service_brand_list_time",
                System.currentTimeMillis());
    }

    /**
     * Also stores the current city id, which both restore methods compare before reusing any
     * cache.
     */
    private void saveShopCache(JSONObject data) {
        PrefsHelper.putDefaultString(
                BaseApplication.getAppContext(), "prefs_4s_service_shop_list", data.toString());
        PrefsHelper.putDefaultLong(
                BaseApplication.getAppContext(),
                "prefs_4s_service_shop_list_time",
                System.currentTimeMillis());
        PrefsHelper.putDefaultInt(
                BaseApplication.getAppContext(),
                "prefs_4s_service_city_id",
                LCLocationManager.getInstance().getCityIdPref());
    }

    /**
     * Prepares the filter bar for the brand list, then shows the popup 50 ms later through the
     * handler.
     */
    private void applyFirstBrands() {
        if (filterLayout != null) {
            filterLayout.setupBrandList();
        }
        if (handler != null) {
            handler.postDelayed(showBrandPopupTask, 50);
        }
    }

    /**
     * Closes the sort popup, then shows brands from memory, from a fresh cache, or from the
     * network, trying them in that order.
     */
    private void onFilterClicked() {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        if (firstBrands != null && firstBrands.size() > 0) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_BRAND_LIST, 50);
            return;
        }
        if (!restoreBrandCache()) {
            requestFirstBrands();
        }
    }

    private void showLoading() {
        loadingView.startLoading();
    }

    /**
     * Posted to the handler like showLoadSuccess, so the adapter can call it.
     */
    private void showEmpty() {
        if (handler != null) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadingView.showLoadResult(LoadingView.LoadingResult.EMPTY);
                        }
                    });
        }
    }

    /**
     * Mirrors onFilterClicked: it closes the brand popup and shows the sort popup 50 ms later.
     */
    private void onSortClicked() {
        if (brandPopup != null && brandPopup.isShowing()) {
            brandPopup.dismiss();
        }
        if (filterLayout != null) {
            filterLayout.setupSortList();
        }
        if (handler != null) {
            handler.postDelayed(showSortPopupTask, 50);
        }
    }

    /**
     * Combines the raw shops with the chosen producer and sort order; the result is assigned to
     * filteredShops by each caller.
     */
    private List<ShopInfo> buildShopList() {
        return ShopFilter.getInstance().filterAndSort(shops, selectedProducerId, sortType);
    }

    /**
     * Clears the in-memory lists, filter ids, brand lists and both stored caches. Shop list time 0
     * makes isShopCacheValid fail, so the next time the fragment is shown it reloads. It does not
     * fetch anything itself.
     */
    public void resetFilters() {
        if (filteredShops != null) {
            filteredShops.clear();
        }
        if (shops != null) {
            shops.clear();
        }
        if (filterLayout != null) {
            filterLayout.resetAll();
            // sortType is reset only when the filter bar exists.
            sortType = 1;
        }
        // Dropping the references makes the next open build new popups, so they do not keep
        // selections from before the reset.
        if (brandPopup != null) {
            brandPopup = null;
        }
        if (sortPopup != null) {
            sortPopup = null;
        }
        selectedBrandId = "";
        selectedProducerId = "";
        firstBrands = null;
        secondBrands = null;
        PrefsHelper.putDefaultString(
                BaseApplication.getAppContext(), "prefs_4s_service_shop_list", "");
        PrefsHelper.putDefaultLong(
                BaseApplication.getAppContext(), "prefs_4s_service_shop_list_time", 0L);
        PrefsHelper.putDefaultString(
                BaseApplication.getAppContext(), "prefs_4s_service_brand_list", "");
        PrefsHelper.putDefaultLong(
                BaseApplication.getAppContext(), "prefs_4s_service_brand_list_time", 0L);
    }

    public void dismissPopups() {
        if (brandPopup != null && brandPopup.isShowing()) {
            brandPopup.dismiss();
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * Hands the URL to UrlRouter with the activity; any string it reports back comes through
     * webLinkCallback.
     */
    public void openWebLink(String url) {
        UrlRouter.handleUrl(activity, url, webLinkCallback);
    }

    /**
     * Stops the shop list's refresh indicator 800 ms after the call.
     */
    void completeShopRefresh() {
        if (handler != null) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (shopListView != null) {
                                shopListView.onRefreshComplete();
                            }
                        }
                    },
                    800);
        }
    }

    @Override
    public void onCityChanged(CityInfo newCity) {
        resetFilters();
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        resetFilters();
    }

    /**
     * Keeps the activity for later use; onCreate depends on it being set here first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Loads the slide-in animation with the activity stored in onAttach, which runs before
     * onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideAnimation =
                AnimationUtils.loadAnimation(
                        activity, R.anim.anim_right_to_screen);
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return loadStyleAndCreateView(this, inflater, container, savedInstanceState);
    }

    /**
     * Unregisters both listeners and drops pending handler work, but keeps rootView and the
     * adapters for reuse when the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().removeListener(this);
        CityChangeNotifier.getInstance().removeObserver(this);
        if (secondBrandList != null) {
            secondBrandList.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadingView != null) {
            loadingView.destroyView();
        }
    }

    /**
     * When shown again with a stale or cleared shop cache, it resets everything and reloads; a
     * still-valid cache keeps the current list. When hidden, it closes any open popup.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!isShopCacheValid()) {
                resetFilters();
                reloadShops();
            }
        } else {
            dismissPopups();
        }
    }

    /**
     * Closes popups and clears every pending handler message, so a network response arriving
     * around the pause never reaches the adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissBrandPopups();
        Logger.logError("pause");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers for login and city events, asks for location permission when location is
     * unavailable, then shows cached shops if possible and requests them from the network
     * otherwise.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoginManager.getInstance().addListener(this);
        CityChangeNotifier.getInstance().addObserver(this);
        if (!LCLocationManager.getInstance().isLocationAvailable()) {
            HomeDialogController.getInstance().showLocationPermissionDialog(activity, true);
        }
        if (restoreShopCache()) {
            return;
        }
        reloadShops();
    }

    /**
     * Inner class, so binding can read the fragment's activity, imageOptions, homeStyleIcons and
     * selected producer.
     */
    class ShopItemHolder {
        LinearLayout rootLayout;
        RelativeLayout titleArea;
        TextView titleText;
        TextView reputationLabel;
        TextView ratingText;
        LinearLayout brandLayout;
        ImageView brandImage1;
        ImageView brandImage2;
        ImageView brandImage3;
        View divider;
        LinearLayout tagsLayout;
        TextView addressText;
        LinearLayout detailLayout;
        TextView discountText;
        TextView distanceText;
        TextView crossBrandText;
        ImageView logoView;

        ShopItemHolder(View itemView) {
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            logoView = (ImageView) itemView.findViewById(R.id.shop_logo);
            titleText = (TextView) itemView.findViewById(R.id.text_shop_title);
            reputationLabel = (TextView) itemView.findViewById(R.id.label_reputation);
            ratingText = (TextView) itemView.findViewById(R.id.text_ratting);
            titleArea = (RelativeLayout) itemView.findViewById(R.id.shop_title_area);
            brandImage1 = (ImageView) itemView.findViewById(R.id.img_brand1);
            divider = itemView.findViewById(R.id.view_div);
            brandImage2 = (ImageView) itemView.findViewById(R.id.img_brand2);
            brandImage3 = (ImageView) itemView.findViewById(R.id.img_brand3);
            brandLayout = (LinearLayout) itemView.findViewById(R.id.layout_brand);
            tagsLayout = (LinearLayout) itemView.findViewById(R.id.shop_tags);
            crossBrandText = (TextView) itemView.findViewById(R.id.cross_brand);
            addressText = (TextView) itemView.findViewById(R.id.text_shop_address);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.shop_detail);
            discountText = (TextView) itemView.findViewById(R.id.text_discount);
            distanceText = (TextView) itemView.findViewById(R.id.distance_text);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
        }

        /**
         * Loads a non-empty URL with Glide and shows the view; an empty URL leaves the slot
         * INVISIBLE, keeping its space. While the activity is finishing, the view's visibility is
         * left as it was.
         */
        private void loadImage(ImageView imageView, String url) {
            if (StringUtils.isNotEmpty(url)) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Glide.with(activity).load(url).into(imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Rebuilds the tag icons on every bind because rows are recycled. Each icon wraps its
         * width and fills the row height, and every icon after the first gets a 5 dp left margin.
         */
        private void addServiceIcons(List<String> tags) {
            tagsLayout.removeAllViews();
            if (tags == null || tags.size() <= 0) {
                return;
            }
            for (int index = 0; index < tags.size(); index++) {
                String tag = tags.get(index);
                String iconUrl = homeStyleIcons.get(tag);
                // -2 and -1 are the WRAP_CONTENT and MATCH_PARENT constants of
                // ViewGroup.LayoutParams.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
                if (index > 0) {
                    params.setMargins(DensityUtils.dp(5.0F), 0, 0, 0);
                }
                ImageView tagView = new ImageView(activity);
                tagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tagView.setLayoutParams(params);
                tagsLayout.addView(tagView, params);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Glide.with(activity).load(iconUrl).into(tagView);
                }
            }
        }

        /**
         * Uses at most three brand images. None hides all three slots; one keeps only the first;
         * two keeps the first two and makes the third INVISIBLE so the row keeps its spacing.
         */
        private void bindBrandImages(ShopInfo shopInfo) {
            if (CollectionUtils.isEmpty(shopInfo.brandImages)) {
                brandImage1.setVisibility(View.GONE);
                brandImage2.setVisibility(View.GONE);
                brandImage3.setVisibility(View.GONE);
                return;
            }
            if (shopInfo.brandImages.size() == 1) {
                loadImage(brandImage1, shopInfo.brandImages.get(0));
                brandImage2.setVisibility(View.GONE);
                brandImage3.setVisibility(View.GONE);
                return;
            }
            if (shopInfo.brandImages.size() == 2) {
                brandImage3.setVisibility(View.INVISIBLE);
                loadImage(brandImage1, shopInfo.brandImages.get(0));
                loadImage(brandImage2, shopInfo.brandImages.get(1));
                return;
            }
            // Visibility is set explicitly because a recycled row may have hidden these slots for
            // a shop with fewer images.
            if (shopInfo.brandImages.size() >= 3) {
                brandImage1.setVisibility(View.VISIBLE);
                brandImage2.setVisibility(View.VISIBLE);
                brandImage3.setVisibility(View.VISIBLE);
                loadImage(brandImage1, shopInfo.brandImages.get(0));
                loadImage(brandImage2, shopInfo.brandImages.get(1));
                loadImage(brandImage3, shopInfo.brandImages.get(2));
            }
        }

        /**
         * Rebinds every field of the row, setting visibility in both branches of each condition so
         * recycled rows never keep another shop's state.
         */
        public void bind(ShopInfo shopInfo) {
            int[] gradientColors = {Color.parseColor("#0d060707")};
            int cornerRadiusPx = DensityUtils.dp(1.0F);
            int strokeColor = Color.parseColor("#0d060707");
            // -1 is opaque white as a color int; the shadow is offset by 1 in x and y with a 1 dp
            // corner radius.
            ShapeBuilder.ShapeBuilderHelper shapeBuilderHelper =
                    new ShapeBuilder.ShapeBuilderHelper()
                            .setColor(-1)
                            .setShadowColor(strokeColor)
                            .setGradientColors(gradientColors)
                            .setCornerRadius(cornerRadiusPx)
                            .setShadowDx(1)
                            .setShadowDy(1);
            DrawableUtil.setShadowBackground(rootLayout, shapeBuilderHelper);
            ImageLoader.getInstance().displayImage(shopInfo.storeImg, logoView, imageOptions);
            titleText.setText(shopInfo.storeNickName);
            String score = StringUtils.formatScore(shopInfo.overallScoreAvg);
            // The score is sized 16 and the appended suffix 10, both in dip units because the
            // spans' second argument is true.
            SpannableStringBuilder builder = new SpannableStringBuilder(score).append("分");
            builder.setSpan(new AbsoluteSizeSpan(16, true), 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(10, true), score.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratingText.setText(builder);
            bindBrandImages(shopInfo);
            addServiceIcons(shopInfo.serviceTypes);
            addressText.setText(shopInfo.address);
            reputationLabel.setVisibility(shopInfo.storeTop ? View.VISIBLE : View.GONE);
            if (ShopFilter.getInstance().isCrossBrandOnly(shopInfo, selectedProducerId)) {
                crossBrandText.setText(String.format(
                        activity.getResources().getString(R.string.service_cross_brand),
                        selectedProducerName));
                crossBrandText.setVisibility(View.VISIBLE);
            } else {
                crossBrandText.setVisibility(View.GONE);
            }
            // An empty discountValueMin falls back to "0"; "8.50" becomes "8.5", sized 18 with a
            // size-10 suffix.
            String discountValue = LC4SServiceFragment.formatPrice(shopInfo.discountValueMin, "0");
            SpannableStringBuilder discountBuilder = new SpannableStringBuilder(discountValue).append("折起");
            discountBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, discountValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            discountBuilder.setSpan(new AbsoluteSizeSpan(10, true), discountValue.length(), discountBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Hides the discount only when the value formatted to exactly "0", e.g. an empty or
            // zero discount.
            if ("0折起".equals(discountBuilder.toString())) {
                discountText.setVisibility(View.GONE);
            } else {
                discountText.setVisibility(View.VISIBLE);
            }
            discountText.setText(discountBuilder);
            // With an integral distance, 1500 gives 1500 / 1000 = 1, so it shows "1.5" in the
            // first format. 800 gives 0, which is not 0 as a whole, so the second format shows
            // 800. Exactly 0 hides the text.
            if (shopInfo.distance / 1000 > 0) {
                String distanceText = String.format(
                        activity.getResources().getString(R.string.service_distance_text),
                        LC4SServiceFragment.formatOneDecimal(shopInfo.distance / 1000.f));
                this.distanceText.setText(distanceText);
                this.distanceText.setVisibility(View.VISIBLE);
            } else if (shopInfo.distance == 0) {
                distanceText.setVisibility(View.GONE);
            } else {
                String rangeText = String.format(
                        activity.getResources().getString(R.string.service_distance_text_m),
                        shopInfo.distance);
                distanceText.setText(rangeText);
                distanceText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only the first row shows its divider.
         */
        public void setDividerVisible(int pos) {
            if (pos == 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps its own copy of the rows, so clearing or replacing the fragment's lists does not
     * change what is shown until setShops runs.
     */
    private class ShopListAdapter extends BaseAdapter
            {
        private List<ShopInfo> shops;
        /**
         * Rebuilds filteredShops from the fragment's shops with the current producer and sort,
         * then shows it; it does nothing while no shops are loaded.
         */
        private void refreshFromCache() {
            if (LC4SServiceFragment.this.shops != null) {
                LC4SServiceFragment.this.filteredShops = buildShopList();
                setShops(LC4SServiceFragment.this.filteredShops);
            }
        }
        /**
         * An empty list switches the loading view to the empty state and returns without replacing
         * the current rows. Otherwise it signals success and copies the list.
         */
        void setShops(List<ShopInfo> shopList) {
            if (CollectionUtils.isEmpty(shopList)) {
                showEmpty();
                return;
            }
            showLoadSuccess();
            if (this.shops != null) {
                this.shops.clear();
            } else {
                this.shops = new ArrayList<>();
            }
            this.shops.addAll(shopList);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return shops == null ? 0 : shops.size();
        }
        @Override
        public ShopInfo getItem(int position) {
            // Out-of-range positions return null, and getView then skips binding.
            try {
                return shops.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ShopItemHolder holder = null;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_shop_layout_1, null);
                holder = new ShopItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ShopItemHolder) view.getTag();
            }
            ShopInfo shopInfo = getItem(position);
            if (shopInfo != null) {
                holder.bind(shopInfo);
            }
            // Position 0 is the adapter's own first row here, not the refresh header offset used
            // in click handling.
            holder.setDividerVisible(position);
            return view;
        }
    }

    /**
     * Reads the fragment's secondBrands directly and renders two row types: producer titles and
     * car names.
     */
    private final class SecondBrandAdapter extends BaseAdapter {
        /**
         * The flag update is posted to the handler and does not notify the adapter, so rows show
         * the new selection when the list next redraws, for example when the popup is reopened.
         */
        void selectSecondBrand(final int pos) {
            if (LC4SServiceFragment.this.secondBrands == null
                    || LC4SServiceFragment.this.secondBrands.size() <= 0) {
                return;
            }
            if (handler != null) {
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Iterator<SecondBrandItem> iterator = LC4SServiceFragment.this.secondBrands.iterator();
                                while (iterator.hasNext()) {
                                    SecondBrandItem item = iterator.next();
                                    item.isClicked = false;
                                }
                                if (pos >= 0 && pos <= LC4SServiceFragment.this.secondBrands.size() - 1) {
                                    LC4SServiceFragment.this.secondBrands.get(pos).isClicked = true;
                                }
                            }
                        });
            }
        }

        @Override
        public int getCount() {
            return secondBrands == null ? 0 : secondBrands.size();
        }

        @Override
        public SecondBrandItem getItem(int i) {
            try {
                return secondBrands.get(i);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Type 1 is a title row and type 0 a car row; a missing item counts as a car row.
         */
        @Override
        public int getItemViewType(int position) {
            SecondBrandItem item = getItem(position);
            if (item == null) {
                return 0;
            }
            return item.isTitle ? 1 : 0;
        }

        /**
         * BaseAdapter reports one view type, so this returns 2, matching the types 0 and 1 above.
         */
        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        /**
         * ListView recycles views per view type, so a non-null convertView already carries the
         * holder class that matches type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondBrandTitleHolder titleHolder = null;
            SecondBrandCarHolder carHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                if (type == 1) {
                    convertView = View.inflate(activity, R.layout.item_second_brand_title, null);
                    titleHolder = new SecondBrandTitleHolder();
                    titleHolder.titleText = (TextView) convertView.findViewById(R.id.secondBrandTitle);
                    convertView.setTag(titleHolder);
                } else {
                    convertView = View.inflate(activity, R.layout.item_second_brand_car, null);
                    carHolder = new SecondBrandCarHolder();
                    carHolder.carNameText = (TextView) convertView.findViewById(R.id.secondBrandTitle);
                    carHolder.selectImage = (ImageView) convertView.findViewById(R.id.image_select);
                    convertView.setTag(carHolder);
                }
            } else {
                if (type == 1) {
                    titleHolder = (SecondBrandTitleHolder) convertView.getTag();
                } else {
                    carHolder = (SecondBrandCarHolder) convertView.getTag();
                }
            }
            SecondBrandItem item = getItem(position);
            if (item != null) {
                if (type == 1) {
                    if (titleHolder != null) {
                        titleHolder.titleText.setText(item.producerName);
                        if (activity != null) {
                            titleHolder.titleText.setTextColor(
                                    activity
                                            .getResources()
                                            .getColor(
                                                    item.isClicked ? R.color.service_red : R.color.service_black));
                        }
                    }
                } else {
                    if (carHolder != null) {
                        carHolder.carNameText.setText(item.carName);
                        if (activity != null) {
                            carHolder.carNameText.setTextColor(
                                    activity
                                            .getResources()
                                            .getColor(
                                                    item.isClicked ? R.color.service_red : R.color.service_black));
                            carHolder.selectImage.setVisibility(item.isClicked ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    private static class SecondBrandTitleHolder {
        TextView titleText;
    }

    private static class SecondBrandCarHolder {
        TextView carNameText;
        ImageView selectImage;
    }

    /**
     * Reads the fragment's firstBrands directly; positions here are data indexes, without the
     * refresh header and brand header rows.
     */
    private final class FirstBrandAdapter extends BaseAdapter {
        /**
         * Unlike the second-level adapter, it updates the flags synchronously and notifies at
         * once, but only for a valid index.
         */
        private void selectFirstBrand(int pos) {
            if (LC4SServiceFragment.this.firstBrands == null
                    || LC4SServiceFragment.this.firstBrands.size() <= 0) {
                return;
            }
            Iterator<FirstCarBrandItem> iterator = LC4SServiceFragment.this.firstBrands.iterator();
            while (iterator.hasNext()) {
                FirstCarBrandItem item = iterator.next();
                item.isClicked = false;
            }
            if (pos >= 0 && pos <= LC4SServiceFragment.this.firstBrands.size() - 1) {
                LC4SServiceFragment.this.firstBrands.get(pos).isClicked = true;
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return firstBrands == null ? 0 : firstBrands.size();
        }

        @Override
        public FirstCarBrandItem getItem(int pos) {
            try {
                return firstBrands.get(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            FirstBrandHolder holder = null;
            if (view == null) {
                view = View.inflate(activity, R.layout.item_car_brand_name, null);
                holder = new FirstBrandHolder(view);
                view.setTag(holder);
            } else {
                holder = (FirstBrandHolder) view.getTag();
            }
            FirstCarBrandItem item = getItem(position);
            if (item != null) {
                holder.bind(item, position, view);
            }
            return view;
        }
    }

    /**
     * Inner class so binding can scan the fragment's firstBrands to decide letter headers.
     */
    private class FirstBrandHolder {
        ImageView brandLogo;
        TextView brandNameText;
        TextView firstLetterText;

        public FirstBrandHolder(View v) {
            brandLogo = (ImageView) v.findViewById(R.id.brand_logo);
            brandNameText = (TextView) v.findViewById(R.id.text_brand_name);
            firstLetterText = (TextView) v.findViewById(R.id.text_first_letter);
        }

        /**
         * Returns the index of the first brand whose firstLetter, uppercased, starts with the
         * given character, or -1. Brands with a null or empty firstLetter throw inside the loop
         * and are skipped. Each call scans from the start, so binding one row is linear in the
         * list size.
         */
        public int findPositionByLetter(int letterUppercase) {
            for (int pos = 0; pos < firstBrands.size(); pos++) {
                String brandName = firstBrands.get(pos).firstLetter;
                try {
                    if (brandName.toUpperCase().charAt(0) == letterUppercase) {
                        return pos;
                    }
                } catch (Exception e) {
                }
            }

            return -1;
        }

        /**
         * The letter header shows only on the first brand of each letter group. With letters A, A,
         * B, the rows at indexes 0 and 2 show "A" and "B" and index 1 hides its header.
         */
        public void bind(FirstCarBrandItem item, int pos, View itemView) {
            String letter = item.firstLetter;
            if (StringUtils.isNotEmpty(letter)) {
                int anchor = findPositionByLetter(letter.charAt(0));
                if (pos == anchor) {
                    firstLetterText.setVisibility(View.VISIBLE);
                    firstLetterText.setText(item.firstLetter);
                } else {
                    firstLetterText.setVisibility(View.GONE);
                }
            }
            brandNameText.setText(item.brandName);
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Glide.with(activity).load(item.imgUrl).centerCrop().into(brandLogo);
                }
                // Selected brands get the red text color and the gray row background; the rest get
                // black text on white.
                int textColor =
                        activity.getResources().getColor(item.isClicked ? R.color.service_red : R.color.service_black);
                if (item.isClicked) {
                    itemView.setBackgroundColor(
                            activity.getResources().getColor(R.color.service_gray));
                } else {
                    itemView.setBackgroundColor(
                            activity.getResources().getColor(R.color.white));
                }
                brandNameText.setTextColor(textColor);
            }
        }
    }
}
