/*
 * Rebuilds the toolbar's story state. With stories enabled and an app bar present, it sorts the
 * cache, creates a fresh presenter, reattaches the offset listener and redraws a visible strip.
 * Otherwise it clears the story row and the strip and restores the toolbar title.
 */
package app.story;

import android.animation.LayoutTransition;
import android.view.View;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

public final class ToolbarRefreshTask implements Runnable {

    public final StoryToolbarController controller;

    public final boolean animate;

    public ToolbarRefreshTask(StoryToolbarController controller, boolean animate) {
        this.controller = controller;
        this.animate = animate;
    }

    @Override
    public final void run() {
        StoryToolbarController c = controller;
        try {
            c.findViews();
            if (StoryToolbarController.isStoryFeatureEnabled())
                StoryCache.getInstance().sortAndFilter();
            if (StoryToolbarController.isStoryFeatureEnabled() && c.appBarLayout != null) {
                c.presenter = new StoryController(c.activity);
                c.presenter.refreshTimedPosts();
                LayoutTransition transitioner = new LayoutTransition();
                transitioner.enableTransitionType(LayoutTransition.CHANGING);
                c.toolbar.setLayoutTransition(transitioner);
                // Removing before adding keeps the listener registered only once across repeated
                // refreshes.
                c.appBarLayout.removeOnOffsetChangedListener(c.offsetListener);
                c.appBarLayout.addOnOffsetChangedListener(c.offsetListener);
                // Redraws a visible strip so it reflects the refreshed cache.
                if (c.toolbarLeftLayout != null && c.toolbarLeftLayout.getVisibility() == View.VISIBLE)
                    c.showTimedStoriesInToolbar();
                // When animate is set, the app bar is also collapsed past the story row.
                if (animate)
                    c.updateAppBar();
                return;
            }
            // Teardown runs when stories are off or no app bar was found. Each part is cleared
            // only if it has children.
            if (c.storyPostLayout != null && c.storyPostLayout.getChildCount() > 0) {
                c.storyPostLayout.removeAllViews();
                c.storyPostLayout.setVisibility(View.GONE);
                if (c.appBarLayout != null)
                    c.appBarLayout.removeOnOffsetChangedListener(c.offsetListener);
            }
            if (c.toolbarLeftLayout != null && c.toolbarLeftLayout.getChildCount() > 0) {
                c.toolbarLeftLayout.removeAllViews();
                c.toolbarLeftLayout.setVisibility(View.GONE);
                c.toolbar.setTitle((String) c.toolbar.getTag(R.id.main_toolbar));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
