package eltelor.android.view.h5.widget;

import android.view.View;

public interface LCTitleView$OnTitleClickListener {
    void onLeftButtonClick(View v);

    void onTitleClick(View v);

    void onRightButtonClick(View v);
}
