/*
 * Stand-in for the UMeng share SDK's com.umeng.socialize.utils.ContextUtil (not served here): the
 * application context the SDK works with.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    public static String getPackageName() {
        Context ctx = getContext();
        return ctx == null ? "" : ctx.getPackageName();
    }
}
