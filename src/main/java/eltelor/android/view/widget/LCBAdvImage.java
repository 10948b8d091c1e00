/*
 * Shows one home-page advertisement image. loadImage parses the ad JSON into a HomeCommonModel and
 * attaches a click handler that logs the ad to three trackers and forwards its absoluteUrl. It
 * then loads iphoneImgUrl into the inflated ImageView with Glide. The context kept in mContext
 * decides how the Glide request is bound. LCBHomeAdFrameLayout creates one instance per ad entry.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;

import org.json.JSONObject;

public class LCBAdvImage extends RelativeLayout {
    private ImageView imageView;
    /**
     * Used for the analytics call and for choosing what Glide binds the image request to.
     */
    private Context mContext;

    public LCBAdvImage(Context context) {
        this(context, null);
    }

    public LCBAdvImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LCBAdvImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLayoutView();
    }

    private void initLayoutView() {
        LayoutInflater.from(mContext).inflate(R.layout.adv_image_layout, this);
        imageView = (ImageView) findViewById(R.id.image);
    }

    /**
     * The JSON object goes through its string form so fastjson can map it onto HomeCommonModel.
     * json must be non-null, since toString is called on it.
     */
    public void loadImage(final JSONObject json, final OnAdClickListener listener) {
        final HomeCommonModel model = JSON.parseObject(json.toString(), HomeCommonModel.class);
        // The click handler is set even when there is no image URL, so a blank ad can still be
        // clicked and tracked.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageId is sent to every tracker before the listener runs, so a click is recorded
                // even when listener is null.
                EventTracker.sendEvent(mContext, model.pageId);
                EventTracker2.reportEvent(model.pageId, "10000");
                SensorsTracker.trackHomeAdClick(model);

                if (listener != null) {
                    listener.onAdClick(model.absoluteUrl);
                }
            }
        });

        // Loading is skipped when the URL is empty or the ImageView was not found, which leaves
        // the image area blank.
        if (StringUtils.isNotEmpty(model.iphoneImgUrl) && imageView != null) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                // Binding the request to the activity ties it to that activity's lifecycle; a
                // finishing or destroyed activity gets no load at all.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Glide.with(activity).load(model.iphoneImgUrl).centerCrop().crossFade()
                            .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String url,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // show the shadow backdrop once the image is ready
                            imageView.setBackground(getResources().getDrawable(R.drawable.shadow_home_ad));
                            // Returning false lets Glide go on to put the drawable into the
                            // ImageView itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String url, Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's defaults, and the
                            // shadow background is never set in that case.
                            return false;
                        }
                    }).into(imageView);
                }
            } else {
                // Contexts that are not an Activity go straight to Glide without the finishing
                // check; this listener does the same as the one above.
                Glide.with(mContext).load(model.iphoneImgUrl).centerCrop().crossFade()
                        .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String url,
                            Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setBackground(getResources().getDrawable(R.drawable.shadow_home_ad));
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String url, Target<GlideDrawable> target,
                            boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
            }
        }
    }

    public interface OnAdClickListener {
        void onAdClick(String absoluteUrl);
    }
}
