/*
 * Request with no listener; its response text is returned unparsed and then dropped.
 */
package cn.veltelio.common.http;

/**
 * 不关心返回内容的请求（曝光、点击监测）
 */
public class SimpleRequest extends Request<String> {

    public SimpleRequest(HttpMethod method, String url) {
        super(method, url, null);
    }

    @Override
    protected String parseResponse(String response) {
        return response;
    }
}
