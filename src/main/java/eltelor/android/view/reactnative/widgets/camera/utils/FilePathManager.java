/*
 * Resolves a named subdirectory of the app cache directory and creates it lazily on each
 * getDirectory call where it is missing.
 */
package eltelor.android.view.reactnative.widgets.camera.utils;

import android.content.Context;

import java.io.File;

/**
 * 相机/识别图片的存放目录：应用缓存目录下的子目录
 */
public class FilePathManager {
    private final File directory;

    public FilePathManager(Context context, String subDirectory) {
        directory = new File(context.getCacheDir(), subDirectory);
    }

    public File getDirectory() {
        if (!directory.exists()) {
            // The mkdirs result is not checked, so callers get the path even if creation failed.
            directory.mkdirs();
        }
        return directory;
    }
}
