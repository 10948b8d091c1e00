package eltelor.android.view.model;

public class HomeTabModel extends HomeCommonModel{
    public int unClickRes;
    public int clickRes;
    public String clickPosition;
    public String imgUrlSelected;

    public HomeTabModel(int sequence, String title, int unClickRes, int clickRes, String absoluteUrl, String textColor, String pageId) {
        super();
        this.sequence = sequence;
        this.title = title;
        this.unClickRes = unClickRes;
        this.clickRes = clickRes;
        this.absoluteUrl = absoluteUrl;
        this.textColor = textColor;
        this.pageId = pageId;
    }

    public HomeTabModel(String absoluteUrl, String clickPosition){
        super();
        this.absoluteUrl = absoluteUrl;
        this.clickPosition = clickPosition;
    }

    public HomeTabModel() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof HomeTabModel)){
            return false;
        }
        HomeTabModel that = (HomeTabModel) o;
        return this.absoluteUrl.equals(that.absoluteUrl) || super.equals(o);
    }

    @Override
    public int hashCode() {
        if (this.absoluteUrl == null){
            return super.hashCode();
        }
        return this.absoluteUrl.hashCode();
    }

    @Override
    public String toString() {
        return "HomeTabModel{" +
                "sequence=" + sequence +
                ", title='" + title + '\'' +
                ", iphoneImgUrl='" + iphoneImgUrl + '\'' +
                ", imgUrlSelected='" + imgUrlSelected + '\'' +
                ", absoluteUrl='" + absoluteUrl + '\'' +
                ", pageId='" + pageId + '\'' +
                ", textColor='" + textColor + '\'' +
                '}';
    }
}
