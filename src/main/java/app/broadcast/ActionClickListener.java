/*
 * Handles taps on broadcast views and picks its action by mode. Mode 0 saves a chat message's
 * audio or video file and shows a toast, and mode 1 asks for camera and audio permissions. Mode 10
 * opens the private password dialog. Any other mode, such as the 2 set by the Booking constructor,
 * sends one of two requests about a booking through the panel. owner and item are plain Objects,
 * so each branch casts them to the type it needs, and a wrong pair for the mode throws
 * ClassCastException.
 */
package app.broadcast;

import android.view.View;

import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    /**
     * Chooses video over audio in mode 0, and chooses which of the two requests mode 2 sends.
     */
    public final boolean video;
    public final Object item;
    /** Mode 10: the private password the dialog starts with. */
    public String extra;

    public ActionClickListener(Object owner, int mode, Object item, boolean video) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
        this.video = video;
    }

    /** Mode 10: the private password label (item) opens the password dialog with extra. */
    public ActionClickListener(Object owner, int mode, Object item, String extra) {
        this(owner, mode, item, false);
        this.extra = extra;
    }

    /**
     * Fixes the mode at 2, which onClick handles in its default branch.
     */
    public ActionClickListener(BroadcastPanel owner, boolean z, Booking booking) {
        this.mode = 2;
        this.owner = owner;
        this.video = z;
        this.item = booking;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view2) {
        switch (this.mode) {
            case 0:
                final BroadcastChatAdapter adapter = (BroadcastChatAdapter)owner;
                try {
                    File f = ((ChatMessage2) this.item).getMedia().getFile();
                    // The tag "V" or "A" follows the video flag; if saving throws, the toast is
                    // skipped and the error is reported.
                    UiUtils.saveMedia(adapter.activity, f, (this.video ? "V" : "A"));
                    adapter.activity.showToast(UiUtils.getString(this.video ? R.string.video_podcasts_saved : R.string.audio_podcasts_saved));
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            case 10:
                BroadcastPanel.showPasswordDialog((BroadcastPanel) owner, (android.widget.TextView) item, extra);
                return;
            case 1:
                final BroadcastJoinerManager manager = (BroadcastJoinerManager) owner;
                try {
                    String[] perms = { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS" };
                    // All three permissions go in one request, and the GameHelper built with this
                    // listener and 3 receives the result.
                    manager.activity.requestPermission(perms, new GameHelper(this, 3));
                } catch (Exception e2) {
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;
            default:
                final BroadcastChatController panel = (BroadcastPanel)owner;
                // If hiding the layout or clearing lastSendTime throws, the method returns before
                // either request is sent.
                boolean z;
                try {
                    panel.hideInfoLayout(true);
                    panel.lastSendTime = null;
                    z = this.video;
                } catch (Exception e4) {
                    ErrorReporter.instance.reportSafely(e4, true);
                    return;
                }
                // This cast sits outside any try, so an item that is not a Booking throws to the
                // caller.
                Booking booking = (Booking) this.item;
                try {
                    if (!z) {
                        // Make a moderator (420: "profile|parent|name|partner").
                        panel.requestManager.sendPresenceUpdate(booking.getBookingId(), booking.getParentId(), booking.getOwnerId(), booking.getName());
                    } else {
                        // Remove the moderator (421, the same fields).
                        panel.requestManager.sendRoomEvent(booking.getBookingId(), booking.getParentId(), booking.getOwnerId(), booking.getName());
                    }
                } catch (Exception e3) {
                    ErrorReporter.instance.reportSafely(e3, true);
                }
                return;
        }
    }
}
