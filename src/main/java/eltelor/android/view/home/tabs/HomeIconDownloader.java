/*
 * Downloads one tab icon over HTTP and writes its bytes into the app's private files directory, as
 * a Callable task. call runs downloadIcon and then saveIcon, whose file name comes from
 * buildIconFileName using the model's index and selected flag. Download and save failures are
 * logged to SensorsTracker and come back as a false result.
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
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.IoUtils;

public class HomeIconDownloader implements Callable<Boolean> {
    /**
     * Icon this task fetches: its downloadUrl is the source, and its index and selected flag
     * decide the destination file.
     */
    private HomeIconModel icon;

    public HomeIconDownloader(HomeIconModel icon) {
        this.icon = icon;
    }


    /**
     * 命名格式: 索引_选择状态(selected/unselected)
     */
    private static String buildIconFileName(int index, boolean isSelect) throws IOException {
        // Only a non-negative index produces a name; for example, index 2 with isSelect true gives
        // "2_selected", so each index keeps a separate file for each state.
        if (index >= 0) {
            return index + "_" + (isSelect ? "selected" : "unselected");
        }
        return "";
    }

    /**
     * Returns the whole response body, or null when the URL is empty, the status is not 200, or
     * any exception occurs. Exceptions are logged here instead of reaching the caller, and the
     * connection is disconnected in finally.
     */
    private static byte[] downloadIcon(String url) throws Exception {
        HttpURLConnection urlConnection = null;
        byte[] bytes = null;
        try {
            if (!StringUtils.isEmpty(url)) {
                URL url1 = new URL(url);
                urlConnection = (HttpURLConnection) url1.openConnection();
                // Both timeouts are 30 seconds, given in milliseconds.
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setReadTimeout(30 * 1000);
                urlConnection.setRequestMethod("GET");

                InputStream stream = urlConnection.getInputStream();
                if (urlConnection.getResponseCode() == 200) {
                    bytes = IoUtils.readBytes(stream);
                } else {
                    SensorsTracker.logWarn("10000", HomeIconDownloader.class.getSimpleName(), urlConnection.getResponseMessage());
                }
            }
        } catch (Exception e) {
            SensorsTracker.logInfo("10000", HomeIconDownloader.class.getSimpleName(), e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bytes;
    }

    private static boolean saveIcon(byte[] bytes, HomeIconModel iconInfo) {

        File iconFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            String fileName = buildIconFileName(iconInfo.index, iconInfo.selected);
            iconFile = new File(BaseApplication.getInstance().getFilesDir(), fileName);
            // Opening the stream replaces any earlier file of the same name, so a new download
            // overwrites the previous icon for that index and state.
            fileOutputStream = new FileOutputStream(iconFile);
            fileOutputStream.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();

            // Removes a partly written file so a failed write leaves no truncated icon behind; the
            // stream itself is closed in finally on both paths.
            if (iconFile != null && iconFile.exists()) {
                iconFile.delete();
            }
            return false;
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override
    public Boolean call() throws Exception {
        Resources resources = BaseApplication.getInstance().getResources();
        try {
            byte[] iconDatas = downloadIcon(icon.downloadUrl);
            // An empty body counts as a download failure, the same as null.
            if (iconDatas != null && iconDatas.length > 0) {
                if (saveIcon(iconDatas, icon)) {
                    return true;

                } else {
                    SensorsTracker.logInfo("10000", HomeIconDownloader.class.getSimpleName(), resources.getString(R.string.log_save_icon_fail) + icon.downloadUrl);
                }

            } else {
                SensorsTracker.logInfo("10000", HomeIconDownloader.class.getSimpleName(), resources.getString(R.string.log_download_icon_fail) + icon.downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SensorsTracker.logInfo("10000", HomeIconDownloader.class.getSimpleName(), resources.getString(R.string.log_download_icon_fail) + icon.downloadUrl);

        }
        // Reached on every path that did not save the icon, so the task's result is true only
        // after a successful write.
        return false;
    }
}
