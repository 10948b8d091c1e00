/*
 * An EditText with helpers that read its content as a String and attach text watchers.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 登录页的输入框
 */
public class LCEditText extends EditText {

    public LCEditText(Context context) {
        super(context);
    }

    public LCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getEditorText() {
        // Returns "" instead of null when the editable is missing.
        return getText() == null ? "" : getText().toString();
    }

    public void setEditorWatchListener(TextWatcher watcher) {
        // This adds a watcher rather than replacing one, so repeated calls stack watchers and
        // every one of them fires.
        addTextChangedListener(watcher);
    }
}
