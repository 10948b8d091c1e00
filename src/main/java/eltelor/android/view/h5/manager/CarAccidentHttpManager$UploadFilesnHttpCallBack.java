package eltelor.android.view.h5.manager;

import eltelor.android.view.h5.model.CarAccUploadViewModel;

import org.json.JSONObject;

public abstract interface CarAccidentHttpManager$UploadFilesnHttpCallBack {

    public abstract void onSuccess(int tag, JSONObject jsonObject, CarAccUploadViewModel carAccUploadViewModel);

    public abstract void onError(int tag, String msg, CarAccUploadViewModel carAccUploadViewModel);
}
