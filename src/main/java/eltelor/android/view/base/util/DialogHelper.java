/*
 * Holds the Activity passed to its constructor and has no other members.
 */
package eltelor.android.view.base.util;

import android.app.Activity;

public class DialogHelper {
	private Activity activity;
	
	public DialogHelper(Activity activity) {
		this.activity = activity;
	}
}
