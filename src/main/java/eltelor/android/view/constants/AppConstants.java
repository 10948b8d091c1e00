/*
 * Interface constants for local paths, most copied from LCBConstants and the rest resolved through
 * CacheDirectory. Reading IMAGE_CACHE_DIR, AD_IMAGE_DIR or FILE_CACHE_DIR initializes the
 * interface, which calls CacheDirectory and so needs BaseApplication's instance; the paths stay
 * fixed after that.
 */
package eltelor.android.view.constants;

import eltelor.android.view.cache.CacheDirectory;

/**
 * 本地目录常量，目录取自 {@link LCBConstants} 与 {@link CacheDirectory}
 */
public interface AppConstants {

    String ROOT_DIR = LCBConstants.APP_FOLDER_PATH;

    /** hybrid 离线页面目录 */
    String LOCAL_FILE_DIR = LCBConstants.HYBRID_LOCAL_PATH;

    /** 模块 zip 包下载目录 */
    String HYBRID_TEMP_PATH = LCBConstants.HYBRID_TEMP_PATH;

    String REACT_TEMP_PATH = LCBConstants.REACT_TEMP_PATH;

    /** 模块解压目录，校验通过后拷贝到模块目录 */
    String HYBRID_DOWNLOAD_PATH = LCBConstants.HYBRID_UNZIP_PATH;

    String REACT_DOWNLOAD_PATH = LCBConstants.REACT_UNZIP_PATH;

    String IMAGE_CACHE_DIR = CacheDirectory.getCacheDir().getAbsolutePath();

    /**
     * Ad images share the general image cache directory.
     */
    String AD_IMAGE_DIR = IMAGE_CACHE_DIR;

    String FILE_CACHE_DIR = CacheDirectory.getCacheDir().getAbsolutePath();

    /** WebView 的数据库、定位数据库和 AppCache 目录 */
    String DATABASE_PATH = LCBConstants.DATABASES_PATH;

    String WEB_DATABASE_PATH = LCBConstants.APP_DATABASE_PATH;

    /**
     * Web storage and geolocation databases share one path.
     */
    String GEOLOCATION_DATABASE_PATH = LCBConstants.APP_DATABASE_PATH;

    String APP_CACHE_PATH = LCBConstants.APP_CACHE_PATH;
}
