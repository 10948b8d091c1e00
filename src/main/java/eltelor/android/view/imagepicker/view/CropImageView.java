/*
 * Holds only the crop-frame shape enum, whose single value is RECTANGLE.
 */
package eltelor.android.view.imagepicker.view;

/**
 * 裁剪框
 */
public class CropImageView {

    /** 裁剪框的形状 */
    public enum Style {
        RECTANGLE
    }
}
