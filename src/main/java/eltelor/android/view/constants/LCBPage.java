/*
 * Page identifiers kept as digit strings. PAGE_1000 and PAGE_1001 have the same values as
 * CODE_1000 and CODE_1001 in LCBConstants, so comparisons should not assume the two sets never
 * overlap.
 */
package eltelor.android.view.constants;

public interface LCBPage {

    String PAGE_00000 = "00000";
    String PAGE_10000 = "10000";
    String PAGE_10018 = "10018";
    String PAGE_14001 = "14001";
    String PAGE_10022 = "10022";
    String PAGE_1002 = "1002";
    String PAGE_10023 = "10023";
    String PAGE_10072 = "10072";
    String PAGE_10054 = "10054";
    String PAGE_1000 = "1000";
    String PAGE_1001 = "1001";
    String PAGE_10083 = "10083";
    String PAGE_1111 = "1111";
    String PAGE_1112 = "1112";
    String PAGE_1113 = "1113";
    String PAGE_1114 = "1114";
    String PAGE_1115 = "1115";
    
}
