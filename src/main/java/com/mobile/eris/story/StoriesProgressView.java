/*
 * setStoriesCountWithDurations builds the bars. getCurrent, isPaused and resume then act only
 * through the bar at currentIndex, while reset acts on every bar. The pause state lives in each
 * bar's animation, not in this view, and resume writes it under that animation's lock.
 */
package com.mobile.eris.story;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;

import app.story.AnimatedFrameLayout;
import app.ui.ActionDispatcher;

import java.util.ArrayList;

/**
 * The row of progress bars over a story: one bar a story, filled over the story's duration. A bar
 * that finishes starts the next one (its listener, ActionDispatcher.nextStory); the bar that starts
 * becomes current.
 */
public class StoriesProgressView extends LinearLayout {

    /** The bars (AnimatedFrameLayout), in story order. */
    public final ArrayList progressBars = new ArrayList();
    /** Set when a bar starts; cleared when the bars are torn down. */
    public boolean started;
    /**
     * A value outside 0 to size-1, for example 0 with no bars, makes currentBar return null, so
     * isPaused reports true and resume does nothing.
     */
    public int currentIndex;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        // Old bars are removed from both the layout and the list first, so calling this again
        // replaces the bars instead of adding to them; an empty array leaves no bars.
        removeAllViews();
        progressBars.clear();
        // 2 dp in pixels, rounded: at density 2.75 that is round(5.5) = 6 px.
        int gap = Math.round(getResources().getDisplayMetrics().density * 2);
        for (int i = 0; i < durations.length; i++) {
            AnimatedFrameLayout bar = new AnimatedFrameLayout(getContext(), null, 0);
            bar.hiddenView = new View(getContext());
            bar.hiddenView.setBackgroundResource(R.color.coolGrayColor);
            bar.animatedView = new View(getContext());
            bar.animatedView.setBackgroundResource(R.color.nearWhite);
            bar.animatedView.setVisibility(View.INVISIBLE);
            bar.addView(bar.hiddenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            bar.addView(bar.animatedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            bar.duration = durations[i];
            bar.listener = new ActionDispatcher(this, i, 0);
            // Width 0 with weight 1 splits the row evenly, so three stories give three bars of a
            // third of the width each, less the gaps.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = i == 0 ? 0 : gap;
            addView(bar, params);
            progressBars.add(bar);
        }
    }

    /** Stops every bar and empties it. */
    public void reset() {
        for (Object item : progressBars) {
            AnimatedFrameLayout bar = (AnimatedFrameLayout) item;
            if (bar.animation != null) {
                // The listener is cleared before cancel, so cancelling notifies nothing through
                // it.
                bar.animation.setAnimationListener(null);
                bar.animation.cancel();
                bar.animation = null;
            }
            bar.animatedView.clearAnimation();
            bar.animatedView.setVisibility(View.INVISIBLE);
            bar.hiddenView.setVisibility(View.VISIBLE);
        }
    }

    public int getCurrent() {
        return currentIndex;
    }

    public boolean isPaused() {
        AnimatedFrameLayout bar = currentBar();
        // A missing bar, or a bar with no animation yet, counts as paused.
        return bar == null || bar.animation == null || bar.animation.paused;
    }

    public void resume() {
        AnimatedFrameLayout bar = currentBar();
        if (bar != null && bar.animation != null) {
            synchronized (bar.animation.lock) {
                bar.animation.paused = false;
            }
        }
    }

    private AnimatedFrameLayout currentBar() {
        return currentIndex >= 0 && currentIndex < progressBars.size() ? (AnimatedFrameLayout) progressBars.get(currentIndex) : null;
    }
}
