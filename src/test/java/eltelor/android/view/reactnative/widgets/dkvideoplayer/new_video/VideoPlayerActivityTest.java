/*
 * Builds VideoPlayerActivity from Intents carrying the extras the plugin passes, then checks the
 * layout after setup. autoPlay decides whether a player view is added to layoutContainer at once
 * or only after a tap on the play icon. isVideos decides whether the share and booking buttons are
 * shown. The second test also checks that the back view finishes the activity.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Only the two flags change between tests; every other extra, shareImgUrl included, stays the
     * same.
     */
    private static Intent video(boolean autoPlay, boolean isVideos) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoURL", "http://video.example/a.mp4").putExtra("thumbURL", "http://video.example/a.jpg")
                .putExtra("autoPlay", autoPlay).putExtra("isVideos", isVideos)
                .putExtra("title", "保养小课堂").putExtra("id", "42").putExtra("shareImgUrl", "http://video.example/s.jpg");
    }

    @Test
    public void autoPlayStartsThePlayerInItsContainerAtOnce() {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, video(true, true)).setup().get();
        FrameLayout container = activity.findViewById(R.id.layoutContainer);
        // The single child is the player view, added during setup.
        assertEquals(1, container.getChildCount());
        // album_layout stays hidden even when the player starts right away.
        assertEquals(View.GONE, activity.findViewById(R.id.album_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareVideo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goToBaoYang).getVisibility());
    }

    @Test
    public void withoutAutoPlayTheCoverWaitsForATapAndSingleVideosHideShareAndBooking() {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, video(false, false)).setup().get();
        FrameLayout container = activity.findViewById(R.id.layoutContainer);
        // Without autoPlay, nothing is added until the play icon is tapped.
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playIcon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shareVideo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.goToBaoYang).getVisibility());

        // The click runs synchronously, so the player is in place when performClick returns.
        activity.findViewById(R.id.playIcon).performClick();
        // The tap adds exactly one player view and hides the icon it was tapped on.
        assertEquals(1, container.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.playIcon).getVisibility());

        ShadowLooper.idleMainLooper(); // ButterKnife takes one click per frame
        activity.findViewById(R.id.back_view).performClick();
        // isFinishing turns true once finish() has been called, before the activity is destroyed.
        assertEquals(true, activity.isFinishing());
    }
}
