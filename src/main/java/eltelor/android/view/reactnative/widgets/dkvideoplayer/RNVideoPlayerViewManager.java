/*
 * Creates RNVideoPlayerView instances for the LCBPlayerView component and applies its brightness
 * and parms props. The static lists players and urls stay index-aligned: each URL appears once in
 * urls, and the entry at the same index in players is the view most recently given that URL.
 * pauseAllPlayer and destoryAll walk these lists, so any view that has received a URL can be
 * reached from the module and from the views. The brightness prop first asks for permission to
 * write system settings, and after a number of calls it writes the system brightness.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.utils.BrightnessUtil;

public class RNVideoPlayerViewManager extends ViewGroupManager<RNVideoPlayerView> {

    public static String view_url;
    public static List<RNVideoPlayerView> players = new ArrayList<>();
    private static List<String> urls = new ArrayList<>();

    /**
     * 全局暂停
     */
    public static void pauseAllPlayer() {
        // Each listed view is paused, including ones already released by onDetachedFromWindow.
        for (int i = 0; i < players.size(); i++) {
            players.get(i).setPlayerPause();
        }
    }

    public static void destoryAll() {
        if (players.size() > 0) {
            for (int i = 0; i < players.size(); i++) {
                players.get(i).setstopPlayback();
            }
            // Both lists are replaced together, after every player is released, so they stay
            // aligned.
            players = new ArrayList<>();
            urls = new ArrayList<>();
        }
    }

    private RNVideoPlayerView player;
    private ThemedReactContext context;

    @Override
    public String getName() {
        return "LCBPlayerView";
    }

    @Override
    protected RNVideoPlayerView createViewInstance(ThemedReactContext reactContext) {
        // The manager keeps the context of the most recently created view; the brightness code
        // uses it.
        this.context = reactContext;
        return new RNVideoPlayerView(reactContext);
    }

    /**
     * Counts brightness prop calls across every view of this manager.
     */
    private int setBrightPos = 0;

    @ReactProp(name = "brightness")
    public void setBright(RNVideoPlayerView view, float brightness) {
        if (setBrightPos == 0){  //首次更改亮度的请求
            requestWriteSettings();
        }
        // The left side is the count before this call. With one player the first two calls compare
        // 0 and 1 against 1 and skip the write; the third writes. A brightness in (0, 1] scales to
        // 0–255, so 0.5 gives 127.5, which is truncated to 127.
        if (++setBrightPos - 1> players.size() && brightness > 0 && brightness <= 1){
            float bright = brightness * 255;
            BrightnessUtil.setSystemBrightness(context, Float.valueOf(bright).intValue());
        }
    }

    @ReactProp(name = "parms")
    public void setVideoUrl(RNVideoPlayerView view, ReadableMap params) {

        // The keep-screen-on flag is added to the current activity each time a URL is set.
        BaseApplication.getInstance().getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String videoUrl = params.getString("videoURL");
        String bitmapUrl = params.getString("thumbURL");
        player = view;
        player.setVideoURL(videoUrl, bitmapUrl);
        player.setTag(videoUrl);
        // A URL that is already known swaps in the new view at the same index. For example, a
        // second view with a URL at index 2 replaces the first view at index 2, and the lists stay
        // aligned.
        if (!urls.contains(videoUrl)) {
            players.add(player);
            urls.add(videoUrl);
        } else {
            int index = urls.indexOf(videoUrl);
            players.remove(index);
            players.add(index, player);
        }
    }

    /**
     * 请求修改 系统 设置权限授权
     */
    private void requestWriteSettings() {
        // Android 6.0 申请修改系统设置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.System.canWrite exists only from API 23, which is why it sits behind the
            // version check.
            boolean permission = Settings.System.canWrite(context); // 是否有修改系统设置权限
            if (!permission) {
                Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                // The context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

}
