/*
 * A vertical LinearLayout whose constructors all chain to the three-argument one, which sets the
 * orientation and then calls an empty setup hook.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NativeTitleMenu extends LinearLayout {

    /**
     * Chains through the two-argument constructor, with no attributes and style 0.
     */
    public NativeTitleMenu(@NonNull Context context) {
        this(context, null);
    }

    public NativeTitleMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeTitleMenu(@NonNull Context context, @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setup();
    }

    private void setup() {
    }
}
