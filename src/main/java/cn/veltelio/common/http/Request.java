/*
 * Base HTTP request holding a method, a url, an optional text body and a listener. RequestQueue
 * calls parseResponse on a worker thread and the package-private deliver methods on the main
 * thread.
 */
package cn.veltelio.common.http;

/**
 * 一个HTTP请求：方法、地址、请求体，返回内容由子类解析
 */
public abstract class Request<T> {

    public enum HttpMethod {
        GET, POST
    }

    private final HttpMethod method;
    private final String url;
    private final ResponseListener<T> listener;
    protected String body;

    public Request(HttpMethod method, String url, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /**
     * Sent as the Content-Type header, but only for POST requests that have a body.
     */
    protected String getContentType() {
        return "application/json; charset=utf-8";
    }

    protected abstract T parseResponse(String response) throws Exception;

    void deliverResponse(T response) {
        // A null listener drops the result silently, which is how SimpleRequest works.
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    void deliverError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}
