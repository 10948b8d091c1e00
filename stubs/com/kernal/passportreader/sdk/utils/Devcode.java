// Stand-in for the Kernal ID-card OCR SDK (com.kernal.passportreader.sdk.utils.Devcode), which is not served:
// the developer code sent with each request. No licence is held here, so it is empty.
package com.kernal.passportreader.sdk.utils;

public class Devcode {
    public static final String devcode = "";
}
