package eltelor.android.view.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import eltelor.android.view.base.BaseApplication;

/**
 * 文件 Uri：Android 7.0 起通过本应用的 FileProvider 共享，之前用 file://
 */
public class FileProviderUtil {
    private static final String AUTHORITY = "eltelor.android.view.fileprovider";

    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(BaseApplication.getInstance(), AUTHORITY, file);
            } catch (IllegalArgumentException e) {
                // 不在 file_paths 配置的目录中
            }
        }
        return Uri.fromFile(file);
    }
}
