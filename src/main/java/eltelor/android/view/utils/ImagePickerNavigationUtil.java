/*
 * Lets the user choose a photo for a given imagetype, either from the album or from the camera.
 * pickImage rebuilds the two option entries and shows an options dialog on the context last passed
 * to getInstance. The camera listener and the album listener each start their activity from
 * BaseApplication's current activity and then dismiss the dialog. getInstance(context) must be
 * called before pickImage so the dialog has a context.
 */
package eltelor.android.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.h5.widget.caraccident.AlbumActivity;
import eltelor.android.view.h5.widget.caraccident.PhotographActivity;
import eltelor.android.view.utils.Model.MapModel;

public class ImagePickerNavigationUtil {
  /**
   * Shared by the single instance and overwritten by each getInstance call, so the dialog uses
   * whichever context was passed most recently.
   */
  private static Context context;
  private static ImagePickerNavigationUtil instance = new ImagePickerNavigationUtil();
  private ArrayList<MapModel> mapModels = new ArrayList<MapModel>();

  private ImagePickerNavigationUtil() {

  }

  public static ImagePickerNavigationUtil getInstance(Context context1) {
    context = context1;
    return instance;
  }

  public void openAlbum(String imagetype) {
    try {
      // Starts from the application's current activity rather than the stored context. Any
      // exception, including a null current activity, is logged and swallowed, so nothing opens.
      Activity activity = BaseApplication.getInstance().getCurrentActivity();
      Intent intent = new Intent(activity, AlbumActivity.class);
      intent.putExtra("imagetype", imagetype);
      activity.startActivity(intent);
    } catch (Exception e) {
      Log.e("intent", e.getMessage());
    }
  }

  /**
   * Same flow as openAlbum, but it opens PhotographActivity and logs failures through Logger.
   */
  public void openCamera(String imagetype) {
    try {
      Activity activity = BaseApplication.getInstance().getCurrentActivity();
      Intent intent = new Intent(activity, PhotographActivity.class);
      intent.putExtra("imagetype", imagetype);
      activity.startActivity(intent);
    } catch (Exception e) {
      Logger.logDebug("start auto naviMap exception:" + e);
    }
  }

  private void loadOptions() {
    // The list is replaced rather than appended to, so repeated picks always see exactly the album
    // and camera entries.
    mapModels = new ArrayList<MapModel>();

    MapModel albumMapModel = new MapModel();
    albumMapModel.setName("相册选取");
    albumMapModel.setAddress("photoalbum");
    mapModels.add(albumMapModel);

    MapModel cameraMapModel = new MapModel();
    cameraMapModel.setName("拍照");
    cameraMapModel.setAddress("photograph");
    mapModels.add(cameraMapModel);
  }

  public void pickImage(String imagetype) {
    showPickerOptions(imagetype);
  }

  private void showPickerOptions(final String imagetype) {
    loadOptions();
    String[] items = new String[mapModels.size()];
    int i = 0;
    for (MapModel map : mapModels) {
      items[i] = map.getName();
      i++;

    }

    // Skips the whole pick when the stored context is an Activity that is finishing. Non-Activity
    // contexts always pass this check.
    if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
      if (mapModels != null && mapModels.size() == 1) {
        MapModel mapModel = mapModels.get(0);
        if (mapModel.getAddress().equals("photoalbum")) {
          openAlbum(imagetype);
        } else if (mapModel.getAddress().equals("photograph")) {
          openCamera(imagetype);
        }
      } else {
        // The listeners are passed camera first, then album. Each opens its picker and then
        // dismisses the dialog.
        LoadingDialogHelper.showOptionsDialog(context, new View.OnClickListener() {
              public void onClick(View v) {
                openCamera(imagetype);
                LoadingDialogHelper.dismiss();
              }
            }, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openAlbum(imagetype);
                LoadingDialogHelper.dismiss();
              }
            }, null);
      }
    }
  }


}
