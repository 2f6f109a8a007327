/*
 * Posted by updateAppBar, so the offset is set once the app bar's layout params carry a behavior
 * and the story row can be measured.
 */
package app.story;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.util.CrashReporter;

/**
 * Applies the story post layout offset to the app bar behavior
 */
public final class ToolbarResetTask implements Runnable {

    public final StoryToolbarController controller;

    public ToolbarResetTask(StoryToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        StoryToolbarController c = controller;
        try {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) c.appBarLayout.getLayoutParams()).getBehavior();
            // Without a behavior nothing moves. The -1 makes setToolbarOffset use the negative
            // story row height.
            if (behavior != null)
                c.setToolbarOffset(behavior, -1);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
