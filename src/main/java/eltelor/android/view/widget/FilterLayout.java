/*
 * Inflates a filter bar with a brand selector and a sort selector, each a text label with an arrow
 * indicator, and forwards taps on either selector to a FilterCallback. The bar does not restyle
 * itself on a tap. setupBrandList and setupSortList mark one selector as active with red text and
 * an up arrow while restoring the other to black with a down arrow. clearFilterColor restores both
 * styles, onBrandSelect and onSortSelect change the label text with fallbacks to default string
 * resources, and resetAll restores both text and styling.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eltelor.android.view.R;

/**
 * 筛选栏
 */

public class FilterLayout extends LinearLayout {

    /**
     * Cached from the constructor's context; every styling method checks it and the views it
     * touches for null, so a call quietly does nothing if any is missing.
     */
    private Resources resources;
    /**
     * Stays null until setFilterCallback is called, and taps before then are ignored.
     */
    private FilterCallback filterCallback;
    private TextView brandText, sortText;
    private ImageView brandIndicator, sortIndicator;

    public FilterLayout(Context context) {
        this(context, null);
    }

    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the findViewById calls below, because those ids exist only once
        // filter_layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.filter_layout, this);
        resources = context.getResources();
        brandText = (TextView) findViewById(R.id.brand_text);
        sortText = (TextView) findViewById(R.id.sort_text);
        brandIndicator = (ImageView) findViewById(R.id.image_brand);
        sortIndicator = (ImageView) findViewById(R.id.image_sort);
        // The listener sits on the whole select_brand container, so a tap anywhere in it reaches
        // onBrandClick, not just a tap on the text.
        findViewById(R.id.select_brand).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterCallback != null) {
                    filterCallback.onBrandClick();
                }
            }
        });
        findViewById(R.id.recommend_sort).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterCallback != null) {
                    filterCallback.onSortClick();
                }
            }
        });
    }

    /**
     * 修改品牌颜色
     */
    private void clearBrandColor() {
        // All three must be present; if the arrow is missing, the text colour is not reset either.
        if (resources != null && brandText != null && brandIndicator != null) {
            brandText.setTextColor(resources.getColor(R.color.service_black));
            brandIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }

    /**
     * 修改排序颜色
     */
    private void clearSortColor() {
        if (resources != null && sortText != null && sortIndicator != null) {
            sortText.setTextColor(resources.getColor(R.color.service_black));
            sortIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }

    /**
     * Returns both selectors to the inactive black, down-arrow style without touching their text.
     */
    public void clearFilterColor() {
        clearBrandColor();
        clearSortColor();
    }

    /**
     * 选择品牌名称
     */
    public void onBrandSelect(String brand) {
        if (brandText != null && resources != null) {
            // A null brand and an empty brand both show the default brand label.
            brandText.setText(brand == null || brand.length() == 0? resources.getString(R.string.service_brand): brand);
        }
    }

    /**
     * 选择排序
     */
    public void onSortSelect(String sort) {
        if (sortText != null && resources != null) {
            // Only null falls back to the default here, so an empty string leaves the sort label
            // blank, unlike onBrandSelect.
            sortText.setText(sort == null? resources.getString(R.string.service_sort): sort);
        }
    }

    /**
     * 重置所有
     */
    public void resetAll() {
        // Restores the text as well as the colours and arrows, which clearFilterColor leaves
        // alone.
        if (resources != null) {
            if (brandText != null) {
                brandText.setTextColor(resources.getColor(R.color.service_black));
                brandText.setText(resources.getText(R.string.service_brand));
            }
            if (sortText != null) {
                sortText.setTextColor(resources.getColor(R.color.service_black));
                sortText.setText(resources.getText(R.string.service_sort));
            }
            // The arrows are reset only as a pair, so if either indicator is missing neither arrow
            // changes.
            if (brandIndicator != null && sortIndicator != null) {
                brandIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
                sortIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
            }
        }
    }

    public void setFilterCallback(FilterCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    public void setupBrandList() {
        // Clearing the sort selector first leaves at most one selector in the active style after
        // this call.
        clearSortColor();
        if (resources != null && brandText != null && brandIndicator != null) {
            brandText.setTextColor(resources.getColor(R.color.service_red));
            brandIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_up));
        }
    }

    public void setupSortList() {
        // Mirrors setupBrandList: the brand selector is cleared before the sort selector is made
        // active.
        clearBrandColor();
        if (sortIndicator != null && sortText != null && resources != null) {
            sortText.setTextColor(resources.getColor(R.color.service_red));
            sortIndicator.setImageDrawable(resources.getDrawable(R.drawable.icon_up));
        }
    }

    /**
     * Receives tap notifications only; the selected values come back to the bar through
     * onBrandSelect and onSortSelect.
     */
    public interface FilterCallback {
        void onBrandClick();
        void onSortClick();
    }
}
