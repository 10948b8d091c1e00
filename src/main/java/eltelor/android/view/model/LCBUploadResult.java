/*
 * Upload outcome made of an id, a key and the raw JSON response.
 */
package eltelor.android.view.model;

import org.json.JSONObject;

public class LCBUploadResult {
    public String id;
    public String key;
    public JSONObject response;
}
