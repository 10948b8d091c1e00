/*
 * Turns the JSON string an H5 page sends into a JSONObject and reads its callback_tagname value.
 */
package eltelor.android.view.h5.plugin;

import org.json.JSONObject;

/**
 * @description 定义AndroidH5调JVM的命令解析类
 */
public class H5URLCommand {

    private JSONObject json;
    private final String callbackTagNameKey = "callback_tagname";
    private String callbackTagName;

    public H5URLCommand(String jsonString) {
        // For null, empty or unparsable input, json and callbackTagName both stay null. Parsed
        // JSON without the key gives an empty tag name.
        if (jsonString != null && jsonString.length() > 0) {
            try {
                this.json = new JSONObject(jsonString);
                this.callbackTagName = this.json.optString(callbackTagNameKey, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCallbackTagName() {
        return callbackTagName;
    }

    public JSONObject getJson() {
        return json;
    }
}
