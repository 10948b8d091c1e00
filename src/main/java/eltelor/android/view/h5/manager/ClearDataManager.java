/*
 * Deletes the app's private storage: the cache directory, the shared_prefs directory built from
 * the package name, and the files directory. Each one goes through the same depth-first recursive
 * delete, which ignores the result of each File.delete call. clearAll runs the three deletes in
 * that order.
 */
package eltelor.android.view.h5.manager;

import android.content.Context;

import java.io.File;

/**
 * 清除数据的类
 */

public class ClearDataManager {

    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        final File cacheDir = context.getCacheDir();
        deleteRecursively(cacheDir);
    }

    /**
     * 清除data/data/包/shared_prefs下面的文件
     */
    public static void clearSharedPrefs(Context context) {
        File file = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
        deleteRecursively(file);
    }

    /**
     * 清除/data/data/包名/files下面的文件
     */
    public static void clearFiles(Context context) {
        File file = context.getFilesDir();
        deleteRecursively(file);
    }

    /**
     * 将上面的整合到一起调用即可
     */
    public static void clearAll(Context context) {
        clearCache(context);
        clearSharedPrefs(context);
        clearFiles(context);

    }

    /**
     * 删除文件夹所有子目录及文件
     */
    public static void deleteRecursively(File parentFile) {
        // A null or missing path returns at once, so calling this again on an already-cleared
        // directory does nothing.
        if (parentFile == null || !parentFile.exists()) {
            return;
        }
        if (parentFile.isDirectory()) {
            String[] childFileNames = parentFile.list();
            // list() can return null on an I/O error. Children are removed before their parent
            // because File.delete only removes empty directories.
            if (childFileNames != null && childFileNames.length > 0) {
                for (String childFileName : childFileNames) {
                    deleteRecursively(new File(parentFile.getAbsolutePath(), childFileName));
                }
            }
        }
        // The directory itself is deleted too, not just its contents.
        parentFile.delete();
    }
}
