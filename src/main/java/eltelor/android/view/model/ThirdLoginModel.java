/*
 * Holds the five strings from a third-party login, kept Serializable so they can travel between
 * login and phone-binding pages in a Bundle.
 */
package eltelor.android.view.model;

import java.io.Serializable;

/**
 * 第三方登录（微信、QQ、微博）返回的登录信息，在登录和绑定手机号页面之间通过 Bundle 传递
 */
public class ThirdLoginModel implements Serializable {

    private String user;

    private String userInfo;

    private String token;

    /**
     * Kept as raw text; nothing in this class parses or checks it.
     */
    private String now;

    /**
     * Like the other fields, this is null until its setter is called. The class has no constructor
     * that fills fields.
     */
    private String oauthUser;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public String getOauthUser() {
        return oauthUser;
    }

    public void setOauthUser(String oauthUser) {
        this.oauthUser = oauthUser;
    }
}
