/*
 * Shows home-page entries as icon tiles in up to three rows of five, replacing the fifteenth tile
 * with a built-in 全部 tile when more than fifteen entries arrive. initView(list, listener,
 * notification) sorts the list, copies the entries to show into mData, and then rebuilds the rows
 * through addItemView, which inflates each tile and fills it in setItemView. A tile whose image
 * URL ends in "gif" loads through a Fresco SimpleDraweeView that is recorded in sdvList, and any
 * other image loads through Glide into an ImageView. A Handler restarts every recorded animation
 * every five seconds from construction until detach, and restarts the loop on each attach. Tile
 * clicks send analytics events and then call the ModelClickListener.
 */
package eltelor.android.view.widget;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.DensityUtils;

/**
 * Desc:  小图形式展示的模块
 */
public class HomeModelSmallIconView extends LinearLayout{
    /**
     * Context from the constructor; setItemView checks whether it is an Activity before starting
     * image loads.
     */
    private Context mContext;
    private List<HomeCommonModel> mData;
    private HomeCommonModel notification;
    private LayoutInflater layoutInflater;
    /**
     * Tiles per row, used by initView to split mData into rows, while addItemView uses a literal 5
     * for its first-column test.
     */
    final int lineSize =5;
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    MarqueeText notificationText;
    /**
     * Gap before every tile except the first in a row; the constructor also subtracts it four
     * times, once for each gap between five tiles, when it computes itemWidth.
     */
    private static final int MARGIN_LEFT =  DensityUtils.dp(5);
    /**
     * Fixed pixel width of every tile, computed once from the full screen width rather than from
     * this view's measured width.
     */
    private int itemWidth=0;
    /**
     * Drawee views given a GIF controller in setItemView; setGif walks this list on every tick.
     */
    private List<SimpleDraweeView> sdvList = new ArrayList<>();
    /**
     * Drives the GIF restart loop using messages with what 0.
     */
    private Handler handler;
    public HomeModelSmallIconView(Context context) {
        this(context, null);
    }

    public HomeModelSmallIconView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HomeModelSmallIconView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        int padding = DensityUtils.dp(7);

        // Screen width minus about two paddings (the 2.1 factor leaves a little slack) and four
        // gaps, split over five tiles. With sample values widthPixels 1080, padding 21 and
        // MARGIN_LEFT 15: 1080 - 44.1 = 1035.9, truncated to 1035, minus 60 gives 975, and 975 *
        // 0.2 rounds to 195.
        itemWidth =  Math.round((((int) (context.getResources().getDisplayMetrics().widthPixels - padding * 2.1))
                - MARGIN_LEFT * 4)*0.2f);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.START);
        // The three row containers are created once and reused by every initView call; each has
        // side and top padding but no bottom padding.
        row1 = new LinearLayout(mContext);
        row2 = new LinearLayout(mContext);
        row3 = new LinearLayout(mContext);
        row1.setPadding(padding, padding, padding, 0);
        row2.setPadding(padding, padding, padding, 0);
        row3.setPadding(padding, padding, padding, 0);
        // 每5秒重新播放一次GIF
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Each message restarts the animations and queues the next one 5000 ms later, so
                // one message keeps the loop alive until the pending messages are removed.
                super.handleMessage(msg);
                setGif();
                sendEmptyMessageDelayed(0,5000);
            }
        };
        // Starts the loop before any GIF tile exists; setGif does nothing while sdvList is empty.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing the pending message before posting a new one keeps a single 5-second loop
        // running across repeated attach and detach.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing everything queued on the handler stops the loop while the view is detached;
        // onAttachedToWindow starts it again.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
    private void setGif() {
        for (int i = 0;i<sdvList.size();i++){
            SimpleDraweeView _sdv = sdvList.get(i);
            // The Animatable stays null until the drawee has an animated image, so a GIF that is
            // still loading is skipped and picked up on a later tick.
            Animatable animatable = _sdv.getController().getAnimatable();
            if (animatable!=null){
                // A running animation is stopped before start(), so every GIF is restarted on each
                // tick whether or not it was still playing.
                if (animatable.isRunning()){
                    animatable.stop();
                }
                animatable.start();
            }
        }
    }

    /**
     * Needs HomeCommonModel to be Comparable. A null or empty list only hides the three rows and
     * returns, leaving mData, the listener, the notification and the current tiles unchanged.
     */
    public void initView(List<HomeCommonModel> list,  HomeModelView.ModelClickListener listener,HomeCommonModel notification) {
        if(list==null || list.size()==0){
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
            return;
        }
        // Sorts the caller's own list in place, so the caller also sees the new order, and tiles
        // appear in that order.
        Collections.sort(list);
        this.notification = notification;
        this.onModelClickListener = listener;
        int listSize = list.size();
        // Up to 15 entries fill at most three rows of five, so all of them are copied. With 20
        // entries the other branch keeps the first 14 after sorting and appends the 全部 tile,
        // giving 15 tiles.
        if(listSize>=1&&listSize<=15){
            mData = new ArrayList<>(list);
        }else if(listSize>15){
            //取前14个 添加一个全部
            mData = new ArrayList<>(list.subList(0,14));
            // mData must already hold the 14 entries at this point, because addMoreIcon appends
            // only when mData is non-null.
            addMoreIcon();
        }
        // The reused rows must be detached from this layout before initView adds them again, since
        // adding a view that still has a parent throws IllegalStateException.
        removeAllViews();
        initView();
        invalidate();
    }

    /**
     * Chooses one, two or three rows from mData.size(). For example, 7 entries put indexes 0 to 4
     * in row1 and 5 to 6 in row2, and hide row3. Sizes above 15 never reach here because initView
     * caps mData at 15.
     */
    private void initView() {
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int size =  mData.size();
        if(size<=lineSize){
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.GONE);
            row3.setVisibility(View.GONE);
            row1.removeAllViews();
            for(int i=0;i<size;i++){
                addItemView(i, row1);
            }
            addView(row1, lineParams);
        }else if(size<=lineSize*2){
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.GONE);
            row1.removeAllViews();
            for(int i = 0; i< lineSize; i++){
                addItemView(i, row1);
            }
            addView(row1, lineParams);
            row2.removeAllViews();
            for(int i = lineSize; i<size; i++){
                addItemView(i, row2);
            }
            addView(row2, lineParams);
        }else{
            row1.setVisibility(View.VISIBLE);
            row2.setVisibility(View.VISIBLE);
            row3.setVisibility(View.VISIBLE);
            row1.removeAllViews();
            for(int i = 0; i< lineSize; i++){
                addItemView(i, row1);
            }
            addView(row1, lineParams);
            row2.removeAllViews();
            for(int i = lineSize; i<lineSize*2; i++){
                addItemView(i, row2);
            }
            addView(row2, lineParams);
            row3.removeAllViews();
            for(int i = lineSize*2; i<size; i++){
                addItemView(i, row3);
            }
            addView(row3, lineParams);
        }
    }

    /**
     * Builds the 全部 tile from a bundled asset image. Its sequence of Integer.MAX_VALUE is the
     * marker that the click handler reads as "more", and sorting has already run, so it stays
     * last.
     */
    private void addMoreIcon() {
        HomeCommonModel model = new HomeCommonModel();
        model.iphoneImgUrl = "file:///android_asset/more_index.png";
        model.title="全部";
        model.txtColor="#333333";
        model.sequence = Integer.MAX_VALUE;
        if(mData!=null){
            mData.add(model);
        }
    }


    /**
     * index is the position in mData, not in the row. Rows begin at multiples of 5, so index % 5
     * == 0 marks the first tile of each row, which gets no left margin.
     */
    private void addItemView(int index, LinearLayout row) {
        View v = getItemView();
        if(v!=null){
            LayoutParams itemParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(itemParams);
            // The params object was already set on the view and is changed in place here, then
            // passed again to addView.
            if(index%5==0){
                itemParams.leftMargin = 0;
            }else{
                itemParams.leftMargin = MARGIN_LEFT;
            }
            // Any exception while filling the tile drops only this tile and the row keeps
            // building. Examples are a txtColor that Color.parseColor rejects, or an image URL
            // that is null or shorter than three characters.
            try {
                setItemView(v, mData.get(index));
                row.addView(v, itemParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private View getItemView() {
        View v = null;
        if(layoutInflater!=null){
            // Inflated with a null parent, so the root layout attributes of the item layout are
            // not applied; addItemView supplies its own params.
            v = layoutInflater.inflate(R.layout.layout_model_small_icon_item, null);
        }
        return v;
    }

    /**
     * Fills one tile: the title, its color (or a color resource when txtColor is empty), a badge
     * shown only when tip is non-empty, the image through the GIF or static path, and the click
     * handler.
     */
    private void setItemView(View view, final HomeCommonModel model) {
        TextView modelName = (TextView) view.findViewById(R.id.model_name);
        final ImageView icon = (ImageView) view.findViewById(R.id.model_image);
        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.model_sdv);
        TextView badge = (TextView) view.findViewById(R.id.text_badge);
        modelName.setText(model.title);
        if(!StringUtils.isEmpty(model.txtColor)){
            modelName.setTextColor(Color.parseColor(model.txtColor));
        }else{
            modelName.setTextColor(mContext.getResources().getColor(R.color.service_black333));
        }
        String badgeStr = model.tip;
        if (StringUtils.isEmpty(badgeStr)) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(badgeStr);
        }
        // Takes the last three characters of the trimmed URL. After lowercasing, a URL ending in
        // ".gif" or ".GIF" gives "gif" and takes the Fresco path.
        String  imgUrlstr = model.iphoneImgUrl.trim().substring(model.iphoneImgUrl.trim().length() - 3, model.iphoneImgUrl.trim().length());
        if (imgUrlstr.toLowerCase().contains("GIF".toLowerCase())) {
            // With an Activity context the GIF is loaded only if the Activity is neither finishing
            // nor destroyed; otherwise neither view changes visibility and nothing is requested.
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()  && !((Activity) mContext).isDestroyed()) {
                    icon.setVisibility(View.GONE);
                    sdv.setVisibility(View.VISIBLE);
                    DraweeController songCoverController = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(model.iphoneImgUrl))
                            .setAutoPlayAnimations(true)
                            .build();
                    sdv.setController(songCoverController);
                    // Registering the drawee lets setGif replay its animation every five seconds.
                    sdvList.add(sdv);
                    Animatable animatable = sdv.getController().getAnimatable();

                }
            }else {
                icon.setVisibility(View.GONE);
                sdv.setVisibility(View.VISIBLE);
                // This controller does not set auto-play, so for a non-Activity context the GIF
                // plays only when setGif calls start().
                DraweeController songCoverController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(model.iphoneImgUrl))
                        .build();
                sdv.setController(songCoverController);
                sdvList.add(sdv);
                Animatable animatable = sdv.getController().getAnimatable();

            }

        } else {
            icon.setVisibility(View.VISIBLE);
            sdv.setVisibility(View.GONE);
            // A finishing or destroyed Activity skips the Glide request, which leaves the
            // ImageView visible with no image.
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()  && !((Activity) mContext).isDestroyed()) {
                    Glide.with(mContext)
                            .load(model.iphoneImgUrl)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                                    icon.setImageDrawable(drawable);
                                }
                            });
                }
            }
            else {
                Glide.with(mContext)
                        .load(model.iphoneImgUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> transition) {
                                icon.setImageDrawable(drawable);
                            }
                        });
            }
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The 全部 tile is recognised by its sentinel sequence and not by object
                    // identity.
                    boolean isMoreIcon = (model.sequence==Integer.MAX_VALUE);
                    // The trackers and the listener share one try block, so an exception from any
                    // tracker also skips onItemClick for that click.
                    EventTracker2.reportEvent(model.pageId,"10000");
                    EventTracker.sendEvent(mContext, model.pageId);
                    SensorsTracker.trackHomeAdClick(model);
                    if (onModelClickListener != null) {
                        onModelClickListener.onItemClick(model,isMoreIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Assigned by initView; while it is null, clicks only send analytics.
     */
    protected HomeModelView.ModelClickListener onModelClickListener;

    /**
     * Callback shape for tile clicks; isMore is true for the 全部 tile.
     */
    public interface SmallIconClickListener{
        void onItemClick(HomeCommonModel model,boolean isMore);
    }
}
