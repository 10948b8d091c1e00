/*
 * Serializable menu entry that holds a title text and a drawable resource id; toString renders
 * both fields.
 */
package eltelor.android.view.model;

import java.io.Serializable;

public class MenuItem implements Serializable {
    public String titleText;

    public int drawableResId;

    @Override
    public String toString() {
        return "MenuItem{" +
                "titleText='" + titleText + '\'' +
                ", drawableResId=" + drawableResId +
                '}';
    }
}
