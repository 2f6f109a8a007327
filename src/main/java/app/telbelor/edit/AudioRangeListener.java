/*
 * One listener object serves as the permission callback, slider range listener, host progress
 * listener and mix checkbox listener for an AudioEditor. Progress updates move the timeline marker
 * and reapply the volume whenever playback crosses into or out of the added audio's range.
 */
package app.telbelor.edit;

import app.call.AudioPlayer;
import timeline.RangeChangeListener;
import app.chat.image.FileUploader;
import app.util.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.custom.OnValueChangeListener;

public final class AudioRangeListener implements PickerCallback, RangeChangeListener, OnValueChangeListener {
    public final AudioEditor editor;

    public AudioRangeListener(AudioEditor audioEditor) {
        this.editor = audioEditor;
    }

    public void onPlaybackProgress(long positionMs, int durationMs, boolean finished) {
        AudioEditor editor = this.editor;
        try {
            int visibility = editor.progressView.getVisibility();
            // 8 is View.GONE; the marker appears only once playback has moved past zero.
            if (visibility == 8 && positionMs > 0L) {
                editor.progressView.setVisibility(View.VISIBLE);
            }
            int width = ((ViewGroup) editor.progressView.getParent()).getWidth();
            // Scales the position to the parent's width, minus the editor padding. Example: width
            // 1000, position 5000 of 20000 ms and padding 60 give x 190. A zero position or
            // duration puts the marker at minus the padding.
            long x = (positionMs != 0L && durationMs != 0 ? width * positionMs / durationMs : 0L) - editor.paddingPx;
            editor.progressView.setX(x);
            // The cast binds to positionMs before the division, so 7999 ms gives second 7.
            int second = editor.positionSec = (int) positionMs / 1000;
            // re-apply the volume when playback crosses a border of the chosen audio range
            float lastSecond = editor.lastSecond;
            boolean wasInRange = lastSecond >= editor.rangeStartSec && lastSecond <= editor.rangeEndSec;
            float currentSecond = second;
            if (wasInRange != (currentSecond >= editor.rangeStartSec && currentSecond <= editor.rangeEndSec)) {
                editor.applyVolume();
            }
            editor.lastSecond = editor.positionSec;
            // At the end, or when told playback finished, the marker is hidden and the added track
            // is paused if playing. lastSecond is reset so the next run starts with a fresh range
            // check.
            if (positionMs >= durationMs || finished) {
                editor.progressView.setVisibility(View.GONE);
                AudioPlayer player = editor.player;
                if (player != null && !player.paused && !player.ended) {
                    player.pause();
                }
                editor.lastSecond = -1;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public boolean onValueChanged(String key, boolean value) {
        editor.mixEnabled = value;
        return false;
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        try {
            // Opens the file picker; 27 is the request code the activity's result will carry.
            editor.activity.startActivityForResult(FileUploader.createPickerIntent(9, true), 27);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
