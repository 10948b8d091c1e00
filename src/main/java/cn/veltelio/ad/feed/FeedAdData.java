/*
 * Plain holder for a feed ad's style, title, company and image URLs.
 */
package cn.veltelio.ad.feed;

import java.util.List;

/**
 * 信息流广告的显示数据
 */
public class FeedAdData {
    public int style;
    public String title;
    public String company;
    public List<String> imageUrls;
}
