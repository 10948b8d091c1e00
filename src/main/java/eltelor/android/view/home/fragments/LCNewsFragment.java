/*
 * Shows a pull-to-refresh list of news articles fetched over HTTP, with feed ads mixed in. Network
 * callbacks parse the JSON into NewsModel lists and hand them to dispatchList. dispatchList posts
 * them to the handler, which replaces (refresh) or appends to (load more) the shared items list,
 * pushes it to the adapter and then calls insertFeedAds. The release_time of the last parsed
 * article, lastReleaseTime, is the cursor sent by load-more requests. It is saved to prefs on
 * pause and read back after the list was shown from cache. A refresh timestamp in prefs decides
 * whether opening or re-showing the fragment hits the network or uses the cached list.
 */
package eltelor.android.view.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragment;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.home.adapter.NewsListAdapter;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AdManager;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.JsonUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshBase;
import eltelor.android.view.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCNewsFragment extends BaseFragment {

    /**
     * Five minutes (300000 ms). shouldRefresh and onHiddenChanged compare it against the time
     * stored under prefs_article_last_refresh_time.
     */
    private static final long refreshIntervalMillis = 5 * 60 * 1000;
    /**
     * Bundle key under which dispatchList stores the parsed list and the handler reads it back.
     */
    private static final String dataListKey = "key_data_list";
    private Activity activity;
    /**
     * The three message codes are consecutive, distinct values, so the handler's switch can tell
     * refresh, load-more and empty apart.
     */
    private final static int MSG_REFRESH = 0x00010001;
    private final static int MSG_LOAD_MORE = 0x00010001 + 1;
    private final static int MSG_EMPTY = 0x00010001 + 2;
    private View marginView;

    protected PullToRefreshListView listView;
    protected NewsListAdapter adapter;
    protected LoadingView loadingView;

    /**
     * Cursor for paging: the release_time of the last article parsed, sent as last_time by
     * loadMore and saved on pause as prefs_article_cache_time.
     */
    long lastReleaseTime = 0;
    private View rootView;
    /**
     * Set when the list was filled from cache, so the next loadMore takes the cursor saved in
     * prefs instead of the in-memory value. It is cleared after that first use and on pause.
     */
    private boolean cacheTimeNeedsLoad;
    private TTAdNative adNative;

    /**
     * Ad placement state read by insertFeedAds. lastBatchSize is the number of news items in the
     * latest batch. adCount counts inserted ads, failedAdCount counts failed ad loads, and
     * adInterval is the number of news rows between ads, which the ad config overwrites.
     */
    int lastBatchSize = 0;
    int adCount = 0;
    int failedAdCount  =0;
    int adInterval = 10;
    /**
     * Shared row list of NewsModel and TTFeedAd objects handed to the adapter. Positions here must
     * match list rows, because the click handler and the ad insertion index both use them.
     */
    ArrayList<Object> items = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                // A refresh replaces every row and resets both ad counters, so ad spacing starts
                // again from the top. The early return on an empty list still runs the finally
                // block, so the pull indicator is always released.
                case MSG_REFRESH:
                    if (data != null) {
                        try {
                            final ArrayList<NewsModel> newsArr = (ArrayList<NewsModel>) data.getSerializable(dataListKey);
                            if (newsArr == null || newsArr.size() <= 0) {
                                return;
                            }
                            items.clear();
                            items.addAll(newsArr);
                            lastBatchSize = newsArr.size();
                            adCount = 0;
                            failedAdCount = 0;
                            Logger.logError("newsArr=====" + JSON.toJSON(items));
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            insertFeedAds();
                            loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
                        } catch (Exception e)

                        {
                            e.printStackTrace();
                        } finally

                        {
                            finishRefresh();
                        }

                    }
                    break;

                // Load-more appends rows and keeps the ad counters, so insertFeedAds continues the
                // spacing after the ads already placed.
                case MSG_LOAD_MORE:
                    if (data != null) {
                        final ArrayList<NewsModel> newsArr = (ArrayList<NewsModel>) data.getSerializable(dataListKey);
                        if (newsArr != null && newsArr.size() > 0) {
                            items.addAll(newsArr);
                            lastBatchSize = newsArr.size();
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            insertFeedAds();

                            loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
                        }
                    }
                    finishRefresh();
                    break;
                case MSG_EMPTY: {
                    finishRefresh();
                    loadingView.showLoadResult(LoadingView.LoadingResult.EMPTY);
                }
            }
        }
    };

    /**
     * Appends each non-null object as a NewsModel. Because it overwrites lastReleaseTime with the
     * final element's release_time, parsing the top list and then the article list leaves the
     * cursor at the last article. If the article list is empty, the cursor comes from the top list
     * instead.
     */
    private void parseNewsInto(ArrayList<NewsModel> items, JSONArray newsArray) {
        if (newsArray != null && newsArray.length() > 0) {
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject newsObj = newsArray.optJSONObject(i);
                if (newsObj != null) {
                    NewsModel news = parseNews(newsObj);
                    if (i == newsArray.length() - 1) {
                        lastReleaseTime = newsObj.optLong("release_time");
                    }
                    items.add(news);
                }
            }
        }
    }

    /**
     * Leaves preview_list_img untouched when the array is null or empty. Otherwise it replaces the
     * list with the array's entries, read as strings.
     */
    private void parsePreviewImages(NewsModel newsModel, JSONArray previewArray) {
        if (newsModel != null && previewArray != null && previewArray.length() > 0) {
            newsModel.preview_list_img = new ArrayList<>();
            for (int i = 0; i < previewArray.length(); i++) {
                String url = previewArray.optString(i);
                newsModel.preview_list_img.add(url);
            }
        }
    }

    @SuppressLint("InflateParams")
    private View createView(LayoutInflater inflater) {
        // Inflated without a parent; onCreateView reuses this one root across view recreations.
        rootView = inflater.inflate(R.layout.layout_news_list, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
        loadingView = (LoadingView) rootView.findViewById(R.id.contentLayout);
        adNative = AdManager.getInstance().createAdNative(getActivity());
        loadingView.initView(new LoadingView.OnStatusClickListener() {
            @Override
            public void onEmptyClick(View view) {
                loadingView.startLoading();
                refreshData();
            }
        });

        marginView = rootView.findViewById(R.id.view_margin);
        // On API 23 and above the margin view is given the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DisplayUtils.getStatusBarHeight(getContext()));
            marginView.setLayoutParams(params);
        }

        // The adapter starts with no items. The handler supplies the list later through setItems.
        adapter = new NewsListAdapter(getActivity(), null, "news");
        listView.setAdapter(adapter);
        // BOTH enables pull down, which calls refreshData, and pull up, which calls loadMore.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setPullToRefreshOverScrollEnabled(false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a NewsModel at position i opens an article, so tapping an ad row does
                // nothing here. An out-of-range index or a failed cast is caught and only printed.
                if (!CollectionUtils.isEmpty(items)) {
                    try {

                        Object o = items.get(i);
                        if (o != null && o instanceof NewsModel) {
                            NewsModel model = (NewsModel) adapterView.getItemAtPosition(i);
                            EventTracker.sendEvent(getActivity(), model.id + "");
                            String url = AppSession.getInstance().getBaseUrl() + "article/detail?id=" + model.id;
                            openArticle(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    @NonNull
    private NewsModel parseNews(JSONObject newsObj) {
        NewsModel newsModel = new NewsModel();
        newsModel.id = newsObj.optInt("id");
        newsModel.is_top = newsObj.optInt("is_top");
        newsModel.type = newsObj.optString("type");
        newsModel.share_url = newsObj.optString("share_url");
        newsModel.source = newsObj.optString("source");
        newsModel.label = newsObj.optString("label");
        newsModel.author = newsObj.optString("author");
        newsModel.preview_img = newsObj.optString("preview_img");
        newsModel.preview_type = newsObj.optInt("preview_type");
        newsModel.preview_large_img = newsObj.optString("preview_large_img");

        parsePreviewImages(newsModel, newsObj.optJSONArray("preview_list_img"));

        newsModel.title = newsObj.optString("title");
        newsModel.page_view = newsObj.optInt("page_view");
        return newsModel;
    }

    private void openArticle(String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
                NewWebViewActivity.launch(getActivity(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requests the next page of 10 articles older than lastReleaseTime. On error it shows the
     * empty state only when nothing is displayed and no cache exists.
     */
    private void loadMore() {
        if (cacheTimeNeedsLoad) {
            lastReleaseTime = PrefsHelper.getDefaultLong(BaseApplication.getAppContext(), "prefs_article_cache_time", 0l);
            cacheTimeNeedsLoad = false;
        }
        // AppSession.isDebug selects the staging host instead of the production one.
        String url = (AppSession.isDebug ? "http://news.cars-staging.example/article/list?last_time=" : "https://news.cars-app.example/article/list?last_time=") + lastReleaseTime + "&limit=10";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appCode", "600");
        try {
            HttpClient.getInstance().request(
                    url, headers,
                    new JsonResponseCallback() {
                        @Override
                        public void onError(String errorMsg) {
                            if (adapter.isEmpty() && !hasCache()) {
                                handler.sendEmptyMessage(MSG_EMPTY);
                            }
                            finishRefresh();
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            // parseLoadMoreList may return null. dispatchList turns null into the
                            // empty or no-op path rather than a load-more message.
                            ArrayList<NewsModel> items = parseLoadMoreList(data.toString());
                            dispatchList(items, true);
                            finishRefresh();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //===============数据加载刷新================
    private boolean shouldRefresh() {
        long lastRefreshTime = PrefsHelper.getDefaultLong(BaseApplication.getAppContext(), "prefs_article_last_refresh_time", 0l);
        if (System.currentTimeMillis() - lastRefreshTime >= refreshIntervalMillis) {
            //保存当前时间
            PrefsHelper.putDefaultLong(BaseApplication.getAppContext(), "prefs_article_last_refresh_time", System.currentTimeMillis());
            //清缓存
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(), "prefs_article_cache", "");
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built once and kept. It is detached from any previous parent before being
        // returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = createView(inflater);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Schedules the pull indicator release so it does not stay spinning after the view is torn
        // down.
        finishRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logError("hidden_fragment");
        // On becoming visible it refreshes if five minutes have passed or the list is empty,
        // stamping the time itself. Unlike shouldRefresh, it leaves the cache untouched.
        if (!hidden) {
            long lastRefreshTime = PrefsHelper
                    .getDefaultLong(BaseApplication.getAppContext(),
                            "prefs_article_last_refresh_time", 0l);
            boolean shouldRefresh = System.currentTimeMillis()
                    - lastRefreshTime >= refreshIntervalMillis;
            if ((shouldRefresh || (adapter != null && adapter.isEmpty()))) {
                loadingView.startLoading();
                refreshData();
                PrefsHelper
                        .putDefaultLong(BaseApplication.getAppContext(),
                                "prefs_article_last_refresh_time",
                                System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the cursor for a later cache-based load-more. Clearing the flag makes the
        // in-memory cursor win until cache is loaded again.
        saveLastReleaseTime();
        cacheTimeNeedsLoad = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsTracker.trackPageView("14001");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First display: if a refresh is due, show the spinner and fetch. Otherwise show the
        // cached list, which itself falls back to fetching when the cache is empty.
        if (shouldRefresh() == true) {
            loadingView.startLoading();
            refreshData();
        } else {
            loadCache();
        }
    }

    /**
     * Accepts only statusCode 200, which also stamps the refresh time. It returns null for any
     * other status, an empty or missing result array, or a parse error. Like parseNewsInto, it
     * moves the cursor to the last element's release_time.
     */
    private ArrayList<NewsModel> parseLoadMoreList(String resultStr) {
        ArrayList<NewsModel> items = null;
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            if (jsonObject.optInt("statusCode") == 200) {
                saveLastRefreshTime();
                JSONArray array = jsonObject.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        NewsModel item = parseNews(object);
                        if (i == array.length() - 1) {
                            lastReleaseTime = object.optLong("release_time");
                        }
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }


    boolean hasCache(){
        String datas = PrefsHelper.getDefaultString(
                BaseApplication.getAppContext(), "prefs_article_cache");
        return !StringUtils.isEmpty(datas);
    }
    /**
     * Reads the ad config stored in prefs and takes its "191" object. The first entry's bannerType
     * must be 1 for ads to load, and adInterval comes from parseFrequency. If parsing throws, type
     * stays 0 and no ads are requested, though adInterval keeps its previous value.
     */
    public synchronized void insertFeedAds() {
        String s = PrefsHelper.getString5(getContext(), "buFeedAd", "frequencyManager");
        int type =  0;
        try {
            JSONObject jsonObject = new JSONObject(s).optJSONObject("191");
            List<HomeCommonModel> list  = HomeDataManager.parseHomeCommonList(jsonObject);
            if(!list.isEmpty()){
                HomeCommonModel model = list.get(0);
                type = model.bannerType;
            }

            adInterval = HomeDataManager.parseFrequency(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(1 == type) {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_AD_CODE_ID")
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(690, 388)
                    .setAdCount(1)
                    .build();

            int size = items.size();
            int sub = size - lastBatchSize > 0 ? (size - lastBatchSize) : 0; //list中数据减去新加载数据显示的数量，包含广告
            int mod = adCount * (adInterval + 1)  + failedAdCount * adInterval;//已插入广告所覆盖的条数
            if (sub >= mod) {
                // Rows not yet covered by ads plus the new batch. For example, after a refresh of
                // 10 rows with interval 10: sub=0, mod=0, part=10, lim=1, so one ad is requested.
                int part = sub - mod + lastBatchSize;

                if (part > 0) {
                    //计算出间隔条数需要嵌入多少条广告
                    int lim = part / adInterval;
                    if(lim >= 1){
                        for (int i = 0; i < lim; i++) {
                            //插入广告
                            adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                                @Override
                                public void onError(int i, String s) {
                                    // A failed load still counts as covering interval rows, so the
                                    // next successful ad skips past that block.
                                    failedAdCount += 1;
                                }

                                @Override
                                public void onFeedAdLoad(List<TTFeedAd> ads) {
                                    // Successful ad loads also release the pull indicator.
                                    finishRefresh();
                                    if (ads == null || ads.isEmpty()) {

                                        return;
                                    }
                                    for (TTFeedAd ad : ads) {
                                        if(getActivity() != null){
                                            ad.setActivityForDownloadApp(getActivity());
                                        }
                                        // Each earlier ad covers interval+1 rows and each failure
                                        // covers interval rows; the minus 1 puts the ad right
                                        // after the next block's last news row. With interval 10,
                                        // the first ad goes to index 10. After a load-more, 21
                                        // rows give sub=11, mod=11 and part=10, and the next ad
                                        // goes to index 21.
                                        int index = (adCount + 1) * (adInterval + 1)  + failedAdCount * adInterval - 1;
                                        items.add(index, ad);
                                        adCount++;
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                }
            }
        }
    }

    /**
     * Parses the refresh payload with the top list first and the article list after it. It returns
     * null for an empty string or malformed JSON.
     */
    protected ArrayList<NewsModel> parseRefreshList(String resultStr) {
        try {
            if (!StringUtils.isEmpty(resultStr)) {
                ArrayList<NewsModel> items = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(resultStr);
                JSONArray pickList = jsonObject.optJSONArray("article_list");
                JSONArray topList = jsonObject.optJSONArray("top_list");

                parseNewsInto(items, topList);
                parseNewsInto(items, pickList);

                return items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deserializes the cached list with a Gson TypeToken and dispatches it as a refresh, flagging
     * the cursor to be read from prefs. An empty cache triggers a network refresh instead.
     */
    protected void loadCache() {
        String datas = PrefsHelper.getDefaultString(BaseApplication.getAppContext(), "prefs_article_cache");
        if (!StringUtils.isEmpty(datas)) {
            Type type = new TypeToken<ArrayList<NewsModel>>() {
            }.getType();
            final ArrayList<NewsModel> newsArr = (ArrayList<NewsModel>) JsonUtils.fromJson(datas, type);
            cacheTimeNeedsLoad = true;
            dispatchList(newsArr, false);
        } else {
            refreshData();
        }
    }

    /**
     * A non-empty list goes to the handler in a Bundle as a refresh or load-more message. A null
     * or empty list only shows the empty state when nothing is displayed and no cache exists, and
     * it always releases the indicator.
     */
    private void dispatchList(ArrayList<NewsModel> items, boolean loadMore) {
        if (handler == null) {
            return;
        }
        //显示最新消息
        if (items != null && items.size() > 0) {
            Message message = Message.obtain();
            message.what = loadMore ? MSG_LOAD_MORE : MSG_REFRESH;
            Bundle data = new Bundle();
            data.putSerializable(dataListKey, items);
            message.setData(data);
            handler.sendMessage(message);
        } else {
            if (adapter.isEmpty() && !hasCache()) {
                handler.sendEmptyMessage(MSG_EMPTY);
            }
            finishRefresh();
        }
    }


    private void refreshData() {
        String url = AppSession.isDebug ? "http://news.cars-staging.example/article/refresh?ref_limit=10&top_limit=3" : "https://news.cars-app.example/article/refresh?ref_limit=10&top_limit=3";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appCode", "600");
        try {
            HttpClient.getInstance().request(
                    url, headers,
                    new JsonResponseCallback() {
                        @Override
                        public void onError(String errorMsg) {
                            if (adapter.isEmpty() && !hasCache()) {
                                handler.sendEmptyMessage(MSG_EMPTY);
                            }
                            finishRefresh();
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            // Without a "result" object it falls back to the cache if there is
                            // one. Otherwise dispatchList(null) takes its empty-list path.
                            JSONObject jsonObject = data.optJSONObject("result");
                            if (jsonObject != null) {
                                ArrayList<NewsModel> items = parseRefreshList(jsonObject.toString());
                                dispatchList(items, false);
                            } else if (hasCache()) {
                                loadCache();
                            } else {
                                dispatchList(null, false);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the pull indicator 800 ms later via the handler. Many paths call it, sometimes more
     * than once per request.
     */
    void finishRefresh() {

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }, 800);
        }
    }


    /**
     * Saves the cursor only when the list shows rows, so an empty screen never overwrites a stored
     * cursor.
     */
    public void saveLastReleaseTime() {
        if (adapter != null && !adapter.isEmpty()) {
            PrefsHelper.putDefaultLong(BaseApplication.getAppContext(), "prefs_article_cache_time", lastReleaseTime);
        }
    }

    /**
     * Called on every successful load-more response, which also postpones the next automatic
     * refresh by five minutes.
     */
    void saveLastRefreshTime() {
        PrefsHelper.putDefaultLong(getActivity(), "prefs_article_last_refresh_time", System.currentTimeMillis());
    }
}
