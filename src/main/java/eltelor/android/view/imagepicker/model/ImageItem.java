/*
 * One picked image (path, size and JPEG thumbnail bytes) that can be passed around as
 * Serializable. Two items are equal when their paths match without regard to case.
 */
package eltelor.android.view.imagepicker.model;

import java.io.Serializable;

/**
 * 选中的一张图片
 */
public class ImageItem implements Serializable {
    public String path;     //图片的路径
    public int width;       //图片的宽度
    public int height;      //图片的高度
    public byte[] thumbBmp; //缩略图（JPEG 数据）

    /** 路径相同即为同一张图片 */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            // A null path makes the result false even for the same instance. Paths "A.jpg" and
            // "a.jpg" are equal.
            return path != null && path.equalsIgnoreCase(item.path);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Lower-cases the path before hashing so that items equal under equalsIgnoreCase land in
        // the same hash bucket.
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
