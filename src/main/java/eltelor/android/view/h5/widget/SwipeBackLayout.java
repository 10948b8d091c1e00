/*
 * Lets the user drag the whole activity content to the right, starting from the left edge.
 * attachToActivity moves the decor view's first child into this layout, and a ViewDragHelper
 * captures it only when a touch begins at the left edge. The drag offset is kept in contentLeft
 * and applied in onLayout, while scrollPercent feeds the listeners and the release decision. When
 * the content reaches full width, either the DragAction handles it or the activity finishes with
 * no transition animation.
 */
package eltelor.android.view.h5.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 从左边缘向右滑动关闭页面（或交给 DragAction 处理，例如网页后退）
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the content width; crossing it fires onScrollOverThreshold once per drag, and a
     * release beyond it settles fully open.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    public interface DragAction {
        boolean canSwipeBack();

        void swipeBackAction();
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private DragAction dragAction;
    /**
     * Current left offset of the content; onLayout applies it, so a relayout during a drag keeps
     * the content where it was dragged.
     */
    private int contentLeft;
    private float scrollPercent;
    /**
     * Whether onScrollOverThreshold has fired for the current drag; cleared when a new edge touch
     * is seen.
     */
    private boolean overThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setDragAction(DragAction dragAction) {
        this.dragAction = dragAction;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's window background so the moved content keeps that background once it
        // is out of the decor view.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        // Moves the decor's first child into this layout, then adds this layout to the decor, so a
        // drag moves the whole page content.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Errors from the drag helper are swallowed and treated as not intercepting, so children
        // keep the touch.
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always consumes the event so the helper sees the rest of the gesture once intercepted.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // Once content is attached, only it is positioned, shifted right by contentLeft.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started in onViewReleased, one frame at a time.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void onSwipedBack() {
        if (dragAction != null) {
            // When the DragAction can go back (for example a web page), the content is put back at
            // 0 so the page stays shown; swipeBackAction runs either way.
            if (dragAction.canSwipeBack()) {
                // 网页后退，内容回到原位
                contentLeft = 0;
                requestLayout();
            }
            dragAction.swipeBackAction();
        } else if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No exit animation, since the content has already slid off screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean edge = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (edge) {
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                }
                overThreshold = false;
            }
            // Captures only the content view, and only for a touch that began at the left edge.
            return child == contentView && edge;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamps to 0..width; with width 1080, a left of -20 becomes 0 and 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // A zero width is replaced by 1 to avoid dividing by zero; with width 1080 and left
            // 324 the percent is 0.3, which meets the threshold.
            scrollPercent = Math.abs((float) left / (contentView.getWidth() == 0 ? 1 : contentView.getWidth()));
            invalidate();
            if (scrollPercent >= SCROLL_THRESHOLD && !overThreshold) {
                overThreshold = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            // Reaching full width, by drag or by the settle animation, triggers the swipe-back
            // action.
            if (scrollPercent >= 1) {
                onSwipedBack();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling or a drag past 30% settles to full width, otherwise back to 0;
            // e.g. 1080 wide released at 400 (0.37) with zero velocity settles to 1080.
            int left = xvel > 0 || scrollPercent > SCROLL_THRESHOLD ? releasedChild.getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
