/*
 * Acts as a frame listener that animates the left, top and right margins of a view. The view's
 * MarginLayoutParams are captured at construction and written in place on each frame. Only the
 * sides with a range set are changed, then requestLayout applies them.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.util.CrashReporter;

public final class MarginUpdater extends ViewPropertyHolder implements ValueAnimator.AnimatorUpdateListener {

	public MarginUpdater(View view) {

		super(view);

		// The cast runs before the null check, so params of a non-margin type fail with
		// ClassCastException. Missing params fail with the IllegalStateException below.
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		if (params == null) {

			throw new IllegalStateException("View does not have layout params yet.");
		}

		this.marginParams = params;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {

		WeakReference<View> viewRef = (WeakReference<View>) backing;

		try {

			if (viewRef.get() == null) {

				return;
			}

			float f = animator.getAnimatedFraction();

			ViewGroup.MarginLayoutParams params = this.marginParams;

			if (leftRange != null) {

				// The value is truncated like the size updater's. For example, 0→50 at fraction
				// 0.5 gives 25.
				params.leftMargin = (int) interpolate(leftRange.start, leftRange.end, f);
			}

			if (topRange != null) {

				params.topMargin = (int) interpolate(topRange.start, topRange.end, f);
			}

			if (rightRange != null) {

				params.rightMargin = (int) interpolate(rightRange.start, rightRange.end, f);
			}


				View view = viewRef.get();

				// Changing the params in place has no effect until a new layout pass, which this
				// requests.
				view.requestLayout();

		} catch (Exception ex) {



			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	public IntRange leftRange;
	public IntRange topRange;
	public IntRange rightRange;

	public final ViewGroup.MarginLayoutParams marginParams;
}
