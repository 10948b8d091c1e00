// Stand-in for Pangle SDK com.bytedance.sdk.openadsdk.TTAdManager. The stand-in loads no ad: every load
// request is answered, on the main thread as the SDK does, through the listener's onError with the SDK's
// "no ad" code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /** Pangle's error code for a request that got no ad. */
    static final int ERROR_NO_AD = 20001;
    static final String MESSAGE_NO_AD = "no ad";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, MESSAGE_NO_AD);
                    }
                });
            }

            @Override
            public void loadNativeAd(AdSlot adSlot, final NativeAdListener listener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, MESSAGE_NO_AD);
                    }
                });
            }

            @Override
            public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(ERROR_NO_AD, MESSAGE_NO_AD);
                    }
                });
            }
        };
    }
}
