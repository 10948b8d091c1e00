/*
 * Shares a web page from H5 to a WeChat friend or the WeChat timeline, QQ or Weibo, chosen by
 * type, and reports success or failure to the page's JsCallback. The title and content are
 * URL-decoded first. WeChat shares run on a new thread because the thumbnail is downloaded there,
 * and their result arrives later through onShareResult, which consumes the callback held in
 * wechatCallback. QQ answers through its listener, and Weibo answers as soon as the request is
 * sent. The helper is a lazy singleton, so only one WeChat callback can be pending at a time.
 */
package eltelor.android.view.h5.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.pay.PayUtil;
import eltelor.android.view.utils.ThirdLoginUtil;

import org.json.JSONObject;

/**
 * H5 分享：type 1 微信好友，2 微信朋友圈，3 QQ，4 微博。
 * 参数（businessparams）：showtitle、showcontent（URL 编码）、thumburl、url；结果通过 JsCallback 回给页面。
 */
public class H5ShareHelper {

    /**
     * Used only by the Weibo branch.
     */
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Side of the square WeChat thumbnail in pixels.
     */
    private static final int THUMB_SIZE = 150;

    private static H5ShareHelper instance;

    // 等待微信回调（WXEntryActivity）的分享请求
    private H5Plugin.JsCallback wechatCallback;

    private H5ShareHelper() {
    }

    public static synchronized H5ShareHelper getInstance() {
        if (instance == null) {
            instance = new H5ShareHelper();
        }
        return instance;
    }

    public void share(final Activity activity, final int type, JSONObject params, final H5Plugin.JsCallback callback) {
        // Without an Activity or parameters the share fails at once.
        if (activity == null || params == null) {
            respond(callback, false);
            return;
        }
        final String title = decode(params.optString("showtitle"));
        final String content = decode(params.optString("showcontent"));
        // optString gives "" for a missing field, so these are never null.
        final String thumbUrl = params.optString("thumburl");
        final String url = params.optString("url");
        switch (type) {
            case 1:
            case 2:
                // The thumbnail is fetched over the network, which cannot run on the main thread;
                // sendReq then runs on this worker thread too.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 2 selects the timeline; type 1 sends to a single chat.
                        shareWechat(activity, type == 2, title, content, url, loadThumb(thumbUrl), callback);
                    }
                }).start();
                break;
            case 3:
                shareQQ(activity, title, content, thumbUrl, url, callback);
                break;
            case 4:
                shareWeibo(activity, title, url, callback);
                break;
            default:
                // Any other type is reported as a failure.
                respond(callback, false);
                break;
        }
    }

    /**
     * 微信的分享结果，由 WXEntryActivity 回调
     */
    public void onShareResult(boolean success) {
        // The callback is taken and cleared before responding, so a second result for the same
        // share reaches nobody.
        H5Plugin.JsCallback callback = wechatCallback;
        wechatCallback = null;
        respond(callback, success);
    }

    private void shareWechat(Activity activity, boolean timeline, String title, String content, String url,
                             byte[] thumb, H5Plugin.JsCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PayUtil.WX_APP_ID);
        api.registerApp(PayUtil.WX_APP_ID);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        // A null thumbnail sends the share without an image.
        message.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // Stored before sendReq so an immediate failure can report through onShareResult; a second
        // share started before the first result replaces this callback, and the first never gets
        // an answer.
        wechatCallback = callback;
        if (!api.sendReq(req)) {
            // A false return means WeChat did not accept the request, so the page is answered at
            // once.
            onShareResult(false);
        }
    }

    private void shareQQ(Activity activity, String title, String content, String thumbUrl, String url,
                         final H5Plugin.JsCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", url);
        // The thumbnail URL is passed as a string; no download happens here, unlike the WeChat
        // branch.
        bundle.putString("imageUrl", thumbUrl);
        // A new QQ SDK object is created on each call; it is not QQShare's cached instance.
        Tencent.createInstance(ThirdLoginUtil.QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                respond(callback, true);
            }

            @Override
            public void onError(UiError error) {
                respond(callback, false);
            }

            @Override
            public void onCancel() {
                // Cancelling is reported as a failure, the same as an error.
                respond(callback, false);
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

    private void shareWeibo(Activity activity, String title, String url, H5Plugin.JsCallback callback) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        api.registerApp();
        TextObject textObject = new TextObject();
        // Content is left out: title "Sale" with URL "u" gives "Sale u", and an empty URL sends
        // the title alone.
        textObject.text = TextUtils.isEmpty(url) ? title : title + " " + url;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // Success here means the request was handed to Weibo, not that the user posted it.
        respond(callback, api.sendRequest(activity, request));
    }

    private static byte[] loadThumb(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new URL(thumbUrl).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Scaled to 150×150 regardless of aspect ratio, so a 300×150 image is squeezed to half
            // its width.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 85 keeps the thumbnail bytes small.
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return out.toByteArray();
        } catch (Exception e) {
            // Any download or decode failure sends the share without a thumbnail.
            return null;
        } finally {
            // The stream is closed on every path, including early returns.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String decode(String value) {
        try {
            // "a%20b" and "a+b" both decode to "a b"; a malformed escape such as "100%" throws,
            // and the original text is returned.
            return TextUtils.isEmpty(value) ? value : URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static void respond(H5Plugin.JsCallback callback, boolean success) {
        if (callback != null) {
            // A null callback is skipped; the first argument sent to the page is always null.
            callback.respond(null, success);
        }
    }
}
