/*
 * Downloads an invoice PDF from a URL carried in the launching intent, caches it under a file name
 * hashed from that URL, and shows it in a PdfWebView. onCreate calls parseIntent, which reads
 * invoiceUrl, orderId and email from the extra's query string and only then calls setupViews,
 * which binds the views and starts downloadInvoice. showPdf and showDownloadError post their UI
 * work through the shared handler so that the download callbacks can call them. orderId and email
 * are handed on to the send-to-email dialog.
 */
package eltelor.android.view.widget.pdf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.callback.StreamCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.HandlerUtil;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.widget.toast.ToastHelper;

import lechebang.pdflib.PdfWebView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 电子发票页面，下载并显示电子发票
 */
public class ElectronicInvoiceActivity extends BaseFragmentActivityForMW implements View.OnClickListener {

    private PdfWebView webView;
    private View marginView;
    public String invoiceUrl;
    public String orderId = "";
    public String email = "";
    /**
     * Shared by the original request and the redirected one; once cleared, any later redirect
     * response is ignored.
     */
    private boolean followRedirect = true;
    /**
     * Runs UI updates from the download callbacks and the delayed finish.
     */
    private Handler handler = HandlerUtil.getMainHandler();


    /**
     * Shows the wait dialog, then streams the response body into file; on a redirect carrying a
     * Location header it calls itself with that URL and the same file, so the final PDF always
     * lands at one cache path.
     */
    private void downloadInvoice(String url, final File file) throws Exception {
        showWaitDialog();
        HttpClient.getInstance().download(url, new StreamCallback() {

            @Override
            protected void readStream(InputStream inputStream) {
                try {
                    // A false return and an IOException both end in the same error toast.
                    boolean success = FileUtils.writeStreamToFile(inputStream, file);
                    if (success) {
                        dismissWaitDialog();
                        // A write that succeeds but leaves an empty file, such as a zero-length
                        // body, is still treated as an error.
                        if (file.exists() && file.length()>0) {
                            showPdf(file);
                        } else {
                            showDownloadError();
                        }
                    } else {
                        showDownloadError();
                    }
                } catch (IOException e) {
                    showDownloadError();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                showDownloadError();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                // 只跟随一次重定向
                if (response.isRedirect()) {
                    if (response.header("Location") != null) {
                        if (followRedirect) {
                            try {
                                downloadInvoice(response.header("Location"), file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared only after the first redirect has been followed.
                            followRedirect = false;
                        }
                    }
                }
            }
        });
    }

    private void showDownloadError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissed here as well because the failure paths reach this without dismissing
                // the wait dialog first.
                dismissWaitDialog();
                ToastHelper.makeText(ElectronicInvoiceActivity.this, "电子发票下载错误！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPdf(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view stays invisible from setupViews until a downloaded file is ready.
                webView.setVisibility(View.VISIBLE);
                webView.loadFilePath(file.getAbsolutePath());
            }
        });
    }

    private void setupViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.common_problem).setOnClickListener(this);
        findViewById(R.id.send_invoice2email).setOnClickListener(this);
        webView = (PdfWebView) findViewById(R.id.webview);
        marginView = findViewById(R.id.view_margin);
        setMarinTop2(marginView);
        webView.setVisibility(View.INVISIBLE);

        // The name is the MD5 of the URL plus ".pdf", so the same invoice URL always maps to the
        // same file and each download rewrites it.
        File pdfFile = new File(AppConstants.FILE_CACHE_DIR, Md5Util.stringMd5(invoiceUrl) + ".pdf");

        try {
            downloadInvoice(invoiceUrl, pdfFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String invoiceUrlStr = intent.getStringExtra("lcb_extra_file_path");
            if (StringUtils.isNotEmpty(invoiceUrlStr)) {
                Uri invoiceUri = Uri.parse(invoiceUrlStr);
                // A missing parameter yields null, so orderId and email can lose their "" defaults
                // here.
                invoiceUrl = invoiceUri.getQueryParameter("invoiceUrl");
                orderId = invoiceUri.getQueryParameter("orderId");
                email = invoiceUri.getQueryParameter("email");

                if (StringUtils.isNotEmpty(invoiceUrl)) {
                    setupViews();
                } else {
                    // 当前电子发票的地址为空
                    Toast.makeText(ElectronicInvoiceActivity.this, "电子发票地址为空，请确认您已经开票！", Toast.LENGTH_LONG).show();
                    // Waits 3000 ms rather than finishing at once, so the activity stays up while
                    // the long toast is shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
            } else {
                // An extra that is missing or empty closes the page with no message; a null intent
                // leaves it open and empty.
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.common_problem:
                // 跳转到 H5 页面
                NewWebViewActivity.launch(ElectronicInvoiceActivity.this, "file://local/webapp/index.html#invoice/help");
                break;
            case R.id.send_invoice2email:

                // orderId and email may be null here; the dialog turns a null or "null" email into
                // an empty one.
                SendInvoiceDialogFragment fragment = SendInvoiceDialogFragment.newInstance(orderId, email);
                fragment.show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_invoice);

        // Must run after setContentView, because setupViews looks up views in the inflated layout.
        parseIntent();

        setPageName("1000");
    }
}
