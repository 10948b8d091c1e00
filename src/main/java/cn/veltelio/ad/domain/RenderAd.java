/*
 * Plain result holder for the image URL, title and description that AdRenderer extracts from an ad
 * response for display.
 */
package cn.veltelio.ad.domain;

public class RenderAd {
    public String description;
    public String imageUrl;
    public String title;
}
