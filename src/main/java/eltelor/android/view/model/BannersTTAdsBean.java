/*
 * Pairs one TTNativeAd from the ad SDK with a HomeCommonModel so both travel as a single banner
 * item; both fields start null and change only through the setters.
 */
package eltelor.android.view.model;

import com.bytedance.sdk.openadsdk.TTNativeAd;

public class BannersTTAdsBean {
    private TTNativeAd ttNativeAd;
    private HomeCommonModel homeCommonModel;

    public HomeCommonModel getHomeCommonModel() {
        return homeCommonModel;
    }

    public TTNativeAd getTtNativeAd() {
        return ttNativeAd;
    }

    public void setHomeCommonModel(HomeCommonModel homeCommonModel) {
        this.homeCommonModel = homeCommonModel;
    }

    public void setTtNativeAd(TTNativeAd ttNativeAd) {
        this.ttNativeAd = ttNativeAd;
    }

    @Override
    public String toString() {
        return "BannersTTAdsBean{" +
                "ttNativeAd=" + ttNativeAd +
                ", homeCommonModel=" + homeCommonModel +
                '}';
    }
}
