/*
 * Holds the state of one image attachment during upload: its type, serial, title, upload token,
 * the image string the server returned, a local path or raw server bytes, and boolean flags for
 * upload success, deletion, validity and display. Callers fill it through setters, reset it with
 * clear and copy it with clone. The subclass CarAccUploadViewModel reads the protected path and
 * byte fields directly.
 */
package eltelor.android.view.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CarAccUploadTokenModel implements Cloneable, Serializable {
    private Boolean isUploadSucc = false; // 上传成功标示
    private Boolean isDelete = false;//前端删除标示
    private String imagetype = ""; // 附件的类型
    private String identity = ""; // 附件序列号
    private String title = ""; // 附件标题
    private String token = ""; // 上传的token
    private String imageData = ""; // 上传服务器返回的图片串

    /**
     * Protected, so CarAccUploadViewModel reads it directly in equals and hashCode.
     */
    protected String localFilePath = ""; // 本地图片路径
    protected byte[] toByteImageServerData = null; // 服务器图片数据 (二进制数据)
    private Boolean isUse = false;//有效性标示
    private Boolean isShow = false;//显示标示

    /**
     * Public static strings that equal the names of the identity, title and token fields.
     */
    public static String keyIdentity = "identity";
    public static String keyTitle = "title";
    public static String keyToken = "token";

    /**
     * Resets the upload flags, token, server data, path and bytes to their defaults, but keeps
     * imagetype and title.
     */
    public void clear() {
        isUploadSucc = false;
        isDelete = false;
        identity = "";
        token = "";
        imageData = "";
        localFilePath = "";
        toByteImageServerData = null;
        isUse = false;
        isShow = false;
    }

    public String getIdentity() {
        return identity;
    }

    public String getImageData() {
        return imageData;
    }

    public String getImagetype() {
        return imagetype;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public Boolean getIsShow() {
        return isShow;
    }

    public Boolean getIsUploadSucc() {
        return isUploadSucc;
    }

    public Boolean getIsUse() {
        return isUse;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getTitle() {
        return title;
    }

    public byte[] getToByteImageServerData() {
        return toByteImageServerData;
    }

    public String getToken() {
        return token;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public void setIsShow(Boolean isShow) {
        this.isShow = isShow;
    }

    public void setIsUploadSucc(Boolean isUploadSucc) {
        this.isUploadSucc = isUploadSucc;
    }

    public void setIsUse(Boolean isUse) {
        this.isUse = isUse;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToByteImageServerData(byte[] toByteImageServerData) {
        this.toByteImageServerData = toByteImageServerData;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Shallow copy from Object.clone. The strings and Boolean values are immutable, but the byte
     * array is shared with the original. The class implements Cloneable, so the catch path that
     * prints and returns null is not reached by Object.clone.
     */
    @Override
    protected CarAccUploadTokenModel clone() {
        CarAccUploadTokenModel carAccUploadTokenModel = null;
        try {
            carAccUploadTokenModel = (CarAccUploadTokenModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carAccUploadTokenModel;
    }

}
