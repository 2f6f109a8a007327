package com.mobile.eris.activity;

import com.mobile.eris.story.StoriesProgressView;

import app.story.ProgressSegment;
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
			// Stories are replaced before any start or resume, so the position refers to the new
			// list.
			activity.setStories(stories);
			if(show) {

				if(!activity.progressView.isStarted){
					activity.startStoryAt(position);

				} else {
					if(activity.progressView.isStarted) {
						// When already running at the same position, playback resumes instead of
						// restarting that story.
						if(position != activity.progressView.getCurrent()) {
							activity.startStoryAt(position);
						} else {
							activity.progressView.resume();
						}
					}
				}
			} else if (!activity.progressView.isStarted || !activity.progressView.isPaused()){
				((ProgressSegment) activity.progressView.segments.get(activity.currentIndex)).pausePending = true;
			}

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
}
