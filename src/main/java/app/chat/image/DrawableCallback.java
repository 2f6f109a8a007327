/*
 * Receives a Drawable once it has been produced.
 */
package app.chat.image;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableReady(Drawable drawable);
}
