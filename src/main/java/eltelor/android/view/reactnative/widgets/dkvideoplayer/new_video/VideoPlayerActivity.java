/*
 * Video page that reads the video URL, cover thumbnail, share data and two flags from the
 * launching Intent, shows the cover with a play icon, and plays the video into layoutContainer
 * through a VideoPlayHelper driven by a gesture receiver group. Playback starts either at once in
 * onCreate when autoPlay is true, or later when the play icon or cover layout is tapped; both
 * paths hide the cover views and call play with the same DataSource. The helper and receiver group
 * are created once in onCreate and then shared by the lifecycle callbacks and the click handler.
 * On destroy, the play position is reported to analytics before the helper is released and the
 * view bindings are cleared.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.activity.share.ShareDialog;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.CoverGroupFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseFragmentActivityForMW {


    private String thumbUrl;//视频封面图片缩略图
    private String videoUrl;//视频链接

    private String shareImgUrl;
    private String title;
    private String videoId;

    /**
     * Built once from videoUrl in onCreate and handed to play by both the autoplay path and
     * player().
     */
    private DataSource dataSource;
    private ReceiverGroup playerController;
    private VideoPlayHelper videoPlayHelper;

    private Unbinder unbinder;

    @BindView(R.id.albumImage)
    ImageView albumImage;
    @BindView(R.id.playIcon)
    ImageView playIcon;
    @BindView(R.id.album_layout)
    RelativeLayout albumLayout;
    @BindView(R.id.layoutContainer)
    FrameLayout layoutContainer;
    @BindView(R.id.videoContainer)
    RelativeLayout videoContainer;
    @BindView(R.id.rlVideoBar)
    RelativeLayout rlVideoBar;

    @BindView(R.id.shareVideo)
    ImageView shareVideo;
    @BindView(R.id.goToBaoYang)
    ImageView goToBaoYang;

    /**
     * Defaults to false when the extra is absent, so the page then waits for a tap before playing.
     */
    private boolean autoPlay;
    /**
     * Also false when absent, which hides the share and goToBaoYang buttons.
     */
    private boolean isVideos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The bound view fields stay null until this runs, so it must come before any use of them;
        // the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        thumbUrl = getIntent().getStringExtra("thumbURL");
        videoUrl = getIntent().getStringExtra("videoURL");
        autoPlay = getIntent().getBooleanExtra("autoPlay", false);

        shareImgUrl = getIntent().getStringExtra("shareImgUrl");

        isVideos = getIntent().getBooleanExtra("isVideos", false);

        title = getIntent().getStringExtra("title");

        videoId = getIntent().getStringExtra("id");

        this.setPageName("1004");

        Logger.logError("lkp---imgUrl=" + thumbUrl + "---videoUrl=" + videoUrl + "---autoPlay=" + autoPlay);

        dataSource = new DataSource(videoUrl);
        Glide.with(this).load(thumbUrl).into(albumImage);

        playerController = CoverGroupFactory.getInstance().createGestureGroup(this);

        View view = findViewById(R.id.view_margin);
        videoPlayHelper = new VideoPlayHelper(this);

        // On API 23 and above the spacer view gets a height equal to the status bar height, with
        // its width set to 0.
        if(Build.VERSION.SDK_INT>=23){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.getStatusBarHeight(this));
            layoutParams.width = 0;
            view.setLayoutParams(layoutParams);
        }

        if (isVideos) {
            shareVideo.setVisibility(View.VISIBLE);
            goToBaoYang.setVisibility(View.VISIBLE);
        } else {
            shareVideo.setVisibility(View.GONE);
            goToBaoYang.setVisibility(View.GONE);
        }

        // The receiver group must be attached before play; without autoplay it is attached later
        // in onViewClicked.
        if (autoPlay) {
            playIcon.setVisibility(View.GONE);
            albumImage.setVisibility(View.GONE);
            albumLayout.setVisibility(View.GONE);
            videoPlayHelper.setReceiverGroup(playerController);
            videoPlayHelper.play(layoutContainer, dataSource);
        } else {
            playIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayHelper != null) {
            // Any exception from reporting or releasing is swallowed so the bindings are still
            // released below.
            try {
                // The position is divided by 1000.0, so a position of 12500 is reported as the
                // string "12.5".
                String duration = String.valueOf(videoPlayHelper.getCurrentPosition() / 1000.0);
                SensorsTracker.trackVideoPlay(videoUrl, duration);
                videoPlayHelper.destroy();
            } catch (Exception ignored) {
            }
        }
        // After this call every bound view field is null.
        unbinder.unbind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on every onPause.
        videoPlayHelper.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume rather than once in onCreate, so both flags are false in the
        // group's value store each time the page becomes visible.
        playerController.getGroupValue().putBoolean("controller_top_enable", false);
        playerController.getGroupValue().putBoolean("screen_switch_enable", false);
    }

    @OnClick({R.id.shareVideo, R.id.goToBaoYang, R.id.back_view, R.id.album_layout, R.id.playIcon})
    public void onViewClicked(View view) {

        // Runs before the branch for every click, so the tap-to-play path always has the receiver
        // group attached when player() starts playback.
        videoPlayHelper.setReceiverGroup(playerController);
        switch (view.getId()) {
            case R.id.shareVideo:
                try {
                    // If a put throws, the stack trace is printed and no dialog is shown.
                    JSONObject shareObj = new JSONObject();
                    shareObj.put("url", videoUrl);
                    shareObj.put("showtitle", title);
                    shareObj.put("showcontent", title);
                    shareObj.put("thumburl", shareImgUrl);
                    shareObj.put("minPath", "pages/video/detail/index?id="+videoId);
                    shareObj.put("webThumbUrl", shareImgUrl);
                    shareObj.put("minUserName", "gh_xxxxxxxxxxxx");

                    ShareDialog shareDialog = new ShareDialog(this, shareObj, "onlyWinXin");
                    shareDialog.showShareView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.goToBaoYang:
                UrlRouter.handleUrl(this, "lrn://page/19999", null);
                break;
            case R.id.back_view:
                finish();
                break;
            case R.id.playIcon:
                player();
                break;
            // Tapping the cover layout starts playback the same way as tapping the play icon.
            case R.id.album_layout:
                player();
                break;
        }
    }

    /**
     * Hides the cover image, play icon and cover layout, then plays; it relies on onViewClicked
     * having attached the receiver group first.
     */
    private void player() {
        albumImage.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        albumLayout.setVisibility(View.GONE);
        videoPlayHelper.play(layoutContainer, dataSource);

    }
}
