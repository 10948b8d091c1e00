// Stand-in for Baidu AIUpdateSDK (com.baidu.aiupdatesdk, not served). There is no Baidu store here:
// every check answers "no new version" through the callback, and a download request starts nothing.
package com.baidu.aiupdatesdk;

import android.content.Context;

public class AIUpdateSDK {

    private AIUpdateSDK() {
    }

    public static void updateCheck(Context context, CheckUpdateCallback callback) {
        if (callback != null) {
            callback.onCheckUpdateCallback(null);
        }
    }

    public static void updateDownload(Context context) {
    }
}
