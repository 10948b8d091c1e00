/*
 * Builds and drives the home screen's bottom tab bar: one inflated tab view per entry in a
 * LinearLayout, the highlighted tab, and the mapping from tab index to URL, title, text color and
 * page id. It has two modes, chosen by readFromLocal: four built-in tabs with drawable icons and
 * fixed URLs, or tabs whose data applyTabModels saved to preferences and whose icons were
 * downloaded into the app files directory. applyTabModels starts parallel downloads, and a watcher
 * thread waits for them; once every icon is saved, it persists a flag and posts refreshMessage to
 * a main-thread handler. handleIconsReady then switches to local mode and rebuilds the bar, but
 * only while the current tab is a home URL. setActivity and setOnTabChangedListener must come
 * before setTabContainer, which returns early without an activity and skips the initial highlight
 * without a listener.
 */
package eltelor.android.view.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.AppSession;
import eltelor.android.view.constants.LCBConstants;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.event.PageEvent;
import eltelor.android.view.event.UBTEvent;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.manager.HybridManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.IoUtils;
import eltelor.android.view.utils.PrefsHelper;

/**
 * 首页tab管理类
 */
public class LCHomeTabManager {

    private static final String logTag = "LCHomeTabManager:";
    private static final String timerLogTag = "LCHomeTabManagerTimer:";

    /**
     * Preference file names; per-tab entries in the first three are keyed "index" plus the tab
     * position, e.g. "index2".
     */
    private static final String titlePrefsName = "nativeTabTitle_prefs";
    private static final String urlPrefsName = "nativeTabUrl_prefs";
    private static final String textColorPrefsName = "prefs_text_color";
    private static final String iconsDownloadedPrefsName = "prefs_icons_downloaded";

    /**
     * 单例
     */
    private static LCHomeTabManager instance = null;

    /**
     * 首页索引
     */
    private int homeIndex = 0;
    /**
     * 好车服务索引
     */
    private int servicesIndex = 0;
    /**
     * 头条索引
     */
    private int articleIndex = 0;
    /**
     * 我的索引
     */
    private int myIndex = 0;

    /**
     * 首页url
     */
    private String defaultHomeUrl = "";

    private String servicesUrl = "";
    private String articleUrl = "";
    private String myUrl = "";

    /**
     * -1 means no tab is highlighted yet, so highlightTab has no previous title or icon to reset.
     */
    private int currentIndex = -1;

    /**
     * 是否读取本地已经更新后的tabbar图标
     */
    private boolean readFromLocal;

    /**
     * 是否正在重新下载图标
     */
    private boolean iconsRedownloading;

    /**
     * 首页tab标题、图标等是否已经重新刷新过
     */
    private boolean homeRefreshed = false;

    /**
     * 图标默认的存储目录
     */
    private String filesDir;

    /**
     * 最后一次点击的时间
     */
    private long lastClickTime = 0l;

    private LinearLayout tabContainer;

    private int[] defaultIcons;
    private int[] selectedIcons;

    private List<ImageView> iconViews;
    private List<TextView> titleViews;
    private SparseArray<String> tabUrls;
    private SparseArray<String> tabTitles;

    /**
     * tabbar数量
     */
    private int tabCount;

    /**
     * 主要用于发送消息
     */
    protected Handler handler;

    private OnTabChangedListener tabChangedListener;

    /**
     * 关联到具体页面
     */
    private H5Fragment h5Fragment;

    private Activity activity;

    /**
     * 图标下载完成标志
     */
    private boolean iconsDownloaded;

    /**
     * 当前tab地址
     */
    private String currentUrl;

    /**
     * tabbar数据
     */
    private List<HomeTabModel> tabModels;

    /**
     * key：pageId，value：本地tabbar index
     */
    private HashMap<String, Integer> pageIdIndexMap;


    /**
     * Reached only through getInstance, so initDefaults runs once per instance.
     */
    private LCHomeTabManager() {
        initDefaults();
    }

    public void setOnTabChangedListener(OnTabChangedListener tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }

    public int getHomeIndex() {
        return homeIndex;
    }

    public int getServicesIndex() {
        return servicesIndex;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passing null removes every pending message, so a queued refreshMessage will no longer reach
     * handleIconsReady.
     */
    public void clearHandlerMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each value is filled only while empty. The services and my URLs are fixed local file URLs,
     * and the home and article URLs come from AppSession. loadTabState's built-in branch relies on
     * all four being set here.
     */
    private void initDefaults() {
        if (StringUtils.isEmpty(filesDir)) {
            filesDir = BaseApplication.getInstance().getFilesDir().getAbsolutePath();
        }
        if (StringUtils.isEmpty(defaultHomeUrl)) {
            defaultHomeUrl = AppSession.getInstance().getIndexUrl();
        }
        if (StringUtils.isEmpty(servicesUrl)) {
            servicesUrl = "file://local/webapp/index.html#services/index";
        }
        if (StringUtils.isEmpty(articleUrl)) {
            articleUrl = AppSession.getInstance().getHost() + "/article/index";
        }
        if (StringUtils.isEmpty(myUrl)) {
            myUrl = "file://local/my/index.html";
        }
        initHandler();
        initDefaultIcons();
        initPageIdMap();
    }

    /**
     * 初始化pageId-index映射
     */
    private void initPageIdMap() {
        // Seeds four fixed page ids to positions 0 to 3, the built-in tab order; mapPageIds later
        // adds to or overwrites these entries.
        pageIdIndexMap = new HashMap<String, Integer>();
        pageIdIndexMap.put("10000", 0);
        pageIdIndexMap.put("10018", 1);
        pageIdIndexMap.put("14001", 2);
        pageIdIndexMap.put("10022", 3);
    }

    private void initHandler() {
        if (handler == null) {
            // Bound to the main looper so handleIconsReady, which rebuilds views, runs on the UI
            // thread even though the download watcher thread sends the message.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case refreshMessage:
                            handleIconsReady();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Shared by checkTabIcons and the download watcher; handleIconsReady is the only consumer.
     */
    private static final int refreshMessage = 0x300;

    /**
     * 检查tab图标，未下载时重新下载，并尝试刷新首页tab
     */
    public void checkTabIcons() {
        // Once local mode is active the tabs already show the downloaded data, so nothing is
        // retried or refreshed.
        if (readFromLocal) {
            Logger.logError(logTag + "已更新过icons");
        } else {
            // Re-reads the persisted flag, so a completed download from an earlier run counts as
            // done.
            iconsDownloaded = isIconsDownloaded();
            // Re-applies the last tab models to restart the downloads. applyTabModels ignores a
            // null or empty list, but iconsRedownloading is set either way and never cleared, so
            // this branch runs at most once per instance.
            if (!iconsDownloaded && !iconsRedownloading && !homeRefreshed) {
                Logger.logError(logTag + "重新下载icons");
                applyTabModels(tabModels);
                iconsRedownloading = true;
            }
            if (!homeRefreshed && !readFromLocal) {
                // Posting is harmless when icons are not ready, because handleIconsReady checks
                // iconsDownloaded before doing anything.
                handler.obtainMessage(refreshMessage).sendToTarget();
            }
        }
    }

    /**
     * Lazily created on the first call.
     */
    public static LCHomeTabManager getInstance() {
        if (instance == null) {
            instance = new LCHomeTabManager();
        }
        return instance;
    }

    /**
     * 建立pageId_index映射
     *
     * @param tabs
     */
    void mapPageIds(List<HomeTabModel> tabs) {
        // The map is created here because the runnable writes into it from its own thread. That
        // thread also sorts the caller's list in place.
        if (pageIdIndexMap == null) {
            pageIdIndexMap = new HashMap<String, Integer>();
        }
        new Thread(new MapPageIdRunnable(tabs)).start();
    }

    /**
     * Returns -1 when the map is missing or the id is unknown; with the seeded map, "10018" gives
     * 1 until mapPageIds remaps it.
     */
    public int getPageIndex(String pageId) {
        if (pageIdIndexMap == null || pageIdIndexMap.get(pageId) == null) {
            return -1;
        }
        return pageIdIndexMap.get(pageId);
    }

    /**
     * A null or empty list is ignored and the previous models stay. Each tab yields two downloads,
     * unselected from iphoneImgUrl and selected from imgUrlSelected, so four tabs mean eight
     * files. Title, absolute URL and text color are stored under "index" plus i before any icon
     * arrives.
     */
    public void applyTabModels(List<HomeTabModel> tabs) {
        if (tabs != null && tabs.size() != 0) {
            this.tabModels = tabs;
            tabCount = tabs.size();
            List<IconInfo> iconArray = new ArrayList<IconInfo>();
            for (int i = 0; i < tabs.size(); i++) {
                IconInfo iconInfo = new IconInfo();
                HomeTabModel tabModel = tabs.get(i);
                iconInfo.index = i;
                iconInfo.downloadUrl = tabModel.iphoneImgUrl;
                iconInfo.selected = false;
                Logger.logError(logTag + "iconInfo_icon " + iconInfo.toString());

                //selected item
                IconInfo selectedIconInfo = new IconInfo();
                selectedIconInfo.index = i;
                selectedIconInfo.downloadUrl = tabModel.imgUrlSelected;
                selectedIconInfo.selected = true;
                Logger.logError(logTag + "iconInfo_selected " + selectedIconInfo.toString());
                iconArray.add(iconInfo);
                iconArray.add(selectedIconInfo);

                //write to prefrences
                PrefsHelper.putString2(BaseApplication.getInstance(),
                        titlePrefsName, "index" + i, tabModel.title);
                PrefsHelper.putString2(BaseApplication.getInstance(),
                        urlPrefsName, "index" + i, tabModel.absoluteUrl);
                PrefsHelper.putString2(BaseApplication.getInstance(),
                        textColorPrefsName, "index" + i, tabModel.textColor);
            }
            if (iconArray.size() > 0) {
                downloadIcons(iconArray);
            }
        }
    }

    /**
     * 改变底部Tab的颜色
     *
     * @param selectedIndex 选中项的索引
     */
    public void highlightTab(int selectedIndex) {
        // Negative indexes and re-selecting the current tab return at once, so tapping the active
        // tab redraws nothing.
        Logger.logError(logTag + "changeHomeTabColor:selectedIndex=" + selectedIndex + ",currentIndex=" + currentIndex);
        if (selectedIndex < 0 || selectedIndex == currentIndex) {
            return;
        }
        // The view lists exist only after buildTabViews; before that the call changes nothing, not
        // even currentIndex.
        if (titleViews != null && titleViews.size() > 0 && iconViews != null && iconViews.size() > 0) {
            //根据选中索引获取tab标题和图标view
            TextView selectedTitleView = titleViews.get(selectedIndex);
            ImageView selectedIconView = iconViews.get(selectedIndex);

            TextView currentTitleView = currentIndex == -1 ? null : titleViews.get(currentIndex);
            ImageView currentIconView = currentIndex == -1 ? null : iconViews.get(currentIndex);
            // The stored color is used only in local mode. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            String textColor = PrefsHelper.getString5(BaseApplication.getInstance(), textColorPrefsName, "index" + selectedIndex);
            if (selectedIndex == currentIndex && currentIndex == 0) {
                //首页已经点击过，这里只需要改变颜色即可
                displayIcon(0, true, selectedIconView);
                if (readFromLocal) {
                    if (!StringUtils.isEmpty(textColor)) {
                        selectedTitleView.setTextColor(Color.parseColor(textColor));
                    } else {
                        selectedTitleView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.common_bg_tag_photo));
                    }
                } else {
                    selectedTitleView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.common_bg_tag_photo));
                }
            } else {
                //其他tab
                //颜色
                if (readFromLocal) {
                    if (!StringUtils.isEmpty(textColor)) {
                        selectedTitleView.setTextColor(Color.parseColor(textColor));
                    } else {
                        selectedTitleView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.common_bg_tag_photo));
                    }
                } else {
                    selectedTitleView.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.common_bg_tag_photo));
                }
                // The previously selected title is reset to a fixed color.
                if (currentTitleView != null) {
                    currentTitleView.setTextColor(Color.parseColor("#545454"));
                }

                //图标
                displayIcon(selectedIndex, true, selectedIconView);
                if (currentIconView != null) {
                    displayIcon(currentIndex, false, currentIconView);
                }
            }
            // Recorded only after the views are updated, so the next call knows which tab to
            // reset.
            currentIndex = selectedIndex;
        }

    }

    /**
     * 点击tab时，上报ubt及pageEvent
     *
     * @param index
     */
    private void trackTabPage(int index) {
        // Reports the UBT action and page event only when tab models have been applied and the
        // model at this index has a non-empty pageId.
        if (tabModels != null && index < tabModels.size() - 1) {
            HomeTabModel model = tabModels.get(index);
            if (model != null && StringUtils.isNotEmpty(model.pageId)) {
                UBTEvent.reportAction(model.title, model.pageId);
                PageEvent.reportEvent(BaseApplication.getInstance(), model.pageId);
            }
        }
    }

    /**
     * 存放tab图标view
     *
     * @param index
     * @param iconView
     */
    private void addIconView(int index, ImageView iconView) {
        // Views are appended in call order, so a list position equals the tab index only because
        // buildTabViews calls this with ascending i right after loadTabState clears the lists.
        if (iconViews != null) {
            iconViews.add(iconView);
            bindIcon(index, iconView);
        }
    }

    private void bindIcon(int index, ImageView iconView) {
        if (iconView != null) {
            displayIcon(index, false, iconView);
        }
    }

    private void addTitleView(int index, TextView titleView) {
        if (index >= 0 && titleViews != null && titleView != null) {
            titleViews.add(titleView);
            bindTitle(index, titleView);
        }
    }

    private void bindTitle(int index, TextView titleView) {
        if (titleView != null) {
            // Title comes from the in-memory map, or from preferences when the index is past its
            // size.
            titleView.setText(getTabTitle(index));
        }
    }

    /**
     * Four entries each, indexed by tab position in built-in mode. An index of 4 or more raises
     * ArrayIndexOutOfBoundsException, which displayIcon's catch swallows.
     */
    private void initDefaultIcons() {
        if (defaultIcons == null) {
            defaultIcons = new int[]{
                    R.drawable.tab_bar_default_logo,
                    R.drawable.tab_bar_default_shop,
                    R.drawable.tab_bar_default_discover,
                    R.drawable.tab_bar_default_me
            };
        }

        if (selectedIcons == null) {
            selectedIcons = new int[]{
                    R.drawable.tab_bar_click_logo,
                    R.drawable.tab_bar_click_shop,
                    R.drawable.tab_bar_click_discover,
                    R.drawable.tab_bar_click_me
            };
        }
    }

    public void onWebViewUrlChanged(String url) {
        if (!StringUtils.isEmpty(url)) {
            Logger.logError(logTag + "webview.url:" + url);
            if (!url.startsWith("ccwvjbscheme:")) {
                boolean isHomeTab = isHomeUrl(url.startsWith("file") && (url.contains(HybridManager.HYBRID_DIR) || url.contains(LCBConstants.HYBRID_LOCAL_PATH))
                        ? url.replace(HybridManager.HYBRID_DIR, "local") : "");
                if (activity != null && activity instanceof H5Container) {
                    ((H5Container) activity).setBottomBarVisible(isHomeTab);
                }
            }
        }
    }


    /**
     * 检测图标是否已经下载
     *
     * @return
     */
    private boolean isIconsDownloaded() {
        // Caches the persisted flag in the field as well as returning it; the default is false
        // when nothing was saved.
        iconsDownloaded = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), iconsDownloadedPrefsName, false);
        return iconsDownloaded;
    }


    /**
     * Without an activity or container this returns silently, and the container is not stored. The
     * body runs through runOnUiThread because it inflates and changes views.
     */
    public void setTabContainer(final LinearLayout container) {
        if (activity == null || container == null) {//后期再加载
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabContainer = container;
                iconsDownloaded = isIconsDownloaded();
                if (!iconsDownloaded) {
                    readFromLocal = false;
                    // Built-in mode always has four tabs.
                    tabCount = 4;
                } else {
                    readFromLocal = true;
                    // Local mode takes the count from preferences; the default 0 builds an empty
                    // bar.
                    tabCount = PrefsHelper.getDefaultInt(BaseApplication.getInstance(), "prefs_home_tab_count", 0);
                }

                //load tabs index，url and title
                loadTabState();

                buildTabViews();

                if (tabChangedListener != null) {
                    // Local mode starts on the home tab found by loadTabState, built-in mode on
                    // index 0. currentUrl is set only inside this block, so it stays unset without
                    // a listener.
                    int initialIndex = readFromLocal ? homeIndex : 0;
                    highlightTab(initialIndex);
                    tabChangedListener.onTabChanged(initialIndex);
                    currentUrl = getTabUrl(initialIndex);
                }
            }
        });
    }


    /**
     * 图标下载完成的消息处理器
     */
    private void handleIconsReady() {
        // Runs on the main thread via handler. When iconsDownloaded is false, or tabContainer is
        // not set, it does nothing.
        if (iconsDownloaded) {
            //图标下载完成
            Logger.logError(logTag + "首页图标下载完成，准备刷新首页tab, currentUrl=" + currentUrl);
            if (tabContainer != null) {
                //根据当前页面地址，刷新tab信息
                if (!StringUtils.isEmpty(currentUrl)) {
                    // The bar is rebuilt only while the user is on the home page, so another open
                    // tab is not disturbed; otherwise homeRefreshed stays false and checkTabIcons
                    // can post again later.
                    if (currentUrl.endsWith("webapp") || currentUrl.endsWith("webapp/") || currentUrl.endsWith("webapp/index")) {
                        readFromLocal = true;
                        tabCount = PrefsHelper.getDefaultInt(BaseApplication.getInstance(), "prefs_home_tab_count", 0);

                        //重新加载存放在本地的相关信息，包括url，标题等
                        loadTabState();

                        //重新加载view
                        buildTabViews();

                        homeRefreshed = true;

                        //highlight the home tab, since we already on the home page
                        if (tabChangedListener != null) {
                            // The view lists were just rebuilt, so the old index is cleared. That
                            // lets highlightTab skip its same-index return and not reset a view
                            // from a stale position.
                            currentIndex = -1;
                            highlightTab(homeIndex);
                        }
                    }
                } else {
                    Logger.logError(logTag + "currentUrl is empty");
                }
            }
        }
    }

    /**
     * 加载tab
     */
    private void loadTabState() {
        // Clears URLs, titles and both view lists, so buildTabViews must follow before views can
        // be highlighted.
        Logger.logError(logTag + "tabCount=" + tabCount + ",readFromLocalFile:" + readFromLocal);
        if (tabUrls == null) {
            tabUrls = new SparseArray<String>();
        }
        tabUrls.clear();

        if (tabTitles == null) {
            tabTitles = new SparseArray<String>();
        }
        tabTitles.clear();

        if (iconViews == null) {
            iconViews = new ArrayList<ImageView>();
        }
        iconViews.clear();

        if (titleViews == null) {
            titleViews = new ArrayList<TextView>();
        }
        titleViews.clear();

        //load from local file
        if (readFromLocal) {
            // Each stored URL is classified by substring, and indexOf > 0 ignores a match at
            // position 0. One URL can set several indexes, later tabs overwrite earlier matches,
            // and an index with no match keeps its previous value.
            for (int i = 0; i < tabCount; i++) {
                String url = PrefsHelper.getString5(BaseApplication.getInstance(), urlPrefsName, "index" + i);
                String title = PrefsHelper.getString5(BaseApplication.getInstance(), titlePrefsName, "index" + i);
                if (!StringUtils.isEmpty(url)) {
                    if (url.endsWith("webapp/index") || url.endsWith("webapp/") || url.endsWith("webapp")) { //判断是个好车app首页
                        homeIndex = i;
                    }
                    if (url.indexOf("article") > 0) {//获头条的列表页
                        articleIndex = i;
                    }
                    if (url.indexOf("services") > 0) {//获好车服务页面
                        servicesIndex = i;
                    }
                    if (url.indexOf("my") > 0) {
                        myIndex = i;
                    }
                }
                // Entries are stored even when null, keeping each map's size equal to tabCount
                // with keys 0 to n-1; getTabTitle, getTabUrl and isHomeUrl rely on that.
                tabTitles.put(i, title);
                tabUrls.put(i, url);
            }
        } else {
            //read from webapp
            tabTitles.put(0, "首页");
            tabTitles.put(1, "4S店");
            tabTitles.put(2, "头条");
            tabTitles.put(3, "我的");
            tabUrls.put(0, defaultHomeUrl);
            tabUrls.put(1, servicesUrl);
            tabUrls.put(2, articleUrl);
            tabUrls.put(3, myUrl);
            homeIndex = 0;
            servicesIndex = 1;
            articleIndex = 2;
            myIndex = 3;
        }
    }

    /**
     * 点击时调用
     *
     * @param listener
     * @param index
     */
    private void onTabClicked(final OnTabChangedListener listener, int index) {
        // Debounce: a click within 200 ms of the last accepted one is dropped. For example, 150 ms
        // later is ignored and 250 ms later is accepted. A null listener also drops the click
        // without updating lastClickTime.
        final long clickInterval = System.currentTimeMillis() - lastClickTime;
        if (clickInterval > 200 && listener != null) {
            lastClickTime = System.currentTimeMillis();
            // Highlight happens first, then the listener switches content, then tracking;
            // currentUrl follows so handleIconsReady sees the tab now shown.
            highlightTab(index);
            listener.onTabChanged(index);
            trackTabPage(index);
            currentUrl = getTabUrl(index);
        }
    }

    /**
     * 创建主页tab
     */
    private void buildTabViews() {
        // Without a container this does nothing. Otherwise the old tab views are removed before
        // tabCount new ones are inflated.
        if (tabContainer != null) {
            tabContainer.removeAllViews();
            // Zero width with weight 1 gives every tab an equal share of the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            for (int i = 0; i < tabCount; i++) {
                View tabView = View.inflate(BaseApplication.getInstance(), R.layout.layout_tab, null);
                ImageView iconView = (ImageView) tabView.findViewById(R.id.tab_icon);
                TextView titleView = (TextView) tabView.findViewById(R.id.tab_txt);

                final int index = i;
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the bar was built
                        // still applies.
                        onTabClicked(tabChangedListener, index);
                    }
                });

                //存放图标view，便于改变颜色
                addIconView(i, iconView);
                addTitleView(i, titleView);

                tabContainer.addView(tabView, layoutParams);
            }
            tabContainer.invalidate();
        }
    }

    /**
     * 匹配当前url是否个好车app首页tab
     *
     * @param url
     * @return
     */
    private boolean isHomeUrl(String url) {
        // Returns true if the URL matches any tab URL, allowing a trailing slash on either side or
        // "#index" appended to the tab URL. A URL ending in webapp, webapp/ or webapp/index also
        // returns true, but only when at least one tab URL exists. Any URL containing "?" is
        // always false.
        boolean isHomeUrl = false;
        if (!StringUtils.isEmpty(url)) {
            if (tabUrls == null || tabUrls.size() == 0 || url.contains("?")) {//后面带有参数的处理
                return false;
            } else {
                for (int i = 0; i < tabUrls.size(); i++) {
                    // Reading by key 0 to size-1 works because loadTabState stores contiguous
                    // keys.
                    String temUrl = tabUrls.get(i);
                    if (temUrl.equals(url)
                            || temUrl.equals(url + "/")
                            || (temUrl + "/").equals(url)
                            || (temUrl + "#index").equals(url)
                            || url.endsWith("webapp") || url.endsWith("webapp/") || url.endsWith("webapp/index")) {
                        isHomeUrl = true;
                        return isHomeUrl;
                    }
                }
            }
        }
        return isHomeUrl;
    }

    /**
     * 显示图标
     *
     * @param index
     * @param selected
     * @param iconView
     */
    private void displayIcon(int index, boolean selected, ImageView iconView) {
        try {
            if (readFromLocal) {
                Logger.logError(logTag + "displayImageByIndex readFromLocalFile");
                String filePath = "file://" + getIconFilePath(index, selected);
                Logger.logError(logTag + "filePath:" + filePath);
                ImageLoader.getInstance().displayImage(filePath, iconView);
            } else {
                Logger.logError(logTag + "displayImageByIndex readFromResource");
                iconView.setImageResource(selected ? selectedIcons[index] : defaultIcons[index]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过索引获取tabbar标题
     *
     * @param index
     * @return
     */
    private String getTabTitle(int index) {
        // Uses memory when the index is below the map size and otherwise falls back to the stored
        // preference.
        if (tabTitles != null && index < tabTitles.size()) {
            return tabTitles.get(index);
        } else {
            return PrefsHelper.getString5(BaseApplication.getInstance(), titlePrefsName, "index" + index);
        }
    }

    /**
     * 通过索引获取tabbar地址
     *
     * @param index
     * @return
     */
    public String getTabUrl(int index) {
        if (tabUrls != null && index < tabUrls.size()) {
            return tabUrls.get(index);
        } else {
            return PrefsHelper.getString5(BaseApplication.getInstance(), urlPrefsName, "index" + index);
        }
    }

    /**
     * 获取图标保存地址
     *
     * @param index
     * @param isSelected
     * @return
     */
    private String getIconFilePath(int index, boolean isSelected) {
        // Must produce the same name that genFileName gives saveIconFile inside the files
        // directory; index 1 selected gives filesDir + "/1_selected". A negative index gives an
        // empty path.
        return index < 0 ? "" : filesDir + "/" + index + "_" + (isSelected ? "selected" : "unselected");
    }

    /**
     * tab切换监听器
     */
    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }

    /**
     * 图标下载方法
     */
    private void downloadIcons(final List<IconInfo> iconArray) {
        // A new cached pool per call runs every download concurrently. shutdown stops new
        // submissions but lets submitted ones finish, so isTerminated becomes true once all have
        // ended.
        final ExecutorService executor = Executors.newCachedThreadPool();
        for (int i = 0; i < iconArray.size(); i++) {
            IconInfo info = iconArray.get(i);
            IconDownloadThread iconDownloader = new IconDownloadThread(info);
            executor.submit(iconDownloader);
        }

        executor.shutdown();

        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                // The watcher polls every 500 ms on its own thread, so the caller is not blocked.
                while (true) {
                    if (executor.isTerminated()) {
                        break;
                    } else {
                        Logger.logError(timerLogTag + "tabbar正在下载");
                        SystemClock.sleep(500);
                    }
                }
                // One unsaved icon aborts the whole batch: the flag is not set and no refresh is
                // posted.
                for (IconInfo info : iconArray) {
                    if (!info.saved) {
                        Logger.logError(logTag + "图标下载失败 " + info.toString());
                        return;
                    }
                }
                // Set only after every file is written, then persisted so later launches start in
                // local mode, then the main-thread refresh is requested.
                iconsDownloaded = true;
                //保存首页图标已经下载过的标志
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), iconsDownloadedPrefsName, true);
                Logger.logError(logTag + "所有图标下载完成");
                if (handler != null) {
                    handler.sendEmptyMessage(refreshMessage);
                }
            }
        });

        listener.start();
    }

    /**
     * download task for icons
     */
    final class IconDownloadThread implements Runnable {
        /**
         * Downloads one icon and writes it to disk. Null or empty data leaves saved false, and
         * exceptions are swallowed so the pool keeps running the other tasks.
         */
        IconInfo info;

        public IconDownloadThread(IconInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                byte[] bytes = downloadBytes(info.downloadUrl);
                if (bytes != null && bytes.length > 0) {
                    saveIconFile(bytes, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * saved is volatile because a pool thread writes it and the watcher thread reads it.
     */
    final static class IconInfo {
        public int index;
        private String downloadUrl;
        public boolean selected;
        volatile boolean saved;

        @Override
        public String toString() {
            return "IconInfo{" +
                    "index=" + index +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", selected=" + selected +
                    '}';
        }
    }

    /**
     * 从url下载流
     *
     * @param loadUrl
     * @return
     * @throws Exception
     */
    private static byte[] downloadBytes(String loadUrl) throws Exception {
        // Sends a GET with an 8-second connect timeout. It returns null for an empty URL, a
        // non-200 status or any exception, which is printed rather than rethrown. getInputStream
        // is called before the status check, so a 4xx or 5xx response usually throws there and
        // ends as null. The connection is closed in finally.
        HttpURLConnection conn = null;
        try {
            byte[] data = null;
            if (!StringUtils.isEmpty(loadUrl)) {
                URL url = new URL(loadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(8000);
                conn.setRequestMethod("GET");
                InputStream inStream = conn.getInputStream();
                if (conn.getResponseCode() == 200) {
                    data = IoUtils.readBytes(inStream);
                    return data;
                }
                return data;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Produces index plus "_selected" or "_unselected", the same naming getIconFilePath uses to
     * read the file back.
     */
    private String genFileName(int index, boolean selected) throws IOException {
        String fileName;
        if (index < 0) {
            fileName = "";
        } else {
            fileName = index + "_" + (selected ? "selected" : "unselected");
            Logger.logError(logTag + "genFileName:" + fileName);
        }
        return fileName;
    }

    /**
     * 保存从网络下载的icon图标
     *
     * @param data     图标数据
     * @param iconInfo 图标描述信息
     */
    private void saveIconFile(byte[] data, IconInfo iconInfo) {
        // Any existing file is deleted before writing. saved is set only after the write
        // completes, and on an IOException the partial file is removed so local mode never loads a
        // truncated icon. The stream is closed in finally.
        FileOutputStream fos = null;
        File file = null;
        try {
            String filename = genFileName(iconInfo.index, iconInfo.selected);
            file = new File(BaseApplication.getInstance().getFilesDir(), filename);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            fos.write(data);
            iconInfo.saved = true;
            Logger.logError(logTag + "ICON_SAVE_PATH:" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null or empty list leaves tabs null, so run does nothing. Otherwise it sorts the list by
     * HomeTabModel's natural order, then stores each model's sorted position as its sequence and
     * as the map value for its pageId.
     */
    private class MapPageIdRunnable implements Runnable {

        private List<HomeTabModel> tabs;

        MapPageIdRunnable(List<HomeTabModel> list) {
            if (!CollectionUtils.isEmpty(list)) {
                this.tabs = list;
            }
        }

        @Override
        public void run() {
            if (tabs == null) {
                return;
            }
            Collections.sort(tabs);
            for (int i = 0; i < tabs.size(); i++) {
                HomeTabModel tabModel = tabs.get(i);
                if (tabModel != null) {
                    tabModel.sequence = i;
                    pageIdIndexMap.put(tabModel.pageId, i);
                }
            }
        }
    }

}
