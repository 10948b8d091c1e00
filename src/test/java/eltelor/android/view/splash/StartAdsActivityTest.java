/*
 * Seeds the preferences and image file a cached start ad needs, opens StartAdsActivity and taps
 * goToDetail. The ad record is JSON stored under the ad's own URL as key. Its absoluteUrl is
 * expected as MainActivity's lcb_extra_push_url extra, and the ad screen should then finish.
 */
package eltelor.android.view.splash;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import eltelor.android.view.R;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cached start ad: a tap on it opens the main screen on the ad's page. */
@RunWith(RobolectricTestRunner.class)
public class StartAdsActivityTest {

    @Test
    public void tapOnTheCachedAdOpensTheMainScreenOnItsPage() throws Exception {
        String adUrl = "http://ads.invalid/start.jpg";
        // what StartAdsIntentService leaves: the image, the URL and the ad under its URL
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "startAdsUrls", "startAdsUrls", adUrl);
        // The key is the ad URL itself; pageId is stored too, but only absoluteUrl is checked.
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "startAdsUrls", adUrl,
                "{\"absoluteUrl\":\"file://local/wash/index.html\",\"pageId\":\"25\"}");
        // Same name the splash looks for: the MD5 of the URL plus .jpg inside AD_IMAGE_DIR.
        File image = new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(adUrl) + ".jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }

        StartAdsActivity ads = Robolectric.buildActivity(StartAdsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartAdsActivity.class)).setup().get();
        // The click runs synchronously, so the Intent is queued when it returns.
        ads.findViewById(R.id.goToDetail).performClick();

        Intent main = shadowOf(ads).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("file://local/wash/index.html", main.getStringExtra("lcb_extra_push_url"));
        // The ad screen finishes after handing over, so back does not return to it.
        assertTrue(ads.isFinishing());
    }
}
