package eltelor.android.view.h5.util;

import android.content.Context;

/**
 * @description 公共组件全局 Context 保持器.
 */
public final class FoundationContextHolder {
    /**
     * This is null until setContext runs, and any class can read or replace it.
     */
    public static Context context;

    /**
     * 设置公共组件全局使用的 Context
     *
     * @param context 要设置的 Context
     */
    public static void setContext(Context context) {
        FoundationContextHolder.context = context;
    }

}
