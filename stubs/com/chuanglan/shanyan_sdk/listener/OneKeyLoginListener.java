/*
 * Stand-in for the Shanyan SDK's OneKeyLoginListener (not served here): result of the one-click login
 * (1000 = the result carries the login token).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
