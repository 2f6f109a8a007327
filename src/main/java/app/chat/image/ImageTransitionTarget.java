/*
 * Glide target whose onResourceReady puts the loaded drawable into imageView itself. This may be a
 * different view from the one given to the superclass. transitionArgs picks the path:
 * "bitmap_transition" first cross-fades the raw drawable. Otherwise the drawable becomes a bitmap,
 * is styled by ImageLoader.applyStyle, and fades in only when the view is empty.
 */
package app.chat.image;

import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.eris.activity.ImageLoader;

public final class ImageTransitionTarget extends ImageViewTarget {

    public final String transitionName;
    public final ImageView imageView;
    public final ImageLoader host;
    public final String[] transitionArgs;

    // The drawable is applied in onResourceReady, nothing is set here.
    @Override
    public void setResource(Object o) {
        Drawable resource = (Drawable) o;
    }

    public ImageTransitionTarget(ImageLoader hostObj, ImageView view, String[] transitionArgs, String transitionName, ImageView imgView) {
        super(view);
        this.host = hostObj;
        this.transitionArgs = transitionArgs;
        this.transitionName = transitionName;
        this.imageView = imgView;
    }

    @Override
    public void onResourceReady(Object o, Transition transition) {
        Drawable resource = (Drawable) o;
        try {
            // transitionArgs must have at least one element; an empty array throws here, is
            // reported, and leaves the view unchanged.
            boolean withFade = "bitmap_transition".equals(transitionArgs[0]);
            if (withFade) {
                TransitionDrawable td;
                td = ImageLoader.crossFade(host, resource, transitionName);
                // When crossFade yields null, the unfaded drawable is shown instead.
                if (td != null) {
                    imageView.setImageDrawable(td);
                } else {
                    imageView.setImageDrawable(resource);
                }
            } else {
                Bitmap bitmap = ImageLoader.drawableToBitmap(resource);
                RoundedBitmapDrawable d = ImageLoader.applyStyle(host, bitmap, imageView, transitionArgs);
                // When applyStyle returns null, the view keeps whatever it showed.
                if (d != null) {
                    // Only a view showing nothing gets a fade; a view that already has a drawable
                    // has it swapped directly.
                    if (imageView.getDrawable() == null) {
                        // The length check keeps a two-element array from throwing;
                        // "NO_TRANSITION" in the third slot skips the fade.
                        if (transitionArgs.length > 2 && "NO_TRANSITION".equals(transitionArgs[2])) {
                            imageView.setImageDrawable(d);
                        } else {
                            TransitionDrawable td;
                            if ((td = ImageLoader.crossFade(host, d, transitionName)) != null) {
                                try {
                                    imageView.setImageDrawable(td);
                                } catch (Exception e) {
                                    imageView.setImageDrawable(d);
                                    CrashReporter.instance.reportSafely(e, false);
                                }
                            } else {
                                imageView.setImageDrawable(d);
                            }
                        }
                    } else {
                        imageView.setImageDrawable(d);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
