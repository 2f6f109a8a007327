package com.mobile.eris.custom;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import app.candy.CandyBoardAnimator;
import app.story.UiUpdateTask;

/**
 * Moves a progress bar from one value to another; the animator's progress text (the block game's
 * score in percent of its goal) follows the bar's value at each step.
 */
public final class ProgressBarAnimation extends Animation {
    public ProgressBar progressBar;
    public CandyBoardAnimator animator;
    public int from;
    public int to;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress(Math.round(value));
        if (animator != null) {
            progressBar.post(new UiUpdateTask(this, value, 4));
        }
    }
}
