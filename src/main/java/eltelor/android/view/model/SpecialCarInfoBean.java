/*
 * Serializable item of carInfoList that carries a title, value, message, int status and three
 * image or page URLs through plain getters and setters. No checks or conversions happen here, so
 * values stay exactly as set.
 */
package eltelor.android.view.model;

import java.io.Serializable;

/**
 * 首页我的爱车下的专项信息（carInfoList的一项）
 */
public class SpecialCarInfoBean implements Serializable {
    /**
     * Every String field starts null and status starts 0 until the matching setter runs.
     */
    private String title;
    private String value;
    private String message;
    private int status;
    private String iphoneImgUrl;
    private String imgUrlSelected;
    private String absoluteUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIphoneImgUrl() {
        return iphoneImgUrl;
    }

    public void setIphoneImgUrl(String iphoneImgUrl) {
        this.iphoneImgUrl = iphoneImgUrl;
    }

    public String getImgUrlSelected() {
        return imgUrlSelected;
    }

    public void setImgUrlSelected(String imgUrlSelected) {
        this.imgUrlSelected = imgUrlSelected;
    }

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }
}
