package eltelor.android.view.reactnative.modules.snapShot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileOutputStream;

/**
 * RN 截取当前页面，保存为 jpg，返回 file:// 地址
 */
public class SnapShotModule extends ReactContextBaseJavaModule {

    public SnapShotModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SnapShotModule";
    }

    @ReactMethod
    public void snapShot(final Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("no_activity", "no activity");
            return;
        }
        // Views must be drawn on the UI thread, and bridge methods are not invoked there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    View view = activity.getWindow().getDecorView();
                    // A view that has not been laid out has zero size, which makes createBitmap
                    // throw; that lands in the catch and rejects.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    // The millisecond timestamp in the name keeps successive shots from
                    // overwriting each other.
                    File file = new File(activity.getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".jpg");
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    // The bitmap is recycled right after compressing, since its pixels are no
                    // longer needed, which frees its memory early.
                    bitmap.recycle();
                    promise.resolve("file://" + file.getAbsolutePath());
                } catch (Exception e) {
                    promise.reject("snapshot", e.getMessage(), e);
                } finally {
                    // The stream is closed whether or not writing succeeded; close failures are
                    // ignored because the promise is already settled.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
    }
}
