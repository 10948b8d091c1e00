/*
 * Stand-in for the Tencent QQ Connect SDK's com.tencent.tauth.IUiListener (not served here): the answer
 * of a QQ login or share.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
