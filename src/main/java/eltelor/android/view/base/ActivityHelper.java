/*
 * Pairs a host Activity with a DialogHelper built for it at construction; TAG holds the simple
 * class name.
 */
package eltelor.android.view.base;

import android.app.Activity;

import eltelor.android.view.base.util.DialogHelper;

public class ActivityHelper {
	
	static final String TAG = ActivityHelper.class.getSimpleName();
    private Activity activity;
    private DialogHelper dialogHelper;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        this.dialogHelper = new DialogHelper(this.activity);
    }

}
