package app.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The outline ViewHelper.setRoundedOutline clips a view to: its bounds with corners of the given
 * radius in pixels.
 */
public final class FilterItemClickListener extends ViewOutlineProvider {
    public final int radius;

    public FilterItemClickListener(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
    }
}
