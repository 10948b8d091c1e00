/*
 * Plain data holder for one item with image, badge, title, link, colour and target page fields,
 * ordered by its sequence field. compareTo delegates to compareSequence, so sorting a list of
 * ModelBean puts lower sequence values first.
 */
package eltelor.android.view.model;

import android.support.annotation.Nullable;

public class ModelBean implements Comparable{
    public String imgUrl; // 图片URL
    public String badge; // 标记
    public String title; // 标题
    public String linkUrl; // 跳转的URL
    public int sequence; // 顺序
    public String txtColor; // 标题色值
    public String pageId;// 要跳转的页面ID
    public int webviewFlag;

    @Override
    public int compareTo(@Nullable Object o) {
        // The cast throws ClassCastException if o is not a ModelBean.
        return compareSequence((ModelBean)o);
    }

    /**
     * Returns 1 for a null bean, so this instance ranks after null; otherwise it compares sequence
     * numerically, e.g. 3 against 5 gives -1 and 5 against 5 gives 0.
     */
    public int compareSequence(@Nullable ModelBean bean){
        if(bean == null || this.sequence > bean.sequence){
            return 1;
        }else if(this.sequence < bean.sequence){
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ModelBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", badge='" + badge + '\'' +
                ", title='" + title + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", sequence=" + sequence +
                ", txtColor='" + txtColor + '\'' +
                ", pageId='" + pageId + '\'' +
                ", webviewFlag='" + webviewFlag + '\'' +
                '}';
    }
}
