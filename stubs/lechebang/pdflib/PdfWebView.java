// Stand-in for lechebang.pdflib.PdfWebView, the original vendor's private PDF viewer library (not served):
// a WebView that is handed a local PDF file to show.
package lechebang.pdflib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;

public class PdfWebView extends WebView {

    public PdfWebView(Context context) {
        super(context);
    }

    public PdfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFilePath(String path) {
        getSettings().setAllowFileAccess(true);
        loadUrl(Uri.fromFile(new File(path)).toString());
    }
}
