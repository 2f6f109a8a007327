/*
 * Dialog show listener that prepares the screen for each kind of dialog. Kinds 0 and 4 hide the
 * broadcast controls and attach keyboard listeners to the live video view, and
 * KeyboardDismissListener reverses this on dismiss. Kind 1 hides a call recorder's holder and
 * registers its dialog with the broadcast controller. Kind 2 records the show time, positions the
 * dialog and may start a countdown. Kind 3 enables a face filter panel, kind 5 schedules a game
 * action after 2 seconds, and any other kind tells a SpinnerListDialog it was shown.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import app.broadcast.BroadcastRecorder;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.GameActionRunnable;
import app.recorder.CallRecorder;
import app.recorder.DialogHolder;
import app.facefilter.FaceFilterPanel;
import app.candy2.CandyGameController;
import app.spinner.SpinnerListDialog;
import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * Show listener whose target is cast per kind: 0 LiveVideoBroadcastActivity, 1 CallRecorder, 2
 * BroadcastRecorder, 3 FaceFilterPanel, 4 BroadcastWordGame, 5 CandyGameController, any other
 * SpinnerListDialog.
 */
public final class ShowHandler
        implements DialogInterface.OnShowListener {
    // selects which show behavior runs
    public final int kind;
    public final Object target;

    public ShowHandler(Object liveVideoBroadcastActivity, int n) {
        this.kind = n;
        this.target = liveVideoBroadcastActivity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0:
                {
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.target;
                    try {
                        // INVISIBLE keeps the controls' space in the layout, whereas kind 4 uses
                        // GONE, which removes that space.
                        liveVideoBroadcastActivity.broadcastController.controlsView.setVisibility(View.INVISIBLE);
                        liveVideoBroadcastActivity.attachKeyboardListeners(R.id.live_video_view);
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 1:
                {
                    CallRecorder callRecorder = (CallRecorder) this.target;
                    try {
                        DialogHolder dialogHolder = callRecorder.dialogHolder;
                        if (dialogHolder != null) {
                            // A missing holder is skipped, and the dialog is still registered.
                            dialogHolder.setVisible(false);
                        }
                        BaseActivity baseActivity = callRecorder.activity;
                        // Only a live broadcast activity registers the dialog. Other activities
                        // skip this step.
                        if (baseActivity instanceof LiveVideoBroadcastActivity) {
                            ((LiveVideoBroadcastActivity)
                                    baseActivity).broadcastController.addDialog(callRecorder.dialog);
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 2:
                {
                    BroadcastRecorder broadcastRecorder = (BroadcastRecorder) this.target;
                    try {
                        // The show time is recorded before positioning and before any countdown
                        // starts.
                        broadcastRecorder.elapsedMillis = DateUtils.currentTimeMillis();
                        broadcastRecorder.positionDialog();
                        // The countdown starts only when hasCameraTag returns false. It receives
                        // the dialog window's layout attributes and null.
                        if (!broadcastRecorder.hasCameraTag()) {
                            broadcastRecorder.startCountdown(broadcastRecorder.dialog.getWindow().getAttributes(), null);
                        }
                    } catch (Exception exception) {
                        // Unlike the other branches, this one reports with false as the second
                        // argument.
                        CrashReporter.instance.reportSafely(exception, false);
                    }
                    return;
                }
            case 3:
                {
                    FaceFilterPanel faceFilterPanel = (FaceFilterPanel) this.target;
                    faceFilterPanel.enable();
                    // restoreState runs only when pendingShow is false. This branch has no catch,
                    // so errors from enable or restoreState propagate.
                    if (!faceFilterPanel.pendingShow) {
                        FaceFilterPanel.restoreState(faceFilterPanel);
                    }
                    return;
                }
            case 4:
                {
                    BroadcastWordGame broadcastWordGame = (BroadcastWordGame) this.target;
                    try {
                        broadcastWordGame.controller.controlsView.setVisibility(View.GONE);
                        broadcastWordGame.activity.attachKeyboardListeners(R.id.live_video_view);
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 5:
                try {
                    ((CandyGameController) this.target).broadcast.activity.getMainHandler().postDelayed(new GameActionRunnable(this, 7), 2000L);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            default:
                ((SpinnerListDialog) this.target).onShown();
                return;
        }
    }
}
