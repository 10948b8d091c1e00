/*
 * Runs the rate-and-upload screen end to end. The user is signed in over the backend, and a 90 by
 * 160 JPEG is written into the cache's Screenshots folder and held by Gallery. The score button
 * must start an intent whose data names this package. The upload button opens a dialog whose album
 * choice leads into the image picker, where the first folder and first image are chosen. QiniuHost
 * answers the resulting upload in-process, and the test waits until the screen's image view has a
 * drawable and the button shows the done text.
 */
package eltelor.android.view.home;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;
import org.junit.ClassRule;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eltelor.android.view.AppSession;
import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.h5.widget.caraccident.CarAccidentPhotoJobsTest.Gallery;
import eltelor.android.view.imagepicker.ImageFolderListActivity;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static eltelor.android.view.h5.widget.caraccident.CarAccidentPhotoJobsTest.clickText;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate the app and upload the screenshot: rating opens the market, the picked screenshot is uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class LCBUploadScreenShotActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * QiniuHost replaces UploadManager.put for this test only. instrumentedPackages makes
     * Robolectric instrument the Qiniu storage classes, which it does not do for non-Android
     * packages by default, so the shadow can take effect.
     */
    @Test
    @Config(shadows = QiniuHost.class, instrumentedPackages = "com.qiniu.android.storage")
    public void scoreOpensTheMarketAndTheUploadedScreenshotIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        // Signs in by SMS over the same backend, so the screen opens for a signed-in user holding
        // a token.
        HomeViewControllerTest.signIn(backend, "13900139031");
        // The permission is granted before the picker opens, so any check on reading external
        // storage passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File shot = new File(app.getCacheDir(), "Screenshots/rating.jpg");
        shot.getParentFile().mkdirs();
        // A blank black 90x160 JPEG is enough: the flow only needs a decodable image file of
        // non-zero length, and that length is reported back as the upload size.
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        Gallery.hold(shot);

        // ButterKnife's click debouncer is process-wide: a click in an earlier test leaves it shut
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null is the receiver; writing true reopens the debouncer before
        // this test's first click.
        enabled.set(null, true);
        LCBUploadScreenShotActivity activity = Robolectric.buildActivity(LCBUploadScreenShotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCBUploadScreenShotActivity.class)).setup().get();
        TextView upload = (TextView) activity.findViewById(R.id.uploadBtn);
        // Before anything is uploaded, the button shows the pick prompt.
        assertEquals(activity.getString(R.string.upload_screenshot_pick), upload.getText().toString());

        activity.findViewById(R.id.scoreBtn).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(market);
        // The market intent's data URI must contain this app's package name; the data is printed
        // in the failure message.
        assertTrue(String.valueOf(market.getData()), String.valueOf(market.getData()).contains(activity.getPackageName()));

        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click only after this frame
        upload.performClick();
        // getLatestDialog returns the options dialog that the upload tap just opened.
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());

        // the screenshot picked from the album is uploaded (token from the backend, then Qiniu) and shown
        clickText((ViewGroup) options.findViewById(android.R.id.content), "从相册选择");
        ShadowLooper.idleMainLooper();
        Intent album = shadowOf(activity).getNextStartedActivity();
        // Any AsyncTask started from here on runs at once on the calling thread instead of waiting
        // on an executor, so the picker's background work finishes inside setup() and the idle
        // calls below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric only records the album intent, so the picker is built by hand from that
        // recorded intent.
        ImageFolderListActivity picker = Robolectric.buildActivity(ImageFolderListActivity.class, album).setup().get();
        ShadowLooper.idleMainLooper();
        // The picker's views are reached by fixed child positions: index 1 is taken as the folder
        // list and index 2 as the image grid. Clicking position 0 in each picks the first folder
        // and then its first image.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
        ((GridView) root.getChildAt(2)).performItemClick(null, 0, 0);
        // The image view gets a drawable only at the end of the flow, after the picked file has
        // gone through the upload.
        idleUntil(() -> activity.imageView.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.imageView.getVisibility());
        assertEquals(activity.getString(R.string.upload_screenshot_done), upload.getText().toString());
    }

    /** The Qiniu host, which is not reachable here: it takes the file. */
    @Implements(UploadManager.class)
    public static class QiniuHost {
        @Implementation
        protected void put(String file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
            com.qiniu.android.collect.Config.isRecord = false; // Qiniu's own statistics
            // Completes the upload at once with a status-200 ResponseInfo, an empty JSON body and
            // the file's length as its size. The handler thus sees a success for the given key
            // without any network call.
            handler.complete(key, ResponseInfo.create(null, 200, "req-1", null, null, "up.qiniu.example", "/", "127.0.0.1", 80, 0, 0,
                    null, null, new File(file).length()), new JSONObject());
        }
    }
}
