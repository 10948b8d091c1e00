/*
 * Lays out home-page feature tiles as up to three rows of five equal-width cells in a vertical
 * LinearLayout, with an optional scrolling notice bar on top. The public initView sorts the input
 * and keeps at most 15 entries: when more than 15 arrive, it keeps 14 and appends a "全部" tile. It
 * then rebuilds the children: the notice first, then rows C, D and E, filled through addItemView
 * and setItemView. A tile's image loads with Fresco when its URL ends in "gif" and with Glide
 * otherwise; the Fresco views go into sdvList, and a Handler loop started in the constructor
 * restarts their animations every five seconds until the view is detached. Tile clicks report
 * analytics and pass the model to the supplied listener, with a flag for the "全部" tile.
 */
package eltelor.android.view.widget;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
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
 * 首页公用功能模块图标类，每行5个，最多三行，最多显示15个功能模块(如超出，则只显示前14个并追加一个“全部”功能模块)
 */
public class HomeModelBigIconView extends LinearLayout {
    private Context mContext;
    /**
     * Gap in pixels between neighbouring tiles in a row, computed once when the class loads.
     */
    private static final int MARGIN_LEFT = DensityUtils.dpToPx(5f);
    /**
     * Tiles per row; also gives the 14-item cutoff (5 * 3 - 1) and marks the first column in
     * addItemView.
     */
    final int lineSize = 5;
    private int itemWidth = 0;
    /**
     * Fresco views showing GIF tiles, walked by setGif on each five-second tick.
     */
    private List<SimpleDraweeView> sdvList = new ArrayList<>();
    private Handler gifHandler;
    /**
     * Row containers reused across initView calls; each is emptied and added back to this view
     * only when its row is needed.
     */
    LinearLayout linearLayoutC, linearLayoutD, linearLayoutE;

    public HomeModelBigIconView(Context context) {
        this(context, null);
    }

    public HomeModelBigIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeModelBigIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        layoutInflater = LayoutInflater.from(context);

        // Worked example: if dpToPx(7) is 21 and dpToPx(5f) is 15 on a 1080px-wide screen,
        // maxWidth = (int)(1080 - 44.1) = 1035, CONTENT_WIDTH = 1035 - 60 = 975, and itemWidth =
        // round(975 * 0.2) = 195.
        int paddingDp = DensityUtils.dpToPx(7);
        int maxWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels - paddingDp * 2.1);
        // Four margins are subtracted because five tiles in a row have four gaps between them.
        int CONTENT_WIDTH = maxWidth - MARGIN_LEFT * 4;
        float percent = 0.2f;//一行5个，每个占五分之一
        itemWidth = Math.round(CONTENT_WIDTH * percent);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.START);

        //初始化三行linearLayout
        linearLayoutC = new LinearLayout(mContext);
        linearLayoutD = new LinearLayout(mContext);
        linearLayoutE = new LinearLayout(mContext);
        linearLayoutC.setPadding(paddingDp, paddingDp, 0, 0);
        linearLayoutD.setPadding(paddingDp, paddingDp, paddingDp, 0);
        linearLayoutE.setPadding(paddingDp, paddingDp, paddingDp, 0);

        //设置GIF
        gifHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                /**每五秒重新播放一次GIF*/
                setGif();
                sendEmptyMessageDelayed(0, 5 * 1000);
            }
        };
        // Starts the loop at construction, before the view is attached.
        gifHandler.sendEmptyMessage(0);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any pending tick before posting a new one, so re-attaching never leaves two loops
        // running.
        gifHandler.removeMessages(0);
        gifHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing every pending message ends the five-second loop for a detached view.
        gifHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    MarqueeText notificationText;


    private List<HomeCommonModel> mData;

    //notice跑马灯
    private HomeCommonModel notification;

    /**
     * Set by the public initView and called from each tile's click handler through onItemClick.
     */
    protected HomeModelView.ModelClickListener onModelClickListener;

    /**
     * Click callback taking a model and an isMore flag; the tiles in this class report through
     * HomeModelView.ModelClickListener instead.
     */
    public interface OnModelClickListener {
        public void onModelClick(HomeCommonModel model, boolean isMore);
    }

    /**
     * 排序并截取数据：
     * -- 数量不超过15个时全部显示
     * -- 超过15个时只保留前14个，并追加“全部”模块
     *
     * @param data     功能模块数据
     * @param listener 点击回调
     * @param notice   跑马灯通知
     */
    public void initView(List<HomeCommonModel> data, HomeModelView.ModelClickListener listener, HomeCommonModel notice) {
        // For null or empty data, the rows are hidden and the method returns early, leaving mData,
        // the listener, the notice and any existing children unchanged.
        if (null == data || data.size() == 0) {
            //数据为空
            linearLayoutC.setVisibility(View.GONE);
            linearLayoutD.setVisibility(View.GONE);
            linearLayoutE.setVisibility(View.GONE);
            return;
        }
        // Sorts the caller's list in place using HomeCommonModel's natural ordering.
        Collections.sort(data);
        this.notification = notice;
        this.onModelClickListener = listener;
        int size = data.size();
        // When an earlier list exists, it is refilled rather than replaced. The list keeps
        // references to the caller's models.
        if (size >= 1 && size <= 15) {
            if (mData != null) {
                mData.clear();
                mData.addAll(data);
            } else
                mData = new ArrayList<>(data);
        } else if (size > 15) {
            //显示14个模块, 并增加"全部"按钮
            mData = new ArrayList<>(data.subList(0, lineSize * 3 - 1));
            addMoreIcon();
        }
        // The rows and the notice must be detached before initView adds them again, because
        // addView throws when a child already has a parent.
        removeAllViews();
        initView();
        invalidate();
    }

    private LayoutInflater layoutInflater;

    /**
     * Inflating with a null root returns a view that has no parent; addItemView gives it its
     * layout params.
     */
    private View getItemView() {
        if (layoutInflater != null) {
            return layoutInflater.inflate(R.layout.layout_model_big_icon_item, null);
        }
        return null;
    }

    /**
     * 往底部添加更多
     */
    private void addMoreIcon() {
        // The asset URL ends in "png", so this tile takes the Glide path. A sequence of
        // Integer.MAX_VALUE is what the click handler reads as isMore.
        HomeCommonModel homeCommonModel = new HomeCommonModel();
        homeCommonModel.iphoneImgUrl = "file:///android_asset/more_index.png";
        homeCommonModel.title = "全部";
        homeCommonModel.txtColor = "#333333";
        homeCommonModel.sequence = Integer.MAX_VALUE;
        if (null != mData) {
            mData.add(homeCommonModel);
        }
    }

    //----------------------初始化---------------

    /**
     * 初始化添加item
     */
    private void initView() {
        //高宽
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The notice is shown only when its endTime in milliseconds has not passed and its title
        // is non-empty.
        if (notification != null && notification.endTime >= System.currentTimeMillis()) {//判断没有过期
            try {
                LinearLayout notificationC = (LinearLayout) View.inflate(getContext(), R.layout.home_notification_text, null);
                notificationText = (MarqueeText) notificationC.findViewById(R.id.notificationText);

                if (StringUtils.isNotEmpty(notification.title)) {
                    addView(notificationC, llp);
                    notificationText.setText(notification.title);
                    // Color.parseColor throws on a malformed colour string. The catch then keeps
                    // the title text but skips init and startScroll, so the notice does not
                    // scroll.
                    try {
                        if (StringUtils.isNotEmpty(notification.txtColor)) {
                            notificationText.setTextColor(Color.parseColor(notification.txtColor));
                        } else {
                            notificationText.setTextColor(Color.parseColor("#FA5A4B"));
                        }
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        notificationText.init(windowManager);
                        notificationText.startScroll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (notificationText != null) {
                //移除掉
                removeView(notificationText);
            }
        }

        // The tile count picks the row layout: 1–5 tiles use one row, 6–10 use two, and 11–15 use
        // three. For example, 12 tiles put indices 0–4 in C, 5–9 in D and 10–11 in E. This relies
        // on the public initView having set mData.
        int size = mData.size();
        if (size <= 5) {
            //一行
            linearLayoutC.setVisibility(View.VISIBLE);
            linearLayoutD.setVisibility(View.GONE);
            linearLayoutE.setVisibility(View.GONE);
            linearLayoutC.removeAllViews();
            for (int i = 0; i < size; i++) {
                addItemView(i, linearLayoutC);
            }
            addView(linearLayoutC, llp);
        } else if (size <= 10) {
            //大于5 不超过10，显示两行
            linearLayoutC.setVisibility(View.VISIBLE);
            linearLayoutD.setVisibility(View.VISIBLE);
            linearLayoutE.setVisibility(View.GONE);
            linearLayoutC.removeAllViews();
            for (int i = 0; i < 5; i++) {
                addItemView(i, linearLayoutC);
            }
            addView(linearLayoutC, llp);

            linearLayoutD.removeAllViews();
            for (int i = 5; i < size; i++) {
                addItemView(i, linearLayoutD);
            }
            addView(linearLayoutD, llp);

        } else {
            //大于10 显示三行
            linearLayoutC.setVisibility(View.VISIBLE);
            linearLayoutD.setVisibility(View.VISIBLE);
            linearLayoutE.setVisibility(View.VISIBLE);
            linearLayoutC.removeAllViews();
            for (int i = 0; i < 5; i++) {
                addItemView(i, linearLayoutC);
            }
            addView(linearLayoutC, llp);

            linearLayoutD.removeAllViews();
            for (int i = 5; i < 10; i++) {
                addItemView(i, linearLayoutD);
            }
            addView(linearLayoutD, llp);

            linearLayoutE.removeAllViews();
            for (int i = 10; i < size; i++) {
                addItemView(i, linearLayoutE);
            }
            addView(linearLayoutE, llp);

        }

    }

    /**
     * 向指定行添加第i个item，每行首个item无左边距
     *
     * @param i            数据下标
     * @param linearLayout 所在行
     */
    private void addItemView(int i, LinearLayout linearLayout) {
        View itemView = getItemView();
        if (null != itemView) {
            // The params object passed to setLayoutParams is the same one given to addView, so
            // changing leftMargin afterwards still takes effect.
            LinearLayout.LayoutParams llp_item = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(llp_item);
            // Indices 0, 5 and 10 start a row and get no left margin; every other tile gets
            // MARGIN_LEFT.
            llp_item.leftMargin = i % lineSize == 0 ? 0 : MARGIN_LEFT;
            // If setItemView throws, that tile is not added and the other tiles in the row stay in
            // place.
            try {
                setItemView(itemView, mData.get(i));
                linearLayout.addView(itemView, llp_item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void setItemView(View convertView, HomeCommonModel data) {
        TextView name = (TextView) convertView.findViewById(R.id.model_name);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.model_image);
        SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.model_sdv);
        TextView textBadge = (TextView) convertView.findViewById(R.id.text_badge);

        name.setText(data.title);

        // An empty txtColor falls back to a colour resource; otherwise the string is parsed and
        // may throw into addItemView's catch.
        if (StringUtils.isEmpty(data.txtColor)) {
            name.setTextColor(mContext.getResources().getColor(R.color.service_black333));
        } else {
            name.setTextColor(Color.parseColor(data.txtColor));
        }

        String txt = data.tip;
        if (StringUtils.isEmpty(txt)) {
            textBadge.setVisibility(View.GONE);
        } else {
            textBadge.setVisibility(View.VISIBLE);
            textBadge.setText(txt);
        }

        //获取后三位是否是gif如果是则加载gif
        String gif1 = data.iphoneImgUrl.trim().substring(data.iphoneImgUrl.trim().length() - 3, data.iphoneImgUrl.trim().length()).toLowerCase();
        if (gif1.contains("GIF".toLowerCase())) {
            // For a finishing or destroyed Activity, no image request is made, but the tile is
            // still added with its text.
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    imageView.setVisibility(GONE);
                    sdv.setVisibility(View.VISIBLE);
                    // Autoplay is set only in this branch; in the branch for a non-Activity
                    // context, animations start only when setGif runs.
                    sdv.setController(Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(data.iphoneImgUrl))
                            .setAutoPlayAnimations(true)
                            .build());
                    sdvList.add(sdv);
                    sdv.getController().getAnimatable();
                }
            } else {
                imageView.setVisibility(GONE);
                sdv.setVisibility(View.VISIBLE);
                sdv.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(data.iphoneImgUrl))
                        .build());
                sdvList.add(sdv);
                sdv.getController().getAnimatable();
            }
        } else {
            imageView.setVisibility(VISIBLE);
            sdv.setVisibility(GONE);
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    // The loaded drawable is set on imageView by hand through a SimpleTarget.
                    // DiskCacheStrategy.ALL caches both the source image and the transformed one.
                    Glide.with(mContext)
                            .load(data.iphoneImgUrl)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade().into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable drawable,
                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            } else {
                Glide.with(mContext)
                        .load(data.iphoneImgUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable,
                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any model whose sequence is Integer.MAX_VALUE counts as "more", not only the
                    // tile added by addMoreIcon.
                    boolean isMore = data.sequence == Integer.MAX_VALUE;
                    /** 单击事件---公用的cl*/
                    EventTracker2.reportEvent(data.pageId, "10000");
                    EventTracker.sendEvent(mContext, data.pageId);
                    /** 神策 */
                    SensorsTracker.trackHomeAdClick(data);
                    if (null != onModelClickListener) {
                        onModelClickListener.onItemClick(data, isMore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stopping a running animation and then starting it makes every GIF replay from its beginning
     * on each tick. Views whose controller returns no Animatable yet are skipped until a later
     * tick.
     */
    private void setGif() {
        for (int i = 0; i < sdvList.size(); i++) {
            Animatable animatable = sdvList.get(i).getController().getAnimatable();
            if (animatable != null) {
                if (animatable.isRunning()) {
                    animatable.stop();
                }
                animatable.start();
            }
        }
    }

}
