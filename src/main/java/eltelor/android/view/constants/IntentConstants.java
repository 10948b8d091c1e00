/*
 * Shared names for Intent actions and extras, so senders and receivers use the same strings. Most
 * carry the lcb_extra_ prefix, but INITIAL_PROPERTIES through RETURN_CALLBACK_PARAM have no
 * prefix. NAVIGATEBAR_SETTING and NAVIGATE_BAR_SETTING are separate keys with different values.
 */
package eltelor.android.view.constants;

public interface IntentConstants {

    String ACTION_EXIT_APP = "intent_action_exit_app";

    String PUSH_URL = "lcb_extra_push_url";

    String FROM_PUSH = "lcb_extra_from_push";

    String NOTIFICATION_TYPE = "lcb_extra_notification_type";

    String PAGE_ID = "lcb_extra_page_id";

    String LOAD_URL = "lcb_extra_load_url";

    String JS_FUNCTION_NAME = "lcb_extra_js_function_name";

    String NAVIGATEBAR_SETTING = "lcb_extra_navigatebar_setting";

    String RETURN_CALLBACK = "lcb_extra_returnCallback";

    String JS_NAME = "lcb_extra_js_name";

    String INITIAL_PROPERTIES = "initialProperties";

    String MODULE_NAME = "moduleName";

    String TAB_PAGE = "tabpage";

    String NAVIGATE_BAR_SETTING = "navigateBarSetting";

    String RETURN_CALLBACK_PARAM = "returnCallback";

    String FILE_PATH = "lcb_extra_file_path";

    String ORDER_ID = "lcb_extra_order_id";

    String EMAIL = "lcb_extra_email";



}
