/*
 * Row of a second-level brand list that mixes title rows and car rows in one list, told apart by
 * isTitle. isClicked is a plain flag with no logic here, and toString prints every field.
 */
package eltelor.android.view.model;

import java.io.Serializable;

public class SecondBrandItem implements Serializable {
    public String producerName; //手动添加的
    public String carName; //真实的数据
    public String id;
    public boolean isTitle; //手动添加用于区分标题还是正常数据
    public boolean isClicked;

    @Override
    public String toString() {
        return "SecondBrandItem{" +
                "producerName='" + producerName + '\'' +
                ", carName='" + carName + '\'' +
                ", id='" + id + '\'' +
                ", isTitle=" + isTitle +
                ", isClicked=" + isClicked +
                '}';
    }
}
