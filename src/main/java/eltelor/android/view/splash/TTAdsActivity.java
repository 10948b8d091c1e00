/*
 * Splash screen that requests a splash ad from the openadsdk SDK and moves to MainActivity when
 * the ad ends, fails or takes too long. Two 2000 ms limits race: a delayed MSG_GO_MAIN handler
 * message and the SDK's own load timeout. The adResolved flag lets only the first of the error,
 * load, timeout and handler paths act. A loaded ad's view is placed in the container, and its skip
 * and time-over callbacks lead to MainActivity. adShown is also set in onStop, so coming back to
 * this screen after leaving it, for example through an ad click, goes straight to MainActivity.
 */
package eltelor.android.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.MainThread;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.MessageHandler;
import eltelor.android.view.utils.AdManager;

public class TTAdsActivity extends BaseFragmentActivityForMW implements MessageHandler.HandlerCallback {

    private static final int MSG_GO_MAIN = 1;

    /**
     * Delivers delayed messages back to handleMessage on this activity.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private static final int SPLASH_TIMEOUT_MS = 2000;

    /**
     * Set on ad impression and on every onStop; onResume uses it to leave the splash.
     */
    private boolean adShown;

    /**
     * Guards against more than one of the load outcomes or the fallback message opening
     * MainActivity.
     */
    private boolean adResolved;

    private FrameLayout mSplashContainer;

    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttads);

        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);

        mTTAdNative = AdManager.getInstance().createAdNative(this);

        // The fallback is queued before the request, so the screen leaves after 2 s even if the
        // SDK never calls back.
        handler.sendEmptyMessageDelayed(MSG_GO_MAIN, SPLASH_TIMEOUT_MS);
        loadSplashAd();

        Logger.logError("TTAdsActivity-----onCreate");
    }

    @Override
    protected void onResume() {
        // True only on a resume after the ad was shown or the activity was stopped. The pending
        // fallback is cleared so MainActivity is not opened twice.
        if(adShown){
            handler.removeCallbacksAndMessages(null);
            adResolved = true;
            goToMain();
        }
        super.onResume();
        Logger.logError("TTAdsActivity-----onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        adShown = true;
        Logger.logError("TTAdsActivity-----onStop");
    }

    //穿山甲开屏广告 start
    private void loadSplashAd() {
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Logger.logError("TTad---" + message);
                if (adResolved) {
                    return;
                }
                adResolved = true;
                goToMain();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.logError("TTad---开屏广告请求成功");
                if (adResolved) {
                    return;
                }
                adResolved = true;
                // Removing the fallback lets a loaded ad stay on screen past 2 s, until its own
                // skip or time-over callback.
                handler.removeCallbacksAndMessages(null);
                // A successful load with no ad object still resolves, going straight to
                // MainActivity.
                if (ad == null) {
                    goToMain();
                    return;
                }
                //添加开屏广告布局
                View view = ad.getSplashView();
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(view);

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        SensorsTracker.trackAdClick("", "YOUR_SPLASH_CODE_ID", "", "开屏");
                        Logger.logError("TTad---onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.logError("TTad---onAdShow");
                        adShown = true;
                        SensorsTracker.trackAdView("", "YOUR_SPLASH_CODE_ID", "", "开屏");
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.logError("TTad---onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.logError("TTad---onAdTimeOver");
                        goToMain();
                    }
                });
            }

            @Override
            @MainThread
            public void onTimeout() {
                if (adResolved) {
                    return;
                }
                adResolved = true;
                goToMain();
            }
        }, SPLASH_TIMEOUT_MS);
    }
    //穿山甲开屏广告 end

    private void goToMain() {
        Intent MainIntent = new Intent(TTAdsActivity.this, MainActivity.class);
        startActivity(MainIntent);
        finish();
    }

    private void openPage(String url) {
        DialogUtils.showToastText(this, url);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // The fallback acts only if no SDK callback resolved first.
                if (!adResolved) {
                    adResolved = true;
                    goToMain();
                }
                break;
        }
    }
}
