package eltelor.android.view.upload;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.home.HomeViewControllerTest;
import eltelor.android.view.imageupload.ImageUploader;
import eltelor.android.view.manager.Impl.ImageProvider.LCBImageProvider;
import eltelor.android.view.model.LCBWebImageInfo;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's upload.file and upload.result actions: token from the backend, then the Qiniu upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadResultTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Every test reaches the backend, so its address is set before any request.
     */
    @Before
    public void pointTheAppAtTheBackend() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
    }

    @Test
    public void refusedUploadTokenAnswersTheResultAsFailed() {
        // upload.file has handed over one picked photo, for a user token the backend does not know (904)
        LCBWebImageInfo photo = new LCBWebImageInfo();
        photo.setImageId("img-1");
        photo.setIdentity("img-1");
        photo.setImagePath("file:///sdcard/DCIM/1.jpg");
        // Saved under a token the backend refuses, so the token request for this photo gets 904.
        ImageUploader.getInstance().saveImageInfos(Collections.singletonList(photo), "unknown-token");

        WebView webView = page("upload.result", new UploadResultFactory().createUploadHandler());
        send(webView, "upload.result", "{}", "cb_up");

        // the result is polled each second until the token request has failed
        assertFailed(webView, "cb_up");
    }

    @Test
    public void uploadFileAnswersThePageWithTheOutcomeOfTheUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "car-side.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Registers the picked photo so that upload.file can name it by id.
        CarAccidentPlugin.getInstance().handleSelectImagePickerData("sg", "/9j/", photo.getPath()); // picked by image.picker
        // The id upload.file expects is the "sg" prefix plus the MD5 of the photo's path bytes.
        String id = "sg_" + Md5Util.bytesMd5(photo.getPath().getBytes());
        WebView webView = page("upload.file", CarAccidentPlugin.getInstance().createUploadCallback());
        String files = "{\"files\":[\"" + id + "\"],\"bucketType\":\"2\"}";

        // a session the backend does not know: no upload token (904)
        PrefsHelper.putDefaultString(app, "prefs_user_token", "unknown-token");
        // Both sends share one WebView, and assertFailed only reads the last loaded URL, so each
        // send needs its own callback id.
        send(webView, "upload.file", files, "cb_file1");
        assertFailed(webView, "cb_file1");

        // a signed-in user gets a token, but there is no Qiniu host here: the upload itself fails
        HomeViewControllerTest.signIn(backend, "13900139021");
        send(webView, "upload.file", files, "cb_file2");
        assertFailed(webView, "cb_file2");
        assertTrue(LCBImageProvider.getInstance().get(id).isFailed()); // as Qiniu answered
    }

    /** A page whose bridge holds the handler H5Fragment registers for action. */
    private static WebView page(String action, H5Plugin.JsHandler handler) {
        // setup() brings the activity up so the WebView can be attached to it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        // Only the bridge matters here, so the other constructor arguments are null.
        new H5Plugin(page, null, webView, null).registerHandler(action, handler);
        return webView;
    }

    /**
     * Delivers a message the way the page's script would. data is spliced in raw, so it must
     * itself be JSON, "{}" at the least.
     */
    private static void send(WebView webView, String action, String data, String callbackId) {
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE)).onMessages(
                "[{\"handlerName\":\"" + action + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}]");
    }

    private static void assertFailed(WebView webView, String callbackId) {
        // The answer comes back as a URL loaded into the WebView. String.valueOf turns the null
        // from before any load into "null".
        idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains(callbackId));
        String answer = shadowOf(webView).getLastLoadedUrl();
        // The JSON sits inside a script string, so its quotes arrive escaped.
        assertTrue(answer, answer.contains("\\\"state\\\":\\\"fail\\\""));
    }
}
