/*
 * Bottom tab bar for a home screen: it builds one equal-width tab view per HomeTabModel and tracks
 * the selected tab in currentTab. Tab data comes first from a JSON string cached in preferences
 * under "tabs", or from four built-in tabs if none is cached. downloadAllTabs later fetches the
 * icons for new JSON on a thread pool; only if every icon succeeds is that JSON cached and the bar
 * rebuilt, once the home tab is showing. Clicks, goToPage, a pending push index and the home check
 * during a rebuild report selection changes through TabChangeListener, which has no null check and
 * must be set before any of them run.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import eltelor.android.view.AppSession;
import eltelor.android.view.BuildConfigValues;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.tabs.HomeIconDownloader;
import eltelor.android.view.home.tabs.HomeIconModel;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONObject;

public class LCBHomeTabLayout extends LinearLayout {
    private final static String DEFAULT_TEXT_COLOR = "#545454";
    private final static String PID_HOME = "10000";
    private final static String PID_4S = "10018";
    private final static String PID_ARTICLE = "14001";
    private final static String PID_MY = "10022";

    /**
     * Debug builds point the home tab at the test host; release builds use the production host.
     * ARTICLES below switches the same way.
     */
    private static final String HOME = BuildConfigValues.DEBUG_FLAG ?
            "http://m.autoservice-test.example/webapp/index" : "https://m.autoservice.example/webapp/index";
    private static final String SHOPS = "file://local/webapp/index.html#services/index";
    private static final String ARTICLES = BuildConfigValues.DEBUG_FLAG ?
            "https://m.autoservice-test.example/article/index" : "https://m.autoservice.example/article/index";
    private static final String MY = "lrn://page/10022";

    /**
     * The selected tab. Clicks compare against it by absoluteUrl, goToPage by pageId, and
     * goToPushPage by reference, so an unchanged selection raises no callback.
     */
    private HomeTabModel currentTab;
    /**
     * Holds views in the same order as tabModelList, so a model's list index is also its view's
     * index for resetAllViewsByIndex.
     */
    private List<LCBTabView> tabViews = new ArrayList<>();
    private LinearLayout container;
    private TabChangeListener onTabChangeListener;

    private List<HomeTabModel> tabModelList;

    /**
     * Set by the download watcher thread when every icon downloaded. It stays true until
     * updateAllTabViews applies the cached tabs, so a rebuild that is skipped while away from home
     * can still run on a later call.
     */
    private boolean isDownloadComplete;
    /**
     * <p>
     * key:tab的数组型下标
     * <p>
     * value:每个tab对应的pageId
     */
    private SparseArray<String> pageIds = new SparseArray<>();
    /**
     * Time of the last accepted click, in epoch milliseconds. onTabViewClick uses it to ignore
     * clicks that come too soon after it.
     */
    private long lastClickTime;
    /**
     * Tab index requested by a push, or -1 for none. goToPushPage applies it once at the end of
     * the next refreshTabLayout and then resets it to -1.
     */
    private int pushIndex = -1;

    public LCBHomeTabLayout(Context context) {
        this(context, null);
    }

    public LCBHomeTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_home_tab_layout, this);
        container = (LinearLayout) findViewById(R.id.tab_container);

        final List<HomeTabModel> tabs = getInitTabList();
        // Page ids are filled right away so getTabInxByPageId can answer before the first layout
        // pass builds any views.
        initDefaultPageIds(tabs);
        // Building the views is posted to the UI queue, which gives the owner time to call
        // setOnTabChangeListener before goHomeIfNeed calls the listener.
        post(new Runnable() {
            @Override
            public void run() {
                refreshTabLayout(tabs);
            }
        });


    }

    private List<HomeTabModel> getInitTabList() {
        String tabStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "tabs");
        if (StringUtils.isNotEmpty(tabStr)) {
            try {
                JSONObject json = new JSONObject(tabStr);
                List<HomeTabModel> localTabs = HomeDataManager.parseTabs(json);
                sortAllTabs(localTabs);
                return localTabs;
            } catch (Exception e) {
                e.printStackTrace();
                //清空记录
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), "tabs", "");
            }
        }
        return getDefaultTabs();
    }

    /**
     * 获得默认Tab数据
     */
    private static List<HomeTabModel> getDefaultTabs() {

        Resources resources = BaseApplication.getInstance().getResources();
        List<HomeTabModel> tabs = new ArrayList<>();
        // Each default tab gets its fixed position, title, normal and selected icons, URL, text
        // colour and page id; the home tab is first.
        tabs.add(new HomeTabModel(0, resources.getString(R.string.home_tab_home),
                R.drawable.tab_bar_default_logo, R.drawable.tab_bar_click_logo, HOME, DEFAULT_TEXT_COLOR, PID_HOME));
        tabs.add(new HomeTabModel(1, resources.getString(R.string.home_tab_4s_shop),
                R.drawable.tab_bar_default_shop, R.drawable.tab_bar_click_shop, SHOPS, DEFAULT_TEXT_COLOR, PID_4S));
        tabs.add(new HomeTabModel(2, resources.getString(R.string.home_tab_hot_news),
                R.drawable.tab_bar_default_discover, R.drawable.tab_bar_click_discover, ARTICLES, DEFAULT_TEXT_COLOR, PID_ARTICLE));
        tabs.add(new HomeTabModel(3, resources.getString(R.string.home_tab_my),
                R.drawable.tab_bar_default_me, R.drawable.tab_bar_click_me, MY, DEFAULT_TEXT_COLOR, PID_MY));
        return tabs;
    }


    /**
     * 该方法用于当activity中新的tab数据下载成功后,判断本地是否将它最终写入本地,但是并没有规定返回的json是新的数据
     */
    public void downloadAllTabs(final JSONObject json) {
        try {
            List<HomeTabModel> tabModels = HomeDataManager.parseTabs(json);
            // An empty or unparseable tab list changes nothing: the cached JSON and the current
            // bar stay as they are.
            if (CollectionUtils.isNotEmpty(tabModels)) {
                //排序,设置有效的sequence
                sortAllTabs(tabModels);
                final List<HomeIconModel> allIconInfo = new ArrayList<>(); //所有图标信息的list
                // Each tab needs two icons, the normal one and the selected one. Both carry the
                // tab's index after sorting, so with four tabs the list holds eight entries,
                // indexes 0,0,1,1,2,2,3,3.
                for (int i = 0; i < tabModels.size(); i++) {
                    HomeTabModel tabModel = tabModels.get(i);
                    HomeIconModel defaultIcon = new HomeIconModel();
                    defaultIcon.index = i;
                    defaultIcon.downloadUrl = tabModel.iphoneImgUrl;
                    defaultIcon.selected = false;

                    HomeIconModel selectIcon = new HomeIconModel();
                    selectIcon.index = i;
                    selectIcon.downloadUrl = tabModel.imgUrlSelected;
                    selectIcon.selected = true;

                    allIconInfo.add(defaultIcon);
                    allIconInfo.add(selectIcon);
                }

                if (allIconInfo.size() > 0) {
                    // The raw JSON string is passed along so it can be cached only after every
                    // icon has succeeded.
                    startDownloadTask(allIconInfo, json.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownloadTask(final List<HomeIconModel> icons, final String json) throws Exception {
        // Up to five icons download at once; the completion service returns results in the order
        // they finish, not the order they were sent.
        ExecutorService threadPool = Executors.newFixedThreadPool(5);
        final CompletionService completionService = new ExecutorCompletionService(threadPool);
        for (int i = 0; i < icons.size(); i++) {
            completionService.submit(new HomeIconDownloader(icons.get(i)));
        }

        // Waiting on the futures is moved to a separate thread so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isComplete = true; // 是否全部下载成功
                    // It takes one result per submitted icon and stops at the first failure. With
                    // eight icons, if the third result to finish is false, the flag becomes false
                    // and the JSON is not cached.
                    for (int i = 0; i < icons.size(); i++) {
                        Future f = completionService.take();
                        // Each downloader's result is unboxed to a boolean. Any exception from
                        // take, get or the unboxing is caught below and leaves the flag false.
                        boolean isSucess = (boolean) f.get();
                        if (!isSucess) {
                            isComplete = false;
                            break;
                        }
                    }
                    isDownloadComplete = isComplete;
                    if (isDownloadComplete) {
                        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "tabs", json);
                        // Called on the watcher thread. updateAllTabViews only reads preferences
                        // and posts the view rebuild to the UI thread.
                        updateAllTabViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloadComplete = false;
                }
            }
        }).start();
    }


    public void initPushIndex(int position) {
        // Only stores the index. It takes effect on the next refreshTabLayout, and an index
        // outside the model list is ignored there.
        this.pushIndex = position;
    }


    public void updateAllTabViews() {
        if (!isDownloadComplete) return;
        // Away from the home tab the rebuild is deferred and isDownloadComplete stays true, so
        // calling this again after returning home applies the cached tabs.
        if (!isAtHomePage(currentTab)) return;
        String tabStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "tabs");
        if (StringUtils.isNotEmpty(tabStr)) {
            try {
                JSONObject json = new JSONObject(tabStr);
                final List<HomeTabModel> tabs = HomeDataManager.parseTabs(json);
                if (CollectionUtils.isNotEmpty(tabs)) {
                    sortAllTabs(tabs);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTabLayout(tabs);
                        }
                    });
                    // The flag is cleared as soon as the rebuild is queued, so repeated calls do
                    // not queue it twice.
                    isDownloadComplete = false; // 更新完成再将此项置为false
                }
            } catch (Exception e) {
                e.printStackTrace();
                //清空记录
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), "tabs", "");
            }
        }
    }

    public void refreshTabLayout(List<HomeTabModel> tabModels) {
        // Null or empty input leaves the current bar and all state untouched.
        if (tabModels == null || tabModels.size() <= 0)
            return;
        try {
            if (tabModelList == null) {
                tabModelList = new ArrayList<>(tabModels.size());
            }
            // The list is copied into tabModelList, so later changes to the caller's list do not
            // alter the bar.
            tabModelList.clear();
            tabModelList.addAll(tabModels);


            // Views, view list and page ids are all rebuilt from scratch, so stale tabs from an
            // earlier refresh cannot remain.
            container.removeAllViews();
            tabViews.clear();
            pageIds.clear();

            // Zero width with weight 1 gives every tab an equal share of the container's width.
            // One params object is shared by all children.
            LinearLayout.LayoutParams childParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            for (int i = 0; i < tabModels.size(); i++) {
                HomeTabModel homeTabModel = tabModels.get(i);
                // A null model is skipped but the index still advances, so views and page ids keep
                // the model list's index.
                if (homeTabModel == null) continue;
                final LCBTabView tabView = new LCBTabView(getContext(), homeTabModel, i);
                tabViews.add(tabView);
                container.addView(tabView, childParams);

                pageIds.put(i, homeTabModel.pageId);

                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTabViewClick(tabView);
                    }
                });

                // Runs per tab during the build, so a home tab is marked selected and every other
                // tab is cleared.
                goHomeIfNeed(tabView);
            }
            // Runs after the loop so that a pending push index wins over the home selection made
            // above.
            goToPushPage();
            invalidate();
        } catch (Exception e) {
            // Failures while building are logged and not rethrown; the bar may then be only partly
            // built.
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * 用于跳转到push指定的Tab下
     */
    private void goToPushPage() {
        // tabModelList is set before this call by refreshTabLayout, its only caller.
        if (pushIndex >= 0 && pushIndex < tabModelList.size()) {
            int index = pushIndex;
            // The index is cleared before use, so a push applies exactly once.
            pushIndex = -1;
            HomeTabModel data = tabModelList.get(index);
            if (data != null && currentTab != data) {
                currentTab = data;
                onTabChangeListener.onTabSelected(data);
                resetAllViewsByIndex(index);
            }
        }
    }

    private void goHomeIfNeed(LCBTabView view) {
        if (view == null || view.getData() == null)
            return;
        HomeTabModel data = view.getData();
        // A tab counts as home if its page id is the home id or its URL equals the session's index
        // URL.
        if (PID_HOME.equals(data.pageId) || AppSession.getInstance().getIndexUrl().equals(data.absoluteUrl)) {
            // The listener fires when nothing is selected yet, or when the tab matched home by URL
            // only. A tab with the home page id that replaces an existing selection is just marked
            // selected, with no callback.
            if (currentTab == null || !PID_HOME.equals(data.pageId)) {
                onTabChangeListener.onTabSelected(data);
                currentTab = data;
                view.setClick(true);
            } else {
                currentTab = data;
                view.setClick(true);
            }
        } else {
            view.setClick(false);
        }
    }

    /**
     * 初始化tabid集合,这时候有可能为空
     */
    private void initDefaultPageIds(List<HomeTabModel> tabModels) {
        if (CollectionUtils.isNotEmpty(tabModels)) {
            for (int i = 0; i < tabModels.size(); i++) {
                HomeTabModel homeTabModel = tabModels.get(i);
                if (homeTabModel == null) continue;
                pageIds.put(i, homeTabModel.pageId);
            }
        }
    }

    public void goToPage(String pageId) {
        if (StringUtils.isEmpty(pageId)) return;
        // Asking for the page already selected does nothing. This check compares the id untrimmed,
        // while the search below trims it.
        if (currentTab != null && pageId.equals(currentTab.pageId)) return;
        if (!CollectionUtils.isNotEmpty(tabModelList)) return;


        for (int i = 0; i < tabModelList.size(); i++) {
            HomeTabModel data = tabModelList.get(i);
            if (data != null && pageId.trim().equals(data.pageId)) {
                // Marks the selection as coming from the home fragment before the listener sees
                // the model.
                data.clickPosition = "homeFragment";
                currentTab = data;
                onTabChangeListener.onTabSelected(data);
                // Views are updated after the listener is called; an id with no match changes
                // nothing.
                resetAllViewsByIndex(i);
                break;
            }
        }
    }

    public boolean isAtHome() {
        return isAtHomePage(currentTab);
    }

    /**
     * 根据PageId返回对应的Tabbar 下标
     */
    public int getTabInxByPageId(String pageId) {
        // Page ids are looked up by key i for i from 0 up to the map's size. If a null model left
        // a gap in the keys, an id stored above that gap is not found.
        if (StringUtils.isNotEmpty(pageId) && pageIds != null) {
            for (int i = 0; i < pageIds.size(); i++) {
                String pageId2 = pageIds.get(i);
                if (pageId.trim().equals(pageId2))
                    return i;
            }
        }
        return -1;
    }

    public HomeTabModel getCurrentTab() {
        return currentTab;
    }

    public interface TabChangeListener {
        void onTabSelected(HomeTabModel data);
    }

    public void setOnTabChangeListener(TabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }


    private void resetAllViewsByIndex(int index) {
        if (tabViews == null || tabViews.size() == 0)
            return;
        for (int i = 0; i < tabViews.size(); i++) {
            LCBTabView tabView = tabViews.get(i);
            if (tabView == null) continue;
            tabView.setClick(i == index);
        }
    }

    //根据常量进行三个页面的判断
    public static boolean is4SPage(HomeTabModel data) {
        if (data == null)
            return false;
        // A tab is the shop page if its page id matches or its URL equals the local shop URL.
        return PID_4S.equals(data.pageId)
                || SHOPS.equals(data.absoluteUrl);
    }

    /**
     * 判断是否是文章页面，，PID_ARTICLE  14001
     */
    public static boolean isArticleListPage(HomeTabModel data) {
        if (data == null)
            return false;
        return PID_ARTICLE.equals(data.pageId)
                || (AppSession.getInstance().getHost() + "/article/index").equals(data.absoluteUrl);
    }

    public static boolean isAtHomePage(HomeTabModel data) {
        if (data == null) return false;
        return PID_HOME.equals(data.pageId) || AppSession.getInstance().getIndexUrl().equals(data.absoluteUrl);
    }


    //根据常量进行评论页面的判断
    public static boolean isCommontPage(HomeTabModel data) {
        if (data == null)
            return false;
        // Matches by either the fixed page id or the fixed local URL.
        return "10125".equals(data.pageId)
                || "file://local/webapp/index.html#10125/index".equals(data.absoluteUrl);
    }

    private void onTabViewClick(LCBTabView view) {
        if (view == null || view.getData() == null)
            return;
        //处理点击过快不合理回调的问题
        long now = System.currentTimeMillis();
        // A click within 200 ms of the last accepted one is dropped. A dropped click does not
        // reset the timer, so 150 ms then 250 ms after an accepted click, the second click is
        // accepted.
        if (now - lastClickTime <= 200) {
            return;
        }
        lastClickTime = now;

        HomeTabModel data = view.getData();

        // Tabs are compared by absoluteUrl, so clicking the selected tab, or a tab with the same
        // URL, fires no callback and no tracking.
        if (currentTab == null || !currentTab.absoluteUrl.equals(data.absoluteUrl)) {
            resetAllViewsByIndex(view.getIndex());
            currentTab = data;
            onTabChangeListener.onTabSelected(data);
            onUserClickEvent(data);
        }
    }

    private void onUserClickEvent(HomeTabModel data) {
        if (data == null) return;
        // 老埋点
        String pageId = getPageId(data);
        EventTracker2.reportEvent(data.title, pageId);
        EventTracker.sendEvent(BaseApplication.getInstance(), pageId);
        // 神策埋点
        SensorsTracker.trackTabClick(data);
    }

    private static String getPageId(HomeTabModel data) {
        if (data == null)
            return "";
        // A non-empty pageId is returned as is; otherwise the id is taken from the URL.
        String pageId = data.pageId;
        if (StringUtils.isNotEmpty(pageId))
            return pageId;
        // pageId为空的情况下
        String tabUrl = data.absoluteUrl;
        if (StringUtils.isEmpty(tabUrl))
            return "";
        try {
            Uri uri = Uri.parse(tabUrl);
            if (uri == null)
                return "";
            String scheme = uri.getScheme();
            if (StringUtils.isEmpty(scheme))
                return "";
            if ("native".equals(scheme.trim()) ||
                    "lrn".equals(scheme.trim())) {
                List<String> pids = uri.getPathSegments();
                if (CollectionUtils.isNotEmpty(pids)) {
                    pageId = pids.get(0);
                }
            }
        } catch (Exception e) {
            return "";
        }

        return pageId;
    }

//=====================================关于排序的一切===============================================

    /**
     * 判断是否是主页以及主页的下属页
     */
    public boolean isTabUrl(String url) {
        //1.接受参数有null的判断
        if (StringUtils.isEmpty(url) || tabModelList == null || tabModelList.size() == 0)
            return false;

//        2.主tab中不能含有带？的url
        if (url.contains("?"))
            return false;
//        3.主tab的url是否一样
//        以主tab当做参照,分别加'/' 减'/' #index判断是否相同
//        再判断当前的url是否主页tab父目录
        for (int i = 0; i < tabModelList.size(); i++) {
            if (null == tabModelList.get(i))
                continue;

            String tabUrl = tabModelList.get(i).absoluteUrl;
            if (tabUrl.equals(url) ||
                    tabUrl.equals(url + "/") ||
                    (tabUrl + "/").equals(url) ||
                    (tabUrl + "#index").equals(url)

            )
                return true;

            // This test ignores the tab and depends only on the URL, so any URL ending in webapp,
            // webapp/ or webapp/index matches once the list has at least one non-null model.
            if (url.endsWith("webapp") ||
                    url.endsWith("webapp/") ||
                    url.endsWith("webapp/index")
                    )
                return true;
        }
        return false;
    }

    /**
     * 将所有的tab按照sequence升序排序
     */
    private static void sortAllTabs(List<HomeTabModel> tabModels) {
        if (tabModels == null || tabModels.size() == 0)
            return;
        // Uses HomeTabModel's natural ordering, then rewrites sequence to the final position, so
        // three sorted tabs get 0, 1 and 2 whatever their previous sequence values were.
        Collections.sort(tabModels);
        for (int i = 0; i < tabModels.size(); i++) {
            tabModels.get(i).sequence = i;
        }
    }


}
