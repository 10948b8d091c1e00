/*
 * Plain data holder for an ad key and third-party ad network identifiers; it has no behavior.
 */
package cn.veltelio.ad.domain;

public class AdSDKObject {
    public String baiduADPlaceId;
    public String k;
    public String tencentAppId;
    public String tencentNativePosID;
}
