/*
 * Base activity that, in onCreate, records the screen size in pixels, tints the status and
 * navigation bars with a fixed color and notifies the push agent that the app has started. On
 * resume and on pause it forwards page tracking to PageEvent, and on resume it also registers
 * itself with BaseApplication as the current activity. Subclasses override the empty hooks
 * initViews, initData, onActivityRestart and onNetworkRetry. showToast reuses one Toast per
 * activity.
 */
package eltelor.android.view.base;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.message.PushAgent;

import eltelor.android.view.event.PageEvent;

public class LCBaseActivity extends AppCompatActivity {
    public float screenWidth;
    public float screenHeight;
    private Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both sizes are read from the current display metrics, in pixels, each time onCreate
        // runs.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        applyStatusBarColor(0xFF009688);

        Rect localRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        PushAgent.getInstance(this).onAppStart();
    }

    protected void initViews() {

    }
    protected void initData() {

    }
    protected void applyStatusBarColor(int color) {
        // On API 19 and later, the status bar is first made translucent so content draws beneath
        // it, and the tint manager then colors that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);

        tintManager.setStatusBarTintEnabled(true);

        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(color);
    }
    @TargetApi(19)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only FLAG_TRANSLUCENT_STATUS is toggled and other window flags are kept; the changed
        // attributes must be set back on the window to take effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //页面打点
        PageEvent.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //页面打点
        PageEvent.onPageResume(this);

        BaseApplication.getInstance().setCurrentActivity(this);
    }

    public void onActivityRestart() {
    }

    public void showToast(String info) {
        // The first call creates the Toast. Later calls change the text and duration of that same
        // instance, so a new message replaces the visible one instead of queueing behind it.
        if (toast == null) {
            toast = Toast.makeText(this, info,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(info);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    protected void onNetworkRetry() {
    }

}
