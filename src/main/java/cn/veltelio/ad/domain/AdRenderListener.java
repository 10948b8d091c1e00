/*
 * Callback for an ad request: it receives the rendered ad on success, or a message string on
 * failure.
 */
package cn.veltelio.ad.domain;

public interface AdRenderListener {
    void failed(String str);

    void success(RenderAd renderAd);
}
