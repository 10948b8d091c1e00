/*
 * Holds settings pushed to the native side: the H5 version, a clear-cache flag, a protocol string
 * and an md5 value. md5 can only be set and shows up only in toString. The nested HomeTabModel
 * describes one home tab and is Serializable on its own, while the outer class is not.
 */
package eltelor.android.view.h5.model;

import java.io.Serializable;

public class NativeSettingModel {

    private String h5Version = "";


    private Boolean clearCache = false;


    private String protocal = "";


    private String md5 = "";


    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getH5Version() {
        return h5Version;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public Boolean getClearCache() {
        return clearCache;
    }

    public void setClearCache(Boolean clearCache) {
        this.clearCache = clearCache;
    }

    public String getProtocal() {
        return protocal;
    }

    public void setProtocal(String protocal) {
        this.protocal = protocal;
    }

    @Override
    public String toString() {
        return "NativeSettingModel{" +
                "h5Version='" + h5Version + '\'' +
                ", clearCache=" + clearCache +
                ", protocal='" + protocal + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public static class HomeTabModel implements Serializable, Comparable<HomeTabModel> {

        public int index;
        public String title;
        public String icon;
        public String selectedIcon;
        public String url;
        public String textColor;

        /**
         * Orders tabs by index, ascending; for example, index 2 against index 5 gives -1. Equal
         * indices give 0, and so does a null argument, so a null does not throw here. Because
         * Collections.sort is stable, tabs that share an index keep their original order.
         */
        @Override
        public int compareTo(HomeTabModel o) {
            int result = 0;
            if (o != null) {
                if (this.index > o.index) {
                    result = 1;
                } else if (this.index < o.index) {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return "HomeTabModel{" +
                    "index=" + index +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", selectedIcon='" + selectedIcon + '\'' +
                    ", url='" + url + '\'' +
                    ", textColor='" + textColor + '\'' +
                    '}';
        }
    }
}
