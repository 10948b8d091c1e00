/*
 * Retry action for the loading view's error state: a click shows the loading indicator, then
 * reloads the fragment's page.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

import eltelor.android.view.h5.activity.loading.LoadingView;

class ReloadListener extends LoadingView.OnStatusClickListener {
    final H5Fragment fragment;

    ReloadListener(H5Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorClick(View v) {
        fragment.loadingView.startLoading();
        fragment.reloadPage();
    }
}
