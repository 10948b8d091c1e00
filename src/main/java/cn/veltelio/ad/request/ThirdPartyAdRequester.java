/*
 * Starts an ad request from a MarketingThird configuration. Each call builds a new AdAPIObject
 * from the caller's key, the method code given at construction, and the configured URL and body.
 * It then passes that object, with the configuration's field mapping, to AdRenderer.render. The
 * adObject field is overwritten on every call, so it always holds the most recent request.
 */
package cn.veltelio.ad.request;

import cn.veltelio.ad.domain.AdAPIObject;
import cn.veltelio.ad.domain.AdRenderListener;
import cn.veltelio.ad.render.AdRenderer;
import cn.veltelio.common.domain.response.MarketingThird;
import cn.veltelio.common.domain.response.MarketingThirdMp;

public class ThirdPartyAdRequester implements AdRequester {

    private String act;
    private MarketingThird marketingThird;
    private AdAPIObject adObject;

    public ThirdPartyAdRequester(MarketingThird marketingThird, String act) {
        this.marketingThird = marketingThird;
        this.act = act;
    }

    @Override
    public void request(String str, AdRenderListener listener) {
        // A null listener returns before any network request is made.
        if (listener == null) {
            return;
        }

        MarketingThirdMp mp = marketingThird.mp;
        adObject = new AdAPIObject();
        adObject.k = str;
        adObject.act = act;
        adObject.adUrl = marketingThird.au;
        adObject.body = marketingThird.body;
        AdRenderer.render(adObject, mp, listener);
    }
}
