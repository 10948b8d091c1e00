/*
 * Contract for starting an ad request for a given key, with the result delivered to the listener.
 */
package cn.veltelio.ad.request;

import cn.veltelio.ad.domain.AdRenderListener;

public interface AdRequester {

    void request(String str, AdRenderListener listener);
}
