/*
 * A LinearLayout that checks its own height against the public maxHeight field after each layout
 * pass that changed its bounds. It caps the height of its FrameLayout parent, or returns that
 * parent to WRAP_CONTENT once it is smaller. maxHeight defaults to 0, so until it is set, any
 * positive height caps the parent to 0.
 */
package app.broadcast.game;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.CrashReporter;

public final class ResizingLinearLayout extends LinearLayout {
    public int maxHeight;

    public ResizingLinearLayout(Context context) {
        super(context);
    }

    // Caps the parent frame at maxHeight and lets it wrap its content again once this layout is smaller
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only runs when the bounds changed. A parent that is not a FrameLayout throws
        // ClassCastException, which is reported.
        if (changed) {
            try {
                FrameLayout frameLayout = (FrameLayout) getParent();
                int width = getWidth();
                int height = getHeight();
                // Example: with maxHeight 400, a height of 520 sets the parent to 400. A height of
                // 300 sets it to WRAP_CONTENT (-2) unless it already is WRAP_CONTENT. A height of
                // exactly 400 changes nothing.
                if (height > this.maxHeight) {
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    layoutParams.height = this.maxHeight;
                    frameLayout.setLayoutParams(layoutParams);
                } else if (width > 0 && height > 0 && height < this.maxHeight && frameLayout.getLayoutParams().height != -2) {
                    ViewGroup.LayoutParams layoutParams2 = frameLayout.getLayoutParams();
                    layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    frameLayout.invalidate();
                }
            } catch (Exception e) {
                CrashReporter.Companion.reportSafely(e, true);
            }
        }
    }
}
