/*
 * Writes a warning to the Android log under the PullToRefresh tag, telling the caller to replace
 * an old attribute name with a new one.
 */
package eltelor.android.view.widget.pulltorefresh.internal;

import android.util.Log;

/**
 * 过期的log
 */
public class DeprecationLogger {
	static final String TAG = "PullToRefresh";
	
	public DeprecationLogger() {
	}

	/**
	 * 输出元素过期属性
	 * @param oldAttr 过期的属性名
	 * @param newAttr 替代的属性名
	 */
	public static void logDeprecatedAttr(String oldAttr, String newAttr) {
		Log.w(TAG, "You're using the deprecated " + oldAttr + " attr, " +
				"please switch over to " + newAttr);
	}

}
