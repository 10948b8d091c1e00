/*
 * Serializable list of HomeCommonModel entries for start-up ads, printed by toString.
 */
package eltelor.android.view.model;

import java.io.Serializable;
import java.util.List;

public class StartAdsBean implements Serializable {
    public List<HomeCommonModel> content;

    @Override
    public String toString() {
        return "StartAdsBean{" +
                ", content=" + content +
                '}';
    }
}
