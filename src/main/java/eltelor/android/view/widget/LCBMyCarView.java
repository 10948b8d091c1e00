/*
 * Builds the home-screen card for the user's car. It has a header row that shows a default car,
 * and a maintenance area below it. The maintenance area holds one of three things: an add-car
 * prompt, a list of maintenance items, or a not-supported button. Each show method empties the
 * maintenance container before adding its own child, so only the content from the latest call
 * remains. The constructor looks up both containers once, and every method reuses them.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.utils.ContextUtil;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.utils.CollectionUtils;

import org.json.JSONObject;

/**
 * The view has 2 styles,<br/>
 * one is smart maintain<br/>
 * the other is maintain by user self<br/>
 */

public class LCBMyCarView extends LinearLayout {

    /**
     * Shared by every addView call here: full width, with height wrapping the content.
     */
    private static final ViewGroup.LayoutParams DEFAULT_PARAM = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
            .LayoutParams.WRAP_CONTENT);

    public LCBMyCarView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the card layout into this view and caches the containers. A missing id leaves its
     * field null, which is why the methods check for null.
     */
    public LCBMyCarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_home_my_car, this);

        layoutHeaderContainer = (LinearLayout) findViewById(R.id.layout_car_header_container);
        layoutHeader = (LinearLayout) findViewById(R.id.layout_car_header);
        carMaintainLayout = (RelativeLayout) findViewById(R.id.car_maintaince);
    }


    private LinearLayout layoutHeaderContainer;
    private LinearLayout layoutHeader;
    private RelativeLayout carMaintainLayout;

    /**
     * With true, replaces the maintenance area with the not-supported button. With false, it only
     * empties the area and leaves its visibility unchanged. Any failure is printed and swallowed.
     */
    private void showNotSupportButton(boolean isAleadyAddCar) {
        try {
            if (carMaintainLayout != null) {
                carMaintainLayout.removeAllViews();
                if (isAleadyAddCar) {
                    View buttonView = View.inflate(getContext(), R.layout.layout_not_supported, null);
                    buttonView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                EventTracker.sendEvent(getContext(), "maintenancebutton");
                                // The cast needs an Activity context; a ClassCastException is
                                // caught and printed.
                                NewWebViewActivity.launch((Activity) getContext(), "file://local/webapp/index.html" +
                                        "#car/info?serviceType=1&id=2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    carMaintainLayout.addView(buttonView, DEFAULT_PARAM);
                    carMaintainLayout.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides only the maintenance area; the header and this view keep their visibility.
     */
    public void hideView() {
        if (carMaintainLayout != null) {
            carMaintainLayout.setVisibility(GONE);
        }
    }

    /**
     * The header is always hidden and emptied first, then refilled and shown only when car info is
     * given. The button step runs only when isAleadyAddCar is false and receives whether car info
     * exists. For example, false with a car object shows the button, while false with null empties
     * the maintenance area. This view is then made visible.
     */
    public void showAddCarOrMyDefaultCar(boolean isAleadyAddCar, JSONObject defaultCarInfo) {
        if (layoutHeader != null) {
            layoutHeaderContainer.setVisibility(GONE);
            layoutHeader.removeAllViews();
            if (defaultCarInfo != null) {
                View headerView = View.inflate(getContext(), R.layout.layout_my_car, null);
                headerView.setOnClickListener(myDefaultCarClickListener);

                String imgUrl = defaultCarInfo.optString("imgUrl");
                // Fields are decoded only when cached login car info exists; otherwise the raw
                // JSON strings are shown. A missing key gives an empty string through optString.
                boolean isLogin = LoginCacheHelper.getCarInfo() != null;
                String brandName = defaultCarInfo.optString("brandName");
                brandName = isLogin ? StringUtils.decode(brandName) : brandName;
                String carTypeName = defaultCarInfo.optString("carTypeName");
                carTypeName = isLogin ? StringUtils.decode(carTypeName) : carTypeName;
                String yearType = defaultCarInfo.optString("yearType");
                yearType = isLogin ? StringUtils.decode(yearType) : yearType;
                String name = defaultCarInfo.optString("name");
                name = isLogin ? StringUtils.decode(name) : name;

                ((TextView) headerView.findViewById(R.id.text_brandName)).setText(brandName);
                ((TextView) headerView.findViewById(R.id.text_carTypeName)).setText(carTypeName);
                ((TextView) headerView.findViewById(R.id.text_yearType)).setText(yearType);
                ((TextView) headerView.findViewById(R.id.text_name)).setText(name);

                ImageView imageView = (ImageView) headerView.findViewById(R.id.logo_my_car);
                // For an Activity context, the load is skipped once it is finishing or destroyed.
                // Other contexts load directly. An empty imgUrl falls back to a fixed string.
                if (getContext() instanceof Activity) {

                    Activity context = (Activity) getContext();
                    if (context != null && !context.isFinishing() && !context.isDestroyed())
                        Glide
                                .with(context)
                                .load(StringUtils.isEmpty(imgUrl) ? ".carapp.example" : imgUrl)
                                .into(imageView);
                } else {
                    Glide
                            .with(getContext())
                            .load(StringUtils.isEmpty(imgUrl) ? ".carapp.example" : imgUrl)
                            .into(imageView);
                }

                layoutHeader.addView(headerView, DEFAULT_PARAM);
                layoutHeaderContainer.setVisibility(VISIBLE);
            }
            if (!isAleadyAddCar) {
                showNotSupportButton(defaultCarInfo != null);
            }
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Both listeners route to the same page and differ only in the event names they send.
     */
    private OnClickListener addCarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.handleUrl((Activity) getContext(), "lrn://page/10004", null);
            EventTracker.sendEvent(getContext(), "addmycar");
            EventTracker2.reportEvent("加车", "10000");
        }
    };

    private OnClickListener myDefaultCarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.handleUrl((Activity) getContext(), "lrn://page/10004", null);
            EventTracker.sendEvent(getContext(), "selectcar");
            EventTracker2.reportEvent("选车", "10000");
        }
    };

    public void showAddCarView() {
        if (carMaintainLayout != null) {
            carMaintainLayout.removeAllViews();
            View addCarView = View.inflate(getContext(), R.layout.layout_add_car_new_edition, null);
            SimpleDraweeView addCarGif = (SimpleDraweeView) addCarView.findViewById(R.id.addCarGif);
            carMaintainLayout.addView(addCarView, DEFAULT_PARAM);

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("res://" + ContextUtil.getPackageName() + "/" + R.drawable.add_car_gif))
                    .build();
            addCarGif.setController(controller);

            Animatable animatable = addCarGif.getController().getAnimatable();
            if (animatable != null) {
                animatable.start();
            }

            // Set on the container itself, so the removeAllViews calls in other show methods do
            // not clear it.
            carMaintainLayout.setOnClickListener(addCarClickListener);
            carMaintainLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * A null or empty list leaves the previous content in place. Otherwise, each call builds a new
     * SmartMaintainViewLayout and shows it together with this view.
     */
    public void showMaintainViews(List<HomeMaintainItem> list, SmartMaintainViewLayout.OnItemClickListener onItemClickListener) {
        if (CollectionUtils.isNotEmpty(list)) {
            if (carMaintainLayout != null) {
                carMaintainLayout.removeAllViews();
                SmartMaintainViewLayout smartMaintainViewLayout = new SmartMaintainViewLayout(getContext());
                smartMaintainViewLayout.showAllMaintainList(list, onItemClickListener);
                carMaintainLayout.addView(smartMaintainViewLayout, DEFAULT_PARAM);
                carMaintainLayout.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            }
        }
    }
}
