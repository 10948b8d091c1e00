package eltelor.android.view.h5.handlers;

import java.util.List;

import eltelor.android.view.h5.plugin.WVJBWebViewClient;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.manager.Impl.ImageManager.QiNiuImageManager;
import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.model.LCBUploadResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 七牛上传
 */

public class UploadHandler {

    public WVJBWebViewClient.WVJBHandler createHandler() {
        return new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void handle(Object data, final WVJBWebViewClient.WVJBResponseCallbackImpl callback) {
                try {
                    QiNiuImageManager.getInstance().upload(new UploadResultCallback() {
                        @Override
                        public void onSuccess(List<LCBUploadResult> results) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                JSONObject dataJson = new JSONObject();
                                dataJson.putOpt("images", toJsonArray(results));
                                jsonObject.put("data", dataJson);
                                LogUtil.e(" onStringSuccess " + jsonObject.toString());
                                if (callback != null) {
                                    callback.respond(jsonObject, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.respond(null,false);
                                }

                            }

                        }

                        @Override
                        public void onFailure() {
                            try {
                                JSONObject errorJson = new JSONObject();
                                errorJson.put("state", "fail");
                                errorJson.put("data", new JSONObject());
                                if (callback != null) {
                                    callback.respond(errorJson, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


    }

    private JSONArray toJsonArray(List<LCBUploadResult> results) {
        JSONArray jsonArray = new JSONArray();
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
                LogUtil.e(e.toString());
            }
        }

        return jsonArray;
    }

}
