/*
 * Declares no members, so it behaves exactly like a plain FragmentActivity.
 */
package eltelor.android.view.h5.widget.dialog;

import android.support.v4.app.FragmentActivity;

public class DialogExcuteActivity
        extends FragmentActivity
{}
