/*
 * Builds a short error toast from the application context and recolours its default view with a
 * red background and white message text.
 */
package eltelor.android.view.widget.toasty;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 样式化的Toast：error为红底白字
 */
public class Toasty {
    private static final int ERROR_COLOR = Color.parseColor("#D50000");

    public static Toast error(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        View view = toast.getView();
        // Toast.getView can return null, as on newer Android versions for text toasts. In that
        // case, or when the message TextView is missing, the toast is returned unstyled.
        if (view != null) {
            view.setBackgroundColor(ERROR_COLOR);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        return toast;
    }
}
