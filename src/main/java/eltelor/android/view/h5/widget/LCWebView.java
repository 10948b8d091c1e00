/*
 * A WebView that only adds the two standard view constructors, so it can be built in code or
 * inflated from XML.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 协议页使用的 WebView
 */
public class LCWebView extends WebView {

    public LCWebView(Context context) {
        super(context);
    }

    public LCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
