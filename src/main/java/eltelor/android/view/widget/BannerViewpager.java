/*
 * Tells a listener to stop scrolling when a touch goes down and to continue when it goes up, then
 * passes each event on to normal ViewPager dispatch.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewpager extends ViewPager {

    public interface ScrollLockListener{
        void stopScroll();
        void continueScroll();
    }

    private ScrollLockListener stopScroll;

    public BannerViewpager(Context context) {
        super(context);
    }

    public BannerViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // setStopScroll must run before the first touch, because both cases call the listener
        // without a null check; other actions go straight to the superclass.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                stopScroll.stopScroll();
                break;
            case MotionEvent.ACTION_UP:
                stopScroll.continueScroll();
                break;
        }


        return super.dispatchTouchEvent(ev);
    }

    public void setStopScroll(ScrollLockListener l){
        stopScroll = l;
    }
}
