/*
 * Runs follow-up work when one of several dialogs is dismissed, choosing the branch by the mode
 * given to the constructor and casting target to the type that branch expects. Depending on the
 * mode, it notifies a callback, reloads a payout profile, marks a recorder's dialog as shown,
 * applies an audio volume, refreshes a country filter label, stops a recording service, closes an
 * anchor dialog, reattaches a zoomed conference video, or closes a game popup. Mode 7 does the
 * most work: it copies the broadcast settings checkboxes into the broadcast and into stored
 * strings, starts the live stream, and switches the screen to the chat layout. The default branch
 * shows broadcast invitations again.
 */
package app.ui;

import app.broadcast.BroadcastPanel;
import app.broadcast.ClearHistoryClickListener;
import app.broadcast.DispatchClickListener;
import app.broadcast.FilterDialogClickListener;
import app.broadcast.GameHelper;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.invite.BroadcastInvitations;
import app.broadcast.invite.ContactListController;
import app.base2.SessionState;
import app.candy2.CandyGameController;
import app.payout.PayoutFragment;
import app.recorder.CallRecorder;
import app.recorder.DialogHolder;
import app.storage.ImageLoader;
import app.telbelor.edit.AudioEditor;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {

    /**
     * mode picks the onDismiss branch, and target must be the object that branch casts it to.
     */
    public final int mode;
    public final Object target;

    public DialogDismissHandler(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        switch (mode) {
            case 0: {
                final CallbackDispatcher d = (CallbackDispatcher) target;
                // A null CallbackDispatcher is allowed and simply skipped.
                if (d != null) d.onSuccesfull();
                break;
            }
            case 1: {
                final PayoutFragment f = (PayoutFragment) target;
                // The profile is reloaded only when it exists and reloadNeeded is set.
                if (f.profile != null && f.reloadNeeded == true) f.profile.onSuccesfull();
                break;
            }
            case 2: {
                final CallRecorder rec = (CallRecorder) target;

                try {
                    final DialogHolder holder = rec.dialogHolder;
                    // A null holder is skipped; otherwise its dialog is marked as shown.
                    if (holder != null) holder.setShown(true);

                    final boolean liveConf = rec.activity instanceof LiveVideoBroadcastActivity;
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 3: {
                try {
                    ((AudioEditor) target).applyVolume();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 4: {
                FilterDialogClickListener panel = (FilterDialogClickListener) target;
                // The label belongs to the broadcast controller reached through the panel's
                // controller and activity, and this branch has no catch.
                panel.controller.activity.broadcastController.updateCountryFilterLabel();
                break;
            }
            case 5: {
                BroadcastRecorderService service = (BroadcastRecorderService) target;
                service.stopRecording();
                break;
            }
            case 6: {
                try {
                    ClearHistoryClickListener owner = (ClearHistoryClickListener) target;
                    // The dialog to close is kept as the tag of the listener's passedView; a tag
                    // that is not an AlertDialog throws on the cast, and the error is reported.
                    AlertDialog anchorDialog = (AlertDialog) owner.passedView.getTag();
                    anchorDialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 7: {
                // target here is a DispatchClickListener whose target is the BroadcastPanel and
                // whose extra is the button hidden further down.
                BroadcastPanel panel = (BroadcastPanel) ((DispatchClickListener) target).target;
                try {
                    if(dialog != null) dialog.dismiss();

                    panel.updatePrivateRequestsView();

                    // The settings are copied from the checkboxes only while a participant exists.
                    // The diamond count below is likewise set only while a participant exists.
                    if (panel.broadcast != null) {
                        // "Only favourited members" is read from its box again by startLive (89).

                        boolean blockMedia = ((CheckBox) panel.activity.findViewById(R.id.broadcast_settings_media_blocked)).isChecked();
                        // Each checkbox value is applied to the broadcast and also saved, via
                        // String.valueOf, as "true" or "false" under its own key in the
                        // ImageLoader.
                        panel.broadcast.setMediaBlocked(blockMedia);

                        ((ImageLoader) MainActivity.loaderHolder.loader).putString("BROADCAST_BLOCK_MEDIA", String.valueOf(blockMedia));

                        boolean restricted = ((CheckBox) panel.activity.findViewById(R.id.broadcast_settings_secured)).isChecked();
                        panel.broadcast.setSecured(restricted);
                        ((ImageLoader) MainActivity.loaderHolder.loader).putString("BROADCAST_SECURED", String.valueOf(restricted));


                        // The flag handed to CallbackTask is read back from the broadcast after
                        // setSecured, so it matches the secured checkbox.
                        CallbackTask.getInstance().setSecureFlag(panel.activity, panel.broadcast.isSecured());

                        // The broadcast is tied to the signed-in account and marked as a private
                        // stream when the panel's filter is enabled, and the favourite icon is
                        // updated with the same flag.
                        panel.broadcast.setProfileId(SessionState.DEFAULT.account.getId());
                        panel.broadcast.setPrivateStream(panel.filterEnabled);

                        panel.updateFavoriteIcon(null, panel.filterEnabled);
                    }

                    // The diamond count is shown through AppUtils.formatCount, and only while a
                    // broadcast exists.
                    if (panel.broadcast != null) ((TextView) panel.activity.findViewById(R.id.broadcast_diamont_count)).setText(AppUtils.formatCount(panel.broadcast.getDiamonds()));

                    // The broadcast is added on the server (89) and the stream starts.
                    panel.startLive();
                    ((AppCompatButton) ((DispatchClickListener) target).extra).setVisibility(View.GONE);
                    // After the stream starts, the extra button and the private layout are hidden,
                    // and the love button and chat background are shown.
                    panel.activity.findViewById(R.id.broadcast_private_layout).setVisibility(View.GONE);

                    panel.activity.findViewById(R.id.broadcast_show_love).setVisibility(View.VISIBLE);
                    panel.activity.findViewById(R.id.broadcast_chat_background).setVisibility(View.VISIBLE);

                    panel.showChatLayout();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 8: {
                try {
                    ConferenceGridController panel = (ConferenceGridController) target;
                    // Once the zoom dialog closes, the zoomed item is reattached, with false
                    // passed to attachZoomVideo.
                    panel.attachZoomVideo(panel.zoomedItem, false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 9: {
                CandyGameController controller = (CandyGameController) target;
                try {
                    // The popup is dismissed only if it exists and is still showing.
                    if (controller.popupDialog != null && controller.popupDialog.isShowing())
                        controller.popupDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default: {
                BroadcastInvitations panel = (BroadcastInvitations) target;
                try {
                    ContactListController contacts = panel.host;
                    // Invitations are shown again only when there are invitees, the contact list's
                    // dialogState is 1, and its activity is a LiveVideoBroadcastActivity. The
                    // current broadcast, the account and the recent users are then passed along
                    // with true.
                    if (!panel.invitees.isEmpty() && contacts.dialogState == 1) {
                        if (contacts.activity instanceof LiveVideoBroadcastActivity) {
                            LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) contacts.activity;
                            BroadcastPanel controller = activity.broadcastController;
                            panel.showInvitation(controller.broadcast, SessionState.DEFAULT.account, controller.collectRecentUsers(), null, true);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
            }
        }
    }

}
