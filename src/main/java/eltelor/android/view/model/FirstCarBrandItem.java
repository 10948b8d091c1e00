/*
 * Serializable first-level car brand built from one JSON brand object plus the pinyin letter of
 * the group it sits in.
 */
package eltelor.android.view.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一级车辆品牌（按拼音首字母分组）
 */
public class FirstCarBrandItem implements Serializable {
    public String id;
    public String brandName;
    public String imgUrl;
    public String firstLetter; //所在分组的拼音首字母
    public boolean isClicked;

    /**
     * optString returns an empty string for a missing key, so id, brandName and imgUrl are never
     * null from this constructor. A numeric id arrives as its text. isClicked is left false.
     */
    public FirstCarBrandItem(JSONObject item, String pinYin) {
        this.id = item.optString("id");
        this.brandName = item.optString("brandName");
        this.imgUrl = item.optString("imgUrl");
        this.firstLetter = pinYin;
    }

    @Override
    public String toString() {
        // Prints every field, including the clicked state, for logging.
        return "FirstCarBrandItem{" +
                "id='" + id + '\'' +
                ", brandName='" + brandName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                ", isClicked=" + isClicked +
                '}';
    }
}
