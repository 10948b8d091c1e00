/*
 * Fixed colors for the float view. The background color string is parsed again on every call.
 */
package cn.veltelio;

import android.graphics.Color;

/**
 * 返回上一个应用的浮窗配色
 */
final class FloatViewTheme {

    private FloatViewTheme() {
    }

    static int getBackgroundColor() {
        return Color.parseColor("#333333");
    }

    static int getTextColor() {
        return Color.WHITE;
    }
}
