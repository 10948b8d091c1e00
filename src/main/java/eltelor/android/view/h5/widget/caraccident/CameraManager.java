/*
 * Holds one shared instance that turns a picked PhotoItem into a result for CarAccidentPlugin.
 * processPhotoItem builds a file Uri from the item's path, notifies BaseApplication, passes the
 * image bytes as Base64 together with the local path, and finishes the picking activity. register
 * and unregister maintain a stack of activities.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import java.util.Stack;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.utils.Model.PhotoItem;

public class CameraManager {
    private static CameraManager instance;
    private Stack<Activity> activities = new Stack();

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads from both creating one.
     */
    public static CameraManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    public void processPhotoItem(Activity activity, PhotoItem item, String imageType) {
        Uri uri;
        if (item.getPath().startsWith("file:")) {
            uri = Uri.parse(item.getPath());
        } else {
            uri = Uri.parse("file://" + item.getPath());
        }
        if (activity != null) {
            Logger.logDebug("CameraManager  processPhotoItemuri.getPath() : " + uri.getPath());
            BaseApplication.getInstance().onPhotoPicked();
            CarAccidentPlugin plugin = CarAccidentPlugin.getInstance();
            if (item != null) {
                byte[] tmpimage = item.getImageData();
                // Without image bytes the plugin is not called, yet the activity below still
                // finishes.
                if (tmpimage != null) {
                    plugin.handleSelectImagePickerData(imageType, Base64.encodeToString(tmpimage, Base64.DEFAULT), BitmapUtil.getLocalPath(uri.getPath()));
                }
            }
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void register(Activity activity) {
        this.activities.add(activity);
    }

    public void unregister(Activity activity) {
        this.activities.remove(activity);
    }
}
