/*
 * Home-page car brand section. showCarBrandList rebuilds a HomeCarListView inside the
 * car_maintaince container, fills it with the brand models and makes tv_more an expand/collapse
 * toggle. The toggle tracks its state only by comparing the label's text with two string
 * resources. It uses the models and listener captured at the latest showCarBrandList call.
 * setScrollToTop must be called before the first expand, because expanding calls scrollToTop
 * directly.
 */
package eltelor.android.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.model.BrandCarModel;
import eltelor.android.view.utils.DensityUtils;

public class LCBCarBrandListView extends LinearLayout {
    private static final ViewGroup.LayoutParams DEFAULT_PARAM = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Instance initialisers run after the superclass constructor, so getResources already works
     * here. These two strings are the toggle's two states.
     */
    final String text_view_more = getResources().getString(R.string.text_view_more);
    final String text_collapse = getResources().getString(R.string.text_collapse);
    private HomeCarListView carListView;
    private RelativeLayout carMaintainLayout;
    private TextView tv_more;
    private ImageView iv_tag;
    private ScrollToTopListener scrollToTop;

    public LCBCarBrandListView(Context context) {
        this(context, null);
    }

    public LCBCarBrandListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_home_brand_car_list, this);
        carMaintainLayout = (RelativeLayout) findViewById(R.id.car_maintaince);
        tv_more = (TextView) findViewById(R.id.tv_more);
        iv_tag = (ImageView) findViewById(R.id.iv_tag);
    }

    /**
     * Installs the tv_more click handler. Each showCarBrandList call installs a new one, which
     * replaces the old handler and captures the new models.
     */
    private void changeText(final List<BrandCarModel> models, final HomeCarListView.OnCarClickListener carClickListener) {
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label decides the direction: the "view more" text expands, and any
                // other text collapses.
                if (tv_more.getText().toString().equals(text_view_more)) {
                    carListView.viewMore();
                    tv_more.setText(text_collapse);
                    scrollToTop.scrollToTop();
                    SensorsTracker.trackMoreBrandsClick();
                    // Rotates the arrow from 0 to 180 degrees over 300 ms, so it points the other
                    // way while expanded.
                    ObjectAnimator bottom2top = ObjectAnimator.ofFloat(iv_tag, "rotation", 0, 180);
                    bottom2top.setDuration(300);
                    bottom2top.start();
                } else {
                    carListView.collapse();
                    tv_more.setText(text_view_more);
                    // After collapsing, the list is refilled with the captured models. The arrow
                    // then animates from 0 to 0, which snaps it back to its unrotated state.
                    carListView.initData(models, carClickListener);
                    ObjectAnimator bottom2top = ObjectAnimator.ofFloat(iv_tag, "rotation", 0, 0);
                    bottom2top.setDuration(300);
                    bottom2top.start();
                }
            }
        });
    }

    public void hideCarBrandList() {
        setVisibility(GONE);
    }

    public void setScrollToTop(ScrollToTopListener scrollToTop) {
        this.scrollToTop = scrollToTop;
    }

    /**
     * A new HomeCarListView replaces any earlier one, so repeated calls do not stack lists. If
     * car_maintaince is missing from the layout, nothing happens and visibility stays as it was.
     */
    public void showCarBrandList(final List<BrandCarModel> models, HomeCarListView.OnCarClickListener carClickListener) {
        if (carMaintainLayout != null) {
            carMaintainLayout.removeAllViews();
            carMaintainLayout.setPadding(0, 0, 0, DensityUtils.dp2px(10.0F));
            carListView = new HomeCarListView(getContext());
            carMaintainLayout.addView(carListView, DEFAULT_PARAM);
            carMaintainLayout.setVisibility(VISIBLE);
            // Resetting the label makes every new list start collapsed, matching the state the
            // toggle expects.
            tv_more.setText(text_view_more);
            carListView.initData(models, carClickListener);
            changeText(models, carClickListener);
            setVisibility(View.VISIBLE);
        }
    }

    public interface ScrollToTopListener {
        void scrollToTop();
    }
}
