package eltelor.android.view.h5.manager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import eltelor.android.view.h5.model.CarAccUploadViewModel;
import eltelor.android.view.h5.util.Logger;

import org.json.JSONObject;

class CarAccidentHttpManager$1 implements Callback {
	final CarAccidentHttpManager manager;
	final CarAccidentHttpManager$UploadFilesnHttpCallBack uploadImagesHttpCallBack;
	final CarAccUploadViewModel carAccUploadViewModel;

	CarAccidentHttpManager$1(CarAccidentHttpManager manager,
			CarAccidentHttpManager$UploadFilesnHttpCallBack uploadImagesHttpCallBack,
			CarAccUploadViewModel carAccUploadViewModel) {
		this.manager = manager;
		this.uploadImagesHttpCallBack = uploadImagesHttpCallBack;
		this.carAccUploadViewModel = carAccUploadViewModel;
	}

	@Override
	public void onResponse(Response response) {
		try {
            if (response == null) {
                if (uploadImagesHttpCallBack != null)
                    this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
            } else {
                int code = response.code();
                if ((code == HttpURLConnection.HTTP_OK) || (code == 579)
                        || (code == 614)) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String result = new String(body.bytes(), "");
                        if (this.uploadImagesHttpCallBack != null) {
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
			if (this.uploadImagesHttpCallBack != null)
				this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Request request, IOException e) {
		if (this.uploadImagesHttpCallBack != null)
			this.uploadImagesHttpCallBack.onError(2, "", this.carAccUploadViewModel);
	}
}
