package eltelor.android.view.upload;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.imageupload.ImageUploader;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's upload.result action after upload.file: the backend refuses upload tokens to an unknown user. */
@RunWith(RobolectricTestRunner.class)
public class UploadResultTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void refusedUploadTokenAnswersTheResultAsFailed() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());

        // upload.file has handed over one picked photo, for a user token the backend does not know (904)
        LCBWebImageInfo photo = new LCBWebImageInfo();
        photo.setImageId("img-1");
        photo.setIdentity("img-1");
        photo.setImagePath("file:///sdcard/DCIM/1.jpg");
        ImageUploader.getInstance().saveImageInfos(Collections.singletonList(photo), "unknown-token");

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        H5Plugin bridge = new H5Plugin(page, null, webView, null);
        bridge.registerHandler("upload.result", new UploadResultFactory().createUploadHandler());
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages("[{\"handlerName\":\"upload.result\",\"data\":{},\"callbackId\":\"cb_up\"}]");

        // the result is polled each second until the token request has failed
        idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.contains("cb_up") && answer.contains("\\\"state\\\":\\\"fail\\\""));
    }
}
