/*
 * A button that starts a countdown on click once setIsStartTimer(true) has been called. It
 * registers itself as its own click listener, keeps the caller's listener aside and runs that
 * listener first on each click. A CountDownTimer then disables the button and shows the whole
 * seconds left followed by textAfter. When the countdown ends, resetState() restores textBefore
 * and re-enables the button before showRetryDialog() is called.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮：setIsStartTimer(true) 后点击即开始倒计时，结束时通知 TimeoutListener
 */
public class LCTimeButton extends Button implements View.OnClickListener {

    public interface TimeoutListener {
        void showRetryDialog();
    }

    private TimeoutListener timeoutListener;
    private OnClickListener clickListener;
    private String textBefore = "";
    private String textAfter = "";
    /**
     * Countdown length in milliseconds, 60000 by default and changed through setLenght.
     */
    private long length = 60 * 1000;
    private boolean startTimer;
    private CountDownTimer timer;

    public LCTimeButton(Context context) {
        super(context);
        // Registers through super because the override below only stores the caller's listener and
        // does not install it.
        super.setOnClickListener(this);
    }

    public LCTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public void setLcTimeOutListener(TimeoutListener listener) {
        this.timeoutListener = listener;
    }

    public LCTimeButton setTextBefore(String text) {
        this.textBefore = text;
        setText(text);
        return this;
    }

    public LCTimeButton setTextAfter(String text) {
        this.textAfter = text;
        return this;
    }

    public LCTimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    public void setIsStartTimer(boolean start) {
        this.startTimer = start;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        // Without startTimer, a click only forwards to the caller's listener.
        if (startTimer) {
            start();
        }
    }

    private void start() {
        // Cancels any countdown still running, so two timers never write to the text at once.
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(false);
        timer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 59500 ms left shows "59" followed by
                // textAfter.
                setText(millisUntilFinished / 1000 + textAfter);
            }

            @Override
            public void onFinish() {
                // The button is restored before the listener runs, so a retry dialog sees it
                // clickable again with textBefore showing.
                resetState();
                if (timeoutListener != null) {
                    timeoutListener.showRetryDialog();
                }
            }
        };
        timer.start();
    }

    /**
     * Callers can also use this to stop a countdown early; the timer is cancelled and cleared.
     */
    public void resetState() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setText(textBefore);
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops ticks and onFinish from reaching a view that has left the
        // window.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
