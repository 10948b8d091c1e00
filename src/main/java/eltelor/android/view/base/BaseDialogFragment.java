/*
 * Base DialogFragment that calls subclass hooks in lifecycle order: readArguments in onCreate,
 * createContentView and createShowAnimation in onCreateView, trackShow once the view exists, and
 * trackClose on a dismiss while attached. Every hook does nothing by default, and with no content
 * view the dialog shows no content. It also drops the title bar and records a flag in default
 * preferences for dialogs that carry extra_show_tag.
 */
package eltelor.android.view.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import eltelor.android.view.utils.PrefsHelper;

/**
 * 弹框基类：子类给出内容 View、读取参数，并在显示和关闭时打点
 */
public class BaseDialogFragment extends DialogFragment {

    protected Activity activity;
    // 打点用的页面 id
    protected String pageId;
    protected LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity is kept here, before onCreate runs, so readArguments and the later hooks
        // can use it.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme; the style has to be set before the dialog
        // is built, which onCreate precedes.
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            readArguments(getArguments());
            // 弹过的弹框记下它的存储key（extra_show_tag），下次不再弹
            if (getArguments().getString("extra_show_tag") != null) {
                // The flag is written when the fragment is created, before any view exists, and is
                // written again each time the fragment is recreated.
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), getArguments().getString("extra_show_tag"), true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so subclasses can inflate more views after the content view is built.
        this.inflater = inflater;
        View view = createContentView(inflater);
        Animation animation = createShowAnimation();
        if (view != null && animation != null) {
            // The view is not attached yet; the animation is set on it and plays when the view is
            // first drawn.
            view.startAnimation(animation);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a dialog recreated after rotation reports being shown
        // again.
        trackShow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 旋转、页面销毁时系统关掉的弹框到这里已脱离页面，不算关闭
        if (isAdded()) {
            trackClose();
        }
    }

    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    protected Animation createShowAnimation() {
        return null;
    }

    protected void readArguments(Bundle arguments) {
    }

    protected void trackShow() {
    }

    protected void trackClose() {
    }
}
