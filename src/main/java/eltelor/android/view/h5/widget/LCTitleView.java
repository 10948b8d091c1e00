/*
 * Builds a title bar as a RelativeLayout with a centred title TextView, an optional left button
 * and an optional right button. Layout attributes are read into fields first, and only then are
 * the child views built from those fields. Click handling is routed through this view's single
 * onClick, which tells the buttons apart by the fixed ids 4097, 4098 and 4099 and forwards to an
 * OnTitleClickListener. The public setters later restyle, replace or show and hide those same
 * child views, so they rely on the id and field conventions set up in the constructor.
 */
package eltelor.android.view.h5.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.StringUtils;

/**
 * 基本的标题控件
 *
 */

public class LCTitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Raw title from the layout; it is applied only when non-empty.
     */
    private String titleText;
    /**
     * Style resource applied to the title TextView when it is built.
     */
    private int titleTextAppearance;
    /**
     * Optional text appearance for the button texts; -1 means none was given, and the buttons then
     * fall back to a fixed appearance resource.
     */
    private int titleTextStyle;

    private boolean leftButtonEnabled;
    private String leftButtonText;
    private Drawable leftButtonBackground;
    private Drawable leftButtonIcon;
    private int leftButtonWidth;
    private int leftButtonHeight;

    /**
     * When true, an icon-only right button is wrapped in a FrameLayout that carries
     * rightButtonBackground, rather than being a bare View.
     */
    private boolean rightButtonRound;
    private String rightButtonText;
    private Drawable rightButtonBackground;
    private Drawable rightButtonIcon;
    private int rightButtonWidth;
    private int rightButtonHeight;
    /**
     * Horizontal padding in px, applied on both sides of a text right button.
     */
    private int rightButtonPadding;

    private boolean titleEnabled;

    /**
     * Defaults to true, so a left click also sends a back key to the hosting Activity unless the
     * layout turns it off.
     */
    private boolean finishOnLeftClick;

    /**
     * Title width in px; it also serves as the overflow threshold in setTitleText.
     */
    private int titleWidth;
    private TextView titleView;
    /**
     * Null when the left button is disabled; the setters check for that.
     */
    private View leftButtonView;
    /**
     * May be a TextView, a bare icon View, a FrameLayout or a caller-supplied view, so the setters
     * test its type before acting.
     */
    private View rightButtonView;

    private OnTitleClickListener titleClickListener;

    /**
     * Code-created bars get the defaults from readAttributes' null branch: no left button and no
     * right button.
     */
    public LCTitleView(Context context) {
        this(context, null);
    }

    public LCTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must come before setupChildViews, because the child views are built entirely from the
        // fields this fills.
        readAttributes(context, attrs);

        setupChildViews(context);
    }

    /**
     * Fills the fields from the LCTitleView styleable, or from fixed defaults when there is no
     * AttributeSet.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The indexes below are positions within R.styleable.LCTitleView.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LCTitleView);

            titleText = array.getString(0);
            titleTextAppearance = array.getResourceId(1,
                    2131559432);
            leftButtonEnabled = array.getBoolean(2, true);
            // Text, size, icon and background are read only for an enabled left button; the icon
            // and background fall back to fixed drawables when absent.
            if (leftButtonEnabled) {
                leftButtonText = array.getString(5);
                leftButtonWidth = array.getDimensionPixelSize(7, 0);
                leftButtonHeight = array.getDimensionPixelSize(8, 0);
                leftButtonIcon = array.getDrawable(6);
                if (leftButtonIcon == null) {
                    leftButtonIcon = getResources().getDrawable(2130837598);
                }
                leftButtonBackground = array.getDrawable(9);

                if (leftButtonBackground == null) {
                    leftButtonBackground = getResources().getDrawable(
                            2130837627);
                }
            }
            rightButtonRound = array.getBoolean(3, false);

            rightButtonText = array.getString(10);
            rightButtonIcon = array.getDrawable(11);
            // 22 dp is the default for both right-button dimensions, converted with the current
            // display metrics.
            int defaultRightBtnSize = DeviceUtil.dpToPxWithMetrics(context.getResources()
                    .getDisplayMetrics(), 22f);
            rightButtonWidth = array.getDimensionPixelSize(13,
                    defaultRightBtnSize);
            rightButtonHeight = array.getDimensionPixelSize(14,
                    defaultRightBtnSize);
            rightButtonPadding = array.getDimensionPixelSize(16, 0);
            titleTextStyle = array.getResourceId(12, -1);
            rightButtonBackground = array.getDrawable(15);
            titleEnabled = array.getBoolean(17, true);
            finishOnLeftClick = array.getBoolean(18, true);
            // The TypedArray is recycled only after the last read from it.
            array.recycle();

            // The super constructor has already applied any XML background, so the default one is
            // used only when none was set.
            if (getBackground() == null) {
                setBackgroundResource(2130837758);
            }

        } else {
            // Without attributes, leftButtonEnabled keeps its false default, so no left button is
            // built; the right button has no text or icon either.
            titleEnabled = false;
            setBackgroundResource(2130837758);
            titleText = null;
            titleTextAppearance = 2131559432;
            leftButtonText = null;
            leftButtonBackground = getResources().getDrawable(2130837627);
            rightButtonText = null;
            rightButtonBackground = getResources().getDrawable(2130837628);
            rightButtonWidth = LayoutParams.WRAP_CONTENT;
            rightButtonHeight = LayoutParams.WRAP_CONTENT;
            titleTextStyle = -1;
        }
    }

    /**
     * Builds the title, then the left button, then the right button, adding each to this layout
     * with RelativeLayout rules.
     */
    private void setupChildViews(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // title view
        TextView tmpTitleView = new TextView(context);
        tmpTitleView.setId(4098);
        tmpTitleView.setGravity(Gravity.CENTER);
        tmpTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title and left button leave room for each other only through titleWidth, not through
        // layout rules.
        tmpTitleView.setTextAppearance(context, titleTextAppearance);
        tmpTitleView.setClickable(false);

        // Reserves 70 dp on each side for the buttons; if 70 dp comes to 210 px, a 1080 px wide
        // screen gives 1080 - 420 = 660 px.
        titleWidth = dm.widthPixels - DeviceUtil.dpToPxWithMetrics(dm, 70f) * 2;

        LayoutParams titleParams = new LayoutParams(titleWidth, LayoutParams.WRAP_CONTENT);

        // -1 is passed as the rule's anchor, which RelativeLayout treats as true for these
        // parent-relative verbs.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.addView(tmpTitleView, titleParams);
        titleView = tmpTitleView;
        // Goes through setTitleText so the overflow check picks the appearance and gravity.
        if (!StringUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        }
        // left button
        View tmpLeftButtonView = null;
        int leftBtnWidth = LayoutParams.WRAP_CONTENT;
        // Icon mode applies when the left text is empty: a 22 dp icon is centred inside a
        // FrameLayout that carries the background.
        if (leftButtonEnabled) {
            if (TextUtils.isEmpty(leftButtonText)) {
                View iconView = new View(context);
                if (leftButtonIcon == null) {
                    leftButtonIcon = getResources().getDrawable(2130837598);
                }
                iconView.setBackgroundDrawable(leftButtonIcon);
                int iconSize = DeviceUtil.dpToPxWithMetrics(dm, 22f);
                FrameLayout frameLayout = new FrameLayout(context);
                if (leftButtonBackground == null) {
                    leftButtonBackground = getResources().getDrawable(2130837627);
                }
                frameLayout.setBackgroundDrawable(leftButtonBackground);

                FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(iconSize, iconSize);
                btnParams.gravity = Gravity.CENTER;

                // add to left btn
                frameLayout.addView(iconView, btnParams);
                leftBtnWidth = DeviceUtil.dpToPxWithMetrics(dm, 55f);
                tmpLeftButtonView = frameLayout;
            } else {
                TextView tmpLeftButton = new TextView(context);
                tmpLeftButton.setId(4097);
                tmpLeftButton.setGravity(Gravity.CENTER);
                tmpLeftButton.setSingleLine(true);
                tmpLeftButton.setEllipsize(TextUtils.TruncateAt.END);
                tmpLeftButton.setText(leftButtonText);
                // The text button uses the shared button style if one was given, otherwise a fixed
                // appearance resource.
                if (titleTextStyle != -1) {
                    tmpLeftButton.setTextAppearance(context, titleTextStyle);
                } else {
                    tmpLeftButton.setTextAppearance(context, 2131559033);
                }

                if (leftButtonBackground == null) {
                    leftButtonBackground = context.getResources().getDrawable(2130837627);
                }
                tmpLeftButton.setBackgroundDrawable(leftButtonBackground);
                leftBtnWidth = DeviceUtil.dpToPxWithMetrics(dm, 55f);
                tmpLeftButtonView = tmpLeftButton;
            }
        }

        // Both branches get id 4097, which onClick maps to onLeftButtonClick.
        if (tmpLeftButtonView != null) {
            tmpLeftButtonView.setId(4097);
            tmpLeftButtonView.setClickable(true);
            tmpLeftButtonView.setOnClickListener(this);

            // 55 dp wide, full bar height, pinned to the top-left corner.
            LayoutParams lParams = new LayoutParams(leftBtnWidth, LayoutParams.MATCH_PARENT);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            addView(tmpLeftButtonView, lParams);

        }
        this.leftButtonView = tmpLeftButtonView;

        // right button
        int marginRight = 0;

        // A right icon is used only when there is no right text; when both are empty, no right
        // button is created.
        if (TextUtils.isEmpty(rightButtonText) && rightButtonIcon != null) {
            View iconView = new View(context);
            iconView.setBackgroundDrawable(rightButtonIcon);

            // In round mode the icon keeps the attribute size (22 dp by default), while the outer
            // frame becomes 55 dp wide and full height.
            if (rightButtonRound) {
                int btnHeight = rightButtonHeight;
                int btnWidth = rightButtonWidth;
                FrameLayout frameLayout = new FrameLayout(context);
                if (rightButtonBackground == null) {
                    rightButtonBackground = getResources().getDrawable(2130837628);
                }
                frameLayout.setBackgroundDrawable(rightButtonBackground);

                FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(btnWidth, btnHeight);
                btnParams.gravity = Gravity.CENTER;

                // add to right btn
                frameLayout.addView(iconView, btnParams);
                rightButtonWidth = DeviceUtil.dpToPxWithMetrics(dm, 55f);
                rightButtonHeight = LayoutParams.MATCH_PARENT;
                rightButtonView = frameLayout;
            } else {
                // A bare icon View sits 15 dp in from the right edge.
                marginRight = DeviceUtil.dpToPxWithMetrics(dm, 15f);
                rightButtonView = iconView;
            }
        } else if (!TextUtils.isEmpty(rightButtonText)) {
            // Creates and adds its own TextView as rightButtonView, so the block below skips it
            // because it already has a parent.
            setTitleButtonText(rightButtonText);
        }

        // a text button was already added by setTitleButtonText
        if (rightButtonView != null && rightButtonView.getParent() == null) {
            rightButtonView.setId(4099);
            rightButtonView.setClickable(true);
            rightButtonView.setOnClickListener(this);
            // Uses the size fields as the round branch left them, or the attribute sizes for a
            // bare icon.
            LayoutParams rParams = new LayoutParams(rightButtonWidth, rightButtonHeight);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rParams.rightMargin = marginRight;

            addView(rightButtonView, rParams);
        }
    }

    /**
     * Dispatches on the clicked view's id, so any view given ids 4097, 4098 or 4099 and this
     * listener is routed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 4097:
                if (titleClickListener != null)
                    titleClickListener.onLeftButtonClick(v);
                // The listener runs before the back key is sent.
                if (finishOnLeftClick)
                    finishActivity();
                break;
            case 4099:
                if (titleClickListener != null)
                    titleClickListener.onRightButtonClick(v);
                break;
            case 4098:
                if (titleClickListener != null)
                    titleClickListener.onTitleClick(v);
                break;
        }
    }

    /**
     * Does nothing unless the context is itself an Activity; a wrapped context skips it.
     */
    private void finishActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            // Only a DOWN event is passed to onKeyDown, so the effect is whatever the Activity's
            // onKeyDown does for BACK.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((Activity) context).onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
        }
    }

    /**
     * A single listener; setting a new one replaces the old, and null stops forwarding.
     */
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        titleClickListener = listener;
    }

    /**
     * Id 0 becomes a null title, which the CharSequence overload ignores, leaving the current text
     * in place.
     */
    public void setTitleText(int resId) {
        if (resId != 0) {
            setTitleText(getResources().getString(resId));
        } else {
            setTitleText(null);
        }
    }

    /**
     * Picks an appearance and gravity from how wide the text measures, then sets the text; null is
     * ignored.
     */
    public void setTitleText(CharSequence title) {
        if (title != null) {
            // The first measurement uses whatever appearance the title has now, which may be the
            // alternate one from an earlier call.
            if (isTextOverflow(title.toString(), titleView, titleWidth)) {
                // Remeasures with the alternate appearance; if the text still does not fit, it is
                // left-aligned so its start stays visible and the end is ellipsized.
                titleView.setTextAppearance(getContext(), 2131559033);
                if (isTextOverflow(title.toString(), titleView, titleWidth))
                    titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                else
                    titleView.setGravity(Gravity.CENTER);
            } else {
                titleView.setTextAppearance(getContext(), 2131559432);
                titleView.setGravity(Gravity.CENTER);
            }
            titleView.setText(title);
        }
    }

    /**
     * Values of 0 or less are ignored; 1 restores single-line mode and larger values allow that
     * many lines.
     */
    public void setTitleTextMultiLine(int maxline) {
        if (maxline > 0 && this.titleView != null) {
            if (maxline > 1) {
                this.titleView.setSingleLine(false);
                this.titleView.setMaxLines(maxline);
            } else {
                this.titleView.setSingleLine(true);
            }
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setTitleLeftButtonText(int resId) {
        if (resId != 0) {
            setTitleLeftButtonText(getResources().getString(resId));
        } else {
            setTitleLeftButtonText(null);
        }
    }

    /**
     * Only affects a text left button; an icon-mode FrameLayout is left unchanged.
     */
    public void setTitleLeftButtonText(CharSequence title) {

        if (leftButtonView instanceof TextView) {
            TextView btnView = (TextView) leftButtonView;
            btnView.setText(title);

            // Empty text also removes the click listener and background, so the empty button does
            // not react to taps.
            if (title == null || title.length() == 0) {
                btnView.setOnClickListener(null);
                btnView.setBackgroundDrawable(null);
            } else {
                btnView.setOnClickListener(this);

                if (rightButtonBackground != null) {
                    btnView.setBackgroundDrawable(rightButtonBackground);
                }
            }
        }
    }

    public void setTitleButtonText(int resId) {
        if (resId != 0) {
            setTitleButtonText(getResources().getString(resId));
        } else {
            setTitleButtonText(null);
        }
    }

    /**
     * Creates a text right button on first use; later calls restyle and retext that TextView.
     */
    public void setTitleButtonText(CharSequence title) {

        // Empty or null returns at once, so this method cannot clear existing text.
        if (title == null || title.length() == 0) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // create right button
        if (null == rightButtonView) {

            // The new button is added at 55 dp wide and full bar height, aligned right.
            TextView btnView = new TextView(getContext());
            btnView.setGravity(Gravity.CENTER);
            btnView.setPadding(rightButtonPadding, 0, rightButtonPadding, 0);
            btnView.setSingleLine(true);
            btnView.setEllipsize(TextUtils.TruncateAt.END);
            btnView.setId(4099);
            btnView.setTextColor(getResources().getColorStateList(2131231137));
            btnView.setClickable(true);
            rightButtonView = btnView;

            // right button default
            rightButtonWidth = DeviceUtil.dpToPxWithMetrics(dm, 55f);
            // These field updates persist and become the width used by the overflow test and by
            // setTitleButtonIfRightBtnNull.
            rightButtonHeight = LayoutParams.MATCH_PARENT;
            rightButtonView.setOnClickListener(this);

            LayoutParams rParams = new LayoutParams(rightButtonWidth, rightButtonHeight);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            addView(rightButtonView, rParams);
        }

        // If the right button is an icon View or FrameLayout, nothing below runs and the text is
        // dropped.
        if (rightButtonView instanceof TextView) {
            TextView btnView = (TextView) rightButtonView;
            btnView.setIncludeFontPadding(false);
            // Without a shared style, a fixed appearance is applied; if the text overflows the 55
            // dp width, a second appearance resource replaces it.
            if (titleTextStyle == -1) {
                btnView.setTextAppearance(getContext(), 2131559033);

                if (isTextOverflow(title.toString(), btnView, rightButtonWidth)) {
                    btnView.setTextAppearance(getContext(), 2131558814);
                }
            } else {
                btnView.setTextAppearance(getContext(), titleTextStyle);
            }

            btnView.setText(title);

            // set background
            btnView.setOnClickListener(null);
            // The background is cleared here and then set again at the end of this block.
            btnView.setBackgroundDrawable(null);

            // Net effect: the listener is this view, whatever it was before.
            btnView.setOnClickListener(this);

            // Only on the first default load is the layout reset to 55 dp by full height.
            if (rightButtonBackground == null) {
                rightButtonBackground = getResources().getDrawable(2130837628);

                rightButtonWidth = DeviceUtil.dpToPxWithMetrics(dm, 55f);
                rightButtonHeight = LayoutParams.MATCH_PARENT;

                // The cast holds because the button was added to this RelativeLayout with
                // RelativeLayout.LayoutParams.
                final LayoutParams params = (LayoutParams) btnView.getLayoutParams();
                params.width = rightButtonWidth;
                params.height = rightButtonHeight;
                btnView.setLayoutParams(params);
            }

            btnView.setBackgroundDrawable(rightButtonBackground);
        }
    }

    public void setTitleButtonDrawable(int resId) {

        if (resId != 0) {
            setTitleButtonDrawable(getResources().getDrawable(resId));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    /**
     * A TextView button gets the drawable as its left compound drawable, and an ImageView gets it
     * as its image; any other view type is left unchanged.
     */
    private void setTitleButtonDrawable(Drawable draw) {

        if (rightButtonView instanceof TextView) {
            TextView btnView = (TextView) rightButtonView;
            btnView.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);

            if (rightButtonBackground != null) {
                btnView.setBackgroundDrawable(rightButtonBackground);
            }
        } else if (rightButtonView instanceof ImageView) {
            // The stored background is applied only if the ImageView has none yet, so a caller's
            // own background is kept.
            ImageView iv = (ImageView) rightButtonView;
            iv.setImageDrawable(draw);

            if (rightButtonBackground != null && iv.getBackground() == null) {
                iv.setBackgroundDrawable(rightButtonBackground);
            }
        }
    }

    /**
     * Id 0 reaches setTitleButtonDrawable(null), not the background setter.
     */
    public void setTitleButtonBackground(int resId) {
        if (resId != 0) {
            setTitleButtonBackground(getResources().getDrawable(resId));
        } else {
            setTitleButtonDrawable(null);
        }
    }

    /**
     * Acts only on TextView or ImageView right buttons, and replaces the stored background that
     * later setters reuse.
     */
    public void setTitleButtonBackground(Drawable draw) {

        if (rightButtonView instanceof TextView || rightButtonView instanceof ImageView) {

            // Detaches the old drawable's callback so it no longer refers back to the button.
            if (rightButtonBackground != null) {
                rightButtonBackground.setCallback(null);
                rightButtonBackground = null;
            }

            rightButtonBackground = draw;

            rightButtonView.setBackgroundDrawable(draw);

            if (draw != null) {
                // Measured width is 0 before the first layout, so the width is pinned to the
                // current measured size only after the bar has been measured.
                int width = rightButtonView.getMeasuredWidth();
                if (width > 0) {
                    LayoutParams params = (LayoutParams) rightButtonView.getLayoutParams();
                    params.width = width;

                    rightButtonView.setLayoutParams(params);
                }
            }
        }
    }

    public void setTitleButtonEnable(boolean bEnable) {
        if (rightButtonView != null) {
            rightButtonView.setEnabled(bEnable);
        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; nothing happens if there is no right button.
     */
    public void setTitleButtonVisibility(int visible) {
        if (rightButtonView != null) {
            rightButtonView.setVisibility(visible);
        }
    }

    /**
     * Hiding uses GONE, so the button stops taking up space.
     */
    public void setTitleButtonVisible(boolean visible) {
        setTitleButtonVisibleAnimated(visible, false);
    }

    public void setLeftButtonVisible(int visible) {
        if (leftButtonView != null) {
            leftButtonView.setVisibility(visible);
        }
    }

    /**
     * The animation is attached only when visibility actually changes; for example, showing an
     * already visible button does not replay it.
     */
    public void setTitleButtonVisibleAnimated(boolean visible, boolean useAnim) {
        if (rightButtonView == null) {
            return;
        }
        if (visible) {
            if (rightButtonView.getVisibility() != View.VISIBLE && useAnim) {
                rightButtonView.setAnimation(AnimationUtils.loadAnimation(getContext(), 2131034134));
            }

            rightButtonView.setVisibility(View.VISIBLE);

        } else {
            if (rightButtonView.getVisibility() == View.VISIBLE && useAnim) {
                rightButtonView.setAnimation(AnimationUtils.loadAnimation(getContext(), 2131034135));
            }

            rightButtonView.setVisibility(View.GONE);
        }
    }

    public void setTitleBtnView(View view) {
        setTitleButtonViewWithSize(view, 0, 0);
    }

    /**
     * Replaces any right button with the given view; width and height are in dp, and 0 or less
     * means WRAP_CONTENT.
     */
    public void setTitleButtonViewWithSize(View user, float width, float height) {

        // The old view's listener is cleared before removal, and passing null just removes the
        // right button.
        if (rightButtonView != null) {
            rightButtonView.setOnClickListener(null);
            removeView(rightButtonView);
            rightButtonView = null;
        }
        if (user != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = DeviceUtil.dpToPxWithMetrics(dm, width);
            int h = DeviceUtil.dpToPxWithMetrics(dm, height);
            // For example, 40 dp by 0 gives a fixed width and a height that wraps its content.
            LayoutParams params = new LayoutParams(width > 0 ? w : LayoutParams.WRAP_CONTENT, height > 0 ? h : LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            addView(user, params);
            // The id and listener are set after adding, which overrides any id or click listener
            // the caller had on the view.
            user.setId(4099);
            user.setOnClickListener(this);

            rightButtonView = user;
        }
    }

    /**
     * Builds an icon TextView only when there is no attached right button; an attached one is left
     * as is.
     */
    public void setTitleButtonIfRightBtnNull(int iconResId) {

        // A view that exists but was never added, or was removed, counts as missing and is
        // replaced.
        if (rightButtonView == null || rightButtonView.getParent() == null) {

            rightButtonView = new TextView(getContext());
            rightButtonView.setId(4099);
            rightButtonView.setClickable(true);
            rightButtonView.setOnClickListener(this);

            // The width comes from the rightButtonWidth field, which holds the attribute size,
            // WRAP_CONTENT or 55 dp depending on earlier calls.
            LayoutParams rParams = new LayoutParams(rightButtonWidth, LayoutParams.MATCH_PARENT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            addView(rightButtonView, rParams);
            TextView btnView = (TextView) rightButtonView;

            // iconResId must name a drawable; Resources.getDrawable throws NotFoundException for
            // an unknown id.
            btnView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconResId), null, null, null);

            if (rightButtonBackground != null) {
                btnView.setBackgroundDrawable(rightButtonBackground);
            }
        }
    }

    /**
     * Adds the view centred in the bar without removing the built-in title, which stays in place
     * under it.
     */
    public void setTitleView(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        addView(view, params);
    }

    /**
     * Measures the text with the view's current paint and appearance.
     */
    private boolean isTextOverflow(String text, TextView textView, int maxWidth) {
        // The width is truncated to int, and equal counts as overflow: a 659.8 px text against a
        // 660 px limit fits, while 660.0 px does not.
        return (int) textView.getPaint().measureText(text.toString()) >= maxWidth;

    }

    /**
     * Callbacks for the left button, title and right button, selected in onClick by the clicked
     * view's id.
     */
    public interface OnTitleClickListener {
        void onLeftButtonClick(View v);

        void onTitleClick(View v);

        void onRightButtonClick(View v);
    }
}
