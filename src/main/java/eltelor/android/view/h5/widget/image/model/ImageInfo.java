/*
 * Serializable holder for one preview image: its address and pixel size.
 */
package eltelor.android.view.h5.widget.image.model;

import java.io.Serializable;

/**
 * 预览页的一张图片
 */
public class ImageInfo implements Serializable {
    public String url;   //图片地址（网络地址或本地 file:// 地址）
    public int width;
    public int height;
}
