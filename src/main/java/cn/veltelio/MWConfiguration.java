/*
 * Constructing an instance stores the application context in a static field that getContext
 * returns. getContext gives null until the first construction.
 */
package cn.veltelio;

import android.content.Context;

/**
 * SDK配置：保存应用Context
 */
public class MWConfiguration {
    private static Context context;

    public MWConfiguration(Context context) {
        MWConfiguration.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
