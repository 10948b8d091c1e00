/*
 * Plain data holder for one ad request: the ad key, the method code, the request URL and body, and
 * the click (cm) and impression (pm) tracker URL lists.
 */
package cn.veltelio.ad.domain;

import java.util.List;

public class AdAPIObject {
    public String act;
    public String adUrl;
    public String body;
    public List<String> cm;
    public String k;
    public List<String> pm;
}
