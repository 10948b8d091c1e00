/*
 * Stacks a loading header, a content view made by the subclass and a loading footer vertically,
 * and hides both loading views with negative padding. A drag past the content's top or bottom
 * scrolls this whole layout to reveal one of them. onInterceptTouchEvent uses the drag direction,
 * the Mode and the subclass's isReady checks to decide whether to take over a gesture, and records
 * the edge in currentMode. onTouchEvent then feeds each move to pullEvent, and on release either
 * starts a refresh or scrolls back. While refreshing is set, all touches pass through until
 * onRefreshComplete clears it and scrolls back to 0.
 */
package eltelor.android.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：头部、可刷新的内容view、底部纵向排列，
 * 内容到顶（底）后继续拖动露出头部（底部），松手超过头部高度即触发刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which edges may be pulled: BOTH allows either edge, and DISABLED makes both touch handlers
     * return false at once.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * 单向刷新的回调
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 双向刷新的回调：下拉刷新与上拉加载更多
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 300;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * Height of each loading view (50 dp in pixels). It is also the scroll distance a release must
     * reach to trigger a refresh, and the offset the layout rests at while refreshing.
     */
    private final int loadingViewSize;
    private final int touchSlop;
    private final Scroller scroller;

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Edge of the current gesture or refresh. It is null after onRefreshComplete, and pullEvent
     * and setRefreshingInternal treat null as the header side.
     */
    private Mode currentMode;
    private boolean overScrollEnabled = true;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    private float lastY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context, new DecelerateInterpolator());
        loadingViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());

        headerView = createLoadingView(context);
        footerView = createLoadingView(context);
        refreshableView = createRefreshableView(context, attrs);
        // The content view is built from this container's own attrs, so it would otherwise carry
        // the same android:id as the container.
        refreshableView.setId(View.NO_ID);

        super.addView(headerView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewSize));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingViewSize));
        // Padding of minus the loading-view height at top and bottom pushes header and footer
        // outside the visible area. At scroll 0 only the content shows, scroll -size shows the
        // header and scroll +size the footer.
        setPadding(0, -loadingViewSize, 0, -loadingViewSize);
        resetLoadingViews();
    }

    private TextView createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容已在顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容已在底部，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * 布局中写在本view内的子view放入内容view
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this view in XML go into the content view when it is a plain
        // ViewGroup. AdapterView refuses addView, so those children stay in this layout instead.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }

    public final void setScrollAnimationInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // Once this is non-null, smoothScrollTo runs its own frame loop with it and no longer uses
        // the Scroller.
        scrollerInterpolator = interpolator;
    }

    private Interpolator scrollerInterpolator;

    /**
     * Only one listener kind is kept at a time: setting either kind clears the other.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 刷新结束，收起头部/底部
     */
    public final void onRefreshComplete() {
        refreshing = false;
        currentMode = null;
        resetLoadingViews();
        smoothScrollTo(0);
    }

    private void resetLoadingViews() {
        headerView.setText("下拉刷新");
        footerView.setText("上拉加载更多");
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture started; dy in later moves is measured from here, not
                // from the previous move.
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // The direction is decided only after the finger passes the system touch slop.
                // Dragging down at the content's top pulls the header, and dragging up at its
                // bottom pulls the footer. Otherwise beingDragged stays false and the content
                // keeps the gesture.
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Accepting the down event only when an edge is ready lets this view receive the
                // rest of a gesture that no child consumed.
                return mode.permitsPullFromStart() && isReadyForPullStart()
                        || mode.permitsPullFromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A release past the full loading-view height starts a refresh, and a shorter
                    // pull springs back. Example: a 150 px loading view needs 300 px of finger
                    // travel at friction 2.
                    if (Math.abs(getScrollY()) >= loadingViewSize) {
                        setRefreshingInternal();
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            // Upward finger travel is halved into a positive scroll, clamped at 0 so dragging back
            // past the start never reveals the header. Example: 240 px up gives scroll 120.
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            footerView.setText(scroll >= loadingViewSize ? "松开加载更多" : "上拉加载更多");
        } else {
            scroll = -Math.round(Math.max(lastY - initialY, 0) / FRICTION);
            headerView.setText(-scroll >= loadingViewSize ? "松开刷新" : "下拉刷新");
        }
        if (!overScrollEnabled) {
            // With over-scroll off, the reveal is capped at twice the loading-view height in
            // either direction.
            scroll = Math.max(-loadingViewSize * 2, Math.min(loadingViewSize * 2, scroll));
        }
        scrollTo(0, scroll);
    }

    private void setRefreshingInternal() {
        // refreshing is set before the listener runs, so a callback that calls onRefreshComplete
        // synchronously clears it again.
        refreshing = true;
        if (currentMode == Mode.PULL_FROM_END) {
            footerView.setText("正在加载...");
            // The layout settles at exactly one loading-view height, so the loading view stays
            // fully visible during the refresh.
            smoothScrollTo(loadingViewSize);
        } else {
            headerView.setText("正在刷新...");
            smoothScrollTo(-loadingViewSize);
        }
        // A one-way listener is called for either edge. The two-way listener gets the call that
        // matches currentMode.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        int oldY = getScrollY();
        if (scrollerInterpolator != null) {
            final int startY = oldY;
            final int deltaY = y - oldY;
            final long start = System.currentTimeMillis();
            post(new Runnable() {
                @Override
                public void run() {
                    // Progress t runs from 0 to 1 over 300 ms of wall-clock time. Example: 150 ms
                    // in gives t = 0.5, and the scroll becomes startY + deltaY ×
                    // interpolation(0.5). The loop reposts itself each frame until t reaches 1.
                    float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) SCROLL_DURATION);
                    scrollTo(0, startY + Math.round(deltaY * scrollerInterpolator.getInterpolation(t)));
                    if (t < 1f) {
                        postOnAnimation(this);
                    }
                }
            });
            return;
        }
        scroller.startScroll(0, oldY, 0, y - oldY, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's current position and asks for another frame until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
