/*
 * Builds toasts, short by default or of a given length, always from the application context rather
 * than the caller's.
 */
package eltelor.android.view.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast创建
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
