/*
 * Retry overlay, hidden at construction and whenever a new data source is set; its own event
 * handler only ever hides it. Tapping it hides it and sends CODE_REQUEST_REPLAY.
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
 * 错误cover：没有可播放的地址时显示，点击重试
 */
public class ErrorCover extends BaseCover {

    public ErrorCover(Context context) {
        super(context);
        setCoverVisibility(View.GONE);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        TextView retry = new TextView(context);
        retry.setGravity(Gravity.CENTER);
        retry.setTextColor(Color.WHITE);
        retry.setText(R.string.video_cover_error);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the request, so the retry text does not stay over the new attempt.
                setCoverVisibility(View.GONE);
                notifyReceiverEvent(InterEvent.CODE_REQUEST_REPLAY, null);
            }
        });
        return retry;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            setCoverVisibility(View.GONE);
        }
    }
}
