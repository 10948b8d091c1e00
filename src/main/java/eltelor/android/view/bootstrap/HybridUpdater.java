/*
 * Hybrid (web page) flavour of the module updater: a lazily created singleton that gives the
 * shared base class its hybrid-specific paths, manifest URL, bundled asset name, preference keys
 * and log tag, and that also opens pages in a WebView. Page URLs written against the placeholder
 * host local, such as those in PageUrls, are rewritten by loadLocalUrl to point into the hybrid
 * cache directory that getUpdateDir also returns. Any other URL is loaded exactly as given.
 */
package eltelor.android.view.bootstrap;

import android.net.Uri;
import android.webkit.WebView;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.update.interfaces.AbstractModuleUpdateManager;
import eltelor.android.view.utils.PrefsHelper;

public class HybridUpdater extends AbstractModuleUpdateManager {

    private HybridUpdater(){
        super();
    }

    private static HybridUpdater instance;
    /**
     * Created on first call; the null check is repeated inside the class lock so that two threads
     * racing on the first call still end up with one instance.
     */
    public static HybridUpdater getInstance() {
        if (instance == null) {
            synchronized (HybridUpdater.class) {
                if (instance == null) {
                    instance = new HybridUpdater();
                }
            }
        }
        return instance;
    }

    private static final String FILE_SCHEME = "file";
    private static final String HOST_LOCAL = "local";

    /**
     * 加载本地文件或远程文件
     */
    public void loadLocalUrl(WebView webView, String httpUrl) {
        // A null WebView or an empty URL returns silently, so nothing is loaded.
        if(StringUtils.isEmpty(httpUrl) || webView == null){
            return;
        }
        String trimmedUrl = httpUrl.trim();
        Uri uri = Uri.parse(httpUrl);
        if(uri != null){
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // A URL with no scheme, such as a bare relative path, goes to the WebView unchanged.
            if (StringUtils.isEmpty(scheme)) {
                webView.loadUrl(trimmedUrl);
            } else {
                //本地文件
                if (FILE_SCHEME.equals(scheme) && HOST_LOCAL.equals(host)) {
                    String localPath = CacheDirectory.getHybridDir().getAbsolutePath();
                    // 只换主机名 local，页面路径里的 "local" 保持不变
                    int hostAt = trimmedUrl.indexOf(HOST_LOCAL);
                    String localUrl = trimmedUrl.substring(0, hostAt) + localPath + trimmedUrl.substring(hostAt + HOST_LOCAL.length());
                    webView.loadUrl(localUrl);
                } else {
                    webView.loadUrl(trimmedUrl);
                }
            }
        }else {
            webView.loadUrl(trimmedUrl);
        }
    }

    @Override
    public void onBeforeUnzip() {
        // Sets the update-window, notification and score-dialog flags to false and clears the
        // cached shop list and its timestamp. ReactUpdater writes the same five keys with the same
        // values.
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_notification", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog", false);
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_4s_service_shop_list", "");
        PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_4s_service_shop_list_time", 0L);
    }

    @Override
    protected String getTempPath() {
        return AppConstants.HYBRID_TEMP_PATH;
    }

    @Override
    protected String getUpdateDir() {
        // This is the same directory that loadLocalUrl substitutes for the local host, so pages
        // resolve to the files unpacked here.
        return CacheDirectory.getHybridDir().getAbsolutePath();
    }

    @Override
    protected String getDownloadPath() {
        return AppConstants.HYBRID_DOWNLOAD_PATH;
    }

    /**
     * The manifest path is appended with no separator, so getRnUrl must end with a slash for the
     * address to be well formed.
     */
    @Override
    protected String getVersionUrl() {
        // 站点根（HOST/），与 RN 同一主机；调试时可由 prefs_rn_url 指向测试服务器
        return AppSession.getInstance().getRnUrl()+"hybrid/manifest.mf";
    }

    @Override
    protected String getAssetName() {
        return "hybrid.zip";
    }

    @Override
    protected String getMainModuleName() {
        return "lizard";
    }

    @Override
    protected String getLogTag() {
        return "Hybrid";
    }

    @Override
    protected String getLocalVersionFileName() {
        return "version.info";
    }

    /**
     * This key differs from ReactUpdater's prefs_last_react_version, which keeps the two modules'
     * stored values apart.
     */
    @Override
    protected String getCheckTimeKey() {
        return "prefs_last_version";
    }

    @Override
    protected String getAssetUnzipKey() {
        return "prefs_has_unzip_hybrid_files";
    }

    @Override
    protected boolean isHybrid() {
        return true;
    }

    public interface PageUrls {
        String paintPage = "file://local/paint/index.html";
        String jiayouPage = "file://local/jiayou/index.html";
        String myHelpPage = "file://local/my/index.html#help/index";
        String orderStrategyPage = "file://local/webapp/index.html#order/strategy";
        String servicesPage = "file://local/webapp/index.html#services/index";
        String lrnPage10022 = "lrn://page/10022";
        String duijieNativePage = "file://local/webapp/index.html#duijie/native";
        String carInfoPage = "file://local/webapp/index.html#car/info?serviceType=1";
        String servicesJoinPage = "file://local/webapp/index.html#services/join";
        String servicesDetailPage = "file://local/webapp/index.html#services/detail";
        String lrnPage10020 = "lrn://page/10020";
        String commentDetailPage = "file://local/webapp/index.html#comment/detail";
        String invoiceHelpPage = "file://local/webapp/index.html#invoice/help";
        String carEditPage = "file://local/my/index.html#user/caredit?carId=";
        String weizhangFormPage = "file://local/weizhang/index.html#form/info?carId=";
        String myCarPage = "file://local/my/index.html#user/car";
        String lrnPage12001 = "lrn://page/12001?myCarId=";
    }

}
