/*
 * Serializable maintenance-service card with a name, event, description, image, link, support
 * flag, two integer prices and a list of item fittings. toString leaves out the fittings list.
 */
package eltelor.android.view.model;

import java.io.Serializable;
import java.util.List;

public class HomeMaintainItem implements Serializable {
    public int hasSupport;
    public String serviceName;
    public String eventName;
    public String desc;
    public String imgUrl;
    public String jumpLink;
    public int minSalePrice;
    public int marketPrice;

    @Override
    public String toString() {
        return "hasSupport=" + hasSupport +
                ", serviceName='" + serviceName + '\'' +
                ", eventName='" + eventName + '\'' +
                ", desc='" + desc + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", jumpLink='" + jumpLink + '\'' +
                ", minSalePrice=" + minSalePrice +
                ", marketPrice=" + marketPrice +
                '}';
    }

    public List<ItemFittingInfo> itemFittingInfos;

    /**
     * One fitting entry, identified by item id, selected count, oil info id and item code, all
     * kept as strings.
     */
    public static class ItemFittingInfo implements Serializable{
        public String itemId;
        public String selectCount;
        public String oilInfoId;
        public String lcbItemCode;
    }
}
