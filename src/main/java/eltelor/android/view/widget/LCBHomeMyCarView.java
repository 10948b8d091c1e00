package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kernal.passportreader.sdk.utils.CardScreenUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.model.SpecialCarInfoBean;
import eltelor.android.view.reactnative.activities.ReactActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LCBHomeMyCarView extends LinearLayout {
    private Context mContext;
    private ImageView iv_edit, iv_car, iv_right, iv_carview;
    private LinearLayout ll_add_car, ll_service, ll_no_support, ll_info, ll_edit_car, ll_car_info;
    private SimpleDraweeView addCarGif;
    private TextView tv_car_style, tv_car_num, tv_service, tv_do, tv_mileage, tv_price,tv_mark_price;



    /**
     * Id and plate of the car last passed to showMyCarInfo; the violation click handler reads them
     * at click time, so it always uses the most recently shown car.
     */
    private int carid;
    private String carNumber;
    private boolean haveService = false;
    /**
     * Set only by showNotSupport; performItemClick forwards to it and logs analytics only while it
     * is non-null.
     */
    private SmartMaintainViewLayout.OnItemClickListener onItemClickListener;

    private RecyclerView specialRv;

    private LinearLayout llSpecialCar;

    private FrameLayout fr_all_header, fr_header;
    /**
     * Shared by the add-car prompt, the info card and the car-info row. With no stored user token
     * it opens login instead of routing, so the add-car route is only reached by a logged-in user.
     */
    private View.OnClickListener addCarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(LoginCacheHelper.getUserToken())) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            } else {
                // Like every router call here, this requires the view's context to be an Activity.
                UrlRouter.handleUrl((Activity) getContext(), "lrn://page/10004", null);
                EventTracker.sendEvent(getContext(), "addmycar");
                EventTracker2.reportEvent("加车","10000");
            }

        }
    };
    private View.OnClickListener editMyCarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlRouter.handleUrl((Activity) getContext(), "lrn://page/10034", null);
        }
    };
    /**
     * Tile data from the latest showSpecialCar; the adapter holds this same list, and the item
     * click handler indexes it by adapter position.
     */
    private List<SpecialCarInfoBean> specialCarInfoBeanList;
    private SpecialCarAdapter mSpecialCarAdapter;
    /**
     * Attached to iv_car in the constructor; routes and records a selectcar event on both
     * trackers.
     */
    private View.OnClickListener myDefaultCarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlRouter.handleUrl((Activity) getContext(), "lrn://page/10033", null);
            EventTracker.sendEvent(getContext(), "selectcar");
            EventTracker2.reportEvent("选车","10000");
        }
    };

    /**
     * Delegates with null attrs so code-built and XML-built instances share one setup path.
     */
    public LCBHomeMyCarView(Context context) {
        this(context, null);
    }

    public LCBHomeMyCarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflated with this as root and attached, so each findViewById below searches the header
        // layout; an id missing from layout_home_header yields null and fails on first use.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, this);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        ll_add_car = (LinearLayout) findViewById(R.id.ll_add_car);
        ll_service = (LinearLayout) findViewById(R.id.ll_service);
        ll_no_support = (LinearLayout) findViewById(R.id.ll_no_support);
        ll_edit_car = (LinearLayout) findViewById(R.id.ll_edit_car);
        ll_car_info = (LinearLayout) findViewById(R.id.ll_car_info);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        addCarGif = (SimpleDraweeView) findViewById(R.id.addCarGif);
        tv_car_style = (TextView) findViewById(R.id.tv_car_style);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_do = (TextView) findViewById(R.id.tv_do);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_carview = (ImageView) findViewById(R.id.iv_carview);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        specialRv = (RecyclerView) findViewById(R.id.specialRv);
        llSpecialCar = (LinearLayout) findViewById(R.id.llSpecialCar);
        fr_all_header = (FrameLayout) findViewById(R.id.fr_all_header);
        fr_header = (FrameLayout) findViewById(R.id.fr_header);
        // Only these two listeners are wired at construction; the info card, edit row and tiles
        // get theirs from the show methods.
        iv_car.setOnClickListener(myDefaultCarClickListener);
        ll_add_car.setOnClickListener(addCarClickListener);

        tv_mark_price = (TextView) findViewById(R.id.tv_mark_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
    }

    /**
     * Forwards a maintenance item to the listener and logs its eventName plus a SensorsTracker
     * call; with no listener set, neither the callback nor the analytics run.
     */
    private void performItemClick(HomeMaintainItem item) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(item);
            EventTracker.sendEvent(getContext(), item.eventName);
            SensorsTracker.trackMaintainItemClick(item);
        }
    }


    /**
     * Shows the car picture from a URL, falling back to the bundled default car drawable when the
     * URL has no text or the context is null.
     */
    public void setCarView(String url) {
        if (mContext == null || !StringUtils.hasText(url)) {
            iv_carview.setImageResource(R.drawable.home_carinfo_defultcar);
            return;
        }
        // Glide.with throws for a destroyed Activity, so a finishing or destroyed host gets the
        // default image instead of a load request.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                iv_carview.setImageResource(R.drawable.home_carinfo_defultcar);
                return;
            }
        }
        Glide
                .with(mContext)
                .load(url)
                .placeholder(R.drawable.home_carinfo_defultcar)
                .into(iv_carview);
    }

    /**
     * Takes a violation count. For i = 3 the text becomes the count followed by the violation
     * suffix and the click route gets the car id and plate as query parameters; zero or negative
     * counts only set visibility.
     */
    public void setTv_do(int i) {
        if (i > 0) {
            tv_do.setVisibility(GONE);
            tv_do.setText(i + "条违章");
            tv_do.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder append = new StringBuilder().append("lrn://page/12001")
                            .append("?myCarId=")
                            .append(carid)
                            .append("&carNumber=")
                            .append(carNumber);
                    UrlRouter.handleUrl((Activity) getContext(), append.toString(), null);
                }
            });
        } else {
            tv_do.setVisibility(GONE);
        }
    }

    /**
     * Binds each tile by adapter position: position 0 is formatted as a price, 1 as a violation
     * count, 3 as a quote count, and other positions show the raw value. Status 1 means a value is
     * present, status 0 shows a message or placeholder, and status -1 at position 1 shows an
     * update-vehicle prompt.
     */
    private class SpecialCarAdapter extends BaseQuickAdapter<SpecialCarInfoBean, BaseViewHolder> {

        /**
         * One unit suffix per position 0 to 3, matching the position rules in convert and picked
         * by adapter position.
         */
        String[] unitLabels = {"元起", "条违章", "天到期", "万"};

        public SpecialCarAdapter(List<SpecialCarInfoBean> specialCarInfoBeanList) {
            super(R.layout.item_special_car, specialCarInfoBeanList);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, SpecialCarInfoBean item) {
            helper.setText(R.id.itemTv, item.getTitle());
            String keyString = "";
            ImageView iv_icon = helper.getView(R.id.itemIcon);

            // Checked first, so status 0 at position 1 shows the server message and never reaches
            // the status -1 branch.
            if ((helper.getAdapterPosition() == 0 ||
                    helper.getAdapterPosition() == 1) && item.getStatus() == 0) {
                String message = item.getMessage();
                helper.setTextColor(R.id.itemCountTv, getResources().getColor(R.color.service_black666));
                helper.setText(R.id.itemCountTv, message);
                helper.setText(R.id.itemIntroTv, "");

            } else if (helper.getAdapterPosition() == 1
                    && item.getStatus() == -1) {
                helper.setTextColor(R.id.itemCountTv, getResources().getColor(R.color.service_black666));
                helper.setText(R.id.itemCountTv, "更新车辆");
                helper.setText(R.id.itemIntroTv, "");

            } else if (helper.getAdapterPosition() == 3
                    && item.getStatus() == 0) {
                helper.setTextColor(R.id.itemCountTv, getResources().getColor(R.color.service_black666));
                helper.setText(R.id.itemCountTv, "暂无报价");
                helper.setText(R.id.itemIntroTv, "");

            } else {
                // Only status 1 with a non-empty value is formatted; anything else becomes "? "
                // with the accent color. Positions 0 and 3 must hold integer strings because
                // Integer.parseInt is applied to them.
                if (StringUtils.hasText(item.getValue()) && item.getStatus() == 1) {

                    if (helper.getAdapterPosition() == 0) {
                        keyString = StringUtils.formatPrice(Integer.parseInt(item.getValue()));
                    } else if (helper.getAdapterPosition() == 3) {
                        keyString = StringUtils.formatCount(Integer.parseInt(item.getValue()));
                        // A formatted quote count of "0" is replaced by the no-quote placeholder,
                        // which the check below then renders grey and without a suffix.
                        if (keyString.equals("0")) {
                            keyString = "暂无报价";
                        }
                    } else if (helper.getAdapterPosition() == 1) {
                        keyString = item.getValue();
                        // Compared as raw text, so only exactly "0" becomes the no-violations
                        // placeholder.
                        if (keyString.equals("0")) {
                            keyString = "暂无违章";
                        }
                    } else {
                        keyString = item.getValue();
                    }
                } else {
                    keyString = "? ";
                }
                // The two placeholders get the grey color and no suffix; every other key,
                // including "? ", gets the accent color and its position's label, e.g. position 0
                // with value "199" shows formatPrice(199) then the first label.
                if (keyString.equals( "暂无报价") || keyString.equals( "暂无违章")){
                    helper.setTextColor(R.id.itemCountTv, getResources().getColor(R.color.service_black666));
                    helper.setText(R.id.itemCountTv, keyString);
                    helper.setText(R.id.itemIntroTv, "");
                }else {
                    helper.setTextColor(R.id.itemCountTv, getResources().getColor(R.color.common_bg_tag_photo));
                    helper.setText(R.id.itemCountTv, keyString);
                    helper.setText(R.id.itemIntroTv, unitLabels[helper.getAdapterPosition()]);
                }

            }

            // Same destroyed-Activity guard as setCarView; a null context skips icon loading
            // entirely.
            if (mContext != null) {
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                        return;
                    }
                }
                // Status 1 with a non-empty iPhone URL loads that image; otherwise the selected
                // URL is used, and if that is empty the icon view is left as it was.
                if (item.getStatus() == 1 && StringUtils.hasText(item.getIphoneImgUrl())) {
                    Glide
                            .with(mContext)
                            .load(item.getIphoneImgUrl())
                            .into(iv_icon);
                } else {
                    if (!StringUtils.hasText(item.getImgUrlSelected())) {
                        return;
                    }
                    Glide
                            .with(mContext)
                            .load(item.getImgUrlSelected())
                            .into(iv_icon);
                }
            }
        }
    }

    /**
     * Given a car object, shows the info card and fills it; given null, hides the card and shows
     * the add-car prompt.
     */
    public void showMyCarInfo(JSONObject myCar) {
        if (myCar != null) {
            ll_info.setVisibility(VISIBLE);
            ll_add_car.setVisibility(GONE);
            String url = myCar.optString("imgUrl");
            // Login is inferred from cached car info being non-null; only then does each field
            // pass through StringUtils.formatValue, otherwise the raw optString value is used,
            // which is "" for a missing key.
            boolean islogin = LoginCacheHelper.getCarInfo() != null;
            String car_fistStyle = myCar.optString("brandName");
            if (islogin) {
                car_fistStyle = StringUtils.formatValue(car_fistStyle);
            }
            String car_secondStyle = myCar.optString("carTypeName");
            if (islogin) {
                car_secondStyle = StringUtils.formatValue(car_secondStyle);
            }
            String car_year = myCar.optString("yearType");
            if (islogin) {
                car_year = StringUtils.formatValue(car_year);
            }
            String car_stop = myCar.optString("name");
            if (islogin) {
                car_stop = StringUtils.formatValue(car_stop);
            }
            // This local shadows the field and is copied into it below, after formatting.
            String carNumber = myCar.optString("carNumber");
            if (islogin) {
                carNumber = StringUtils.formatValue(carNumber);
            }
            String mileage = "";
            if (islogin) {
                mileage = myCar.optString("mileage");
                mileage = StringUtils.formatValue(mileage);
            } else {
                mileage = myCar.optString("mileage");
            }

            // An empty mileage hides the view; "12000" shows as "12000km".
            if (!TextUtils.isEmpty(mileage)) {
                tv_mileage.setVisibility(VISIBLE);
                tv_mileage.setText(mileage + "km");
            } else {
                tv_mileage.setVisibility(GONE);
            }

            this.carNumber = carNumber;
            // optInt yields 0 when the key is missing, so a car without an id is stored and sent
            // as 0.
            final int id = myCar.optInt("id");
            this.carid = id;
            ll_info.setOnClickListener(addCarClickListener);
            // A plate hides the edit icon; without one, default text and the edit icon appear, and
            // the edit row launches the React page with extras such as {"id":7} for id 7.
            if (!TextUtils.isEmpty(carNumber)) {
                tv_car_num.setText(carNumber);
                iv_edit.setVisibility(GONE);
            } else {
                tv_car_num.setText(R.string.home_head_default);
                iv_edit.setVisibility(VISIBLE);
                ll_edit_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        JSONObject editCar = new JSONObject();
                        try {
                            editCar.put("id", id);
                            String extras = editCar.toString();
                            ReactActivity.launchWithCarInfo((Activity) getContext(), "lrn://page/10034", extras, null, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Fields are joined with single spaces regardless of content, so brand "X", empty
            // type, year "Y" and name "Z" give "X  Y Z".
            tv_car_style.setText(car_fistStyle + " "
                    + car_secondStyle + " "
                    + car_year + " "
                    + car_stop
            );

            ll_car_info.setOnClickListener(addCarClickListener);
        } else {
            ll_info.setVisibility(GONE);
            ll_add_car.setVisibility(VISIBLE);

            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse("res://" + ContextUtil.getPackageName() + "/" + R.drawable.add_car_gif))
                    .build();
            addCarGif.setController(mDraweeController);
            // getAnimatable can be null until the image has loaded, in which case autoplay starts
            // it later.
            Animatable animatable = addCarGif.getController().getAnimatable();
            if (animatable != null) {
                animatable.start();
            }
        }

    }

    /**
     * Swaps the service area for the not-supported panel and keeps the listener for
     * performItemClick. The panel click logs maintenancebutton and calls onButtonClicked(false).
     */
    public void showNotSupport(SmartMaintainViewLayout.OnItemClickListener listener) {
        onItemClickListener = listener;
        ll_no_support.setVisibility(VISIBLE);
        ll_service.setVisibility(GONE);
        ll_no_support.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.sendEvent(getContext(), "maintenancebutton");
                if (listener != null) {
                    listener.onButtonClicked(false);
                }
            }
        });
    }

    /**
     * A null, missing or empty carInfoList collapses the header to 141 dp and 76 dp with fully
     * rounded card backgrounds. A list shows the strip with both frames 60 dp taller and
     * top-rounded backgrounds. The collapse is repeated for a null parse and in the catch block,
     * so all three must change together.
     */
    public void showSpecialCar(JSONObject specialCar) {
        //没有特殊服务，或者不显示特殊服务llSpecialCar隐藏

        if (specialCar == null || specialCar.optJSONArray("carInfoList") == null || specialCar.optJSONArray("carInfoList").length() < 1) {
            llSpecialCar.setVisibility(View.GONE);
            // The existing LayoutParams objects are modified in place, and the height values are
            // converted from dp to pixels.
            fr_all_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 141);
            fr_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 76);
            ll_info.setBackgroundResource(R.drawable.bg_shadow_radius);
            ll_add_car.setBackgroundResource(R.drawable.bg_shadow_radius);
            return;
        }
        // Logs the whole payload through the error log channel.
        Logger.logError("dev-----showSpecialCar:" + specialCar.toString());
        llSpecialCar.setVisibility(VISIBLE);

        fr_all_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 201);
        fr_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 136);

        ll_info.setBackgroundResource(R.drawable.bg_shadow_top_radius);
        ll_add_car.setBackgroundResource(R.drawable.bg_shadow_top_radius);
        try {
            // fastjson maps each array entry to a SpecialCarInfoBean; malformed data throws and is
            // handled by the catch below.
            specialCarInfoBeanList = JSON.parseArray(specialCar.optJSONArray("carInfoList").toString(), SpecialCarInfoBean.class);

            if (specialCarInfoBeanList == null) {
                llSpecialCar.setVisibility(View.GONE);
                fr_all_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 141);
                fr_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 76);

                ll_info.setBackgroundResource(R.drawable.bg_shadow_radius);
                ll_add_car.setBackgroundResource(R.drawable.bg_shadow_radius);
                return;
            }

            // Column count equals tile count, so all tiles sit in one row; e.g. 4 tiles give 4
            // columns, with 1 as the floor.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), specialCarInfoBeanList != null && specialCarInfoBeanList.size() >= 1 ? specialCarInfoBeanList.size() : 1);
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            specialRv.setLayoutManager(layoutManager);

            // A new adapter is built on each call and shares the field's list, so click positions
            // line up with the bound tiles.
            mSpecialCarAdapter = new SpecialCarAdapter(specialCarInfoBeanList);
            specialRv.setAdapter(mSpecialCarAdapter);
            mSpecialCarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Logs the tile title as the event name, tracks the bean, then routes to its
                    // absolute URL.
                    EventTracker.sendEvent(getContext(), specialCarInfoBeanList.get(position).getTitle());
                    SensorsTracker.trackSpecialCarClick(specialCarInfoBeanList.get(position));
                    UrlRouter.handleUrl((Activity) getContext(), specialCarInfoBeanList.get(position).getAbsoluteUrl(), null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            llSpecialCar.setVisibility(View.GONE);
            fr_all_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 141);
            fr_header.getLayoutParams().height = CardScreenUtil.dp2px(mContext, 76);
            ll_info.setBackgroundResource(R.drawable.bg_shadow_radius);
            ll_add_car.setBackgroundResource(R.drawable.bg_shadow_radius);
        }

    }
}
