/*
 * Draws a single line of text itself, scrolling it right to left when the text nearly fills the
 * view, and drawing it still at the left edge otherwise. init must run after the text is set and
 * before the first draw, since it captures the paint, the text and the sizes that onDraw uses.
 * startScroll then begins the movement, and detaching from the window stops it. The scroll
 * position and the running flag survive through SavedState.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import eltelor.android.view.utils.DensityUtils;

/**
 * marquee text
 */

public class MarqueeText extends AppCompatTextView{
    private float textLength = 0f;// 文本长度
    private float viewWidth = 0f;
    private float step = 0f;// 文字的横坐标
    private float y = 0f;// 文字的纵坐标
    private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
    private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
    public boolean isStarting = false;// 是否在滚动
    private Paint paint = null;// 绘图样式
    private String text = "";// 文本内容
    public static final String TAG = MarqueeText.class.getSimpleName();

    private boolean shouldScroll;// 内容是否溢出

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context) {
        super(context);
    }

    /**
     * Measures once; later text changes are not picked up until init is called again.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        text = getText().toString();
        textLength = paint.measureText(text);

        viewWidth = getWidth();
        // Before layout the width is 0, so the default display width is used instead; with a null
        // windowManager it stays 0.
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }
        // Scrolling turns on when the text comes within dpToPx(50) pixels of the view width; if
        // that offset is 150px and the width is 1000px, any text of 850px or more scrolls.
        shouldScroll = textLength >= (viewWidth - DensityUtils.dpToPx(50));

        // The x position is viewWidth + textLength - step, so starting step at textLength puts the
        // text just past the right edge.
        step = textLength;
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        y = getTextSize() + getPaddingTop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This replaces TextView's own text rendering, because super.onDraw is never called.
        paint.setColor(getCurrentTextColor());
        if(shouldScroll) {
            canvas.drawText(text, temp_view_plus_text_length - step, y, paint);
            if (isStarting) {
                step += 2;// 控制文本移动的速度
                // Once x drops below -textLength, the text has fully left the left edge and
                // restarts at the right. With a width of 1000 and text of 300, step runs from 300
                // to 1600 and x from 1000 to -300.
                if (step > temp_view_plus_two_text_length)
                    step = textLength;
            } else {
                // While paused, the text stays drawn but no new frame is requested.
                return;
            }
        } else {
            canvas.drawText(text, 0, y, paint);
        }
        // Requesting another frame on each draw drives the animation at 2px per frame.
        invalidate();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            MarqueeText.SavedState ss = (MarqueeText.SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            step = ss.step;
            isStarting = ss.starting;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        MarqueeText.SavedState ss = new MarqueeText.SavedState(superState);
        ss.step = step;
        ss.starting = isStarting;
        return ss;
    }

    public static class SavedState extends View.BaseSavedState {
        public boolean starting = false;
        public float step = 0f;
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public MarqueeText.SavedState createFromParcel(Parcel in) {
                return new MarqueeText.SavedState(in);
            }

            @Override
            public MarqueeText.SavedState[] newArray(int size) {
                return new MarqueeText.SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] e = new boolean[]{false};
            // Fields must be read in the order writeToParcel writes them: the one-element boolean
            // array first, then step.
            in.readBooleanArray(e);
            this.starting = e[0];
            this.step = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeBooleanArray(new boolean[]{this.starting});
            dest.writeFloat(this.step);
        }
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    private void stopScroll() {
        isStarting = false;
        invalidate();
    }
}
