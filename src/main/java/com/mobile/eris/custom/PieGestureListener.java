/*
 * Turns touches on the pie into rotation of the owning FilterItemClickListener. A press stops any
 * running fling or spin, a drag rotates the pie directly, and a fling starts the scroller with
 * flingAnimator set to the same duration.
 */
package com.mobile.eris.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PieGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final FilterItemClickListener pie;

	public PieGestureListener(FilterItemClickListener filterItemClickListener) {
		pie = filterItemClickListener;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		PieCanvasView pieView = pie.pieView;
		FilterItemClickListener.beginTouch(pieView.owner, pieView);

		// Handle a touch event to stop spinning
		if (!pie.scroller.isFinished() || pie.spinAnimator.isRunning()) {
			pie.scroller.forceFinished(true);
			pie.spinAnimator.cancel();
			pieView = pie.pieView;
			FilterItemClickListener.endTouch(pieView.owner, pieView);
		}
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent arg0, MotionEvent event, float velocityX, float velocityY) {
		float pieCentreX = pie.bounds.centerX();
		float pieCentreY = pie.bounds.centerY();
		float dx = event.getX() - pieCentreX;
		float dy = event.getY() - pieCentreY;
		float vel_magn = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		// The sign of the cross product of the centre-to-touch vector and the velocity gives the
		// turn direction: at dx 100, dy 0, a downward fling with velocityY 800 gives +1, so the
		// scroller starts at 800 / 4 = 200.
		float vel_dir = Math.signum(dx * velocityY + (-dy) * velocityX);
		float vel = vel_magn * vel_dir;
		pie.scroller.fling(0, pie.getPieRotation(), 0, (int) vel / 4, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		pie.flingAnimator.setDuration(pie.scroller.getDuration());
		pie.flingAnimator.start();

		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent arg0, MotionEvent event, float distanceX, float distanceY) {
		float pieOrig_x = pie.bounds.centerX();
		float pieOrig_y = pie.bounds.centerY();
		float dx = event.getX() - pieOrig_x;
		float dy = event.getY() - pieOrig_y;
		float magnitude = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		// GestureDetector reports distance as previous minus current position, the opposite sign
		// to velocity, hence the subtraction: moving 40 px down at dx 100 gives delta -40, and
		// rotation rises by 10.
		float direction = Math.signum(dx * distanceY + (-dy) * distanceX);
		float delta = magnitude * direction;
		pie.setPieRotation(pie.getPieRotation() - (int) delta / 4);
		return true;
	}

}
