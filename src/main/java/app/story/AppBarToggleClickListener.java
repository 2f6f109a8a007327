/*
 * Handles a click by getting the shared StoryToolbarController, reading the AppBarLayout.Behavior
 * from the app bar's CoordinatorLayout params, and resetting the toolbar offset to zero through
 * setToolbarOffset. Any failure is logged, not thrown.
 */
package app.story;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.util.CrashReporter;

public final class AppBarToggleClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		StoryToolbarController toolbar = StoryToolbarController.getInstance();
		try {
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) toolbar.appBarLayout
					.getLayoutParams();
			AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
			// A layout with no behavior is left as it is.
			if (behavior != null) {
				toolbar.setToolbarOffset(behavior, 0);
			}
		} catch (Exception e) {
			CrashReporter.getInstance().logError(e, true);
		}
	}
}
