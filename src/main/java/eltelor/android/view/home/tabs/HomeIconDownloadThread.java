/*
 * Downloads one home tab icon and stores it in the app's private files directory, and runs as a
 * Callable so an executor can hand back the result. call delegates to download, which fetches the
 * bytes over HTTP and then writes them to a file named from the model's index and selected state.
 * Failures inside download are reported through SensorsEvent.trackError with code "10000" and end
 * in false.
 */
package eltelor.android.view.home.tabs;

import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.event.SensorsEvent;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.IoUtils;

public class HomeIconDownloadThread implements Callable {

	private HomeIconModel model;

	@Override
	public Object call() throws Exception {
		return download();
	}
	
	public HomeIconDownloadThread(HomeIconModel model) {
		this.model = model;
	}

	private static byte[] downloadBytes(String downLoadUrl) throws Exception {
		HttpURLConnection conn = null;
		int status_Code; // 请求返回的状态码
		try {
			// An empty URL skips the request and yields null, which download reports as a failed
			// download.
			if (!StringUtils.isEmpty(downLoadUrl)) {
				URL httpUrl = new URL(downLoadUrl);
				conn = (HttpURLConnection) httpUrl.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				// getInputStream throws for error statuses, so those responses end in the catch
				// block. A success code other than 200 falls through to null.
				InputStream is = conn.getInputStream();
				status_Code = conn.getResponseCode();
				if (status_Code == 200) {
					return IoUtils.readBytes(is);
				}
			}
		} catch (Exception e) {
			SensorsEvent.trackError("10000", HomeIconDownloadThread.class
					.getSimpleName(), e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	private static String buildIconFileName(int index, boolean selected) throws IOException {
		if (index < 0) {
			return "";
		}
		// Example: index 2 and selected give "2_selected", and the same tab's unselected icon goes
		// to "2_unselected". A new download overwrites the old file, because FileOutputStream
		// truncates it.
		return index + "_" + (selected ? "selected" : "unselected");
	}
	
	private static boolean saveIcon(byte[] data, HomeIconModel model) {
		File ret = null;
		FileOutputStream fos = null;
		try {
			String fileName = buildIconFileName(model.index, model.selected);
			ret = new File(BaseApplication.getInstance().getFilesDir(), fileName);
			fos = new FileOutputStream(ret);
			fos.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write may leave a partial file, so the file is deleted before false is
			// returned.
			if (ret != null && ret.exists()) {
				ret.delete();
			}
			return false;
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}
	
	public Boolean download() throws Exception {
		Resources res = BaseApplication.getInstance().getResources();
		try {
			byte[] data = downloadBytes(model.downloadUrl);
			// An empty body counts as a failure, just as null does.
			if (data != null && data.length > 0) {
				boolean ret = saveIcon(data, model);
				if (ret) {
					return true;
				} else {
					SensorsEvent.trackError("10000",
							HomeIconDownloadThread.class.getSimpleName(), res
									.getString(R.string.log_save_icon_fail) +
									model.downloadUrl);
				}
			} else {
				SensorsEvent.trackError("10000",
						HomeIconDownloadThread.class.getSimpleName(), res
								.getString(R.string.log_download_icon_fail) +
								model.downloadUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SensorsEvent.trackError("10000",
					HomeIconDownloadThread.class.getSimpleName(), res
							.getString(R.string.log_download_icon_fail) +
							model.downloadUrl);
		}
		return false;
	}

}
