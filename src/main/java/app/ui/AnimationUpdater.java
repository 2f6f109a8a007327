/*
 * Runs several unrelated animations from one ValueAnimator update listener. The kind field picks
 * the update, and target and extra carry the objects it writes to. Each frame reads the animator's
 * value or play time and writes it into a view: a chat-panel button margin, the size and spin of a
 * reaction image, a circular progress bar with its percent title, or a word-game cell. Each branch
 * casts target and extra without checks, so callers must pass the types that match kind.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.custom.CircularProgressBar;
import com.mobile.eris.profile.PrivacyResultListener;

import java.util.Random;

import animation.reaction.FaceFlyAnimator;
import animation.reaction.ReactionViewState;
import app.broadcast.game.BroadcastWordGame;
import app.util.CrashReporter;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Cases 0 to 3 each have their own branch in onAnimationUpdate; every other value runs the
     * word-game cell update.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    public AnimationUpdater(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.kind) {
            case 0:
                int rightMargin = (Integer) animator.getAnimatedValue();
                // The same params object is changed on every frame and set again, and
                // setLayoutParams is what makes the button lay out with the new margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.extra;
                params.rightMargin = rightMargin;
                ((ChatInputPanel) this.target).micButton.setLayoutParams(params);
                break;
            case 1:
                int topMargin = (Integer) animator.getAnimatedValue();
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) this.extra;
                params2.topMargin = topMargin;
                ((ChatInputPanel) this.target).recordButton.setLayoutParams(params2);
                break;
            case 2:
                FaceFlyAnimator flyAnimator = (FaceFlyAnimator) this.target;
                ReactionViewState viewState = (ReactionViewState) this.extra;
                try {
                    // This is the fraction of a 300 ms run, taken from play time and not from the
                    // animated value. Size then interpolates linearly: startSize 40 and endSize
                    // 100 at 150 ms give 0.5, and 40 + 60 * 0.5 = 70.
                    float elapsedTime = animator.getCurrentPlayTime() / 300f;
                    flyAnimator.getClass();
                    int size = Math.round(flyAnimator.startSize + (flyAnimator.endSize - flyAnimator.startSize) * elapsedTime);
                    viewState.imageView.getLayoutParams().width = size;
                    viewState.imageView.getLayoutParams().height = size;
                    viewState.imageView.requestLayout();
                    // The state's height serves as the total turn and its width as the starting
                    // angle, in degrees. For example, fraction 0.5, height 720 and width 30 give
                    // 390 % 360 = 30.
                    int rotation = Math.round(elapsedTime * viewState.height + viewState.width) % 360;
                    viewState.imageView.setRotation(rotation);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                break;
            case 3:
                CircularProgressBar circularProgressBar = (CircularProgressBar) this.target;
                try {
                    // The animated Float is truncated, so 42.9 shows as 42. The bar and title
                    // change only when the whole-number value moves.
                    int progressValue = ((Float) animator.getAnimatedValue()).intValue();
                    if (progressValue != circularProgressBar.getProgress()) {
                        Log.d("CircularProgressBar", "" + progressValue);
                        circularProgressBar.setProgress(progressValue);
                        PrivacyResultListener resultListener = (PrivacyResultListener) this.extra;
                        if (resultListener != null && (CircularProgressBar) resultListener.owner != null) {
                            ((CircularProgressBar) resultListener.owner).setTitle(progressValue + "%");
                        }
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                break;
            default:
                // Each frame picks a fresh letter from A to Z and a random entry of positions,
                // which is used as a color resource id.
                char randomChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(new Random().nextInt(26));
                BroadcastWordGame wordGame = (BroadcastWordGame) this.target;
                int randomIndex = wordGame.positions[new Random().nextInt(wordGame.positions.length)];
                int color = wordGame.activity.getResources().getColor(randomIndex);
                TextView textCell = (TextView) this.extra;
                textCell.setBackgroundColor(color);
                textCell.setText(String.valueOf(randomChar));
        }
    }
}
