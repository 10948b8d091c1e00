/*
 * Uploads a batch of images to Qiniu storage in two phases and reports the outcome through a
 * polled callback. saveImageInfos posts the image list to the server to get an upload token and
 * server key for each identity, then starts one Qiniu upload for each image not yet uploaded,
 * recording progress as flags on LCBWebImageInfo objects. uploadImages installs the result
 * callback and starts pollRunnable, which checks uploadFailed, uploadFinished and uploadingCount
 * every second, updating the current activity's progress until it reports success or failure. All
 * state lives in fields of one singleton, so a new saveImageInfos call resets the flags and
 * replaces the previous batch's list, and uploadImages polls whatever list saveImageInfos stored
 * last.
 */
package eltelor.android.view.manager.Impl.ImageManager;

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
import eltelor.android.view.h5.plugin.H5CarAccidentPlugin;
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
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class QiNiuImageManager implements IImageManager {
    /**
     * Eagerly created single instance; the constructor is private, so getInstance is the only way
     * to reach it.
     */
    private static QiNiuImageManager instance = new QiNiuImageManager();
    /**
     * Created lazily on the thread that starts or continues polling; stopPolling sets it back to
     * null.
     */
    private Handler handler;
    /**
     * Holds the same list reference passed to saveImageInfos, so pollRunnable sees flag changes
     * made to those entries.
     */
    private List<LCBWebImageInfo> imageInfoList = new ArrayList<LCBWebImageInfo>();
    private UploadResultCallback callback;
    /**
     * True once the token response has been walked and every upload it allows has been started,
     * not when those uploads have completed.
     */
    private boolean uploadFinished;
    /**
     * Set only for failures of the token request as a whole; a single image's failure is recorded
     * on that image instead.
     */
    private boolean uploadFailed;
    private ProgressAlertDialog loadingDialog;

    private QiNiuImageManager(){

    }
    public static QiNiuImageManager getInstance(){
        return instance;
    }

    /**
     * 查询请求获取七牛token 和 key
     */
    @Override
    public void saveImageInfos(final List<LCBWebImageInfo> imageInfos, final String customerNo) {
        // Flags are reset before the request so a poll does not read the outcome of an earlier
        // batch.
        uploadFinished = false;
        uploadFailed = false;
        imageInfoList = imageInfos;
        // With a null or empty list no token request is sent and both flags keep their reset
        // values.
        if (imageInfos != null && imageInfos.size() > 0) {
            this.requestUploadToken(imageInfos, customerNo, new UploadTokenHttpCallBack() {
                @Override
                public void onTokenResponse(int resultCode, JSONObject response) {
                    // A null response means the server reply had no "result" object, which fails
                    // the whole batch.
                    if (response == null) {
                        uploadFailed = true;
                        return;
                    }
                    for (int i = 0; i < imageInfos.size(); i++) {
                        try {
                            LCBWebImageInfo currImageInfo = imageInfos.get(i);
                            String identity = currImageInfo.getIdentity();
                            // Images already uploaded are skipped, so a repeated call only uploads
                            // the rest.
                            if (currImageInfo.isUploaded()) continue;

                            // An image whose identity is missing from the response is never
                            // uploaded. With 3 images and tokens for 2, both uploads can succeed,
                            // but the poll then finds 2 results for 3 entries and reports failure.
                            if (response.has(identity)) {
                                JSONObject tokenKeyObject = response.getJSONObject(identity);
                                String upLoadToken = tokenKeyObject.getString("upLoadToken");
                                String serverKey = tokenKeyObject.getString("serverKey");
                                currImageInfo.setServerKey(serverKey);
                                uploadImage(currImageInfo.getImageId(), upLoadToken, serverKey);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Uploads may still be running here; the poll also waits until uploadingCount
                    // reaches zero.
                    uploadFinished = true;
                }
                @Override
                public void onTokenError(int resultCode, String msg) {
                    uploadFailed = true;
                }
            });
        }
    }

    /**
     * 轮询监听是否都上传到七牛之后并得到真实的url
     * @param imageResultsCallback  所有图片上传完毕以后的回调函数，将返回上传结果的数组
     */
    @Override
    public void uploadImages(UploadResultCallback imageResultsCallback) {
        callback = imageResultsCallback;
        // Cancels any earlier poll and dismisses its dialog so only one pollRunnable chain runs at
        // a time.
        stopPolling();
        // An empty batch succeeds at once with a null result list rather than an empty one.
        if(imageInfoList != null && imageInfoList.size() == 0){
            imageResultsCallback.onUploadSuccess(null);
        } else {
            //所有图片是否完成上传到七牛
            FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
            if (activity instanceof BaseFragmentActivityForMW) {
                // A progress dialog is shown only when the current activity is a
                // BaseFragmentActivityForMW.
                this.loadingDialog = ((BaseFragmentActivityForMW) activity).showUploadProgressDialog();
            }
            if (handler == null) {
                handler = new Handler();
            }
            // The first check runs as soon as the handler's looper is free; later checks are
            // delayed.
            handler.post(this.pollRunnable);
        }
    }

    /**
     * The dialog is dismissed only when a handler exists, that is, while a poll is active.
     */
    private void stopPolling() {
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
            handler = null;
            if(this.loadingDialog != null && this.loadingDialog.isShowing()){
                this.loadingDialog.dismiss();
            }
        }
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A token-level failure wins over any per-image state and ends polling at once.
            if (uploadFailed) {
                stopPolling();
                callback.onUploadFailed();
            } else {
                List<LCBUploadResult> resultArray = new ArrayList<LCBUploadResult>();
                List<LCBUploadResult> progressArray = new ArrayList<LCBUploadResult>();
                // Success is read from each entry's isUploaded flag, which uploadImage sets on the
                // object it looks up in LCBImageProvider by image id.
                for (int i=0;i<imageInfoList.size();i++) {
                    LCBWebImageInfo imageInfo = imageInfoList.get(i);
                    Logger.logError("imageInfo:"+imageInfo.getImageId()+","+imageInfo.isUploaded()+","+imageInfo.isFailed());
                    if (imageInfo.isUploaded()) {
                        LCBUploadResult info = new LCBUploadResult();
                        info.id = imageInfo.getImageId();
                        info.key = imageInfo.getServerKey();
                        info.response = imageInfo.getResponse();
                        resultArray.add(info);
                    } else if (imageInfo.isFailed()) {
                        LCBUploadResult info = new LCBUploadResult();
                        progressArray.add(info);
                    }
                }


                // The batch is done only when no upload is in flight and the token loop has
                // finished. Example: 3 images, 2 uploaded and 1 failed gives count 0 and 2 results
                // against 3 entries, so onUploadFailed.
                if (uploadingCount == 0 && uploadFinished) {
                    stopPolling();
                    if (imageInfoList.size() == resultArray.size()) {
                        callback.onUploadSuccess(resultArray);
                    } else {
                        callback.onUploadFailed();
                    }
                } else {
                    // Progress is shown as uploaded count over total, e.g. 1 of 4.
                    FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
                    if (activity != null && activity instanceof BaseFragmentActivityForMW) {
                        ((BaseFragmentActivityForMW) activity).updateUploadProgress(resultArray.size(), imageInfoList.size());
                    }
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Re-arms itself one second later until one of the terminal branches calls
                    // stopPolling.
                    handler.postDelayed(pollRunnable,1 * 1000);
                }
            }
        }
    };


    /**
     * Number of Qiniu uploads started whose completion callback has not yet run.
     */
    private int uploadingCount = 0;
    /**
     * 上传单个图片到七牛
     */
    private void uploadImage(final String imageId, final String upLoadToken, final String serverKey){
        LCBWebImageInfo imageInfo = LCBImageProvider.getInstance().get(imageId);
        // Guards against starting a second upload for an image that is in flight or already done.
        if (imageInfo.isUploading() == true || imageInfo.isUploaded() == true) {
            return;
        }
        imageInfo.setIsUploading(true);
        uploadingCount ++;

        final LCBWebImageInfo webImageInfo = imageInfo;
        String uri = imageInfo.getImagePath().replaceAll("file://","");
        try {

            Configuration.Builder builder = new Configuration.Builder();
            builder.responseTimeout(20);//设置个超时时间
            // A new UploadManager with the response timeout of 20 is built for each image.
            UploadManager uploadManager = new UploadManager(builder.build());

            // The completion handler receives the outcome; the last argument passes no upload
            // options.
            uploadManager.put(uri, serverKey, upLoadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Decremented before anything else, whatever the outcome, so the poll can see
                    // that this upload has ended.
                    uploadingCount--;
                    if (response != null) {
                        Logger.logError("qiniu upload response " + response.toString() + " info.statusCode " + info.statusCode);
                    }

                    webImageInfo.setIsUploading(false);

                    // Success stores the key and response; failure clears the response and sets
                    // isFailed, so the poll counts this image as failed, not as a result.
                    if(info.isOK()){
                        Logger.logDebug("qiniu info " + info);
                        Logger.logDebug("qiniu response " + response);
                        webImageInfo.setIsFailed(false);
                        webImageInfo.setIsUploaded(true);
                        webImageInfo.setServerKey(serverKey);
                        webImageInfo.setResponse(response);
                    } else {
                        webImageInfo.setIsUploaded(false);
                        webImageInfo.setIsFailed(true);
                        webImageInfo.setResponse((JSONObject)null);
                    }

                    // The updated object is written back to the provider and pushed to the H5
                    // page.
                    LCBImageProvider.getInstance().put(webImageInfo.getImageId(), webImageInfo);
                    //更新h5
                    H5CarAccidentPlugin.getInstance().updateImageInfo(webImageInfo);
                }
            }, null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 网络请求获取七牛token 和 key
     * uploads
     * [
     *  {
     *      "identity":"behindVin","imageId":1,"imagePath":"","isUploading":true,"isUploaded":true
     *  }
     *]
     */
    private void requestUploadToken(List<LCBWebImageInfo> imageInfos, String customerNo,
                                    final UploadTokenHttpCallBack tokenCallBack){

        // Builds a JSON body with one entry per image, sends it only when the network is
        // connected, and maps every outcome to the token callback.
        HTTPClient client = HTTPClient.newInstance();
        //获取uploadToken
        String baseUrl = AppSession.getInstance().getSoaUrl()+ "img_upload/getUploadToken";
        Logger.logError("sendGetUploadToken===baseUrl===="+baseUrl);

        JSONObject request = new JSONObject();
        try {
            JSONArray uploads = new JSONArray();
            JSONObject upload;
            for(LCBWebImageInfo imageInfo : imageInfos){
                upload = new JSONObject();
                upload.put("identity", imageInfo.getIdentity());
                upload.put("imageId",imageInfo.getImageId());
                upload.put("imagePath",imageInfo.getImagePath());
                upload.put("isUploading", imageInfo.isUploading());
                upload.put("isUploaded", imageInfo.isUploaded());
                uploads.put(upload);
            }

            request.put("uploads",uploads);
            // The customer number is sent under the key "token".
            request.put("token", customerNo);
            String bucketType = GlobalImageHandler.getInstance().getPickTag();
            // bucketType comes from the image picker's tag and is included only when it is not
            // empty.
            if(StringUtils.isNotEmpty(bucketType)){
                request.put("bucketType",bucketType);
            }

            // the token is left out of the log
            Logger.logError("sendGetUploadToken===request===="+uploads.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Offline, the error is reported at once with code 2 and no request is made.
        if (!NetworkStateUtil.isNetworkConnected()){
            if (tokenCallBack!=null){
                String errorString = BaseApplication.getInstance().getResources().getString(R.string.lecarwelcombtnalert);
                tokenCallBack.onTokenError(2, errorString);
            }
        } else {
            client.postJson(baseUrl, request.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onJsonResponse(JSONObject responseObject) {
                    if(tokenCallBack != null) {
                        if (isStatusOk(responseObject)) {
                            // Code 1 plus the "result" object, read back in saveImageInfos as one
                            // entry per identity holding "upLoadToken" and "serverKey".
                            tokenCallBack.onTokenResponse(1, responseObject.optJSONObject("result"));
                        } else {
                            tokenCallBack.onTokenError(2, BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                        }
                    }
                }

                @Override
                protected void onErrorMessage(String message) {
                    // The base class handling runs first, then the failure is passed on with code
                    // 2.
                    super.onErrorMessage(message);
                    if(tokenCallBack != null){
                        tokenCallBack.onTokenError(2, BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                    }
                }
            });
        }
    }

}
