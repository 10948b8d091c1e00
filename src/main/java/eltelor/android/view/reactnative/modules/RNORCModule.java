/*
 * Bridges ID-card photo recognition to React Native under the name LCBORCModule. Both methods pass
 * the image URI, the recognition type and the promise to the shared IdCardScanner instance, which
 * settles the promise.
 */
package eltelor.android.view.reactnative.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eltelor.android.view.h5.widget.caraccident.new_photograph.IdCardScanner;

public class RNORCModule extends ReactContextBaseJavaModule  {
    private ReactApplicationContext mContext;
    public RNORCModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "LCBORCModule";
    }

    /**
     * 识别照片，结果通过 Promise 返回
     *
     * @param uri       资源
     * @param type      识别类型
     */
    @ReactMethod
    public void photoRecog(String uri, int type,Promise promise) {
        // Recognizes a saved image file. The call is asynchronous and returns at once, and the
        // scanner settles the promise later.
        IdCardScanner.getInstance().recogFileAsync(uri,type,promise);
    }

    /**
     * 相机扫描识别，结果通过 Promise 返回
     *
     * @param uri       资源
     * @param type      识别类型
     */
    @ReactMethod
    public void scanRecog(String uri, int type,
                          int left,
                          int right,
                          int top,
                          int bottom,
                          int frameWidth,
                          int frameHeight,
                          int cutWidth,
                          int cutHeight, Promise promise) {
        // The argument order differs from this method's own: a fixed 0 goes third, then frame
        // width and height, then left, right, top and bottom.
        IdCardScanner.getInstance().recogBase64(uri, type, 0, frameWidth, frameHeight, left, right, top, bottom, promise);
    }


}
