/*
 * Holds one advert entry's title, link and icon as strings that start empty; the title can be set
 * but is never read back from this class.
 */
package eltelor.android.view.h5.model;

public class AdvInfoModel {
    private String title = "";
    private String url = "";
    private String icon = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


}
