/*
 * Callback pair for request outcomes. The queue and the image loader's download path post these
 * calls to the main thread.
 */
package cn.veltelio.common.http;

/**
 * 请求结果回调（主线程）
 */
public interface ResponseListener<T> {
    void onSuccess(T response);

    void onError(Exception e);
}
