/*
 * Holds a reaction grid row's two image views, stored as its tag.
 */
package app.ui;

import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

public final class ReactionViewHolder {
    public LottieAnimationView lottieImage;
    public ImageView emojiImage;
}
