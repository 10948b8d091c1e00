/*
 * Shows a translucent overlay strip with a back arrow, a one-line title and a close button, added
 * through WindowManager at the left edge and centred vertically. Its touch handler moves the strip
 * vertically with the finger, treats a short touch as a tap for the click listener, and treats a
 * leftward swipe as a request to hide it with a slide-out animation. show and dismiss track
 * isShow. dismiss drops the view so the next show rebuilds it through init, and hide turns off the
 * MLink float view flag that show checks before adding.
 */
package cn.veltelio;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.veltelio.common.util.CheckUtils;
import cn.veltelio.common.util.SdkUtils;
import cn.veltelio.mlink.aba.BackView;
import cn.veltelio.mlink.aba.CloseView;
import cn.veltelio.mlink.aba.MWLayout;

import org.json.JSONObject;

/**
 * MWFloatView floatView = new MWFloatView(mContext);
 * floatView.show();
 */
public class MWFloatView implements View.OnTouchListener {
    private final String TAG = "MWFloatView";
    MLinkAPI mLinkAPI;
    Context mContext;

    WindowManager mWM;
    WindowManager.LayoutParams params;

    TextView mTextView;
    MWLayout mView;
    BackView arrowView;
    CloseView closeView;

    /**
     * Window offset and raw touch coordinates captured at ACTION_DOWN; dragging and the tap or
     * swipe decision are measured from them.
     */
    private int initialY;
    /**
     * Title area size in dp, converted in init; controlledSpace is compared directly with raw
     * pixel deltas.
     */
    private int layout_height = 30;
    private int layout_width = 70;
    private int controlledSpace = 20;
    private float initialTouchX;
    private float initialTouchY;

    boolean isShow = false;
    // 上一页参数
    JSONObject dt;

    public MWFloatView(Context context) {
        this(context, null);
    }

    /**
     * With a null context it returns before init, leaving every field unset.
     */
    public MWFloatView(final Context context, String title) {

        if (context == null)
            return;

        init(context);

        // An explicit title overrides the previous-app name set in init.
        if (!TextUtils.isEmpty(title))
            setTitle(title);

    }

    /**
     * Disables the float view in MLink before animating, so a later show will not add it back. The
     * view slides 500 px left over 300 ms, and FloatViewHideAnimatorListener receives the
     * animation callbacks.
     */
    final void hide() {

        MLink.getInstance(mContext).setFloatViewEnable(false);

        EventTracker.onEvent("abac");
        ObjectAnimator outAnimtor = ObjectAnimator
                .ofFloat(mView, "translationX", 0f, -500).setDuration(300);
        outAnimtor.addListener(new FloatViewHideAnimatorListener(this));
        outAnimtor.start();
    }

    /**
     * Rebuilds every view and resets dt to an empty object, so a param given to setPreAppParam
     * before a dismiss is gone once show calls init again.
     */
    private void init(Context context) {
        dt = new JSONObject();
        mLinkAPI = MLinkAPIFactory.createAPI(context);
        mContext = context;

        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Not focusable, so key input stays with the window behind; not touch-modal, so touches
        // outside the strip reach other windows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWM = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mView = new MWLayout(mContext);
        mView.setBackgroundColor(FloatViewTheme.getBackgroundColor());
        mView.setAlpha((float) 0.75);
        mView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mView.setOnTouchListener(this);

        arrowView = new BackView(mContext, 12f);
        LinearLayout.LayoutParams view_parmas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view_parmas.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        view_parmas.leftMargin = SdkUtils.dp2px(context, 5f);
        mView.addView(arrowView, view_parmas);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(FloatViewTheme.getTextColor());
        mTextView.setTextSize(14f);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setLines(1);
        // The title defaults to the previous app's name when the API has one.
        if (!TextUtils.isEmpty(mLinkAPI.getPreAppName()))
            setTitle(mLinkAPI.getPreAppName());

        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Stored in mClickListener and called from onTouch on a tap, because the touch listener
        // consumes every event before normal click handling.
        setOnClickListener(new FloatViewClickListener(this));
        LinearLayout.LayoutParams text_parmas = new LinearLayout.LayoutParams(
                SdkUtils.dp2px(context, layout_width),
                SdkUtils.dp2px(context, layout_height));
        mView.addView(mTextView, text_parmas);

        closeView = new CloseView(mContext, 14f);
        closeView.setOnClickListener(new FloatViewCloseListener(this));
        LinearLayout.LayoutParams close_parmas = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        close_parmas.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        close_parmas.leftMargin = SdkUtils.dp2px(context, 2f);
        close_parmas.rightMargin = SdkUtils.dp2px(context, 5f);
        mView.addView(closeView, close_parmas);
    }

    /**
     * Removes the window only when shown; in both branches mView ends null, so the next show calls
     * init again.
     */
    public void dismiss() {
        if (isShow) {
            if (mView != null) {
                mWM.removeView(mView);
                mView = null;
            }
            isShow = false;
        } else
            mView = null;
    }

    private View.OnClickListener mClickListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取初始位置
                initialY = params.y;
                // 获取初始位置
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap needs both deltas under controlledSpace. A swipe hides only when the
                // finger moved left by more than controlledSpace with vertical drift under it.
                // Example: down at x 300, up at x 250 with 5 px of drift gives -50 and hides,
                // while a move of exactly 20 does neither.
                float x = event.getRawX();
                float y = event.getRawY();
                // 触摸结束
                if (Math.abs(x - initialTouchX) < controlledSpace
                        && Math.abs(y - initialTouchY) < controlledSpace) {

                    if (mClickListener != null)
                        mClickListener.onClick(v);
                } else if (x - initialTouchX < 0
                        && Math.abs(x - initialTouchX) > controlledSpace
                        && Math.abs(y - initialTouchY) < controlledSpace) {
                    hide();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // 跟随手指垂直移动
                params.y = initialY + (int) (event.getRawY() - initialTouchY);
                // Only y follows the finger, and the window is laid out again on each move event.
                mWM.updateViewLayout(mView, params);
                return true;
        }
        return true;
    }

    /**
     * 设置点击监听
     *
     * @param clickListener
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * A null param keeps the current dt.
     */
    public void setPreAppParam(JSONObject pre_param) {
        if (pre_param != null) {
            dt = pre_param;
        }
    }

    public void setTitle(String title) {
        if (CheckUtils.isNotEmpty(title))
            mTextView.setText(title);
    }

    /**
     * Detaches the view from any parent first, then adds it only while MLink allows the float
     * view. Otherwise isShow stays false and a later show tries again; it returns this for
     * chaining.
     */
    public MWFloatView show() {

        if (mView == null)
            init(mContext);

        if (!isShow) {
            if (mView.getParent() != null)
                mWM.removeView(mView);

            if (MLink.getInstance(mContext).floatViewEnable()) {
                mWM.addView(mView, params);
                isShow = true;
            }
        }
        return this;
    }

}
