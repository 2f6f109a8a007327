/*
 * Click handler that closes the panel popup and asks to remove a member from the broadcast, unless
 * the member is the broadcaster, a moderator when the isModerator flag is set, or the isGroupOwner
 * flag is set. Refused cases show a toast instead; allowed ones send command 417 through the
 * panel's message handler.
 */
package app.broadcast;

import android.view.View;

import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;

public final class KickMemberClickListener implements View.OnClickListener {
    public final BroadcastPanel owner;
    public final Booking member;
    public final boolean isModerator;
    public final boolean isGroupOwner;

    public KickMemberClickListener(BroadcastPanel presenter, Booking member, boolean isModerator, boolean isGroupOwner) {
        this.owner = presenter;
        this.member = member;
        this.isModerator = isModerator;
        this.isGroupOwner = isGroupOwner;
    }

    @Override
    public final void onClick(View v) {
        Booking member = this.member;
        BroadcastPanel presenter = this.owner;
        try {
            presenter.dismissPopup(true);
            // The last touch time is cleared before any check, so it is reset even when the kick
            // is refused.
            presenter.lastTouchTime = null;
            if (member.getId().equals(presenter.broadcast.getProfileId())) {
                presenter.activity.showToast(R.string.broadcast_cannotkick_broadcaster);
                return;
            }
            // The moderator check applies only when isModerator was set at construction.
            if (isModerator && presenter.broadcast.isModerator(member.getId())) {
                presenter.activity.showToast(R.string.broadcast_cannotkick_moderator);
                return;
            }
            // isGroupOwner is fixed at construction, so this refusal does not look at the member.
            if (isGroupOwner) {
                presenter.activity.showToast("You can not do this operation for group owner");
                return;
            }
            // The command payload is the member id and name joined by a pipe, as in id|name.
            presenter.messageHandler.sendCommand(presenter.messageHandler.broadcastView.broadcast.getBroadcastId(), member.getId() + "|" + member.getName(), 417);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
