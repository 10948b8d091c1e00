package eltelor.android.view.h5.model;

import java.io.Serializable;

public class NativeSettingModel$HomeTabModel implements Serializable, Comparable<NativeSettingModel$HomeTabModel> {

    public int index;
    public String title;
    public String icon;
    public String selectedIcon;
    public String url;
    public String textColor;

    @Override
    public int compareTo(NativeSettingModel$HomeTabModel o) {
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
