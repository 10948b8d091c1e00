/*
 * Passes comment-bar events to an H5Fragment. It runs script calls and login results in the
 * fragment's page, and opens a share dialog for share requests. Each method does nothing when the
 * fragment or a required value is missing.
 */
package eltelor.android.view.h5.activity.comment;

import eltelor.android.view.callback.CommentViewCallback;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.share.LCBShareDialog;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONObject;

public class DefaultCommentCallback implements CommentViewCallback {

    private H5Fragment fragment;

    public DefaultCommentCallback(H5Fragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void loadUrl(String callBackFunction) {
        if (fragment != null && StringUtils.isNotEmpty(callBackFunction)) {
            fragment.loadUrl(callBackFunction);
        }
    }

    @Override
    public void handleLoginResult(String sendCallback, String url) {
        if (StringUtils.isNotEmpty(sendCallback) && StringUtils.isNotEmpty(url)) {
            // For sendCallback "onLogin" and url "abc" this builds onLogin("abc"), with the url
            // placed between double quotes as it is.
            String js = sendCallback + "(\"" + url + "\")";
            if (fragment != null && fragment.jsPlugin != null) {
                fragment.jsPlugin.asyncExecuteJS(js);
            }
        }

    }

    @Override
    public void runJsRequest(JSONObject data, String onSuccess) {
        if (StringUtils.isNotEmpty(onSuccess) && fragment != null && data != null) {
            // The success callback is saved on the fragment before the share dialog is shown.
            fragment.setShareCallback(onSuccess);
            LCBShareDialog lcbShareDialog = new LCBShareDialog(fragment, data);
            lcbShareDialog.showDialog();
        }

    }

    @Override
    public void onVisibilityChanged(boolean isInputOpen) {

    }
}
