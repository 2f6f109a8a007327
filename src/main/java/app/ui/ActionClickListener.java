/*
 * Runs the action chosen by one dialog button: the kind given at construction picks a branch, and
 * the target is cast to the type that branch needs. Each branch works only through its target's
 * fields and through shared singletons such as CrashReporter.instance, CallbackTask.getInstance()
 * and SessionState.DEFAULT. Most branches close the dialog only after their work succeeds, so a
 * failure reported to CrashReporter leaves the dialog open. Kinds 0, 10, 13 and the default close
 * it first. Kinds 3 and 12 have no try block, so their exceptions reach the caller.
 */
package app.ui;

import app.base2.SessionState;
import app.broadcast.ProfileListTask;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.ClearHistoryClickListener;
import app.broadcast.CountryFilterController;
import app.broadcast.RejectAllClickListener;
import app.broadcast.RemoveConfirmListener;
import app.broadcast.ResolutionDialogFragment;
import app.broadcast.game.ClearConfirmListener;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.WordGameController;
import app.galrovex.GalroVexController;
import app.galrovex.DeleteDialogListener;
import app.galrovex.GiftPagerAdapter;
import app.chat.request.LowMemoryDialog;
import app.drawing.ClearClickListener;
import app.drawing.DrawingToolbar;
import drawing.CloseClickListener;
import drawing.DrawingController;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.StoryElementCodec;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Device;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * A single listener class covers many dialogs. Callers choose the behaviour with an int, as
 * CoinBalanceConfirmListener does with kind 0 for its low-balance warning.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Kinds 0 to 15 have their own branches. Every other value, negative ones included, runs the
     * default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match the kind. For kinds 0, 3, 5, 6, 7, 9, 12, 13, 15 and the
     * default, the cast sits outside any try block, so a mismatch throws ClassCastException to the
     * caller.
     */
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The button index in which is ignored, so any button wired to this instance runs the same
     * branch.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                CoinBalanceConfirmListener listener = (CoinBalanceConfirmListener) target;
                try {
                    dialog.dismiss();
                    // The top-up screen is started from the activity the
                    // CoinBalanceConfirmListener captured. The dialog has already been dismissed
                    // by then, so a failed start still leaves it closed.
                    Intent intent = new Intent(listener.activity, TopUpCoinsActivity.class);
                    listener.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            case 1:
                try {
                    StoryElementCodec task = (StoryElementCodec) target;
                    // The payload is cast to MainActivity inside the try. Because this kind
                    // catches Throwable, a wrong payload type or an Error from submit is reported
                    // as well, and the dialog is left as it is.
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    ((ImageLoader) mainActivity.appState.imageLoader).submit(task, 119, true);
                    return;
                } catch (Throwable e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 2:
                try {
                    LowMemoryDialog dlg = (LowMemoryDialog) target;
                    // The app is restarted before dismiss. If restartApp throws, the dialog stays
                    // up and the error is reported.
                    CallbackTask.restartApp(dlg.activity);
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 3: {
                ClearClickListener listener = (ClearClickListener) target;
                // The canvas is cleared first, and then the tool selection is reset with a null
                // button. cancel rather than dismiss also fires any cancel listener on the dialog.
                listener.owner.canvas.clear();
                DrawingToolbar.selectToolButton(listener.owner, null);
                dialog.cancel();
                return;
            }
            case 4:
                try {
                    ((DrawingToolbar) target).canvas.setCurrentOperation(0);
                    dialog.cancel();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 5: {
                RemoveConfirmListener listener = (RemoveConfirmListener) target;
                CountryFilterController filter = listener.owner;
                try {
                    CountryFilterController current = CountryFilterController.instance;
                    ImageLoader settings = filter.settings;
                    // Both the allowed and the blocked country lists are removed, so neither
                    // filter survives. This must happen before bindFilterSummary, which rebuilds
                    // the summary under the anchor view from the stored settings.
                    settings.remove("BROADCAST_COUNTRY_FILTER_ALLOWED");
                    settings.remove("BROADCAST_COUNTRY_FILTER_BLOCKED");
                    CountryFilterController.bindFilterSummary(filter, listener.anchor);
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            case 6: {
                BroadcastListController controller = (BroadcastListController) target;
                try {
                    // With no current broadcast nothing is sent, no toast appears and the dialog
                    // stays open.
                    if (controller.currentBroadcast != null) {
                        // The join request of the broadcast's group goes out as a group member
                        // action (101, "request").
                        new ProfileListTask().processMember(controller.currentBroadcast.getGroupId(),
                                SessionState.DEFAULT.account.getProfileId(), "request");
                        // The confirmation toast is shown on the host activity right after the
                        // request is issued, without waiting for any server reply.
                        controller.hostActivity.showToast(AppUtils.getString(R.string.broadcast_group_join_requested));
                        dialog.dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            case 7: {
                RejectAllClickListener listener = (RejectAllClickListener) target;
                try {
                    ChatMessage2[] chatMessage2Ds = listener.host.players;
                    int i = 0;
                    // A null or empty player array skips the loop and only dismisses. Players are
                    // rejected in array order. If one rejection throws, the earlier ones stand,
                    // the rest are skipped and the dialog stays open.
                    if (chatMessage2Ds != null && chatMessage2Ds.length > 0) {
                        while (true) {
                            int i2 = chatMessage2Ds.length;
                            if (i >= i2) break;
                            ChatMessage2 msg = chatMessage2Ds[i];
                            listener.host.rejectPlayer(msg);
                            ++i;
                        }
                    }
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            case 8:
                try {
                    ClearHistoryClickListener listener = (ClearHistoryClickListener) target;
                    BroadcastMessageHandler bmh = listener.profilePage.messageHandler;
                    // Command 451 is sent with an empty text for the id of the broadcast currently
                    // shown by the message handler's view.
                    bmh.sendCommand(bmh.broadcastView.broadcast.getId(), "", 451);
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            // New settings apply only when the trimmed text passes isNumeric and fits an int.
            // Otherwise the dialog still closes and the preview resumes with nothing changed.
            case 9: {
                ResolutionDialogFragment resolutionDialogFragment = (ResolutionDialogFragment) target;
                try {
                    // With null text no setting changes, but the dialog still closes and the
                    // preview still resumes.
                    if (resolutionDialogFragment.bitrateInput.getText() != null) {
                        String edittext = resolutionDialogFragment.bitrateInput.getText().toString().trim();
                        Integer bitrate;
                        try {
                            // The input is trimmed before the check, so " 720 " becomes "720" and
                            // parses to 720.
                            bitrate = AppUtils.isNumeric(edittext) ? Integer.valueOf(edittext) : null;
                        } catch (NumberFormatException e) {
                            bitrate = null;
                        }
                        if (bitrate != null) {
                            // Height and quality height both take the selected height, so the two
                            // never differ after a custom change.
                            ResolutionDialogFragment.cachedSettings.setHeight(resolutionDialogFragment.selectedHeight);
                            ResolutionDialogFragment.cachedSettings.setQualityHeight(resolutionDialogFragment.selectedHeight);
                            // Digits beyond int range, such as "3000000000", are treated like
                            // non-numeric text. Only this kind reports with false.
                            ResolutionDialogFragment.cachedSettings.setBitrate(bitrate);
                            // The changed flag decides whether the cached settings also switch to
                            // "custom" mode. The new values are applied either way.
                            if (resolutionDialogFragment.changed) {
                                ResolutionDialogFragment.cachedSettings.applyCustomMode("custom");
                            }
                            // The same three values are mirrored onto the session's device, so the
                            // cached settings and the device agree.
                            Device device = SessionState.DEFAULT.settings.getDevice();
                            device.setHeight(resolutionDialogFragment.selectedHeight);
                            device.setQualityHeight(resolutionDialogFragment.selectedHeight);
                            device.setBitrate(bitrate);
                        }
                    }
                    dialog.dismiss();
                    // The preview resumes after dismiss on every path that does not throw, whether
                    // or not a new bitrate was applied.
                    ResolutionDialogFragment.resumePreview(resolutionDialogFragment);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, false);
                    return;
                }
            }
            case 10:
                try {
                    // The dialog is dismissed first. Every slot is then set to -1 and updateBoard
                    // redraws the puzzle. An empty slot array skips the loop but still redraws.
                    dialog.dismiss();
                    EmojiPuzzle screen = ((ClearConfirmListener) target).screen;
                    int[] iArr = screen.slotPieces;
                    for (int j = 0; j < iArr.length; j++) {
                        screen.slotPieces[j] = -1;
                    }
                    screen.updateBoard();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 11:
                try {
                    ((WordGameController) target).controller.getPrivateRequestHelper().onRoundEnd(1, true);
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 12: {
                drawing.ClearClickListener listener = (drawing.ClearClickListener) target;
                // This has the same shape as kind 3, but for a drawing.DrawingController: clear
                // the canvas, hide the tools, cancel. It has no try block.
                listener.controller.canvas.clear();
                DrawingController.dismissTools(listener.controller);
                dialog.cancel();
                return;
            }
            case 13: {
                CloseClickListener listener = (CloseClickListener) target;
                try {
                    dialog.dismiss();
                    // The controller's own drawing dialog is dismissed only when it exists and is
                    // showing, and only then does drawing stop. A null dialog skips straight to
                    // stopDrawing.
                    if (listener.controller.dialog != null && listener.controller.dialog.isShowing()) {
                        listener.controller.dialog.dismiss();
                    }
                    listener.controller.stopDrawing();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            case 14:
                try {
                    ((DrawingController) target).canvas.setCurrentOperation(0);
                    dialog.cancel();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            case 15: {
                DeleteDialogListener listener = (DeleteDialogListener) target;
                GiftPagerAdapter giftPage = listener.pager;
                try {
                    String s = listener.gifId;
                    // The gift id is removed from the recent list before the store gifts reload
                    // with refresh set to true. The pager is then told its data changed, so the
                    // page no longer shows the removed gift.
                    GiftPagerAdapter.removeRecentGift(s);
                    boolean refresh = true;
                    giftPage.owner.loadStoreGifts(null, refresh);
                    giftPage.notifyDataSetChanged();
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            // Any kind above 15 lands here and must target a GalroVexController. It uses the
            // same top-up launch as kind 0.
            default: {
                // This has the same top-up launch as kind 0, but it takes the activity from a
                // GalroVexController.
                GalroVexController controller = (GalroVexController) target;
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(controller.activity, TopUpCoinsActivity.class);
                    controller.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
        }
    }
}
