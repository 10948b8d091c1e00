/*
 * Points the app at the backend rule, signs in, and opens ElectronicInvoiceActivity with the
 * native link in the lcb_extra_file_path extra. The activity downloads the PDF named by
 * invoiceUrl. Once its WebView is visible, the last loaded URL must name a local file holding that
 * PDF. The send button then opens SendInvoiceDialogFragment prefilled from the link's email
 * parameter, and its send button must end in the success toast.
 */
package eltelor.android.view.widget.pdf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import eltelor.android.view.BackendRule;
import eltelor.android.view.R;

import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.home.HomeViewControllerTest.signIn;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The electronic invoice a page opens (native://page/5001?invoiceUrl=...): the order's PDF downloaded and shown, then mailed. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicInvoiceActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void invoiceOfTheUsersOrderIsDownloadedShownAndMailed() throws Exception {
        pointAppAtBackend(backend);
        signIn(backend, "13700137000");
        // the intent UrlRouter starts for the page's native://page/5001 link
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectronicInvoiceActivity.class).putExtra("lcb_extra_file_path",
                "native://page/5001?invoiceUrl=" + Uri.encode(backend.hostUrl() + "invoice/20190001.pdf") + "&orderId=20190001&email=wang@example.com");
        ElectronicInvoiceActivity invoice = Robolectric.buildActivity(ElectronicInvoiceActivity.class, intent).setup().get();
        WebView pdf = (WebView) invoice.findViewById(R.id.webview);
        // The WebView turning visible is the signal that the download has finished.
        idleUntil(() -> pdf.getVisibility() == View.VISIBLE);
        // The loaded URL is a file URI, so its path is read straight from disk. ASCII is enough
        // because only the header and a plain-text string in the PDF are checked.
        String shown = new String(Files.readAllBytes(Paths.get(Uri.parse(shadowOf(pdf).getLastLoadedUrl()).getPath())), StandardCharsets.US_ASCII);
        assertTrue(shown, shown.startsWith("%PDF") && shown.contains("(Invoice of order 20190001)"));

        invoice.findViewById(R.id.send_invoice2email).performClick();
        // Lets the dialog fragment attach before the fragment list is searched.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : invoice.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SendInvoiceDialogFragment) {
                View mail = ((SendInvoiceDialogFragment) fragment).getDialog().getWindow().getDecorView();
                assertEquals("wang@example.com", ((EditText) mail.findViewById(R.id.email_address)).getText().toString());
                mail.findViewById(R.id.send).performClick();
            }
        }
        // Sending completes asynchronously, so the test idles until the latest toast shows the
        // success text.
        idleUntil(() -> "发送成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
