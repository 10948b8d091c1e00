/*
 * Tracks server time: setServerTime records the server value and the local sync moment.
 * getCurrentCalendar adds local elapsed time to the server value only when useServerTime is false.
 */
package eltelor.android.view.h5.util;

import java.util.Calendar;

public class ServerClock {

	private static long localSyncTime;

	private static boolean synced;

	private static boolean useServerTime = true;

	private static long serverTime;

	public static Calendar getCurrentCalendar() {

		// 返回当前用户时间

		Calendar toReturn = DateUtil.getCalendar();

		if (!useServerTime) {

			long timeNow = (serverTime + (System.currentTimeMillis() - localSyncTime));

			toReturn.setTimeInMillis(timeNow);

		}

		return toReturn;

	}

	public static void setServerTime(long serverTime) {

		ServerClock.serverTime = serverTime;

		synced = true;

		localSyncTime = System.currentTimeMillis();

		// Set false once the clocks differ by more than 60000 ms, for example 61000 ms; nothing
		// sets it back to true.
		if (Math.abs(localSyncTime - ServerClock.serverTime) > (60 * 1000)) {

			useServerTime = false;

		}

	}

	public static boolean isSynced() {

		return synced;

	}

}
