/*
 * Runnable whose kind code selects one UI update, applied to a target of a kind-specific type with
 * value as input. Kinds 0 to 3 set or add progress on a TaskProgressDialog reached through the
 * target. Kind 4 writes a percentage label over a RoundedProgressBar and then posts a kind 5 task,
 * which moves that label.
 */
package app.story;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.custom.RoundedProgressBar;
import com.mobile.eris.custom.ProgressBarAnimation;

import app.base2.TaskProgressDialog;
import app.broadcast.game.DeferredAction;
import app.broadcast.game.GameActionRunnable;
import app.broadcast.game.JBlockView;
import app.call.BroadcastOverlay;
import app.candy.CandyBoardAnimator;
import app.post.StoryPostRequest;
import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class UiUpdateTask implements Runnable {

    public final float value;

    public final int kind;

    /**
     * Its type depends on kind; a mismatched pair fails its cast.
     */
    public final Object target;

    public UiUpdateTask(Object o, float value, int kind) {
        this.kind = kind;
        target = o;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Sets value on a scale of 100.
                try {
                    ((TaskProgressDialog) ((StoryPostRequest) ((ImageLoader) target).owner).dialog).setProgress(value, 100);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Kinds 1 to 3 have no catch, so a failed cast or a null here is thrown out of run.
            case 1:
                ((TaskProgressDialog) ((BroadcastOverlay) target).secondary).addProgress(value);
                return;
            // Kinds 2 and 3 scale value by ten; for example, 2.5 adds 25.
            case 2:
                ((TaskProgressDialog) ((CallbackTask) target).helper).addProgress(value * 10.0F);
                return;
            case 3:
                ((TaskProgressDialog) ((CallbackTask) target).helper).addProgress(value * 10.0F);
                return;
            case 4:
                CandyBoardAnimator cba = ((ProgressBarAnimation) target).animator;
                float v = value;
                DeferredAction da = (DeferredAction) cba.source;
                int currentScore = 0;
                try {
                    currentScore = da.value;
                    TextView tv = (TextView) da.view;
                    // The label shows the score as a rounded percentage of the bar maximum; for
                    // example, score 30 with max 120 gives %25.
                    float percentage = 100 * currentScore;
                    tv.setText("%" + String.valueOf(Math.round(percentage / ((RoundedProgressBar) da.second).getMax())));
                    // A gone label is made invisible, which keeps it hidden but gives it a
                    // measured size for the move step.
                    if (tv.getVisibility() == View.GONE)
                        tv.setVisibility(View.INVISIBLE);
                    // The move step receives value, not the score shown in the text.
                    tv.post(new UiUpdateTask(cba, v, 5));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                CandyBoardAnimator cba1 = (CandyBoardAnimator) target;
                float fraction;
                int left;
                try {
                    fraction = value / ((RoundedProgressBar) ((DeferredAction) cba1.source).second).getMax();
                    left = cba1.bitPosition;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                DeferredAction da1 = (DeferredAction) cba1.source;
                try {
                    // Centers the label on the fill point. For example, value 50 of max 200 on a
                    // 400 px bar, with bitPosition 20 and a 60 px label, gives 20 + 100 - 30 = 90.
                    // y puts the label's center half the bar height below bitEnd.
                    int x = left + Math.round(fraction * ((RoundedProgressBar) da1.second).getWidth()) - ((TextView) da1.view).getWidth() / 2;
                    int y = cba1.bitEnd + ((RoundedProgressBar) da1.second).getHeight() / 2 - ((TextView) da1.view).getHeight() / 2;
                    Point from = new Point();
                    Point to = new Point();
                    from.x = (int) ((TextView) da1.view).getX();
                    from.y = (int) ((TextView) da1.view).getY();
                    to.x = x;
                    to.y = y;
                    ((TextView) da1.view).setX(x);
                    ((TextView) da1.view).setY(y);
                    ((TextView) da1.view).post(new GameActionRunnable(this, 1));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
