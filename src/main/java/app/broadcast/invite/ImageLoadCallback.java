/*
 * Shows an invitation item through InvitationManager.showItem once its image bitmap is ready. Mode
 * 0 enters from the left and any other mode from the right, each with its own
 * MultiCallbackListener code.
 */
package app.broadcast.invite;

import android.graphics.Bitmap;
import android.view.View;
import app.broadcast.game.MultiCallbackListener;
import app.util.CrashReporter;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.BitmapCallback;

public final class ImageLoadCallback implements BitmapCallback {
    public final int mode;

    public final InvitationManager owner;

    public final LiveVideoBroadcastActivity activity;
    public final View view;

    public ImageLoadCallback(InvitationManager owner, LiveVideoBroadcastActivity activity, View view, int i) {
        this.mode = i;
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        // The mode comes from the queue that built the view: processSentQueue passes 0 and
        // processJoinQueue passes 1.
        switch (this.mode) {
            case 0:
                try {
                    InvitationManager.showItem(this.owner, this.activity, this.view,
                            false,
                            new MultiCallbackListener(this, 14));
                } catch (Exception e1) {
                    // Errors are reported and swallowed, so a failed show leaves the item off
                    // screen without breaking the image listener that called back.
                    CrashReporter.instance.reportSafely(e1, true);
                }
                return;
            default:
                try {
                    InvitationManager.showItem(this.owner, this.activity, this.view,
                            true,
                            new MultiCallbackListener(this, 15));
                } catch (Exception e1) {
                    CrashReporter.instance.reportSafely(e1, true);
                }
                return;
        }
    }
}
