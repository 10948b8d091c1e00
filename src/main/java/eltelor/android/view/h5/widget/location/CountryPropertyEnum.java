/*
 * Three region kinds, each carrying a name, a display text and a value from 1 to 3.
 */
package eltelor.android.view.h5.widget.location;

public enum CountryPropertyEnum {
    Domestic("Domestic", "国内", 1),
    OVERSEA("GLOBAL", "海外", 2),
    UNKNOWN("UNKNOWN", "未知", 3);
    private String dis;
    private String name;
    private int value;

    /**
     * The arguments run name then dis, so OVERSEA's name is "GLOBAL", not its constant name.
     */
    private CountryPropertyEnum(String name, String dis, int value) {
        this.name = name;
        this.dis = dis;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Setters change the single shared constant, so the change is seen everywhere that constant is
     * used.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDis() {
        return this.dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
