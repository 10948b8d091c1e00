package eltelor.android.view.update;

import android.net.Uri;
import android.webkit.WebView;

import java.io.File;

import eltelor.android.view.AppConfig;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.LCBConstants;
import eltelor.android.view.files.AppFolderHelper;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.update.interfaces.AbstractModuleUpdateManager;
import eltelor.android.view.utils.LCBSharePreference;

public class HybridModuleUpdateManager extends AbstractModuleUpdateManager {
    private static HybridModuleUpdateManager instance;
    private static final String SCHEME_FILE = "file";
    private static final String HOST_LOCAL = "local";

    private HybridModuleUpdateManager() {
    }

    public static HybridModuleUpdateManager loadLocalVersion() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (HybridModuleUpdateManager.class) {
                if (instance == null) {
                    instance = new HybridModuleUpdateManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getAssetName() {
        return "hybrid.zip";
    }

    @Override
    protected String getUnzipFlagKey() {
        return "prefs_has_unzip_hybrid_files";
    }

    @Override
    protected String getVersionKey() {
        return "prefs_last_version";
    }

    @Override
    protected String getModuleDir() {
        return AppFolderHelper.getHybridDir().getAbsolutePath();
    }

    @Override
    protected String getTempDir() {
        return LCBConstants.HYBRID_TEMP_DIR;
    }

    @Override
    protected String getBackupDir() {
        return LCBConstants.HYBRID_BACKUP_DIR;
    }

    @Override
    protected String getServerUrl() {
        return AppConfig.getInstance().getUpdateHost() + "hybrid/manifest.mf";
    }

    @Override
    protected String getLocalVersionFileName() {
        return "version.info";
    }

    @Override
    protected String getMainModuleName() {
        return "lizard";
    }

    @Override
    protected boolean isHybrid() {
        return true;
    }

    @Override
    public void onBeforeUnzip() {
        // Resets the flags for the update window, notification and score dialog to false, and
        // empties the cached 4S shop list, setting its time to 0.
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_notification", false);
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog", false);
        LCBSharePreference.putString(BaseApplication.getInstance(), "prefs_4s_service_shop_list", "");
        LCBSharePreference.putLong(BaseApplication.getInstance(), "prefs_4s_service_shop_list_time", 0L);
    }

    /**
     * 加载离线化Hybrid网页的地址
     *
     * @param url 只支持两种形式的url加载
     */
    public void loadHybridUrl(WebView webView, String url) {
        // An empty URL or a null WebView does nothing.
        if (StringUtil.isEmpty(url) || webView == null) {
            return;
        }
        // The trimmed text is what gets loaded, while the parsing below uses the original url.
        String trimmedUrl = url.trim();
        //转化Uri对象
        Uri uri = Uri.parse(url);
        if (uri == null) {
            webView.loadUrl(trimmedUrl);
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();

        // A URL without a scheme, such as a relative path, is loaded as given.
        if (StringUtil.isEmpty(scheme)) {
            webView.loadUrl(trimmedUrl);
            return;
        }

        if (SCHEME_FILE.equals(scheme) && HOST_LOCAL.equals(host)) {
            File hybridDir = AppFolderHelper.getHybridDir();
            String hybridPath = hybridDir.getAbsolutePath();
            trimmedUrl = trimmedUrl.replace(HOST_LOCAL, hybridPath);
            webView.loadUrl(trimmedUrl);
        } else {
            webView.loadUrl(trimmedUrl);
        }
    }

    public interface HybridApi {
        //喷漆 hybrid
        String paintPage = "file://local/paint/index.html";
        String jiayouPage = "file://local/jiayou/index.html";
        //帮助中心
        String helpPage = "file://local/my/index.html#help/index";
        String orderStrategyPage = "file://local/webapp/index.html#order/strategy";
        String servicesIndexPage = "file://local/webapp/index.html#services/index";
        String myPage = "file://local/my/index.html";
        String duijieNativePage = "file://local/webapp/index.html#duijie/native";
        String servicesJoinPage = "file://local/webapp/index.html#services/join";
        String servicesDetailPage = "file://local/webapp/index.html#services/detail";
        String commentDetailPage = "file://local/webapp/index.html#comment/detail";
        String invoiceHelpPage = "file://local/webapp/index.html#invoice/help";
    }
}
