package app.broadcast;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.mobile.android.eris.R;

import app.util.CrashReporter;

/**
 * The controls of a photo, video or screen share (BroadcastSharingController). As a click: kind 0
 * (photo) or 1 (screen) opens the share's menu from its top-right icon. As the menu's listener:
 * the stop items end the photo or screen share. As the video dialog's dismiss listener: the shared
 * video stops (and the microphone goes back off if it was off before). As the video player's
 * listener: a playback error stops the shared video.
 */
public final class SharingClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        DialogInterface.OnDismissListener, Player.Listener {
    /** The media stack id of a shared video (BroadcastSharingController.playVideoSharing). */
    public static final int SHARED_VIDEO_ID = 9999593;
    public final BroadcastSharingController controller;
    public final int kind;
    public final boolean broadcasting;

    public SharingClickListener(BroadcastSharingController controller, int kind, boolean broadcasting) {
        this.controller = controller;
        this.kind = kind;
        this.broadcasting = broadcasting;
    }

    @Override
    public void onClick(View view) {
        BroadcastSharingController.showSharingMenu(controller, kind == 0, view);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_stop_photo_sharing) {
                controller.stopSharingUi(Boolean.TRUE);
                return true;
            }
            if (item.getItemId() == R.id.action_stop_screen_sharing) {
                controller.stopSharingUi(Boolean.FALSE);
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        controller.stopMediaSharing(SHARED_VIDEO_ID, false);
        if (broadcasting) {
            controller.broadcaster.setAudioEnabled(false);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        controller.stopMediaSharing(SHARED_VIDEO_ID, true);
    }
}
