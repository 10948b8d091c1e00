/*
 * Checks which screen LCSplashActivity opens. startH5 opens MainActivity with the page as its
 * lcb_extra_push_url extra. A cached start-ad URL leads to StartAdsActivity only when its image
 * exists in AD_IMAGE_DIR, named by the MD5 of the URL plus .jpg; otherwise TTAdsActivity comes
 * next. An Intent flagged with ACTION_EXIT_APP starts nothing and finishes the splash.
 */
package eltelor.android.view.splash;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.constants.IntentConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's choice of the next screen (the path without a cached ad is StartAppTest's). */
@RunWith(RobolectricTestRunner.class)
public class LCSplashActivityTest {

    @Test
    public void startH5OpensThePageOnTheMainScreenAsItsPushUrl() {
        // Only the URL is checked; the title argument has no assertion.
        LCSplashActivity.startH5(RuntimeEnvironment.getApplication(), "https://m.carshop.example/news/3", "资讯");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.carshop.example/news/3", opened.getStringExtra("lcb_extra_push_url"));
    }

    @Test
    public void cachedStartAdLeadsToStartAdsActivityAndExitIntentStartsNothing() throws Exception {
        String adUrl = "http://ads.invalid/start.jpg";
        // Both the preference file and the key are named startAdsUrls.
        PrefsHelper.putString2(RuntimeEnvironment.getApplication(), "startAdsUrls", "startAdsUrls", adUrl);
        // the URL alone is not enough: the image StartAdsIntentService saves must be there too
        Activity noImage = Robolectric.buildActivity(LCSplashActivity.class).setup().get();
        // The URL is stored but no image exists yet, so the splash falls back to TTAdsActivity.
        assertEquals(TTAdsActivity.class.getName(), shadowOf(noImage).getNextStartedActivity().getComponent().getClassName());

        File image = new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(adUrl) + ".jpg");
        // The directory may not exist in a fresh test environment.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Three bytes are enough for the splash to take the start-ad path.
            out.write(new byte[]{1, 2, 3});
        }
        Activity withImage = Robolectric.buildActivity(LCSplashActivity.class).setup().get();
        assertEquals(StartAdsActivity.class.getName(), shadowOf(withImage).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes once it has handed over to the ad screen.
        assertTrue(withImage.isFinishing());

        Intent exit = new Intent(RuntimeEnvironment.getApplication(), LCSplashActivity.class)
                .putExtra(IntentConstants.ACTION_EXIT_APP, true);
        Activity exiting = Robolectric.buildActivity(LCSplashActivity.class, exit).setup().get();
        // The URL and image are still in place from above, yet nothing starts, so the exit flag is
        // checked before the ad choice.
        assertNull(shadowOf(exiting).getNextStartedActivity());
        assertTrue(exiting.isFinishing());
    }
}
