/*
 * String keys for extra data; the first group shares the lcb_extra_ prefix, and the rest are plain
 * names.
 */
package eltelor.android.view.constants;

/**
 * Keys for extra data.
 *
 */
public interface ExtraKeys {
    String EXTRA_PUSH_URL = "lcb_extra_push_url";
    String EXTRA_FROM_PUSH = "lcb_extra_from_push";
    String EXTRA_NOTIFICATION_TYPE = "lcb_extra_notification_type";
    String EXTRA_PAGE_ID = "lcb_extra_page_id";
    String EXTRA_LOAD_URL = "lcb_extra_load_url";
    String EXTRA_JS_FUNCTION_NAME = "lcb_extra_js_function_name";
    String EXTRA_RETURN_CALLBACK = "lcb_extra_returnCallback";
    String EXTRA_JS_NAME = "lcb_extra_js_name";
    String EXTRA_NAVIGATEBAR_SETTING = "lcb_extra_navigatebar_setting";
    String EXTRA_FILE_PATH = "lcb_extra_file_path";
    String EXTRA_ORDER_ID = "lcb_extra_order_id";
    String EXTRA_EMAIL = "lcb_extra_email";

    /**
     * Plain keys with no prefix; RETURN_CALLBACK and NAVIGATE_BAR_SETTING mirror
     * EXTRA_RETURN_CALLBACK and EXTRA_NAVIGATEBAR_SETTING but are different strings.
     */
    String INITIAL_PROPERTIES = "initialProperties";
    String MODULE_NAME = "moduleName";
    String TAB_PAGE = "tabpage";
    String NAVIGATE_BAR_SETTING = "navigateBarSetting";
    String RETURN_CALLBACK = "returnCallback";
}
