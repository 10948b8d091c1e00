/*
 * A horizontally scrolling tab row bound to a ViewPager. setViewPager adds a page-change listener
 * and builds one TextView per adapter page, titled by getPageTitle. Scroll callbacks store the
 * current page and offset, scroll the strip and invalidate it, and onDraw then paints an orange
 * bar under the current tab, blended toward the next one. Page selection recolors the tabs, and
 * tapping a tab sets the pager's current item.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（页标题），当前页下方画指示条，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child; tabs are added in adapter order, so child index equals page
     * position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * The page index and scroll fraction from the last onPageScrolled call, read by onDraw to
     * place the bar.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width when the tabs together are
        // narrower than the strip.
        setFillViewport(true);
        // Views that are ViewGroups skip onDraw by default, and the indicator bar is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.rgb(0xff, 0x66, 0x00));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have an adapter; otherwise this throws before any listener is
        // added.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Halfway off a tab 200 px wide, the offset is 0.5 × 200 = 100 px past that tab's
                // left edge.
                scrollToChild(position, (int) (positionOffset * tabWidth(position)));
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles(position);
            }
        });
        // Tabs reflect the adapter's page count at this moment; they are rebuilt only from here.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Clears the old tabs so that calling setViewPager again does not duplicate them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Sets the initial highlight to match the pager, since onPageSelected has not fired for
        // the current page.
        currentPosition = pager.getCurrentItem();
        updateTabStyles(currentPosition);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? indicatorPaint.getColor() : Color.DKGRAY);
            }
        }
    }

    private int tabWidth(int position) {
        View tab = tabsContainer.getChildAt(position);
        // Returns 0 for a missing tab or one not yet laid out, so scrolling then uses no extra
        // offset.
        return tab != null ? tab.getWidth() : 0;
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Leaves two tab paddings of space to the left of the tab, with a floor of 0: left
            // 300, offset 100 and padding 32 px give scrollTo(336).
            scrollTo(Math.max(0, tab.getLeft() + offset - tabPadding * 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        // With no tabs, or with the position past the last tab, no bar is drawn.
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Linear blend: with the current tab at 0–200, the next at 200–350 and an offset of 0.25,
        // the bar spans 50 to 237.5.
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The bar is indicatorHeight tall and sits on the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
