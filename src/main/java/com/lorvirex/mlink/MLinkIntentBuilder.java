/*
 * Starts the given Activity class with each query parameter copied into the intent as a string
 * extra.
 */
package com.lorvirex.mlink;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 按深度链接参数打开页面：参数作为 extra 传给目标 Activity
 */
public class MLinkIntentBuilder {

    public static void buildIntent(Map<String, String> data, Context context, Class<?> clazz) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // NEW_TASK allows starting from a non-Activity context, such as the application context
        // that VelteLioSDK gives MLink; without it that call throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
