/*
 * Forwards each candidate point that the ZXing decoder reports while scanning to the
 * ViewfinderView given at construction, through its addPossibleResultPoint method.
 */
package eltelor.android.view.h5.widget.scanner.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * <p>
 * 取景框返回代理
 * </p>
 */

public final class ViewfinderResultPointCallback implements ResultPointCallback {

    /**
     * Fixed at construction; a null view makes every callback throw NullPointerException.
     */
    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
