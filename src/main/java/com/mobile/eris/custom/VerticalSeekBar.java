/*
 * Turns an AppCompatSeekBar into a vertical one. onMeasure swaps the measure specs and results,
 * and onDraw rotates the canvas by -90 degrees. onTouchEvent maps the touch Y position to
 * progress, with the top of the bar as the maximum. The change listener is kept in its own field
 * instead of being passed to the base class, so the only callbacks come from this class's touch
 * and setProgress code.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.util.CrashReporter;

public final class VerticalSeekBar extends AppCompatSeekBar {

	public VerticalSeekBar(Context context) {
		super(context);

	}

	/**
	 * These hold the last arguments of onSizeChanged in call order (w, h, oldw, oldh). setProgress
	 * replays them to redo the rotated size setup.
	 */
	public int savedLeft;
	public int savedTop;
	public int savedRight;
	public int savedBottom;

	@Override
    public final void onDraw(Canvas c) {

		try {
			// Rotate the canvas by -90 degrees
			c.rotate(-90);
			// Shift the canvas back by the view height
			c.translate(-getHeight(), 0);
			// Draw the thumb and progress
			super.onDraw(c);

		} catch (Exception ex) {

			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		try {
			// Delegate to super implementation
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			// Store the width and height measurement (reversed for rotation)
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

		} catch (Exception ex) {

			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public synchronized final void onSizeChanged(int w, int h, int oldw, int oldh) {

		try {

			// Width and height are swapped when passed to the base class, so it lays out its track
			// as if the bar were horizontal.
			super.onSizeChanged(h, w, oldh, oldw);

			savedLeft = w;
			savedTop = h;
			savedRight = oldw;
			savedBottom = oldh;
			
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	public SeekBar.OnSeekBarChangeListener seekBarListener;

	@Override
	 public final boolean onTouchEvent(MotionEvent event) {

		try {

			if (!super.isEnabled()) {

				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				super.setSelected(true);
				super.setPressed(true);

				if (seekBarListener != null)
					seekBarListener.onStartTrackingTouch(this);
				break;
			case MotionEvent.ACTION_MOVE:

				// Y grows downward, so it is inverted. For max 100, height 200 and y 50: top = 25
				// and progress = 75. A touch above the bar gives a value over max, and one below
				// the bar gives a negative value.
				int top = (int) (getMax() * event.getY() / (float) getHeight());
				
				int i = getMax() - top;

				// setProgress already notifies the listener with fromUser false. The line below
				// then notifies it again with fromUser true, so each move produces two callbacks.
				setProgress(i);
				onSizeChanged(getWidth(), getHeight(), 0, 0);

				if (seekBarListener != null)
					seekBarListener.onProgressChanged(this, i, true);
				break;
			case MotionEvent.ACTION_UP:

				super.setSelected(false);
				super.setPressed(false);

				if (this.seekBarListener != null) {

					this.seekBarListener.onStopTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_CANCEL:

				break;
			}

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}

		// Returns true even when an exception was reported, so the gesture stays with this view.
		return true;
	}

	@Override
	public synchronized void setOnSeekBarChangeListener(
			SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {

		
		// The listener is not passed to the base SeekBar, so the base class's own tracking never
		// calls it.
		this.seekBarListener = onSeekBarChangeListener;
	}

	@Override
	public synchronized void setProgress(int i) {

		try {

			if (i >= 0) {

				super.setProgress(i);

			} else { // negative values are clamped to 0

				// Negative values are clamped here, but the listener below still receives the
				// original i.
				super.setProgress(0);
			}

			onSizeChanged(savedLeft, savedTop, savedRight, savedBottom);

			if (this.seekBarListener != null) {

				this.seekBarListener.onProgressChanged(this, i, false);
			}

		} catch (Exception ex) {

			CrashReporter.instance.reportSafely(ex, true);
		}
	}

}
