/*
 * Small serializable record for one file key with its image type and a validity flag. It also
 * provides string key names for the fileid and isuse entries and a shallow clone.
 */
package eltelor.android.view.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FilesModel implements Cloneable, Serializable {
    private String fileid = ""; //fileKey
    private Boolean isUse = false;//有效性标示
    private String imagetype = "";//图片类型

    public static String keyFileId = "fileid";
    public static String keyIsUse = "isuse";

    public String getFileid() {
        return fileid;
    }

    public String getImagetype() {
        return imagetype;
    }

    public Boolean getIsUse() {
        return isUse;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setImagetype(String imagetype) {
        this.imagetype = imagetype;
    }

    public void setIsUse(Boolean isUse) {
        this.isUse = isUse;
    }

    /**
     * All three fields are immutable values, so the shallow copy from Object.clone shares no
     * mutable state with the original.
     */
    @Override
    protected FilesModel clone() {
        FilesModel filesModel = null;
        try {
            filesModel = (FilesModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filesModel;
    }
}
