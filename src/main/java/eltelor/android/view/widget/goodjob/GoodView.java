/*
 * Popup that shows a short text above an anchor view, then slides it up and fades it out over 800
 * ms before dismissing itself. setText sets the text, colour and size in sp, and show places and
 * animates it. The popup takes neither touch nor focus, so it does not block the screen
 * underneath.
 */
package eltelor.android.view.widget.goodjob;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞"+1"的上浮渐隐提示
 */
public class GoodView extends PopupWindow {
    /**
     * Rise distance in dp; the popup height is this plus 20dp, which gives the text room over the
     * whole slide.
     */
    private static final int DISTANCE_DP = 60;
    private static final int DURATION = 800;
    private final Context context;
    private final TextView textView;

    public GoodView(Context context) {
        super(context);
        this.context = context;
        textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(dp(DISTANCE_DP) + dp(20));
        setTouchable(false);
        setFocusable(false);
        setOutsideTouchable(false);
        // A transparent background leaves only the text visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Converts dp to pixels with this popup's context metrics, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setText(String text, int textColor, int textSize) {
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void show(View anchor) {
        // A popup still showing from an earlier tap is dismissed so it can be shown again at the
        // new anchor.
        if (isShowing()) {
            dismiss();
        }
        // Measured without constraints so the text width is known before the popup is placed.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres horizontally: a 100 px anchor with 40 px of text gives an offset of 30.
        int offsetX = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // showAsDropDown places the popup below the anchor, so moving it up by the anchor height
        // plus the popup height puts its bottom edge at the anchor's top edge.
        int offsetY = -anchor.getHeight() - getHeight();
        showAsDropDown(anchor, offsetX, offsetY);

        AnimationSet set = new AnimationSet(true);
        // The text starts DISTANCE_DP lower and moves up to its resting place while alpha goes
        // from 1 to 0.
        set.addAnimation(new TranslateAnimation(0, 0, dp(DISTANCE_DP), 0));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted rather than done inside the animation callback, so it runs
                // after the current frame. The isShowing check skips it if the popup was already
                // dismissed.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
