/*
 * Stand-in for the Shanyan SDK's ShanYanCustomInterface (not served here): click on a custom view added
 * to the authorisation page.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
