/*
 * Wraps one BaseVideoView that is created once and then moved between containers. play puts it
 * into the given container if needed, applies the data source and starts it, while pause and
 * getCurrentPosition forward to that same view. destroy stops playback and detaches the view, so a
 * later play call adds it back to a container.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video;

import android.content.Context;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;

/**
 * 视频播放辅助类：把播放器挂到指定容器上播放
 */
public class VideoPlayHelper {

    /**
     * The single player view shared by every call; it is never replaced, so its player state
     * carries over from one container to the next.
     */
    private BaseVideoView videoView;

    public VideoPlayHelper(Context context) {
        videoView = new BaseVideoView(context);
        // Installs an OnVideoViewEventHandler to handle the view's own events.
        videoView.setEventHandler(new OnVideoViewEventHandler());
    }

    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        videoView.setReceiverGroup(receiverGroup);
    }

    public void play(ViewGroup container, DataSource dataSource) {
        // Reparenting is skipped when the view already sits in this container; otherwise it is
        // removed from its old parent first, because adding a view that still has a parent throws
        // IllegalStateException.
        if (videoView.getParent() != container) {
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The data source is applied on every call, even when the container did not change.
        videoView.setDataSource(dataSource);
        videoView.start();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void pause() {
        videoView.pause();
    }

    public void destroy() {
        // Playback stops first; when the view has no ViewGroup parent, stopping is all that
        // happens.
        videoView.stopPlayback();
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
