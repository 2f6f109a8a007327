/*
 * Holds the dialog in which a viewer plays the block game board, along with the state around it.
 * show() builds the board view, opens it in an AlertDialog and records when it opened.
 * showMessage() floats a resource string over the centre of the open board. isDialogShowing()
 * guards both, so a second dialog is never stacked and no message is drawn on a closed one.
 */
package app.broadcast.game;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.util.DateUtils;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class DialogPresenter {

    public AlertDialog dialog;

    public View rootView;

    public boolean active;

    public Long startedAt;

    public JBlockView jBlockView;

    public Board board;

    public DialogHolder holder;

    /** The dialog closes on a tap outside it; a drag below the board turns this off for its length. */
    public boolean cancelableOutside = true;

    public LiveVideoBroadcastActivity activity;

    public final void showMessage(int i) {
        try {
            // The point is the centre of the root view, so a 600×800 view gives (300, 400).
            // Nothing is drawn unless the dialog is showing and its view exists.
            if (isDialogShowing() && this.rootView != null) {
                Point point = new Point();
                point.x = this.rootView.getWidth() / 2;
                point.y = this.rootView.getHeight() / 2;
                // The effects object is reached through the holder's controller and its current
                // game. It is locked while the animation starts, so text animations from different
                // threads start one at a time on it.
                BroadcastGameAnimator broadcastJBlockEffects = (BroadcastGameAnimator) this.holder.controller.currentGame.controls.extra;
                RelativeLayout relativeLayout = (RelativeLayout) this.rootView;
                String string = AppUtils.getString(i);
                synchronized (broadcastJBlockEffects) {
                    broadcastJBlockEffects.showTextAnimation(relativeLayout, string, point, 1001, 16);
                }
            }
        } catch (final Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A viewer's own board of the round: it opens in a dialog, where the player places the
     * blocks, and starts unless the round is over.
     */
    public final void show() {
        try {
            // Returns at once while a dialog is open, so repeated calls keep the existing board.
            if (isDialogShowing()) {
                return;
            }
            rootView = jBlockView.createView();
            dialog = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle).setView(rootView).create();
            dialog.show();
            // Start time in milliseconds from DateUtils, taken right after the dialog appears.
            startedAt = DateUtils.currentTimeMillis();
            // Calls the refresh handler with a null view, so the board starts without the user
            // clicking.
            jBlockView.onRefreshClicked(null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Returns false before the first show() and after the dialog is dismissed.
     */
    public final boolean isDialogShowing() {
        Dialog dialog = this.dialog;
        return dialog != null && dialog.isShowing();
    }
}
