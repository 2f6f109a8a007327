/*
 * Drives a microphone gain seek bar. While the thumb moves, onProgressChanged shows a "db" label
 * that follows the thumb and hides the status label. The seek bar's tag holds the previous
 * progress so the label can tell which way the thumb moves. On release, onStopTrackingTouch swaps
 * the labels back, mutes the microphone at progress zero, stores the progress in
 * BroadcastPanel.activeIndex and applies a gain measured from the device's base volume. That gain
 * goes to RtcManager or to the SrsPublisher, depending on the broadcaster's mode.
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Device;

import net.ossrs.yasea.SrsPublisher;

import app.base2.SessionState;
import app.conference.ConferenceRegistry;
import app.call2.RtcManager;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final BroadcastPanel owner;
    public final TextView valueLabel;
    /**
     * Pixel gap kept between the label and the thumb, and between the label and the track's edges.
     */
    public final int padding;
    public final LinearLayout track;
    public final TextView mutedLabel;
    public final Device settings;
    public final BroadcasterService service;

    public VolumeSeekBarListener(BroadcastPanel owner, TextView valueLabel, int padding, LinearLayout track, TextView mutedLabel, Device settings, BroadcasterService service) {
        this.owner = owner;
        this.valueLabel = valueLabel;
        this.padding = padding;
        this.track = track;
        this.mutedLabel = mutedLabel;
        this.settings = settings;
        this.service = service;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        BroadcastPanel baseChatPresenter = owner;
        TextView button = mutedLabel;
        try {
            button.setVisibility(View.VISIBLE);
            valueLabel.setVisibility(View.GONE);
            AudioManager audioManager = (AudioManager) baseChatPresenter.activity.getSystemService(Context.AUDIO_SERVICE);
            // A progress of zero mutes the microphone
            boolean isMuted = (seekBar.getProgress() == 0);
            baseChatPresenter.activity.getBroadcaster().setMicMuted(isMuted);
            // Muting is applied both to the broadcaster and to the system AudioManager, so both
            // stay in step.
            audioManager.setMicrophoneMute(isMuted);
            if (isMuted) {
                button.setText(UiUtils.getString(R.string.broadcast_microphone_muted));
                button.setTypeface(null, Typeface.BOLD);
                button.setTextColor(baseChatPresenter.activity.getResources().getColor(R.color.red));
            } else {
                button.setText(UiUtils.getString(R.string.broadcast_volume_gain_title));
                button.setTypeface(null, Typeface.NORMAL);
                button.setTextColor(baseChatPresenter.activity.getResources().getColor(R.color.black));
            }
            // activeIndex is static, so the stored progress is shared by every BroadcastPanel.
            BroadcastPanel.activeIndex = seekBar.getProgress();
            // The gain is measured from the device's base volume and clamped at zero. Progress 12
            // with base 5 gives 7; progress 3 with base 5 gives -2, which is clamped to 0.
            int progress = BroadcastPanel.activeIndex - settings.getBaseVolume();
            int index = progress >= 0 ? progress : 0;
            LiveBroadcaster serviceHelper = service.serviceHelper;
            // In isRtmpMode the gain goes to RtcManager, but only when the conference registry
            // holds a stream under the signed-in account's id; otherwise the gain is dropped.
            if (serviceHelper.activity.isRtmpMode) {
                if (ConferenceRegistry.getInstance().streams.get(SessionState.DEFAULT.account.getId()) != null) {
                    RtcManager.getInstance().callbackHolder.gain = index;
                }
            } else {
                SrsPublisher publisher = serviceHelper.publisher;
                // Without a publisher no gain is applied, although activeIndex has already been
                // updated above.
                if (publisher != null) {
                    publisher.setGain(index);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView gainText = valueLabel;
        LinearLayout overlay = track;
        int pad = padding;
        int previousProgress = 0;
        try {
            // On the first call the tag is null, so the previous progress counts as 0.
            if (seekBar.getTag() != null) {
                previousProgress = (Integer) seekBar.getTag();
            }
            gainText.setText(seekBar.getProgress() + " db");
            // The label follows the thumb and stays inside the track bounds
            if (seekBar.getProgress() > previousProgress) {
                gainText.setX(seekBar.getThumb().getBounds().left - pad);
            } else {
                gainText.setX(seekBar.getThumb().getBounds().right + pad);
            }

            // These two checks flip the label to the other side of the thumb if it comes within
            // pad of either end of the track.
            if (gainText.getX() <= overlay.getLeft() + pad) {
                gainText.setX(seekBar.getThumb().getBounds().right + pad);
            }
            if (gainText.getX() >= overlay.getRight() - pad) {
                gainText.setX(seekBar.getThumb().getBounds().left - pad);
            }
            gainText.setVisibility(View.VISIBLE);
            mutedLabel.setVisibility(View.GONE);
            // The current progress is saved as the tag so the next call can compare against it.
            seekBar.setTag(seekBar.getProgress());
        } catch (Exception ex) {
            ErrorReporter.instance.reportSafely(ex, false);
        }
    }
}
