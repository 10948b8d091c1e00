/*
 * Hosts an inflated layout whose layout_models child is cast to HomeModelBigIconView, and passes
 * it the model list, the click listener and the extra "more" model. Every refresh throws the
 * layout away and inflates it again before passing the data on.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.model.HomeCommonModel;

public class MainModuleBigIconEntry extends LinearLayout {

    /**
     * Inflates nothing here; the layout first appears when refreshAllViews runs.
     */
    public MainModuleBigIconEntry(Context context) {
        super(context);
    }

    public MainModuleBigIconEntry(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaultView(context);
    }

    private HomeModelBigIconView homeModelBigIconView;

    private void initDefaultView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_module_big_icon_entry, this);
        homeModelBigIconView = (HomeModelBigIconView) findViewById(R.id.layout_models);
    }

    public void refreshAllViews(List<HomeCommonModel> commonModelList, HomeModelView.ModelClickListener modelClickListener, HomeCommonModel moreCommonModel) {
        // Clearing before inflating stops repeated refreshes from stacking copies of the layout.
        removeAllViews();
        initDefaultView(getContext());
        if (null != homeModelBigIconView) {
            homeModelBigIconView.initView(commonModelList, modelClickListener, moreCommonModel);
        }
    }
}
