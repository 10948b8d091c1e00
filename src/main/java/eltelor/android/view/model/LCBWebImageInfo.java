/*
 * Tracks one web image through upload: its id, local path, identity, the server key, the JSON
 * response and three status flags. Instances are the values held in the shared LCBImageProvider
 * table.
 */
package eltelor.android.view.model;

import org.json.JSONObject;

public class LCBWebImageInfo {
    private String imageId;
    private String imagePath;
    private String identity;
    private String serverKey;
    /**
     * Raw server reply for the upload; it stays null until setResponse is called.
     */
    private JSONObject response;
    /**
     * The uploading, failed and uploaded flags are independent booleans that all start false.
     * Nothing here stops more than one from being true, so callers have to set and clear them
     * together.
     */
    private boolean isUploading;
    private boolean isFailed;
    private boolean isUploaded;

    public String getIdentity() {
        return identity;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public JSONObject getResponse() {
        return response;
    }

    public String getServerKey() {
        return serverKey;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

}
