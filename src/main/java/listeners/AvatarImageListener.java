/*
 * Once a bitmap is ready, places the avatar centred at the top of layout, captions it, grows it,
 * and later removes both views. Both views go into queue as soon as they are shown, so whoever
 * holds that list can clear them while the animation still runs. callback is passed only to the
 * avatar's removal, so it is notified once, after the label has already gone.
 */
package listeners;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;

import java.util.ArrayList;

import animation.reaction.BroadcastEffects;
import app.base2.AsyncCallback;
import app.broadcast.game.WordGameController;
import app.util.CrashReporter;

/**
 * A viewer's bravo over the word game: once the sender's picture has loaded it appears on the
 * effects layer at the members row, grows from size to largeSize with the bravo text under it,
 * and leaves after a while. Every view it adds is kept in queue, which the game clears.
 */
public final class AvatarImageListener implements BitmapCallback {
    public final BroadcastEffects effects;
    public final WordGameController game;
    public final RelativeLayout layout;
    public final ImageViewObserver avatar;
    public final int size, offset, largeSize;
    public final AsyncCallback callback;
    public final ArrayList queue;
    public final String text;
    public final int kind;

    public AvatarImageListener(BroadcastEffects effects, WordGameController game, RelativeLayout layout, ImageViewObserver avatar,
                               int size, int offset, int largeSize, AsyncCallback callback, ArrayList queue, String text, int kind) {
        this.effects = effects;
        this.game = game;
        this.layout = layout;
        this.avatar = avatar;
        this.size = size;
        this.offset = offset;
        this.largeSize = largeSize;
        this.callback = callback;
        this.queue = queue;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        try {
            // addView throws if the view already has a parent, so the avatar is added only once
            // even when a bitmap arrives again.
            if (avatar.getParent() == null) {
                layout.addView(avatar);
            }
            // Scale factor for the growth: size 100 and largeSize 150 give 1.5; the float cast
            // keeps it from being cut down by integer division.
            float scale = (float) largeSize / size;
            // Centres the unscaled avatar horizontally: a layout 1080 wide and size 100 put its
            // left edge at 490.
            avatar.setX((layout.getWidth() - size) / 2f);
            avatar.setY(offset);
            avatar.setVisibility(View.VISIBLE);
            queue.add(avatar);

            TextView label = new TextView(layout.getContext());
            label.setText(text);
            label.setGravity(Gravity.CENTER);
            label.setTag(avatar.getTag(R.layout.broadcast_wordgame_view));
            label.setX(avatar.getX());
            label.setY(offset + largeSize);
            layout.addView(label);
            queue.add(label);

            // The growth takes 400 ms, then the pair stays 2000 ms before removal; the label goes
            // first with no callback, then the avatar with callback.
            avatar.animate().scaleX(scale).scaleY(scale).setDuration(400L).withEndAction(() ->
                    avatar.postDelayed(() -> {
                        BroadcastEffects.removeViewAndNotify(layout, label, null);
                        BroadcastEffects.removeViewAndNotify(layout, avatar, callback);
                    }, 2000L)).start();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
