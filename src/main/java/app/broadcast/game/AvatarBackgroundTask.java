/*
 * A Runnable that switches an avatar slot to a still image. It stops and hides the AvatarView,
 * shows the ImageView, sets the icon_game_winners_circle drawable as the container background,
 * then resizes and pads the container with the values captured at construction. Any exception goes
 * to the crash reporter instead of escaping run().
 */
package app.broadcast.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.broadcast.BroadcastGameOverlay;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import xyz.schwaab.avvylib.AvatarView;

public final class AvatarBackgroundTask implements Runnable {
    public final AvatarView avatar;
    public final ViewGroup container;
    public final ImageView imageView;
    public final int padding;
    public final int width;
    public final int height;
    public final BroadcastGameOverlay overlay;

    /**
     * The three ints are stored as width, height and padding, in that order. The padding is later
     * applied equally to all four sides.
     */
    public AvatarBackgroundTask(BroadcastGameOverlay broadcastGameOverlay, ViewGroup viewGroup, AvatarView avatarView, ImageView imageView, int i, int i2, int i3) {
        this.overlay = broadcastGameOverlay;
        this.container = viewGroup;
        this.avatar = avatarView;
        this.imageView = imageView;
        this.width = i;
        this.height = i2;
        this.padding = i3;
    }

    @Override
    public final void run() {
        AvatarView avatarView = this.avatar;
        View container = this.container;
        try {
            container.setBackground(this.overlay.activity.getDrawable(R.drawable.icon_game_winners_circle));
            // The animation is stopped before the avatar is hidden. After these two visibility
            // calls, only imageView of the two is visible.
            avatarView.setAnimating(false);
            avatarView.setVisibility(View.GONE);
            this.imageView.setVisibility(View.VISIBLE);
            // Width and height are written straight into the container's existing layout params. A
            // container without layout params makes getLayoutParams() return null, and the
            // resulting exception is reported by the catch.
            container.getLayoutParams().width = this.width;
            container.getLayoutParams().height = this.height;
            int pad = this.padding;
            container.setPadding(pad, pad, pad, pad);
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }
}
