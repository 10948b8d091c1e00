package eltelor.android.view.h5.widget.caraccident;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import java.util.Stack;

import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.h5.plugin.H5CarAccidentPlugin;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.utils.ImageUtils;
import eltelor.android.view.utils.Model.PhotoItem;

public class CameraManager {
    private static CameraManager instance;
    private Stack<Activity> activities = new Stack();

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
            LogUtil.log("CameraManager  processPhotoItemuri.getPath() : " + uri.getPath());
            BaseApplication.getInstance().onPhotoPicked();
            H5CarAccidentPlugin plugin = H5CarAccidentPlugin.getInstance();
            if (item != null) {
                byte[] tmpimage = item.getImageData();
                if (tmpimage != null) {
                    plugin.sendImage(imageType, ImageUtils.fromPath(uri.getPath()), Base64.encodeToString(tmpimage, Base64.DEFAULT));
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
