/*
 * Singleton that passes camera frames or image files to a bound RecogService recognizer and
 * reports the recognized fields. In frame mode, submitFrame stores one frame with its crop margins
 * and rotation, marks the scanner busy, and runs scanRunnable on a single-thread executor. That
 * runnable binds the service on first use and calls scanFrame, which starts recognition only when
 * the service finds the card edges and a sharp image. In path mode, the recognizeUri methods
 * either run recognition at once or bind the service and leave the job to onServiceConnected.
 * Results go to a React Native Promise or a RecognizeCallback, and release unbinds the service,
 * stops the executor and resets the flags.
 */
package eltelor.android.view.idcard;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.IBinder;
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
import eltelor.android.view.imagepicker.GlobalImageHandler.RecognizeCallback;
import eltelor.android.view.reactnative.widgets.camera.utils.FileNameUtil;
import eltelor.android.view.reactnative.widgets.camera.utils.ImageDirHelper;
import eltelor.android.view.utils.FileUtils;

import org.json.JSONObject;

/**
 * Instance state holds the latest frame and its settings, shared between submitFrame, the executor
 * thread, path-recognition threads and the service connection; the busy flag keeps at most one
 * frame in the executor at a time.
 */
public class IdCardScanner {
    /**
     * Created lazily by getInstance and then reused for every call.
     */
    private static IdCardScanner instance;
    /**
     * Set by submitFrame and cleared at the end of scanFrame and in release; while it is true, new
     * frames are dropped.
     */
    private boolean busy;
    /**
     * Recognition type sent to the service, 6 until a caller sets it; 2 turns on automatic
     * classification, 3000 skips frame scanning entirely and is sent as 1034 in path mode.
     */
    private int mainId;
    /**
     * Raw NV21 bytes of the last submitted frame, an empty array until the first submit.
     */
    private byte[] frameData;
    /**
     * Pixel margins cut from each edge of the frame; the recognized width is width - left - right
     * and the height is height - top - bottom.
     */
    private int top, bottom, left, right;
    /**
     * Frame rotation in degrees; scanFrame maps only 0, 90, 180 and 270 to a rotate type.
     */
    private int rotation;//角度
    private int width;//图片数据的宽和高
    private int height;
    /**
     * Only saveFrameAsJpeg reads format and jpegQuality.
     */
    private int format;
    private int jpegQuality;

    /**
     * True while a file-path recognition is pending; it picks the path branch in both recognize
     * methods and tells onServiceConnected to run the pending job.
     */
    private boolean recogByPath = false;
    /**
     * Kept so onServiceConnected can run the file recognition once a delayed bind completes.
     */
    private String imageUri;
    /**
     * Single-thread executor built by ensureExecutor and discarded by release; submitFrame drops
     * frames while it is null or shut down.
     */
    public ExecutorService executor;
    /**
     * Pending React Native promise, set to null after it is resolved or rejected.
     */
    private Promise promise;
    private RecognizeCallback callback;
    private IdCardScanner() {
        format = ImageFormat.NV21;
        jpegQuality = 100;//保存格式和质量
        busy = false;
        frameData = new byte[0];
        mainId = 6;
    }

    public static IdCardScanner getInstance() {
        if (instance == null) {
            instance = new IdCardScanner();
        }
        return instance;
    }

    /**
     * Binder of the recognition service; it is null until onServiceConnected, and release and
     * onServiceDisconnected reset it; each recognize method returns without work while it is null.
     */
    public RecogService.recogBinder service;
    /**
     * Set once bindService has been requested so repeated frames or calls do not bind again; only
     * release clears it.
     */
    private boolean binding;
    /**
     * Runs on the executor thread for each accepted frame. Binding is asynchronous, so frames
     * submitted before onServiceConnected find service null, do nothing in scanFrame, and only
     * clear busy.
     */
    Runnable scanRunnable= new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            if (service == null && !binding) {
                // Frame-mode settings are written to RecogService's static fields, and recogByPath
                // is cleared, before the bind is requested.
                RecogService.nMainID = mainId;
                RecogService.isRecogByPath = false;
                recogByPath = false;
                Intent sintent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                BaseApplication.getInstance().getApplicationContext().bindService(sintent, serviceConnection, Service.BIND_AUTO_CREATE);
                binding = true;
            }
            IdCardScanner.this.scanFrame();
        }
    }  ;
    /**
     * Compresses the whole frame, ignoring the margins, to a JPEG at jpegQuality and writes it to
     * filePath, creating the Scan directory first; write errors are printed and swallowed.
     */
    private void saveFrameAsJpeg(String filePath) {
        ImageDirHelper dirHelper = new ImageDirHelper(BaseApplication.getInstance().getApplicationContext(), "Scan");
        File dir = new File(dirHelper.getDirectory().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();  // 确保目录存在
        }
        // 保存JPEG文件
        YuvImage yuvImage = new YuvImage(frameData, format, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), jpegQuality, outputStream);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath); // 输出到文件系统
            fos.write(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                outputStream.close();

            } catch (Exception e) {
            }

        }
    }

    /**
     * Synchronized so that only one frame at a time drives the service's buffer calls.
     */
    public synchronized void scanFrame(){
        try {

            // With mainId 3000 no frame is processed, and busy is still cleared below.
            if (service != null && mainId!=3000) {

                service.SetROI(left,top,right,bottom);

                // Maps degrees to the service's rotate types, 0→0, 90→1, 180→2, 270→3; any other
                // angle leaves the previous setting in place.
                if (rotation == 0) {
                    service.SetRotateType(0);
                } else if (rotation==180) {
                    service.SetRotateType(2);
                } else if (rotation == 90) {
                    service.SetRotateType(1);
                } else if (rotation == 270 ) {
                    service.SetRotateType(3);
                }
                service.SetVideoStreamCropTypeEx(0);
                int nRet1 = service.LoadBufferImageEx(frameData,  width,  height,24 , 0);

                // The value -1 marks a step that was skipped: Confirm runs only after a successful
                // load, and Check runs only when Confirm is not negative.
                int Confirm = -1;
                int Check = -1;
                if (nRet1 == 0) {

                    Confirm = service.ConfirmSideLineEx(0);
                    if (Confirm >= 0)
                        Check = service.CheckPicIsClearEx(); // 检测图片是否清晰
                }

                Logger.logError("LoadBufferImage:" + nRet1 + "，ConfirmSideSuccess：" + Confirm + ",CheckPicIsClear:" + Check + ",lrtb:" + left + "|" + right + "|" + top + "|" + bottom+",degree:"+rotation);

                // 清晰则开始进行识别
                if (nRet1  == 0 && Confirm > 0 && Check == 0) {
                    ImageDirHelper dirHelper= new ImageDirHelper(BaseApplication.getInstance().getApplicationContext(), "Scan");
                    String fileName = FileNameUtil.createFileName();
                    // The service saves the cropped card here as cutSavePath, and
                    // recognizeWithPromise reads it back as Base64 after a successful recognition.
                    String imagePath  = dirHelper.getDirectory().getAbsolutePath() + File.separator + fileName + ".jpg";

                    IdCardScanner.this.recognizeWithPromise(imagePath,"");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared whatever the outcome, including after an exception, so the next submitted frame
        // is accepted.
        IdCardScanner.this.busy = false;
    }

    /**
     * Builds the recognition request from the current mode and fields, runs it synchronously on
     * the service, and passes the outcome to callBack.
     */
    public void recognizeWithCallback(String resultPath,String uri,RecognizeCallback callBack) {

        if (service == null) {
            return;
        }

        RecogParameterMessage msg = new RecogParameterMessage();
        msg.nTypeLoadImageToMemory = 0;
        msg.nMainID = this.mainId;
        msg.nSubID = null;
        msg.GetSubID = true;
        msg.GetVersionInfo = true;
        msg.logo = "";
        msg.userdata = "";
        msg.authfile = "";
        //调用服务之前赋值
        msg.triggertype = 0;
        msg.devcode = Devcode.devcode;

        // In path mode the service loads the file named by uri itself and returns no cut image.
        if (recogByPath) {
            msg.isCut = true;
            msg.isSaveCut = false;
            msg.cutSavePath = "";
            msg.nProcessType = 7;
            msg.nSetType = 1;
            msg.lpFileName = uri;//直接传递图像路径
            if (mainId == 2) {
                msg.isAutoClassify = true;//对身份证自动分类
                msg.isOnlyClassIDCard = true;//只识别身份证
            }else if (mainId == 3000) {
                msg.nMainID = 1034;
            }
        }else {
            // In frame mode the NV21 bytes are passed with cropped dimensions; for example, width
            // 1920 with left 100 and right 100 gives nv21_width 1720.
            msg.isCut = false;
            msg.isSaveCut = true;
            msg.isOnlyClassIDCard = true;//只识别身份证
            if (mainId == 2) {
                msg.isAutoClassify = true;//对身份证自动分类
                msg.nv21bytes = frameData;
                msg.nv21_width = width - left - right;
                msg.nv21_height = height - top - bottom;
                msg.lpHeadFileName = "";
                msg.lpFileName = uri;//传递图像路径
                msg.cutSavePath = resultPath;//裁剪后图像的保存路径
            } else {
                msg.nv21bytes = frameData;
                msg.nv21_width = width - left - right;
                msg.nv21_height = height - top - bottom;
                msg.lpHeadFileName = "";
                msg.lpFileName = uri;//传递图像路径
                msg.cutSavePath = resultPath;//裁剪后图像的保存路径
            }
        }

        try {
            ResultMessage result = service.getRecogResult(msg);
            String auth = "";

            // Success needs authority, init and load codes of 0 and a recognition code above 0.
            if (result.ReturnAuthority == 0 && result.ReturnInitIDCard == 0
                    && result.ReturnLoadImageToMemory == 0
                    && result.ReturnRecogIDCard > 0) {

                String[] name = result.GetFieldName;
                String[] value = result.GetRecogResult;

                JSONObject object= new JSONObject();
                // Starts at index 1, so the first name/value pair is not passed on.
                for (int i = 1; i < name.length; i++) {
                    Logger.logError("scan_result"+name[i] + "," + value[i]);
                    object.put(name[i],value[i]);
                }
                if(callBack!=null){
                    callBack.onError(object);
                }


            } else {
                // The first failing code in this order picks the message; most messages append the
                // raw code, while a recognition code of -6 gets its own message without it.
                if (result.ReturnAuthority == -100000) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception) + result.ReturnAuthority;
                } else if (result.ReturnAuthority != 0) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception1) + result.ReturnAuthority;
                } else if (result.ReturnInitIDCard != 0) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception2) + result.ReturnInitIDCard;
                } else if (result.ReturnLoadImageToMemory != 0) {
                    if (result.ReturnLoadImageToMemory == 3) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception3) + result.ReturnLoadImageToMemory;
                    } else if (result.ReturnLoadImageToMemory == 1) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception4) + result.ReturnLoadImageToMemory;
                    } else {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception5) + result.ReturnLoadImageToMemory;
                    }
                } else if (result.ReturnRecogIDCard <= 0) {
                    if (result.ReturnRecogIDCard == -6) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception9);
                    } else {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception6) + result.ReturnRecogIDCard;
                    }
                }
                // Failure text is delivered only in path mode; in frame mode a failed frame is
                // ignored so later frames can try again.
                if (recogByPath) {
                    callBack.onSuccess(auth);//提示
                }
            }


        } catch (Exception e) {

            e.printStackTrace();

        }
    }
    /**
     * Same request and checks as recognizeWithCallback, but the outcome settles the stored
     * promise.
     */
    public void recognizeWithPromise(String resultPath,String uri) {

        if (service == null) {
            return;
        }

        RecogParameterMessage msg = new RecogParameterMessage();
        msg.nTypeLoadImageToMemory = 0;
        msg.nMainID = this.mainId;
        msg.nSubID = null;
        msg.GetSubID = true;
        msg.GetVersionInfo = true;
        msg.logo = "";
        msg.userdata = "";
        msg.authfile = "";
        //调用服务之前赋值
        msg.triggertype = 0;
        msg.devcode = Devcode.devcode;

        if (recogByPath) {
            msg.isCut = true;
            msg.isSaveCut = false;
            msg.cutSavePath = "";
            msg.nProcessType = 7;
            msg.nSetType = 1;
            msg.lpFileName = uri;//直接传递图像路径
            if (mainId == 2) {
                msg.isAutoClassify = true;//对身份证自动分类
                msg.isOnlyClassIDCard = true;//只识别身份证
            }else if (mainId == 3000) {
                msg.nMainID = 1034;
            }
        }else {
            msg.isCut = false;
            msg.isSaveCut = true;
            msg.isOnlyClassIDCard = true;//只识别身份证
            if (mainId == 2) {
                msg.isAutoClassify = true;//对身份证自动分类
                msg.nv21bytes = frameData;
                msg.nv21_width = width - left - right;
                msg.nv21_height = height - top - bottom;
                msg.lpHeadFileName = "";
                msg.lpFileName = uri;//传递图像路径
                msg.cutSavePath = resultPath;//裁剪后图像的保存路径
            } else {
                msg.nv21bytes = frameData;
                msg.nv21_width = width - left - right;
                msg.nv21_height = height - top - bottom;
                msg.lpHeadFileName = "";
                msg.lpFileName = uri;//传递图像路径
                msg.cutSavePath = resultPath;//裁剪后图像的保存路径
            }
        }

        try {
            ResultMessage result = service.getRecogResult(msg);
            String auth = "";

            if (result.ReturnAuthority == 0 && result.ReturnInitIDCard == 0
                    && result.ReturnLoadImageToMemory == 0
                    && result.ReturnRecogIDCard > 0) {

                String[] name = result.GetFieldName;
                String[] value = result.GetRecogResult;

                WritableMap map = Arguments.createMap();

                for (int i = 1; i < name.length; i++) {
                    Logger.logError("scan_result"+name[i] + "," + value[i]);
                    map.putString(name[i],value[i]);
                }

                // On success the promise is resolved with the field map under recogResult and, in
                // frame mode, with the cut image under imageInfo. release then unbinds the service
                // and stops the executor, so frame scanning ends after the first success.
                if(IdCardScanner.this.promise!=null){
                    WritableMap map2 = Arguments.createMap();
                    map2.putMap("recogResult",map);
                    // Reads the cut image written at resultPath and encodes it as Base64; if
                    // reading fails, base64string is left out but the metadata is still sent.
                    if(!recogByPath){
                        WritableMap map3 = Arguments.createMap();
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(resultPath);
                            byte[] buffer = new byte[inputStream.available()];
                            inputStream.read(buffer);
                            String base64string = Base64.encodeToString(buffer, Base64.DEFAULT); // Base64 编码
                            map3.putString("base64string",base64string);
                        } catch (IOException e){
                            e.printStackTrace();
                        } finally {
                           if(inputStream!=null){
                               try {
                                   inputStream.close();
                               }catch (IOException e){
                                   e.printStackTrace();
                               }
                           }
                        }
                        WritableMap map4 = Arguments.createMap();
                        map4.putBoolean("compressed",false);
                        // These are the full frame dimensions, not the cropped ones passed to the
                        // service.
                        map4.putInt("width",width);
                        map4.putInt("height",height);
                        map3.putMap("metadata",map4);
                        map2.putMap("imageInfo",map3);
                    }
                    IdCardScanner.this.promise.resolve(map2);
                    IdCardScanner.this.release();
                    IdCardScanner.this.promise = null;
                }


            } else {
                if (result.ReturnAuthority == -100000) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception) + result.ReturnAuthority;
                } else if (result.ReturnAuthority != 0) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception1) + result.ReturnAuthority;
                } else if (result.ReturnInitIDCard != 0) {
                    auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception2) + result.ReturnInitIDCard;
                } else if (result.ReturnLoadImageToMemory != 0) {
                    if (result.ReturnLoadImageToMemory == 3) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception3) + result.ReturnLoadImageToMemory;
                    } else if (result.ReturnLoadImageToMemory == 1) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception4) + result.ReturnLoadImageToMemory;
                    } else {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception5) + result.ReturnLoadImageToMemory;
                    }
                } else if (result.ReturnRecogIDCard <= 0) {
                    if (result.ReturnRecogIDCard == -6) {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception9);
                    } else {
                        auth += BaseApplication.getInstance().getApplicationContext().getString(R.string.exception6) + result.ReturnRecogIDCard;
                    }
                }
                // Rejection happens only in path mode; in frame mode the promise stays pending for
                // the next frames.
                if (recogByPath) {
                    IdCardScanner.this.promise.reject(auth);
                    IdCardScanner.this.release();
                    IdCardScanner.this.promise = null;
                }
            }


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public  int getRotation() {
        return rotation;
    }
    /**
     * Records the job and runs it on a new thread. If no bind was requested yet, the thread starts
     * one; the immediate recognizeWithCallback then returns because service is still null, and
     * onServiceConnected runs the job later.
     */
    public void recognizeUriWithCallback(String uri,int mainId ,RecognizeCallback callback,ProgressDialog dialog) {
        recogByPath = true;
        imageUri = uri;
        this.mainId = mainId;
        this.callback = callback;
        new Thread(){
            @Override
            public void run() {
                boolean bindingNow = false;
                if (service == null && !binding) {
                    RecogService.nMainID = IdCardScanner.this.mainId;
                    RecogService.isRecogByPath = true;
                    Intent sintent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                    BaseApplication.getInstance().getApplicationContext().bindService(sintent, serviceConnection, Service.BIND_AUTO_CREATE);
                    binding = true;
                    bindingNow = true;
                }
                if (uri != null){
                    IdCardScanner.this.recognizeWithCallback("", FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(uri)),callback);
                } else {
                    // A null uri is reported straight away instead of being recognized.
                    callback.onSuccess("uri is empty");
                }
                // recogByPath stays true when this thread just started the bind, because that flag
                // is what makes onServiceConnected run the pending job.
                if (!bindingNow) {
                    recogByPath = false;
                }

            }
        }.start();
    }

    /**
     * Must be called before submitting frames, and again after any release, which sets executor to
     * null.
     */
    public void ensureExecutor() {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
    }
    /**
     * Records the job and, on a new thread, either requests a bind and leaves the work to
     * onServiceConnected, or, when a bind was already requested, runs the recognition at once and
     * clears recogByPath.
     */
    public void recognizeUriWithPromise(String uri,int mainId, Promise promise) {
        recogByPath = true;
        imageUri = uri;
        this.mainId = mainId;
        this.promise = promise;
        this.callback = null;
        new Thread(){
            @Override
            public void run() {
                if (service == null && !binding) {
                    RecogService.nMainID = IdCardScanner.this.mainId;
                    RecogService.isRecogByPath = true;
                    Intent sintent = new Intent(BaseApplication.getInstance().getApplicationContext(), RecogService.class);
                    BaseApplication.getInstance().getApplicationContext().bindService(sintent, serviceConnection, Service.BIND_AUTO_CREATE);
                    binding = true;
                } else {
                    if (uri != null){
                        IdCardScanner.this.recognizeWithPromise("", FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(uri)));
                    } else {
                        promise.reject("uri is empty");
                    }
                    recogByPath = false;

                }

            }
        }.start();
    }
    /**
     * Decodes Base64 into raw frame bytes and submits them like a camera frame; the promise is
     * stored first so a later successful scan resolves it, and any decoding error is caught and
     * printed.
     */
    public void recognizeBase64(String base64String,int mainId ,int rotation,int width,int height,int left,int right,int top,int bottom,Promise promise) {
        try {
            this.promise = promise;
            byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT); // Base64 解码
            this.submitFrame(imageBytes,mainId,rotation,width,height,left,right,top,bottom);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The array reference is stored, not copied, so the caller must not refill it while busy is
     * set.
     */
    public void submitFrame(byte[] currentFrame, int mainId ,int angle,int w,int h,int l,int r,int t,int b) {
        if (this.busy) {
            return;
        }
        // Returns before busy is set, so a dropped frame never blocks later ones.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) return;
        this.busy = true;
        this.frameData = currentFrame;
        this.mainId = mainId;
        this.rotation = angle;
        this.left = l;
        this.right = r;
        this.top = t;
        this.bottom = b;
        this.width = w;
        this.height = h;
        try {
            if (executor != null && !executor.isShutdown() && !executor.isTerminated()) {
                executor.execute(scanRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setPromise(Promise promise) {
        this.promise = promise;

    }
    /**
     * Unbinds the service, interrupts the executor and clears busy and binding; after this,
     * ensureExecutor is needed and the next frame or path call binds again. The promise field is
     * left for callers to clear.
     */
    public void release() {
        if (service != null) {
            try {
                BaseApplication.getInstance().getApplicationContext().unbindService(serviceConnection);
            }catch (Exception e){
                e.printStackTrace();
            }
            service = null;
        }

        if (executor != null) {
            if(!executor.isShutdown() || !executor.isTerminated()){
                executor.shutdownNow();
            }
            executor = null;
        }


        busy = false;
        binding = false;
    }

    /**
     * Receives the binder when a bind completes and runs any pending file recognition.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // In frame mode only the binder is stored, and the next scanFrame starts using it.
        IdCardScanner.this.service = (RecogService.recogBinder) service;
        if (!recogByPath) {
            return;
        }
        // A pending file job goes to the callback when one is set, otherwise to the promise; a
        // null imageUri rejects the promise.
        if(imageUri!=null){
            if (callback != null) {
                recognizeWithCallback("",FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(imageUri)),callback);
            } else {
                recognizeWithPromise("",FileUtils.getPathFromUri(BaseApplication.getInstance().getApplicationContext(), Uri.parse(imageUri)));
            }
        } else if (callback == null && IdCardScanner.this.promise != null) {
            IdCardScanner.this.promise.reject("uri is empty");
        }
        // Cleared so later recognitions run in frame mode.
        recogByPath = false;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // Each recognize method now returns early until the service connects again.
        IdCardScanner.this.service = null;
    }
};
}
