/*
 * Describes a city by level, code, names, zip code and a country category. Its public fields
 * default to zero, empty strings and Domestic, and clone and copy both give a shallow
 * field-by-field duplicate.
 */
package eltelor.android.view.utils.Model;

import eltelor.android.view.h5.util.Logger;

public class CityModel implements Cloneable {
    public int level = 0;
    public int cityCode = 0;
    public String name = "";
    public String pinyin = "";
    public String firstLetter = "";
    public CountryEnum country = CountryEnum.Domestic;
    public String zipCode = "";

    @Override
    public Object clone() {
        return copy();
    }

    public CityModel() {
        level = 0;
        cityCode = 0;
        name = "";
        pinyin = "";
        country = CountryEnum.Domestic;
        zipCode = "";
        firstLetter = "";
    }

    @Override
    public boolean equals(Object object) {
        boolean retValue = false;
        if (object instanceof CityModel) {
            CityModel c = (CityModel) object;
            // Two cities match only when code, name and zip code all agree; level, pinyin,
            // firstLetter and country are ignored.
            retValue = c.cityCode == this.cityCode && c.name.equals(this.name) && c.zipCode.equals(this.zipCode);
        }
        return retValue;
    }

    public CityModel copy() {
        CityModel o = null;
        try {
            // The copy is shallow, so the strings and the enum are shared with the source object;
            // strings and enum constants are immutable.
            o = (CityModel) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException("Exception", e);
        }
        return o;
    }

    public enum CountryEnum {

        SpecialRegion, Domestic, Global
    }
}
