// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): events sent by the covers.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
