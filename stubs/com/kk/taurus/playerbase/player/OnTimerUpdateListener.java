// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): the cover that takes the play position
// and duration as they change. This stand-in player decodes nothing, so it knows no duration and sends none.
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}
