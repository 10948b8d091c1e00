/*
 * Declares the image manager contract. It starts an upload whose outcome arrives through an
 * UploadResultCallback, and it saves a list of LCBWebImageInfo under a URL.
 */
package eltelor.android.view.manager.Interface;

import java.util.List;

import eltelor.android.view.manager.Interface.callBack.UploadResultCallback;
import eltelor.android.view.model.LCBWebImageInfo;

public interface IImageManager {

    void uploadImages(UploadResultCallback callback);

    void saveImageInfos(List<LCBWebImageInfo> list, String url);
}
