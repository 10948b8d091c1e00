/*
 * Serializable record of a city, with a name, numeric code, capital and drive value in public
 * mutable fields and a readable toString.
 */
package eltelor.android.view.h5.model;

import java.io.Serializable;

public class CityInfo implements Serializable {

    public String name;
    public int code;
    public String capital;
    public int drive;

    @Override
    public String toString() {
        return "CityInfo{" +
                "name='" + name + '\'' +
                ", code=" + code +
                ", capital='" + capital + '\'' +
                ", drive=" + drive +
                '}';
    }

}
