/*
 * Ties the swipe-back gesture to the fragment's WebView history. canSwipeBack reports true only
 * while the WebView can go back. The action goes back one page or, with no history, finishes the
 * activity without a transition animation.
 */
package eltelor.android.view.h5.activity;

import android.webkit.WebView;

import eltelor.android.view.h5.widget.SwipeBackLayout;

class SwipeBackListener implements SwipeBackLayout.DragAction {
    final H5Fragment fragment;

    SwipeBackListener(H5Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canSwipeBack() {
        WebView webView = fragment.webView;
        return webView != null && webView.canGoBack();
    }

    @Override
    public void swipeBackAction() {
        WebView webView = fragment.webView;
        if (webView != null && webView.canGoBack()){
            fragment.webView.goBack();
        }else if(!fragment.getActivity().isFinishing()){
            fragment.getActivity().finish();
            fragment.getActivity().overridePendingTransition(0,0);
        }
    }
}
