// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): request codes the covers send.
package com.kk.taurus.playerbase.assist;

public interface InterEvent {
    int CODE_REQUEST_PAUSE = -66001;
    int CODE_REQUEST_RESUME = -66003;
    int CODE_REQUEST_SEEK = -66005;
    int CODE_REQUEST_STOP = -66007;
    int CODE_REQUEST_REPLAY = -66014;
    String KEY_INT_DATA = "int_data";
}
