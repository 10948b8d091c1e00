/*
 * Uploads a batch of images to Qiniu storage through one shared instance. saveImageInfos stores
 * the list and asks the server for per-image upload tokens; the token response starts one
 * asynchronous upload for each image that has a token entry and is not yet uploaded. uploadImages
 * shows a progress dialog and polls every second on a Handler, reading each image's flags. Polling
 * ends when the token step fails, or when the tokens were handled and no upload is in flight, and
 * the outcome then goes to the result callback. The list, token flags and uploadingCount are
 * shared by these callbacks and the poll, so uploadImages depends on the state saveImageInfos
 * sets.
 */
package eltelor.android.view.imageupload;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.dialog.sweetalert.ProgressAlertDialog;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;
import eltelor.android.view.manager.Interface.IImageManager;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.manager.Interface.callBack.UploadTokenHttpCallBack;
import eltelor.android.view.model.LCBUploadResult;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片上传实现
 */
public class ImageUploader implements IImageManager {

    /**
     * Single shared instance returned by getInstance; all upload state below lives on it, so a new
     * batch replaces the previous one.
     */
    private static ImageUploader instance = new ImageUploader();
    private Handler handler;
    private Runnable pollRunnable;
    /**
     * Result listener of the current uploadImages call; the poll reports the batch outcome to it
     * when polling stops.
     */
    private UploadResultCallback callback;
    private List<LCBWebImageInfo> imageInfos = new ArrayList<>();
    /**
     * Becomes true once tokens have arrived and every matching upload has been started;
     * saveImageInfos resets both token flags.
     */
    private boolean tokenReceived;
    private boolean tokenFailed;//申请token失败后，不在轮询上传状态了

    /**
     * Uploads started but not yet completed: incremented in uploadImage and decremented in the
     * Qiniu completion handler. The poll treats zero, together with tokenReceived, as the batch
     * being settled.
     */
    private int uploadingCount = 0;
    private ProgressAlertDialog dialog;

    /**
     * Cancels the pending poll and drops the Handler so the next poll creates a fresh one; the
     * dialog is dismissed only when a Handler existed, that is, while polling was active.
     */
    private void stopPolling() {

        if (handler != null) {

            handler.removeCallbacks(pollRunnable);
            handler = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    // 私有的默认构造子
    private ImageUploader() {

        pollRunnable = new Runnable()

        {
            @Override
            public void run() {

                // A failed token request ends the batch at once, because no upload was started for
                // it.
                if (tokenFailed) {
                    stopPolling();
                    callback.onUploadFailed();
                    return;
                }

                // Rebuilt on every tick from each image's flags, so an image counts as done only
                // once its uploaded flag is set.
                List<LCBUploadResult> uploadResults = new ArrayList<>();
                List<LCBUploadResult> failedResults = new ArrayList<>();
                for (int i = 0; i < imageInfos.size(); i++) //上传结果封装
                {
                    LCBWebImageInfo imageInfo = imageInfos.get(i);
                    Logger.logError("imageInfo:" + imageInfo.getImageId() + "," + imageInfo.isUploaded()
                                    + "," + imageInfo.isFailed()
                    );
                    if (imageInfo.isUploaded()) {
                        LCBUploadResult lcbUploadResult = new LCBUploadResult();
                        lcbUploadResult.id = imageInfo.getImageId();
                        lcbUploadResult.key = imageInfo.getServerKey();
                        lcbUploadResult.response = imageInfo.getResponse();
                        uploadResults.add(lcbUploadResult);

                    } else if (imageInfo.isFailed()) {
                        failedResults.add(new LCBUploadResult());
                    }
                }

                // Before tokens arrive the count is still zero, so tokenReceived keeps the poll
                // from ending early.
                if (uploadingCount == 0 && tokenReceived) {

                    stopPolling();

                    // Success needs every image in the batch uploaded. For example, 3 images with
                    // 2 uploaded and 1 failed give 2 against 3, so onUploadFailed is called;
                    // images with no token entry never upload and end the batch the same way.
                    if (imageInfos.size() == uploadResults.size()) {
                        callback.onUploadSuccess(uploadResults);

                    } else {
                        callback.onUploadFailed();
                    }

                } else {
                    //更新进度
                    FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
                    // Progress is the uploaded count over the batch size, e.g. 1 of 3, and is
                    // shown only when the current activity is a BaseFragmentActivityForMW.
                    if (activity != null && activity instanceof BaseFragmentActivityForMW) {
                        ((BaseFragmentActivityForMW) activity).updateUploadProgress(uploadResults.size(), imageInfos.size());
                    }

                    // The Handler may have been dropped by stopPolling; a new Handler binds to the
                    // calling thread's Looper.
                    if (handler == null) {
                        handler = new Handler();
                    }

                    handler.postDelayed(pollRunnable, 1 * 1000);
                }
            }
        };
    }

    // 静态工厂方法
    public static ImageUploader getInstance() {
        return instance;
    }

    /**
     * Posts the batch description to the img_upload/getUploadToken endpoint. The callback
     * parameter shadows the field and is the token listener, not the result listener: it gets
     * status 1 with the response's result object, or status 2 with a localized message on any
     * error.
     */
    private void requestUploadToken(List<LCBWebImageInfo> imageInfoList, String tagGroup, final UploadTokenHttpCallBack
            callback) {
        HttpClient httpCli = HttpClient.getInstance();
        String soaUrl = AppSession.getInstance().getSoaUrl();
        String baseUrl = soaUrl + "img_upload/getUploadToken";
        Logger.logError("sendGetUploadToken===baseUrl====" + baseUrl);

        String token = tagGroup;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (LCBWebImageInfo imageInfo :
                    imageInfoList) {
                JSONObject obj = new JSONObject();
                obj.put("identity", imageInfo.getIdentity());
                obj.put("imageId", imageInfo.getImageId());
                obj.put("imagePath", imageInfo.getImagePath());
                obj.put("isUploading", imageInfo.isUploading());
                obj.put("isUploaded", imageInfo.isUploaded());
                jsonArray.put(obj);
            }
            jsonObject.put("uploads", jsonArray);
            jsonObject.put("token", token);

            String bucketType = GlobalImageHandler.getInstance().getPickTag();
            if (StringUtils.isNotEmpty(bucketType)) {
                jsonObject.put("bucketType", bucketType);
            }

            Logger.logError("sendGetUploadToken===request====" + jsonObject.toString());
        } catch (Exception e) {
            // A failure while building the JSON is only printed; the request still goes out with
            // whatever fields were set.
            e.printStackTrace();
        }

        // Without a network the error is reported at once and no request is made.
        if (NetworkStateUtil.isNetworkConnected() == false) {
            if (callback != null) {
                callback.onTokenError(2,
                        BaseApplication.getInstance().getResources().getString(R.string.lecarwelcombtnalert));
            }
        } else {
            httpCli.post(baseUrl, jsonObject.toString(), new JsonResponseCallback() {
                @Override
                protected void onError(String error) {
                    super.onError(error);

                    if (callback != null) {
                        callback.onTokenError(2,
                                BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                    }
                }

                @Override
                protected void onData(JSONObject data) {
                    if (callback != null) {
                        if (isStatusOk(data)) {
                            callback.onTokenResponse(1, data.optJSONObject("result"));

                        } else {
                            callback.onTokenError(2,
                                    BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                        }
                    }
                }
            });
        }
    }


    /**
     * Starts one asynchronous Qiniu upload for the image stored under id in LCBImageProvider,
     * using the per-image token and server key from the token response.
     */
    private void uploadImage(final String id, final String token, final String serverKey) {
        final LCBWebImageInfo info = LCBImageProvider.getInstance().get(id);

        // Skipping images already in progress or done keeps uploadingCount from counting the same
        // image twice.
        if (info.isUploading() || info.isUploaded()) {
            return;
        }

        info.setIsUploading(true);

        uploadingCount++;

        String filePath = info.getImagePath();
        filePath = filePath.replaceAll("file://", "");
        try {
            Configuration.Builder builder = new Configuration.Builder();
            builder.responseTimeout(20);
            UploadManager uploadManager = new UploadManager(builder.build());
            uploadManager.put(filePath, serverKey, token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {

                            // Every completion, successful or not, releases its slot in
                            // uploadingCount so the poll can finish.
                            uploadingCount--;

                            if (jsonObject != null) {
                                Logger.logError("qiniu upload response " + jsonObject.toString() +
                                        " info.statusCode " + responseInfo.statusCode);
                            }
                            info.setIsUploading(false);
                            // On success the server key and response are kept for the poll's
                            // result list; on failure the failed flag is set and the response is
                            // cleared.
                            if (responseInfo.isOK()) {
                                Logger.logInfo("qiniu info " + responseInfo);
                                Logger.logInfo("qiniu response " + jsonObject);
                                info.setIsFailed(false);
                                info.setIsUploaded(true);
                                info.setServerKey(serverKey);
                                info.setResponse(jsonObject);
                            } else {
                                info.setIsUploaded(false);
                                info.setIsFailed(true);
                                info.setResponse(null);
                            }

                            //更新上传状态
                            LCBImageProvider.getInstance().put(info.getImageId(), info);
                            CarAccidentPlugin.getInstance().updateImageInfo(info);
                        }
                    }, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadImages(UploadResultCallback callback) {
        this.callback = callback;
        stopPolling();//重置定时器状态
        //开始轮询上传状态
        if (imageInfos != null && imageInfos.size() == 0)
        {
            // An empty batch succeeds immediately, with a null list rather than an empty one.
            callback.onUploadSuccess(null);

        } else {
            FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
            if (activity instanceof BaseFragmentActivityForMW) {
                dialog = ((BaseFragmentActivityForMW) activity).showUploadProgressDialog();
            }
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(pollRunnable);
        }
    }

    /**
     * Stores the batch and requests its upload tokens; an empty or null list sends no request and
     * leaves both token flags false.
     */
    @Override
    public void saveImageInfos(final List<LCBWebImageInfo> images, String tagGroup) {
        // The flags are reset before the request so a poll cannot see the outcome of an earlier
        // batch.
        tokenReceived = false;
        tokenFailed = false;
        imageInfos = images;
        if (images != null && images.size() > 0) {
            //申请uploadTokens
            requestUploadToken(imageInfos, tagGroup, new UploadTokenHttpCallBack() {
                @Override
                public void onTokenError(int status, String result) {
                    tokenFailed = true;
                }

                @Override
                public void onTokenResponse(int status, JSONObject result) {
                    // Each image that is not yet uploaded and has an entry under its identity in
                    // result gets its token and server key and starts uploading; a null result
                    // counts as a token failure.
                    if (result != null) {
                        for (int i = 0; i < images.size(); i++) {
                            try {
                                LCBWebImageInfo imageInfo = images.get(i);
                                String identity = imageInfo.getIdentity();
                                if (imageInfo.isUploaded() == false && result.has(identity)) {
                                    JSONObject object = result.getJSONObject(identity);
                                    String uploadToken = object.getString("upLoadToken");
                                    String serverKey = object.getString("serverKey");
                                    imageInfo.setServerKey(serverKey);
                                    //开始对每个图片进行异步上传
                                    uploadImage(imageInfo.getImageId(), uploadToken, serverKey);
                                }
                            } catch (Exception e) {
                                // A bad entry only skips that image, which then never uploads, so
                                // the batch ends as failed.
                                e.printStackTrace();
                            }
                        }
                        // Set after the loop so that every upload started here has already raised
                        // uploadingCount when the poll sees this flag.
                        tokenReceived = true;
                    } else {
                        tokenFailed = true;
                    }
                }
            });
        }
    }
}
