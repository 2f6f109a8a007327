/*
 * Glide target that expects each loaded resource to be a BitmapDrawable.
 */
package app.chat.image;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class PreviewTarget extends SimpleTarget {

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
    }
}
