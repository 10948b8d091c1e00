/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served here). There is no Alipay app or
 * gateway: every payment answers "cancelled by the user" (resultStatus 6001), so nothing is ever paid.
 * Only a test's own call to setTestResult may hand the next pay() a different raw result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String RESULT_CANCELLED = "resultStatus={6001};memo={操作已经取消。};result={}";

    private static String testResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the payment of orderInfo and blocks until Alipay answers; returns the raw result
     * "resultStatus={..};memo={..};result={..}".
     */
    public synchronized String pay(String orderInfo) {
        synchronized (PayTask.class) {
            if (testResult != null) {
                String result = testResult;
                testResult = null;
                return result;
            }
        }
        return RESULT_CANCELLED;
    }

    /** For tests only: the raw result the next pay() returns. */
    public static synchronized void setTestResult(String rawResult) {
        testResult = rawResult;
    }
}
