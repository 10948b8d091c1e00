/*
 * Serializable city record with public fields (name, numeric code, status and index values,
 * capital, drive) filled by direct assignment. toString prints every field, and ProvinceInfo holds
 * lists of these.
 */
package eltelor.android.view.model;

import java.io.Serializable;

public class CityInfo implements Serializable {
    public String name;
    public int code;
    public int isOpenMainType;
    public int cityStatus;
    public int cityIndex;
    public String capital;
    public int drive;

    @Override
    public String toString() {
        return "CityInfo{" +
                "name='" + name + '\'' +
                ", code=" + code +
                ", isOpenMainType=" + isOpenMainType +
                ", cityStatus=" + cityStatus +
                ", cityIndex=" + cityIndex +
                ", capital='" + capital + '\'' +
                ", drive=" + drive +
                '}';
    }
}
