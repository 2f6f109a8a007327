/*
 * Singleton that holds the main screen's app bar views and the story presenter. It draws up to
 * three overlapping story icons and a count title into the toolbar's left layout.
 * ToolbarRefreshTask sets the presenter and registers the offset listener. ToolbarResetTask and
 * setToolbarOffset collapse the app bar past the story row, and StoryOffsetListener reads the
 * fields here to toggle the strip. findViews must run before the view fields are used.
 */
package app.story;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import app.base2.PrefsManager;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

/**
 * Shows the current stories in the main toolbar while the app bar is scrolled.
 */
public final class StoryToolbarController {

    /**
     * Created lazily by getInstance.
     */
    public static StoryToolbarController instance;

    public MainActivity activity;

    /**
     * Null until ToolbarRefreshTask creates one; showTimedStoriesInToolbar needs it to be set.
     */
    public StoryController presenter;

    public ViewGroup storyPostLayout;

    public ViewGroup toolbarLeftLayout;

    public Toolbar toolbar;

    public AppBarLayout appBarLayout;

    public CustomTabLayout tabLayout;

    public StoryOffsetListener offsetListener;

    /**
     * True only when the cache has stories and the story setting is enabled.
     */
    public static boolean isStoryFeatureEnabled() {
        return StoryCache.getInstance().hasStories() && PrefsManager.getInstance().storyStore.isEnabled();
    }

    public static StoryToolbarController getInstance() {
        if (instance == null) {
            instance = new StoryToolbarController();
            // The listener is bound to this instance at creation, so it always reads this
            // controller's fields.
            instance.offsetListener = new StoryOffsetListener(instance);
        }
        return instance;
    }

    public final void findViews() {
        // The callback task's payload must be a MainActivity. Views are looked up again on each
        // call, so they follow the current activity.
        activity = (MainActivity) CallbackTask.getInstance().payload;
        storyPostLayout = activity.findViewById(R.id.main_page_storypost_layout);
        toolbarLeftLayout = activity.findViewById(R.id.main_toolbar_left_layout);
        toolbar = activity.findViewById(R.id.main_toolbar);
        appBarLayout = activity.findViewById(R.id.appbarLayout);
        tabLayout = activity.findViewById(R.id.main_page_tabs);
    }

    /**
     * Set story picture icons on toolbar
     */
    public final void showTimedStoriesInToolbar() {
        StoryController presenter = this.presenter;
        MainActivity mainActivity = presenter.mainActivity;
        // Icons are 34 dp squares, and each starts half an icon to the right of the previous one.
        // Three icons therefore sit at 0, 17 and 34 dp, overlapping by half.
        int x = AppUtils.dpToPx(mainActivity, 34);
        int y = AppUtils.dpToPx(mainActivity, 34);
        RelativeLayout mainContainer = new RelativeLayout(mainActivity);
        mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        StoryCache.getInstance();
        StoryListeners groups = StoryCache.store;
        int index = 0;
        for (StoryGroup entry : groups.listeners) {
            // Groups without content are skipped and do not count toward the three-icon limit.
            if (entry.group == null)
                continue;
            View item = mainActivity.getViewFromLayout(Integer.valueOf(R.layout.story_timed_posts_item), null);
            presenter.bindTimedPostView(item, entry, false, true, null);
            item.findViewById(R.id.story_timed_post_name).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, y);
            params.leftMargin = index * x / 2;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            item.setLayoutParams(params);
            ((ViewGroup) mainActivity.findViewById(R.id.main_toolbar_left_layout)).setOnClickListener(new AppBarToggleClickListener());
            mainContainer.addView(item);
            index++;
            if (index >= 3)
                break;
        }
        AppCompatActivity context = presenter.activity;
        // The title starts 10 dp past the last icon's right edge; with three 34 dp icons that is
        // 34 + 2 × 17 + 10 = 78 dp.
        int padding = x + (index - 1) * x / 2 + AppUtils.dpToPx(context, 10);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        StoryCache.getInstance();
        // The count is the full listener list size, including skipped groups and those past the
        // third icon. It selects the plural string when above one.
        int count = groups.listeners.size();
        String text = AppUtils.getString(count > 1 ? R.string.story_toolbar_pulural_title : R.string.story_toolbar_singular_title, String.valueOf(count));
        TextView title = new TextView(context);
        title.setText(text);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(context.getResources().getColor(R.color.nearWhite));
        title.setLayoutParams(textParams);
        mainContainer.addView(title);
        toolbarLeftLayout.removeAllViews();
        toolbarLeftLayout.addView(mainContainer);
    }

    public final void setToolbarOffset(AppBarLayout.Behavior behavior, int offset) {
        try {
            if (offset == -1) {
                storyPostLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // An offset of -1 means collapsing by exactly the story row's measured height,
                // which hides that row.
                offset = (-1) * storyPostLayout.getMeasuredHeight();
            }
            behavior.setTopAndBottomOffset(offset);
            // The listener is called directly with the new offset, so the toolbar strip matches
            // the new position at once.
            offsetListener.onOffsetChanged(appBarLayout, offset);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void updateAppBar() {
        try {
            if (!(isStoryFeatureEnabled()))
                return;
            findViews();
            // Posted so that the offset is applied after the app bar has been laid out.
            appBarLayout.post(new ToolbarResetTask(this));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Runs the refresh on the main thread, through the activity held as the callback task's
     * payload.
     */
    public final void scheduleRefresh(boolean animate) {
        ((MainActivity) CallbackTask.getInstance().payload).runOnUiThread(new ToolbarRefreshTask(this, animate));
    }
}
