/*
 * Serializable record of one tab icon: its download URL, plus the index and selected state that
 * HomeIconDownloader turns into the saved file name.
 */
package eltelor.android.view.home.tabs;

import java.io.Serializable;

public class HomeIconModel implements Serializable {
    public int index;
    public String downloadUrl;
    public boolean selected;


    @Override
    public String toString() {
        return "IconInfo{" +
                "index=" + index +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", selected=" + selected +
                '}';
    }
}
