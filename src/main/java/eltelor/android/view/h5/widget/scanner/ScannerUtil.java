/*
 * Process-wide singleton that holds the result listener for a scan; onScanResult uses it once and
 * reset clears it.
 */
package eltelor.android.view.h5.widget.scanner;

import eltelor.android.view.h5.activity.H5Fragment;

/**
 * 扫描结果的回传
 */
public class ScannerUtil {

    public enum ScannerReturnType {
        SUCCESS, FAiL
    }

    public static ScannerReturnType returnType;

    private static ScannerUtil instance;

    public H5Fragment.ResultListener resultListener;

    public static synchronized ScannerUtil getInstance() {
        if (instance == null) {
            instance = new ScannerUtil();
        }
        return instance;
    }

    /**
     * 把扫描结果交给结果回调，回调只用一次
     */
    public void onScanResult(ScannerReturnType type, String data) {
        // Read and cleared before the call, so a second result with no new listener is dropped.
        H5Fragment.ResultListener listener = resultListener;
        resultListener = null;
        if (listener == null) {
            return;
        }
        if (type == ScannerReturnType.SUCCESS) {
            // Success reports code 0 and anything else -1, passing the data string through.
            listener.onSuccess(0, data);
        } else {
            listener.onFailure(-1, data);
        }
    }

    public void reset() {
        returnType = null;
        resultListener = null;
    }
}
