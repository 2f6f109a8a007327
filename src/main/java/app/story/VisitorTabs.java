/*
 * Holds the visitor tab layout and the story Order whose counts label its tabs.
 */
package app.story;

import app.util.CrashReporter;

import com.google.android.material.tabs.TabLayout;
import com.mobile.eris.model.Order;

public final class VisitorTabs {
    public final TabLayout tabLayout;
    public final Order story;

    public VisitorTabs(TabLayout tabLayout, Order story) {
        this.tabLayout = tabLayout;
        this.story = story;
    }

    /**
     * Writes the story's size, sequence and type as the text of tabs 0, 1 and 2. If a tab is
     * missing, the error is reported and not thrown.
     */
    public final void updateTabCounts(Order story) {
        TabLayout tabLayout = this.tabLayout;
        try {
            tabLayout.getTabAt(0).setText(String.valueOf(story.getSize()));
            tabLayout.getTabAt(1).setText(String.valueOf(story.getSequence()));
            tabLayout.getTabAt(2).setText(String.valueOf(story.getType()));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
