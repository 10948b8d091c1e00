/*
 * Builds a JavaScript bridge handler that starts an image upload through the image manager
 * singleton and answers the page through the callback it is given. A successful upload becomes
 * {"data":{"images":[...]}}, with one object holding id, key and response for each result. A
 * failed upload becomes {"state":"fail","data":{}}, sent with the success flag false.
 */
package eltelor.android.view.h5.handlers;

import java.util.List;

import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.manager.Impl.ImageManager.QiNiuImageManager;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.model.LCBUploadResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 七牛上传
 */

public class UploadHandler {

    /**
     * Each call returns a new anonymous handler, and that handler keeps no fields of its own.
     */
    public H5Plugin.JsHandler createHandler() {
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object data, final H5Plugin.JsCallback callback) {
                try {
                    // The reply methods below run when the upload manager reports back, after
                    // handle has returned. For that reason callback is captured as final and
                    // null-checked before every reply.
                    QiNiuImageManager.getInstance().uploadImages(new UploadResultCallback() {
                        @Override
                        public void onUploadSuccess(List<LCBUploadResult> results) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject dataJson = new JSONObject();
                                // putOpt is given an array that is never null, so "images" is
                                // always present, even as [] for a null or empty result list.
                                dataJson.putOpt("images", toJsonArray(results));
                                jsonObject.put("data", dataJson);
                                Logger.logError(" onStringSuccess " + jsonObject.toString());
                                if (callback != null) {
                                    callback.respond(jsonObject, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If building the success reply throws, the page still gets a
                                // failed response with a null payload instead of no answer.
                                if (callback != null) {
                                    callback.respond(null,false);
                                }

                            }

                        }

                        @Override
                        public void onUploadFailed() {
                            try {
                                JSONObject errorJson = new JSONObject();
                                errorJson.put("state", "fail");
                                errorJson.put("data", new JSONObject());
                                if (callback != null) {
                                    callback.respond(errorJson, false);
                                }
                            } catch (Exception e) {
                                // If the failure reply cannot be built, nothing is sent to the
                                // page.
                                e.printStackTrace();

                            }

                        }
                    });

                } catch (Exception e) {
                    // An exception thrown while starting the upload is only printed, and the page
                    // gets no reply from this path.
                    e.printStackTrace();
                }
            }
        };


    }

    private JSONArray toJsonArray(List<LCBUploadResult> results) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list yields an empty array. An exception in the loop ends it, and the
        // entries added so far are returned.
        if (results != null && results.size() != 0) {
            try {
                for (LCBUploadResult result : results) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", result.id);
                    jsonObject.put("key", result.key);
                    jsonObject.put("response", result.response);
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                Logger.logError(e.toString());
            }
        }

        return jsonArray;
    }

}
