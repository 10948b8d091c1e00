/*
 * Transparent view covering the player that turns a double tap into a pause or resume request,
 * chosen from a playing flag kept up to date by player events.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * 手势cover：双击切换播放/暂停
 */
public class GestureCover extends BaseCover {

    /**
     * True after start or resume and false after pause or stop; other events, including
     * completion, leave it unchanged.
     */
    private boolean playing;

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = new View(context);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap pauses while playing and resumes otherwise.
                notifyReceiverEvent(playing ? InterEvent.CODE_REQUEST_PAUSE : InterEvent.CODE_REQUEST_RESUME, null);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes through the detector, which decides whether it is consumed.
                return detector.onTouchEvent(event);
            }
        });
        return view;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_START
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_RESUME) {
            playing = true;
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STOP) {
            playing = false;
        }
    }
}
