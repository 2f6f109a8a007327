/*
 * Applies a new story list to the story screen and decides how its progress bars continue. With
 * show set, it repositions when playback has not started or the target page differs from the
 * current bar, and it resumes when the page is the same. Without show, it marks the bar at
 * currentIndex as animating unless playback has started and is paused.
 */
package com.mobile.eris.activity;

import com.mobile.eris.story.StoriesProgressView;

import app.story.AnimatedFrameLayout;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class StoryProgressUpdater {

	public final StoryActivity activity;

	public StoryProgressUpdater(StoryActivity storyActivity) {
		this.activity = storyActivity;
	}

	public void updateStories( ArrayList stories, int position, boolean show) {
		StoryActivity activity = this.activity;
		try{
			activity.setStories(stories);
			if(show) {

				// Example: when playback has started, current is 2 and position is 2, the bars
				// resume in place; with position 3 they are repositioned through
				// adjustForKeyboard.
				if(!activity.progressView.started){
					activity.adjustForKeyboard(position);

				} else {
					if(activity.progressView.started) {
						if(position != activity.progressView.getCurrent()) {
							activity.adjustForKeyboard(position);
						} else {
							activity.progressView.resume();
						}
					}
				}
			} else if (!activity.progressView.started || !activity.progressView.isPaused()){
				((AnimatedFrameLayout) activity.progressView.progressBars.get(activity.currentIndex)).animating = true;
			}

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
}
