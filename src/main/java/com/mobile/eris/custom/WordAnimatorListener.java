/*
 * An animator listener with two roles chosen by mode. In mode 0 it wraps another listener for a
 * ParticleAnimator on an EffectOverlayView: it forwards start and end, removes the animator from
 * the overlay's list, and recycles per-particle bitmaps. In any other mode, when the animation
 * ends it restyles a word-game TextView with black text, a rounded background and upper-cased HTML
 * text. It then asks the BroadcastWordGame to refresh its bought letters.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.Html;
import android.widget.TextView;

import com.mobile.android.eris.R;

import app.broadcast.game.BroadcastWordGame;
import app.game.Particle;
import app.util.CrashReporter;

public final class WordAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;

    /**
     * In mode 0, payload is the overlay, target the wrapped listener and extra the
     * ParticleAnimator. Otherwise payload is the game, target the TextView and extra the word
     * text.
     */
    public final Object payload;
    public final Object target;
    public final Object extra;

    public WordAnimatorListener(Object payload, int mode, Object target, Object extra) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0:
                ParticleAnimator particleAnimator = (ParticleAnimator) extra;
                // The overlay's list is updated before forwarding, so the wrapped listener already
                // sees the animator removed.
                try {
                    ((EffectOverlayView) payload).animators.remove(animator);
                    ((Animator.AnimatorListener) target).onAnimationEnd(animator);
                    // Free particle bitmaps except the shared source bitmap
                    if (particleAnimator.particles != null) {
                        Particle[] particleArr = particleAnimator.particles;
                        int length = particleArr.length;
                        for (int i = 0; i < length; i++) {
                            Particle particle = particleArr[i];
                            // Particles may share the animator's own bitmap, which is left alone.
                            // Already recycled bitmaps are skipped so recycle is not repeated. A
                            // null animator bitmap throws here and is reported.
                            if (particle.bitmap != null && !particle.bitmap.isRecycled() && !particleAnimator.bitmap.equals(particle.bitmap)) {
                                particle.bitmap.recycle();
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                // Unlike mode 0, this branch has no try block, so a failure propagates to the
                // animator's caller.
                BroadcastWordGame broadcastWordGame = (BroadcastWordGame) payload;
                int color = broadcastWordGame.activity.getResources().getColor(R.color.black);
                TextView textView = (TextView) target;
                textView.setTextColor(color);
                textView.setBackground(broadcastWordGame.activity.getDrawable(R.drawable.rounded_corners_wordgame));
                String str = (String) extra;

                // Upper-casing runs before HTML parsing, so any markup in the string is
                // upper-cased along with the letters.
                textView.setText(Html.fromHtml(str.toUpperCase()));
                broadcastWordGame.refreshBoughtLetters();
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        int i = mode;
        // Mode 0 forwards start to the wrapped listener; other modes do nothing.
        if (i == 0) {
            ((Animator.AnimatorListener) target).onAnimationStart(animator);
        } else {
            super.onAnimationStart(animator);
        }
    }
}
