/*
 * Receives the outcome of an image upload: a list of LCBUploadResult on success, or a failure
 * signal with no detail.
 */
package eltelor.android.view.manager.Interface.callBack;

import java.util.List;

import eltelor.android.view.model.LCBUploadResult;

public interface UploadResultCallback {
    void onUploadSuccess(List<LCBUploadResult> result);

    void onUploadFailed();
}
