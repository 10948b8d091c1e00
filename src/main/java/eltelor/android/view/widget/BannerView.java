/*
 * Frame layout that hosts a ViewPager banner and moves it to currentItem whenever its handler
 * receives a message. The handler reaches the view only through a weak reference. Detaching from
 * the window shuts down any scheduler and drops queued messages, so no pending page change runs
 * against a view that has left the screen.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

public class BannerView extends FrameLayout {
    ViewPager pager;
    int currentItem = 0;

    private Handler handler = new SafeHandler(this);

    private ScheduledExecutorService scheduler;

    private Context context;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void stopAutoScroll() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static nested class, so it holds no implicit reference to the view. Once the view is
     * collected, get returns null and messages are ignored.
     */
    static class SafeHandler extends Handler {
        WeakReference<BannerView> viewRef;

        SafeHandler(BannerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message arg0) {
            BannerView view = viewRef.get();
            super.handleMessage(arg0);
            if (view != null) {
                view.pager.setCurrentItem(view.currentItem);
            }
        }
    }

}
