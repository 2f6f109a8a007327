/*
 * Once a bitmap is ready, shows buyerView 40 dp above the letter's on-screen position. After 1.5 s
 * it lifts the card 30 dp while fading it out over 600 ms, then removes it from whatever parent it
 * has at that moment and notifies callback.
 */
package observers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.eris.custom.BitmapCallback;

import animation.reaction.BroadcastEffects;
import app.base2.AsyncCallback;
import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * The buyer of a word game letter: once the buyer's picture has loaded, the buyer card shows
 * above the bought letter, rises and fades, and is removed from the effects layer.
 */
public final class BuyerImageListener implements BitmapCallback {
    public final BroadcastEffects effects;
    public final View buyerView;
    public final TextView letterView;
    public final AsyncCallback callback;
    public final int kind;

    public BuyerImageListener(BroadcastEffects effects, View buyerView, TextView letterView, AsyncCallback callback, int kind) {
        this.effects = effects;
        this.buyerView = buyerView;
        this.letterView = letterView;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        try {
            Point letter = AppUtils.getLocationOnScreen(letterView);
            buyerView.setX(letter.x);
            buyerView.setY(letter.y - AppUtils.dpToPx(effects.activity, 40));
            buyerView.setVisibility(View.VISIBLE);
            // translationYBy adds to the offset that setY just set, so the card's top ends 70 dp
            // above the letter; the parent is read in the end action, not when the animation
            // starts.
            buyerView.animate().translationYBy(-AppUtils.dpToPx(effects.activity, 30)).alpha(0f)
                    .setStartDelay(1500L).setDuration(600L)
                    .withEndAction(() -> BroadcastEffects.removeViewAndNotify((ViewGroup) buyerView.getParent(), buyerView, callback))
                    .start();
        } catch (Exception e) {
            // A failure before the animation starts leaves the card in place and callback
            // uncalled.
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
