/*
 * Builds the script-bridge handler for image upload. When called, it starts ImageUploader and
 * answers the page through the callback. A failure sends {"state":"fail","data":{}} with false. A
 * success sends {"data":{"images":[...]}} with true, where toJsonArray turns each upload result
 * into an object with id, key and response.
 */
package eltelor.android.view.upload;

import java.util.List;

import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.imageupload.ImageUploader;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.model.LCBUploadResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadResultFactory {

    /**
     * A null or empty list returns an empty array. If putting a field throws partway through, the
     * error is logged and only the entries added so far are returned.
     */
    private JSONArray toJsonArray(List<LCBUploadResult> results) {
        JSONArray arrarys = new JSONArray();
        if (results == null || results.size() == 0) {
            return arrarys;
        }

        try {
            JSONObject jsonObject = null;
            for (LCBUploadResult imageInfo : results) {
                jsonObject = new JSONObject();
                jsonObject.put("id", imageInfo.id);
                jsonObject.put("key", imageInfo.key);
                jsonObject.put("response",imageInfo.response);
                arrarys.put(jsonObject);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return arrarys;
    }
    public H5Plugin.JsHandler createUploadHandler() {
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object param, final H5Plugin.JsCallback callback) {
                try {
                    ImageUploader.getInstance().uploadImages(new UploadResultCallback(){
                        @Override
                        public void onUploadFailed() {
                            try {
                                // The failure reply always has the same shape, an empty data
                                // object, whatever caused the failure.
                                JSONObject boject = new JSONObject();
                                boject.put("state", "fail");
                                boject.put("data", new JSONObject());
                                if (null != callback){
                                    callback.respond(boject,false);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onUploadSuccess(List<LCBUploadResult> upUrlList) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject object = new JSONObject();
                                // putOpt would skip a null value, but toJsonArray always returns
                                // an array, so "images" is always present, possibly empty.
                                object.putOpt("images", toJsonArray(upUrlList));
                                jsonObject.put("data", object);
                                Logger.logError(" onStringSuccess "+jsonObject.toString());
                                if (null != callback){
                                    callback.respond(jsonObject,true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If building the success reply throws, the page gets a null body
                                // flagged false, unlike the structured body used on upload
                                // failure.
                                if (null != callback){
                                    callback.respond(null,false);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the upload is only printed, and the
                    // callback is never answered on that path.
                    e.printStackTrace();
                }
            }
        };
    }
}
