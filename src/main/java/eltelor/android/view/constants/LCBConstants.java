/*
 * Holds preference names and keys, cache timings, fixed code strings, a base URL and domain, and
 * file-system paths. The path fields are not compile-time constants: they are computed from
 * CacheDirectory and BaseApplication.getInstance() when the interface is first initialized, so
 * both must be ready by then, and the paths stay fixed afterwards. Reading a literal constant such
 * as PREFS_UID is inlined by the compiler and does not trigger that initialization.
 */
package eltelor.android.view.constants;

import java.io.File;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;

public interface LCBConstants {

    /**
     * Interface fields are implicitly public, static and final, so the explicit modifiers here
     * change nothing.
     */
    final static String CAR_PREFS_NAME = "lcb_car";
    
    String PREFS_UID = "prefs_uid";

    String PREFS_LAST_VERSION = "prefs_last_version";

    String PREFS_LAST_REACT_VERSION = "prefs_last_react_version";

    String PREFS_COMMENT_LIST = "prefs_comment_list";

    String PREFS_COMMENT_LIST_TIME = "prefs_comment_list_time";

    String PREFS_CLIENT_ID = "prefs_client_id";

    String PREFS_HOME_FORCE_REFRESH = "prefs_home_force_refresh";

    String PREFS_HAS_CHECK_UPDATE = "prefs_has_check_update";

    String PREFS_SHOW_CHANGE_CITY = "prefs_show_change_city";
    
    String PREFS_ENTER_HOME_TIME = "prefs_enter_home_time";

    String PREFS_ARTICLE_LIST = "prefs_article_list";

    //用户
    String PREFS_USER_INFO = "prefs_user_info";

    String PREFS_USER_TOKEN = "prefs_user_token";

    String PREFS_CAR_INFO = "prefs_car_info";

    String PREFS_CAR_FROM_SERVER = "prefs_car_from_server";

    String PREFS_HAS_OPEN_UPDATE_WINDOW = "prefs_has_open_update_window";

    String PREFS_HAS_OPEN_NOTIFICATION = "prefs_has_open_notification";

    String PREFS_HAS_OPEN_SCORE_DIALOG = "prefs_has_open_score_dialog";

    String PREFS_HAS_OPEN_LOCATION = "prefs_has_open_location";

    //4s服务相关
    String PREFS_4S_SERVICE_SHOP_LIST = "prefs_4s_service_shop_list";

    String PREFS_4S_SERVICE_SHOP_LIST_TIME = "prefs_4s_service_shop_list_time";

    String PREFS_4S_SERVICE_BRAND_LIST = "prefs_4s_service_brand_list";

    String PREFS_4S_SERVICE_BRAND_LIST_TIME = "prefs_4s_service_brand_list_time";

    String PREFS_4S_SERVICE_CITY_ID = "prefs_4s_service_city_id";

    String PREFS_ARTICLE_CACHE = "prefs_article_cache";

    /**
     * 600 seconds is ten minutes. This value is in seconds while ONE_HOUR_MILLIS is in
     * milliseconds, so convert before comparing them.
     */
    int ARTICLE_CACHE_REFRESH_SECONDS = 600;

    String PREFS_ARTICLE_CACHE_TIME = "prefs_article_cache_time";

    String PREFS_ARTICLE_LAST_REFRESH_TIME = "prefs_article_last_refresh_time";

    //二维码相关
    String PREFERENCES_DECODE_1D = "preferences_decode_1D";
    String PREFERENCES_DECODE_QR = "preferences_decode_QR";
    String PREFERENCES_DECODE_DATA_MATRIX = "preferences_decode_Data_Matrix";

    String PREFERENCES_PLAY_BEEP = "preferences_play_beep";
    String PREFERENCES_VIBRATE = "preferences_vibrate";
    String PREFERENCES_FRONT_LIGHT_MODE = "preferences_front_light_mode";
    String PREFERENCES_AUTO_FOCUS = "preferences_auto_focus";

    String CODE_1000 = "1000";
    String CODE_1001 = "1001";
    /**
     * 3600000 = 60 × 60 × 1000, one hour in milliseconds.
     */
    int ONE_HOUR_MILLIS = 3600000;

    String CODE_62 = "62";
    String CODE_48 = "48";
    String CODE_47 = "47";
    String CODE_57 = "57";
    String CODE_64 = "64";
    String CODE_39 = "39";
    String CODE_20 = "20";
    String CODE_24 = "24";
    String CODE_25 = "25";
    String CODE_41 = "41";
    
    /**
     * DOMAIN_SUFFIX matches the host of BASE_URL, and both contain the keyword that
     * BaseFragmentController checks when it picks default title items.
     */
    String BASE_URL = "https://m.carservice.example";

    String DOMAIN_SUFFIX = ".carservice.example";

    String USER_PREFS_NAME = "lcb_user";

    String APP_FOLDER_PATH = CacheDirectory.getBaseDir().getAbsolutePath();

    /**
     * This path sits under the base directory, while the hybrid and react temp and unzip paths sit
     * under CacheDirectory.getCacheDir(). Those are joined by string concatenation, which uses the
     * File's path string.
     */
    String HYBRID_LOCAL_PATH = APP_FOLDER_PATH + File.separator + "hybrid_local";

    String HYBRID_TEMP_PATH = CacheDirectory.getCacheDir() + File.separator + "hybrid_temp";
    
    String HYBRID_UNZIP_PATH = CacheDirectory.getCacheDir() + File.separator + "hybrid_unzip";
    
    String REACT_TEMP_PATH = CacheDirectory.getCacheDir() + File.separator + "react_temp";
    
    String REACT_UNZIP_PATH = CacheDirectory.getCacheDir() + File.separator + "react_unzip";

    /**
     * These three sit under the application's internal files directory, so
     * BaseApplication.getInstance() must return the application when this interface is first
     * initialized.
     */
    String DATABASES_PATH = BaseApplication.getInstance().getFilesDir() + File.separator + "databases";

    String APP_CACHE_PATH = BaseApplication.getInstance().getFilesDir() + File.separator + "app_cache";

    String APP_DATABASE_PATH = BaseApplication.getInstance().getFilesDir() + File.separator + "app_database";
}
