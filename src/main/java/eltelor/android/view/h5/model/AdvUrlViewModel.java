/*
 * Pairs a page URL with a list of advert entries. The list starts empty and never null, but the
 * getter hands out the live list and the setter stores whatever reference it receives, so callers
 * share and can mutate it.
 */
package eltelor.android.view.h5.model;

import java.util.ArrayList;

public class AdvUrlViewModel {
    private String url = "";
    private ArrayList<AdvInfoModel> infoList = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<AdvInfoModel> getInfoList() {
        return infoList;
    }

    public void setInfoList(ArrayList<AdvInfoModel> infoList) {
        this.infoList = infoList;
    }

}
