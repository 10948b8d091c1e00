/*
 * Upload view model that adds a service token, server key, download URL and a network-origin flag
 * to the attachment state it inherits. Identity in sets and maps comes only from imagetype,
 * identity and localFilePath, so two models for the same slot and file match even when their
 * tokens or flags differ. copyUploadTokenViewModel builds a field-by-field copy, and clone gives a
 * shallow copy of the same runtime type.
 */
package eltelor.android.view.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CarAccUploadViewModel extends CarAccUploadTokenModel implements Cloneable, Serializable {
    private String servicetoken = "";
    private String serverKey = "";
    private String downloadurl = ""; //服务器下载地址
    private Boolean isdownload = false;//是否网络进入的标识

    /**
     * Equal only when imagetype, identity and localFilePath all match by String.equals; tokens,
     * flags, server data and the fields declared here are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CarAccUploadViewModel)) {
            return false;
        }
        CarAccUploadViewModel carAccUploadViewModel = (CarAccUploadViewModel) o;
        return getImagetype().equals(carAccUploadViewModel.getImagetype()) &&
                getIdentity().equals(carAccUploadViewModel.getIdentity()) &&
                localFilePath.equals(carAccUploadViewModel.getLocalFilePath());
    }

    /**
     * Sum of the hashes of the same three strings that equals compares, so equal objects always
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        return getImagetype().hashCode() + getIdentity().hashCode() + localFilePath.hashCode();
    }

    @Override
    public void clear() {
        // Parent fields are reset first, then the four fields declared here.
        super.clear();
        servicetoken = "";
        serverKey = "";
        downloadurl = "";
        isdownload = false;
    }


    /**
     * 拷贝model
     *
     * @param m 被拷贝的model
     */
    public static CarAccUploadViewModel copyUploadTokenViewModel(CarAccUploadViewModel m) {
        // A null source yields a model with every field at its default. The copy leaves isDelete
        // at false because it is not copied, and it shares the byte array with the source.
        CarAccUploadViewModel tokenModel = new CarAccUploadViewModel();
        if (m != null) {
            tokenModel.setImagetype(m.getImagetype());
            tokenModel.setIdentity(m.getIdentity());
            tokenModel.setTitle(m.getTitle());
            tokenModel.setIsUploadSucc(m.getIsUploadSucc());
            tokenModel.setToken(m.getToken());
            tokenModel.setImageData(m.getImageData());
            tokenModel.setLocalFilePath(m.getLocalFilePath());
            tokenModel.setToByteImageServerData(m.getToByteImageServerData());
            tokenModel.setIsUse(m.getIsUse());
            tokenModel.setIsShow(m.getIsShow());
            tokenModel.setServicetoken(m.getServicetoken());
            tokenModel.setServerKey(m.getServerKey());
            tokenModel.setDownloadurl(m.getDownloadurl());
            tokenModel.setIsdownload(m.getIsdownload());
        }
        return tokenModel;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public Boolean getIsdownload() {
        return isdownload;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getServicetoken() {
        return servicetoken;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setIsdownload(Boolean isdownload) {
        this.isdownload = isdownload;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setServicetoken(String servicetoken) {
        this.servicetoken = servicetoken;
    }

    @Override
    protected CarAccUploadViewModel clone() {
        CarAccUploadViewModel carAccUploadViewModel = null;
        try {
            // super.clone ends in Object.clone, so the result keeps this runtime type and the cast
            // holds.
            carAccUploadViewModel = (CarAccUploadViewModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carAccUploadViewModel;
    }
}
