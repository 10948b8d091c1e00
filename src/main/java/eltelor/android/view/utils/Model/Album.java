/*
 * Holds a titled album of photo items identified by its URI. Equality and hashing both key on
 * albumUri, so two albums with the same URI but different titles or photos count as one entry in
 * sets and maps.
 */
package eltelor.android.view.utils.Model;

import java.io.Serializable;
import java.util.ArrayList;

import eltelor.android.view.h5.util.StringUtils;

public class Album implements Serializable {
    private String title;
    private String albumUri;
    private ArrayList<PhotoItem> photos;

    public Album(String title, String albumUri, ArrayList<PhotoItem> photos) {
        this.title = title;
        this.albumUri = albumUri;
        this.photos = photos;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }


    @Override
    public int hashCode() {
        // When there is no URI, this falls back to identity hashing, so an album without a URI
        // hashes by instance.
        return albumUri == null ? super.hashCode() : albumUri.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Album ? StringUtils.isEqual(albumUri, ((Album) o).getAlbumUri()) : false;
    }
}
