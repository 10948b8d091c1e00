/*
 * Serializable car-brand record with public fields for image URL, brand name, minimum price and
 * id, filled by direct assignment; toString prints all four for logging.
 */
package eltelor.android.view.model;

import java.io.Serializable;

public class BrandCarModel implements Serializable {
    public String imgUrl;
    public String brandName;
    public int minPrice;
    public int id;

    @Override
    public String toString() {
        return "BrandCarModel{" +
                "imgUrl='" + imgUrl + '\'' +
                ", brandName='" + brandName + '\'' +
                ", minPrice=" + minPrice +
                ", id=" + id +
                '}';
    }
}
