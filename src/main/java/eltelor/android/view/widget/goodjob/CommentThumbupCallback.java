/*
 * Receives the server's JSON reply to a thumb-up request and, only when the status is OK, posts a
 * ShowSuccessTask to the view so the success UI runs on the UI thread.
 */
package eltelor.android.view.widget.goodjob;

import eltelor.android.view.model.CommentModel;
import eltelor.android.view.network.callback.JsonResponseCallback;

import org.json.JSONObject;

class CommentThumbupCallback extends JsonResponseCallback {

    final ThumbupView thumbupView;
    final CommentModel model;

    CommentThumbupCallback(ThumbupView thumbupView, CommentModel model) {
        super();
        this.thumbupView = thumbupView;
        this.model = model;
    }

    @Override
    protected void onData(JSONObject data) {
        super.onData(data);
        if (JsonResponseCallback.isStatusOk(data)) {
            thumbupView.post(new ShowSuccessTask(this));
        }
    }

}
