/*
 * Rotates a list of strings through a TextSwitcher, sliding each one up into place at a fixed
 * interval and reporting taps by list position. setAnimTime must run first so the factory's views
 * exist for setText. setTextStillTime must run before a message 0 is sent to start the loop,
 * because the handler stays null until then. currentIndex is shared by the rotation and the click
 * listener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class VerticalScrollTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    private float textSize = 16;
    private int padding = 5;
    private int textColor = Color.BLACK;
    int currentIndex = -1;
    ArrayList<String> texts;
    Handler handler;
    OnItemClickListener itemClickListener;

    public VerticalScrollTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        texts = new ArrayList<String>();
    }

    public VerticalScrollTextview(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setAnimTime(long animDuration) {
        // setFactory adds the two child views the switcher flips between, so it runs only once
        // even if the animation time is set again.
        if (getChildCount() == 0) {
            this.setFactory(this);
        }
        // animDuration serves as both milliseconds and pixels: with 300, new text rises from 300
        // px below to 0 over 300 ms, while old text moves 300 px up.
        Animation in = new TranslateAnimation(
                0, 0, animDuration, 0);
        in.setDuration(animDuration);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(
                0, 0, 0, -animDuration);
        out.setDuration(animDuration);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextStillTime(final long s) {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (texts.size() > 0) {
                            currentIndex++;
                            // The index grows without bound and wraps by modulo: with 3 texts,
                            // index 4 shows texts[1].
                            setText(texts.get(currentIndex % texts.size()));
                        }
                        // Rescheduling itself keeps the loop going; a message 1 removes the
                        // pending tick and stops it.
                        handler.sendEmptyMessageDelayed(0, s);
                        break;
                    case 1:
                        handler.removeMessages(0);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setTextList(List<String> textList) {
        texts.clear();
        texts.addAll(textList);
        // This reset makes the next tick show the first new string, and clicks are ignored until
        // it does.
        currentIndex = -1;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setClickable(true);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null && texts.size() > 0 && currentIndex != -1) {
                    itemClickListener.onItemClick(currentIndex % texts.size());
                }
            }
        });
        return t;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);
    }

}
