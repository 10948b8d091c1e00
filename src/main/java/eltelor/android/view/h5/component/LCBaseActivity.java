/*
 * AppCompatActivity base that, in onCreate, records the screen size, tints the status and
 * navigation bars, measures how far the content view sits below the top of the visible window, and
 * notifies the push agent. onResume and onPause forward the lifecycle to two analytics agents, and
 * onResume also records this activity as the application's current one. The onInitView,
 * onInitData, onRefreshData and onReleaseData hooks are empty so subclasses can override them. No
 * method in this class calls them.
 */
package eltelor.android.view.h5.component;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import cn.veltelio.TrackAgent;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.widget.image.model.ImageInfo;

/**
 * 基础Activity，包含了沉浸式状态栏的处理，及常用方法的调用入口。
 */
public class LCBaseActivity extends AppCompatActivity {
    public float screenWidth;
    public float screenHeight;

    protected ImageInfo imageInfo;
    protected float lastX = 0, lastY = 0;
    private int visibleTop;         // 可见区域的顶部位置
    private int contentOffset;      // 内容区域顶部与可见区域顶部的偏移量
    private Boolean isHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取当前设备的尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 设置沉浸式状态栏的颜色
        this.setStatusBarColor(0xFF009688);

        // 计算位置偏移量 ContentView的Top - 可见区域的Top = 内容偏移量
        Rect rect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        this.visibleTop = rect.top;
        // Measured in onCreate, before the first layout pass, so getTop on the content view can
        // still be 0. The offset is then just minus visibleTop, for example -75 when the visible
        // frame starts 75 px down.
        this.contentOffset = this.getWindow().findViewById(android.R.id.content).getTop() - this.visibleTop;

        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * 设置沉浸式状态栏的颜色，并且处理了Android 4.4以上的透明样式
     *
     * @param color 色值，例如 0xFF009688
     */
    protected void setStatusBarColor(int color) {
        // On API 19 and above the window is made translucent first, so the tint can draw under the
        // status bar. Older versions get the same tint calls without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(color);
    }

    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves all other window flags as
            // they were. The change takes effect through setAttributes.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(2131361980);
        toolbar.setLogo(2130903040);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackAgent.currentEvent().onPause(this);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        TrackAgent.currentEvent().onResume(this);
        MobclickAgent.onResume(this);
        // Runs on every resume, so the application's current-activity reference follows whichever
        // activity was shown most recently.
        BaseApplication.getInstance().setCurrentActivity(this);
    }

    // ------------------------------------------------------------------------
    // 用于定义处理事件的接口

    /**
     * 初始化视图内容
     */
    protected void onInitView() {
    }


    /**
     * 初始化数据
     */
    protected void onInitData() {
    }

    /**
     * 刷新数据
     */
    public void onRefreshData() {
    }

    /**
     * 释放引用，回收数据
     */
    protected void onReleaseData() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
