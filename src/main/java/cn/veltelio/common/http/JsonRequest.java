/*
 * Request whose body is a JSON object's text and whose response text is parsed into a JSONObject.
 */
package cn.veltelio.common.http;

import org.json.JSONObject;

/**
 * 以JSON为请求体、返回JSON对象的请求
 */
public class JsonRequest extends Request<JSONObject> {

    public JsonRequest(HttpMethod method, String url, ResponseListener<JSONObject> listener) {
        super(method, url, listener);
    }

    public void setBody(JSONObject body) {
        // A null argument clears the body, so a POST then sends no payload.
        this.body = body == null ? null : body.toString();
    }

    @Override
    protected JSONObject parseResponse(String response) throws Exception {
        return new JSONObject(response);
    }
}
