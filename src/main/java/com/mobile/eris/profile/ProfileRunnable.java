/*
 * Runs one of several profile-screen tasks chosen by index, and the type of target depends on that
 * index. Some tasks chain. ProfileLayoutRunnable index 2 leads to index 2 here, which posts
 * ProfileLayoutRunnable index 1. Index 4 here reruns as index 3 on the UI thread.
 * ProfileLayoutRunnable index 0 leads to index 0 here, which refreshes the comment counts.
 */
package com.mobile.eris.profile;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import app.broadcast2.BroadcastController;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.storage.ImageLoader;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;

public final class ProfileRunnable implements Runnable {
	public final int index;

	public final Object target;

	public ProfileRunnable(Object target, int index) {
		this.index = index;
		this.target = target;
	}

	@Override
	public void run() {
		Object capturedTarget = target;
		// The index selects which task this runnable performs.
		switch (index) {
		case 3: {
			String[] parameters = new String[4];
			parameters[0] = "loadAsBitmap";
			parameters[1] = "profilePage";
			// The target is the index-4 ProfileRunnable, whose own target is the
			// BroadcastController holding the profile, the image observer and a Point whose x and
			// y become the third and fourth parameters.
			ProfileRunnable owner = (ProfileRunnable) capturedTarget;
			try {
				AppUtils.diary(278);
				ImageLoader imageLoader = (ImageLoader) ((MainActivity) AppSession.getInstance().activity).services.imageLoader;
				BroadcastController controller = (BroadcastController) owner.target;
				Booking profile = (Booking) controller.source;
				ImageViewObserver observer = (ImageViewObserver) controller.target;
				parameters[2] = String.valueOf(((Point) controller.extra).x);
				parameters[3] = String.valueOf(((Point) ((BroadcastController) owner.target).extra).y);
				imageLoader.loadImage(profile, "", observer, parameters);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 1: {
			final SlideshowController controller = (SlideshowController) capturedTarget;
			try {
				AppUtils.diary(273);
				if (controller.pager != null && controller.playing) {
					// Advances with wrap-around: with pageCount 3, position 2 becomes 3, which is
					// greater than 2, so it wraps to 0.
					controller.previousPosition = ++controller.previousPosition > controller.pageCount - 1 ? 0 : controller.previousPosition;
					controller.pager.setCurrentItem(controller.previousPosition);
					// Keeps scheduling advanceTask 2000 ms later until the advance lands back on
					// currentPosition, then stops auto-play.
					if (controller.previousPosition != controller.currentPosition) {
						controller.handler.postDelayed(controller.advanceTask, 2000L);
					}
					else {
						controller.stopAutoPlay();
					}
				}
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 4: {
			try {
				AppUtils.diary(277);
				((OtherProfilePage) ((BroadcastController) capturedTarget).owner).activity.runOnUiThread(new ProfileRunnable(this, 3));
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		// Any index outside 0 to 4 treats target as a CustomTabLayout; unlike the other cases, an
		// exception here is not caught.
		default: {
			((CustomTabLayout) target).equalizeTabWidths();
			return;
		}
		case 2: {
			final ProfileLayoutRunnable owner = (ProfileLayoutRunnable) capturedTarget;
			final View walletRecharge = (View) owner.target;
			final OtherProfilePage profilePage = (OtherProfilePage) owner.owner;
			try {
				AppUtils.diary(275);
				// Inflates the chat bottom bar into its frame and initialises the helper with the
				// root view and userId. The frame is hidden for a refunded profile user and
				// visible otherwise, including when profileUser is null.
				final FrameLayout chatFrame = walletRecharge.findViewById(R.id.chat_bottom_frame);
				profilePage.activity.getLayoutInflater().inflate(R.layout.chat_bottom_bar, chatFrame);
				profilePage.helper.init(null, walletRecharge, profilePage.userId);
				if (profilePage.profileUser != null && profilePage.profileUser.isRefunded()) {
					chatFrame.setVisibility(View.GONE);
				}
				else {
					chatFrame.setVisibility(View.VISIBLE);
				}
				chatFrame.post(new ProfileLayoutRunnable(this, chatFrame, 1));
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 0: {
			try {
				AppUtils.diary(272);
				final CommentBarController controller = (CommentBarController) ((ProfileLayoutRunnable) capturedTarget).owner;
				controller.refreshCounts();
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
		}
		}
	}
}
