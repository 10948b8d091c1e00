package eltelor.android.view.h5.manager;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import eltelor.android.view.h5.model.CarAccUploadViewModel;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.network.httpclient.HTTPClient;

public class CarAccidentHttpManager {

    private static CarAccidentHttpManager instance = null;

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

    public void uploadImage(CarAccUploadViewModel carAccUploadViewModel, CarAccidentHttpManager$UploadFilesnHttpCallBack uploadImagesHttpCallBack) {
        if (carAccUploadViewModel != null && (carAccUploadViewModel == null || carAccUploadViewModel.getToByteImageServerData() != null)) {
            HTTPClient httpClient = HTTPClient.newInstance();

            final String apiUrl = "";
            Logger.logDebug("sendUploadImage===baseUrl====" + apiUrl);

            final MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
            httpClient.addFormField(multipartBuilder, "key", carAccUploadViewModel
                    .getServerKey());

            httpClient.addFormField(multipartBuilder, "token", carAccUploadViewModel
                    .getServicetoken());


            Logger.logDebug("sendUploadImage===request==== imageType  " + carAccUploadViewModel.getImagetype() + "  carAccUploadViewModel.getImagetype  " + carAccUploadViewModel.getImagetype() + "  LocalFilePath " + carAccUploadViewModel.getLocalFilePath() + " getServerKey " + carAccUploadViewModel.getServerKey() + " getServicetoken " + carAccUploadViewModel
                    .getServicetoken() + " getToByteImageServerData " + carAccUploadViewModel.getToByteImageServerData());

            httpClient.addFormPart(multipartBuilder, "file", "file", RequestBody.create(MediaType.parse("image/JPEG"), carAccUploadViewModel
                    .getToByteImageServerData()));

            try {
                httpClient.postMultipart(apiUrl, multipartBuilder,
                        new CarAccidentHttpManager$1(this, uploadImagesHttpCallBack, carAccUploadViewModel));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
