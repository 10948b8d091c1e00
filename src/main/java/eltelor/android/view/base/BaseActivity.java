/*
 * Base FragmentActivity that registers each screen with BaseApplication: it joins the activity
 * stack on create, leaves it on destroy, and on every resume becomes both the current and the top
 * activity. A foreground flag tracks the span between onResume and onPause. Subclasses can tint
 * the status bar, which on KitKat and later also makes it translucent, or hide it by going full
 * screen.
 */
package eltelor.android.view.base;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 基础Activity：沉浸式状态栏的颜色与隐藏
 */
public class BaseActivity extends FragmentActivity {

    private boolean foreground;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面栈：深链接（handleDeepLink）按它找到已打开的页面
        BaseApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the stack on destroy keeps lookups from finding a dead screen.
        BaseApplication.getInstance().popActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        // the screen in front is the one JS-bridge actions and pickers start from
        BaseApplication.getInstance().setCurrentActivity(this);
        // 最上层页面：支付结果页（H5OtherFragment）、网络提示按它关闭或弹窗
        BaseApplication.getInstance().setTopActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only clears the flag; this class does not reset the current or top activity held
        // by BaseApplication.
        foreground = false;
    }

    // 是否在前台（onResume 与 onPause 之间）
    public boolean isForeground() {
        return foreground;
    }

    /**
     * 设置沉浸式状态栏的颜色，并且处理了Android 4.4以上的透明样式
     *
     * @param color 色值，例如 "#009688"
     */
    public void setStatusBarColor(String color) {
        // The translucent flag lets the tint view that SystemBarTintManager adds show through the
        // status bar; below API 19 the flag is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // anything else, such as "009688" without the '#'.
        tintManager.setTintColor(Color.parseColor(color));
    }

    public void hideStatusBar() {
        // Full screen hides the status bar; nothing in this class clears the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent bit is changed; the window's other flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
