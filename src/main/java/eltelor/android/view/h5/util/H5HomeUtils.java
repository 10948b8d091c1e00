/*
 * Runs the bottom tab bar of an H5 home screen shown in a WebView, using one shared instance from
 * getInstance. The bar has two modes: four built-in titles, URLs and packaged drawables, or
 * titles, URLs, text colors and icon files saved by initTabs after its icon downloads succeed.
 * initTabs downloads icons on a thread pool while a watcher thread waits for them, records success
 * in preferences and posts message 0x300 to the main-thread handler; refreshTabs then rebuilds the
 * bar once from the saved data. Tab clicks post 0x200 to switch tabs, and startLoadTimer posts
 * 0x100 ticks that report a load failure after 8 ticks. bind and attachToLayout must come before
 * tabs can be built, and onUrlChanged keeps the highlighted tab and the bar's visibility in step
 * with WebView navigation.
 */
package eltelor.android.view.h5.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.LCConfig;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.h5.model.NativeSettingModel;
import eltelor.android.view.h5.plugin.H5NativePlugin;
import eltelor.android.view.utils.IoUtils;
import eltelor.android.view.utils.SharePreferenceUtil;

/**
 * 首页H5底部tab的帮助类
 */
public class H5HomeUtils {

    /**
     * Built-in tab URLs; initUrls fills each one from LCConfig only while it is still empty.
     */
    protected String homeUrl = "";
    protected String serviceUrl = "";
    protected String articleUrl = "";
    protected String userUrl = "";

    /**
     * Last URL seen by onUrlChanged, or chosen by a tab switch or loadTabData; updateHomeTabs and
     * refreshTabs act only when it looks like the home page.
     */
    protected String currentUrl;
    protected WebView webView;
    /**
     * Number of tab views buildTabViews creates: 4 in built-in mode, or the saved "home_tab_count"
     * preference in local mode (0 if that was never saved).
     */
    protected int tabCount;
    protected SparseArray<String> tabTitles;//tab标题列表
    protected SparseArray<String> tabUrls;//tab的url列表
    /**
     * Drawable ids for built-in mode, indexed by tab position, so that mode has icons for four
     * tabs only.
     */
    private int[] normalIconIds;//存放未选中状态的tab图片id
    private int[] selectedIconIds;//存放选中状态的tab图片id
    /**
     * Created by the first getInstance call and then reused for the life of the process.
     */
    private static H5HomeUtils instance = null;
    protected String filesDir;//存放图标文件的目录
    protected H5Fragment fragment;
    protected List<ImageView> tabImageViews;
    protected List<TextView> tabTextViews;
    /**
     * Timer ticks counted since startLoadTimer; the 8th tick ends the wait.
     */
    protected int loadTimer;
    /**
     * -1 means no tab is selected yet, so the first changeHomeTabByIndex call is never skipped as
     * a repeat.
     */
    protected int currentTabIndex = -1;//当前tab的位置
    protected List<NativeSettingModel.HomeTabModel> tabModels;
    /**
     * Set by refreshTabs after it rebuilds the bar from downloaded icons; once true,
     * updateHomeTabs and refreshTabs stop rebuilding.
     */
    protected boolean tabsReady = false;
    protected boolean iconsDownloaded;//图标是否下载完成
    protected boolean iconsDownloading;//图标是否正在下载中
    protected boolean hasLatestIcons;//是否有最新的图标网址
    protected Context context;
    /**
     * Chooses between saved preferences and icon files or built-in titles and drawables in
     * loadTabData, displayTabIcon and changeHomeTabColor.
     */
    protected boolean readFromLocalFile;//指定tabs是否从文件中读取
    protected Handler handler;
    protected LinearLayout tabLayout;
    protected View contentView;
    /**
     * Position of the home tab found by loadTabData; attachToLayout selects it first and
     * getHomeUrl reads its URL.
     */
    int homeIndex;

    /**
     * The given context is kept for preferences, the files directory, view inflation and
     * resources, so the context from the first getInstance call is used throughout.
     */
    private H5HomeUtils(Context context) {
        this.context = context;
        this.filesDir = this.context.getFilesDir().getAbsolutePath();
        initUrls();
        initIconResources();
    }

    /**
     * Needed before the timer ticks or attachToLayout do anything, since both check for a
     * fragment.
     */
    public void bind(H5Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setHasLatestIcons(boolean hasLatestIcons) {
        this.hasLatestIcons = hasLatestIcons;
    }

    /**
     * Resets the counter and drops any pending tick before posting a new one, so repeated calls
     * never run two tick chains at once.
     */
    public void startLoadTimer() {
        if (handler != null) {
            loadTimer = 0;
            handler.removeMessages(0x100);
            handler.sendEmptyMessage(0x100);
        }
    }

    /**
     * Removes every pending message, so queued tab switches (0x200) and tab refreshes (0x300) are
     * dropped along with timer ticks.
     */
    public void stopLoadTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * articleUrl ends up built from getProductPrefixServerUrl, because that assignment comes last.
     */
    private void initUrls() {
        if (StringUtils.isEmpty(homeUrl)) {
            homeUrl = LCConfig.getInstance().getProductUrl() + "/index";
        }
        if (StringUtils.isEmpty(serviceUrl)) {
            serviceUrl = LCConfig.getInstance().getProductUrl() + "/services/index";
        }
        if (StringUtils.isEmpty(articleUrl)) {
            articleUrl = LCConfig.getInstance().getProductUrl() + "/article/index";
            articleUrl = LCConfig.getInstance().getProductPrefixServerUrl() + "article/index";
        }
        if (StringUtils.isEmpty(userUrl)) {
            userUrl = LCConfig.getInstance().getProductUrl() + "/user/index";
        }

        Logger.logDebug("H5HomeUtils:URL_HOME:" + homeUrl);
        Logger.logDebug("H5HomeUtils:URL_4S:" + serviceUrl);
        Logger.logDebug("H5HomeUtils:URL_ACTIVITIES:" + articleUrl);
        Logger.logDebug("H5HomeUtils:URL_USER:" + userUrl);

        // Creating the handler here means it exists as soon as the instance is constructed.
        initHandler();
    }

    private void initHandler() {
        // The handler is bound to the main looper, so its cases may touch views even when the
        // download watcher thread posts to it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The first tick runs at once and each later one a second after the previous,
                    // so loadTimer is 1 at start and reaches 8 about 7 seconds later. Before that
                    // the chain stops on failure (reporting it) or on finish, and continues
                    // otherwise; with no fragment bound it ends silently.
                    case 0x100:
                        if (fragment != null) {
                            loadTimer++;
                            Logger.logDebug("H5HomeTabUtilsTimer:正在计算加载时间:currentTime=" + loadTimer);
                            Logger.logDebug("H5HomeTabUtilsTimer:isLoadFinished:" + fragment.isLoadFinished() + ",isLoadFailed:" + fragment.isLoadFailed());
                            if (loadTimer < 8) {
                                if (fragment.isLoadFailed()) {
                                    onLoadFailed();
                                    handler.removeMessages(0x100);
                                }
                                if (fragment.isLoadFinished()) {
                                    handler.removeMessages(0x100);
                                }
                                if (!fragment.isLoadFailed() && !fragment.isLoadFinished()) {
                                    handler.sendEmptyMessageDelayed(0x100, 1000);
                                }
                            } else {
                                handler.removeMessages(0x100);
                                Logger.logDebug("H5HomeUtils:1  超过8秒");
                                loadTimer = 0;
                                // At the limit, failure is reported unless the page finished and
                                // did not fail.
                                if (!fragment.isLoadFinished() || fragment.isLoadFailed()) {
                                    Logger.logDebug("H5HomeTabUtilsTimer:加载超时，加载失败");
                                    Logger.logDebug("H5HomeUtils:2 超时失败");
                                    onLoadFailed();
                                }
                            }
                        }
                        break;
                    case 0x200:
                        //切换选项卡
                        if (handler.hasMessages(0x200)) {
                            handler.removeMessages(0x100);//重置超时
                            handler.removeMessages(0x200);
                        }
                        int index = msg.arg1;
                        changeHomeTabByIndex(index, webView);
                        break;
                    case 0x300:
                        //刷新tabs
                        refreshTabs(tabLayout);
                        break;
                }
            }
        };
    }

    //判断是否是首页url
    private boolean isHomeUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return url.endsWith("webapp") ||
                url.endsWith("webapp/") ||
                url.endsWith("webapp/index") ||
                url.endsWith("webapp/index/");
    }

    //在首页时根据图标状态下载图标或刷新tabs
    public void updateHomeTabs() {
        // Runs only on a home URL and only after setHasLatestIcons(true). If the saved download
        // flag is false and no download or rebuild is under way, initTabs is run again with the
        // last configs (it returns early when there are none). It then posts a refresh unless tabs
        // already come from local files.
        Logger.logDebug("H5HomeUtils:updateHomeTabs");
        if (!isHomeUrl(currentUrl)) {
            Logger.logDebug("H5HomeUtils:updateHomeTabs 不是首页");
            return;
        }

        if (!hasLatestIcons) {
            Logger.logDebug("H5HomeUtils:updateHomeTabs 没有最新图标");
            return;
        }

        iconsDownloaded = isIconsDownloaded();

        //图标未下载时重新下载
        if (!iconsDownloaded && !iconsDownloading && !tabsReady) {
            Logger.logDebug("H5HomeUtils:重新下载icons");
            iconsDownloading = true;
            initTabs(tabModels);
        }

        if (!tabsReady) {
            if (!readFromLocalFile) {
                handler.sendEmptyMessage(0x300);//刷新界面
            } else {
                Logger.logDebug("H5HomeUtils:已更新过icons");
            }
        }


    }

    //首页加载完成
    public void onHomeLoaded() {
        // Runs only when the WebView shows a home-pattern URL and the fragment has an activity; it
        // starts the app update check and passes the fragment's load flags to the native plugin.
        if (webView != null && isHomeUrl(webView.getUrl()) && fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                HomeDialogController.getInstance().checkAppUpdate(activity);
                H5NativePlugin.getInstance(activity).onHomeLoaded(activity, fragment.isLoadFinished(), fragment.isLoadFailed());
            }
        }
    }

    //加载失败
    public void onLoadFailed() {
        // Called from the timer; shows the fragment's failure view and stops the WebView load.
        Logger.logDebug("H5HomeTabUtilsTimer:loadFailed");
        if (fragment != null) {
            fragment.showLoadFailed();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static H5HomeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new H5HomeUtils(context);
        }
        return instance;
    }

    /**
     * 初始化菜单资源
     * @param configs 菜单配置项
     */
    public void initTabs(List<NativeSettingModel.HomeTabModel> configs) {
        // Null or empty configs return without changing any state. Each config at position i adds
        // two download jobs, unselected then selected, so 4 tabs give 8 downloads. Its title, URL
        // and text color are stored under key "index"+i in three preference files, which
        // loadTabData, getTabTitle and changeHomeTabColor read later.
        Logger.logDebug("H5HomeUtils:initDownloads");
        if (configs == null || configs.size() == 0) {
            return;
        }
        this.tabModels = configs;
        tabCount = configs.size();

        List<IconInfo> infoArrayList = new ArrayList<>();
        IconInfo unselectInfo;
        IconInfo selectInfo;

        NativeSettingModel.HomeTabModel model;
        for (int i = 0; i < configs.size(); i++) {
            model = configs.get(i);
            unselectInfo = new IconInfo(this);
            unselectInfo.index = i;
            unselectInfo.downloadUrl = model.icon;
            unselectInfo.selected = false;

            selectInfo = new IconInfo(this);
            selectInfo.index = i;
            selectInfo.downloadUrl = model.selectedIcon;
            selectInfo.selected = true;


            //添加到集合, 集合中每个tab里面包含选中和未选中的两个任务
            infoArrayList.add(unselectInfo);
            infoArrayList.add(selectInfo);

            //标题、链接、字体颜色按顺序保存到sharepreference中
            SharePreferenceUtil.setString(context, "nativeTabTitle_prefs", "index" + i, model.title);
            SharePreferenceUtil.setString(context, "nativeTabUrl_prefs", "index" + i, model.url);
            SharePreferenceUtil.setString(context, "prefs_text_color", "index" + i, model.textColor);
        }


        if (infoArrayList.size() > 0) {
            downloadIcons(infoArrayList);
        }
    }

    /**
     * Negative indexes and the current tab are ignored, so tapping the active tab does not reload
     * it.
     */
    public void changeHomeTabByIndex(int index, WebView webView) {
        if (index < 0 || index == currentTabIndex) {
            return;
        }

        String url = getTabUrl(index);
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }

        currentUrl = url;
        //修改字体颜色
        changeHomeTabColor(index);

        // The current load is stopped and the overlay content view hidden before the tab URL
        // loads.
        webView.stopLoading();
        hideContentView();
        webView.loadUrl(url);
        Logger.logDebug("H5HomeUtils:changeHomeTabByIndex loadUrl=" + url);
        currentTabIndex = index;

    }

    private void hideContentView() {
        if (contentView != null && contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 passes even when it is already current, so the home tab can be restyled when
     * navigation returns to it. Both view lists must hold entries for index and for any current
     * index, since they are read by position.
     */
    public void changeHomeTabColor(int index) {
        Logger.logDebug("H5HomeUtils:changeHomeTabColor");
        if (index < 0) {
            return;
        }
        if (index != 0 && index == currentTabIndex) {
            return;
        }
        if (tabTextViews == null || tabImageViews == null) {
            return;
        }

        TextView textView = null;
        TextView selectedTextView = null;
        ImageView imageView = null;
        ImageView selectedImageView = null;

        textView = tabTextViews.get(index);
        imageView = tabImageViews.get(index);

        if (currentTabIndex >= 0) {
            selectedTextView = tabTextViews.get(currentTabIndex);
            selectedImageView = tabImageViews.get(currentTabIndex);
        }

        String color = SharePreferenceUtil.getString(context, "prefs_text_color", "index" + index);

        // Reselecting tab 0 only repaints its selected icon and text color, because there is no
        // other tab to reset.
        if (index == currentTabIndex && currentTabIndex == 0) {
            displayTabIcon(0, true, imageView);

            //展示文字
            if (readFromLocalFile) {
                // A saved color is applied only when non-empty and starting with "#"; otherwise
                // the text keeps its current color.
                if (!StringUtils.isEmpty(color) && color.startsWith("#")) {
                    textView.setTextColor(Color.parseColor(color));
                }
            } else {
                // Built-in mode uses one fixed color resource for the selected text.
                textView.setTextColor(context.getResources().getColor(2131230789));
            }
            return;
        }

        //展示文字
        if (readFromLocalFile) {
            if (!StringUtils.isEmpty(color) && color.startsWith("#")) {
                textView.setTextColor(Color.parseColor(color));
            }
        } else {
            textView.setTextColor(context.getResources().getColor(2131230789));
        }


        // The previous tab's text goes back to grey.
        if(selectedTextView != null) {
            selectedTextView.setTextColor(Color.parseColor("#848484"));
        }

        //将选中图标显示
        displayTabIcon(index, true, imageView);

        //将上一个显示取消
        if (currentTabIndex >= 0) {
            displayTabIcon(currentTabIndex, false, selectedImageView);
        }

    }

    /**
     * Views are appended in call order, so a list position equals the tab index only when calls
     * come in order 0, 1, 2…, as buildTabViews makes them. Nothing is added before loadTabData
     * creates the list.
     */
    public void addTabImage(int index, ImageView image) {
        if (tabImageViews != null) {
            tabImageViews.add(image);
            updateTabImage(index, image);
        }
    }

    private void updateTabImage(int index, ImageView image) {
        if (image != null) {
            displayTabIcon(index, false, image);
        }
    }

    /**
     * Negative indexes and null views are skipped, so they take no list position.
     */
    public void addTabText(int index, TextView text) {
        if (index < 0 || tabTextViews == null || text == null) {
            return;
        }

        tabTextViews.add(text);
        updateTabText(index, text);
    }

    /**
     * The title comes from tabTitles, or from saved preferences when that list is missing or too
     * short.
     */
    private void updateTabText(int index, TextView text) {
        if (text != null) {
            text.setText(getTabTitle(index));
        }
    }

    /**
     * Four unselected and four selected drawable ids, paired by position with the four built-in
     * tabs.
     */
    private void initIconResources() {
        Logger.logDebug("H5HomeUtils:initIconResource");
        if (normalIconIds == null) {
            normalIconIds = new int[]{2130837799, 2130837801, 2130837798, 2130837800};
        }

        if (selectedIconIds == null) {
            selectedIconIds = new int[]{2130837795, 2130837797, 2130837794, 2130837796};
        }
    }

    /**
     * URLs starting with "ccwvjbscheme:" are recorded in currentUrl but change neither the bar nor
     * the plugin.
     */
    public void onUrlChanged(final View view, boolean isWebviewLoad, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        currentUrl = url;

        Logger.logDebug("H5HomeUtils:webview.url:" + url);

        if (url.startsWith("ccwvjbscheme:")) {
            return;
        }

        // updateHomeTabs runs later from the view's message queue, after this method returns.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateHomeTabs();
            }
        });


        boolean isTabUrl = isTabUrl(url);
        // The passed view, normally the tab bar, is shown only for URLs that isTabUrl accepts.
        int mFlag = isTabUrl ? View.VISIBLE : View.GONE;
        view.setVisibility(mFlag);

        if (isTabUrl) {

            if (tabUrls == null || tabUrls.size() == 0) {
                return;
            }

            for (int i = 0; i < tabUrls.size(); i++) {
                String tabUrl = tabUrls.get(i);
                if (url.equals(tabUrl) || url.equals(tabUrl + "/") || (url + "/").equals(tabUrl) || (url + "/index").equals(tabUrl) || (url + "index").equals(tabUrl)) {
                    changeHomeTabColor(i);
                    currentTabIndex = i;
                    break;
                }
            }
        }

        // The plugin is told of the change only when the stored context is an Activity and the
        // WebView itself loaded the URL.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        if (isWebviewLoad) {
            H5NativePlugin.getInstance(activity).onUrlChanged(url);
        }
    }

    /**
     * Reads the saved flag, false if never set, and caches it in iconsDownloaded.
     */
    public boolean isIconsDownloaded() {
        iconsDownloaded = SharePreferenceUtil.getBoolean(context, "prefs_icons_downloaded", false);
        return iconsDownloaded;
    }

    /**
     * 添加到viewgroup
     */
    public void attachToLayout(final LinearLayout layout, final WebView wv) {
        // Needs bind to have set the fragment, and the fragment must have an activity. On the UI
        // thread it picks the mode from the saved download flag, loads tab data, builds views and
        // switches to the home tab; that switch is skipped when homeIndex is already the current
        // tab.
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    tabLayout = layout;
                    webView = wv;
                    iconsDownloaded = isIconsDownloaded();
                    if (!iconsDownloaded) {
                        readFromLocalFile = false;
                        tabCount = 4;
                    } else {
                        readFromLocalFile = true;
                        tabCount = SharePreferenceUtil.getInt(context, "home_tab_count", 0);
                    }

                    loadTabData();
                    buildTabViews();
                    changeHomeTabByIndex(homeIndex, wv);
                }
            }
        });

    }

    /**
     * Needs both tabLayout and webView. It clears the layout and inflates tabCount item views with
     * width 0 and weight 1 so they share the width equally. It relies on loadTabData having
     * emptied the view lists so positions match tab indexes.
     */
    final void buildTabViews() {
        if (tabLayout == null || webView == null) return;

        tabLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View view;
        ImageView imageView;
        TextView textView;


        for (int index = 0; index < tabCount; index++) {
            final int tabIndex = index;
            view = View.inflate(context, 2130968662, null);

            imageView = (ImageView) view.findViewById(2131362272);
            textView = (TextView) view.findViewById(2131362273);


            //点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.arg1 = tabIndex;
                        msg.what = 0x200;
                        handler.sendMessage(msg);
                    } else {
                        Logger.logDebug("H5HomeUtils:mHandler is null");
                    }


                }
            });

            //添加图标和文字
            addTabImage(index, imageView);
            addTabText(index, textView);
            tabLayout.addView(view, params);
        }

        tabLayout.invalidate();
    }

    /**
     * One-time rebuild from downloaded icons; it needs the download flag and a current URL ending
     * in "webapp", "webapp/" or "webapp/index". It switches to local mode, rebuilds, then calls
     * onUrlChanged with the layout so the bar is shown and the current tab highlighted without
     * notifying the plugin; tabsReady then blocks further rebuilds.
     */
    public void refreshTabs(LinearLayout layout) {

        if (!iconsDownloaded) {
            Logger.logDebug("H5HomeUtils:首页图标没有下载完成");
            return;
        }

        if (!tabsReady) {
            Logger.logDebug("H5HomeUtils:首页图标下载完成，准备刷新首页tab, currentUrl=" + currentUrl);
            if (layout == null) {
                return;
            }

            if (StringUtils.isEmpty(currentUrl)) {
                Logger.logDebug("H5HomeUtils:currentUrl is empty");
                return;
            }

            if (!currentUrl.endsWith("webapp") && !currentUrl.endsWith("webapp/") && !currentUrl.endsWith("webapp/index")) {
                return;
            }

            readFromLocalFile = true;
            tabCount = SharePreferenceUtil.getInt(context, "home_tab_count", 0);
            loadTabData();
            buildTabViews();

            onUrlChanged(layout, false, currentUrl);

            tabsReady = true;
        } else {
            Logger.logDebug("H5HomeUtils:已经更新过图标");
        }

    }

    public boolean isTabUrl(String url) {
        if (StringUtils.isEmpty(url) || tabUrls == null || tabUrls.size() == 0) {
            return false;
        }
        Logger.logDebug("H5HomeUtils: 正在校验 tabUrls:" + tabUrls.toString());
        String tabUrl;
        for (int i = 0; i < tabUrls.size(); i++) {
            tabUrl = tabUrls.get(i);
            if (tabUrl.equals(url) || tabUrl.equals(url + "/") || (tabUrl + "/").equals(url)
                    || url.endsWith("webapp")
                    || url.endsWith("webapp/")
                    || url.contains("webapp/index")) {
                return true;
            }
        }
        return false;
    }

    public void displayTabIcon(int index, boolean isSelected, ImageView imageView) {
        try {
            if (readFromLocalFile) {
                Logger.logDebug("H5HomeUtils:displayImageByIndex readFromLocalFile");
                String filePath = "file://" + getIconFilePath(index, isSelected);
                Logger.logDebug("H5HomeUtils:filePath:" + filePath);
                ImageLoader.getInstance().displayImage(filePath, imageView);
            } else {
                Logger.logDebug("H5HomeUtils:displayImageByIndex readFromResource");
                imageView.setImageResource(isSelected ? selectedIconIds[index] : normalIconIds[index]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SparseArray keys here run 0 to size-1 without gaps, so comparing index with size tells
     * whether the key exists.
     */
    public String getTabTitle(int index) {
        return tabTitles != null && index < tabTitles.size() ?
                tabTitles.get(index) : SharePreferenceUtil.getString(context, "nativeTabTitle_prefs", "index" + index);
    }

    public String getTabUrl(int index) {
        return tabUrls != null && index < tabUrls.size() ?
                tabUrls.get(index) : SharePreferenceUtil.getString(context, "nativeTabUrl_prefs", "index" + index);
    }

    //index索引，isSelected是否是选中状态
    public String getIconFilePath(int index, boolean isSelected) {
        // For example, index 2 selected gives filesDir + "/2_selected", the same name genFileName
        // gives saveIconFile under the same files directory.
        return index < 0 ? "" : filesDir + "/" + index + "_" + (isSelected ? "selected" : "unselected");
    }


    /////////////////////////////////////icons下载/////////////////////////////////
    private void downloadIcons(final List<IconInfo> infoArrayList) {
        // Each icon is its own task on a cached pool; shutdown rejects new tasks but lets the
        // submitted ones finish.
        final ExecutorService service = Executors.newCachedThreadPool();

        for (int i = 0; i < infoArrayList.size(); i++) {
            IconInfo info = infoArrayList.get(i);
            service.submit(new IconDownloadThread(this, info));
        }
        service.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The watcher thread polls every 500 ms until all download tasks end, keeping the
                // waiting off the caller's thread.
                while (true) {
                    if (!service.isTerminated()) {
                        Logger.logDebug("H5HomeUtils:正在下载图标");
                        SystemClock.sleep(500);
                    } else {
                        break;
                    }
                }

                // Success needs every expected file to exist and be non-empty. On partial success
                // the saved flag stays false and iconsDownloading is cleared, so a later
                // updateHomeTabs can start a new download.
                boolean allSaved = true;
                for (IconInfo info : infoArrayList) {
                    File iconFile = new File(getIconFilePath(info.index, info.selected));
                    if (!iconFile.exists() || iconFile.length() == 0) {
                        allSaved = false;
                        break;
                    }
                }
                iconsDownloading = false;
                if (!allSaved) {
                    Logger.logDebug("H5HomeUtils:图标下载未完成");
                    return;
                }
                iconsDownloaded = true;
                SharePreferenceUtil.setBoolean(context, "prefs_icons_downloaded", true);
                Logger.logDebug("H5HomeUtils:所有图标下载完成");
                //刷新tabs
                handler.sendEmptyMessage(0x300);


            }
        }).start();
    }


    /**
     * Same naming as getIconFilePath without the directory; a negative index gives "".
     */
    public String genFileName(int index, boolean isSelected) {
        String fileName = "";
        if (index < 0) {
            return fileName;
        }

        fileName = index + "_" + (isSelected ? "selected" : "unselected");
        Logger.logDebug("H5HomeUtils:genFileName:" + fileName);
        return fileName;
    }

    //保存图标文件
    private void saveIconFile(byte[] buffer, IconInfo info) {

        // Runs on pool threads. Any old file is deleted before the whole buffer is written, and a
        // failed write removes the partial file so the watcher's check fails.
        FileOutputStream fos = null;
        File saveFile = null;
        try {
            String filename = genFileName(info.index, info.selected);
            saveFile = new File(context.getFilesDir(), filename);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            fos = new FileOutputStream(saveFile);
            fos.write(buffer);
            Logger.logDebug("H5HomeUtils:ICON_SAVE_PATH:" + saveFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            if (saveFile != null && saveFile.exists()) {
                saveFile.delete();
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
     * Sets a 5-second connect timeout. Returns null for an empty URL or a response other than 200;
     * an error status normally makes getInputStream throw, which IconDownloadThread catches. The
     * connection is disconnected in every case.
     */
    static byte[] downloadImageBytes(String urlPath) throws IOException {
        Logger.logDebug("H5HomeUtils:getImageBytes:urlPath==" + urlPath);
        if (StringUtils.isEmpty(urlPath)) {
            return null;
        }

        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] data = IoUtils.readBytes(inStream);
                return data;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Resets all four collections, so views from an earlier build are forgotten before
     * buildTabViews adds new ones. In local mode it reads tabCount entries from preferences; the
     * last one whose URL ends in a home suffix becomes homeIndex and currentUrl, and if none does,
     * homeIndex keeps its earlier value.
     */
    public void loadTabData() {
        Logger.logDebug("H5HomeUtils:tabCount=" + tabCount + ",readFromLocalFile:" + readFromLocalFile);

        if (tabUrls != null) {
            tabUrls.clear();
        } else {
            tabUrls = new SparseArray<>();
        }

        if (tabTitles != null) {
            tabTitles.clear();
        } else {
            tabTitles = new SparseArray<>();
        }

        if (tabImageViews != null) {
            tabImageViews.clear();
        } else {
            tabImageViews = new ArrayList<>();
        }

        if (tabTextViews != null) {
            tabTextViews.clear();
        } else {
            tabTextViews = new ArrayList<>();
        }

        if (readFromLocalFile) {
            Logger.logDebug("H5HomeUtils:====从本地保存的文件中读取数据====");
            String tabUrl;
            String tabTitle;
            for (int i = 0; i < tabCount; i++) {
                tabUrl = SharePreferenceUtil.getString(context, "nativeTabUrl_prefs", "index" + i);
                tabTitle = SharePreferenceUtil.getString(context, "nativeTabTitle_prefs", "index" + i);

                Logger.logDebug("H5HomeUtils:index=" + i + ", tabUrl:" + tabUrl);
                Logger.logDebug("H5HomeUtils:index=" + i + ",tabTitle:" + tabTitle);

                tabTitles.put(i, tabTitle);
                tabUrls.put(i, tabUrl);

                if (tabUrl.endsWith("webapp/") ||
                        tabUrl.endsWith("webapp/index") ||
                        tabUrl.endsWith("webapp/index/") ||
                        tabUrl.endsWith("webapp")) {
                    homeIndex = i;
                    currentUrl = tabUrl;
                }
            }
        } else {
            Logger.logDebug("H5HomeUtils:====添加静态资源====");
            tabTitles.put(0, "首页");
            tabTitles.put(1, "4S店");
            tabTitles.put(2, "头条");
            tabTitles.put(3, "我的");

            tabUrls.put(0, homeUrl);
            tabUrls.put(1, serviceUrl);
            tabUrls.put(2, articleUrl);
            tabUrls.put(3, userUrl);

            // Built-in mode always puts home at position 0.
            homeIndex = 0;
            currentUrl = homeUrl;
        }
        Logger.logDebug("H5HomeUtils:homeIndex=" + homeIndex);
    }

    /**
     * After loadTabData this is the URL stored at homeIndex; before it, the built-in homeUrl.
     */
    public String getHomeUrl() {
        return tabUrls != null ? tabUrls.get(homeIndex) : homeUrl;
    }

    /**
     * One job per icon: only a non-empty body is saved. Exceptions are printed, so one failed icon
     * does not stop the others, and the missing file is caught later by the watcher's check.
     */
    static final class IconDownloadThread implements Runnable {

        IconInfo info;

        public IconDownloadThread(H5HomeUtils homeUtils, IconInfo info) {
            this.homeUtils = homeUtils;
            this.info = info;
        }

        final H5HomeUtils homeUtils;

        @Override
        public void run() {
            try {
                byte[] bs = H5HomeUtils.downloadImageBytes(info.downloadUrl);
                if (bs != null && bs.length > 0) {
                    homeUtils.saveIconFile(bs, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One download job: the tab position, the source URL (the config's icon or selectedIcon), and
     * the selected flag that, with index, picks the saved file name.
     */
    static final class IconInfo {

        public int index;
        public String downloadUrl;
        public boolean selected;

        final H5HomeUtils owner;

        IconInfo(H5HomeUtils owner) {
            this.owner = owner;
        }

        @Override
        public String toString() {
            return "IconInfo{index=" + index + ", downloadUrl='" + downloadUrl + '\'' +
                    ", selected=" + selected + '}';
        }
    }
}
