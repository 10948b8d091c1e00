/*
 * A process-wide singleton that starts camera or gallery flows from the current activity and sends
 * the chosen images either to the H5 page's pending imagePickCallback on CarAccidentPlugin or to
 * local handling. Entry points show an options dialog or go straight to an RxPermissions request.
 * They write settings into the ImagePicker singleton, before or after the grant depending on the
 * path, and then start the matching activity. Those activities later call onSingleImageSelected,
 * onImageConfirmed, addCropResult or returnImageList. These read ImagePicker's return-to-web flag
 * and the stored pickAction to choose one of three outcomes: answer the callback with JSON, notify
 * registered ImageListListeners, or save and upload a thumbnail on a background thread.
 */
package eltelor.android.view.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.h5.widget.caraccident.PhotographActivity;
import eltelor.android.view.h5.widget.caraccident.new_photograph.IdCardScanner;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewImageFolderListActivity;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewPhotographActivity;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.imagepicker.view.CropImageView;
import eltelor.android.view.imageupload.ImageUploader;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用图片选择处理管理器
 * 统一处理所有相册和拍照请求
 */
public class GlobalImageHandler {
    /**
     * Action value that makes pickImage skip the options dialog and open the camera directly.
     * openFolderList and startCameraForPhoto also compare the trimmed action with it to decide
     * whether cropping is turned on.
     */
    public static final String TYPE_PHOTO = "pt";
    /**
     * When pickAction equals this and results are not returned to the web page, the whole current
     * selection goes to the listeners instead of one thumbnail being saved and uploaded.
     */
    public static final String ACTION_ALL = "ue";
    public static final String CROP_KEY = "crop";

    /**
     * Bound to the main looper so work from SaveThumbTask's thread and from the recognizer
     * callbacks can touch views and start uploads on the UI thread. It is only used through post
     * and postDelayed; handleMessage adds nothing beyond the default.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Kept only for getPickTag; nothing else in this class reads it.
     */
    private String pickTag;
    /**
     * Written by both configure methods. It selects the ACTION_ALL branch and is passed to every
     * CarAccidentPlugin handler, so it must be set before results arrive.
     */
    private String pickAction;
    /**
     * When non-null, SaveThumbTask saves the picked image info and starts an upload that reports
     * to this callback; when null the thumbnail is only registered with the plugin.
     */
    private UploadResultCallback pickListener;

    /**
     * Receives the full selected list, not a single item, and only when results stay local and
     * pickAction is ACTION_ALL.
     */
    public static interface ImageListListener {
        void onImagesSelected(List<ImageItem> images);
    }

    /**
     * Multi-select is enabled only when the type equals this and more than one image is allowed.
     * For example, this type with maxCount 9 gives multi mode, while the same type with 1 does
     * not. The empty type used by the crop and new-photograph paths never does.
     */
    private static final String MODE_MULTI = "so";
    /**
     * Every access, including iteration in notifyListeners, synchronizes on this list itself.
     */
    private final List<ImageListListener> listeners = new ArrayList<>();

    private static GlobalImageHandler instance;

    /**
     * Lazily creates the single instance. The null check is repeated inside the class lock so that
     * two threads racing on the first call do not build two handlers.
     */
    public static GlobalImageHandler getInstance() {
        if (instance == null) {
            synchronized (GlobalImageHandler.class) {
                if (instance == null) {
                    instance = new GlobalImageHandler();
                }
            }
        }
        return instance;
    }

    private GlobalImageHandler() {
    }

    public void setPickTag(String pickTag) {
        this.pickTag = pickTag;
    }

    public void setPickListener(UploadResultCallback listener) {
        this.pickListener = listener;
    }

    /**
     * Shows the three-way options dialog for the current activity. Camera starts
     * startCameraForPhoto, gallery opens the folder list with the given count, and cancel sends
     * the fail response to H5. Each handler dismisses the dialog after starting its flow.
     * TYPE_PHOTO bypasses the dialog entirely.
     */
    public void pickImage(final String action, final int count) {
        final Activity activity = BaseApplication.getInstance().getCurrentActivity();
        if (TYPE_PHOTO.equals(action)) {
            startCameraForPhoto(activity, action);
            return;
        }

        LoadingDialogHelper.showOptionsDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCameraForPhoto(activity, action);
                LoadingDialogHelper.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFolderList(activity, action, count);
                LoadingDialogHelper.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendErrorResult();
                LoadingDialogHelper.dismiss();
            }
        });
    }

    /**
     * Crop variant of pickImage. The camera path always configures a single image with
     * return-to-web on, so count only affects the gallery path. The excludes values are handed to
     * the options dialog unchanged.
     */
    public void showPickDialog(final boolean crop, final int count, String... excludes) {
        final Activity activity = BaseApplication.getInstance().getCurrentActivity();
        LoadingDialogHelper.showOptionsDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCameraForCrop(activity, crop);
                LoadingDialogHelper.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFolderListForCrop(activity, crop, count);
                LoadingDialogHelper.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendErrorResult();
                LoadingDialogHelper.dismiss();
            }
        }, excludes);
    }

    /**
     * Configures the picker before the null-activity check, so the ImagePicker settings change
     * even when no activity can be opened. Cropping is on only when the trimmed action equals
     * TYPE_PHOTO, and return-to-web is off. A null action fails at trim and is logged by the catch
     * below.
     */
    public void openFolderList(Activity activity, String action, int count) {
        try {
            configurePicker(action, count, TYPE_PHOTO.equals(action.trim()), false);
            if (activity == null) {
                return;
            }
            // requestEach emits one Permission per requested permission. Granted opens the folder
            // list. A denial that can still be asked again shows a short message. A permanent
            // denial shows a dialog that leads to the app settings.
            new RxPermissions(activity).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                Intent intent = new Intent(activity, ImageFolderListActivity.class);
                                activity.startActivity(intent);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_external_storage);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_external_storage);
                            }
                        }
                    });

        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Same permission flow as openFolderList, but with an empty action, the caller's crop flag,
     * and return-to-web turned on, so results go back to the H5 callback.
     */
    public void openFolderListForCrop(Activity activity, boolean crop, int count) {
        try {
            configurePicker("", count, crop, true);
            if (activity == null) {
                return;
            }
            new RxPermissions(activity).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                Intent intent = new Intent(activity, ImageFolderListActivity.class);
                                activity.startActivity(intent);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_external_storage);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_external_storage);
                            }
                        }
                    });

        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Unlike the gallery paths, it configures the picker only after the camera permission is
     * granted: one image, return-to-web on, crop as given. A denied request therefore leaves the
     * earlier ImagePicker settings untouched.
     */
    private void startCameraForCrop(final Activity activity, final boolean crop) {
        try {
            new RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                configurePicker("", 1, crop, true);
                                Intent intent = new Intent(activity, PhotographActivity.class);
                                activity.startActivity(intent);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_close_camera);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_camera);
                            }
                        }
                    });
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Used only for permissions the user has permanently denied. Its confirm button dismisses the
     * dialog and opens the app's settings screen, the only place the permission can be granted
     * again.
     */
    private void showPermissionDialog(Activity activity, int resId) {
        try {
            CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(activity);
            Dialog dialog = builder.setTitle(null)
                    .setMessage(resId)
                    .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppUtils.openAppSettings(activity);
                        }
                    })
                    .setCancelable(Boolean.TRUE)
                    .create();
            // The dialog is built first but only shown when the activity is still alive, since
            // showing a window for a finishing activity fails.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Camera counterpart of openFolderList: return-to-web off, crop only for TYPE_PHOTO. Because
     * pickImage sends TYPE_PHOTO straight here, that direct path always opens the camera with
     * cropping on.
     */
    private void startCameraForPhoto(final Activity activity, final String action) {
        try {
            new RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                configurePicker(action, 1, TYPE_PHOTO.equals(action.trim()), false);
                                Intent intent = new Intent(activity, PhotographActivity.class);
                                activity.startActivity(intent);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_close_camera);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_camera);
                            }
                        }
                    });
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Entry point for NewPhotographActivity from the current activity. Despite its name in
     * requestNewPhotograph, the columns value ends up in ImagePicker's column count.
     * recognizeAndReturn later hands that count to the ID-card scanner.
     */
    public void startNewPhotograph(int columns, boolean recognize, boolean isAllowPreview, boolean isCameraOn) {
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        requestNewPhotograph(activity, columns, recognize, isAllowPreview, isCameraOn);
    }

    /**
     * After the camera grant it configures an empty type and one image with return-to-web on. The
     * four caller flags map as follows: max to columns, recognize to recognition, isAllowPreview
     * to including base64 in results, and isCameraOn to crop-allowed.
     */
    private void requestNewPhotograph(final Activity activity, final int max, final boolean recognize, final boolean isAllowPreview, final boolean isCameraOn) {
        try {
            new RxPermissions(activity).requestEach(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                configureNewPicker("", 1, true, max, recognize, isAllowPreview, isCameraOn);
                                Intent intent = new Intent(activity, NewPhotographActivity.class);
                                activity.startActivity(intent);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_close_camera);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_camera);
                            }
                        }
                    });
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Does not configure the picker, so it relies on whatever settings an earlier call left in
     * ImagePicker. It returns quietly for a null activity.
     */
    public void openNewFolderList(final Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            new RxPermissions(activity).requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                Intent intent = new Intent(activity, NewImageFolderListActivity.class);
                                // Started for a result with request code 69, so the calling
                                // activity's onActivityResult sees that code when the folder list
                                // closes.
                                activity.startActivityForResult(intent, 69);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                DialogUtils.showMessageRes(BaseApplication.getInstance(), R.string.permission_external_storage);
                            } else {
                                showPermissionDialog(activity, R.string.permission_request_external_storage);
                            }
                        }
                    });
        } catch (Exception e) {
            SensorsTracker.logWarn(null, null, e.toString());
        }
    }

    /**
     * Settings for the new photograph and folder screens. Unlike configurePicker, it sets
     * crop-allowed rather than crop-enabled, leaves crop sizes alone, and also stores the
     * recognition flag, column count and base64 flag that recognizeAndReturn reads later.
     */
    public void configureNewPicker(String type, int maxCount, boolean isAllowCamera, int columns, boolean recognize, boolean showPreview, boolean cropSwitch) {
        this.pickAction = type;
        CarAccidentPlugin.getInstance().imageType = type;

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCropAllowed(cropSwitch);
        imagePicker.setReturnToWeb(isAllowCamera);
        imagePicker.setPickAction(type);
        imagePicker.setMaxCount(maxCount);
        // With the empty type passed by requestNewPhotograph this is always false.
        imagePicker.setMultiMode(maxCount > 1 && MODE_MULTI.equals(type));
        imagePicker.setRecognizeEnabled(recognize);
        imagePicker.setColumnCount(columns);
        imagePicker.setIncludeBase64(showPreview);
    }

    /**
     * Shared setup for the older picker screens. It records the action here and on
     * CarAccidentPlugin, then pushes count, mode and flags into ImagePicker. The fourth argument
     * becomes ImagePicker's return-to-web flag, which the result methods below branch on.
     */
    public void configurePicker(String type, int maxCount, boolean crop, boolean allowCamera) {
        this.pickAction = type;
        CarAccidentPlugin.getInstance().imageType = type;

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCropAllowed(crop);
        imagePicker.setReturnToWeb(allowCamera);
        imagePicker.setPickAction(type);
        imagePicker.setMaxCount(maxCount);
        imagePicker.setMultiMode(maxCount > 1 && MODE_MULTI.equals(type));

        // Crop settings are only written when crop is true, so a non-crop call leaves any earlier
        // crop style and sizes in the singleton. With crop on, a picked image is cropped to an 800
        // by 800 rectangle and output at 800 by 800.
        if (crop) {
            imagePicker.setCropEnabled(true);
            imagePicker.setCropStyle(CropImageView.Style.RECTANGLE);
            imagePicker.setOutputWidth(800);
            imagePicker.setOutputHeight(800);
            imagePicker.setCropWidth(800);
            imagePicker.setCropHeight(800);
        }
    }

    public String getPickTag() {
        return pickTag;
    }

    public String getPickAction() {
        return pickAction;
    }

    public void addListener(ImageListListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ImageListListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    // 放弃本次选择：清空已选图片
    public void clear() {
        // Clears the list shared through ImagePicker, which returnImageList and the ACTION_ALL
        // branch both read.
        ImagePicker.getInstance().getSelectedImages().clear();
    }

    // 裁剪完成的图片作为本次选择的结果返回
    public void addCropResult(ImageItem item) {
        // The item is appended to the shared selection first, so an ACTION_ALL listener sees it in
        // the list, and then it is routed exactly like a single pick.
        ImagePicker.getInstance().getSelectedImages().add(item);
        onSingleImageSelected(item);
    }

    /**
     * Runs on its own thread because it may read a whole file and encode it. If the item has no
     * thumbnail bytes, the full file contents are read and stored back into item.thumbBmp. The
     * bytes are base64-encoded with DEFAULT flags, so they include line breaks, and registered
     * with CarAccidentPlugin. Any failure, such as a missing file, is only logged.
     */
    private final class SaveThumbTask implements Runnable {
        ImageItem item;

        private SaveThumbTask(ImageItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            try {
                byte[] thumbData = item.thumbBmp;
                if (thumbData == null || thumbData.length == 0) {
                    FileInputStream stream = new FileInputStream(new File(item.path));
                    item.thumbBmp = IoUtils.readBytes(stream);
                }
                if (item.thumbBmp != null && item.thumbBmp.length > 0) {
                    LCBWebImageInfo picked = CarAccidentPlugin.getInstance().handleSelectImagePickerData(pickAction, Base64.encodeToString(item.thumbBmp, Base64.DEFAULT), item.path);
                    // The picked info is saved under the current user token on this thread, but
                    // the upload itself is posted to the main thread.
                    if (pickListener != null) {
                        ImageUploader.getInstance().saveImageInfos(Collections.singletonList(picked), LoginCacheHelper.getUserToken());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageUploader.getInstance().uploadImages(pickListener);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                SensorsTracker.logWarn(null, null, e.toString());
            }
        }
    }

    /**
     * Null items are ignored; each call starts a separate thread, so two quick picks run in
     * parallel.
     */
    public void saveThumbnailAsync(final ImageItem item) {
        if (item != null) {
            new Thread(new SaveThumbTask(item)).start();
        }
    }

    /**
     * Tells the page the pick failed: state "fail" with status code "1001". Nothing is sent when
     * no callback is pending, which is the case when the flow was not started from H5.
     */
    public void sendErrorResult() {
        if (CarAccidentPlugin.getInstance().imagePickCallback != null) {
            try {
                JSONObject callbackJson = new JSONObject();
                JSONObject status = new JSONObject();
                status.put("code", "1001");
                callbackJson.put("state", "fail");
                callbackJson.put("status", status);
                CarAccidentPlugin.getInstance().imagePickCallback.respond(callbackJson, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an empty negative response. Callers only reach it inside blocks that already checked
     * the callback is non-null.
     */
    private void sendErrorCallback(H5Plugin.JsCallback callback) {
        callback.respond(null, false);
    }

    // 返回单张图片给H5
    public void returnPickedImage(String imagePath, String base64) {
        // When results stay local, the image is only registered with CarAccidentPlugin under the
        // current action and nothing is sent to the page.
        if (!ImagePicker.getInstance().isReturnToWeb()) {
            CarAccidentPlugin.getInstance().handleSelectImagePickerData(pickAction, base64, BitmapUtil.getLocalPath(imagePath));
            return;
        }
        if (CarAccidentPlugin.getInstance().imagePickCallback == null) {
            return;
        }
        JSONObject responseJson = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            Uri uri = Uri.parse(imagePath.startsWith("file:") ? imagePath : "file://" + imagePath);
            // The MD5 is taken over the local path string, not the file contents. The random UUID
            // prefix means each call yields a new id even for the same path, and that id links the
            // plugin's stored entry to the JSON sent to the page.
            String md5 = Md5Util.bytesMd5(BitmapUtil.getLocalPath(uri.getPath()).getBytes());
            String imageId = UUID.randomUUID().toString() + "_" + md5;
            CarAccidentPlugin.getInstance().handleSelectImageWithId(imageId, pickAction, base64, uri.toString());
            data.put("id", imageId);
            data.put("imageUrl", uri.toString());
            data.put("thumbUrl", "data:image/png;base64," + base64);
            // Width and height are fixed at 1280 by 720 here whatever the real image size.
            // buildImageJson reports the item's own dimensions instead.
            data.put("width", 1280);
            data.put("height", 720);
            responseJson.put("state", "success");
            responseJson.put("data", data);
            CarAccidentPlugin.getInstance().imagePickCallback.respond(responseJson, true);
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorCallback(CarAccidentPlugin.getInstance().imagePickCallback);
        }
    }

    // 返回图片列表给H5
    public void returnImageList(Activity activity) {
        // In the local branch the selection goes to CarAccidentPlugin and the activity is
        // finished. In the web branch the activity is left open and nothing is sent when no
        // callback is pending.
        if (activity == null) {
            return;
        }
        ArrayList<ImageItem> selectedImages = ImagePicker.getInstance().getSelectedImages();
        if (!ImagePicker.getInstance().isReturnToWeb()) {
            CarAccidentPlugin.getInstance().onImagesPicked(selectedImages);
            activity.finish();
            return;
        }
        JSONObject callbackJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (CarAccidentPlugin.getInstance().imagePickCallback != null) {
            try {
                // One item that fails to build, for example with an empty path, aborts the whole
                // list and sends the empty error response instead of a partial array.
                for (ImageItem item : selectedImages) {
                    jsonArray.put(buildImageJson(item));
                }
                callbackJson.put("state", "success");
                callbackJson.put("data", jsonArray);
                CarAccidentPlugin.getInstance().imagePickCallback.respond(callbackJson, true);
            } catch (Exception e) {
                e.printStackTrace();
                sendErrorCallback(CarAccidentPlugin.getInstance().imagePickCallback);
            }
        }
    }

    /**
     * Called when the user confirms a photo in the preview. In the web branch it hands off to
     * ID-card recognition with the buttons and dialog so the recognizer can re-enable or close
     * them. In the local branch it behaves like onSingleImageSelected.
     */
    public void onImageConfirmed(Activity activity, ImageItem item, ImageView confirmBtn, ImageView cancelBtn, Dialog dialog) {
        if (ImagePicker.getInstance().isReturnToWeb()) {
            if (CarAccidentPlugin.getInstance().imagePickCallback != null) {
                try {
                    recognizeAndReturn(activity, item, confirmBtn, cancelBtn, dialog);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorCallback(CarAccidentPlugin.getInstance().imagePickCallback);
                }
            }
            return;
        }

        if (ACTION_ALL.equals(pickAction)) {
            notifyListeners(ImagePicker.getInstance().getSelectedImages());
        } else {
            saveThumbnailAsync(item);
        }
    }

    /**
     * Web branch: one image JSON is sent as a success, or the empty error response if building it
     * fails. Local branch: the whole selection goes to listeners for ACTION_ALL, otherwise this
     * one item is saved and uploaded in the background.
     */
    public void onSingleImageSelected(ImageItem item) {
        if (ImagePicker.getInstance().isReturnToWeb()) {
            if (CarAccidentPlugin.getInstance().imagePickCallback != null) {
                JSONObject callbackJson = new JSONObject();
                try {
                    JSONObject imageJson = buildImageJson(item);
                    Logger.logError("image_json_info" + imageJson.optString("imageUrl"));
                    callbackJson.put("state", "success");
                    callbackJson.put("data", imageJson);
                    CarAccidentPlugin.getInstance().imagePickCallback.respond(callbackJson, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorCallback(CarAccidentPlugin.getInstance().imagePickCallback);
                }
            }
            return;
        }

        if (ACTION_ALL.equals(pickAction)) {
            notifyListeners(ImagePicker.getInstance().getSelectedImages());
        } else {
            saveThumbnailAsync(item);
        }
    }

    /**
     * Every listener receives the same live list held by ImagePicker, and the lock is held while
     * they run.
     */
    private void notifyListeners(List<ImageItem> images) {
        synchronized (listeners) {
            for (ImageListListener listener : listeners) {
                listener.onImagesSelected(images);
            }
        }
    }

    /**
     * Builds the page-facing description of one image and, as a side effect, registers it with
     * CarAccidentPlugin under a fresh id. The thumbnail uses the stored bytes when present;
     * otherwise the full bitmap is loaded through the content resolver and encoded. An empty path
     * throws, which the callers turn into an error response.
     */
    private JSONObject buildImageJson(ImageItem item) throws Exception {
        JSONObject imageJson = new JSONObject();
        Uri uri = Uri.parse(item.path.startsWith("file:") ? item.path : "file://" + item.path);
        if (StringUtils.isNotEmpty(item.path)) {
            String bmpStr = item.thumbBmp != null ? Base64.encodeToString(item.thumbBmp, Base64.DEFAULT) : BitmapUtil.bitmapToBase64(MediaStore.Images.Media.getBitmap(BaseApplication.getInstance().getApplicationContext().getContentResolver(), uri));
            imageJson.put("thumbUrl", "data:image/png;base64," + bmpStr);
            String md5 = Md5Util.bytesMd5(BitmapUtil.getLocalPath(uri.getPath()).getBytes());
            String imageId = UUID.randomUUID().toString() + "_" + md5;
            CarAccidentPlugin.getInstance().handleSelectImageWithId(imageId, pickAction, bmpStr, uri.toString());
            imageJson.put("id", imageId);
            imageJson.put("imageUrl", uri.toString());
            imageJson.put("width", item.width);
            imageJson.put("height", item.height);
        } else {
            throw new Exception("image uri is empty");
        }
        return imageJson;
    }

    /**
     * Starts recognition and returns jsonObject at once. That object is only filled later inside
     * onError, so the returned value is empty when this method returns. The page is answered from
     * the callbacks, not from the return value.
     */
    private JSONObject recognizeAndReturn(Activity activity, ImageItem item, ImageView confirmBtn, ImageView cancelBtn, Dialog dialog) throws Exception {
        JSONObject jsonObject = new JSONObject();
        Uri uri = Uri.parse(item.path.startsWith("file:") ? item.path : "file://" + item.path);
        if (StringUtils.isNotEmpty(item.path)) {
            IdCardScanner.getInstance().recogFile(uri.toString(), ImagePicker.getInstance().getColumnCount(), new RecognizeCallback() {
                @Override
                public void onSuccess(String s) {
                    // The 50 ms delay on the main handler lets the recognizer's progress dialog be
                    // dismissed before the activity finishes or a warning dialog opens.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A recognized result is passed to the page as the raw string with a
                            // negative flag, and the scanner is released. Otherwise the message is
                            // shown in a dialog and both buttons are re-enabled so the user can
                            // confirm or cancel again.
                            if (ImagePicker.getInstance().isRecognized()) {
                                CarAccidentPlugin.getInstance().imagePickCallback.respond(s, false);
                                IdCardScanner.getInstance().release();
                                activity.finish();
                            } else {
                                AlertDialog.Builder warningBuilder = new AlertDialog.Builder(activity);
                                warningBuilder.setTitle("温馨提示");
                                warningBuilder.setMessage(s);
                                warningBuilder.setCancelable(false);
                                warningBuilder.setCancelable(true);
                                warningBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                warningBuilder.create().show();
                                cancelBtn.setEnabled(true);
                                confirmBtn.setEnabled(true);
                            }
                        }
                    }, 50);
                }

                @Override
                public void onError(JSONObject resultInfo) {
                    Logger.logError("dev------jsonObject==" + resultInfo.toString());
                    try {
                        JSONObject dataObject = new JSONObject();
                        if (ImagePicker.getInstance().isIncludeBase64()) {
                            String bmpStr = item.thumbBmp != null ? Base64.encodeToString(item.thumbBmp, Base64.NO_WRAP) : BitmapUtil.bitmapToBase64NoWrap(MediaStore.Images.Media.getBitmap(BaseApplication.getInstance().getApplicationContext().getContentResolver(), uri));
                            Logger.logError("dev------imageData==" + bmpStr);
                            dataObject.put("base64", "data:image/png;base64," + bmpStr);
                        }
                        dataObject.put("width", item.width);
                        dataObject.put("height", item.height);
                        dataObject.put("imageUrl", item.path);
                        jsonObject.put("imageInfo", dataObject);
                        jsonObject.put("recogResult", resultInfo);

                        JSONObject responseJson = new JSONObject();
                        JSONObject statusJson = new JSONObject();
                        statusJson.put("code", "1");
                        responseJson.put("status", statusJson);
                        responseJson.put("state", "success");
                        responseJson.put("data", jsonObject);

                        Logger.logError("dev------returnjson==" + responseJson.toString());
                        CarAccidentPlugin.getInstance().imagePickCallback.respond(responseJson, true);
                        IdCardScanner.getInstance().release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs whether or not building the payload succeeded, so the dialog is closed
                    // and the activity finished even after a logged failure.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                activity.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 50);
                }
            }, dialog);
        } else {
            throw new Exception("image uri is empty");
        }
        return jsonObject;
    }

    /**
     * Result contract for IdCardScanner.recogFile. In recognizeAndReturn, onSuccess carries a
     * message string, checked against ImagePicker's recognized flag. onError carries a JSON object
     * that is forwarded inside the success payload.
     */
    public interface RecognizeCallback {

        void onSuccess(String resultInfo);

        void onError(JSONObject resultInfo);
    }
}
