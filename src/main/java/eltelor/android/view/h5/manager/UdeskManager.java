/*
 * Static front to the Udesk SDK: opening the chat screen and counting unread messages stored in
 * its database.
 */
package eltelor.android.view.h5.manager;

import android.app.Activity;

import cn.udesk.UdeskSDKManager;
import cn.udesk.db.UdeskDBManager;

/**
 * 在线客服（Udesk）：打开会话、未读消息数
 */
public class UdeskManager {

    private UdeskManager() {
    }

    public static void openCustomerService(Activity activity) {
        // A null or finishing Activity is skipped, so no chat opens over a closing screen.
        if (activity != null && !activity.isFinishing()) {
            UdeskSDKManager.getInstance().entryChat(activity);
        }
    }

    public static int getUnreadCount() {
        return UdeskDBManager.getInstance().getUnReadMessageCount();
    }

    public static boolean hasUnreadMessages() {
        // Any count above zero counts as unread.
        return getUnreadCount() > 0;
    }
}
