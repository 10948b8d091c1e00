/*
 * Player control overlay with a top bar (back, title) and a bottom bar (play state, times, seek
 * bar, screen switch). Player state events update the playing flag and the play icon. Timer
 * updates move the seek bar unless the user is dragging, and releasing the bar sends a seek
 * request in milliseconds. Clicks go through onViewClick to back navigation, pause or resume
 * requests, or a portrait/landscape toggle. The visibility of the top bar and the switch button
 * comes from group values read in onReceiverBind.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

import butterknife.ButterKnife;
import eltelor.android.view.R;

/**
 * 控制器cover：标题栏（返回、标题）、底栏（播放/暂停、进度、全屏切换）
 * 视图由 ControllerCover_ViewBinding 绑定
 */
public class ControllerCover extends BaseCover implements OnTimerUpdateListener {

    View mTopContainer;
    View mBottomContainer;
    ImageView mBackIcon;
    TextView mTopTitle;
    ImageView mStateIcon;
    TextView mCurrTime;
    TextView mTotalTime;
    ImageView mSwitchScreen;
    SeekBar mSeekBar;
    SeekBar mBottomSeekBar;

    /**
     * Mirrors the player state from onPlayerEvent and decides whether the play button sends pause
     * or resume.
     */
    private boolean playing;
    /**
     * True while the user is dragging the seek bar.
     */
    private boolean tracking;

    public ControllerCover(Context context) {
        super(context);
        ButterKnife.bind(this, getView());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for timer-driven progress, so the current-time text follows both
                // playback and dragging.
                mCurrTime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                Bundle bundle = new Bundle();
                // The progress is in milliseconds, because onTimerUpdate sets the max to the
                // duration and the progress to curr.
                bundle.putInt(InterEvent.KEY_INT_DATA, seekBar.getProgress());
                notifyReceiverEvent(InterEvent.CODE_REQUEST_SEEK, bundle);
            }
        });
    }

    @Override
    public void onTimerUpdate(int curr, int duration, int bufferPercentage) {
        mTotalTime.setText(formatTime(duration));
        // Skipping updates while dragging keeps the timer from pulling the thumb away from the
        // finger.
        if (!tracking) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(curr);
        }
    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_controller_cover, null);
    }

    @Override
    public void onReceiverBind() {
        // When the group has no value, the top bar is hidden and the screen switch is shown.
        mTopContainer.setVisibility(getGroupValue().getBoolean("controller_top_enable", false) ? View.VISIBLE : View.GONE);
        mSwitchScreen.setVisibility(getGroupValue().getBoolean("screen_switch_enable", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                playing = true;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                playing = false;
                break;
            default:
                // Other events leave the state and the views untouched.
                return;
        }
        mStateIcon.setSelected(playing);
        // Re-reads the group values, so visibility follows any change made since bind.
        onReceiverBind();
    }

    void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.cover_player_controller_image_view_back_icon) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (id == R.id.cover_player_controller_image_view_play_state) {
            notifyReceiverEvent(playing ? InterEvent.CODE_REQUEST_PAUSE : InterEvent.CODE_REQUEST_RESUME, null);
        } else if (id == R.id.cover_player_controller_image_view_switch_screen) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                // Any orientation other than landscape, such as unspecified, switches to
                // landscape.
                boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private static String formatTime(int millis) {
        // Integer division drops the sub-second part: 125999 ms gives 125 s, shown as "02:05".
        // Minutes are not capped, so 6000000 ms shows "100:00".
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
