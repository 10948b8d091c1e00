/*
 * Holds a photo's path and millisecond timestamp, orders items newest first by timestamp, and
 * passes the path and timestamp across Android parcels.
 */
package eltelor.android.view.utils.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class PhotoItem implements Parcelable, Comparable, Serializable {
    private String path;
    private long timestamp;
    private boolean selected;

    private byte[] imageData;


    /**
     * Delegates to secondsBetween, so items less than a second apart compare as equal; an argument
     * that is not a PhotoItem fails the cast.
     */
    @Override
    public int compareTo(Object o) {
        return secondsBetween((PhotoItem) o);
    }

    public PhotoItem(String path, long timestamp) {
        this.path = path;
        this.timestamp = timestamp;
        this.selected = false;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only path and timestamp are written, in the same order the Parcel constructor reads them
        // back.
        parcel.writeString(path);
        parcel.writeLong(timestamp);
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {

        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's order; selected stays false and imageData stays null.
     */
    public PhotoItem(Parcel parcel) {
        path = parcel.readString();
        timestamp = parcel.readLong();
    }

    // Whole seconds from this item's timestamp to the other's; newer items sort first
    public int secondsBetween(PhotoItem o) {
        if (null == o) return 1;
        Date d1 = new Date(timestamp);
        Date d2 = new Date(o.getTimestamp());
        long differentSeconds = d2.getTime() - d1.getTime();
        // Division truncates toward zero: 5000 ms against 7500 ms gives 2, and against 5900 ms
        // gives 0.
        return (int) (differentSeconds / 1000);
    }
}
