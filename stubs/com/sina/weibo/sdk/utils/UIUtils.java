/*
 * Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.utils.UIUtils (not served here): toast helpers.
 */
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UIUtils {

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showToastInCenter(Context context, int resId, int duration) {
        if (context != null) {
            Toast toast = Toast.makeText(context, resId, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
