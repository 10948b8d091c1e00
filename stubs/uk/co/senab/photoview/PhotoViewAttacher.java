// Stand-in for PhotoView (uk.co.senab.photoview.PhotoViewAttacher), which is not served:
// the listener types its callers use.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /** A single tap on the view, at view coordinates x, y. */
        void onViewTap(View view, float x, float y);
    }
}
