/*
 * Runs a full-screen camera screen that takes a photo and passes it on to CarAccidentPlugin, the
 * image picker, a crop screen or a preview screen. onResume creates a CameraManager. Once the
 * SurfaceView surface exists, initCamera2 opens the camera and builds the
 * PhotographActivityHandler kept in decodeHandler; onPause and surfaceDestroyed tear that handler
 * down, and most actions check it for null first. The capture button calls Camera.takePicture,
 * whose callback saves the JPEG on an AsyncTask thread through saveToSdCard, using the rotation
 * kept current by the OrientationEventListener. onActivityResult takes results from the crop,
 * gallery-scan and picker screens, and ResultHandler shows toasts and dialogs on the thread that
 * created the activity.
 */
package eltelor.android.view.h5.widget.caraccident;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.H5Plugin.JsCallback;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.PhotographActivityHandler;
import eltelor.android.view.h5.widget.image.LCPreviewImageActivity;
import eltelor.android.view.h5.widget.image.model.ImageInfo;
import eltelor.android.view.h5.widget.scanner.BeepManager;
import eltelor.android.view.h5.widget.scanner.InactivityTimer;
import eltelor.android.view.h5.widget.scanner.IntentSource;
import eltelor.android.view.h5.widget.scanner.ScannerUtil;
import eltelor.android.view.h5.widget.scanner.SensorController;
import eltelor.android.view.h5.widget.scanner.camera.AutoFocusCallback;
import eltelor.android.view.h5.widget.scanner.camera.CameraManager;
import eltelor.android.view.h5.widget.scanner.decode.BitmapDecoder;
import eltelor.android.view.h5.widget.scanner.image.BitmapLoader;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.imagepicker.ImageCropActivity;
import eltelor.android.view.imagepicker.ImagePicker;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.h5.util.DateUtil;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.FileProviderUtil;
import eltelor.android.view.utils.IoUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public final class PhotographActivity extends BaseFragmentActivityForMW implements
        SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Enabled in onResume and disabled in onPause; its callback keeps isPortrait and rotation in
     * step with the sensor angle.
     */
    protected OrientationEventListener orientationListener;
    /**
     * Written by onConfigurationChanged and reset to portrait by each onResume.
     */
    public int orientationState = Configuration.ORIENTATION_PORTRAIT;
    protected boolean isPortrait = false;
    /**
     * When true, the listener adds 90 degrees to each reported angle before classifying it, so
     * angles up to 449 reach the range checks.
     */
    protected boolean isReversed = false;
    /**
     * Degrees passed to BitmapUtil.rotateAndScale in saveToSdCard; the orientation listener only
     * ever stores 0, 90, 180 or 270.
     */
    protected int rotation = 0;
    protected int lastRotation = 0;
    /**
     * Set by the first landscape configuration change so that later changes leave orientationState
     * alone; onResume clears it.
     */
    public Boolean isOrientationLocked = false;
    /**
     * Static, so it is shared by every instance; ResultHandler shows or dismisses it on
     * MSG_SHOW_DIALOG and MSG_DISMISS_DIALOG.
     */
    private static CommonDialog commonDialog = null;
    private static final String TAG = PhotographActivity.class.getSimpleName();
    private CameraManager cameraManager;
    /**
     * Non-null only from a successful initCamera2 until the next onPause or surfaceDestroyed;
     * while it is null the capture, restart and close-after-result paths do nothing.
     */
    public PhotographActivityHandler decodeHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed, which lets onResume open the camera at
     * once when the surface outlived a pause.
     */
    private boolean hasSurface;
    /**
     * Holds a result that arrived before decodeHandler existed, so sendDecodeResult can deliver it
     * once initCamera2 has built the handler.
     */
    private Result lastResult;
    private boolean flashOn;
    private BeepManager beepManager;
    private SensorController sensorController;
    private Map<DecodeHintType, ?> decodeHints;
    private Collection<BarcodeFormat> decodeFormats;

    private IntentSource intentSource;
    private String characterSet;
    /**
     * When set and intentSource is NONE, the back key restarts the preview instead of leaving the
     * screen.
     */
    private Result decodeResult;

    /**
     * 扫描结果回调
     */
    private H5Fragment.ResultListener scanCallback;

    /**
     * Made unclickable after each capture and made clickable again only in onResume.
     */
    private ImageView captureButton;
    private DialogInterface.OnClickListener dialogClickListener;
    private InactivityTimer inactivityTimer;

    private static final int REQUEST_CHOOSE_SMALL_PICTURE = 1;

    private static final int REQUEST_SCAN_IMAGE = 100;

    /**
     * Filesystem path resolved from the gallery URI; the scanning thread reads it after
     * onActivityResult returns.
     */
    private String imagePath;

    /**
     * Destination of the uCrop run started in saveToSdCard; read again when UCrop.REQUEST_CROP
     * comes back.
     */
    private File cropFile;

    private static final int MSG_PARSE_FAILED = 300;

    /**
     * ImagePicker图片列表
     */
    private static final int ACTIVITY_GLOBAL_PICKER = 1004;

    /**
     * 图片裁剪页面
     */
    private static final int ACTIVITY_RICE_CROP = 1002;

    /**
     * Built while the activity is constructed, so its messages run on that thread; ResultHandler
     * reaches the activity for toasts through a weak reference.
     */
    private Handler uiHandler = new ResultHandler(this);

    private int restartDelay = 2000;

    private int scanCount = 0;

    /**
     * Copied from CarAccidentPlugin in saveToSdCard and sent to the preview screen as the
     * "imagetype" extra.
     */
    private String imageType;

    private static final int MSG_PARSE_SUCCESS = 200;

    private static final int MSG_SHOW_DIALOG = 1;

    private static final int MSG_DISMISS_DIALOG = 2;
    /**
     * Static join point descriptors filled in by the static initializer; each onClick method wraps
     * its body with one so the analytics aspects see the call.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Opens LCPreviewImageActivity on a one-item list whose size fields are fixed at 1280 by 720,
     * whatever the real photo is. BaseApplication's current activity serves as the intent context,
     * and any exception is only printed.
     */
    private void showImagePreview(String fileName) {
        try {
            ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
            ImageInfo info = new ImageInfo();
            info.width = 1280;
            info.height = 720;
            info.url = fileName;
            images.add(info);
            FragmentActivity context = BaseApplication.getInstance().getCurrentActivity();
            Intent intent = new Intent(context, LCPreviewImageActivity.class);
            intent.putExtra("data", images);
            intent.putExtra("buinessType", 1);
            intent.putExtra("imagetype", imageType);

            intent.putExtra("imageUri", fileName);
            intent.putExtra("index", 0);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Runs once at class load, so both descriptors exist before the first click builds a
        // JoinPoint from them.
        initJoinPoints();
        initJoinPoint();
    }

    /**
     * Describes the onClick(View) method of this class; Factory.makeJP in onClick combines it with
     * the runtime target and argument.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PhotographActivity.java", PhotographActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "eltelor.android.view.h5.widget.caraccident.PhotographActivity", "android.view.View", "v", "", "void"), 833);
    }

    /**
     * Builds the descriptor that DialogClickListener.onClick combines with the dialog and button
     * id.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("PhotographActivity.java", DialogClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "eltelor.android.view.h5.widget.caraccident.PhotographActivity$2", "android.content.DialogInterface:int", "dialog:which", "", "void"), 294);
    }

    /**
     * Runs saveToSdCard off the main thread. An IOException is printed and the task result becomes
     * null.
     */
    private class DecodeImageTask extends AsyncTask<Void, Void, String> {

        private byte[] bs;

        DecodeImageTask(byte[] bs) {
            this.bs = bs;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String fileName = null;
            try {
                fileName = saveToSdCard(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileName;
        }
    }


    /**
     * Receives the JPEG bytes from Camera.takePicture, starts saving them in the background and
     * restarts the preview, which the camera stops after each picture.
     */
    private final class TakePictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bundle b = new Bundle();
            b.putByteArray("bytes", data);
            // The save starts before the preview restarts; it works on the same byte array it was
            // handed.
            new DecodeImageTask(data).execute();

            try {
                Activity activity = BaseApplication.getInstance().getCurrentActivity();
                if (activity != null) {
                    // startPreview is posted to the UI thread of BaseApplication's current
                    // activity. With no current activity, the preview stays stopped.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (camera != null) {
                                camera.startPreview();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DialogClickListener implements DialogInterface.OnClickListener {

        /**
         * The negative button asks ResultHandler to dismiss the dialog and resume decoding. The
         * positive button sets scanCallback as ScannerUtil's listener and reports a FAiL result
         * with an empty payload.
         */
        public void onClick(DialogInterface dialog, int id) {
            JoinPoint aspectJPoint = Factory.makeJP(clickJoinPoint, this, this, dialog, Conversions.intObject(id));
            try {
                if (id == DialogInterface.BUTTON_NEGATIVE) {
                    Message message = uiHandler.obtainMessage();
                    message.what = MSG_DISMISS_DIALOG;
                    uiHandler.sendMessage(message);
                } else if (id == DialogInterface.BUTTON_POSITIVE) {
                    ScannerUtil.returnType = ScannerUtil.ScannerReturnType.FAiL;
                    ScannerUtil.getInstance().resultListener = scanCallback;
                    ScannerUtil.getInstance().onScanResult(ScannerUtil.returnType, "");
                }
            } finally {
                // Sits in finally so the analytics aspect sees every dialog click, even when the
                // handling above throws.
                DialogOnClickAspectj.aspectOf().onClickAOP(aspectJPoint);
            }
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Resets the inactivity timer and shows a fixed label toast; neither the bitmap nor the scale
     * is shown.
     */
    public void showRecognitionResult(Bitmap bmp, float scale) {
        inactivityTimer.onActivity();
        Toast.makeText(this, "识别结果:", Toast.LENGTH_SHORT).show();
    }

    /**
     * A null item does nothing. Otherwise the activity finishes first, then a fresh thread reads
     * the whole file. The bytes are posted as Base64 to CarAccidentPlugin under "pt", together
     * with the original path.
     */
    private void decodeImageItem(final ImageItem item) {
        if (item != null) {
            finish();
            ExecutorService threadPool = Executors.newCachedThreadPool();
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    FileInputStream fileInputStream = null;
                    try {
                        try {
                            fileInputStream = new FileInputStream(new File(item.path));
                            final byte[] bs = IoUtils.readBytes(fileInputStream);
                            // An empty or unreadable file produces no plugin call at all; read
                            // errors are only printed.
                            if (bs != null && bs.length > 0 && uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CarAccidentPlugin.getInstance().handleSelectImagePickerData("pt", Base64.encodeToString(bs, Base64.DEFAULT), item.path);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Closes the stream whether the read succeeded or not, so the file handle
                        // is not left open.
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears decodeResult, then asks the decode handler to restart the preview after delayMS; with
     * no handler only the clearing happens.
     */
    public void restartPreviewDelayed(long delayMS) {
        clearDecodeResult();
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview,
                    delayMS);
        }

    }

    /**
     * Called from DecodeImageTask's background method. It scales the picture so its longer side is
     * at most 1024 pixels, rotates it by the current rotation, saves it, then routes the saved
     * file to uCrop, ImageCropActivity or the preview screen according to the picker mode.
     */
    public String saveToSdCard(byte[] bytes) throws IOException {
        // A null capture skips every routing step and returns an empty string.
        if (bytes == null) {
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Display display = getWindowManager().getDefaultDisplay();
        int dw = display.getWidth();
        int dh = display.getHeight();
        Logger.logDebug(" saveToSDCard  height " + dh + " width  " + dw);
        float maxScale = 1024;
        Bitmap bitmap = BitmapUtil.bytesToBitmap(bytes);
        // Scale factor is 1024 over the longer side; for example a 4000x3000 photo gives 0.256,
        // while an 800x600 one gives 1.28.
        maxScale /= (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight());
        // Factors above 1 are replaced by 0, so 800x600 is passed 0 and 4000x3000 is passed 0.256.
        Bitmap back = BitmapUtil.rotateAndScale(bitmap, rotation, maxScale > 1 ? 0 : maxScale);
        back.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        String base64 = BitmapUtil.saveToFile(back);

        // The scaled bitmap is recycled once saved; later steps work only with the path.
        if (back != null && !back.isRecycled())
            back.recycle();
        // An empty path means nothing was saved, so no screen is opened and the empty value is
        // returned.
        if (!StringUtils.isEmpty(base64)) {
            if (ImagePicker.getInstance().isSinglePick()) {
                if (ImagePicker.getInstance().isCropEnabled()) {
                    //裁剪
                    String format = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                    Uri imageUri = Uri.parse(base64.startsWith("file:") ? base64 : "file://" + base64);
                    // Named after the current time to the second, so each capture gets its own
                    // crop file unless two land in the same second.
                    cropFile = new File(CacheDirectory.getCacheDir(), format + "cropImage.jpg");
                    Uri destinationUri = FileProviderUtil.getFileUri(cropFile);
                    // onActivityResult picks up the crop through UCrop.REQUEST_CROP and reads
                    // cropFile set just above.
                    UCrop.of(imageUri, destinationUri).start(this);
                } else {
                    showImagePreview(base64.startsWith("file:") ? base64 : "file://" + base64);
                }
            } else {
                imageType = CarAccidentPlugin.getInstance().imageType;
                Logger.logDebug(TAG + " imagetype=" + imageType);
                // Only the "pt" type goes through the crop screen; every other type goes straight
                // to the preview.
                if (TextUtils.equals(imageType, "pt")) {
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    ImageItem item = new ImageItem();
                    item.path = base64;
                    // The new photo goes to position 0 of the picker's selection before
                    // ImageCropActivity starts.
                    ImagePicker.getInstance().getSelectedImages().add(0, item);
                    startActivityForResult(intent, ACTIVITY_RICE_CROP);
                } else {
                    showImagePreview(base64.startsWith("file:") ? base64 : "file://" + base64);
                }
            }
        }
        return base64;
    }

    public Handler getHandler() {
        return decodeHandler;
    }

    private void clearDecodeResult() {
        this.decodeResult = null;
    }

    /**
     * Same as restartPreviewDelayed but sends decode_failed, which ResultHandler uses to resume
     * after the dialog is dismissed.
     */
    private void sendDecodeFailedDelayed(long delayMS) {
        this.decodeResult = null;
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessageDelayed(R.id.decode_failed, delayMS);
        }
    }

    /**
     * With no handler, the result is only stored. With a handler, a non-null result replaces the
     * stored one, the stored one is sent as decode_succeeded, and the store is cleared.
     * initCamera2 passes nulls only to flush whatever arrived earlier.
     */
    private void sendDecodeResult(Bitmap parent, Result result) {
        if (decodeHandler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            // Send the last result
            Result msgResult = lastResult;
            if (msgResult != null) {
                Message message = Message.obtain(decodeHandler,
                        R.id.decode_succeeded, msgResult);
                decodeHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch below only sees RESULT_OK results; a picker result is matched separately on
        // result code 1004.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_SMALL_PICTURE:
                    Log.e(TAG, "CHOOSE_SMALL_PICTURE: data = " + data);
                    // The bitmap from the "data" extra is released at once, then the picker's JS
                    // callback gets a success response.
                    if (data != null) {
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                        BitmapUtil.releaseBitmap(bitmap);
                        JsCallback jsCallback = CarAccidentPlugin.getInstance().imagePickCallback;
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("state", "success");
                            jsonData.put("data", jsonData);
                            jsCallback.respond(null, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Resolves the picked image to a path through the MediaStore DATA column. If the
                // cursor is null or empty, imagePath keeps its previous value.
                case REQUEST_SCAN_IMAGE:
                    // get the result url
                    Cursor cursor = getContentResolver().query(
                            data.getData(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imagePath = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));// 获取照片路径
                        cursor.close();
                    }

                    // 开启一个dialog提示“正在扫描”
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在扫描...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new Thread(new Runnable() {
                        public void run() {
                            // 解析图片
                            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
                            BitmapDecoder decoder = new BitmapDecoder(PhotographActivity.this);

                            // A decoded result is turned into text by ResultParser and shown via
                            // MSG_PARSE_SUCCESS; a null result yields MSG_PARSE_FAILED.
                            Result rawResult = decoder.decode(bitmap);
                            if (rawResult != null) {
                                Message m = uiHandler.obtainMessage();
                                m.what = MSG_PARSE_SUCCESS;
                                m.obj = ResultParser.parseResult(rawResult).toString();
                                uiHandler.sendMessage(m);
                            } else {
                                Message m = uiHandler.obtainMessage();
                                m.what = MSG_PARSE_FAILED;
                                uiHandler.sendMessage(m);
                            }
                            progressDialog.dismiss();
                        }
                    }).start();
                    break;

                // Relies on cropFile having been set by saveToSdCard. Width and height come from
                // uCrop's extras, defaulting to 0, and the item goes to GlobalImageHandler before
                // the screen closes.
                case UCrop.REQUEST_CROP:
                    if (data != null) {
                        ImageItem item = new ImageItem();
                        item.path = cropFile.getPath();
                        item.width = data.getIntExtra("com.yalantis.ucrop.ImageWidth", 0);
                        item.height = data.getIntExtra("com.yalantis.ucrop.ImageHeight", 0);
                        GlobalImageHandler.getInstance().addCropResult(item);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == ACTIVITY_GLOBAL_PICKER) {
            if (data != null) {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (list != null && list.size() > 0) {
                    decodeImageItem(list.get(0));
                }
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Built before the switch so the finally block can report every click, including ones that
        // throw.
        JoinPoint aspectJPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            switch (v.getId()) {
                case R.id.capture_flashlight:// 手电筒
                    // flashOn flips after the torch call, so a throwing setTorch leaves the flag
                    // unchanged.
                    if (flashOn) {
                        cameraManager.setTorch(false);
                        flashOn = false;
                    } else {
                        cameraManager.setTorch(true);
                        flashOn = true;
                    }
                    break;
                case R.id.capture_createcode_imageView:// 拍照
                    // Capturing needs an open camera, which a non-null decodeHandler implies.
                    if (decodeHandler != null) {
                        {
                            Camera.Parameters parameters = null;
                            android.hardware.Camera camera = cameraManager.camera;
                            parameters = camera.getParameters();
                            // A larger size is searched for only when the current picture width is
                            // more than 500 pixels below the screen width; for example a 1080
                            // screen with a 320 picture gives 760.
                            if (DensityUtils.getScreenWidth() - (camera.getParameters().getPictureSize()).width > 500) {

                                Camera.Size pictureSize = parameters.getSupportedPictureSizes().get(0);
                                // Keeps the widest supported size and, among equal widths, the
                                // tallest; for example 1920x1080 beats both 1280x720 and 1920x960.
                                for (int i = 0; i < parameters.getSupportedPictureSizes().size(); i++) {
                                    Camera.Size it = parameters.getSupportedPictureSizes().get(i);
                                    if (it.width > pictureSize.width) {
                                        pictureSize = it;
                                    }
                                    if (it.width == pictureSize.width) {
                                        if (it.height > pictureSize.height) {
                                            pictureSize = it;
                                        }
                                    }
                                }
                                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                                camera.setParameters(parameters);

                            }
                            TakePictureCallback pictureCallback = new TakePictureCallback();
                            try {
                                // Any Throwable from takePicture is only printed; the button is
                                // still disabled afterwards.
                                camera.takePicture(null, null, pictureCallback);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // Blocks a second takePicture while one is in progress; only the next
                            // onResume turns the button back on.
                            captureButton.setClickable(false);
                        }
                    }
                    break;
                case R.id.cancel_back:
                    // Drops any collected images before leaving the screen.
                    GlobalImageHandler.getInstance().clear();
                    this.onBackPressed();
                    break;
                default:
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(aspectJPoint);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first landscape change after onResume records landscape and locks; every landscape
        // change then forces portrait. A portrait change only updates orientationState while
        // unlocked.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (!isOrientationLocked) {
                    orientationState = Configuration.ORIENTATION_LANDSCAPE;
                    isOrientationLocked = true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Logger.logDebug("onConfigurationChanged " + Configuration.ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (!isOrientationLocked) {
                    orientationState = Configuration.ORIENTATION_PORTRAIT;
                    Logger.logDebug("onConfigurationChanged " + Configuration.ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_photograph);

        // Registers with BaseApplication, whose getCurrentActivity supplies the context and UI
        // thread used elsewhere in this class.
        BaseApplication.getInstance().pushActivity(this);
        // Starts false so the first onResume waits for surfaceCreated before opening the camera.
        hasSurface = false;

        inactivityTimer = new InactivityTimer(this);
        sensorController = new SensorController(this);
        beepManager = new BeepManager(this);
        findViewById(R.id.capture_flashlight).setOnClickListener(this);
        (captureButton = (ImageView) findViewById(R.id.capture_createcode_imageView)).setOnClickListener(this);
        findViewById(R.id.cancel_back).setOnClickListener(this);

        // Both outcomes close the screen 500 ms later through decodeHandler; while the handler is
        // null, nothing happens.
        scanCallback = new H5Fragment.ResultListener() {

            @Override
            public void onSuccess(int code, String data) {
                if (decodeHandler != null) {
                    decodeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (decodeHandler != null) {
                    decodeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }
        };

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(this);
        dialogClickListener = new DialogClickListener();

        // 屏幕旋转监听
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles are degrees; the platform's unknown value, -1, falls through to the
                // 90-degree rotation below.
                if (isReversed) {
                    orientation += 90;
                }
                // True for angles from 45 to 135 and from 225 to 315, plus 405 and above after the
                // shift; for example 90 and 270 give true, while 0 and 180 give false.
                if (orientation >= 45 && (orientation <= 315 || orientation >= 405) && (orientation <= 135 || orientation >= 225)) {
                    if (!isPortrait) {
                        isPortrait = true;
                    }
                } else {
                    if (isPortrait) {
                        isPortrait = false;
                    }
                }
                // Maps angles to rotation: 180 gives 270, 300 gives 0, 90 gives 180, and 10 or 350
                // give 90. Exactly 45, 135 and 225 keep the previous value.
                if (orientation > 135 && orientation < 225) {
                    rotation = 270;
                } else if (orientation >= 45 && orientation <= 315) {
                    if (orientation < 325 && orientation > 225) {
                        rotation = 0;
                    } else if (orientation < 135 && orientation > 45) {
                        rotation = 180;
                    }
                } else {
                    rotation = 90;
                }

                if (rotation != lastRotation) {
                    lastRotation = rotation;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer that onCreate started before the base class tears down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed only when a decode result is pending and the screen was
                // opened with no special intent source.
                if (intentSource == IntentSource.NONE && decodeResult != null) {
                    restartPreviewDelayed(0L);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys zoom the camera and are consumed, so the system volume doesn't
                // change.
                cameraManager.zoomIn();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                return true;
            case KeyEvent.KEYCODE_FOCUS:
            // The focus and camera keys are consumed so they have no effect on this screen.
            case KeyEvent.KEYCODE_CAMERA:
                // 拦截拍照和对焦键，扫码界面不需要
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the camera driver closes, so it no longer works
        // with a closed camera.
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.stop();
        sensorController.stop();
        cameraManager.closeDriver();

        // The surface callback is removed only when no surface exists; with a live surface,
        // onResume uses hasSurface instead.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        orientationListener.disable();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is created on each resume, because onPause closes the previous
        // driver.
        cameraManager = new CameraManager(getApplication());
        decodeHandler = null;
        decodeResult = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        // A surface that outlived the pause opens the camera now; otherwise surfaceCreated does it
        // once the surface appears.
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }

        sensorController.start();
        beepManager.start(cameraManager);
        inactivityTimer.onResume();
        intentSource = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;

        if (captureButton != null) {
            captureButton.setClickable(true);
        }

        // Rotation follows the sensor again and the lock is cleared, so the next landscape change
        // is recorded once more.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        isOrientationLocked = false;
        orientationState = Configuration.ORIENTATION_PORTRAIT;
        orientationListener.enable();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Replays the camera manager's autofocus callback with success on the current activity's
        // UI thread whenever the surface changes.
        if (cameraManager.autoFocusCallback != null) {
            final AutoFocusCallback autoFocusCallback = cameraManager.autoFocusCallback;
            Activity activity = BaseApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        autoFocusCallback.onAutoFocus(true, cameraManager.camera);

                    }
                });
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera2 then throws IllegalStateException.
        if (holder == null) {
            Log.e(TAG,
                    "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag makes initCamera2 run only once per surface, even if this callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The handler is stopped here as well, because the surface can go away without an onPause.
        hasSurface = false;
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }

    }

    /**
     * Opens the camera on the given surface and creates decodeHandler if missing. Open or runtime
     * failures are only logged, which leaves decodeHandler null, so the capture button then does
     * nothing.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // Returns early when the camera is already open, so a late surface callback doesn't open
        // it twice.
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        try {
            cameraManager.openDriver(surfaceHolder);

            if (decodeHandler == null) {
                decodeHandler = new PhotographActivityHandler(this,
                        decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Flushes any result stored while no handler existed.
            sendDecodeResult(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    /**
     * Handles the dialog and scan messages; toasts use the activity held in the weak reference.
     */
    class ResultHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public ResultHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    if (commonDialog != null && !commonDialog.isShowing()) {
                        commonDialog.show();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    // Dismissing resets ScannerUtil and sends decode_failed at once, so decoding
                    // resumes before the dialog closes.
                    ScannerUtil.getInstance().reset();
                    sendDecodeFailedDelayed(0);
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                    }
                    break;
                case MSG_PARSE_SUCCESS:
                    Toast.makeText(activityRef.get(),
                            "解析成功，结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PARSE_FAILED:
                    Toast.makeText(activityRef.get(), "解析图片失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Passed on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    }
}
