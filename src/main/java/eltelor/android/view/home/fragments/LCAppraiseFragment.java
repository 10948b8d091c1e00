/*
 * Shows a paged list of order comments fetched by POST, which the user can filter by sort order,
 * brand and city through three popup windows, with feed ads mixed into the list. Every full load
 * goes through the same request body builder: it resets paging and clears items, then
 * parseCommentList and showCommentList add the new page on the main handler and call loadAds.
 * Load-more uses appendComments the same way. The items list, the paging fields and the ad
 * counters are shared by loading, ad placement and the adapter, so they must change together. The
 * brand, city and sort choices store brandId, cityId or orderType and then call loadComments,
 * which starts again at page 1.
 */
package eltelor.android.view.home.fragments;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.activity.loading.LoadingView.LoadingResult;
import eltelor.android.view.h5.activity.loading.LoadingView.OnStatusClickListener;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.plugin.CityChangeNotifier.CityChangeObserver;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.scanner.view.LCScrollView;
import eltelor.android.view.home.adapter.FeedAdRenderer2;
import eltelor.android.view.home.adapter.LinearLayoutManager;
import eltelor.android.view.imagepicker.ImagePreviewNewActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.LoginManager.LoginStateListener;
import eltelor.android.view.model.AppraiseAssembleBean;
import eltelor.android.view.model.AppraiseBrandInfoBean;
import eltelor.android.view.model.AppraiseCitysBean;
import eltelor.android.view.model.AppraiseSectionBean;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.model.CommentImageEntity;
import eltelor.android.view.model.CommentModel;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AdManager;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.HandlerUtil;
import eltelor.android.view.utils.JsonUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.AppraiseFilterLayout;
import eltelor.android.view.widget.AppraiseFilterLayout.FilterCallback;
import eltelor.android.view.widget.AppraiseSortPopup;
import eltelor.android.view.widget.AppraiseSortPopup.SortListener;
import eltelor.android.view.widget.MultyPicRadioView;
import eltelor.android.view.widget.MultyPicRadioView;
import eltelor.android.view.widget.NoScrollListView;
import eltelor.android.view.widget.NoScrollListView.ItemClickListener;
import eltelor.android.view.widget.goodjob.ThumbupView;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshBase;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with LoginManager and CityChangeNotifier in onViewCreated and unregisters in
 * onDestroyView. A login change or a city change drops the cached popups and reloads the list,
 * because the token and the city both go into the request.
 */
public class LCAppraiseFragment extends Fragment implements LoginStateListener, CityChangeObserver {
    /**
     * Sent as commentOrderByType, and matched in the sort popup callback to choose the filter
     * label.
     */
    public static final int SORT_TIME = 1;
    public static final int SORT_RECOMMEND = 2;
    private View rootView;
    private PullToRefreshScrollView refreshView;
    private NoScrollListView listView;
    private CommentAdapter commentAdapter;
    /**
     * One-based page index. Full loads reset it to 1, load-more raises it before sending, and an
     * empty page or a failed request lowers it again, so a retry asks for the same page.
     */
    private int pageNumber = 1;
    /**
     * Total comment count taken from result.pageInfo.totalCount of the latest response; hasMore
     * compares the number of loaded comments against it.
     */
    private int totalCount;
    /**
     * Holds CommentModel and TTFeedAd objects in display order. The adapter, the click handler and
     * onCommentUpdated use instanceof to tell them apart, and list positions index this list
     * directly.
     */
    private List<Object> items = new ArrayList<Object>();
    private AppraiseFilterLayout filterLayout;
    private AppraiseSortPopup sortPopupHelper = new AppraiseSortPopup();
    private Activity activity;
    private PopupWindow sortWindow;
    private PopupWindow brandWindow;
    private PopupWindow cityWindow;
    /**
     * Default order is recommended; the sort popup replaces it and loadComments sends it as
     * commentOrderByType.
     */
    private int orderType = SORT_RECOMMEND;
    /**
     * A value of -1 means no brand filter. Only values above 0 are put into requests, and -1 also
     * matches the "all brands" row so that row shows as selected.
     */
    private int brandId = -1;
    /**
     * Starts as the city code from the location manager when the fragment is constructed. A value
     * of -1 means all cities, and as with brandId only positive codes are sent.
     */
    private int cityId = LCLocationManager.getInstance().getCityInfo().code;
    BrandSortAdapter brandAdapter;
    CitySortAdapter cityAdapter;
    /**
     * Backing list shared by reference with brandAdapter. The brand response rebuilds it as an
     * "all" row with id -1, then one header per group followed by that group's brands.
     */
    List<AppraiseSectionBean> brandSections = new ArrayList<AppraiseSectionBean>();
    /**
     * Backing list shared by reference with cityAdapter. The city response refills it with an
     * "all" entry (code -1) at index 0 and the fetched cities after it; loadCity replaces it with
     * the single new city.
     */
    List<AppraiseCitysBean.ResultBean.AllBean> cities = new ArrayList<AppraiseCitysBean.ResultBean.AllBean>();
    View emptyView;
    private LoadingView loadingView;
    private View filterLine;
    /**
     * Size of the most recent non-empty comment page. loadAds uses it to tell the newest batch
     * apart from what was already shown.
     */
    int lastBatchSize = 0;
    /**
     * adCount is the number of ads inserted and adErrorCount the number of failed ad requests
     * since the last full load; both are reset in showCommentList. adInterval is the number of
     * comments per ad slot, replaced by loadAds from stored config.
     */
    int adCount = 0;
    int adErrorCount = 0;
    int adInterval = 10;
    /**
     * Created in onViewCreated; loadAds assumes it is already set.
     */
    private TTAdNative adNative;

    /**
     * 填充评论点评中的图片
     */
    private CommentModel attachPictures(CommentModel comment, JSONArray picArray) {
        // Returns null for a null comment; otherwise the same object comes back, changed in place.
        if (comment == null) {
            return null;
        }
        // A missing or empty array leaves comment.pictures as it was. Missing numeric fields read
        // as 0 and missing strings as "" through the opt accessors.
        if (picArray != null && picArray.length() > 0) {
            List<CommentImageEntity> pictures = new ArrayList<CommentImageEntity>();
            for (int j = 0; j < picArray.length(); j++) {
                JSONObject pictureObj = picArray.optJSONObject(j);
                if (pictureObj != null) {
                    CommentImageEntity image = new CommentImageEntity();
                    image.height = pictureObj.optInt("height");
                    image.width = pictureObj.optInt("width");
                    image.thumbnailPath = pictureObj.optString("thumbnailPath");
                    image.path = pictureObj.optString("path");
                    pictures.add(image);
                }
            }
            // Assigned only when at least one non-null picture object was parsed, so an array of
            // nulls does not replace the field with an empty list.
            if (!CollectionUtils.isEmpty(pictures)) {
                comment.pictures = pictures;
            }
        }
        return comment;
    }

    /**
     * 填充主页评论中的图片
     */
    private void bindPictures(CommentModel comment, CommentHolder holder) {
        // Empty or null pictures hide the grid. A single picture passes its width and height so
        // the view can size that one image; two or more pass only the thumbnail paths.
        if (CollectionUtils.isEmpty(comment.pictures)) {
            holder.pictureList.setVisibility(View.GONE);
        } else {
            holder.pictureList.setVisibility(View.VISIBLE);
            List<CommentImageEntity> pictures = comment.pictures;
            if (pictures.size() == 1) {
                CommentImageEntity img = comment.pictures.get(0);
                if (img != null) {
                    holder.pictureList.setSingleImg(img.thumbnailPath, img.width, img.height);
                }
            } else {
                String[] pics = new String[pictures.size()];
                for (int i = 0; i < pictures.size(); i++) {
                    pics[i] = pictures.get(i).thumbnailPath;
                }
                holder.pictureList.setImgs(pics);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Needs rootView from onCreateView and activity from onAttach, so it runs only from
        // onViewCreated. It looks up the views, sets the filter labels to the current city name
        // and the default brand text, and wires all listeners.
        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.lcappraise_content);
        listView = (NoScrollListView) rootView.findViewById(R.id.lcappraise_list);
        filterLayout = (AppraiseFilterLayout) rootView.findViewById(R.id.layout_filter);
        emptyView = rootView.findViewById(R.id.emptyAppraiseView);
        // The link on the empty-state view opens a local web page in NewWebViewActivity.
        emptyView.findViewById(R.id.goToWebAppraiseTv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewWebViewActivity.launch(activity, "file://local/webapp/index.html#order/strategy");
            }
        });
        filterLayout.onCitySelect(LCLocationManager.getInstance().getCityInfo().name);
        filterLayout.onBrandSelect(activity.getResources().getString(R.string.appraise_service_brand));

        loadingView = (LoadingView) rootView.findViewById(R.id.contentLayout);
        // A tap on the empty state retries the first page; loadComments shows the loading state
        // again on its own.
        loadingView.initView(new OnStatusClickListener() {

            @Override
            public void onEmptyClick(View view) {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                loadingView.startLoading();
                loadComments();
            }
        });

        filterLine = rootView.findViewById(R.id.appraiseFilterLine);

        // BOTH enables pull-down, which calls refreshComments, and pull-up, which calls
        // loadMoreComments.
        refreshView.setMode(Mode.BOTH);
        commentAdapter = new CommentAdapter();
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The position indexes items, which also holds ads, so only CommentModel entries
                // open a detail page. The try block catches a position outside the list.
                if (!CollectionUtils.isEmpty(items)) {
                    try {
                        Object item = items.get(position);
                        if (item != null) {
                            if (item instanceof CommentModel) {
                                CommentModel comment = (CommentModel) item;

                                EventTracker.sendEvent(activity, "晒单评论详情");
                                // Detail URL is the base URL plus the comment id; for id "42" the
                                // path ends with "webapp/comment/detail?id=42". It is opened
                                // through UrlRouter, and a second event uses the id itself as the
                                // event name.
                                String url = AppSession.getInstance().getBaseUrl() +  "webapp/comment/detail?id=" + comment.id;
                                openCommentDetail(url);
                                EventTracker.sendEvent(activity, comment.id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        listView.setAdapter(commentAdapter);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<LCScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<LCScrollView> refreshView) {
                refreshComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<LCScrollView> refreshView) {
                // When nothing is left, no request is sent, so the refresh indicator has to be
                // closed here; otherwise nothing would call onRefreshComplete.
                if (hasMore()) {
                    loadMoreComments();
                } else {
                    DialogUtils.showToast("没有更多了");
                    LCAppraiseFragment.this.refreshView.onRefreshComplete();
                }
            }

        });
        filterLayout.setFilterCallback(new FilterCallback() {

            @Override
            public void onSortClicked() {
                showSortPopup();
            }

            @Override
            public void onBrandClicked() {
                showBrandPopup();
            }

            @Override
            public void onCityClicked() {
                showCityPopup();
            }
        });
    }

    /**
     * Main-thread handler. Every list change, state switch and refresh completion is posted to it,
     * and onDestroyView removes its pending callbacks so nothing posted touches views after they
     * are destroyed.
     */
    private Handler handler = HandlerUtil.getMainHandler();

    /**
     * 加载评论
     */
    public void loadComments() {
        loadingView.startLoading();
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        String url = AppSession.getInstance().getSoaUrl() + "ord_comment/getOrderHyperCommentList";
        JSONObject paramsObj = new JSONObject();
        try {
            items.clear();
            pageNumber = 1;
            paramsObj.put("minResultCount", 5);
            paramsObj.put("recommended", false);
            JSONObject page = new JSONObject();
            page.put("currentPage", pageNumber);
            page.put("pageSize", 10);
            paramsObj.put("page", page);
            paramsObj.put("commentOrderByType", orderType);
            if (brandId > 0) {
                paramsObj.put("brandId", brandId);
            }
            if (cityId > 0) {
                paramsObj.put("cityId", cityId);
            }
            paramsObj.put("token", LoginCacheHelper.getUserToken());
            // On error, onLoadFailed shows a toast, lowers pageNumber (a failed first page leaves
            // it at 0) and closes the refresh; 50 ms later the empty result is shown. On data, the
            // page is passed to showCommentList.
            HttpClient.getInstance().post(url, paramsObj.toString(), new JsonResponseCallback() {

                @Override
                public void onError(String errorMsg) {
                    onLoadFailed();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.showLoadResult(LoadingResult.EMPTY);
                        }
                    }, 50);
                }

                @Override
                protected void onData(JSONObject data) {
                    showCommentList(data);
                    finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Places ads only when the stored feed-ad config object under "190" gives bannerType 1 for its
     * first entry. It also takes adInterval from that object. A missing or malformed config throws
     * inside the try, which leaves bannerId at 0 (no ads) and adInterval unchanged.
     */
    private void loadAds() {
        String custForm = PrefsHelper.getString5(getContext(), "buFeedAd", "frequencyManager");
        int bannerId = 0;
        try {
            JSONObject adObj = new JSONObject(custForm).optJSONObject("190");
            List<HomeCommonModel> list =  HomeDataManager.parseHomeCommonList(adObj);
            if (!list.isEmpty()){
                bannerId = list.get(0).bannerType;
            }
            adInterval = HomeDataManager.parseFrequency(adObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (1 == bannerId) {
            // Each request asks for one ad with deep links allowed and an accepted image size of
            // 690x388.
            AdSlot adSlot = new AdSlot.Builder().setCodeId("916644135")
                    .setSupportDeepLink(true).setImageAcceptedSize(690, 388).setAdCount(1).build();

            // commentHeight counts the items shown before the newest batch, ads included. height
            // counts the items already covered by ad slots: each placed ad covers adInterval
            // comments plus itself, and each failed slot covers adInterval comments. loadHeight is
            // the uncovered remainder, and one ad is requested per full adInterval of it.
            int commentHeight = items.size() - lastBatchSize;
            commentHeight = commentHeight > 0 ? commentHeight : 0;
            int height = adCount * (adInterval +1) + adErrorCount * adInterval;
            if (commentHeight >= height) {
                // Example with interval 10: the first page gives items 10, batch 10 and no ads, so
                // commentHeight 0, height 0, loadHeight 10 and one request. The second page gives
                // items 21 (10 + ad + 10): commentHeight 11, height 11, loadHeight 10, so one more
                // request.
                int loadHeight = commentHeight - height + lastBatchSize;
                if (loadHeight > 0) {
                    int adNum = loadHeight / adInterval;
                    if (adNum >= 1) {

                        for (int i = 0; i < adNum; i++) {
                            adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    // A failure still uses up a slot; adding to adErrorCount moves
                                    // later positions forward by adInterval comments without an ad
                                    // item in between.
                                    adErrorCount++;
                                }

                                @Override
                                public void onFeedAdLoad(List<TTFeedAd> ads) {
                                    // Also closes the pull-to-refresh indicator, since an ad may
                                    // arrive after the comment load finished.
                                    finishRefresh();
                                    if (ads == null || ads.isEmpty()) {
                                        return;
                                    }
                                    for (TTFeedAd ad : ads) {
                                        if (getActivity() != null) {
                                            ad.setActivityForDownloadApp(getActivity()); //如果想进行apk下载 需要添加此代码
                                        }

                                        // Index just after the next block of adInterval comments,
                                        // counting earlier ads and failed slots. With interval 10
                                        // the first ad goes to (1)(11) - 1 = 10, after ten
                                        // comments, and the second to (2)(11) - 1 = 21.
                                        int pos = (adCount + 1) * (adInterval + 1) + adErrorCount * adInterval - 1;
                                        items.add(pos, ad);
                                        adCount++;
                                    }
                                    listView.notifyDataChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    /**
     * 加载更多启用
     */
    public void loadMoreComments() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        String url = AppSession.getInstance().getSoaUrl() + "ord_comment/getOrderHyperCommentList";
        JSONObject paramsObj = new JSONObject();
        try {
            pageNumber = pageNumber + 1;
            paramsObj.put("minResultCount", 5);
            paramsObj.put("recommended", false);
            JSONObject page = new JSONObject();
            page.put("currentPage", pageNumber);
            page.put("pageSize", 10);
            paramsObj.put("page", page);
            paramsObj.put("commentOrderByType", orderType);
            if (brandId > 0) {
                paramsObj.put("brandId", brandId);
            }
            if (cityId > 0) {
                paramsObj.put("cityId", cityId);
            }
            paramsObj.put("token", LoginCacheHelper.getUserToken());
            HttpClient.getInstance().post(url, paramsObj.toString(), new JsonResponseCallback() {

                @Override
                public void onError(String errorMsg) {
                    onLoadFailed();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.showLoadResult(LoadingResult.EMPTY);
                        }
                    }, 50);
                }

                @Override
                protected void onData(JSONObject data) {
                    // The page is added on a 100 ms delay inside appendComments; the success state
                    // is shown after 50 ms, and the refresh closes after 800 ms through
                    // finishRefresh.
                    appendComments(data);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.showLoadResult(LoadingResult.SUCCESS);
                        }
                    }, 50);
                    finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 追加评论
     */
    private void appendComments(JSONObject data) {
        // lastBatchSize is set right away, but the comments are added 100 ms later on the main
        // handler. loadAds runs in that same posted task, after addAll, so it sees the batch
        // already in items.
        final List<CommentModel> comments = parseCommentList(data);
        if (!CollectionUtils.isEmpty(comments)) {
            lastBatchSize = comments.size();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            items.addAll(comments);
                            loadAds();
                            listView.notifyDataChanged();
                        }
                    }
                }, 100);
            }
        } else {
            // An empty page undoes the increment from loadMoreComments, so the next pull-up asks
            // for the same page again.
            pageNumber = pageNumber - 1;
        }
    }

    /**
     * 解析评论列表
     */
    private List<CommentModel> parseCommentList(JSONObject data) {
        // Needs a non-null data object. A missing "result" yields an empty list and leaves
        // totalCount unchanged; totalCount is also kept when pageInfo is absent.
        List<CommentModel> comments = new ArrayList<CommentModel>();
        JSONObject resultObj = data.optJSONObject("result");
        if (resultObj != null) {
            JSONObject pageInfo = resultObj.optJSONObject("pageInfo");
            if (pageInfo != null) {
                totalCount = pageInfo.optInt("totalCount");
            }
            parseComments(comments, resultObj);
        }
        return comments;
    }

    /**
     * 打开评论详情
     */
    public void openCommentDetail(String url) {
        // Hands the URL to UrlRouter with the activity cached in onAttach.
        UrlRouter.handleUrl(activity, url, null);
    }

    /**
     * Opens the preview activity with the full-size paths, not the thumbnails, plus the index of
     * the tapped picture, passed as the extras "extra_image_url_list" and "extra_image_position".
     * An empty or null list does nothing.
     */
    private void openImagePreview(List<CommentImageEntity> pictures, int position) {
        if (!CollectionUtils.isEmpty(pictures)) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (CommentImageEntity pictureEntity : pictures) {
                imageUrls.add(pictureEntity.path);
            }
            Intent intent = new Intent(activity, ImagePreviewNewActivity.class);
            intent.putExtra("extra_image_url_list", imageUrls);
            intent.putExtra("extra_image_position", position);
            activity.startActivity(intent);
        }
    }

    /**
     * 解析评论列表
     */
    private void parseComments(List<CommentModel> comments, JSONObject resultObj) {
        // Each non-null object in "lists" becomes one CommentModel; null entries are skipped, so
        // the result can be shorter than the array.
        JSONArray commentArr = resultObj.optJSONArray("lists");
        if (commentArr != null && commentArr.length() > 0) {
            for (int i = 0; i < commentArr.length(); i++) {
                JSONObject commentObj = commentArr.optJSONObject(i);
                if (commentObj != null) {
                    CommentModel comment = new CommentModel();
                    comment.content = commentObj.optString("content");
                    comment.id = commentObj.optString("id");
                    comment.portrait = commentObj.optString("portrait");
                    comment.nickname = commentObj.optString("nickname");
                    comment.savePrice = commentObj.optString("savePrice");
                    comment.commentDate = commentObj.optLong("commentDate");
                    comment.shopName = commentObj.optString("shopName");
                    comment.actualPrice = commentObj.optString("actualPrice");
                    // carName starts as thirdLevelCarType and is replaced below when fullCarType
                    // is present.
                    comment.carName = commentObj.optString("thirdLevelCarType");
                    comment.commentCount = commentObj.optInt("commentCount");
                    comment.thumbupCount = commentObj.optInt("thumbupCount");
                    comment.alreadyThumbuped = commentObj.optBoolean("alreadyThumbuped");

                    String brandName;
                    String bodyName;
                    String carType = commentObj.optString("fullCarType");
                    if (!StringUtils.isEmpty(carType)) {
                        // fullCarType is split on the literal "||". With more than three parts the
                        // name is part 0 plus part 2, so "A||B||C||D" gives "A C". Otherwise it is
                        // part 0 plus thirdLevelCarType, so "A||B" with "X" gives "A X".
                        String[] carTypes = carType.split("\\|\\|");
                        if (carTypes.length > 3) {
                            brandName = carTypes[0];
                            bodyName = carTypes[2];
                            comment.carName = brandName + " " + bodyName;
                        } else {
                            // split on a non-empty string returns at least one element, so
                            // carTypes[0] exists; any other failure is caught and keeps carName as
                            // it was.
                            try {
                                brandName = carTypes[0];
                                bodyName = comment.carName;
                                comment.carName = brandName + " " + bodyName;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    comment.score = commentObj.optInt("score");
                    comment.storeId = commentObj.optString("storeId");
                    // Attaches the parsed pictures in place; the return value is not needed.
                    attachPictures(comment, commentObj.optJSONArray("pictures"));
                    comments.add(comment);
                }
            }
        }
    }

    /**
     * 加载或刷新失败
     */
    private void onLoadFailed() {
        // The toast is posted to the main handler so it runs on the UI thread, whatever thread
        // calls back.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToastText(BaseApplication.getInstance(), "请检查网络");
                }
            });
        }
        // Undoes the page step of the failed request; on a failed full load this takes pageNumber
        // from 1 to 0.
        pageNumber = pageNumber - 1;
        finishRefresh();
    }

    /**
     * 完成刷新
     */
    public void finishRefresh() {
        // Closes the pull-to-refresh indicator after 800 ms. The refreshView null check covers a
        // call made before initViews.
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.onRefreshComplete();
                    }
                }
            }, 800);
        }
    }

    /**
     * 设置摘要
     */
    private void setSummary(TextView textView, String summary) {
        // A summary longer than 70 characters is cut to 70 plus "..." and parsed as HTML, so 100
        // characters become 73 shown. Shorter text is set as is, and an empty summary leaves the
        // view's layout text.
        if (!StringUtils.isEmpty(summary)) {
            int maxLength = 70;
            if (summary.length() > maxLength) {
                textView.setText(Html.fromHtml(summary.substring(0, maxLength) + "..."));
            } else {
                textView.setText(summary);
            }
        }
    }

    /**
     * 展示评论列表
     */
    private void showCommentList(JSONObject data) {
        // Handles the first page of a full load, for which the caller has already cleared items. A
        // non-empty page sets lastBatchSize, resets both ad counters, and after 100 ms shows
        // success, adds the comments, places ads and refreshes the list.
        final List<CommentModel> comments = parseCommentList(data);
        if (!CollectionUtils.isEmpty(comments)) {
            lastBatchSize = comments.size();
            adCount = 0;
            adErrorCount = 0;
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (items != null) {
                            loadingView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            loadingView.showLoadResult(LoadingResult.SUCCESS);

                            items.addAll(comments);
                            loadAds();
                            listView.notifyDataChanged();
                        }
                    }
                }, 100);
            }
        } else {
            // An empty first page shows the empty view instead of the loading view, sets
            // pageNumber back to 1, and notifies the list so the cleared items disappear.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    loadingView.showLoadResult(LoadingResult.EMPTY);
                    pageNumber = 1;
                    listView.notifyDataChanged();
                }
            }, 50);
        }
    }

    /**
     * 是否有更多
     */
    public boolean hasMore() {
        // Compares loaded comments, not rows, against totalCount by subtracting the inserted ads:
        // 20 rows with 2 ads and a total of 25 gives 18 < 25, so there is more. A null adapter
        // also counts as having more.
        if (commentAdapter == null || commentAdapter.getCount() - adCount < totalCount) {
            return true;
        }
        return false;
    }

    /**
     * 展示品牌
     */
    private void showBrandPopup() {
        // Only one filter popup is shown at a time. The other two are closed, the brand tab is
        // marked in the filter bar, and after 50 ms showBrandRunnable builds or shows the window.
        if (sortWindow != null && sortWindow.isShowing()) {
            sortWindow.dismiss();
        }
        if (cityWindow != null && cityWindow.isShowing()) {
            cityWindow.dismiss();
        }
        if (filterLayout != null) {
            filterLayout.setupBrandList();
        }
        if (handler != null) {
            handler.postDelayed(showBrandRunnable, 50);
        }
    }

    /**
     * 展示城市
     */
    private void showCityPopup() {
        // Same pattern for the city popup: close the others, mark the city tab, show after 50 ms.
        if (brandWindow != null && brandWindow.isShowing()) {
            brandWindow.dismiss();
        }
        if (sortWindow != null && sortWindow.isShowing()) {
            sortWindow.dismiss();
        }
        if (filterLayout != null) {
            filterLayout.setupCityList();
        }
        if (handler != null) {
            handler.postDelayed(showCityRunnable, 50);
        }
    }

    /**
     * 展示排序
     */
    private void showSortPopup() {
        // Same pattern for the sort popup, which showSortRunnable builds through
        // AppraiseSortPopup.
        if (cityWindow != null && cityWindow.isShowing()) {
            cityWindow.dismiss();
        }
        if (brandWindow != null && brandWindow.isShowing()) {
            brandWindow.dismiss();
        }
        if (filterLayout != null) {
            filterLayout.setupSortList();
        }
        if (handler != null) {
            handler.postDelayed(showSortRunnable, 50);
        }
    }

    /**
     * 收起
     */
    public void dismissPopups() {
        // Closes any open filter popup; called when the fragment is hidden.
        if (brandWindow != null && brandWindow.isShowing()) {
            brandWindow.dismiss();
        }
        if (sortWindow != null && sortWindow.isShowing()) {
            sortWindow.dismiss();
        }
        if (cityWindow != null && cityWindow.isShowing()) {
            cityWindow.dismiss();
        }
    }

    /**
     * Builds the city window once and reuses it until onCityChanged or onLoginStateChanged sets
     * the field to null; the next tap then builds a new window and fetches the cities again. Later
     * calls only show it again.
     */
    private Runnable showCityRunnable = new Runnable() {
        @Override
        public void run() {
            if (cityWindow == null && items != null) {
                View dialogView =
                        LayoutInflater.from(activity).inflate(R.layout.appraise_dialog_list_view, null);
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                // Full-screen focusable popup with a transparent background; dialogListRl is the
                // area around the list, and a tap on it closes the window.
                cityWindow = new PopupWindow(dialogView, screenWidth, screenHeight, true);
                cityWindow.setOutsideTouchable(true);
                cityWindow.setAnimationStyle(R.style.PopupAnimation);
                cityWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                cityWindow.setContentView(dialogView);
                cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        cityWindow.dismiss();
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                    }
                });

                RelativeLayout dialogListRl = (RelativeLayout) dialogView.findViewById(R.id.dialogListRl);
                RecyclerView dialogRv = (RecyclerView) dialogView.findViewById(R.id.dialogListRv);
                RelativeLayout dialogListRvRl = (RelativeLayout) dialogView.findViewById(R.id.dialogListRvRl);
                // The list area is 60% of the screen height; a 1920 px screen gives 1152 px.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.6));
                dialogListRvRl.setLayoutParams(lp);
                dialogListRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                        cityWindow.dismiss();
                    }
                });
                dialogRv.setLayoutManager(new LinearLayoutManager(activity));

                cityAdapter = new CitySortAdapter(R.layout.appraise_service_sort_simple_item, cities);
                View headerVIew =
                        LayoutInflater.from(activity).inflate(R.layout.appraise_service_sort_simple_item, null);
                headerVIew.findViewById(R.id.image).setVisibility(View.GONE);
                TextView headerTextView = (TextView) headerVIew.findViewById(R.id.sortByRecommendText);
                headerTextView.setText("全部城市");
                headerVIew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (brandWindow != null) {
                            brandWindow = null;
                        }
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                        LCAppraiseFragment.this.filterLayout.onCitySelect(LCAppraiseFragment.this.activity.getResources().getString(R.string.appraise_service_city));
                        cityId = -1;
                        cityWindow.dismiss();
                        LCAppraiseFragment.this.loadComments();
                    }
                });
                dialogRv.setAdapter(cityAdapter);

                // position indexes cities, where entry 0 is the "all" row with code -1, so picking
                // it clears the city filter. brandWindow is set to null so the brand popup is
                // rebuilt and its brand request uses the new cityId.
                cityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (brandWindow != null) {
                            brandWindow = null;
                        }
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                        if (cities.get(position) != null) {
                            LCAppraiseFragment.this.filterLayout.onCitySelect(cities.get(position).getName());
                            cityId = cities.get(position).getCode();
                        }
                        cityWindow.dismiss();
                        LCAppraiseFragment.this.loadComments();
                    }
                });

                HttpClient httpClient = HttpClient.getInstance();
                JSONObject body = new JSONObject();
                try {
                    String requestUrl = AppSession.getInstance().getSoaUrl() + "maintenance/getCitys";
                    // Sent with an empty body. The response rebuilds cities with the "all" entry
                    // first; if parsing throws after the clear, the list keeps whatever was added
                    // so far. The adapter is notified on the main handler after 50 ms.
                    httpClient.post(requestUrl, body.toString(), new JsonResponseCallback() {
                        @Override
                        protected void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onRawResponse(String res) {
                            if (StringUtils.isNotEmpty(res)) {
                                try {
                                    cities.clear();
                                    AppraiseCitysBean AppraiseCitysBean = JsonUtils.fromJson(res, AppraiseCitysBean.class);
                                    AppraiseCitysBean.ResultBean.AllBean allBeen = new AppraiseCitysBean.ResultBean.AllBean();
                                    allBeen.setCode(-1);
                                    allBeen.setName("全部城市");
                                    cities.add(0, allBeen);
                                    cities.addAll(AppraiseCitysBean.getResult().getAll());

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecyclerView.Adapter mAdapter = cityAdapter;
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Shows the window under the filter line and notifies the adapter, so the checkmarks
            // follow the current cityId.
            if (cityWindow != null && !cityWindow.isShowing() && filterLine != null) {
                showPopup(cityWindow, filterLine, 0, 0);
                cityWindow.update();
                RecyclerView.Adapter mAdapter = cityAdapter;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Builds the brand window once, the same way as the city window, with a section adapter over
     * brandSections. The field is set to null by a city choice, a city change or a login change,
     * so the brand list is fetched again for the current city.
     */
    private Runnable showBrandRunnable = new Runnable() {
        @Override
        public void run() {
            if (brandWindow == null && items != null) {
                View dialogView =
                        LayoutInflater.from(activity).inflate(R.layout.appraise_dialog_list_view, null);
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                brandWindow = new PopupWindow(dialogView, screenWidth, screenHeight, true);
                brandWindow.setOutsideTouchable(true);
                brandWindow.setAnimationStyle(R.style.PopupAnimation);
                brandWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                brandWindow.setContentView(dialogView);
                brandWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        brandWindow.dismiss();
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                    }
                });

                RelativeLayout dialogListRl = (RelativeLayout) dialogView.findViewById(R.id.dialogListRl);
                RecyclerView dialogRv = (RecyclerView) dialogView.findViewById(R.id.dialogListRv);
                RelativeLayout dialogListRvRl = (RelativeLayout) dialogView.findViewById(R.id.dialogListRvRl);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.6));
                dialogListRvRl.setLayoutParams(lp);
                dialogListRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                        brandWindow.dismiss();
                    }
                });
                dialogRv.setLayoutManager(new LinearLayoutManager(activity));

                brandAdapter = new BrandSortAdapter(R.layout.appraise_service_sort_simple_item, R.layout.appraise_service_sort_simple_item_header, brandSections);
                View headerVIew =
                        LayoutInflater.from(activity).inflate(R.layout.appraise_service_sort_simple_item, null);
                headerVIew.findViewById(R.id.image).setVisibility(View.GONE);
                TextView headerTextView = (TextView) headerVIew.findViewById(R.id.sortByRecommendText);
                headerTextView.setText("全部品牌");
                headerVIew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LCAppraiseFragment.this.filterLayout.clearFilterColor();
                        LCAppraiseFragment.this.filterLayout.onBrandSelect(LCAppraiseFragment.this.activity.getResources().getString(R.string.appraise_service_brand));
                        brandId = -1;
                        brandWindow.dismiss();
                        LCAppraiseFragment.this.loadComments();
                    }
                });
                dialogRv.setAdapter(brandAdapter);

                // Clicks come only from the sortByRecommend child, which convert registers and
                // convertHead does not, so header rows cannot be chosen. position indexes
                // brandSections, headers included.
                brandAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            case R.id.sortByRecommend:
                                LCAppraiseFragment.this.filterLayout.clearFilterColor();
                                AppraiseAssembleBean assembleBean = brandSections.get(position).t;
                                LCAppraiseFragment.this.filterLayout.onBrandSelect(assembleBean.getBrandName());
                                brandId = assembleBean.getId();
                                brandWindow.dismiss();
                                LCAppraiseFragment.this.loadComments();
                                break;
                            default:
                                break;
                        }
                    }
                });

                HttpClient httpClient = HttpClient.getInstance();
                JSONObject body = new JSONObject();
                try {
                    // The brand list is limited to the current city only when a positive cityId is
                    // set.
                    if (cityId > 0) {
                        body.put("cityId", cityId);
                    }
                    String requestUrl = AppSession.getInstance().getSoaUrl() + "car/getFirstLevelBrandType";
                    httpClient.post(requestUrl, body.toString(), new JsonResponseCallback() {
                        @Override
                        protected void onError(String errorMsg) {
                            super.onError(errorMsg);
                        }

                        @Override
                        public void onRawResponse(String res) {
                            if (StringUtils.isNotEmpty(res)) {
                                try {
                                    // Rebuilt as the "all brands" row (id -1), then a pinyin
                                    // header and that group's brands for each group. Groups with 2
                                    // and 1 brands give 1 + (1+2) + (1+1) = 6 entries.
                                    brandSections.clear();
                                    AppraiseBrandInfoBean brandInfo = JsonUtils.fromJson(res,AppraiseBrandInfoBean.class);
                                    brandSections.add(new AppraiseSectionBean(new AppraiseAssembleBean("全部品牌", -1, "", false)));
                                    for (int i = 0; i < brandInfo.getResult().size(); i++) {
                                        brandSections.add(new AppraiseSectionBean(true, brandInfo.getResult().get(i).getPinYin()));

                                        AppraiseBrandInfoBean.ResultBean resultBean = brandInfo.getResult().get(i);
                                        for (int j = 0; j < resultBean.getResults().size(); j++) {
                                            String name = resultBean.getResults().get(j).getBrandName();
                                            String imgUrl = resultBean.getResults().get(j).getImgUrl();
                                            int id = resultBean.getResults().get(j).getId();
                                            brandSections.add(new AppraiseSectionBean(new AppraiseAssembleBean(name,id, imgUrl, false)));
                                        }

                                    }

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecyclerView.Adapter mAdapter = brandAdapter;
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Shows the window and notifies the adapter, so the checkmark follows the current
            // brandId.
            if (brandWindow != null && !brandWindow.isShowing() && filterLine != null) {
                showPopup(brandWindow, filterLine, 0, 0);
                brandWindow.update();
                RecyclerView.Adapter mAdapter = brandAdapter;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * View references for one comment row. A new holder is made on every bind, because
     * createCommentView always inflates a new row.
     */
    private static class CommentHolder {
        LinearLayout title;
        TextView activityTitle;
        View titleLine;
        TextView userCarBrandText;
        TextView nickName;
        CircleImageView userImage;
        TextView commentContent;
        TextView commentTime;
        TextView commentSavePrice;
        TextView shopName;
        TextView marketPrice;
        MultyPicRadioView pictureList;
        ThumbupView interactionLayout;
    }

    /**
     * Adapter over items. Ads are drawn by FeedAdRenderer2 by image mode, and comments are
     * inflated from item_appraise_fragment.
     */
    private class CommentAdapter extends BaseAdapter {


        private static final int TYPE_COMMENT = 0;
        private static final int TYPE_AD_GROUP_PIC = 1;
        private static final int TYPE_AD_SMALL_PIC = 2;
        private static final int TYPE_AD_LARGE_PIC = 3;
        private static final int TYPE_AD_VIDEO = 4;
        private static final int TYPE_RESERVED = 5;
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // A ListView needs every returned type to be below this count; TYPE_RESERVED is 5,
            // which covers types 0 to 4.
            return TYPE_RESERVED;
        }

        @Override
        public int getItemViewType(int position) {
            // Image modes 2, 3, 4 and 5 map to small, large, group and video layouts. An ad with
            // any other mode falls back to TYPE_COMMENT, and getView then returns an empty View
            // for it.
            if (getItem(position) instanceof TTFeedAd) {
                TTFeedAd ad = (TTFeedAd)getItem(position);
                if (ad == null) {
                    return TYPE_COMMENT;
                }
                if (ad.getImageMode() == 2) {
                    return TYPE_AD_SMALL_PIC;
                } else if (ad.getImageMode() == 3) {
                    return TYPE_AD_LARGE_PIC;
                } else if (ad.getImageMode() == 4) {
                    return TYPE_AD_GROUP_PIC;
                } else if (ad.getImageMode() == 5) {
                    return TYPE_AD_VIDEO;
                }
            }
            return TYPE_COMMENT;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItem(position) instanceof TTFeedAd) {
                // The renderer is a singleton, so its context is set on every call before the ad
                // view is built; "14004" is passed through to it unchanged.
                FeedAdRenderer2 feedAdRenderer = FeedAdRenderer2.getInstance();
                feedAdRenderer.setContext(LCAppraiseFragment.this.getContext());
                TTFeedAd ad = (TTFeedAd) getItem(position);
                switch (getItemViewType(position)) {
                    case TYPE_AD_GROUP_PIC:
                        return  feedAdRenderer.getGroupPicView(convertView,parent,
                                R.layout.listitem_ad_group_pic,ad,"14004");
                    case TYPE_AD_SMALL_PIC:
                        return  feedAdRenderer.getSmallPicView(convertView,parent,
                                R.layout.listitem_ad_small_pic,ad,"14004");
                    case TYPE_AD_LARGE_PIC:
                        return  feedAdRenderer.getLargePicView(convertView,parent,
                                R.layout.listitem_ad_large_pic,ad,"14004");
                    case TYPE_AD_VIDEO:
                        return  feedAdRenderer.getVideoView(convertView,parent,
                                R.layout.listitem_ad_large_video,ad,"14004");
                    case TYPE_COMMENT:
                    default:
                        return new View(parent.getContext());
                }
            } else {
                // Any item that is not an ad is cast to CommentModel; items holds only these two
                // kinds.
                return createCommentView(convertView,parent, position,(CommentModel)getItem(position));
            }
        }

        /**
         * convertView is not reused, so each call inflates and binds a new row. It also logs the
         * position and data at error level on every bind.
         */
        private View createCommentView(View convertView, ViewGroup parent, final int position, final CommentModel data) {
            Logger.logError("getView position="+position+", data:"+data.toString());
            CommentHolder holder;
            holder = new CommentHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_appraise_fragment, null);
            holder.title = (LinearLayout)convertView.findViewById(R.id.title);
            holder.activityTitle = (TextView)convertView.findViewById(R.id.activityTitle);
            holder.titleLine = convertView.findViewById(R.id.titleLine);
            holder.userCarBrandText = (TextView)convertView.findViewById(R.id.userCarBrandText);
            holder.nickName = (TextView)convertView.findViewById(R.id.nickName);
            holder.userImage = (CircleImageView)convertView.findViewById(R.id.userImage);
            holder.commentContent = (TextView)convertView.findViewById(R.id.commentContent);
            holder.commentTime = (TextView)convertView.findViewById(R.id.commentTime);
            holder.commentSavePrice = (TextView)convertView.findViewById(R.id.commentSavePrice);
            holder.shopName = (TextView)convertView.findViewById(R.id.shopName);
            holder.marketPrice = (TextView)convertView.findViewById(R.id.marketPrice);
            holder.pictureList = (MultyPicRadioView)convertView.findViewById(R.id.pictureList);
            holder.interactionLayout = (ThumbupView) convertView.findViewById(R.id.interactionLayout);
            holder.pictureList.setMaxChildCount(9);// 维修评价九宫格图

            String carName = data.carName;
            if (StringUtils.isEmpty(carName)) {
                // An empty car name is shown with a fallback text instead.
                carName = "未知";
            }
            holder.title.setVisibility(View.GONE);
                holder.titleLine.setVisibility(View.GONE);

            // The title click opens the strategy page only on the first row; every other row gets
            // a null listener, so the listener on a recycled row is cleared.
            holder.activityTitle.setOnClickListener(position == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.sendEvent(activity, "index_20rmbcampaign");
                    NewWebViewActivity.launch(activity, "file://local/webapp/index.html#order/strategy");
                }}:null);

            holder.userCarBrandText.setText(activity.getResources().getString(
                    R.string.home_car_brand, " " + carName));

            holder.nickName.setText(data.nickname);
            setSummary(holder.commentContent, data.content);
            holder.shopName.setText(data.shopName);

            // The thumbup view reads its counts from the model. A tap on its comment button opens
            // the same detail URL as a row tap.
            holder.interactionLayout.setThumbupCountAndCommentCount(data,new ThumbupView.ThumbupClickListener() {
                @Override
                public void onCommentClick() {
                        if (data != null) {
                            EventTracker.sendEvent(activity, "晒单评论详情");
                            String url = AppSession.getInstance().getBaseUrl() +  "webapp/comment/detail?id=" + data.id;
                            openCommentDetail(url);
                        }
                        EventTracker.sendEvent(activity, data.id);

                }
            });
            holder.commentSavePrice.setText(activity.getResources().getString(R.string.home_save_price, data.savePrice));
            holder.marketPrice.setText(activity.getResources().getString(R.string.home_cost, " " + data.actualPrice));
            holder.commentTime.setText(StringUtils.formatTime(data.commentDate));
            // The avatar is loaded through Glide only when a portrait URL is present; otherwise
            // the layout's image stays.
            if (!StringUtils.isEmpty(data.portrait)) {
                Glide.with(activity).load(data.portrait).into(holder.userImage);
            }
            // The picture index reported by the grid is passed on, so the preview opens on the
            // tapped image.
            holder.pictureList.setOnPictureClickCallBack(new MultyPicRadioView.OnPictureClickListener() {
                @Override
                public void onPictureClick(int position) {
                    openImagePreview(data.pictures, position);
                }
            });
            bindPictures(data, holder);

            return convertView;
        }
    }

    /**
     * Creates the sort window once through AppraiseSortPopup, passing the current orderType and
     * list height. A choice updates the sort label (cleared for recommended), stores orderType and
     * reloads from page 1.
     */
    private Runnable showSortRunnable = new Runnable() {
        @Override
        public void run() {
            if (sortWindow == null && items != null) {
                sortWindow = sortPopupHelper.createPopup(activity, orderType, listView.getHeight(),
                        new SortListener() {

                            @Override
                            public void onSortSelected(int sort) {
                                switch (sort) {
                                    case SORT_TIME:
                                        filterLayout.onSortSelect(activity.getResources().getString(R.string.appraise_service_time_sort));
                                        break;
                                    case SORT_RECOMMEND:
                                        filterLayout.onSortSelect(null);
                                        break;
                                    default:
                                        break;
                                }
                                orderType = sort;
                                loadComments();
                            }

                            @Override
                            public void onDismiss2() {
                                LCAppraiseFragment.this.filterLayout.clearFilterColor();
                            }
                        });
            }
            // The window is shown only when it exists, is not already showing and the anchor line
            // was found.
            if (sortWindow != null && !sortWindow.isShowing() && filterLine != null) {
                showPopup(sortWindow, filterLine, 0, 0);
                sortWindow.update();
            }
        }
    };

    /**
     * 品牌选择popupwindow的adapter
     *
     */
    public class BrandSortAdapter extends BaseSectionQuickAdapter<AppraiseSectionBean, BaseViewHolder> {


        public BrandSortAdapter(int layoutResId, int sectionHeadResId, List<AppraiseSectionBean> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppraiseSectionBean item) {
            // A row is selected when its id equals brandId, so the "all" row with id -1 is checked
            // while no brand filter is set.
            AppraiseAssembleBean entity = item.t;

            if (brandId == entity.getId()) {
                //选中状态，显示：对号、字体变红
                helper.setTextColor(R.id.sortByRecommendText, ContextCompat.getColor(activity, R.color.service_red));
                helper.setVisible(R.id.sortByRecommendImg, true);
            } else {
                helper.setTextColor(R.id.sortByRecommendText, ContextCompat.getColor(activity, R.color.service_black333));
                helper.setVisible(R.id.sortByRecommendImg, false);
            }
            helper.setText(R.id.sortByRecommendText, entity.getBrandName());

            // The "all" row has no logo; every other row shows its image and loads it through
            // Glide with center crop.
            if (-1 == entity.getId()) {
                helper.setVisible(R.id.image, false);
            } else {
                helper.setGone(R.id.image, true);

                ImageView brandImage = (ImageView) helper.getView(R.id.image);
                Glide.with(mContext).load(entity.getImgUrl()).centerCrop().into(brandImage);
            }
            // Registers the row's click target; the popup's child-click listener receives it.
            helper.addOnClickListener(R.id.sortByRecommend);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, AppraiseSectionBean item) {
            // Header rows show the group's pinyin title and no image.
            helper.setText(R.id.sortByRecommendText, item.header);
            helper.setVisible(R.id.image, false);
        }
    }

    class CitySortAdapter extends BaseQuickAdapter<AppraiseCitysBean.ResultBean.AllBean, BaseViewHolder> {

        public CitySortAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppraiseCitysBean.ResultBean.AllBean item) {
                AppraiseCitysBean.ResultBean.AllBean entity = item;
                if (entity != null) {
                    // A row is selected when its code equals cityId, so the "all" row with code -1
                    // is checked while no city filter is set.
                    if (entity.getCode() == cityId) {
                        //选中状态，显示：对号、字体变红
                        helper.setTextColor(R.id.sortByRecommendText, ContextCompat.getColor(activity, R.color.service_red));
                        helper.setVisible(R.id.sortByRecommendImg, true);
                    } else {
                        helper.setTextColor(R.id.sortByRecommendText, ContextCompat.getColor(activity, R.color.service_black333));
                        helper.setVisible(R.id.sortByRecommendImg, false);
                    }
                    helper.setText(R.id.sortByRecommendText, entity.getName());
                    helper.setVisible(R.id.image, false);
                    helper.addOnClickListener(R.id.sortByRecommendImg);
                }
        }
    }

    /**
     * Runs a full first-page load for a city pushed by CityChangeNotifier. It sets the label and
     * cityId from info, and replaces cities with just this city until the popup is rebuilt and
     * fetches the full list. The request is the same as in loadComments, with info.code as cityId
     * when positive.
     */
    public void loadCity(CityInfo info) {
        loadingView.startLoading();
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        filterLayout.clearFilterColor();
        filterLayout.onCitySelect(info.name);
        cityId = info.code;
        cities.clear();
        AppraiseCitysBean.ResultBean.AllBean allBeen = new AppraiseCitysBean.ResultBean.AllBean();
        allBeen.setCode(info.code);
        allBeen.setName(info.name);
        cities.add(allBeen);
        String url = AppSession.getInstance().getSoaUrl() + "ord_comment/getOrderHyperCommentList";
        JSONObject paramsObj = new JSONObject();
        try {
            items.clear();
            pageNumber = 1;
            paramsObj.put("minResultCount", 5);
            paramsObj.put("recommended", false);
            JSONObject page = new JSONObject();
            page.put("currentPage", pageNumber);
            page.put("pageSize", 10);
            paramsObj.put("page", page);
            paramsObj.put("commentOrderByType", orderType);
            if (brandId > 0) {
                paramsObj.put("brandId", brandId);
            }
            if (cityId > 0) {
                paramsObj.put("cityId", info.code);
            }
            paramsObj.put("token", LoginCacheHelper.getUserToken());
            HttpClient.getInstance().post(url, paramsObj.toString(), new JsonResponseCallback() {

                @Override
                public void onError(String errorMsg) {
                    onLoadFailed();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.showLoadResult(LoadingResult.EMPTY);
                        }
                    }, 50);
                }

                @Override
                protected void onData(JSONObject data) {
                    showCommentList(data);
                    finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCityChanged(CityInfo info) {
        // The window references are set to null without being dismissed, so the next tap on each
        // tab builds a new popup with fresh data.
        if (brandWindow != null) {
            brandWindow = null;
        }
        if (sortWindow != null) {
            sortWindow = null;
        }
        if (cityWindow != null) {
            cityWindow = null;
        }
        loadCity(info);
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Same reset as a city change; the reload then sends the current login token.
        if (brandWindow != null) {
            brandWindow = null;
        }
        if (sortWindow != null) {
            sortWindow = null;
        }
        if (cityWindow != null) {
            cityWindow = null;
        }
        loadComments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for views, dialogs and navigation; initViews and the popups read it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated once and kept across view recreation. It is removed from any old
        // parent first because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lcappraise, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are added here and removed in onDestroyView, so they stay in pairs with the
        // view's life.
        LoginManager.getInstance().addListener(this);
        CityChangeNotifier.getInstance().addObserver(this);

        // Must come before loadComments, since the posted page handling calls loadAds, which uses
        // adNative.
        adNative = AdManager.getInstance().createAdNative(getActivity());

        initViews();
        loadComments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().removeListener(this);
        CityChangeNotifier.getInstance().removeObserver(this);
        if (handler != null) {
            // Removes every pending post on this handler, including delayed list updates, ad
            // refreshes and refresh completion.
            handler.removeCallbacksAndMessages(null);
        }
        if (loadingView != null) {
            loadingView.destroyView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // While hidden, the refresh indicator is closed and any open popup dismissed.
        setUserVisibleHint(!hide);
        if(hide){
            finishRefresh();//关闭小圆圈
            dismissPopups();//关闭气泡
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view with "14004" on every resume.
        SensorsTracker.trackPageView("14004");
    }

    /**
     * Pull-down reload with the current filters. It matches loadComments except that it does not
     * restart the loading animation, and it clears items again when data arrives.
     */
    public void refreshComments() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        String url = AppSession.getInstance().getSoaUrl() + "ord_comment/getOrderHyperCommentList";
        JSONObject paramsObj = new JSONObject();
        try {
            items.clear();
            pageNumber = 1;
            paramsObj.put("minResultCount", 5);
            paramsObj.put("recommended", false);
            JSONObject page = new JSONObject();
            page.put("currentPage", pageNumber);
            page.put("pageSize", 10);
            paramsObj.put("page", page);
            paramsObj.put("commentOrderByType", orderType);
            if (brandId > 0) {
                paramsObj.put("brandId", brandId);
            }
            if (cityId > 0) {
                paramsObj.put("cityId", cityId);
            }
            paramsObj.put("token", LoginCacheHelper.getUserToken());
            HttpClient.getInstance().post(url, paramsObj.toString(), new JsonResponseCallback() {

                @Override
                public void onError(String errorMsg) {
                    onLoadFailed();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.showLoadResult(LoadingResult.EMPTY);
                        }
                    }, 50);
                }

                @Override
                protected void onData(JSONObject data) {
                    items.clear();
                    showCommentList(data);
                    // Runs right away, before the 100 ms task that showCommentList posted. It
                    // therefore sees empty items, the counters just reset and the new
                    // lastBatchSize: with a 10-item page this gives loadHeight 10 and one ad
                    // request.
                    loadAds();
                    finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies counts changed elsewhere to the comment with the given id when module is 1. Every
     * matching CommentModel is updated in place, and the list is redrawn.
     */
    public void onCommentUpdated(Bundle args) {
        if (args != null) {
            int module = args.getInt("module");
            if (module == 1) {
                if (CollectionUtils.isNotEmpty(items)) {
                    String id = args.getString("id");
                    for (int i = 0; i < items.size(); i++) {
                        Object item = items.get(i);
                        if (item instanceof CommentModel) {
                            CommentModel comment = (CommentModel) item;
                            if (comment.id.equals(id)) {
                                comment.commentCount = args.getInt("commentCount");
                                comment.thumbupCount = args.getInt("thumbupCount");
                                comment.alreadyThumbuped = args.getBoolean("alreadyThumbuped");
                            }
                        }
                    }
                    if (null != listView) {
                        listView.notifyDataChanged();
                    }
                }
            }
        }
    }
    public void showPopup(PopupWindow popupWindow, View anchor, int xOff, int yOff) {
        // From API 24 the popup height is set to the space between the anchor's bottom and the
        // screen bottom, so a 1920 px screen with the anchor ending at 400 gives 1520. Earlier
        // versions keep the full-screen height set at construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect drawingRect = new Rect();
            anchor.getGlobalVisibleRect(drawingRect);
            popupWindow.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - drawingRect.bottom);
            popupWindow.showAsDropDown(anchor, xOff, yOff);

        } else {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }
}
