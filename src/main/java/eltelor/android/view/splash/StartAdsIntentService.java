/*
 * Downloads splash ad images ahead of time, but only on Wi-Fi, from a StartAdsBean passed as an
 * intent extra. onHandleIntent stores the bean's model list in prefs, then cacheAdImage handles
 * each model in turn. For each one, openImageStream fetches the image, saveBitmap re-encodes it
 * into an MD5-named file, and the URL and the model's JSON are recorded under "startAdsUrls" for
 * StartAdsActivity to read. IntentService runs onHandleIntent on a worker thread, so this network
 * and file I/O stays off the main thread.
 */
package eltelor.android.view.splash;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.StartAdsBean;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

public class StartAdsIntentService extends IntentService {

    public StartAdsIntentService() {
        super("StartAdsIntentService");
    }

    public StartAdsIntentService(String name) {
        super(name);
    }

    /**
     * 缓存广告图片及信息
     */
    private void cacheAdImage(HomeCommonModel adInfo) {
        // The extension depends on "jpg" appearing anywhere in the URL: "a.jpg?v=2" gives .jpg,
        // while "a.webp" gives .png.
        String imageUrl = adInfo.iphoneImgUrl;
        File imageFile = null;
        if (imageUrl.contains("jpg")) {
            imageFile = new File(AppConstants.AD_IMAGE_DIR,Md5Util.stringMd5(imageUrl) + ".jpg");
        } else {
            imageFile = new File(AppConstants.AD_IMAGE_DIR,Md5Util.stringMd5(imageUrl) + ".png");
        }

        try {
            InputStream is = openImageStream(imageUrl);
            // The prefs are written only after saveBitmap returns. A null stream, an undecodable
            // image or an I/O error leaves them untouched. Because each success overwrites the
            // "startAdsUrls" pointer, it ends on the last ad in the list that succeeded.
            if (is != null) {
                saveBitmap(BitmapFactory.decodeStream(is), imageFile);
                PrefsHelper.putString2(BaseApplication.getInstance(), "startAdsUrls", "startAdsUrls", imageUrl);
                PrefsHelper.putString2(BaseApplication.getInstance(), "startAdsUrls", imageUrl, JSON.toJSONString(adInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the body stream only for HTTP 200 and null otherwise, including after an
     * IOException. The connect timeout is 3000 ms.
     */
    public InputStream openImageStream(String url) {
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always writes JPEG at quality 80, whatever extension the file name carries.
     */
    public void saveBitmap(Bitmap bmp, File file) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(file));
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            //从加载的角度考虑，采用的是某一个状态下的启动，即wifi状态下启动提前加载广告数据到本地缓存
            StartAdsBean startAdsBean = (StartAdsBean) intent.getSerializableExtra("startAdsBean");
            if (startAdsBean != null) {
                // Without Wi-Fi the bean is ignored and nothing is cached.
                if (AppUtils.isWifiConnected(this)) {
                    Log.e(getClass().getSimpleName(), startAdsBean.toString());
                    List<HomeCommonModel> homeCommonModels = startAdsBean.content;
                    PrefsHelper.putList(BaseApplication.getInstance(), "startAdsUrls", "startAdsBeans", homeCommonModels);
                    for (HomeCommonModel adInfo : homeCommonModels) {
                        cacheAdImage(adInfo);
                    }
                }
            }
        }
    }
}
