/*
 * Shows or hides the story icon strip in the main toolbar as the app bar scrolls, reading every
 * view from the shared StoryToolbarController. Offsets are zero when the app bar is fully expanded
 * and grow more negative as it collapses.
 */
package app.story;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.android.eris.R;

import app.util.CrashReporter;

/**
 * Listens vertical offset changes for tabs, sets left layout visibility
 */
public final class StoryOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final StoryToolbarController controller;

    public StoryOffsetListener(StoryToolbarController controller) {
        this.controller = controller;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        StoryToolbarController c = controller;
        try {
            // Negative scroll range outside the tabs. For example, a 400 px app bar with 100 px
            // visible tabs gives -300, so the hide threshold is -75 and the show threshold is
            // -150. Offsets between the two thresholds change nothing.
            int twoThirdOfTotalRange = (c.appBarLayout.getMeasuredHeight() - (c.tabLayout.getVisibility() == View.VISIBLE ? c.tabLayout.getMeasuredHeight() : 0)) * (-1);
            if (verticalOffset >= twoThirdOfTotalRange / 4 && c.toolbarLeftLayout.getVisibility() == View.VISIBLE) {
                c.toolbarLeftLayout.removeAllViews();
                c.toolbarLeftLayout.setVisibility(View.GONE);
                // Restores the title kept in the toolbar's tag.
                c.toolbar.setTitle((String) c.toolbar.getTag(R.id.main_toolbar));
                return;
            }
            if (verticalOffset < twoThirdOfTotalRange / 2 && c.presenter != null && c.toolbarLeftLayout.getVisibility() == View.GONE && StoryCache.getInstance().hasStories()) {
                c.showTimedStoriesInToolbar();
                c.toolbar.setTitle("");
                c.toolbarLeftLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
