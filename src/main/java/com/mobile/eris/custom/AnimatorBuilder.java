/*
 * Animates one view by combining float properties, margins and layout size into a single
 * ObjectAnimator. The view is held weakly, so every setter first checks it is still alive and does
 * nothing otherwise. Each target setter reads the view's current value when it is called, so set
 * targets just before start(), after the view has its layout params. Margin and size targets are
 * kept in lazily created MarginUpdater and LayoutSizeUpdater objects. start() attaches those
 * updaters as frame listeners next to the collected property holders and listeners.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.util.CrashReporter;

// Builds and starts a property animation for a single view.
public final class AnimatorBuilder {

	/**
	 * Weak so a pending builder does not keep a detached view alive; every use goes through
	 * hasTarget() or a null check.
	 */
	public final WeakReference<View> viewRef;

	public MarginUpdater marginUpdater;

	public LayoutSizeUpdater sizeUpdater;

	public final ArrayList<Animator.AnimatorListener> startListeners = new ArrayList<>();
	public final ArrayList<ValueAnimator.AnimatorUpdateListener> updateListeners = new ArrayList<>();
	public final ArrayList<Animator.AnimatorPauseListener> pauseListeners = new ArrayList<>();

	public AnimatorBuilder(View view) {

		viewRef = new WeakReference<>(view);
	}

	public final boolean hasTarget() {

		return viewRef.get() != null;
	}



	/**
	 * Returns false only when no updater exists yet and the view is gone. The MarginUpdater
	 * constructor throws when the view has no layout params, and that exception reaches the
	 * caller.
	 */
	public final boolean ensureMarginUpdater() {

		if (marginUpdater == null) {

			if ( ! hasTarget()) {

				return false;
			}

			marginUpdater = new MarginUpdater(viewRef.get());
		}

		return true;
	}

	public final void setMarginTopTarget(int target) {

		if (! ensureMarginUpdater()) {

			return;
		}

		MarginUpdater marginBoundUpdater = marginUpdater;

		// The range starts at the margin as it is now. For example, topMargin 10 with target 40
		// animates 10→40. Calling this again re-reads the margin, which may already be partly
		// animated.
		marginBoundUpdater.topRange = new IntRange(marginBoundUpdater.marginParams.topMargin, target);
	}

	public final void setMarginLeftTarget(int target) {

		if(! ensureMarginUpdater()) {

			return;
		}

		MarginUpdater marginBoundUpdater = marginUpdater;

		marginBoundUpdater.leftRange = new IntRange(marginBoundUpdater.marginParams.leftMargin, target);
	}


	public long duration;

	public AccelerateInterpolator interpolator;

	public final AnimatorBuilder setDuration(long duration) {

		if (duration < 0) {

			throw new IllegalArgumentException("duration cannot be < 0");
		}

		this.duration = duration;
		return this;
	}

	public final HashMap<Property<View, Float>, PropertyValuesHolder> props;

	public final AnimatorBuilder addListener(Animator.AnimatorListener listener) {

		if (listener != null) {

			this.startListeners.add(listener);
		}
		return this;
	}

	{
		// -1 marks "not set"; start() then leaves the animator's own default duration, and
		// setDuration rejects negatives so -1 can only come from here.
		duration = -1; //default

		props = new HashMap<>();
	}

	final public AnimatorBuilder addPropertyValue(Property<View, Float> property, float value) {

		if (! hasTarget()) {

			return this;
		}

		View view = viewRef.get();

		// The start value is read now rather than in start(), so the animation runs from the value
		// the view has at this call.
		Float original = property.get(view);

		// Holders are keyed by property, so a second call for the same property replaces the
		// first.
		props.remove(property);

		props.put(property, PropertyValuesHolder.ofFloat(property, original, value));
		return this;
	}

	public final void start() {
		
		Animator anim = null;

		try {

			if (hasTarget()) {

				PropertyValuesHolder[] vals = props.values().toArray(new PropertyValuesHolder[0]);

				ObjectAnimator animB = ObjectAnimator.ofPropertyValuesHolder(viewRef.get(), vals);

				if (this.duration != -1) {

					animB.setDuration(duration);
				}

				if (interpolator != null) {

					animB.setInterpolator(interpolator);
				}

				// Listeners are attached in a fixed order: start listeners, the margin updater,
				// the size updater, then update and pause listeners. Update listeners run in that
				// order on each frame.
				for (Animator.AnimatorListener listener : startListeners) {

					animB.addListener(listener);
				}

				if (marginUpdater != null) {

					animB.addUpdateListener(marginUpdater);
				}

				if (sizeUpdater != null) {

					animB.addUpdateListener(sizeUpdater);
				}

				for (ValueAnimator.AnimatorUpdateListener listener : updateListeners) {

					animB.addUpdateListener(listener);
				}

				for (Animator.AnimatorPauseListener listener : pauseListeners) {

					animB.addPauseListener(listener);
				}

				anim = animB;

			} else {

				// With the view gone, this builds an animator with no target that holds alpha at
				// 1. None of the registered listeners or updaters are attached to it.
				anim = ObjectAnimator.ofFloat(null, View.ALPHA, 1f, 1f);
			}

		} catch (Exception ex) {

			CrashReporter.instance.reportSafely(ex, true);
		}

		anim.start();
	}

	@SuppressWarnings("unchecked")
	public final void setWidthTarget(int width) {

		if (sizeUpdater == null) {

			if ( ! hasTarget()) {

				return;
			}

			View target = viewRef.get();

			sizeUpdater = new LayoutSizeUpdater(target);
		}

		LayoutSizeUpdater targetUpdater = sizeUpdater;

		int start = targetUpdater.layoutParams.width;

		// A width of 0 or below is not a pixel size (for example, WRAP_CONTENT is -2), so the
		// view's laid-out width is used instead. A 300px-wide view with target 500 animates
		// 300→500.
		if (start <= 0) {

			View targetView = ((WeakReference<View>) targetUpdater.backing).get();

			start = targetView != null ? targetView.getWidth() : 0;
		}

		targetUpdater.widthRange = new IntRange(start, width);
	}

	/** As setWidthTarget, for the height (the layout's height, or the view's own when not fixed). */
	@SuppressWarnings("unchecked")
	public final void setHeightTarget(int height) {
		if (sizeUpdater == null) {
			if (!hasTarget()) {
				return;
			}
			sizeUpdater = new LayoutSizeUpdater(viewRef.get());
		}
		int start = sizeUpdater.layoutParams.height;
		if (start <= 0) {
			View targetView = ((WeakReference<View>) sizeUpdater.backing).get();
			start = targetView != null ? targetView.getHeight() : 0;
		}
		sizeUpdater.heightRange = new IntRange(start, height);
	}
}
