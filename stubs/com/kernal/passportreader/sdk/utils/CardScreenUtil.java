// Stand-in for the Kernal ID-card OCR SDK (com.kernal.passportreader.sdk.utils.CardScreenUtil), which is not served:
// its dp-to-pixel helper.
package com.kernal.passportreader.sdk.utils;

import android.content.Context;

public class CardScreenUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
