/*
 * Dialog that shows a thumbs-up GIF and closes itself two seconds after the GIF loads. onCreate
 * sets the layout, finds the image view and starts a Glide load of the animation into it. The load
 * listener schedules the dismiss when the resource is ready. If the load fails, no dismiss is
 * scheduled and the dialog stays open until something else closes it.
 */
package eltelor.android.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;

import eltelor.android.view.R;

public class ThumbUpDialog extends Dialog {
    private AnimationDrawable animation;
    private SimpleDraweeView thumbImage;
    /**
     * Made when the dialog is built, so it posts the delayed dismiss to that thread's looper,
     * normally the UI thread.
     */
    private Handler handler = new Handler();

    public ThumbUpDialog(@NonNull Context context) {
        super(context, R.style.goog_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_thumbup);
        thumbImage = (SimpleDraweeView) findViewById(R.id.sdv_thumbup);

        // The drawable must decode as a GIF for the cast in onResourceReady. SOURCE caches the raw
        // resource on disk, and the target's second argument limits playback to one loop.
        Glide.with(getContext()).load(R.drawable.anim_thumbup).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        // A resource that is not a GifDrawable throws ClassCastException here.
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        GifDecoder decoder = gifDrawable.getDecoder();
                        int i = 0;
                        for (; i < gifDrawable.getFrameCount(); i++) {
                            decoder.getDelay(i);
                        }
                        //两秒后关闭对话框
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        }, 2000);
                        // Returning false lets Glide go on and set the drawable on the target.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model,
                                     Target<GlideDrawable> target,
                                     boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide.
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(thumbImage, 1));

    }
}
