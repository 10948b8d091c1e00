/*
 * Runs a full-screen camera screen that captures a document photo, crops it to the on-screen
 * framing rectangle and hands the saved image to GlobalImageHandler, with an album button and a
 * torch toggle alongside. onResume builds a fresh CameraManager and opens it once the preview
 * surface exists, either directly or later from surfaceCreated, creating the
 * PhotographActivityHandler that the shutter button and the delayed finish calls depend on;
 * onPause and surfaceDestroyed tear that handler down again. A shutter press goes through
 * PictureTakenCallback to SavePhotoTask, whose worker thread runs processCapturedPicture using the
 * rotation kept current by the orientation listener. onActivityResult routes picker, crop and
 * gallery results to GlobalImageHandler, to CarAccidentPlugin, or to a barcode decode whose
 * outcome ResultHandler shows as a toast.
 */
package eltelor.android.view.h5.widget.caraccident.new_photograph;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.H5Plugin.JsCallback;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.PhotographActivityHandler;
import eltelor.android.view.h5.widget.scanner.BeepManager;
import eltelor.android.view.h5.widget.scanner.InactivityTimer;
import eltelor.android.view.h5.widget.scanner.IntentSource;
import eltelor.android.view.h5.widget.scanner.ScannerUtil;
import eltelor.android.view.h5.widget.scanner.SensorController;
import eltelor.android.view.h5.widget.scanner.camera.AutoFocusCallback;
import eltelor.android.view.h5.widget.scanner.camera.CameraManager;
import eltelor.android.view.h5.widget.scanner.decode.BitmapDecoder;
import eltelor.android.view.h5.widget.scanner.image.BitmapLoader;
import eltelor.android.view.h5.widget.scanner.view.ViewfinderView;
import eltelor.android.view.h5.widget.waterwaveprogress.ScreenUtils;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.imagepicker.model.ImageItem;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SurfaceHolder callback, which ties camera opening to the surface
 * lifetime through hasSurface. It is also the click listener for the title back button and the
 * album, shutter and torch views.
 */
@SuppressWarnings("deprecation")
public final class NewPhotographActivity extends BaseFragmentActivityForMW implements SurfaceHolder.Callback, OnClickListener {

    private static final String TAG = NewPhotographActivity.class.getSimpleName();

    /**
     * Request code for a picker whose result carries a small bitmap in the "data" extra; the same
     * value 1 is also handled as a message code in ResultHandler, where it shows scanningDialog.
     */
    private static final int REQUEST_CHOOSE_PICTURE = 1;
    private static final int REQUEST_GALLERY = 100;
    /**
     * Equal in value to Configuration.ORIENTATION_PORTRAIT, so orientationState can hold this
     * constant or the Configuration values interchangeably.
     */
    private static final int ORIENTATION_PORTRAIT = 1;

    /**
     * Message codes handled by ResultHandler on uiHandler; MSG_RESTART_PREVIEW is sent by the
     * negative button of cancelListener.
     */
    private static final int MSG_DECODE_SUCCEEDED = 200;
    private static final int MSG_DECODE_FAILED = 300;
    private static final int MSG_RESTART_PREVIEW = 2;
    @BindView(R.id.capture_flashlight)
    protected ImageView flashLamp;
    @BindView(R.id.pickerAlbum)
    protected ImageView pickerAlbum;
    @BindView(R.id.common_titleview_btn_close)
    protected View closeView;
    @BindView(R.id.common_titleview_btn_left)
    protected View backView;
    @BindView(R.id.common_titleview_text)
    protected TextView titleText;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera at once
     * only when the surface survived the pause, and otherwise waits for surfaceCreated.
     */
    private boolean hasSurface;
    private InactivityTimer activityTimer;
    /**
     * Holds a BeepManager, started with the current CameraManager in onResume and stopped in
     * onPause.
     */
    private BeepManager ambientLightManager;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private Result scanResult;
    private IntentSource intentSource;
    private Collection<BarcodeFormat> decodeFormats;
    private CameraManager cameraManager;
    /**
     * Non-null only while the camera is open; the shutter click, restartPreviewDelayed,
     * sendDecodeFailedDelayed and the delayed finish in scanCallback all do nothing while it is
     * null.
     */
    public PhotographActivityHandler decodeHandler;
    private boolean flashOn;
    private ImageView captureView;
    /**
     * Holds a SensorController, started in onResume and stopped in onPause.
     */
    private SensorController beepManager;
    private ViewfinderView viewfinderView;
    /**
     * Result waiting to be delivered as decode_succeeded once decodeHandler exists; see
     * sendDecodeResult.
     */
    private Result lastResult;
    /**
     * Starts as portrait and is set by onConfigurationChanged; once landscape has been seen it
     * stays landscape until onResume resets it.
     */
    public int orientationState = ORIENTATION_PORTRAIT;

    /**
     * Updated by the orientation listener; true when the adjusted degree lies in the bands around
     * 90 or 270.
     */
    protected boolean isPortrait = false;
    /**
     * When true, the listener adds 90 to every reported degree before classifying it, which is why
     * its checks reach up to 405.
     */
    protected boolean isReversed = false;
    /**
     * 照片旋转角度：0、90、180 或 270
     */
    protected int rotation = 0;
    protected int lastRotation = 0;
    protected OrientationEventListener orientationListener; // 屏幕方向改变监听器
    public Boolean orientationLocked = false;// 朝向是否已经锁定。如果锁定了，那么不允许再向另一个方向旋转

    /**
     * Created while the activity is constructed on the main thread, so its messages and posted
     * runnables run on the main looper; it keeps only a weak reference to the activity for its
     * toasts.
     */
    private Handler uiHandler = new ResultHandler(this);
    private int restartDelay = 2000;
    private int decodeCount = 0;
    /**
     * Installed into ScannerUtil by cancelListener; both of its outcomes close the activity 500 ms
     * later.
     */
    private H5Fragment.ResultListener scanCallback;// 回调

    private static CommonDialog scanningDialog = null;
    /**
     * Last path read from the gallery query; it keeps its previous value when the cursor returns
     * no row.
     */
    private String imagePath;
    private String tempPath;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Non-cancelable transparent dialog shown while a captured or cropped image is handed to
     * GlobalImageHandler, which also receives the dialog as a parameter.
     */
    private Dialog processingDialog;

    /**
     * Wraps the saved file URI in an ImageItem and confirms it with GlobalImageHandler, passing
     * the shutter and album buttons and processingDialog along. It is called from SavePhotoTask's
     * worker thread, so showing the dialog is posted to uiHandler, while the confirmation itself
     * runs on the calling thread. The size is recorded as 1920 by 1080 whatever the saved bitmap
     * measures, and any exception is only printed.
     */
    private void processImagePath(final String fullImagePath) {
        try {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processingDialog != null && !processingDialog.isShowing()) {
                        processingDialog.show();
                    }
                }
            });
            final ImageItem imageItem = new ImageItem();
            imageItem.path = fullImagePath;
            imageItem.width = 1920;
            imageItem.height = 1080;
            GlobalImageHandler.getInstance().onImageConfirmed(this, imageItem, captureView, pickerAlbum, processingDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Saves the returned thumbnail bitmap and reports a JSON object with state "success"
            // and the saved path to the plugin's pending image-pick callback, if one is set.
            if (requestCode == REQUEST_CHOOSE_PICTURE) { //小图片剪裁
                Log.e(TAG, "CHOOSE_SMALL_PICTURE: data = " + data);
                if (data != null) {
                    Bitmap bitmap = data.getParcelableExtra("data");
                    String path = BitmapUtil.saveToFile(bitmap);
                    JsCallback callback = CarAccidentPlugin.getInstance().imagePickCallback;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state", "success");
                        json.put("data", path);
                        if (callback != null) {
                            callback.respond(json, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode != UCrop.REQUEST_CROP) {
                if (requestCode == REQUEST_GALLERY) { //相册打开
                    ContentResolver resolver = getContentResolver();
                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column.
                    Cursor cursor = resolver.query(data.getData(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                    }
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在扫描...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Loading and decoding run on a plain thread. The result goes back to the main
                    // thread as MSG_DECODE_SUCCEEDED with the parsed text, or as
                    // MSG_DECODE_FAILED, and the progress dialog is dismissed from this worker
                    // thread after the message is sent.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
                            BitmapDecoder reader = new BitmapDecoder(NewPhotographActivity.this);
                            Result rawResult = reader.decode(bitmap);
                            if (rawResult != null) {
                                Message m = uiHandler.obtainMessage();
                                m.what = MSG_DECODE_SUCCEEDED;
                                m.obj = ResultParser.parseResult(rawResult).toString();
                                uiHandler.sendMessage(m);
                            } else {
                                Message m = uiHandler.obtainMessage();
                                m.what = MSG_DECODE_FAILED;
                                uiHandler.sendMessage(m);
                            }
                            progressDialog.dismiss();
                        }
                    }).start();

                }
            } else if (data != null) { // 大头像回调
                Logger.logError("lkp------time3==" + System.currentTimeMillis() + "threadName==" + Thread.currentThread());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processingDialog != null && !processingDialog.isShowing()) {
                            processingDialog.show();
                            try {
                                ImageItem cropped = new ImageItem();
                                Uri outUri = (Uri) data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                                cropped.path = outUri.toString();
                                cropped.width = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0);
                                cropped.height = data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0);
                                GlobalImageHandler.getInstance().onImageConfirmed(NewPhotographActivity.this, cropped, captureView, pickerAlbum, NewPhotographActivity.this.processingDialog);
                            } catch (Exception e) {
                                SensorsTracker.logError("1003", "uri", e.getMessage());
                                finish();
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } else if (resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    decodePickedImage(images.get(0));
                }
            }
        }
    }

    /**
     * Closes the activity at once, then reads the picked file on a new cached thread pool,
     * Base64-encodes the bytes and posts them with the path to CarAccidentPlugin under type "pt".
     * uiHandler runs on the main looper regardless of the activity's state, so the post still runs
     * after finish(). An unreadable or empty file leads to no plugin call.
     */
    private void decodePickedImage(final ImageItem imageItem) {
        if (imageItem == null) {
            return;
        }

        finish();
        ExecutorService e = Executors.newCachedThreadPool();
        e.submit(new Runnable() {
            @Override
            public void run() {
                FileInputStream f = null;
                try {
                    f = new FileInputStream(new File(imageItem.path));
                    final byte[] bytes = IoUtils.readBytes(f);
                    if (bytes != null && bytes.length > 0 && uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Base64.DEFAULT inserts line breaks into the encoded text, so the
                                // plugin receives a multi-line string.
                                CarAccidentPlugin.getInstance().handleSelectImagePickerData("pt", Base64.encodeToString(bytes, Base64.DEFAULT), imageItem.path);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (f != null) {
                        try {
                            f.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理拍照得到的byte[]，返回保存后的图片路径
     */
    public String processCapturedPicture(byte[] data) throws IOException {
        // Null bytes give an empty path and nothing is saved. Otherwise ratio is 1920 divided by
        // the bitmap's longer side, for example 0.48 for a 4000 by 3000 capture, and it goes to
        // rotateAndScale with the listener's current rotation. When the longer side is under 1920
        // the ratio exceeds 1, and 0 is passed instead.
        if (data == null) {
            return "";
        }
        Bitmap bmp = BitmapUtil.bytesToBitmap(data);
        float maxWidthOrHeight = bmp.getWidth() > bmp.getHeight() ? bmp.getWidth() : bmp.getHeight();
        float ratio = 1920f / maxWidthOrHeight;
        // 1. 旋转并缩放
        bmp = BitmapUtil.rotateAndScale(bmp, rotation, ratio > 1 ? 0 : ratio);
        // 2. 按取景框剪裁
        Rect crop = this.cameraManager.getFramingRect();
        Bitmap cropped = null;
        if (crop != null) {
            // Maps the framing rectangle from screen pixels to bitmap pixels by proportion, with
            // the screen height reduced by 50 dp and the status bar height. With a 1080 px wide
            // screen, a frame from 90 to 990 and a 1440 px wide bitmap, x is 90/1080*1440 = 120
            // and the width is 1200. The top is then raised by 150 bitmap pixels, and the height
            // includes 250 extra screen pixels before scaling.
            int amount = DensityUtils.dp2px(50.0F) + ScreenUtils.getStatusBarHeight(this);
            double screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            double screenHeight = this.getResources().getDisplayMetrics().heightPixels - amount;

            cropped = Bitmap.createBitmap(bmp, (int) ((crop.left) / screenWidth * bmp.getWidth()),
                    (int) (crop.top / screenHeight * bmp.getHeight() - 150.0),
                    (int) ((crop.right - crop.left) / screenWidth * bmp.getWidth()),
                    (int) ((crop.bottom + 250 - crop.top) / screenHeight * bmp.getHeight()));
        }
        // Saves the cropped bitmap when a framing rectangle exists and the whole rotated bitmap
        // otherwise; only the cropped copy is recycled afterwards.
        String imagePath = BitmapUtil.saveToFile(cropped != null ? cropped : bmp);
        if (cropped != null && !cropped.isRecycled()) {
            cropped.recycle();
        }
        if (!StringUtils.isEmpty(imagePath)) {
            processImagePath(imagePath.startsWith("file:") ? imagePath : "file://" + imagePath);
        }
        return imagePath;
    }

    public void clearScanResult() {
        this.scanResult = null;
    }

    /**
     * Clears the held scan result and, if the camera handler exists, queues decode_failed on it
     * after l milliseconds; ResultHandler's restart message calls this with 0.
     */
    public void sendDecodeFailedDelayed(long l) {
        this.scanResult = null;
        if (this.decodeHandler != null) {
            this.decodeHandler.sendEmptyMessageDelayed(R.id.decode_failed, l);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_titleview_btn_left:
                // Clears the images held by GlobalImageHandler before going back, as onKeyDown
                // does for keys it does not consume.
                GlobalImageHandler.getInstance().clear();
                onBackPressed();
                break;
            case R.id.pickerAlbum:
                SensorsTracker.trackOrderClick("相册");
                GlobalImageHandler.getInstance().openNewFolderList(this);
                // Disabled so the album cannot be opened twice; onResume enables it again.
                pickerAlbum.setEnabled(false);
                break;
            case R.id.capture_createcode_imageView: {
                SensorsTracker.trackOrderClick("拍照");
                // An open camera is signalled by decodeHandler, which initCamera3 sets only after
                // the driver opens.
                if (this.decodeHandler != null) {
                    Camera camera = this.cameraManager.camera;
                    Camera.Parameters params = camera.getParameters();
                    // When the screen height exceeds the current picture width by more than 500
                    // px, the largest supported size is chosen: widest first, with ties broken by
                    // height. For example, a 2160 px tall screen with 1280 px wide pictures gives
                    // 880, so the size is switched, while 1920 px wide pictures give 240 and keep
                    // their size.
                    if (DensityUtils.getScreenHeight() - camera.getParameters().getPictureSize().width > 500) {
                        Size max = params.getSupportedPictureSizes().get(0);

                        for (int i = 0; i < params.getSupportedPictureSizes().size(); i++) {
                            Size size = params.getSupportedPictureSizes().get(i);
                            if (size.width > max.width) {
                                max = size;
                            }
                            if (size.width == max.width) {
                                if (size.height > max.height) {
                                    max = size;
                                }
                            }
                        }

                        params.setPictureSize(max.width, max.height);
                        camera.setParameters(params);
                    }
                    try {
                        // Only the JPEG callback is given; PictureTakenCallback receives the bytes
                        // and restarts the preview. Exceptions from takePicture are printed, and
                        // the button is disabled either way until onResume.
                        camera.takePicture(null, null, new PictureTakenCallback());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    captureView.setEnabled(false);
                }
            }
            break;
            case R.id.capture_flashlight:
                // Toggles the torch through CameraManager and swaps the icon, with flashOn
                // recording the current state.
                if (this.flashOn) {
                    this.flashLamp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flash_lamp_close));
                    this.cameraManager.setTorch(false);
                    this.flashOn = false;
                } else {
                    this.flashLamp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flash_lamp_open));
                    this.cameraManager.setTorch(true);
                    this.flashOn = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!orientationLocked) {
                this.orientationState = Configuration.ORIENTATION_LANDSCAPE;
                orientationLocked = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logger.logError("onConfigurationChanged 2");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!orientationLocked) {
                this.orientationState = Configuration.ORIENTATION_PORTRAIT;
                Logger.logError("onConfigurationChanged 1");
            }
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_new_photograph);
        BaseApplication.getInstance().pushActivity(this);
        ButterKnife.bind(this);
        setPageName("1003");
        closeView.setVisibility(View.GONE);
        titleText.setText("证件照片");
        findViewById(R.id.common_titleview_btn_left).setOnClickListener(this);
        this.processingDialog = new Dialog(this);
        this.processingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.custom_view, null));
        this.processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.processingDialog.setCancelable(false);

        hasSurface = false;
        this.activityTimer = new InactivityTimer(this);
        this.beepManager = new SensorController(this);
        this.ambientLightManager = new BeepManager(this);

        this.flashLamp.setOnClickListener(this);
        this.pickerAlbum.setOnClickListener(this);
        this.captureView = (ImageView) findViewById(R.id.capture_createcode_imageView);
        this.viewfinderView = (ViewfinderView) findViewById(R.id.viewFinderView);
        this.captureView.setOnClickListener(this);

        scanCallback = new H5Fragment.ResultListener() {
            @Override
            public void onFailure(int statusCode, String data) {
                // Both outcomes close the activity after 500 ms through decodeHandler; if the
                // handler is null at that moment, the activity stays open.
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
            public void onSuccess(int statusCode, String data) {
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
        new CommonDialog.AlertDialogBuilder(this);

        cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button has ResultHandler reset ScannerUtil and restart decoding.
                // The positive button installs scanCallback as ScannerUtil's listener and hands it
                // a FAiL result with empty text.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Message m = uiHandler.obtainMessage();
                    m.what = MSG_RESTART_PREVIEW;
                    uiHandler.sendMessage(m);
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    ScannerUtil.ScannerReturnType s = ScannerUtil.returnType = ScannerUtil.ScannerReturnType.FAiL;
                    ScannerUtil.getInstance().resultListener = scanCallback;
                    ScannerUtil.getInstance().onScanResult(s, "");
                }
            }
        };
        orientationListener = new OrientationEventListener(NewPhotographActivity.this) {

            @Override
            public void onOrientationChanged(int degree) { // degree的区间值0-359

                if (isReversed) { // 兼容反向
                    degree = degree + 90;
                }

                if (degree < 45 || degree > 315 && degree < 405 || degree > 135 && degree < 225) {
                    if (isPortrait) {
                        isPortrait = false;
                    }
                } else {
                    if (!isPortrait) {
                        isPortrait = true;
                    }
                }

                if (degree > 135 && degree < 225) {
                    rotation = 270;
                } else if (degree >= 45 && degree <= 315) {
                    if (degree >= 325 || degree <= 225) {
                        if (degree < 135 && degree > 45) {
                            rotation = 180;
                        }

                    } else {
                        rotation = 0;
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
        this.activityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.intentSource == IntentSource.NONE && this.scanResult != null) {
                    restartPreviewDelayed(0L);
                    return true;
                }
                break;
        }
        GlobalImageHandler.getInstance().clear();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (this.decodeHandler != null) {
            this.decodeHandler.quitSynchronously();
            this.decodeHandler = null;
        }
        this.activityTimer.onPause();
        this.ambientLightManager.stop();
        this.beepManager.stop();
        this.cameraManager.closeDriver();
        if (!this.hasSurface) {
            ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().removeCallback(this);
        }
        orientationListener.disable();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Creates a new CameraManager on every resume and gives it to the viewfinder;
        // decodeHandler and the scan result are cleared so that initCamera3 builds a fresh
        // handler. The camera opens right away when the surface is still alive, and otherwise
        // surfaceCreated opens it. Both buttons are enabled again, orientation is unlocked with
        // sensor-driven rotation, and the listener starts.
        super.onResume();
        this.cameraManager = new CameraManager(getApplication());
        this.viewfinderView.setCameraManager(this.cameraManager);
        this.decodeHandler = null;
        this.scanResult = null;
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.setType(3);
        surfaceHolder.setKeepScreenOn(true);
        if (this.hasSurface) {
            initCamera3(surfaceHolder);
        } else {
            surfaceHolder.setType(3);
            surfaceHolder.addCallback(this);
        }
        this.beepManager.start();
        this.ambientLightManager.start(this.cameraManager);
        this.activityTimer.onResume();
        this.intentSource = IntentSource.NONE;
        this.decodeFormats = null;
        this.characterSet = null;

        if (captureView != null) {
            captureView.setEnabled(true);
        }
        if (pickerAlbum != null) {
            pickerAlbum.setEnabled(true);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        orientationLocked = false;
        orientationState = ORIENTATION_PORTRAIT;

        orientationListener.enable();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        final AutoFocusCallback autoFocusCallback = this.cameraManager.autoFocusCallback;
        if (autoFocusCallback != null) {
            Activity act = BaseApplication.getInstance().getCurrentActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoFocusCallback.onAutoFocus(true, NewPhotographActivity.this.cameraManager.camera);
                    }
                });
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera3(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.hasSurface = false;
        if (this.decodeHandler != null) {
            this.decodeHandler.quitSynchronously();
            this.decodeHandler = null;
        }
    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    public Handler getHandler() {
        return this.decodeHandler;
    }

    public void onDecodeResult(Bitmap bitmap, float scaleFactor) {
        this.activityTimer.onActivity();
        Toast.makeText(this, "识别结果:", Toast.LENGTH_SHORT).show();
    }

    public void restartPreviewDelayed(long delayMS) {
        clearScanResult();
        if ((this.decodeHandler != null)) {
            this.decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    private void initCamera3(SurfaceHolder surfaceHolder) {
        // An already open camera is left alone with a warning. Otherwise the driver is opened on
        // the holder, the handler is created if missing, and any result stored while no handler
        // existed is delivered. Failures are only logged, and no handler is created when opening
        // the driver fails.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        } else if (this.cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
        } else {
            try {
                this.cameraManager.openDriver(surfaceHolder);
                if (this.decodeHandler == null) {
                    this.decodeHandler = new PhotographActivityHandler(this, this.decodeFormats, this.decodeHints, this.characterSet, this.cameraManager);
                }
                sendDecodeResult(null, null);
            } catch (IOException e) {
                Log.w(NewPhotographActivity.TAG, e);
            } catch (RuntimeException e2) {
                Log.w(NewPhotographActivity.TAG, "Unexpected error initializing camera", e2);
            }
        }
    }

    private void sendDecodeResult(Bitmap barcode, Result obj) {
        // Without a handler the given result is stored, replacing any earlier one, even with null.
        // With a handler, a non-null argument replaces the stored result, which is then sent as
        // decode_succeeded, and the store is cleared. For example, a result R that arrives before
        // the camera opens is kept, and initCamera3's later call with null sends R.
        if (this.decodeHandler == null) {
            lastResult = obj;
            return;
        }

        if (obj != null) {
            lastResult = obj;
        }

        if (lastResult != null) {
            Message message = Message.obtain(this.decodeHandler, R.id.decode_succeeded, lastResult);
            this.decodeHandler.sendMessage(message);
        }

        lastResult = null;
    }

    /**
     * Handles uiHandler's messages on the main looper, using the weakly held activity as the toast
     * context.
     */
    class ResultHandler extends Handler {
        private WeakReference<Activity> activityRef;//弱引用

        public ResultHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    Toast.makeText(activityRef.get(), "解析成功，结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DECODE_FAILED:
                    Toast.makeText(activityRef.get(), "解析图片失败", Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CHOOSE_PICTURE:
                    // Message code 1 shows scanningDialog if it exists and is hidden.
                    if (scanningDialog != null && !scanningDialog.isShowing()) {
                        scanningDialog.show();
                    }
                    break;
                case MSG_RESTART_PREVIEW:
                    // Resets ScannerUtil and asks the camera handler for a fresh decode through
                    // decode_failed, then hides scanningDialog.
                    ScannerUtil.getInstance().reset();
                    NewPhotographActivity.this.sendDecodeFailedDelayed(0);
                    if (scanningDialog != null && scanningDialog.isShowing()) {
                        scanningDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private final class PictureTakenCallback implements PictureCallback {

        @Override
        public void onPictureTaken(final byte[] bytes, final Camera camera) {
            Bundle data = new Bundle();
            data.putByteArray("bytes", bytes);
            NewPhotographActivity.SavePhotoTask saveTask = new NewPhotographActivity.SavePhotoTask(bytes);
            saveTask.execute(new Void[0]);
            try {
                Activity act = BaseApplication.getInstance().getCurrentActivity();
                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // reset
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

    /**
     * Runs processCapturedPicture off the main thread; an IOException yields null, and other
     * exceptions are not caught here.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, String> {
        private byte[] photoBytes;

        SavePhotoTask(final byte[] photoBytes) {
            this.photoBytes = photoBytes;
        }

        @Override
        protected String doInBackground(Void... none) {
            try {
                return NewPhotographActivity.this.processCapturedPicture(photoBytes);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
