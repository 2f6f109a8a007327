/*
 * Receives a finished drawable through DrawableCallback, puts it into the held ImageView and makes
 * that view visible.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.chat.image.DrawableCallback;

public final class DrawableImageTarget implements DrawableCallback {

    public final ImageView imageView;
    public final int type;

    public DrawableImageTarget(ImageView imageView, int type) {
        this.type = type;
        this.imageView = imageView;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {

        // Both branches do the same work, so every type value gives the same result; the type only
        // picks which branch runs.
        switch (type) {
            case 0: {
                ImageView target        = this.imageView;
                target.setImageDrawable(drawable);
                target.setVisibility(View.VISIBLE);
                break;
            }
            default: {

                ImageView target = this.imageView;


                target.setImageDrawable(drawable);
                target.setVisibility(View.VISIBLE);
            }
        }
    }
}
