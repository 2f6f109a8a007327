/*
 * Routes clicks on the comment bar's six views, told apart by the index CommentBarController.bind
 * gives them, either to opening CommentActivity with a mode code or to sending a vote; any
 * exception is logged rather than thrown.
 */
package com.mobile.eris.profile;

import android.view.View;

import app.util.AppGlobals.ErrorLogger;

public final class CommentClickListener implements View.OnClickListener {
	public final CommentBarController owner;
	public final int index;

	public CommentClickListener(CommentBarController controller, int index) {
		this.index = index;
		this.owner = controller;
	}

	@Override
	public void onClick(View view) {
		// Index 0, the like count, opens LL; 1, the dislike count, opens LD; 2 and 3, the comment
		// icon and text, both open LC; 4, thumb down, votes D; any other index, which is 5 in
		// bind, votes L.
		switch (index) {
		case 0: {
			try {
				CommentBarController.openCommentActivity(owner, "LL");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 1: {
			try {
				CommentBarController.openCommentActivity(owner, "LD");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 2: {
			try {
				CommentBarController.openCommentActivity(owner, "LC");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 3: {
			try {
				CommentBarController.openCommentActivity(owner, "LC");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 4: {
			try {
				CommentBarController.sendVote(owner, "D");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		default: {
			try {
				CommentBarController.sendVote(owner, "L");
			}
			catch (Throwable e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
		}
		}
	}
}
