/*
 * Acts as a frame listener that turns the animator's progress into a layout width and/or height.
 * The layout params are captured once at construction and changed in place. Only the dimensions
 * with a non-null range are written on each frame, followed by requestLayout.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.util.CrashReporter;

public final class LayoutSizeUpdater extends ViewPropertyHolder implements ValueAnimator.AnimatorUpdateListener {

	public IntRange widthRange, heightRange;

	public final ViewGroup.LayoutParams layoutParams;

	public LayoutSizeUpdater(View view) {

		super(view);

		ViewGroup.LayoutParams params = view.getLayoutParams();

		// A view not yet attached to a parent has no params to animate, so construction fails
		// early instead of on the first frame.
		if (params == null) {

			throw new IllegalStateException("View does not have layout params yet.");
		}


		this.layoutParams = params;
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

			ViewGroup.LayoutParams layoutParams = this.layoutParams;

			if (widthRange != null) {

				// The cast truncates toward zero. For example, 100→200 at fraction 0.333 gives
				// 133.3, which becomes 133.
				layoutParams.width = (int) interpolate(widthRange.start, widthRange.end, f);
			}

			if (heightRange != null) {

				layoutParams.height = (int) interpolate(heightRange.start, heightRange.end, f);
			}

				View view = viewRef.get();

				view.requestLayout();

		} catch (Exception ex) {



			CrashReporter.instance.reportSafely(ex, true);
		}
	}

}
