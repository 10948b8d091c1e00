/*
 * Reads whether external storage is mounted and how many bytes are free on it through Environment
 * and StatFs, and formats a byte count with a B, K, M or G suffix using 1024-based steps.
 */
package eltelor.android.view.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Helpers for external storage state, free space and readable sizes.
 */
public class StorageUtil {
	/**
	 * Shared instances: "#0" rounds to a whole number and "#0.#" keeps at most one decimal.
	 */
	private static DecimalFormat integerFormat = new DecimalFormat("#0");
	private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalSize() {
		long available = 0;
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(path.getPath());
			long blockSizeBytes = fs.getBlockSize();
			// Casting to long before multiplying keeps large block counts from overflowing int
			// arithmetic.
			available = (long) fs.getAvailableBlocks() * blockSizeBytes;
		}
		return available;
	}

	public static String formatSize(long sizeBytes, boolean wholeUnits) {
		DecimalFormat format;
		if (wholeUnits) {
			format = integerFormat;
		} else {
			format = decimalFormat;
		}
		String readableSize;
		// Zero is excluded here, so 0 falls into the next branch and prints "0K". 1536 bytes
		// prints "1.5K", or "2K" with wholeUnits.
		if (sizeBytes < 1024 && sizeBytes > 0) {
			readableSize = format.format((double) sizeBytes) + "B";
		} else if (sizeBytes < 1024 * 1024) {
			readableSize = format.format((double) sizeBytes / 1024) + "K";
		} else if (sizeBytes < 1024 * 1024 * 1024) {
			readableSize = format.format((double) sizeBytes / (1024 * 1024)) + "M";
		} else {
			readableSize = format.format((double) sizeBytes / (1024 * 1024 * 1024)) + "G";
		}
		return readableSize;
	}
}
