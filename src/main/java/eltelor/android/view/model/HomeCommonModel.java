/*
 * Serializable home-page item with image URLs, link, text, colours, position, order and end time.
 * Equality and hashing use one shared subset of the fields, so hashed collections treat items that
 * agree on that subset as duplicates. compareTo orders items by sequence alone.
 */
package eltelor.android.view.model;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class HomeCommonModel implements Comparable<HomeCommonModel>, Serializable {
    public String iphoneImgUrl;
    public String imgUrl;
    public String absoluteUrl;
    public String pageId;
    public int id;
    public String tip;
    public String txtColor; //发现页的txtColor
    public String textColor;
    public int positionId;
    public String title;
    public int sequence;
    public long endTime;
    public int cityId;
    public int bannerType;
    public String remark;

    /**
     * Compares only absoluteUrl, bannerType, endTime, iphoneImgUrl, positionId, remark, sequence
     * and title; imgUrl, id, pageId, tip, the colours and cityId are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HomeCommonModel)) {
            return false;
        }
        HomeCommonModel that = (HomeCommonModel) o;
        return eq(absoluteUrl, that.absoluteUrl) &&
                bannerType == that.bannerType &&
                endTime == that.endTime &&
                eq(iphoneImgUrl, that.iphoneImgUrl) &&
                positionId == that.positionId &&
                eq(remark, that.remark) &&
                sequence == that.sequence &&
                eq(title, that.title);
    }

    /**
     * Null-safe string equality: two nulls are equal, while a null and a non-null are not.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 31-based combination of exactly the eight fields that equals compares, with each null string
     * counted as 0.
     */
    @Override
    public int hashCode() {
        int result = absoluteUrl != null ? absoluteUrl.hashCode() : 0;
        result = 31 * result + bannerType;
        // Folds the 64-bit endTime into an int: for endTime 2^32 + 5, the high word 1 is XORed
        // into the low word 5, giving 4.
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (iphoneImgUrl != null ? iphoneImgUrl.hashCode() : 0);
        result = 31 * result + positionId;
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        result = 31 * result + sequence;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HomeCommonModel{" +
                "iphoneImgUrl='" + iphoneImgUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", absoluteUrl='" + absoluteUrl + '\'' +
                ", pageId='" + pageId + '\'' +
                ", id=" + id +
                ", tip='" + tip + '\'' +
                ", txtColor='" + txtColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", positionId=" + positionId +
                ", title='" + title + '\'' +
                ", sequence=" + sequence +
                ", endTime=" + endTime +
                ", cityId=" + cityId +
                ", bannerType=" + bannerType +
                ", remark='" + remark + '\'' +
                '}';
    }

    /**
     * Ascending by sequence, so 2 against 5 gives -1. A null argument and equal sequences both
     * give 0, even when equals would return false.
     */
    @Override
    public int compareTo(@Nullable HomeCommonModel o) {
        if (o == null) {
            return 0;
        }
        if (this.sequence > o.sequence) {
            return 1;
        }
        if (this.sequence < o.sequence) {
            return -1;
        }
        return 0;
    }
}
