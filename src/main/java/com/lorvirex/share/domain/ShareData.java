/*
 * Serializable share content with read-only accessors; the fields are only read by the share
 * classes.
 */
package com.lorvirex.share.domain;

import java.io.Serializable;

/**
 * 分享内容：标题、文字、链接和图片地址
 */
public class ShareData implements Serializable {

    private String title;

    private String text;

    private String url;

    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
