/*
 * Holds the badge, count, icon, subtitle and title views and one Lottie animation view for a
 * single item; it has no behavior.
 */
package app.story;

import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public final class AnimatedViewHolder {
    public ImageView badgeView;
    public TextView countText;
    public LottieAnimationView lottieView;
    public ImageView iconView;
    public TextView subtitleText;
    public TextView titleText;
}
