/*
 * Image view that hands the first non-null bitmap it is given to a BitmapCallback, once per
 * listener. Both setImageBitmap and setImageDrawable report through the shared notified flag.
 * Setting a listener re-arms that flag, and setListened sets it directly.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.util.CrashReporter;

public class ImageViewObserver extends AppCompatImageView {

    public BitmapCallback imageChangeListener;
    /**
     * True once the current listener has been told; while it is true, later images are shown but
     * not reported.
     */
    public boolean notified = false;

    public ImageViewObserver(Context context) {
        super(context);
    }

    public ImageViewObserver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        if(bm != null) {
            if (imageChangeListener != null && !notified) {
                // Set before the callback so that an image set from inside onBitmapReady is not
                // reported again.
                notified = true;
                imageChangeListener.onBitmapReady(bm);
            }
        }
    }

    /**
     * Clears notified, so the next bitmap shown is reported to the new listener.
     */
    public void setImageChangeListener(BitmapCallback listener) {
        this.imageChangeListener = listener;
        this.notified = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if(drawable != null) {
            if (imageChangeListener != null && !notified) {
                try {
                    if(drawable instanceof TransitionDrawable) {
                        TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                        // Layer 1 is the drawable a TransitionDrawable fades to, so the incoming
                        // image is the one reported.
                        drawable = transitionDrawable.getDrawable(1);
                    }
                    // notified is set before the callback, as in setImageBitmap.
                    // RoundedBitmapDrawable is not a BitmapDrawable, so it needs its own check.
                    // Other drawable types leave notified false, so a later image can still be
                    // reported.
                    if(drawable instanceof RoundedBitmapDrawable){

                        RoundedBitmapDrawable roundedDrawable = (RoundedBitmapDrawable) drawable;
                        Bitmap bm = roundedDrawable.getBitmap();
                        if(bm != null) {
                            notified = true;
                            imageChangeListener.onBitmapReady(bm);
                            return;
                        }
                    }

                    // A bitmap drawable with no bitmap is not reported and leaves notified false.
                    if(drawable instanceof BitmapDrawable){
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bm = bitmapDrawable.getBitmap();
                        if(bm != null) {
                            notified = true;
                            imageChangeListener.onBitmapReady(bm);
                            return;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
            }
        }
    }

    /**
     * Passing true suppresses reports until a listener is set again; passing false lets the next
     * image be reported to the current listener.
     */
    public void setListened(boolean isListened) {
        this.notified = isListened;
    }
}
