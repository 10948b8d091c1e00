/*
 * Loading overlay with a centered progress spinner. It is hidden at construction, shown when a
 * data source is set, and hidden once playback starts, resumes, pauses or stops.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * 加载cover：设置数据源后显示进度，开始播放或停止时隐藏
 */
public class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
        setCoverVisibility(View.GONE);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        // Wrap-content size with center gravity keeps the spinner at its natural size in the
        // middle of the cover.
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            setCoverVisibility(View.VISIBLE);
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_START
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_RESUME
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STOP
                || eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE) {
            // Completion and errors are not in this list, so they leave the spinner's visibility
            // as it is.
            setCoverVisibility(View.GONE);
        }
    }
}
