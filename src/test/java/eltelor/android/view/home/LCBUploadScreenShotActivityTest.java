package eltelor.android.view.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate the app and upload the screenshot: rating opens the market, uploading offers camera or album. */
@RunWith(RobolectricTestRunner.class)
public class LCBUploadScreenShotActivityTest {

    @Test
    public void scoreOpensTheMarketAndUploadOffersThePicker() throws Exception {
        // ButterKnife's click debouncer is process-wide: a click in an earlier test leaves it shut
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        LCBUploadScreenShotActivity activity = Robolectric.buildActivity(LCBUploadScreenShotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCBUploadScreenShotActivity.class)).setup().get();
        TextView upload = (TextView) activity.findViewById(R.id.uploadBtn);
        assertEquals(activity.getString(R.string.upload_screenshot_pick), upload.getText().toString());

        activity.findViewById(R.id.scoreBtn).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(market);
        assertTrue(String.valueOf(market.getData()), String.valueOf(market.getData()).contains(activity.getPackageName()));

        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click only after this frame
        upload.performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertNotNull(options);
        assertTrue(options.isShowing());
    }
}
