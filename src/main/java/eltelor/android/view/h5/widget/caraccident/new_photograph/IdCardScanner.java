/*
 * Runs ID-card recognition through a bound RecogService, either on an image file, answered through
 * a callback or a React Native Promise, or on raw NV21 camera frames. One shared instance holds
 * the binder, the file-or-frame mode flag, the pending promise or callback, and the latest frame
 * with its size, rotation and crop. File requests bind on a worker thread and recognize at once or
 * from onServiceConnected. Frames go through a single-thread executor, where recogFrame pre-checks
 * each one before calling recogAndResolve. Settling a promise calls release, which unbinds and
 * drops the executor.
 */
package eltelor.android.view.h5.widget.caraccident.new_photograph;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.kernal.passportreader.sdk.utils.Devcode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.reactnative.widgets.camera.utils.FileNameGenerator;
import eltelor.android.view.reactnative.widgets.camera.utils.FilePathManager;
import eltelor.android.view.utils.FileUtils;

import org.json.JSONObject;

/**
 * Process-wide singleton: every entry point writes the same fields, so a new request overwrites
 * the mode, promise, callback and frame of any request still in flight.
 */
public class IdCardScanner {
    private static IdCardScanner instance;
    /**
     * True from the moment submitFrame accepts a frame until recogFrame finishes or release runs;
     * while it is set, further frames are dropped rather than queued.
     */
    private boolean recognizing;
    /**
     * Latest NV21 frame bytes; starts empty and is replaced by reference on each accepted frame.
     */
    private byte[] frameData;
    /**
     * Set in onServiceConnected and cleared on disconnect or release; every recognition method
     * does nothing while it is null.
     */
    public RecogService.recogBinder recogBinder;
    public ServiceConnection serviceConnection;

    /**
     * Recognition type id passed to the service as nMainID; it is 6 until a request sets it, and
     * the values 2 and 3000 get special handling in the request builders.
     */
    private int mainId;
    private int imageFormat;
    private int jpegQuality;

    private int frameWidth;
    private int frameHeight;

    /**
     * Single-thread executor for frame work; it is null until initExecutor runs and is set back to
     * null by release.
     */
    public ExecutorService executor;
    /**
     * Chooses file-based (true) or frame-based (false) recognition in the request builders and in
     * onServiceConnected; set by recogFile and recogFileAsync and cleared once a file recognition
     * has run.
     */
    private boolean fromPath = false;
    /**
     * Records that bindService was already called, so a second bind is not issued while the first
     * connection is still pending; only release resets it.
     */
    private boolean serviceBound;

    private String imageUri;
    private Promise promise;
    private GlobalImageHandler.RecognizeCallback callback;
    /**
     * Frame rotation in degrees; recogFrame maps only 0, 90, 180 and 270 to a rotate type.
     */
    private int rotateDegree;
    /**
     * Crop margins in pixels trimmed from each edge of the frame; they set the ROI and shrink the
     * NV21 size passed to the service.
     */
    private int cropLeft;
    private int cropRight;
    private int cropTop;
    private int cropBottom;

    private IdCardScanner() {
        mainId = 6;
        imageFormat = ImageFormat.NV21;
        jpegQuality = 100;
        recognizing = false;
        frameData = new byte[0];

        Logger.logError("dev------time2222=="+System.currentTimeMillis()+"threadName=="+Thread.currentThread());

        // The connection drives file recognition: when the service binds during a pending file
        // request, the request runs here, because the thread that started the bind did not wait
        // for the binder.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                recogBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                recogBinder = (RecogService.recogBinder) service;
                if (!fromPath) {
                    return; // 帧识别：绑定后由下一帧识别
                }
                // getRecogResult runs on a new thread rather than on the thread that delivers
                // onServiceConnected.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageUri != null) {
                            Logger.logError("dev------time1111=="+System.currentTimeMillis()+"threadName=="+Thread.currentThread());
                            // The Uri string is turned into a filesystem path because the service
                            // reads the image by file name.
                            String path = FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(imageUri));
                            // A pending promise means the request came from recogFileAsync;
                            // otherwise it came from recogFile and the stored callback is used.
                            if (promise != null) {
                                recogAndResolve("", path);
                            } else {
                                recogAndCallback("", path, callback);
                            }
                        } else if (promise != null) {
                            promise.reject("uri is empty");
                        } else {
                            callback.onSuccess("uri is empty");
                        }

                        // Cleared after the attempt so that later calls build frame requests
                        // again.
                        fromPath = false;
                    }
                }).start();
            }
        };
    }

    /**
     * Lazily creates the shared instance on first use; later calls return that same object with
     * whatever state earlier requests left in it.
     */
    public static IdCardScanner getInstance() {
        if (instance == null) instance = new IdCardScanner();
        return instance;
    }

    /**
     * Compresses the whole stored frame, not the cropped area, to JPEG at jpegQuality using the
     * stored format and size, then writes it to lpFileName. The Scan directory is created first if
     * absent. A write failure is only printed, and both streams are closed in the finally block.
     */
    private void saveFrame(String lpFileName) {
        FilePathManager filePathManager = new FilePathManager(BaseApplication.getInstance().getApplicationContext(), "Scan");
        File destDir = new File(filePathManager.getDirectory().getAbsolutePath());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // 创建 YuvImage 对象
        YuvImage yuvImage = new YuvImage(frameData, imageFormat, frameWidth, frameHeight, null);

        // 创建 ByteArrayOutputStream 对象
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // 使用 YuvImage 的 compressToJpeg 方法将图像数据压缩为 JPEG 格式并写入到 ByteArrayOutputStream 中
        yuvImage.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), jpegQuality, outputStream);

        // 获取保存文件的输出流
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(lpFileName);
            fos.write(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronized so that two tasks never drive the binder at once. It runs a quick pre-check on
     * the current frame and asks for full recognition only when that check selects it. recognizing
     * is cleared at the end whether or not the check ran, so the next frame can be accepted.
     */
    synchronized public void recogFrame() {
        int retLoad = -1, retConfrim = -1, retCheckClear = -1;
        try {
            // When the binder is not connected, nothing runs and this frame is discarded.
            if (recogBinder != null) {
                // Type 3000 gets no frame processing here; the file-mode builders send it as
                // nMainID 1034 instead.
                if (mainId != 3000) {
                    recogBinder.SetROI(cropLeft, cropTop, cropRight, cropBottom);
                    // Degrees map as 0→0, 90→1, 180→2 and 270→3; any other value leaves the rotate
                    // type set by the previous frame in place.
                    if (rotateDegree == 0) {
                        recogBinder.SetRotateType(0);
                    } else if (rotateDegree == 180) {
                        recogBinder.SetRotateType(2);
                    } else if (rotateDegree == 90) {
                        recogBinder.SetRotateType(1);
                    } else if (rotateDegree == 270) {
                        recogBinder.SetRotateType(3);
                    }

                    recogBinder.SetVideoStreamCropTypeEx(0);

                    // Loads the raw frame into the engine; only a return of 0 lets the side-line
                    // and clarity checks run, so otherwise both later results stay -1.
                    retLoad = recogBinder.LoadBufferImageEx(this.frameData, this.frameWidth, this.frameHeight, 24, 0);
                    if (retLoad == 0) {
                        retConfrim = recogBinder.ConfirmSideLineEx(0);
                        // Clarity is checked only when side-line confirmation returns zero or
                        // more.
                        if (retConfrim >= 0) {
                            retCheckClear = recogBinder.CheckPicIsClearEx();
                        }
                    }

                    Logger.logError("LoadBufferImage:" + retLoad + "，ConfirmSideSuccess：" + retConfrim + ",CheckPicIsClear:" + retCheckClear + ",lrtb:" + cropLeft + "|" + cropRight + "|" + cropTop + "|" + cropBottom + ",degree:" + rotateDegree);

                    // && binds tighter than ||, so full recognition runs when the load returned
                    // nonzero, or when confirmation was above 0 and the clarity check returned
                    // exactly 0. For example, retLoad 0, retConfrim 1 and retCheckClear 0 go
                    // ahead, while retConfrim 0 does not go ahead whatever the clarity result.
                    if (retLoad != 0 || retConfrim > 0 && retCheckClear == 0) {
                        FilePathManager filePathManager = new FilePathManager(BaseApplication.getInstance().getApplicationContext(), "Scan");
                        String fileName = FileNameGenerator.generateFileName();
                        // A fresh file name under the Scan directory becomes the save path for the
                        // cut image; the second argument is empty because frame mode reads no
                        // input file.
                        recogAndResolve(filePathManager.getDirectory().getAbsolutePath() + File.separator + fileName + ".jpg", "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recognizing = false;
    }

    /**
     * Builds the same request as recogAndResolve but reports through the given callback instead of
     * a promise. In file mode uri is the image path; in frame mode the current frame is sent and
     * the cut image goes to saveSidemodelPath. Nothing happens while the binder is not connected.
     */
    public void recogAndCallback(String saveSidemodelPath, String uri, GlobalImageHandler.RecognizeCallback callback) {
        if (recogBinder != null) {
            RecogParameterMessage rpm = new RecogParameterMessage();
            rpm.nTypeLoadImageToMemory = 0;
            rpm.nMainID = this.mainId;
            rpm.nSubID = null;
            rpm.GetSubID = true;
            rpm.GetVersionInfo = true;
            rpm.logo = "";
            rpm.userdata = "";
            rpm.authfile = "";
            rpm.triggertype = 0;
            rpm.devcode = Devcode.devcode;
            // File mode: the service loads and cuts the image from lpFileName itself and is told
            // not to save the cut.
            if (fromPath) {
                rpm.isCut = true;
                rpm.isSaveCut = false;
                rpm.cutSavePath = "";
                rpm.nProcessType = 7;
                rpm.nSetType = 1;
                rpm.lpFileName = uri;
                // Type 2 also asks for automatic classification limited to ID cards.
                if (this.mainId == 2) {
                    rpm.isAutoClassify = true;
                    rpm.isOnlyClassIDCard = true;
                } else if (mainId == 3000) {
                    rpm.nMainID = 1034;
                }
            } else {
                // Frame mode: the NV21 bytes are passed directly and the cut result is saved to
                // saveSidemodelPath.
                rpm.isCut = false;
                rpm.isSaveCut = true;
                rpm.isOnlyClassIDCard = true;
                if (this.mainId == 2) {
                    rpm.isAutoClassify = true;

                    rpm.nv21bytes = frameData;
                    // The size sent is the frame minus the crop margins. For example, a 1280x720
                    // frame with left and right margins of 100 and top and bottom margins of 60 is
                    // sent as 1080x600.
                    rpm.nv21_width = frameWidth - cropLeft - cropRight;
                    rpm.nv21_height = frameHeight - cropTop - cropBottom;
                    rpm.lpHeadFileName = "";
                    rpm.lpFileName = uri;
                    rpm.cutSavePath = saveSidemodelPath;
                } else {
                    rpm.nv21bytes = frameData;
                    rpm.nv21_width = frameWidth - cropLeft - cropRight;
                    rpm.nv21_height = frameHeight - cropTop - cropBottom;
                    rpm.lpHeadFileName = "";
                    rpm.lpFileName = uri;
                    rpm.cutSavePath = saveSidemodelPath;
                }
            }


            try {
                ResultMessage rm = recogBinder.getRecogResult(rpm);
                // Success needs all three status codes at 0 and a positive recognition code;
                // anything else falls through to the message chain below.
                if (rm.ReturnAuthority == 0 && rm.ReturnInitIDCard == 0 && rm.ReturnLoadImageToMemory == 0 && rm.ReturnRecogIDCard > 0) {

                    String[] fields = rm.GetFieldName;
                    String[] values = rm.GetRecogResult;

                    JSONObject jsonResult = new JSONObject();
                    // Names and values are read in parallel, so five field names give four JSON
                    // entries; values must be at least as long as fields.
                    for (int i = 1; i < fields.length; i++) {     // index 0 is skipped
                        Logger.logError("scan_result" + fields[i] + "," + values[i]);
                        jsonResult.put(fields[i], values[i]);
                    }
                    // The filled JSON object is passed on only when a callback was given.
                    if (callback != null) callback.onError(jsonResult);
                } else {
                    // The first failing stage picks the message, checked in this order: authority
                    // -100000, any other authority code, init, image load (3, 1 or other), then
                    // recognition (-6 or other). Each message is a string resource followed by the
                    // failing code, except in the -6 case. For example, authority 0, init 0 and
                    // load 3 give exception3 followed by "3".
                    String stream = "";
                    if (rm.ReturnAuthority == -100000) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception) + rm.ReturnAuthority;
                    } else if (rm.ReturnAuthority != 0) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception1) + rm.ReturnAuthority;
                    } else if (rm.ReturnInitIDCard != 0) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception2) + rm.ReturnInitIDCard;
                    } else if (rm.ReturnLoadImageToMemory != 0) {
                        if (rm.ReturnLoadImageToMemory == 3) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception3) + rm.ReturnLoadImageToMemory;
                        } else if (rm.ReturnLoadImageToMemory == 1) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception4) + rm.ReturnLoadImageToMemory;
                        } else {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception5) + rm.ReturnLoadImageToMemory;
                        }
                    } else if (rm.ReturnRecogIDCard <= 0) {
                        if (rm.ReturnRecogIDCard == -6) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception9);
                        } else {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception6) + rm.ReturnRecogIDCard;
                        }
                    }

                    // The failure text is delivered only in file mode; a failed frame recognition
                    // reports nothing here.
                    if (fromPath) {
                        callback.onSuccess(stream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Promise counterpart of recogAndCallback: in frame mode uri is the save path for the cut
     * image, and in file mode lpFileName is the input path. Each outcome settles the promise, then
     * calls release and clears the promise, so any later result finds no promise and is dropped.
     */
    public void recogAndResolve(String uri, String lpFileName) {
        if (recogBinder != null) {
            RecogParameterMessage rpm = new RecogParameterMessage();
            rpm.nTypeLoadImageToMemory = 0;
            rpm.nMainID = this.mainId;
            rpm.nSubID = null;
            rpm.GetSubID = true;
            rpm.GetVersionInfo = true;
            rpm.logo = "";
            rpm.userdata = "";
            rpm.authfile = "";
            rpm.triggertype = 0;
            rpm.devcode = Devcode.devcode;
            // File-mode settings, the same as in recogAndCallback.
            if (fromPath) {
                rpm.isCut = true;
                rpm.isSaveCut = false;
                rpm.cutSavePath = "";
                rpm.nProcessType = 7;
                rpm.nSetType = 1;
                rpm.lpFileName = lpFileName;
                if (this.mainId == 2) {
                    rpm.isAutoClassify = true;
                    rpm.isOnlyClassIDCard = true;
                } else if (mainId == 3000) {
                    rpm.nMainID = 1034;
                }
            } else {
                rpm.isCut = false;
                rpm.isSaveCut = true;
                rpm.isOnlyClassIDCard = true;

                if (this.mainId == 2) {
                    rpm.isAutoClassify = true;

                    // Frame-mode settings; the cut image is written to uri, which is read back
                    // after a successful result.
                    rpm.nv21bytes = frameData;
                    rpm.nv21_width = frameWidth - cropLeft - cropRight;
                    rpm.nv21_height = frameHeight - cropTop - cropBottom;
                    rpm.lpHeadFileName = "";
                    rpm.lpFileName = lpFileName;
                    rpm.cutSavePath = uri;
                } else {
                    rpm.nv21bytes = frameData;
                    rpm.nv21_width = frameWidth - cropLeft - cropRight;
                    rpm.nv21_height = frameHeight - cropTop - cropBottom;
                    rpm.lpHeadFileName = "";
                    rpm.lpFileName = lpFileName;
                    rpm.cutSavePath = uri;
                }
            }

            try {
                ResultMessage rm = recogBinder.getRecogResult(rpm);
                if (rm.ReturnAuthority == 0 && rm.ReturnInitIDCard == 0 && rm.ReturnLoadImageToMemory == 0 && rm.ReturnRecogIDCard > 0) {

                    // resultMap is the object resolved to JavaScript, and recogResult holds one
                    // string per recognized field.
                    WritableMap resultMap = Arguments.createMap();
                    String[] fields = rm.GetFieldName;
                    String[] values = rm.GetRecogResult;

                    WritableMap recogResult = Arguments.createMap();
                    for (int i = 1; i < fields.length; i++) {     // index 0 is skipped
                        Logger.logError("scan_result" + fields[i] + "," + values[i]);
                        recogResult.putString(fields[i], values[i]);
                    }


                    if (promise != null) {
                        resultMap.putMap("recogResult", recogResult);

                        // In frame mode the cut image saved at uri is read back and added as
                        // Base64, with the full frame size, not the cropped size, as its metadata.
                        if (!fromPath) {
                            WritableMap imageInfo = Arguments.createMap();
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(uri);
                                // The buffer is sized from available() and filled by a single
                                // read; after an IOException the image info is sent without a
                                // base64string entry.
                                byte[] buffer = new byte[fis.available()];
                                fis.read(buffer);
                                String base64String = Base64.encodeToString(buffer, Base64.DEFAULT);
                                imageInfo.putString("base64string", base64String);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (fis != null) {
                                        fis.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            WritableMap metadata = Arguments.createMap();
                            metadata.putBoolean("compressed", false);
                            metadata.putInt("width" , frameWidth);
                            metadata.putInt("height", frameHeight);
                            imageInfo.putMap("metadata", metadata);
                            resultMap.putMap("imageInfo", imageInfo);
                        }

                        // release runs after the promise settles; it unbinds the service and shuts
                        // down the executor, so a further frame session needs initExecutor again.
                        promise.resolve(resultMap);
                        release();
                        promise = null;
                    }
                } else {
                    // Same message selection as in recogAndCallback; here the message rejects the
                    // promise in both modes.
                    String stream = "";
                    if (rm.ReturnAuthority == -100000) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception) + rm.ReturnAuthority;
                    } else if (rm.ReturnAuthority != 0) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception1) + rm.ReturnAuthority;
                    } else if (rm.ReturnInitIDCard != 0) {
                        stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception2) + rm.ReturnInitIDCard;
                    } else if (rm.ReturnLoadImageToMemory != 0) {
                        if (rm.ReturnLoadImageToMemory == 3) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception3) + rm.ReturnLoadImageToMemory;
                        } else if (rm.ReturnLoadImageToMemory == 1) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception4) + rm.ReturnLoadImageToMemory;
                        } else {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception5) + rm.ReturnLoadImageToMemory;
                        }
                    } else if (rm.ReturnRecogIDCard <= 0) {
                        if (rm.ReturnRecogIDCard == -6) {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception9);
                        } else {
                            stream = BaseApplication.getInstance().getApplicationContext().getString(R.string.exception6) + rm.ReturnRecogIDCard;
                        }
                    }

                    if (promise != null) {
                        promise.reject(stream);
                        release();
                        promise = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the rotation stored with the last accepted frame.
     */
    public int getRotateDegree() {
        return rotateDegree;
    }

    /**
     * Stores the request, then, on a worker thread, binds the service if needed and attempts
     * recognition right away.
     */
    public void recogFile(final String imageUri, final int mainId, final GlobalImageHandler.RecognizeCallback callback, Dialog dialog) {
        fromPath = true;
        this.imageUri = imageUri;
        this.mainId = mainId;
        this.callback = callback;

        new Thread() {
            public void run() {
                // Records whether this call started the bind, which decides who clears fromPath.
                boolean bindingNow = false;
                if (recogBinder == null && !serviceBound) {
                    // The service reads its type and mode from static fields, so they are set
                    // before binding.
                    RecogService.nMainID = IdCardScanner.this.mainId;
                    RecogService.isRecogByPath = true;
                    Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                    BaseApplication.getInstance().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    serviceBound = true;
                    bindingNow = true;
                }

                // When the binder is still null this call does nothing, and the recognition is
                // left to onServiceConnected.
                if (imageUri != null) {
                    recogAndCallback("", FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(imageUri)), callback);
                } else {
                    callback.onSuccess("uri is empty");
                }

                // fromPath stays true after this call starts a bind so that onServiceConnected
                // takes the file branch; that handler clears the flag itself afterward.
                if (!bindingNow) {
                    fromPath = false;
                }
            }
        }.start();
    }

    /**
     * Creates the frame executor only when there is none; release nulls it, so this must run again
     * before frames are accepted after a release.
     */
    public void initExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Promise version of recogFile: when it starts the bind, recognition and the clearing of
     * fromPath are left to onServiceConnected; otherwise it recognizes on this thread.
     */
    public void recogFileAsync(final String imageUri, final int mainId, final Promise promise) {
        fromPath = true;
        this.imageUri = imageUri;
        this.mainId = mainId;
        this.promise = promise;

        new Thread() {
            public void run() {
                if (recogBinder == null && !serviceBound) {
                    RecogService.nMainID = IdCardScanner.this.mainId;
                    RecogService.isRecogByPath = true;
                    Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                    BaseApplication.getInstance().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    serviceBound = true;
                } else {
                    if (imageUri != null) {
                        recogAndResolve("", FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(imageUri)));
                    } else {
                        promise.reject("uri is empty");
                    }

                    fromPath = false;
                }
            }
        }.start();
    }

    /**
     * The imageUri text is decoded as Base64 into raw frame bytes and submitted like a camera
     * frame, with the promise kept for recogAndResolve. Decoding errors are only printed.
     */
    public void recogBase64(String imageUri, int mainId, int rotateDegree, int frameWidth, int frameHeight, int cropLeft, int cropRight, int cropTop, int cropBottom, Promise promise) {
        try {
            this.promise = promise;
            initExecutor();
            byte[] bytes = Base64.decode(imageUri, Base64.DEFAULT);
            submitFrame(bytes, mainId, rotateDegree, frameWidth, frameHeight, cropLeft, cropRight, cropTop, cropBottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a frame only when no recognition is running and the executor is live; otherwise the
     * frame is dropped without notice. All frame parameters are copied into the shared fields
     * before the task is queued, because recogFrame reads them from there.
     */
    public void submitFrame(byte[] frameData, int mainId, int rotateDegree, int frameWidth, int frameHeight, int cropLeft, int cropRight, int cropTop, int cropBottom) {
        if (!recognizing && executor != null && !executor.isShutdown() && !executor.isTerminated()) {
            recognizing = true;

            this.frameData = frameData;
            this.mainId = mainId;
            this.rotateDegree = rotateDegree;
            this.cropLeft = cropLeft;
            this.cropRight = cropRight;
            this.cropTop = cropTop;
            this.cropBottom = cropBottom;

            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;

            try {
                if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
                    // Every accepted frame queues the same bindTask, which binds on first use and
                    // then recognizes.
                    executor.execute(bindTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Runnable bindTask = new Runnable() {
        @Override
        public void run() {
            // Raises the worker thread's priority to the level Android uses for urgent audio.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Binds in frame mode when no bind has been made yet; if the connection has not
            // arrived by the time recogFrame runs, this frame is skipped.
            if (recogBinder == null && !serviceBound) {
                RecogService.nMainID = mainId;
                RecogService.isRecogByPath = false;
                Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                BaseApplication.getInstance().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
            recogFrame();
        }
    };

    /**
     * Replaces the pending promise without starting any work.
     */
    public void setPromise(Promise promise) {
        this.promise = promise;
    }

    /**
     * Ends a session: it unbinds only when a binder is held, stops the executor with shutdownNow
     * and drops it, and clears recognizing and serviceBound so the next request binds again.
     */
    public void release() {
        if (recogBinder != null) {
            try {
                BaseApplication.getInstance().getApplicationContext().unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recogBinder = null;
        }

        if (executor != null) {
            // The condition is true unless the executor is both shut down and terminated.
            if (!executor.isShutdown() || !executor.isTerminated())
                executor.shutdownNow();
            executor = null;
        }

        recognizing = false;
        serviceBound = false;
    }
}
