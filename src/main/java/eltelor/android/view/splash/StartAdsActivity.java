/*
 * Shows a splash ad image cached on the device with a short countdown, then opens MainActivity.
 * initView reads the image URL most recently saved under the "startAdsUrls" prefs key and maps it
 * to an MD5-named file in AD_IMAGE_DIR. If that file is missing or empty it goes straight to
 * MainActivity; otherwise it shows the image and starts a one-second countdown timer.
 * restoreAdModel then loads the JSON stored for that URL, which supplies the ad's target URL and
 * tracking id. Tapping the detail view or the skip button cancels the countdown, opens
 * MainActivity and reports the event.
 */
package eltelor.android.view.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

public class StartAdsActivity extends BaseFragmentActivityForMW implements View.OnClickListener {
    /**
     * Stays null when no JSON is stored for the URL; onClick then passes an empty URL and skips
     * tracking.
     */
    private HomeCommonModel adModel;

    /**
     * Decremented once per tick, so from 3 the label reads 2, then 1, then 0, and the activity
     * leaves on the third tick, about three seconds after scheduling.
     */
    int secondsLeft = 3;
    TimerTask countdownTask;
    Timer countdownTimer;

    TextView skipButton;


    /**
     * Reads the JSON that StartAdsIntentService.cacheAdImage stored under the image URL. Any parse
     * or prefs exception is printed and swallowed, leaving adModel unchanged.
     */
    private void restoreAdModel(String adUrl) {
        try {
            String json = PrefsHelper.getString5(BaseApplication.getInstance(), "startAdsUrls", adUrl);
            if (StringUtils.isNotEmpty(json)) {
                adModel = JSON.parseObject(json, HomeCommonModel.class);
                // The show event is reported only once a model has been parsed.
                if (adModel!=null)
                    EventTracker.trackShow(this, adModel.pageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView goToDetail = (TextView) findViewById(R.id.goToDetail);
        ImageView startAdsImage = (ImageView) findViewById(R.id.startAds_image);
        skipButton = (TextView) findViewById(R.id.skipAds_btn);

        skipButton.setOnClickListener(this);
        goToDetail.setOnClickListener(this);

        countdownTimer = new Timer();
        countdownTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the Timer's own thread, so the label update and navigation are
                // posted to the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        secondsLeft--;
                        skipButton.setText("跳过 " + secondsLeft);
                        // Cancelling at zero stops further ticks from opening MainActivity again.
                        if (secondsLeft <= 0)
                        {
                            countdownTask.cancel();
                            Intent MainIntent = new Intent(StartAdsActivity.this, MainActivity.class);
                            startActivity(MainIntent);
                            finish();
                        }
                    }
                });
            }
        };

        // The same "contains jpg" rule and MD5 naming as cacheAdImage, so both resolve the same
        // URL to the same file.
        String startAdsUrl = PrefsHelper.getString5(BaseApplication.getInstance(), "startAdsUrls", "startAdsUrls");
        File startImageFile = null;
        if (startAdsUrl.contains("jpg")) {
            startImageFile = new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(startAdsUrl) + ".jpg");
        } else {
            startImageFile = new File(AppConstants.AD_IMAGE_DIR, Md5Util.stringMd5(startAdsUrl) + ".png");
        }

        // No usable cached image means no ad. finish() does not return early, so restoreAdModel
        // below still runs.
        if (!startImageFile.exists() || startImageFile.length() <= 0) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            //闪广告的原则是加载缓存
            Bitmap bitmap = BitmapFactory.decodeFile(startImageFile.getAbsolutePath());
            startAdsImage.setImageBitmap(bitmap);
            // The first tick fires after one second, then once every second.
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }

        restoreAdModel(startAdsUrl);

    }

    @Override
    public void onClick(View view) {
        Intent intentMain = new Intent(this, MainActivity.class);
        switch (view.getId()) {
            // Forwards the ad's absoluteUrl to MainActivity as the "lcb_extra_push_url" extra, or
            // an empty string when no model was restored.
            case R.id.goToDetail:
                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                intentMain.putExtra("lcb_extra_push_url", adModel == null ? "" : adModel.absoluteUrl);
                startActivity(intentMain);
                if (adModel!=null) {
                    EventTracker.trackClick(this, adModel.pageId);
                    SensorsTracker.trackHomeAdClick(adModel);
                }
                finish();
                break;
            // Skipping reports a close event plus the same home ad click event as the detail path.
            case R.id.skipAds_btn:
                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                startActivity(intentMain);
                if (adModel!=null) {
                    EventTracker.trackClose(this, adModel.pageId);
                    SensorsTracker.trackHomeAdClick(adModel);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ads);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the references; the timer's task was already cancelled on every path that
        // leaves this screen.
        if (countdownTask != null) {
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so this screen is left only by the countdown, the skip button or the
        // detail view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
