/*
 * Switches the story viewer list between browsing and searching on focus change. Gaining focus
 * hides the search layout and count text. Losing focus shows them again, empties the input, drops
 * owner.viewerSearch and cancels any pending refreshTimer. Errors are logged, not thrown.
 */
package app.story;

import android.view.View;
import android.widget.EditText;

import app.util.CrashReporter;

public final class SearchFocusListener implements View.OnFocusChangeListener {
	public final StoryController owner;
	public final View searchLayout, countText;
	public final EditText searchInput;

	public SearchFocusListener(StoryController owner, View searchLayout, View countText, EditText searchInput) {
		this.owner = owner;
		this.searchLayout = searchLayout;
		this.countText = countText;
		this.searchInput = searchInput;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		try {
			searchLayout.setVisibility(focused ? View.GONE : View.VISIBLE);
			countText.setVisibility(focused ? View.GONE : View.VISIBLE);
			if (!focused) {
				searchInput.setText(null);
				owner.viewerSearch = null;
				if (owner.refreshTimer != null) {
					owner.refreshTimer.cancel();
				}
			}
		} catch (Exception e) {
			CrashReporter.getInstance().logError(e, true);
		}
	}
}
