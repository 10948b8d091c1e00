/*
 * Callbacks for a ping run. PingRunner calls onProgress for each output line and onResult once
 * with the collected report, both on its worker thread.
 */
package eltelor.android.view.network.ping;

/**
 * ping 诊断的进度与结果回调
 */
public interface PingListener {
    void onResult(String result);

    void onProgress(String result);
}
