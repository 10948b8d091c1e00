/*
 * Receives the link's query parameters, the URI itself and the Context that MLink was built with.
 */
package com.lorvirex.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * 深度链接（mLink）到达时执行的跳转
 */
public interface MLinkCallback {

    void execute(Map<String, String> data, Uri uri, Context context);
}
