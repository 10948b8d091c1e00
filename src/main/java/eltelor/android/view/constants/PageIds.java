/*
 * String ids for pages and layers, sent as pageId and layerId in analytics events, plus one result
 * code.
 */
package eltelor.android.view.constants;

public interface PageIds {
    /**
     * A success result code, not a page id.
     */
    String CODE_SUCCESS = "00000";

    String PAGE_10000 = "10000"; // 首页
    String PAGE_10018 = "10018";
    String PAGE_14001 = "14001";
    String PAGE_10022 = "10022";
    String PAGE_1002 = "1002";
    String PAGE_1003 = "1003";
    String PAGE_1004 = "1004";
    String PAGE_10023 = "10023";
    String PAGE_10121 = "10121";
    String PAGE_10072 = "10072";
    String PAGE_10054 = "10054";
    String PAGE_1000 = "1000";
    String PAGE_1001 = "1001";
    String PAGE_10083 = "10083";

    /**
     * Layer ids; 1111 is the one that trackLayerShown and trackLayerHidden send.
     */
    String LAYER_1111 = "1111"; // 车型弹层
    String LAYER_1112 = "1112";
    String LAYER_1113 = "1113";
    String LAYER_1114 = "1114";
    String LAYER_1115 = "1115";
    String LAYER_1116 = "1116";
}
