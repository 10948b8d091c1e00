/*
 * Holds one folder's name, path, cover and image list.
 */
package eltelor.android.view.imagepicker.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 这是文件夹数据集
 */
public class ImageFolder implements Serializable {
    public String name;                 //当前文件夹的名字
    public String path;                 //当前文件夹的路径
    public ImageItem cover;             //当前文件夹需要显示的缩略图
    public ArrayList<ImageItem> images; //当前文件夹下所有图片的集合

    /**
     * Two folders are equal when their path and name match ignoring case; for a non-ImageFolder
     * the cast fails and the method falls back to identity equality.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
