/*
 * Turns byte counts into short size strings and reports how many bytes are free on external
 * storage, returning 0 when it is not mounted.
 */
package eltelor.android.view.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {

    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    /**
     * Each unit is 1024 times the last, so 1536 gives "1.5K" with the decimal pattern and "2K"
     * with the integer pattern. Zero skips the byte branch and gives "0K".
     */
    public static String formatSize(long size, boolean isInteger) {
        DecimalFormat dcf = isInteger ? integerFormat : decimalFormat;
        if (size < 1024 && size > 0) {
            return dcf.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return dcf.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return dcf.format((double) size / (1024 * 1024)) + "M";
        } else {
            return dcf.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
    }

    /**
     *  获取存储卡的剩余空间
     */
    public static long getAvailableStorageSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();   // 取得sdcard文件路径
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            // The block size and block count are multiplied as longs, which keeps large volumes
            // from overflowing an int.
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 判断外部设备存储卡是否挂载
     */
    public static boolean isExternalStorageMounted(){
        // A read-only mount does not equal MEDIA_MOUNTED, so it counts as unmounted and
        // getAvailableStorageSize then reports 0.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
