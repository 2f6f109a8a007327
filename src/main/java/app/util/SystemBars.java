/*
 * Paints the areas behind the status and navigation bars by placing colored views at the top and
 * bottom of the activity's content frame. Each view is created once, marked with a string tag, and
 * found again by that tag on later calls, so repeated tinting only changes its color. Tinting does
 * nothing below API level 35, but getStatusBarView itself creates or returns the view on any
 * level.
 */
package app.util;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.mobile.eris.activity.BaseActivity;

public abstract class SystemBars {
	public static View getStatusBarView(final BaseActivity activity) {
		final ViewGroup decorView = activity.findViewById(android.R.id.content);
		View statusBarView = decorView.findViewWithTag("TAG_STATUS_BAR");
		if (statusBarView == null) {
			statusBarView = new View(activity);
			// The view starts at full width and zero height; its size after that is left to the
			// inset listener attached below.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			params.gravity = Gravity.TOP;
			statusBarView.setLayoutParams(params);
			statusBarView.setTag("TAG_STATUS_BAR");
			decorView.addView(statusBarView);
			ViewCompat.setOnApplyWindowInsetsListener(statusBarView, new StatusBarInsetListener());
		}
		return statusBarView;
	}

	public static synchronized void tintNavigationBar(final BaseActivity activity, final int colorId) {
		// Runs only on API 35 and above; below that the call returns before creating any view.
		if (!isEdgeToEdgeSupported()) return;
		final ViewGroup decorView = activity.findViewById(android.R.id.content);
		View navigationBarView = decorView.findViewWithTag("TAG_NAVIGATION_BAR");
		if (navigationBarView == null) {
			navigationBarView = new View(activity);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			params.gravity = Gravity.BOTTOM;
			navigationBarView.setLayoutParams(params);
			navigationBarView.setTag("TAG_NAVIGATION_BAR");
			decorView.addView(navigationBarView);
			ViewCompat.setOnApplyWindowInsetsListener(navigationBarView, new NavigationBarInsetListener());
		}
		navigationBarView.setBackgroundColor(ContextCompat.getColor(activity, colorId));
	}

	public static synchronized void tintStatusBar(final BaseActivity activity, final int colorId) {
		if (!isEdgeToEdgeSupported()) return;
		getStatusBarView(activity).setBackgroundColor(ContextCompat.getColor(activity, colorId));
	}

	public static boolean isEdgeToEdgeSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
	}
}
