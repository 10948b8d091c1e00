/*
 * End-of-playback overlay. It is hidden at construction, shown when playback completes, and hidden
 * again when playback starts or a new data source is set. Tapping its replay text hides it and
 * asks the player to replay through CODE_REQUEST_REPLAY.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

import eltelor.android.view.R;

/**
 * 播放完毕cover：显示“重播”，点击后从头播放
 */
public class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
        setCoverVisibility(View.GONE);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        TextView replay = new TextView(context);
        replay.setGravity(Gravity.CENTER);
        replay.setTextColor(Color.WHITE);
        replay.setText(R.string.video_cover_replay);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the request, so the replay text does not stay over the restarted
                // playback.
                setCoverVisibility(View.GONE);
                notifyReceiverEvent(InterEvent.CODE_REQUEST_REPLAY, null);
            }
        });
        return replay;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE) {
            setCoverVisibility(View.VISIBLE);
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_START
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            setCoverVisibility(View.GONE);
        }
    }
}
