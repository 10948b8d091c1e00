/*
 * Process-wide Hashtable from string keys to LCBWebImageInfo; the one instance is built at class
 * load and handed out by getInstance.
 */
package eltelor.android.view.manager.Impl.ImageProvider;

import java.util.Hashtable;

import eltelor.android.view.model.LCBWebImageInfo;

public class LCBImageProvider extends Hashtable<String, LCBWebImageInfo> {
    private static LCBImageProvider instance = new LCBImageProvider();

    private LCBImageProvider() {
        super();
    }

    public final static LCBImageProvider getInstance() {
        return instance;
    }
}
