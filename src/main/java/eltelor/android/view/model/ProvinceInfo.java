/*
 * Serializable province with its cities. Sorting orders provinces by capital using
 * String.compareTo, so "A" comes before "B".
 */
package eltelor.android.view.model;

import java.io.Serializable;
import java.util.List;

public class ProvinceInfo implements Serializable, Comparable<ProvinceInfo> {
    public String provinceName;
    public int code;
    public String capital;
    public List<CityInfo> citys;

    @Override
    public int compareTo(ProvinceInfo o) {
        return capital.compareTo(o.capital);
    }
}
