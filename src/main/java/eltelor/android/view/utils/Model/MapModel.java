/*
 * Plain mutable holder for a place entry's address, name, key and tag. Each is a String that
 * starts null and is read and written only through its getter and setter.
 */
package eltelor.android.view.utils.Model;

public class MapModel {
    private String address;
    private String name;
    private String key;
    private String tag;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
