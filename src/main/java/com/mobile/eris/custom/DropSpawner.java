/*
 * Adds one falling image to a DropAnimationView per run, then reposts itself through the view's
 * spawner field with a random delay of 0, 100, 200 or 300 ms. Each drop gets a random size between
 * the view's minSize and maxSize, plus a random horizontal position, drawable and optional tint.
 * It also gets an AnimatorSet built from the view's movement and rotation flags. The set is stored
 * in the view's animators list and carries a mode-0 ViewRemoveAnimatorListener that removes the
 * drop when it finishes. Spawning stops once the view is stopped, both size bounds are zero, or
 * dropCount exceeds maxDrops.
 */
package com.mobile.eris.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class DropSpawner implements Runnable {

    public final DropAnimationView view;

    public DropSpawner(DropAnimationView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        DropAnimationView vib = this.view;
        try {
            AppUtils.checkState(242);
            // The strict greater-than lets maxDrops + 1 runs through: with maxDrops 10, runs at
            // counts 0 through 10 proceed and count 11 stops.
            if (vib.stopped || vib.minSize == 0 && vib.maxSize == 0 || vib.dropCount > vib.maxDrops) {
                return;
            }
            int width = vib.getWidth();
            int height = vib.getHeight();
            Random random = vib.random;
            // An unmeasured view gets no drop, yet the run is still counted and rescheduled, so
            // the allowance can be used up before layout.
            if (width != 0 && height != 0) {
                // The bound maxSize - minSize + 1 makes both ends inclusive; for example, sizes 20
                // to 40 give 21 possible values.
                int dummy = vib.minSize + random.nextInt(vib.maxSize - vib.minSize + 1);
                boolean offTop = dummy > vib.sizeThreshold;
                // Requires width greater than the drop size, or nextInt throws. The exception is
                // then reported before postDelayed runs, which ends the chain.
                int left = random.nextInt(width - dummy);
                ImageView mCurrentView = new ImageView(vib.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dummy, dummy);
                lp.leftMargin = left;
                mCurrentView.setLayoutParams(lp);
                Drawable[] drawables = vib.drawables;
                int p = random.nextInt(drawables.length);
                mCurrentView.setImageDrawable(drawables[p]);
                if (vib.colors != null) {
                    p = random.nextInt(vib.colors.length);
                    mCurrentView.setColorFilter(vib.colors[p]);
                }
                AnimatorSet set = new AnimatorSet();
                if (vib.moveHorizontally) {
                    int x = width / 2;
                    // Drops in the right half drift left by half the width, and the others drift
                    // right.
                    if (left > x) {
                        x = -x;
                    }
                    set.playTogether(ObjectAnimator.ofFloat(mCurrentView, "translationX", x));
                }
                if (vib.moveVertically) {
                    float f0 = -dummy;
                    float h0 = height;
                    // Travel runs from fully above the top edge down to the bottom edge.
                    set.playTogether(ObjectAnimator.ofFloat(mCurrentView, "translationY", f0, h0));
                }
                if (vib.rotate) {
                    int d = random.nextInt(361);
                    // (nextInt(3) - 1) is -1, 0 or 1, so the start and end angles are each zero or
                    // up to 360 degrees in either direction.
                    float f = (random.nextInt(3) - 1) * d;
                    int q = random.nextInt(361);
                    d = (random.nextInt(3) - 1) * q;
                    set.playTogether(ObjectAnimator.ofFloat(mCurrentView, "rotation", f, d));
                }
                // Integer division. Example: height 1000 and speed 5 give 200. A drop above
                // sizeThreshold then gets 198 or 199, a smaller one 200 to 209, and times 200 that
                // is, for instance, 39800 ms.
                height /= vib.speed;
                int speed = offTop ? height - random.nextInt(2) - 1 : height + random.nextInt(10);
                speed *= 200;
                set.setDuration(speed);
                set.setInterpolator(vib.interpolator);
                // A separate listener per drop, holding this spawner so it can reach the view.
                set.addListener(new ViewRemoveAnimatorListener(this, mCurrentView, 0));
                vib.addView(mCurrentView);
                set.start();
                vib.animators.add(set);
            }
            vib.dropCount = vib.dropCount + 1;
            // Schedule the next drop
            int timeDiff = random.nextInt(4) * 100;
            vib.postDelayed(vib.spawner, timeDiff);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
