/*
 * A Runnable that performs one UI step chosen by a mode fixed at construction. Mode 0 places and
 * starts a pulse animation, mode 1 slides a label inside a battle container, and mode 2 applies a
 * width and height to a view. Any other mode shows a toast; the message constructor sets mode 3
 * for this. The generic fields target, source, position and payload mean different things in each
 * mode, so each constructor fills them for its own branch. Failures in modes 1 and up go to the
 * crash reporter instead of propagating.
 */
package app.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.CirclePulsator;

import app.broadcast.BroadcastBattleView;
import app.broadcast.ExpiryTimer;
import app.call.UiTaskRunnable;
import app.ui.DismissAnimationListener;
import app.util.AppGlobals.Resources2;

public final class DeferredUiTask implements Runnable {
	public final int mode;
	public final Object target;
	public final int position;
	public final Object source;
	public final int payload;

	public DeferredUiTask(BroadcastBattleView battleView, int position, TextView label, int payload) {
		this.mode = 1;
		this.target = battleView;
		this.position = position;
		this.source = label;
		this.payload = payload;
	}


	/**
	 * Generic constructor where the caller picks the mode. For mode 0, source is the pulsator and
	 * position and payload are the center x and y.
	 */
	public DeferredUiTask(final Object source, final int position, final int payload, final View target, int mode) {
		this.mode = mode;
		this.source = source;
		this.position = position;
		this.payload = payload;
		this.target = target;
	}


	public DeferredUiTask(final BaseActivity activity, final String message, final int duration, final int gravity) {
		this.mode = 3;
		this.target = activity;
		this.source = message;
		this.position = duration;
		this.payload = gravity;
	}

	@Override
	public final void run() {
		switch(this.mode) {
			case 0:
				final CirclePulsator posX = (CirclePulsator)this.source;
				// Subtracting half the measured size centers the view on (position, payload). For
				// a 100-pixel-wide view at position 300, x becomes 250.
				posX.setX(this.position - (posX.getMeasuredWidth() / 2));
				posX.setY(this.payload - (posX.getMeasuredHeight() / 2));
				posX.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new UiTaskRunnable(this, 4), 500L);
				posX.start();
				return;
			case 1:
				int posY;
				int posX2;
				AnimatorBuilder animatorBuilder2;
				AnimatorBuilder topAnimator;

				final BroadcastBattleView battleView = (BroadcastBattleView)target;
				final View view = (TextView)source;
				try {
					// Example: container 1000 wide and 800 tall, position 200, label 100 by 40,
					// payload 0. Top is (800 - 200) / 2 - 40 = 260 and left is (500 - 100) / 2 =
					// 200, both using integer division.
					posY = Math.round((battleView.battleContainer.getMeasuredHeight() - this.position) / 2 - view.getMeasuredHeight());
					posX2 = this.payload + (battleView.battleContainer.getMeasuredWidth() / 2 - view.getMeasuredWidth()) / 2;
					animatorBuilder2 = new AnimatorBuilder(view);
					animatorBuilder2.setMarginLeftTarget(posX2);
					animatorBuilder2.setDuration(300L);
					animatorBuilder2.start();
					topAnimator = new AnimatorBuilder(view);
					topAnimator.setMarginTopTarget(posY);
					topAnimator.setDuration(300L);
					topAnimator.addListener(new DismissAnimationListener(this, 6));
					topAnimator.start();

				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
				return;
			case 2:
				try {
					final ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) this.source;
					params.width = this.position;
					params.height = this.payload;
					((View)target).setLayoutParams(params);
					return;
				} catch (final Exception e) {
					CrashReporter.instance.reportSafely(e, false);
					return;
				}
			default:
				try {
					Resources2.checkState(147);
				} catch (final Throwable e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

				final Activity _activity = (BaseActivity)target;
				try {
					// No toast is made once the activity is finishing or destroyed.
					if (!_activity.isFinishing() && !_activity.isDestroyed()) {
						Toast toast = Toast.makeText(_activity, (String)source, this.position);
						// A gravity of 0 keeps the toast's default placement.
						if (this.payload != 0) {
							toast.setGravity(this.payload, 0, 0);
						}
						// longer durations are kept on screen by a countdown timer
						if (this.position > 1) {
							try {
								CountDownTimer timer = new ExpiryTimer(this.position, toast);
								toast.show();
								timer.start();
								return;
							} catch (final Exception e) {
								CrashReporter.instance.reportSafely(e, true);
								return;
							}
						}
						toast.show();
					}
				} catch (final Throwable e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
				return;
		}
	}
}
