package eltelor.android.view.h5.manager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import eltelor.android.view.h5.model.NativeSettingModel;
import eltelor.android.view.h5.util.Logger;

import org.json.JSONObject;

class AppUpdateManager$2 implements Callback {
	final AppUpdateManager manager;
	final AppUpdateManager$NativeSettingHttpCallBack callBack;

	AppUpdateManager$2(AppUpdateManager manager,
			AppUpdateManager$NativeSettingHttpCallBack callBack) {
		this.manager = manager;
		this.callBack = callBack;
	}

	@Override
	public void onFailure(Request request, IOException e) {
		Logger.logDebug("AppUpdateManager:getNativeSetting ERRO");
	}

	@Override
	public void onResponse(Response response) throws IOException {
		ResponseBody body = response.body();
		String result = new String(body.bytes(), "utf-8");
		try {
			JSONObject resultJson = new JSONObject(result);
			Logger.logDebug("getNativeSetting: " + resultJson);
			if (resultJson.optInt("statusCode") == 200) {
				result = resultJson.optString("result");
				NativeSettingModel settingModel = this.manager.parseNativeSetting(result);
				if (this.callBack != null)
					this.callBack.onSuccess(1, settingModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.callBack != null)
				this.callBack.onError(1, e.toString());
		} finally {
			body.close();
		}
	}
}
