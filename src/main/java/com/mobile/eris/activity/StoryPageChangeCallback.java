/*
 * Keeps the story screen in step with page swipes. onPageSelected records the new position and
 * hides the keyboard. When the scroll settles, that position is pushed to the activity, and the
 * story page transformer is installed once, and only on a horizontal pager.
 */
package com.mobile.eris.activity;

import androidx.viewpager2.widget.ViewPager2;

import app.pager.StoryPageTransformer;
import app.util.CrashReporter;

public final class StoryPageChangeCallback extends ViewPager2.OnPageChangeCallback {

	public boolean transformerApplied;
	public final StoryActivity storyActivity;

	/**
	 * Stays -1 until the first selection, so a scroll that settles before any selection passes -1
	 * to setCurrentPage.
	 */
	public int currentPosition = -1;

	public StoryPageChangeCallback(StoryActivity storyActivity) {
		super();
		this.storyActivity = storyActivity;
	}

	@Override
	public final void onPageSelected(final int position) {
		BaseActivity activity = storyActivity;
		try{
			this.currentPosition = position;
			if(activity.isKeyboardVisible()){
				activity.hideKeyboard(null);
			}

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (state == ViewPager2.SCROLL_STATE_IDLE) {
			storyActivity.setCurrentPage(this.currentPosition);
			// The flag ensures setPageTransformer runs at most once per callback instance. On a
			// vertical pager the flag stays false and the check repeats at each idle state.
			if(!transformerApplied && storyActivity.pagerAdapter.viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL){
				storyActivity.pagerAdapter.viewPager.setPageTransformer(new StoryPageTransformer());
				transformerApplied = true;
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
};
