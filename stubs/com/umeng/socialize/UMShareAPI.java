/*
 * Stand-in for the UMeng share SDK's com.umeng.socialize.UMShareAPI (not served here). No share or sign-in
 * platform is available through it, so there is never a pending share or sign-in whose answer
 * onActivityResult could deliver; release drops the context it was made for.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {

    private static UMShareAPI instance;

    private Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (context != null) {
            ContextUtil.setContext(context.getApplicationContext());
        }
        if (instance == null) {
            instance = new UMShareAPI(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no share or sign-in was started through this stand-in, so there is no answer to deliver
    }

    public void release() {
        context = null;
    }
}
