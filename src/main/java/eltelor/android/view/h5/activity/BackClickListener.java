/*
 * Handles the close button: if the WebView can go back and handlePayUrl claims the current URL,
 * the click ends there; otherwise the container activity is finished.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final H5OtherFragment fragment;

    BackClickListener(H5OtherFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        if (fragment.webView != null && fragment.webView.canGoBack()) {
            // 如果是支付结果页面，交给 handlePayUrl 处理
            if (fragment.handlePayUrl(fragment.webView.getUrl())) {
                return;
            }
        }

        fragment.closeContainer();
    }

}
