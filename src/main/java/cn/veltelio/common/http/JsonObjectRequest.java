/*
 * Adds nothing to JsonRequest beyond a separate name for JSON-object requests.
 */
package cn.veltelio.common.http;

import org.json.JSONObject;

/**
 * 返回JSON对象的请求（第三方广告接口）
 */
public class JsonObjectRequest extends JsonRequest {

    public JsonObjectRequest(HttpMethod method, String url, ResponseListener<JSONObject> listener) {
        super(method, url, listener);
    }
}
