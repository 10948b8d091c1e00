/*
 * Defines the contract for activities that expose the SwipeBackLayout wrapping their content.
 */
package eltelor.android.view.activities;

import eltelor.android.view.h5.widget.SwipeBackLayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();
}
