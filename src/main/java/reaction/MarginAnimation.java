package reaction;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's left margin from where it is to a target (kind 1; the game panel's row of
 * players slides to a player).
 */
public final class MarginAnimation extends Animation {
    public final ViewGroup.MarginLayoutParams params;
    public final int from;
    public final int to;
    public final View view;
    public final int kind;

    public MarginAnimation(ViewGroup.MarginLayoutParams params, int to, View view, int kind) {
        this.params = params;
        this.from = params.leftMargin;
        this.to = to;
        this.view = view;
        this.kind = kind;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        params.leftMargin = Math.round(from + (to - from) * interpolatedTime);
        view.setLayoutParams(params);
    }
}
