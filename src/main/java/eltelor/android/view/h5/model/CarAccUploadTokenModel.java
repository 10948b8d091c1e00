/*
 * Carries the state of one image upload: its type, identity, title, token, encoded image data,
 * local file path, raw bytes and several Boolean flags, all initialised to empty, false or null.
 * Copies are made through clone(), which goes through copyModel() and so relies on Object.clone; a
 * subclass can change what clone returns by overriding copyModel. clear() wipes the upload state
 * but keeps title and imagetype, so an instance can be reused for the same slot. The static key
 * strings hold the names "identity", "title" and "token" for callers that look these values up by
 * name.
 */
package eltelor.android.view.h5.model;

import java.io.Serializable;

public class CarAccUploadTokenModel implements Serializable, Cloneable {
    /**
     * These keys are static but not final, so any code can reassign them and every later reader
     * sees the change.
     */
    public static String keyIdentity = "identity";
    public static String keyTitle = "title";
    public static String keyToken = "token";


    private Boolean isUploadSucc = false;
    private Boolean isDelete = false;
    private String imagetype = "";
    private String identity = "";
    private String title = "";
    private String token = "";
    private String imageData = "";
    protected String localFilePath = "";
    /**
     * Unlike the other fields this starts null, and clear() puts it back to null rather than to an
     * empty array.
     */
    protected byte[] toByteImageServerData = null;
    private Boolean isUse = false;
    private Boolean isShow = false;


    @Override
    protected Object clone() {
        return copyModel();
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public Boolean getIsUploadSucc() {
        return isUploadSucc;
    }

    public void setIsUploadSucc(Boolean isUploadSucc) {
        this.isUploadSucc = isUploadSucc;
    }

    public String getImagetype() {
        return imagetype;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public byte[] getToByteImageServerData() {
        return toByteImageServerData;
    }

    public void setToByteImageServerData(byte[] toByteImageServerData) {
        this.toByteImageServerData = toByteImageServerData;
    }

    public Boolean getIsUse() {
        return isUse;
    }

    public void setIsUse(Boolean isUse) {
        this.isUse = isUse;
    }

    public Boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(Boolean isShow) {
        this.isShow = isShow;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }


    /**
     * super.clone copies each field by reference. Strings and Booleans are immutable, so sharing
     * them is harmless, but the byte array is shared, so writing into it changes both the copy and
     * the original. If cloning throws, the trace is printed and null is returned.
     */
    protected CarAccUploadTokenModel copyModel() {
        CarAccUploadTokenModel model = null;
        try {
            model = (CarAccUploadTokenModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * title and imagetype are left untouched, so a cleared model still keeps its label and type
     * while its token, data and flags return to their defaults.
     */
    public void clear() {
        this.isUploadSucc = false;
        this.isDelete = false;
        this.identity = "";
        this.token = "";
        this.imageData = "";

        this.localFilePath = "";
        this.toByteImageServerData = null;
        this.isUse = false;
        this.isShow = false;
    }
}
