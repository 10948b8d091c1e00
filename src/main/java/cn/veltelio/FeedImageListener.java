/*
 * Puts a downloaded bitmap into the image slot chosen by index on the factory's current wrapped
 * view, but only if that view is a FeedAdView. Errors are only logged.
 */
package cn.veltelio;

import android.graphics.Bitmap;
import android.view.View;

import cn.veltelio.common.http.ResponseListener;
import cn.veltelio.common.log.Logger;

/**
 * 信息流广告图片加载完成后放入第index张图片
 */
class FeedImageListener implements ResponseListener<Bitmap> {
    private final FeedAdViewFactory factory;
    private final int index;

    FeedImageListener(FeedAdViewFactory factory, int index) {
        this.factory = factory;
        this.index = index;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        View view = factory.getWrappedView();
        if (!(view instanceof FeedAdView)) {
            return;
        }
        FeedAdView adView = (FeedAdView) view;
        // Indexes 0 and 1 pick their own slots; any other value falls through to the third image.
        MWImageView imageView = index == 0 ? adView.imageView0 : index == 1 ? adView.imageView1 : adView.imageView2;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.warn("feed ad image failed: " + e);
    }
}
