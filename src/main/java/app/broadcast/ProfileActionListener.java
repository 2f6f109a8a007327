/*
 * Runs one of four profile actions from a tap, chosen by action. 0 opens the profile screen, 1
 * opens a chat, 2 follows the person once per panel, and any other value opens the roulette
 * dialog. Each path catches and reports its own errors. The paths that open a screen or dialog
 * clear the panel's busy state afterwards.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.profile.ProfileActions;

import java.util.HashMap;

import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class ProfileActionListener implements View.OnClickListener {

    public final int action;
    public final BroadcastPanel presenter;
    public final Booking profile;

    public ProfileActionListener(BroadcastPanel presenter, Booking profile, int action){
        this.action = action;
        this.presenter = presenter;
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {

        switch(action) {
            case 0:
                // show profile
                try {
                    Intent intent = new Intent(presenter.activity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", profile.getBookingId());
                    ((HashMap) app.util.CallbackTask.getInstance().owner).put("PERSON", profile);
                    presenter.activity.startActivity(intent);
                    presenter.setBusy(false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    Intent intent = new Intent(presenter.activity, ChatActivity.class);
                    intent.putExtra("PROFILE_ID", profile.getBookingId());
                    intent.putExtra("SOURCE", "NOTIFIER");
                    presenter.activity.startActivity(intent);
                    presenter.setBusy(false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 2:
                try {
                    // The panel is marked busy and its pending action is cleared before following;
                    // this path does not clear busy afterwards.
                    presenter.setBusy(true);
                    presenter.pendingAction = null;

                    // pendingJoins guards against repeats. The first tap follows, sends a message
                    // with both names and records the id; later taps only show the
                    // already-following toast.
                    if (!presenter.pendingJoins.contains(profile.getBookingId())) {
                        ProfileActions.instance.follow(profile, null);
                        presenter.messageHandler.sendTextMessage(profile.getBookingId(), SessionState.instance.myProfile.getName(), profile.getName());
                        presenter.pendingJoins.add(profile.getBookingId());
                    } else {
                        presenter.activity.showToast(AppUtils.getString(R.string.relation_already_following));
                    }

                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
            default:
                try {
                    BroadcastPanel.showRouletteDialog(presenter, profile);
                    presenter.setBusy(false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
