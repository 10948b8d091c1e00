/*
 * Returns the shared MLink singleton through its MLinkAPI interface.
 */
package cn.veltelio;

import android.content.Context;

/**
 * 创建mLink接口
 */
public final class MLinkAPIFactory {

    private MLinkAPIFactory() {
    }

    public static MLinkAPI createAPI(Context context) {
        return MLink.getInstance(context);
    }
}
