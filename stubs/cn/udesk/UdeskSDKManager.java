// Stand-in for the Udesk SDK (cn.udesk.UdeskSDKManager), which is not served here.
// Only the member the app calls: entering the customer-service chat. Without the SDK no
// chat screen exists; the call is recorded so the app keeps running.
package cn.udesk;

import android.content.Context;
import android.util.Log;

public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context) {
        Log.i("UdeskSDKManager", "entryChat: Udesk chat is not available in this build");
    }
}
