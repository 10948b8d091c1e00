/*
 * Serializable brand entry for a brand filter, holding a name, id, image URL and clicked flag, all
 * fixed by the constructor.
 */
package eltelor.android.view.model;

import java.io.Serializable;

/**
 * 口碑品牌筛选的一项品牌
 */
public class AppraiseAssembleBean implements Serializable {
    private String brandName;
    private int id;
    private String imgUrl;
    /**
     * Set by the constructor but exposed through no getter or setter in this class, so nothing
     * outside can read or change it.
     */
    private boolean isClicked;

    public AppraiseAssembleBean(String brandName, int id, String imgUrl, boolean isClicked) {
        this.brandName = brandName;
        this.id = id;
        this.imgUrl = imgUrl;
        this.isClicked = isClicked;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
