/*
 * Draws a vertical column of index letters, each given an equal share of the view's height, and
 * maps the finger's vertical position back to one of them. init replaces the letters and redraws.
 * While a touch slides, each move into a new slot notifies the listener and shows that letter in
 * the optional TextView. Lifting or cancelling hides the TextView and clears the remembered slot,
 * so touching the same letter again fires again.
 */
package eltelor.android.view.widget.pinyinsort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引条：触摸字母时回调并在提示框中显示该字母
 */
public class SideBar extends View {
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index of the last letter reported, or -1 when no touch is in progress; this is what lets a
     * slide report each letter only once.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void init(List<String> newLetters) {
        letters.clear();
        if (newLetters != null) {
            letters.addAll(newLetters);
        }
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Example: a bar 260 px tall with 26 letters gives 10 px per letter. Subtracting half of
        // descent plus ascent centres each glyph on the middle of its slot.
        float itemHeight = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return super.dispatchTouchEvent(event);
        }
        // Same slot arithmetic in reverse: y = 35 on that 260 px, 26-letter bar gives (int)(35 /
        // 260 * 26) = 3. A touch below the bottom gives an index of 26 or more, which the range
        // check below skips.
        int index = (int) (event.getY() / getHeight() * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (index != choose && index >= 0 && index < letters.size()) {
                    choose = index;
                    String letter = letters.get(index);
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (textDialog != null) {
                        textDialog.setText(letter);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // Every event is consumed once letters exist, so the bar keeps receiving the move and up
        // events of the same gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
