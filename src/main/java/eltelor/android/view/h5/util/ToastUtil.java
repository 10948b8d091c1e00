/*
 * Shows toasts built from the common_toast layout. The long duration is chosen when the measured
 * text is wider than the screen minus a margin. showCyclingToast moves each new toast down the
 * screen using a static counter shared by all calls, while showCenteredToast always centres.
 */
package eltelor.android.view.h5.util;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;

/**
 * Title:提示信息工具类
 */
public class ToastUtil {
    /**
     * Counts down from 5 on each showCyclingToast call and is never reset, so after five calls
     * every later toast takes the centred default branch.
     */
    private static int toastPosition = 5;

    private static int getToastDuration(TextView textView, String text) {
        Paint localPaint = textView.getPaint();

        if (localPaint == null) {
            return Toast.LENGTH_SHORT; //默认是短显示
        } else {
            // The available width is screen-size entry 0 minus 50 dp minus 24 px. With an entry of
            // 1080 and 50 dp equal to 150 px that is 906 px, and wider text gets LENGTH_LONG.
            int i = DeviceUtil.getScreenSize(BaseApplication.getContext().getResources().getDisplayMetrics())[0] -
                    DeviceUtil.dpToPxWithMetrics(BaseApplication.getContext().getResources().getDisplayMetrics(), 50.0F) - 24;
            return localPaint.measureText(text) > i ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        }
    }

    //依次输出到不重叠的位置：先完全置顶，然后分布在屏幕的20%、40%、60%、80%处，之后居中
    public static void showCyclingToast(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }

        Toast localToast = new Toast(BaseApplication.getContext());
        View localView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.common_toast, null);
        TextView localTextView = (TextView) localView.findViewById(R.id.toast_message);
        localTextView.setText(content);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP. The size is set before getToastDuration measures
        // the text, so the measurement uses 20 sp.
        localTextView.setTextSize(2, 20.0F);
        localToast.setView(localView);
        localToast.setDuration(getToastDuration(localTextView, content));
        // One fifth of screen-size entry 1 is the step between positions. With 1920 the step is
        // 384, so positions 4 to 1 sit 384, 768, 1152 and 1536 px below the top.
        int i = DeviceUtil.getScreenSize(BaseApplication.getContext().getResources().getDisplayMetrics())[1] / 5;

        switch (toastPosition) {
            default:
                // Gravity 17 is Gravity.CENTER and 48 is Gravity.TOP; with TOP the y offset is
                // measured down from the top edge.
                localToast.setGravity(17, 0, 0);
                break;

            case 5:
                localToast.setGravity(48, 0, 0);
                break;

            case 4:
                localToast.setGravity(48, 0, i);
                break;

            case 3:
                localToast.setGravity(48, 0, 2 * i);
                break;

            case 2:
                localToast.setGravity(48, 0, 3 * i);
                break;

            case 1:
                localToast.setGravity(48, 0, 4 * i);
                break;
        }

        localToast.show();
        toastPosition--;
    }

    //默认居中
    public static void showCenteredToast(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }

        Toast localToast = new Toast(BaseApplication.getContext());
        View localView = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.common_toast, null);
        TextView localTextView = (TextView) localView.findViewById(R.id.toast_message);
        localTextView.setText(content);
        localToast.setView(localView);
        localToast.setDuration(getToastDuration(localTextView, content));
        localToast.setGravity(17, 0, 0);
        localToast.show();
    }
}
