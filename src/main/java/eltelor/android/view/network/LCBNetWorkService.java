/*
 * Runs a background Android service that collects network error traces as files in a cache
 * directory and later uploads them. Callers start it with one of three actions: a ping trace, an
 * H5 error message or a ping of fixed hosts. Each produces text that saveTrace writes on a pool
 * thread as a .txt or .ajax file. A self-reposting task on a HandlerThread scans the directory
 * every two seconds. It keeps at most 1000 files and uploads .txt traces, but only while the
 * connectivity receiver reports the network as available.
 */
package eltelor.android.view.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.ping.PingListener;
import eltelor.android.view.network.ping.PingRunner;
import eltelor.android.view.network.ping.PingTester;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LCBNetWorkService extends Service {

	private static final String TAG = "LCBNetWorkService ";

	public static final String ACTION_NETWORK_TRACE = "lcb.intent.action.network.trace";
	public static final String ACTION_PING = "lcb.intent.action.ping";
	private static final String TRACE_DIR_NAME = "trace";

	public static final String ACTION_H5_ERROR_MESSAGE = "lcb.intent.action.h5.error.message";
	public static final String EXTRA_ERROR_TIME = "extra_error_time";
	public static final String EXTRA_ERROR_MSG = "extra_error_msg";
	public static final String EXTRA_AJAX_URL = "extra_ajax_url";
	private static final String AJAX_SUFFIX = ".ajax";

	private static final long TRACE_INTERVAL_MS = 2000;
	private static final int THREAD_POOL_SIZE = 20;
	private static final int MAX_TRACE_FILES = 1000;

	/**
	 * Counts ping output lines for each thread. Pool threads are reused, so the count carries over
	 * between PingTraceThread tasks that run on the same worker.
	 */
	protected ThreadLocal<Integer> pingCounter = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};

	private ConnectivityManager connectivityManager;
	private NetworkChangeReceiver receiver;

	/**
	 * Written only by NetworkChangeReceiver. It stays false until a connectivity broadcast has
	 * been handled, and until then uploads and ping traces are skipped.
	 */
	private boolean networkAvailable;


	private ExecutorService executor;

	static File getTraceDir() {
		return CacheDirectory.getTraceDir();
	}

	private Handler traceHandler;
	private HandlerThread traceThread;

	public static final String HOST_QQ = "www.qq.com";
	public static final String HOST_TAOBAO = "www.taobao.com";
	public static final String HOST_BAIDU = "www.baidu.com";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before initialize has fetched the ConnectivityManager are
			// ignored.
			if (!(intent == null || connectivityManager == null)) {
				String action = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					// A network that is still connecting already counts as available here.
					networkAvailable = (info != null) && info.isAvailable() && info.isConnectedOrConnecting();
				}
			}
		}
	}

	/**
	 * Parses the argument's toString() as JSON and throws JSONException if that text is not valid
	 * JSON. Missing keys give an empty string or 0 through opt*, and the online flag is read when
	 * the report is made, not when the error happened.
	 */
	public static void reportJsonError(Object localJsonObject) throws JSONException {
		JSONObject errorObject = new JSONObject(localJsonObject.toString());
		String reqUrl = errorObject.optString("ajaxUrl");
		String errorMsg = errorObject.optString("errorMsg");
		long timeStamp = errorObject.optLong("err_time");
		EventTracker2.reportAjaxError(reqUrl, errorMsg, timeStamp, NetworkStateUtil.isNetworkConnected());
	}

	private void initialize() {
		registerNetworkReceiver();

		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		// The null checks make a repeated call reuse the existing looper thread and handler rather
		// than starting new ones.
		if (traceThread == null) {
			traceThread = new HandlerThread("traceLooper");
			traceThread.start();
		}
		if (traceHandler == null) {
			traceHandler = new Handler(traceThread.getLooper());
		}
		// Must run after traceHandler is set, because the first post goes straight to it.
		schedulePeriodicTrace();
	}

	private void schedulePeriodicTrace() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		// The first scan runs as soon as the looper picks up the post. Each run then reposts the
		// same runnable, giving one scan every 2000 ms until the thread quits.
		traceHandler.post(new Runnable() {

			@Override
			public void run() {
				processLatestTrace();
				traceHandler.postDelayed(this, TRACE_INTERVAL_MS);
			}

		});
	}

	private void processLatestTrace() {
		// Failures are printed and swallowed so that the next scheduled scan still runs.
		try {
			List<File> traces = getTraceFiles();
			if (CollectionUtils.isNotEmpty(traces)) {
				for (File trace : traces) {
					processTraceFile(trace, trace.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<File> listTraceFiles() {
		File traceDir = getTraceDir();
		if (traceDir.isDirectory()) {
			// Both .ajax and .txt files are listed, but processTraceFile acts only on .txt names.
			File[] traces = traceDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(AJAX_SUFFIX)
							|| filename.endsWith(TXT_SUFFIX);
				}
			});
			if (traces != null) {
				List<File> traceArray = Arrays.asList(traces);
				sortByModifiedTime(traceArray);
				return traceArray;
			}
		}
		// Returns null when the trace directory does not exist or cannot be listed.
		return null;
	}

	public List<File> getTraceFiles() {
		List<File> traces = listTraceFiles();
		// The list is sorted newest first, so indexes from 1000 upward are the oldest files. With
		// 1005 files the five oldest are deleted, while the returned list still holds all 1005
		// entries.
		if (!CollectionUtils.isEmpty(traces) && traces.size() > 1000) {
			for (int i = MAX_TRACE_FILES; i < traces.size(); i++) {
				traces.get(i).delete();
			}
		}
		return traces;
	}

	private static final String TXT_SUFFIX = ".txt";

	private void processTraceFile(File file, String name) {
		try {
			if (name.endsWith(TXT_SUFFIX)) {
				String result = FileUtils.readFile(file);

				// A .txt file with content is uploaded and deleted only while online; otherwise it
				// stays for a later scan. An empty file is deleted at once.
				if (!StringUtils.isEmpty(result)) {
					if (networkAvailable) {
						reportTrace(result);
						file.delete();
					}
				} else {
					file.delete();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 原生请求失败时上报（与 h5 的 ajax 错误同一类事件）
	 */
	public static void reportRequestFailure(String url, String errorMsg, long errorTime, boolean online) {
		EventTracker2.reportAjaxError(url, errorMsg, errorTime, online);
	}

	public static void reportTrace(String result) {
		EventTracker2.reportError(result);
	}

	private void handleErrorIntent(Intent intent) {
		if (intent != null) {
			// The error time defaults to 0 when the extra is absent.
			long error_time = intent.getLongExtra(EXTRA_ERROR_TIME, 0);
			String url = intent.getStringExtra(EXTRA_AJAX_URL);
			String errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
			saveTrace(error_time, url, errorMsg);
		}
	}

	private void sortByModifiedTime(List<File> traceArray) {
		Collections.sort(traceArray, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				// newest first
				long time1 = file1.lastModified();
				long time2 = file2.lastModified();
				// Compares explicitly instead of subtracting, so large time differences cannot
				// overflow the int result.
				return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
			}
		});
	}

	private void startPingTrace() {
		if (networkAvailable) {
			// The result is stored only if the network is still up when the ping finishes. It is
			// saved with an empty url, so it becomes a .txt trace that the periodic scan uploads.
			PingListener listener = new PingListener() {
				@Override
				public void onResult(String result) {
					if (networkAvailable) {
						saveTrace(0, "", result);
					}
				}

				@Override
				public void onProgress(String result) {

				}
			};
			PingRunner pingRunner = new PingRunner(listener);
			pingRunner.setVerbose(false);
			pingRunner.setShowDetail(false);
			// Started with an empty argument array, so the runner's own defaults choose what to
			// ping.
			pingRunner.start(new String[0]);
		}
	}

	private void unregisterNetworkReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Clearing the field keeps a second call from unregistering the same receiver twice.
			receiver = null;
		}
	}

	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before the ConnectivityManager is fetched in initialize; onReceive guards
		// against that gap.
		receiver = new NetworkChangeReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
		if (traceThread != null) {
			traceThread.quit();
		}
		if (traceHandler != null) {
			traceHandler.removeCallbacks(null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents with any other action, or null intents after a restart, are passed on to the
		// default handling without work.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_NETWORK_TRACE.equals(action)) {
				startPingTrace();
			} else if (ACTION_H5_ERROR_MESSAGE.equals(action)) {
				handleErrorIntent(intent);
			} else if (ACTION_PING.equals(action)) {
				runPingTask();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void runPingTask() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
		executor.submit(new PingTraceThread());
	}

	/**
	 * Submitted to the executor as a plain Runnable, so it never starts its own thread.
	 */
	private class PingTraceThread extends Thread {
		private StringBuilder output = new StringBuilder("");

		@Override
		public void run() {
			PingTester pingTester = new PingTester(new PingTester.PingCallback() {
				@Override
				public void onPingLine(String s) {
                    int count = pingCounter.get();
					pingCounter.set(count + 1);
					output.append(s).append("\n");
					// Output is never cleared, so every third line saves the whole text so far.
					// After 3 lines one file holds 3 lines, and after 6 lines a second file holds
					// all 6.
					if ((count + 1) % 3 == 0) {
						String pingResult = output.toString();
						saveTrace(0, "", pingResult);
					}
				}
			}, 1);
			pingTester.ping(HOST_QQ, false);
			pingTester.ping(HOST_TAOBAO, false);
			pingTester.ping(HOST_BAIDU, false);
		}
	}

	public static void startTraceService() {
		try {
			Context context = BaseApplication.getAppContext();
			Intent serviceIntent = new Intent(context, LCBNetWorkService.class);
			serviceIntent.setAction(LCBNetWorkService.ACTION_NETWORK_TRACE);
			// Exceptions, for example when the service cannot be started, are printed and
			// swallowed.
			context.startService(serviceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used as a Runnable on the executor. An empty url writes the content to a .txt file named by
	 * the current time. Any other url writes an .ajax file named by the error timestamp, holding
	 * the url, the timestamp and the content on separate lines.
	 */
	private class TraceWriterThread extends Thread {

		private long timestamp;
		private String url;
		private String content;

		TraceWriterThread(long timestamp, String url, String content) {
			this.timestamp = timestamp;
			this.url = url;
			this.content = content;
		}

		@Override
		public void run() {
			File traceDir = getTraceDir();
			if (StringUtils.isEmpty(url)) {
				String txtTimeStamp = System.currentTimeMillis() + TXT_SUFFIX;
				FileUtils.writeFile(new File(traceDir, txtTimeStamp), content);
			} else {
                String fileName = timestamp + AJAX_SUFFIX;
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {
                    fw = new FileWriter(new File(traceDir, fileName));
                    bw = new BufferedWriter(fw);
                    bw.write(url);
                    bw.newLine();
                    bw.write(String.valueOf(timestamp));
                    bw.newLine();
                    bw.write(content);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The buffered writer is closed first so that it flushes into the FileWriter
                    // before that writer is closed.
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                        if (fw != null) {
                            fw.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
	}

	void saveTrace(long timestamp, String url, String content) {
		// Empty content is dropped without creating a file.
		if (!StringUtils.isEmpty(content)) {
			if (executor == null) {
				executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
			}
			executor.execute(new TraceWriterThread(timestamp, url, content));
		}
	}

}
