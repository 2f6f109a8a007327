/*
 * Seek bar listener for video quality. While the bar moves, it names the current quality from four
 * thresholds and places that label beside the thumb. When the user lets go, it sends progress plus
 * an offset as the new bitrate to the broadcaster's publisher. The seek bar's tag holds the
 * previous progress between callbacks, so the code can tell which way the thumb moved. The label
 * and the hint view swap visibility: the label shows while dragging and the hint shows once
 * tracking stops.
 */
package app.broadcast;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.broadcast.BroadcasterService;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int bitrateOffset;
    public final int ultraHdThreshold;
    public final int hdThreshold;
    public final int normalThreshold;
    public final int lowThreshold;

    public final int marginPx;
    /**
     * Progress at construction time, compared at release to choose the tag sent with the bitrate.
     */
    public final int lastProgress;
    public final TextView qualityLabel;
    public final TextView hintView;
    public final LinearLayout container;
    public final BroadcasterService broadcaster;

    public QualitySeekListener(int ultraHdThreshold, TextView qualityLabel, int hdThreshold, int normalThreshold, int lowThreshold, int marginPx, LinearLayout container, TextView hintView, int bitrateOffset, BroadcasterService broadcaster, int progress) {
        super();
        this.ultraHdThreshold = ultraHdThreshold;
        this.qualityLabel = qualityLabel;
        this.hdThreshold = hdThreshold;
        this.normalThreshold = normalThreshold;
        this.lowThreshold = lowThreshold;
        this.marginPx = marginPx;
        this.container = container;
        this.hintView = hintView;
        this.bitrateOffset = bitrateOffset;
        this.broadcaster = broadcaster;
        this.lastProgress = progress;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // The tag is null before the first change, so the first move is compared against 0.
            final int prevProgress = (seekBar.getTag() != null) ? (Integer) seekBar.getTag() : 0;
            final int currentProgress = seekBar.getProgress();

            TextView qualityLabel = this.qualityLabel;
            // Checked in the order ultra HD, HD, normal, low, and the first threshold met wins.
            // Progress below all four leaves the label text as it was.
            if (currentProgress >= ultraHdThreshold)
                qualityLabel.setText(AppUtils.getString(R.string.broadcast_video_quality_ultrahd));
            else if (seekBar.getProgress() >= hdThreshold)
                qualityLabel.setText(AppUtils.getString(R.string.broadcast_video_quality_hd));
            else if (seekBar.getProgress() >= normalThreshold)
                qualityLabel.setText(AppUtils.getString(R.string.broadcast_video_quality_normal));
            else if (seekBar.getProgress() >= lowThreshold)
                qualityLabel.setText(AppUtils.getString(R.string.broadcast_video_quality_low));

            // Moving right puts the label marginPx to the left of the thumb; moving left or
            // staying puts it to the right.
            final LinearLayout layout = this.container;
            int position;

            // Move label beside thumb
            if (seekBar.getProgress() > prevProgress)
                position = seekBar.getThumb().getBounds().left - marginPx;
            else
                position = seekBar.getThumb().getBounds().right + marginPx;

            // Check bounds
            if (position <= (layout.getLeft() + marginPx))
                position = seekBar.getThumb().getBounds().right + marginPx;
            // Near either edge the label flips sides. Example: marginPx 10, layout left 0, thumb
            // left 5 moving right gives -5, which is at most 10, so it moves to the thumb's right
            // plus 10.
            if (position >= (layout.getRight() - marginPx))
                position = seekBar.getThumb().getBounds().left - marginPx;

            // Set new position
            qualityLabel.setX(position);

            qualityLabel.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);

            // Save last position
            seekBar.setTag(seekBar.getProgress());
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // handleBitrateChanged gets VQC when progress differs from the construction value and VQM
        // when it matches. Example: offset 200 and progress 300 send 500.
        try {
            // Set bitrate values
            int bitrate = seekBar.getProgress() + bitrateOffset;

            // Trigger for changes
            this.broadcaster.serviceHelper.publisher.handleBitrateChanged(bitrate, (this.lastProgress != seekBar.getProgress()) ? "VQC" : "VQM");

            // Show center hint
            hintView.setVisibility(View.VISIBLE);
            qualityLabel.setVisibility(View.GONE);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
