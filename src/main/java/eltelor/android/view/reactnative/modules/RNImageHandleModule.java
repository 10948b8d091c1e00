/*
 * Exposes to React Native a promise-based call that uploads a base64-encoded image to Qiniu cloud
 * storage. uploadImage checks the map sent from JavaScript and decodes the bytes.
 * uploadImagesWithUserToken then checks the cached login token, and getUploadToken posts to the
 * server's img_upload/getUploadToken endpoint. The token and key returned for the given identity
 * go to uploadImage2QiNiu. Everything after the token check runs through callbacks, so the promise
 * is settled later on the network path. Every rejection uses the UPLOAD_IMAGE_ERROR code, and a
 * successful upload resolves with the Qiniu response as text.
 */
package eltelor.android.view.reactnative.modules;

import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.manager.Interface.callBack.UploadTokenHttpCallBack;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.network.callback.JsonResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNImageHandleModule extends ReactContextBaseJavaModule {

    /**
     * Keys read from the nested uploadInfo map; the same identity string is later used to pick
     * this image's entry out of the token response.
     */
    private static final String UPLOAD_INFO = "uploadInfo";
    private static final String IDENTITY = "identity";
    private static final String UPLOAD_TYPE = "uploadType";
    private static final String BUCKET_TYPE = "bucketType";
    /**
     * Error code shared by every promise rejection in this module, so JavaScript can tell upload
     * failures apart only by the message text.
     */
    private static final String ERROR_TYPE_STRING = "UPLOAD_IMAGE_ERROR";

    public RNImageHandleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name, not the class name, so changing it breaks
        // the calling scripts.
        return "LCBImageHandleModule";
    }

    /**
     *  ImageInfo:
     *  {base64string:(base64String),
     *  uploadInfo:
     *  {uploadType:1,
     *  identity:identity,
     *  bucketType:(int)}}
     * */
    @ReactMethod
    public void uploadImage(ReadableMap imageInfo, Promise promise) {
        if (imageInfo == null) {
            promise.reject(ERROR_TYPE_STRING, "imageInfo is null");
            return;
        }

        // A missing key and an explicit null value both reject with the same message.
        if (!imageInfo.hasKey("base64string")) {
            promise.reject(ERROR_TYPE_STRING, "base64string is null");
            return;
        }

        String imageString = imageInfo.getString("base64string");
        if (imageString == null) {
            promise.reject(ERROR_TYPE_STRING, "base64string is null");
            return;
        }

        byte[] sourceImgBytes;
        try {
            // Decoding runs before uploadInfo is checked, so a malformed base64 string is reported
            // even when uploadInfo is also missing.
            sourceImgBytes = Base64.decode(imageString, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(ERROR_TYPE_STRING, "base64string decode failed");
            return;
        }

        if (!imageInfo.hasKey(UPLOAD_INFO)) {
            promise.reject(ERROR_TYPE_STRING, UPLOAD_INFO + " is null");
            return;
        }

        ReadableMap uploadInfo = imageInfo.getMap(UPLOAD_INFO);
        if (uploadInfo == null) {
            promise.reject(ERROR_TYPE_STRING, UPLOAD_INFO + " is null");
            return;
        }

        // Only the presence of uploadType and identity is checked here; their value types are not
        // checked.
        if (!uploadInfo.hasKey(UPLOAD_TYPE)){
            promise.reject(ERROR_TYPE_STRING, UPLOAD_TYPE + " is null");
            return;
        }

        if (!uploadInfo.hasKey(IDENTITY)){
            promise.reject(ERROR_TYPE_STRING, IDENTITY + " is null");
            return;
        }

        // bucketType is optional, and the empty string means it is left out of the token request.
        // For example, a bucketType of 2 becomes "2" and is sent.
        String bucketType = "";
        if (uploadInfo.hasKey(BUCKET_TYPE)) {
            int bucketTypeInt = uploadInfo.getInt(BUCKET_TYPE);
            bucketType = String.valueOf(bucketTypeInt);
        }

        // uploadType may arrive as a number or a string. A number is turned into text (1 becomes
        // "1"), so the token request always carries a string.
        uploadImagesWithUserToken(sourceImgBytes,
                uploadInfo.getType(UPLOAD_TYPE) == ReadableType.Number
                        ? String.valueOf(uploadInfo.getInt(UPLOAD_TYPE))
                        : uploadInfo.getString(UPLOAD_TYPE), bucketType,
                uploadInfo.getString(IDENTITY), promise);
    }


    private void uploadImagesWithUserToken(final byte[] sourceImgBytes,
                                           final String uploadType, final String bucketType, final String identity, final Promise promise) {
        String userToken = LoginCacheHelper.getUserToken();
        // Without a non-empty cached user token, the call rejects before any network request is
        // made.
        if (!StringUtils.isNotEmpty(userToken)) {
            promise.reject(ERROR_TYPE_STRING, "userToken is null");
            return;
        }

        getUploadToken(uploadType, bucketType, identity, userToken, new UploadTokenHttpCallBack() {
            @Override
            public void onTokenResponse(int code, JSONObject response) {
                try {
                    // The response here is the server's "result" object, expected as {identity:
                    // {upLoadToken, serverKey}}. A missing inner field makes getString throw, and
                    // the catch below turns that into a rejection.
                    if (response != null && response.has(identity)) {
                        JSONObject token = response.getJSONObject(identity);
                        String upLoadToken = token.getString("upLoadToken");
                        String serverKey = token.getString("serverKey");
                        uploadImage2QiNiu(sourceImgBytes, upLoadToken, serverKey, promise);
                    } else {
                        promise.reject(ERROR_TYPE_STRING, "upload failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(ERROR_TYPE_STRING, "upload failed");
                }
            }

            @Override
            public void onTokenError(int code, String message) {
                // The code and message from getUploadToken are dropped, so JavaScript only sees
                // the generic "upload failed".
                promise.reject(ERROR_TYPE_STRING, "upload failed");
            }
        });
    }

    /**
     * Builds the body {"uploads":[{"identity":id,"uploadType":type}],"token":userToken} plus an
     * optional bucketType. It then either reports the device as offline or posts the body. Exactly
     * one of the callback's two methods is called for each outcome the network layer reports.
     */
    private void getUploadToken(String uploadType, String bucketType, final String id, String userToken, final UploadTokenHttpCallBack
            callback) {
        HttpClient httpClient = HttpClient.getInstance();
        AppSession appSession = AppSession.getInstance();

        String baseUrl = appSession.getSoaUrl() + "img_upload/getUploadToken";
        Logger.logDebug("sendGetUploadToken===baseUrl====" + baseUrl);

        JSONObject reqData = new JSONObject();

        try {
            JSONArray configs = new JSONArray();
            JSONObject uploads = new JSONObject();
            uploads.put("identity", id);// 传id
            uploads.put("uploadType", uploadType); // 传对应的上传类型
            configs.put(uploads);
            reqData.put("uploads", configs);
            reqData.put("token", userToken);

            if (StringUtils.isNotEmpty(bucketType)) {
                reqData.put("bucketType", bucketType);
            }

            // 日志中不输出用户 token
            JSONObject logData = new JSONObject(reqData.toString());
            // The log copy is made by re-parsing the request text, so removing the token here
            // leaves the token in reqData that is actually sent.
            logData.remove("token");
            Logger.logDebug("sendGetUploadToken===request====" + logData.toString());

        } catch (Exception e) {
            // A JSON build failure is only printed, and the request below is still sent with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }

        // With no network, the callback gets code 2 and a localized alert string, and no request
        // is made.
        if (!NetworkStateUtil.isNetworkConnected()) {
            if (null != callback) {
                callback.onTokenError(2, BaseApplication.getInstance().getResources().getString(R.string.lecarwelcombtnalert));
            }
            return;
        }

        httpClient.post(baseUrl, reqData.toString(), new JsonResponseCallback() {
            @Override
            protected void onError(String errMsg) {
                super.onError(errMsg);
                if (null != callback) {
                    callback.onTokenError(2, BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                }
            }

            @Override
            protected void onData(JSONObject response) {
                if (null != callback) {
                    // Only responses with an OK status pass on "result". optJSONObject gives null
                    // when "result" is absent or not an object, and onTokenResponse then treats
                    // the null as a failure.
                    if (JsonResponseCallback.isStatusOk(response)) {
                        callback.onTokenResponse(1, response.optJSONObject("result"));
                    } else {
                        callback.onTokenError(2, BaseApplication.getInstance().getResources().getString(R.string.upload_fail));
                    }
                }
            }
        });
    }

    /**
     * A new UploadManager with a 20-second response timeout is built for each upload. serverKey
     * becomes the stored object's key, and upLoadToken authorizes the write.
     */
    private void uploadImage2QiNiu(byte[] sourceImgBytes, String upLoadToken, String serverKey, final Promise promise){
        try {
            Configuration.Builder builder = new Configuration.Builder();
            builder.responseTimeout(20);
            Configuration mConfiguration = builder.build();
            UploadManager uploadManager = new UploadManager(mConfiguration);
            // The final null passes no upload options, so the Qiniu defaults apply.
            uploadManager.put(sourceImgBytes, serverKey, upLoadToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                    // The Qiniu response may be null. On success it is still resolved through
                    // String.valueOf, which would then give the text "null".
                    if (null != response) {
                        Logger.logDebug("qiniu upload response " + response.toString() + " info.statusCode " + info.statusCode);
                    }
                    if (info.isOK()) {
                        Logger.logInfo("qiniu info " + info);
                        Logger.logInfo("qiniu response " + response);
                        promise.resolve(String.valueOf(response));
                    } else {
                        promise.reject(ERROR_TYPE_STRING, "upload failed");
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(ERROR_TYPE_STRING, "upload failed");
        }
    }

}
