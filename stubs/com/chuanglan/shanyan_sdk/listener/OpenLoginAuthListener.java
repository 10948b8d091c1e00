/*
 * Stand-in for the Shanyan SDK's OpenLoginAuthListener (not served here): status of opening the
 * one-click authorisation page (1000 = shown).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
