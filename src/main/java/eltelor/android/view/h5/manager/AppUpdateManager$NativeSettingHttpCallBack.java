package eltelor.android.view.h5.manager;

import eltelor.android.view.h5.model.NativeSettingModel;

public abstract interface AppUpdateManager$NativeSettingHttpCallBack {
	public abstract void onError(int httpTag, String msg);

	public abstract void onSuccess(int httpTag, NativeSettingModel model);
}
