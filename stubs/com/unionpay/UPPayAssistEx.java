/*
 * Stand-in for the UnionPay (Yunshanfu) SDK's com.unionpay.UPPayAssistEx (not served here). No UnionPay
 * wallet is installed: checkWalletInstalled answers false, and startPay answers the calling activity at once
 * with pay_result "cancel", so nothing is ever paid. Only a test's own call to setTestResult may hand the
 * next startPay a different pay_result (e.g. "success").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** The request code UnionPay answers with in onActivityResult. */
    public static final int REQUEST_CODE = 10;

    private static String testResult;

    public static boolean checkWalletInstalled(Context context) {
        return false;
    }

    /**
     * Starts the payment of order tn in mode ("00" = production); the result comes back to the
     * activity's onActivityResult with the string extra "pay_result" (success / fail / cancel).
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        String result;
        synchronized (UPPayAssistEx.class) {
            result = testResult != null ? testResult : "cancel";
            testResult = null;
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** For tests only: the pay_result the next startPay answers. */
    public static synchronized void setTestResult(String payResult) {
        testResult = payResult;
    }
}
