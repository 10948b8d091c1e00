/*
 * Uploads one accident photo held by a CarAccUploadViewModel as a multipart form and reports the
 * outcome through UploadFilesnHttpCallBack. uploadImage builds the form from the model's server
 * key, token and JPEG bytes and posts it on a fresh HTTPClient. UploadResponseCallback then turns
 * the HTTP result into onSuccess with the parsed JSON body (tag 1) or onError (tag 2, empty
 * message). The same view model is handed back in every callback, so a caller running several
 * uploads can tell which one finished.
 */
package eltelor.android.view.h5.manager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

import eltelor.android.view.h5.model.CarAccUploadViewModel;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.network.httpclient.HTTPClient;

public class CarAccidentHttpManager {

    private static CarAccidentHttpManager instance = null;

    /**
     * Lazily creates the single instance, with the class lock taken only while it is still null.
     */
    public static CarAccidentHttpManager getInstance() {
        if (instance == null) {
            synchronized (CarAccidentHttpManager.class) {
                if (instance == null) {
                    instance = new CarAccidentHttpManager();
                }
            }
        }
        return instance;
    }

    public void uploadImage(CarAccUploadViewModel carAccUploadViewModel, UploadFilesnHttpCallBack uploadImagesHttpCallBack) {
        // Proceeds only when the model and its image bytes are both non-null. Otherwise it returns
        // without calling either callback.
        if (carAccUploadViewModel != null && (carAccUploadViewModel == null || carAccUploadViewModel.getToByteImageServerData() != null)) {
            HTTPClient httpClient = HTTPClient.newInstance();

            final String apiUrl = "";
            Logger.logDebug("sendUploadImage===baseUrl====" + apiUrl);

            // FORM type makes the body multipart/form-data, so the key and token travel as plain
            // fields next to the file part.
            final MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
            httpClient.addFormField(multipartBuilder, "key", carAccUploadViewModel
                    .getServerKey());

            httpClient.addFormField(multipartBuilder, "token", carAccUploadViewModel
                    .getServicetoken());


            Logger.logDebug("sendUploadImage===request==== imageType  " + carAccUploadViewModel.getImagetype() + "  carAccUploadViewModel.getImagetype  " + carAccUploadViewModel.getImagetype() + "  LocalFilePath " + carAccUploadViewModel.getLocalFilePath() + " getServerKey " + carAccUploadViewModel.getServerKey() + " getServicetoken " + carAccUploadViewModel
                    .getServicetoken() + " getToByteImageServerData " + carAccUploadViewModel.getToByteImageServerData());

            // The image bytes are sent under the field name "file", with the filename "file" and a
            // JPEG media type.
            httpClient.addFormPart(multipartBuilder, "file", "file", RequestBody.create(MediaType.parse("image/JPEG"), carAccUploadViewModel
                    .getToByteImageServerData()));

            try {
                // Exceptions thrown while starting the post are only printed, so the caller hears
                // nothing in that case.
                httpClient.postMultipart(apiUrl, multipartBuilder,
                        new UploadResponseCallback(this, uploadImagesHttpCallBack, carAccUploadViewModel));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public abstract interface UploadFilesnHttpCallBack {

        public abstract void onSuccess(int tag, JSONObject jsonObject, CarAccUploadViewModel carAccUploadViewModel);

        public abstract void onError(int tag, String msg, CarAccUploadViewModel carAccUploadViewModel);
    }

    /**
     * Holds the model from the request that created it, so every reply or failure is reported
     * against the right upload.
     */
    static class UploadResponseCallback implements Callback {
        final CarAccidentHttpManager manager;
        final UploadFilesnHttpCallBack uploadImagesHttpCallBack;
        final CarAccUploadViewModel carAccUploadViewModel;

        UploadResponseCallback(CarAccidentHttpManager manager,
                UploadFilesnHttpCallBack uploadImagesHttpCallBack,
                CarAccUploadViewModel carAccUploadViewModel) {
            this.manager = manager;
            this.uploadImagesHttpCallBack = uploadImagesHttpCallBack;
            this.carAccUploadViewModel = carAccUploadViewModel;
        }

        @Override
        public void onResponse(Response response) {
            try {
                // Each failure path below reports tag 2 with an empty message, so callers cannot
                // tell the causes apart by arguments.
                if (response == null) {
                    if (uploadImagesHttpCallBack != null)
                        this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
                } else {
                    int code = response.code();
                    // Status 200, 579 and 614 are all treated as success and go on to parse the
                    // body. Any other code, such as 404, goes straight to onError.
                    if ((code == HttpURLConnection.HTTP_OK) || (code == 579)
                            || (code == 614)) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String result = new String(body.bytes(), "");
                            if (this.uploadImagesHttpCallBack != null) {
                                // JSON parsing happens only when a listener exists; a parse
                                // failure falls to the catch and becomes onError.
                                JSONObject json = new JSONObject(result);
                                this.uploadImagesHttpCallBack.onSuccess(1, json, this.carAccUploadViewModel);
                            }
                            Logger.logInfo(result + "");
                        } else {
                            if (this.uploadImagesHttpCallBack != null)
                                this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
                        }
                    } else {
                        if (this.uploadImagesHttpCallBack != null)
                            this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading or parsing the reply is turned into onError, so the
                // listener always hears once from a delivered response.
                if (this.uploadImagesHttpCallBack != null)
                    this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // Network-level failures produce the same onError as a bad status, with tag 2 and an
            // empty message.
            if (this.uploadImagesHttpCallBack != null)
                this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
        }
    }
}
