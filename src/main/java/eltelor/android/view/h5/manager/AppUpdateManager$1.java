package eltelor.android.view.h5.manager;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.SharePreferenceUtil;

import org.json.JSONObject;

class AppUpdateManager$1 implements Callback {
	final AppUpdateManager manager;
	final AppUpdateManager$onUpdateCallback callback;

	AppUpdateManager$1(AppUpdateManager manager, AppUpdateManager$onUpdateCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onFailure(Request request, IOException e) {
		Logger.logDebug("AppUpdateManager:" + e.toString());
	}

	@Override
	public void onResponse(Response response) throws IOException {
		try {
			String result = new String(response.body().bytes(), "utf-8");
			if (!StringUtils.isEmpty(result)) {
				Logger.logDebug("AppUpdateManager:================result================" + result);
				JSONObject resultJson = new JSONObject(result).optJSONObject("result");
				if (resultJson != null) {
					boolean hasUpdate = resultJson.optBoolean("update");
					resultJson = resultJson.optJSONObject("result");
					if (resultJson != null) {
						Logger.logDebug("AppUpdateManager:新版本安装包信息:" + resultJson.toString());
						this.manager.forceUpdate = resultJson.optBoolean("force");
						SharePreferenceUtil.setString(this.manager.context, "prefs_update_log",
								resultJson.optString("updateLog"));
						SharePreferenceUtil.setString(this.manager.context, "prefs_apk_md5",
								resultJson.optString("apkMd5"));
						SharePreferenceUtil.setBoolean(this.manager.context, "force_update", this.manager.forceUpdate);
						if (hasUpdate) {
							this.manager.downloadUrl = resultJson.optString("apkUrl");
							Logger.logDebug("AppUpdateManager:downloadUrl:" + this.manager.downloadUrl);
							if (this.callback != null)
								this.callback.onUpdateAvailable();
						} else {
							Logger.logDebug("AppUpdateManager:没有最新版本");
						}
					}
				}
			} else {
				Logger.logDebug("AppUpdateManager: response is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			response.body().close();
		}
	}
}
