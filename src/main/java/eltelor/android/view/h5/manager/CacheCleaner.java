/*
 * Deletes the app's local data: files in the cache directory, the shared-preferences directory,
 * and the files directory except top-level entries named react and hybrid. Each step walks the
 * tree with deleteRecursively, which removes only regular files. Directories, including the
 * starting ones, are left in place as empty folders.
 */
package eltelor.android.view.h5.manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理本地缓存
 */
public class CacheCleaner {
    /**
     * 清除缓存、偏好设置、文件
     *
     * @param context  上下文
     */
    public static void clearAllCaches(Context context) throws Exception {
        // Runs cache, then preferences, then files. An exception thrown in one step skips the
        // steps after it.
        clearCacheDir(context);
        clearSharedPrefs(context);
        clearFilesDir(context);
    }

    public static void clearCacheDir(Context context) throws Exception {
        File cacheDir = context.getCacheDir();
        deleteRecursively(cacheDir);
    }

    public static void clearFilesDir(Context context) throws Exception {
        File filesDir = context.getFilesDir();
        List<String> ignoreDirs = new ArrayList<String>();
        // These names are compared only against direct children of the files directory. A react or
        // hybrid folder deeper down is still emptied.
        ignoreDirs.add("react");
        ignoreDirs.add("hybrid");
        deleteRecursivelyExcept(filesDir, ignoreDirs);
    }

   public static void clearSharedPrefs(Context context) throws Exception {
       // The preferences folder path is built from a fixed prefix plus the package name, not
       // obtained from the Context.
       File preDir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");

       deleteRecursively(preDir);
   }

    /**
     * 递归删除指定的文件或其下的子文件
     *
     * @param file 文件
     */
    public static void deleteRecursively(File file) throws Exception {
        if (file == null)
            return;

        if (file.exists()) {
            if(file.isDirectory()){
                // list() can return null, for example on an I/O error. In that case nothing below
                // this directory is touched.
                String children[] = file.list();
                if (children != null && children.length > 0) {
                    for (String childFile : children) {
                        File childeFile = new File(file.getAbsolutePath(), childFile);
                        deleteRecursively(childeFile);
                    }
                }
            }else {
                if (file.exists())
                    file.delete();
            }
        }
    }

    /**
     * 递归删除指定文件夹下除忽略列表以外的文件或其下的子文件
     *
     * @param file 文件
     * @param ignoreDirs 不删除的子项名称
     */
    public static void deleteRecursivelyExcept(File file, List<String> ignoreDirs) throws Exception {
        if (file == null)
            return;

        if (file.exists()) {
            if(file.isDirectory()){
                String children[] = file.list();
                if (children != null && children.length > 0) {
                    for (String childFile : children) {

                        // contains uses exact, case-sensitive string equality on the child's name.
                        if(ignoreDirs.contains(childFile)){
                            continue;
                        }

                        File childeFile = new File(file.getAbsolutePath(), childFile);

                        deleteRecursively(childeFile);
                    }
                }
            }else {
                if (file.exists())
                    file.delete();
            }
        }
    }

}
