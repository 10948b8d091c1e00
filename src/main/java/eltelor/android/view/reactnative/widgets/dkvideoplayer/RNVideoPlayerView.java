/*
 * A FrameLayout that React Native mounts as one video player. It inflates a layout holding a
 * playerbase BaseVideoView and prepares the five-cover gesture receiver group. The main
 * constructor registers for React host lifecycle events and builds the player. setVideoURL, which
 * the view manager calls when the parms prop arrives, wires the listeners, event handler and
 * covers, sets the source and starts playback. start and forward pause every registered player
 * first, so one plays at a time. Host pause and destroy act on all players through
 * RNVideoPlayerViewManager's static list.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import eltelor.android.view.R;

public class RNVideoPlayerView extends FrameLayout implements OnPlayerEventListener, OnReceiverEventListener, LifecycleEventListener {

    private ThemedReactContext context;
    private ReceiverGroup mReceiverGroup;
    private BaseVideoView mVideoView;//播放器
    private boolean userPause = false;

    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {
        @Override
        public void requestResume(BaseVideoView videoView, Bundle extra) {
            // The default resume is passed through only when the current activity is on top, so a
            // screen in the background does not restart playback.
            if (PlayerUtil.isTopActivity(context.getCurrentActivity())) {
                super.requestResume(videoView, extra);
            }
        }

        @Override
        public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
            // The default assist handling runs first; the cases below only add reactions on top of
            // it.
            super.onAssistHandle(videoView, eventCode, bundle);

            switch (eventCode) {
                case -66001: // 用户请求暂停
                    userPause = true;
                    break;
                case -111:
                    // Event -111 stops the video view outright rather than pausing it.
                    mVideoView.stop();
                    break;

            }
        }
    };

    public RNVideoPlayerView(@NonNull ThemedReactContext context) {
        super(context);
        this.context = context;
        // Registering here lets onHostPause and onHostDestroy reach this view; onHostDestroy
        // removes the registration.
        context.addLifecycleEventListener(this);
        initVideoPlayer(context);
    }

    public RNVideoPlayerView(@NonNull ThemedReactContext context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RNVideoPlayerView(@NonNull ThemedReactContext context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onHostResume() {
    }

    @Override
    public void onHostPause() {
        // Pausing the host pauses every registered player, not only this view.
        RNVideoPlayerViewManager.pauseAllPlayer();
    }

    @Override
    public void onHostDestroy() {
        // Every view's onHostDestroy calls this. The first call releases all players and clears
        // the lists; later calls find the lists empty and do nothing.
        RNVideoPlayerViewManager.destoryAll();
        context.removeLifecycleEventListener(this);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    /**
     * 播放
     */
    public void setVideoURL(String videoUrl, String bitmapUrl) {
        // Needs mVideoView from initVideoPlayer, so it only works on views built with the
        // one-argument constructor.
        mVideoView.setOnPlayerEventListener(this);
        mVideoView.setOnReceiverEventListener(this);
        mVideoView.setEventHandler(onVideoViewEventHandler);
        mVideoView.setReceiverGroup(mReceiverGroup);
        mVideoView.setDataSource(new DataSource(videoUrl));
        // Playback starts as soon as the prop is applied, without pausing other players.
        mVideoView.start();
    }

    /**
     * 继续播放
     */
    public void start() {
        // This view is itself in the list, so it is paused here and started again just below.
        RNVideoPlayerViewManager.pauseAllPlayer();
        // The check avoids a second start call when the view is already playing.
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    /**
     * 暂停
     */
    public void setPlayerPause() {
        mVideoView.pause();
    }

    /**
     * 快进
     */
    public void forward(int second) {
        // Seconds become milliseconds, and a negative value seeks backwards. For example, at 12000
        // ms with second 5, it seeks to 17000 ms.
        mVideoView.seekTo(mVideoView.getCurrentPosition() + second * 1000);
        RNVideoPlayerViewManager.pauseAllPlayer();
        mVideoView.start();
    }

    /**
     * 停止
     */
    public void stop() {
        // The view ends paused at position 0 with its player kept, unlike setstopPlayback, which
        // releases it.
        mVideoView.pause();
        mVideoView.seekTo(0);
        mVideoView.pause();
    }

    /**
     * 停止释放资源
     */
    public void setstopPlayback() {
        mVideoView.stopPlayback();
    }

    /**
     * 初始化播放器
     */
    private void initVideoPlayer(ThemedReactContext context) {
        // Passing this as the root attaches the inflated layout to the view, so the returned view
        // is this FrameLayout and the lookup searches inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_dk_video_player, this);
        mVideoView = (BaseVideoView) view.findViewById(R.id.videoView);
        mReceiverGroup = CoverGroupFactory.getInstance().createGestureGroup(context);
        // The flag goes into the group's shared values, where every cover in the group can read
        // it.
        mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback is released whenever the view leaves the window, but the view stays in the
        // manager's players list.
        mVideoView.stopPlayback();
    }
}
