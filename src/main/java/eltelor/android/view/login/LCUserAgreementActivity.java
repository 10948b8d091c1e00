/*
 * Shows a titled web page whose title and address arrive in a "localArgu" bundle extra, as sent by
 * the login screen's agreement and privacy links. readArguments runs before the title bar and web
 * view are set up, since both read the fields it fills. The page loads only when the local flag is
 * set and the path is non-empty. Page navigation is handled by AgreementWebViewClient, and the
 * left title button works as back.
 */
package eltelor.android.view.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LCWebView;

public class LCUserAgreementActivity extends AppCompatActivity implements View.OnClickListener {
   private String title = "";
   private boolean isLocal = false;
   private String localPath = "";
   private LCWebView webView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LayoutInflater inflater = getLayoutInflater();
      // Must come before the title and the load check below, which read the fields it sets.
      readArguments();
      View v = inflater.inflate(R.layout.common_title_webview, null);

      View titleLayout = v.findViewById(R.id.title_layout);

      TextView titleTextView = (TextView) titleLayout.findViewById(R.id.common_titleview_text);
      titleTextView.setText(title);
      titleLayout.findViewById(R.id.common_titleview_btn_close).setVisibility(View.GONE);
      titleLayout.findViewById(R.id.common_titleview_btn_left).setOnClickListener(this);
      
      titleLayout.findViewById(R.id.view_margin);

      webView = (LCWebView) v.findViewById(R.id.commwebview);
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      // JavaScript runs in the loaded page; zoom is off, and UTF-8 is the default encoding for
      // pages that declare none.
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setSupportZoom(false);
      webView.getSettings().setDefaultTextEncodingName("utf-8");
      webView.setWebViewClient(new AgreementWebViewClient());
      // When the caller did not set local or passed no path, the web view stays blank.
      if (isLocal && !StringUtils.isEmpty(localPath)) {
         webView.loadUrl(localPath);
      }
      setContentView(v);
   }

   // tel: links open the dialer, everything else stays in this web view
   private class AgreementWebViewClient extends WebViewClient {

      /**
       * Returning true in both branches means the WebView never navigates by itself: a tel: URL
       * opens the dialer only when some app can handle it and is otherwise ignored, and any other
       * URL is loaded explicitly in the same view.
       */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (DeviceUtil.canResolveIntent(LCUserAgreementActivity.this, intent)) {
               LCUserAgreementActivity.this.startActivity(intent);
            }
         } else {
            webView.loadUrl(url);
         }
         return true;
      }
   }

   /**
    * Only a present bundle replaces the defaults; a key missing from it gives null for title or
    * localPath and false for local.
    */
   private void readArguments() {
      Intent intent = getIntent();
      Bundle b = intent.getBundleExtra("localArgu");
      if (b != null) {
         title = b.getString("title");
         isLocal = b.getBoolean("local");
         localPath = b.getString("localPath");
      }
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      // The left title button acts as the system back, which finishes this page.
      if (id == R.id.common_titleview_btn_left) {
         this.onBackPressed();
      }
   }
}// end class
