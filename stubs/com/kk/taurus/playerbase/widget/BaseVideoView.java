// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): a video view. It decodes nothing;
// it keeps the play state and position and reports each change through the player's callbacks.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

public class BaseVideoView extends FrameLayout {
    private OnPlayerEventListener playerEventListener;
    private OnReceiverEventListener receiverEventListener;
    private OnVideoViewEventHandler eventHandler;
    private ReceiverGroup receiverGroup;
    private DataSource dataSource;
    private boolean playing;
    private int position;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        this.receiverEventListener = listener;
    }

    public void setEventHandler(OnVideoViewEventHandler handler) {
        this.eventHandler = handler;
    }

    public void setReceiverGroup(ReceiverGroup group) {
        if (receiverGroup != null) {
            for (BaseCover cover : receiverGroup.getReceivers()) {
                removeView(cover.getView());
            }
        }
        receiverGroup = group;
        if (group != null) {
            for (BaseCover cover : group.getReceivers()) {
                addView(cover.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            group.setOnReceiverEventListener(new OnReceiverEventListener() {
                @Override
                public void onReceiverEvent(int eventCode, Bundle bundle) {
                    if (eventHandler != null) {
                        eventHandler.onAssistHandle(BaseVideoView.this, eventCode, bundle);
                    }
                    if (receiverEventListener != null) {
                        receiverEventListener.onReceiverEvent(eventCode, bundle);
                    }
                }
            });
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        position = 0;
        dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET);
    }

    public void start() {
        if (dataSource != null && !playing) {
            playing = true;
            dispatch(position == 0 ? OnPlayerEventListener.PLAYER_EVENT_ON_START
                    : OnPlayerEventListener.PLAYER_EVENT_ON_RESUME);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        if (playing) {
            playing = false;
            dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE);
        }
    }

    public void seekTo(int msc) {
        position = Math.max(0, msc);
        // The seek-complete event goes out before seekTo returns, whereas PlayerBase sends it once
        // the player reports the seek finished.
        dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE);
    }

    /**
     * Unlike PlayerBase, where this follows playback, the value here does not advance while
     * playing; only setDataSource, seekTo and stop change it.
     */
    public int getCurrentPosition() {
        return position;
    }

    public void stop() {
        playing = false;
        position = 0;
        dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_STOP);
    }

    public void stopPlayback() {
        stop();
        dataSource = null;
    }

    private void dispatch(int eventCode) {
        Bundle bundle = new Bundle();
        if (receiverGroup != null) {
            for (BaseCover cover : receiverGroup.getReceivers()) {
                cover.onPlayerEvent(eventCode, bundle);
            }
        }
        if (playerEventListener != null) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }
}
