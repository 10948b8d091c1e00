// Stand-in for PlayerBase (com.kk.taurus.playerbase, not served): turns the covers' requests into
// calls on the video view.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.widget.BaseVideoView;

public class OnVideoViewEventHandler {

    public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case InterEvent.CODE_REQUEST_PAUSE:
                requestPause(videoView, bundle);
                break;
            case InterEvent.CODE_REQUEST_RESUME:
                requestResume(videoView, bundle);
                break;
            case InterEvent.CODE_REQUEST_SEEK:
                videoView.seekTo(bundle != null ? bundle.getInt(InterEvent.KEY_INT_DATA) : 0);
                break;
            case InterEvent.CODE_REQUEST_STOP:
                videoView.stop();
                break;
            case InterEvent.CODE_REQUEST_REPLAY:
                videoView.seekTo(0);
                videoView.start();
                break;
        }
    }

    public void requestPause(BaseVideoView videoView, Bundle bundle) {
        videoView.pause();
    }

    public void requestResume(BaseVideoView videoView, Bundle bundle) {
        videoView.start();
    }
}
