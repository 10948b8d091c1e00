/*
 * Holds string keys and status-bar style values for orientation options, and turns a bit mask of
 * allowed rotations into an ActivityInfo orientation constant. The bits are 2, 4, 8 and 16, so bit
 * 0 is not used. getOrientation shifts each bit down to 0 or 1, counts them, and picks an
 * orientation from the count and from which bits are set.
 */
package eltelor.android.view.reactnative.utils;

import android.content.pm.ActivityInfo;

public class OrientationFlags {
    public static final String KEY_ORIENTATIONS = "orientations";

    public static final String KEY_ANIMATION_TYPE = "animationType";

    public static final String KEY_SWEEP_DISABLED = "sweepDisabled";

    public static final String KEY_STATUS_BAR_STYLE = "statusBarStyle";

    public static final String STYLE_LIGHT_CONTENT = "light-content";
    public static final String STYLE_DARK_CONTENT = "dark-content";
    public static final String STYLE_DEFAULT = "default";

    // 方向常量
    public static final int ORIENTATION_UP = 0x01;
    /**
     * The ORIENTATION_* values are plain numbers 1–4, not bits, and getOrientation does not read
     * them.
     */
    public static final int ORIENTATION_LEFT = 0x02;
    public static final int ORIENTATION_DOWN = 0x03;
    public static final int ORIENTATION_RIGHT = 0x04;

    // 设置标识位，用于判断横屏方向
    public static final int BIT_LEFT = 2;
    /**
     * Resulting values: BIT_TOP 4, BIT_RIGHT 8, BIT_BOTTOM 16, MASK_ALL 30, MASK_HORIZONTAL 12.
     */
    public static final int BIT_TOP = BIT_LEFT * 2;
    public static final int BIT_RIGHT = BIT_TOP * 2;
    public static final int BIT_BOTTOM = BIT_RIGHT * 2;
    public static final int MASK_ALL = BIT_LEFT + BIT_TOP + BIT_RIGHT + BIT_BOTTOM;
    public static final int MASK_HORIZONTAL = BIT_TOP + BIT_RIGHT;

    /**
     * 根据标识位获取加速传感器所能识别的横屏旋转方向
     *
     * @param flgPortVertical 横屏旋转方向设置标识
     * @return ActivityInfo 中的屏幕方向常量
     */
    public static int getOrientation(int flgPortVertical) {
        // Each mask is shifted by its own bit position, so every variable ends up 0 or 1.
        int left = (flgPortVertical & BIT_LEFT) >> 1;
        int top = (flgPortVertical & BIT_TOP) >> 2;
        int right = (flgPortVertical & BIT_RIGHT) >> 3;
        int bottom = (flgPortVertical & BIT_BOTTOM) >> 4;
        int sum = left + top + right + bottom;
        // Example: MASK_ALL (30) gives sum 4, so the user may rotate freely.
        if (sum > 2) {
            // 超过两个旋转方向，都可以使用
            // 全部都支持
            return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
        } else if (sum == 2) {
            // 只支持两个,是否相对
            if (left + bottom == 2) {
                // Left plus bottom, 2+16 = 18, counts as the portrait pair.
                return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            } else if (top + right == 2) {
                // MASK_HORIZONTAL (12) lands here as the landscape pair.
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                // Two adjacent directions, such as left and top (6), allow any rotation.
                return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
            }
        } else {
            // 只支持一个方向的
            if (left == 1) {
                // With one bit set, left maps to portrait, top to landscape, right to reverse
                // landscape and bottom to reverse portrait. A mask of 0 or 1 has no bits and falls
                // through to portrait.
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (top == 1) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (right == 1) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (bottom == 1) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                // nothing selected ,use portrait
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }
}
