/*
 * Returns app directories under internal files and cache storage, creating any missing one on each
 * call. Subdirectories get their parent through the same getters, so asking for trace also ensures
 * cache exists. Every path starts from BaseApplication's instance, which must exist before the
 * first call.
 */
package eltelor.android.view.cache;

import java.io.File;

import eltelor.android.view.base.BaseApplication;

/**
 * 应用的本地目录：
 * <pre>
 * files/              基础目录
 * files/hybrid_local  hybrid 离线页面（file://local/ 对应的目录）
 * files/react         RN 的 bundle 目录（Base/index.js 等）
 * cache/              缓存目录（图片、文件）
 * cache/trace         网络诊断日志
 * </pre>
 */
public class CacheDirectory {

    private static File ensure(File dir) {
        if (!dir.exists()) {
            // mkdirs also creates missing parents; an existing directory is returned unchanged.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getBaseDir() {
        return ensure(BaseApplication.getInstance().getFilesDir());
    }

    public static File getHybridDir() {
        return ensure(new File(getBaseDir(), "hybrid_local"));
    }

    public static File getRootDir() {
        return ensure(new File(getBaseDir(), "react"));
    }

    public static String getBundleRootPath() {
        return getRootDir().getAbsolutePath();
    }

    public static File getCacheDir() {
        return ensure(BaseApplication.getInstance().getCacheDir());
    }

    public static File getTraceDir() {
        return ensure(new File(getCacheDir(), "trace"));
    }
}
