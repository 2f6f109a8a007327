/*
 * Handles button clicks for several unrelated dialogs. The action value selects the work, and
 * owner, payloadB and payloadC are cast to the types that action expects. Most of each branch's
 * work sits in a try that reports exceptions through CrashReporter. A branch that returns before
 * its dismiss call leaves the dialog open. The audio editor's add button uses action 0; other
 * actions serve profile, account, update, broadcast password, conference and gift dialogs.
 */
package app.telbelor.edit;

import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastPanel;
import app.broadcast.GameHelper;
import app.broadcast.conference.ConferenceManager;
import app.base2.CoinDialogs;
import app.base2.SessionState;
import app.crypto.CipherConfig;
import app.dialogs.DialogManager;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BroadcastInfo;
import com.mobile.eris.model.Participant;
import com.mobile.eris.profile.MultipleAccountsDialog;
import com.mobile.eris.profile.ProfileActions;
import com.mobile.eris.profile.ProfileReporter;
import com.mobile.eris.profile.SendGiftDialog;
import com.mobile.eris.profile.UpdateUserCallback;

import java.io.File;
import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value without its own case runs the default screenshot
     * branch.
     */
    public final int action;
    public final Object owner;

    /**
     * Its meaning depends on the action: a Bitmap for the default branch, the chosen File for
     * action 0, an EditText for actions 2 and 4.
     */
    public final Object payloadB;
    /**
     * Also per action: the RangeSlider for action 0, a broadcast id for action 2, a package name
     * for action 1.
     */
    public final Object payloadC;

    public DialogActionListener(Object owner, int action, Object payloadB, Object payloadC) {
        this.action = action;
        this.owner = owner;
        this.payloadB = payloadB;
        this.payloadC = payloadC;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The default label comes first but returns, so it does not fall into case 5.
        switch (action) {
            default:
            try {
                dialogInterface.dismiss();
                // Uploads the bitmap for the reporter, then submits payloadC to the storage loader
                // with 17. The getClass() call throws, and so reports, when the callback payload
                // is null.
                ProfileReporter.uploadScreenshot((ProfileReporter) this.owner, (Bitmap) this.payloadB);
                ((MainActivity) CallbackTask.getInstance().payload).getClass();
                ((ImageLoader) MainActivity.appHolder.storageLoader).submit((ProfileReporter) this.payloadC, 17, true);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 5:
            try {
                // The follow request gets a GameHelper callback holding this listener, and the
                // dialog closes right after the request is made.
                ProfileActions.instance.follow((Booking) this.payloadB, new GameHelper(this, 13));
                dialogInterface.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 6:
            MultipleAccountsDialog multipleAccountsDialog1 = (MultipleAccountsDialog) this.owner;
            try {
                dialogInterface.dismiss();
                BaseActivity activity = multipleAccountsDialog1.hostActivity;
                // Account fields are filled only when the host is the login screen; the accounts
                // dialog closes either way.
                if (activity instanceof LoginActivity) {
                    LoginActivity loginActivity = (LoginActivity) activity;
                    loginActivity.fillAccountFields((Booking) this.payloadB, (String) this.payloadC);
                }
                multipleAccountsDialog1.accountDialog.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 1:
            BaseActivity baseActivity = (BaseActivity) this.payloadB;
            try {
                try {
                    // Tries the store app's market URI first; if no app handles it, the same
                    // package opens as a web page. If both fail, the update dialog stays open.
                    baseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((String) this.payloadC))));
                } catch (ActivityNotFoundException e) {
                    baseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ((String) this.payloadC))));
                }
                ((DialogManager) this.owner).updateDialog.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 2:
            Long broadcastId = (Long) this.payloadC;
            EditText passwordInput = (EditText) this.payloadB;
            BroadcastListController listController = (BroadcastListController) this.owner;
            try {
                String password;
                // If the checks below fail, or no pending broadcast with a password exists,
                // nothing happens and the dialog stays open; only a hash mismatch shows a toast.
                if (passwordInput.getText() == null) {
                    password = null;
                } else {
                    password = passwordInput.getText().toString();
                }
                if (!AppUtils.isEmpty(password)) {
                    // The broadcast being joined (the 103 answer's stream) holds the password hash.
                    Participant selected = listController.pendingBroadcast;
                    if (selected != null && !AppUtils.isEmpty(selected.getPassword())) {
                        // The typed text is hashed with CipherConfig.key and compared against the
                        // stored value.
                        if (AppUtils.hash(password, CipherConfig.key).equals(selected.getPassword())) {
                            // remember the unlocked broadcast, and the current one too when it shares the same key
                            ArrayList unlocked = BroadcastListController.joinedIds;
                            // joinedIds is a static list shared across controllers; the contains
                            // checks keep each group id in it at most once.
                            if (!unlocked.contains(selected.getGroupId())) {
                                unlocked.add(selected.getGroupId());
                            }
                            if (listController.currentBroadcast != null
                                    && selected.getSessionKey().equals(listController.currentBroadcast.getSessionKey())
                                    && !unlocked.contains(listController.currentBroadcast.getGroupId())) {
                                unlocked.add(listController.currentBroadcast.getGroupId());
                            }
                            // On success the broadcast opens, and the typed password is stored
                            // under a key built from broadcastId before the dialog closes.
                            listController.openBroadcast(selected, false);
                            ((ImageLoader) MainActivity.appHolder.imageLoader).putValue("PSVPP_" + broadcastId, password);
                            dialogInterface.dismiss();
                        } else {
                            listController.activity.showToast(AppUtils.getString(R.string.broadcast_private_wrongpassword));
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 4:
            EditText et = (EditText) this.payloadB;
            String pwd = null;
            try {
                if (et.getText() != null) {
                    pwd = et.getText().toString();
                }
                // A non-empty entry is trimmed and saved as the private stream password; otherwise
                // the saved value is removed. Example: "  abc " is saved as "abc".
                if (!AppUtils.isEmpty(pwd)) {
                    BroadcastPanel panel = (BroadcastPanel) this.owner;
                    pwd = pwd.trim();
                    panel.activity.getClass();
                    ((ImageLoader) MainActivity.appHolder.imageLoader).putString("PRIVATE_STREAM_PASSWORD", pwd);
                    TextView textView = (TextView) this.payloadC;
                    // A text view tagged "conversion" shows the new password and the panel's own
                    // password view is left alone; otherwise updatePrivatePasswordView refreshes
                    // it.
                    if (textView != null && "conversion".equals(textView.getTag())) {
                        textView.setText(pwd);
                    }
                    dialogInterface.dismiss();
                    TextView textView2 = (TextView) this.payloadC;
                    if (textView2 != null && "conversion".equals(textView2.getTag())) {
                        return;
                    }
                    panel.updatePrivatePasswordView();
                    return;
                }
                BroadcastPanel panel = (BroadcastPanel) this.owner;
                panel.activity.getClass();
                ((ImageLoader) MainActivity.appHolder.imageLoader).remove("PRIVATE_STREAM_PASSWORD");
                dialogInterface.dismiss();
                TextView textView2 = (TextView) this.payloadC;
                if (textView2 != null && "conversion".equals(textView2.getTag())) {
                    return;
                }
                panel.updatePrivatePasswordView();
                return;
            }
            catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 0:
            RangeSlider trimSlider = (RangeSlider) this.payloadC;
            AudioEditor audioEditor = (AudioEditor) this.owner;
            try {
                // Commits the dialog: the file and the slider's two thumbs become the editor's
                // audio and range, and the add icon gets the blue background to show that audio is
                // set.
                audioEditor.audioFile = (File) this.payloadB;
                audioEditor.rangeStartSec = trimSlider.getValues().get(0).floatValue();
                audioEditor.rangeEndSec = trimSlider.getValues().get(1).floatValue();
                audioEditor.addAudioIcon.setBackground(audioEditor.activity.getDrawable(R.drawable.rounded_corners_stream_bluebg));
                dialogInterface.dismiss();
                // Reapplies the volume for the new range; lastSecond is reset afterwards so the
                // next progress tick starts a fresh range check.
                AudioEditor.updateSoundIcon(audioEditor);
                audioEditor.lastSecond = -1;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 3:
            LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.payloadB;
            try {
                // payloadB is the broadcast activity whose conference manager is updated below.
                dialogInterface.dismiss();
                ConferenceManager conferenceManager = liveVideoBroadcastActivity.broadcastController.getConferenceManager();
                // The seat count is set before the refresh (the missing broadcast.MediaSource
                // follow-up, 3 s later, is not in the tree; nothing opens this dialog kind).
                conferenceManager.seatCount = 2;
                liveVideoBroadcastActivity.broadcastController.getConferenceManager().refreshConference();
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            return;
            case 7:
            try {
                final SendGiftDialog sendGiftDialog = (SendGiftDialog) this.owner;
                // A gift needs a selected photo; without one a toast is shown and the dialog stays
                // open.
                if (sendGiftDialog.photo != null) {
                    final Integer giftCost = SessionState.instance.settings.getGiftCost();
                    CoinDialogs coinDialogs = CoinDialogs.INSTANCE;
                    String title = AppUtils.getString(R.string.general_confirmation);
                    String negative = AppUtils.getString(R.string.general_okay);
                    // The coin dialog shows giftCost with the confirmation title and okay label,
                    // and UpdateUserCallback receives this listener and the cost.
                    UpdateUserCallback playback = new UpdateUserCallback(this, giftCost);
                    coinDialogs.showCoinRequired(giftCost, title, null, negative, "pgift", playback);
                    dialogInterface.dismiss();
                } else {
                    sendGiftDialog.activity.showToast(AppUtils.getString(R.string.gift_select_error));
                }
            } catch (Throwable th) {
                CrashReporter.instance.reportSafely(th, true);
            }
        }
    }
}
