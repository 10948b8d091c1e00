/*
 * Runs on the UI thread after a successful thumb-up. It marks the model liked and plays the +1
 * effect through the view, then shows a notification dialog and a thumb-up dialog.
 */
package eltelor.android.view.widget.goodjob;

import android.app.Activity;
import android.app.Dialog;

import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.widget.ThumbUpDialog;

class ShowSuccessTask implements Runnable {

    final CommentThumbupCallback callback;

    ShowSuccessTask(CommentThumbupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.thumbupView.thumbupSuccess(callback.model);
        Dialog dialog = new ThumbUpDialog(callback.thumbupView.getContext());

        // The view's context is cast to Activity, so a view built with any other kind of context
        // throws ClassCastException here.
        HomeDialogController.showNotificationDialog((Activity) callback.thumbupView.mContext, "10000", false);
        dialog.show();
    }

}
