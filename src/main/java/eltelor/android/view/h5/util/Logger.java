/*
 * Wraps android.util.Log and drops every message unless AppSession.isDebugInitialized is true. The
 * plain level methods log under TAG and append the caller's class, method and line through
 * buildLogMessage. The exception variants log under the tag EXCEPTION and print the throwable's
 * stack trace.
 */
package eltelor.android.view.h5.util;

import android.util.Log;

import eltelor.android.view.AppSession;

public class Logger {

	private static final String TAG = "Eltelor";

	/**
	 * Frame 0 is this method and frame 1 the public log method, so index 2 is that method's
	 * caller. Called from any other depth, it would report the wrong frame. Output looks like
	 * msg\t#com.x.Foo.bar()|:42.
	 */
	private static String buildLogMessage(String message) {

		// 设置日志

		StackTraceElement stackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];

		String callerClass = stackTraceElement.getClassName();

		String callerMethod = stackTraceElement.getMethodName();

		int callerLineNumber = stackTraceElement.getLineNumber();

		StringBuilder toReturn = new StringBuilder();

		toReturn.append(message);

		toReturn.append("\t");

		toReturn.append("#");

		toReturn.append(callerClass);

		toReturn.append(".");

		toReturn.append(callerMethod);

		toReturn.append("()");

		toReturn.append("|:");

		toReturn.append(callerLineNumber);

		return toReturn.toString();

	}

	public static void logDebug(String message) {

		if (AppSession.isDebugInitialized) {

			Log.d(TAG, buildLogMessage(message));

		}

	}

	public static void logError(String message) {

		if (AppSession.isDebugInitialized) {

			Log.e(TAG, buildLogMessage(message));

		}

	}

	public static void logErrorTrace(String message) {
		if (AppSession.isDebugInitialized) {

			Log.e(TAG, buildLogMessage(message));

		}

	}

	public static void logException(String msg, Throwable t) {

		if (AppSession.isDebugInitialized) {

			// Log receives only msg followed by "]"; the throwable goes to standard error through
			// printStackTrace.
			Log.e("EXCEPTION", "" + msg + "]");

			t.printStackTrace();

		}

	}

	public static void logErrorException(String msg, Throwable t) {

		if (AppSession.isDebugInitialized) {

			// Unlike the other exception variants, this one also passes t to Log.e, so the trace
			// appears in the log itself.
			Log.e("EXCEPTION", "" + msg + "]", t);

			t.printStackTrace();

		}

	}

	public static void logInfo(String message) {

		if (AppSession.isDebugInitialized) {

			Log.i(TAG, buildLogMessage(message));

		}

	}

	public static void logInfoException(String msg, Throwable t) {

		if (AppSession.isDebugInitialized) {

			Log.e("EXCEPTION", "" + msg + "]");

			t.printStackTrace();

		}

	}

	public static void logInfoWithTag(String tag, String message) {
		if (AppSession.isDebugInitialized) {
			Log.i(tag, message);
		}
	}

	public static void logVerbose(String message) {

		if (AppSession.isDebugInitialized) {

			Log.v(TAG, buildLogMessage(message));

		}

	}

	public static void logVerboseException(String msg, Throwable t) {

		if (AppSession.isDebugInitialized) {

			Log.e("EXCEPTION", "" + msg + "]");

			t.printStackTrace();

		}

	}

	public static void logWarning(String message) {

		if (AppSession.isDebugInitialized) {

			Log.w(TAG, buildLogMessage(message));

		}

	}

	public static void logWarningException(String msg, Throwable t) {

		if (AppSession.isDebugInitialized) {

			Log.e("EXCEPTION", "" + msg + "]");

			t.printStackTrace();

		}

	}

	public static void logWarningThrowable(Throwable t) {

		if (AppSession.isDebugInitialized) {

			Log.w(TAG, t);

		}
	}
}
