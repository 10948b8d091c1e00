package eltelor.android.view.reactnative.widgets.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.reactnative.widgets.camera.utils.FileNameGenerator;
import eltelor.android.view.reactnative.widgets.camera.utils.FilePathManager;

/**
 * RN 拍照：调用系统相机拍一张照片，保存到缓存目录，返回 file:// 地址
 */
public class CameraPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new CameraModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    static class CameraModule extends ReactContextBaseJavaModule {
        /**
         * Request code that matches camera results to this module.
         */
        private static final int REQUEST_TAKE_PICTURE = 0x3102;

        /**
         * Pending promise; a new takePicture overwrites it, so only the latest call is settled by
         * the listener.
         */
        private Promise picturePromise;
        private File pictureFile;

        CameraModule(ReactApplicationContext reactContext) {
            super(reactContext);
            reactContext.addActivityEventListener(new BaseActivityEventListener() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // Results are ignored unless a picture request is pending.
                    if (requestCode == REQUEST_TAKE_PICTURE && picturePromise != null) {
                        Promise promise = picturePromise;
                        picturePromise = null;
                        // An OK result alone is not enough: the file must exist, because with
                        // EXTRA_OUTPUT the camera writes to that file rather than returning the
                        // image in the intent.
                        if (resultCode == Activity.RESULT_OK && pictureFile != null && pictureFile.exists()) {
                            promise.resolve("file://" + pictureFile.getAbsolutePath());
                        } else {
                            promise.reject("cancel", "no picture taken");
                        }
                    }
                }
            });
        }

        @Override
        public String getName() {
            return "LCBCameraModule";
        }

        @ReactMethod
        public void takePicture(Promise promise) {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject("no_activity", "no activity");
                return;
            }
            // The path has the form <cacheDir>/camera/<uuid>.jpg, and the directory is created on
            // demand.
            pictureFile = new File(new FilePathManager(activity, "camera").getDirectory(),
                    FileNameGenerator.generateFileName() + ".jpg");
            // The authority must match a provider declared as packageName + ".fileprovider",
            // otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", pictureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Stored only after the steps that could throw, just before launching.
            picturePromise = promise;
            activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        }
    }
}
