/*
 * Handles selection in the visitor tab layout. It reloads the list for the chosen tab through
 * StoryController.setupCommentBox, then hides the soft keyboard and clears focus from the search
 * field. Reselecting or unselecting a tab does nothing.
 */
package app.story;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.CrashReporter;

import com.google.android.material.tabs.TabLayout;

public final class CommentTabListener implements TabLayout.OnTabSelectedListener {
    public final StoryController presenter;
    public final EditText searchText;
    public final View storyView;

    public CommentTabListener(StoryController presenter, View storyView, EditText searchText) {
        this.presenter = presenter;
        this.storyView = storyView;
        this.searchText = searchText;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        EditText editText = this.searchText;
        StoryController presenter = this.presenter;
        try {
            presenter.setupCommentBox(this.storyView, tab);
            ((InputMethodManager) presenter.activity.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Runs only after setupCommentBox and the keyboard hide, which uses the search field's
            // window token. If either of those throws, the field keeps focus and the error is
            // reported.
            editText.clearFocus();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
