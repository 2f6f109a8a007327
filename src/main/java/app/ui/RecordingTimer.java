/*
 * Times a voice recording. Each second it shows the elapsed time on the chat panel, and when the
 * countdown ends it shows a max-time tooltip to the left of the mic button.
 */
package app.ui;

import android.os.CountDownTimer;

import com.mobile.android.eris.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tooltip.BannerPlacement;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class RecordingTimer extends CountDownTimer {
    public final ChatInputPanel owner;
    public final long totalMillis;

    public RecordingTimer(ChatInputPanel owner, long millisInFuture, long totalMillis) {
        // The timer ticks every 1000 ms. millisInFuture decides when onFinish fires, while
        // totalMillis is used only to work out elapsed time.
        super(millisInFuture, 1000L);
        this.owner = owner;
        this.totalMillis = totalMillis;
    }

    @Override
    public final void onFinish() {
        try {
            AppHelper.showTooltip(this.owner.micButton, AppUtils.getString(R.string.recording_maxtime_info), BannerPlacement.LEFT);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The elapsed time is a duration, so it is formatted without a local time zone offset
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Elapsed time is totalMillis minus the time remaining: totalMillis 60000 with 45000 left
        // gives 15000 ms, shown as 00:15.
        this.owner.recordTimeText.setText(format.format(new Date(this.totalMillis - millisUntilFinished)));
    }
}
