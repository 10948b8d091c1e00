/*
 * A button with a fixed 60-second countdown started by startCountDown(). Starting saves the
 * current text, turns clicking off and shows the seconds left with a 秒 suffix. When the countdown
 * ends, reset() restores the saved text and clickability before OnTimeoutListener.onTimeout() is
 * called.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后倒计时 60 秒，结束后恢复可点击
 */
public class LCValidationButton extends Button {

    private static final long LENGTH = 60 * 1000;

    public interface OnTimeoutListener {
        void onTimeout();
    }

    private OnTimeoutListener timeoutListener;
    private CharSequence originalText;
    private CountDownTimer timer;

    public LCValidationButton(Context context) {
        super(context);
    }

    public LCValidationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLCTimeOutListener(OnTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    public void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        originalText = getText();
        // Only clickability is turned off; the enabled state, and with it the button's look, stays
        // the same.
        setClickable(false);
        timer = new CountDownTimer(LENGTH, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division: 42300 ms left shows "42秒".
                setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                reset();
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        };
        timer.start();
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Before any countdown has run, originalText is null and the current text is kept.
        if (originalText != null) {
            setText(originalText);
        }
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Cancels the timer when the view leaves the window, so onFinish does not fire
            // afterwards.
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
