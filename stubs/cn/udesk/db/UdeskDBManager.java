// Stand-in for the Udesk SDK (cn.udesk.db.UdeskDBManager), which is not served here.
// Only the member the app calls: the unread-message count of the local Udesk store.
package cn.udesk.db;

public class UdeskDBManager {

    private static final UdeskDBManager INSTANCE = new UdeskDBManager();

    private int unreadCount;

    public static UdeskDBManager getInstance() {
        return INSTANCE;
    }

    // 本地没有 Udesk 会话，未读数为 0
    public int getUnReadMessageCount() {
        return unreadCount;
    }
}
