/*
 * Back button handler for an H5OtherFragment: it steps back through the web view's history while
 * there is any, otherwise it closes the fragment's container.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final H5OtherFragment fragment;

    BackClickListener2(H5OtherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.webView != null && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
        } else {
            fragment.closeContainer();
        }
    }
}
