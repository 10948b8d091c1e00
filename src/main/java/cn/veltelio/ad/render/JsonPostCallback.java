/*
 * Response listener for POST ad requests. It holds the ad object, the field mapping and the render
 * listener, and it passes a successful JSON response to AdRenderer.handleResponse.
 */
package cn.veltelio.ad.render;

import cn.veltelio.ad.domain.AdAPIObject;
import cn.veltelio.ad.domain.AdRenderListener;
import cn.veltelio.common.domain.response.MarketingThirdMp;
import cn.veltelio.common.http.ResponseListener;

import org.json.JSONObject;

final class JsonPostCallback implements ResponseListener<JSONObject> {
    final AdAPIObject adObject;
    final MarketingThirdMp mp;
    final AdRenderListener listener;

    JsonPostCallback(AdAPIObject adAPIObject, MarketingThirdMp marketingThirdMp, AdRenderListener adRenderListener) {
        adObject = adAPIObject;
        mp = marketingThirdMp;
        listener = adRenderListener;
    }

    /**
     * Does nothing on error, so the AdRenderListener receives no call when the request fails.
     */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        AdRenderer.handleResponse(adObject, mp, listener, jsonObject);
    }
}
