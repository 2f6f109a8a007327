/*
 * Counts down a participant's remaining time in one-second ticks. On each tick the remaining
 * milliseconds go to the participant, and the owner's pending entry label shows them as minutes
 * and seconds. Below ten seconds the label switches to a timer background. When the countdown
 * finishes, only a broadcaster owner acts, calling handleChoiceResult with false and true.
 */
package app.broadcast;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Participant;

import app.util.AppGlobals.ErrorReporter;

public final class PreviewCountdownTimer extends CountDownTimer {
    public final Participant item;
    public final NextMatchController owner;
    public PreviewCountdownTimer(NextMatchController outer, long timerVal, Participant item) {
        // 1000 sets the tick interval, so onTick runs about once per second until timerVal
        // elapses.
        super(timerVal, 1000);
        this.owner = outer;
        this.item = item;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        NextMatchController outer = this.owner;
        // Non-broadcaster owners let the countdown end without any action.
        if(outer.isBroadcaster) {
            this.owner.handleChoiceResult(this.item, false, true);
        }
    }

    @Override // android.os.CountDownTimer
    public void onTick(long miliInFuture) {
        try {
            if(this.item != null) {
                (this.item).updateTimeLeft(miliInFuture);
            }
            if(this.owner.pendingEntry != null && this.owner.pendingEntry.nameLabel != null) {
                // For example, 75,400 ms becomes 75 whole seconds, giving minutes 1 and seconds
                // 15, shown as "01:15". 9,000 ms shows as "00:09".
                int totalSecs = ((int)miliInFuture)/1000;
                int seconds = totalSecs%60;
                int minutes = totalSecs/60;
                if(seconds < 10) {
                    this.owner.pendingEntry.nameLabel.setText("0" + minutes + ":0" + seconds);
                }
                else {
                    this.owner.pendingEntry.nameLabel.setText("0" + minutes + ":" + seconds);
                }
                // The background is set on each tick under ten seconds and is never reset here.
                if(totalSecs < 10) {
                    (this.owner.pendingEntry.nameLabel).setBackground(this.owner.activity.getDrawable(R.drawable.rounded_background_timer2));
                }
            }
        }
        catch(Exception e) {
            ErrorReporter.instance.stop(e, true);
        }
    }
}
