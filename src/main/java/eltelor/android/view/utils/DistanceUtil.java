/*
 * Computes the square item size for the three-column gallery grid.
 */
package eltelor.android.view.utils;

import android.content.res.Resources;

/**
 * 列表/网格中的尺寸计算
 */
public class DistanceUtil {
    /** 相册网格的列数，与 fragment_photo 的 numColumns 一致 */
    private static final int GALLERY_COLUMNS = 3;

    /**
     * 相册网格中每张图片的边长（像素）
     */
    public static int getItemSize() {
        // Integer division drops any remainder: 1080 px gives 360, and 1081 px also gives 360.
        return Resources.getSystem().getDisplayMetrics().widthPixels / GALLERY_COLUMNS;
    }
}
