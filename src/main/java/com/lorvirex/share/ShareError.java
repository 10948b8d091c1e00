/*
 * Mutable holder for a failure message; QQShare fills it from the SDK error, or with "" when there
 * is none.
 */
package com.lorvirex.share;

/**
 * 分享失败的信息
 */
public class ShareError {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
