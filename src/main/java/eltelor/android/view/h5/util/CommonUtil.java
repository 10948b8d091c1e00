/*
 * Shows short messages as custom-layout toasts built from the application instance. A message gets
 * LENGTH_LONG when its rendered width is more than the screen leaves for it. One path centers the
 * toast. The other places successive toasts at stepped heights using a shared static counter, so
 * each call moves where the next one appears.
 */
package eltelor.android.view.h5.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;

public class CommonUtil  {
	
	/**
	 * Counts down from 5 with each positioned toast, and the shown code never resets it.
	 */
	private static int toastPosition = 5;
	
	public static void showToast(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            Toast toast = new Toast(BaseApplication.getInstance());
            View v = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.common_toast, null);
            TextView messageText = (TextView) v.findViewById(R.id.toast_message);
            messageText.setText(msg);
            toast.setView(v);
            toast.setDuration(getToastDuration(messageText, msg));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
	}
	
	public static void showPositionedToast(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            Toast toast = new Toast(BaseApplication.getInstance());
            View v = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.common_toast, null);
            TextView messageText = (TextView) v.findViewById(R.id.toast_message);
            messageText.setText(msg);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            toast.setView(v);
            toast.setDuration(getToastDuration(messageText, msg));
            int[] math = DeviceUtil.getScreenSize(BaseApplication.getInstance().getResources().getDisplayMetrics());
            // One fifth of the screen height is the step between the five slots; a 2400 px tall
            // screen gives 480, so the slots sit 0, 480, 960, 1440 and 1920 px below the top.
            int y_position = math[1]/5;
            switch(toastPosition){
            case 5:
            	 toast.setGravity(Gravity.TOP, 0, 0);
            	 break;
            case 4:
            	toast.setGravity(Gravity.TOP, 0, y_position);
           	 break;
            case 3: 
            	toast.setGravity(Gravity.TOP, 0, y_position*2);
            	break;
            case 2:
            	toast.setGravity(Gravity.TOP, 0, y_position*3);
            	break;
            case 1:
            	toast.setGravity(Gravity.TOP, 0, y_position*4);
            	break;
            // Reached once the counter drops to 0 or below, so the sixth positioned toast and
            // every later one is centered.
            default:
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	break;
            }
            toast.show();
            // Only a message that passes the emptiness check advances the counter.
            toastPosition--;
        }
	}
	
	private  static int getToastDuration(TextView messageText, String text){
		int result = Toast.LENGTH_SHORT;
		Paint paint = messageText.getPaint();
		if(paint != null){
			int[] math = DeviceUtil.getScreenSize(BaseApplication.getInstance().getResources().getDisplayMetrics());
			int padding = DeviceUtil.dpToPxWithMetrics(BaseApplication.getInstance().getResources().getDisplayMetrics(), 50.0f);
			// The text may use the width in index 0 minus the 50 dp padding minus 24 more pixels;
			// a 1080 px width with a padding of 150 leaves 906, so a message measuring 1000 px
			// gets LENGTH_LONG.
			int availableWidth = math[0] - padding - 24;
			float textWidth = paint.measureText(text);
			if(textWidth > availableWidth){
				result = Toast.LENGTH_LONG;
			}
		}
		return result;
	}
}
