/*
 * Loads a native library once, when the class is first initialized, and exposes its two byte-array
 * transforms as static encrypt and decrypt calls. init stores a flag and a context in static
 * fields, and the getters read them back, with the flag reported as 1 or 0.
 */
package eltelor.android.view.h5.util;

import android.content.Context;

public class EncodeUtil {

  static {
    try {
      System.loadLibrary("lecarenc");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static boolean initialized = false;
  private static Context appContext;

  public static void init(boolean isInitialized, Context context) {
    initialized = isInitialized;
    appContext = context;
  }

  public static byte[] encrypt(byte[] data) {
    // A throwaway instance is made per call because cd and ce are instance methods; a null array
    // throws before the native call.
    return new EncodeUtil().cd(data, data.length);
  }

  public static byte[] decrypt(byte[] data) {
    return new EncodeUtil().ce(data, data.length);
  }

  public static int getInitialized() {
    return initialized ? 1 : 0;
  }

  public static Context getAppContext() {
    return appContext;
  }

  public native byte[] cd(byte[] data, int length);

  public native byte[] ce(byte[] data, int length);
}
