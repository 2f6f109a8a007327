/*
 * Drives the audio side of the video trim screen. It binds the timeline, range slider and icons
 * from the activity layout, estimates the trimmed size, and keeps an added audio track and the
 * video's volume in step with playback. initTimeline must run once the duration is known: it sets
 * the range to the whole clip and wires AudioRangeListener and AudioButtonListener, which call
 * back into updateSoundIcon and applyVolume. The add-audio dialog edits rangeStartSec and
 * rangeEndSec, and its add button commits the file through DialogActionListener. One lazily
 * created AudioPlayer serves both the dialog preview and timeline playback.
 */
package app.telbelor.edit;

import app.call.AudioPlayer;
import app.call.ClickDispatcher;
import app.broadcast.DismissListener;
import app.ui.DialogDismissHandler;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.umedia.video.frame.RangeSlider;
import com.mobile.eris.umedia.video.frame.TileView;

import java.io.File;
import java.text.DecimalFormat;

public final class AudioEditor {
    /**
     * Set by the mix checkbox through AudioRangeListener.onValueChanged and used as that
     * checkbox's initial state; the checkbox itself is hidden in the dialog.
     */
    public boolean mixEnabled;
    public final TileView timelineView;
    public final ImageView soundIcon;
    public final ImageView addAudioIcon;
    public final TextView sizeView;
    public final RangeSlider trimSlider;
    public final TextView trimSecondsView;
    public final ImageView progressView;
    /**
     * Clip length in milliseconds, zero until initTimeline sets it; updateSizeLabel divides by it,
     * so initTimeline has to run first.
     */
    public int durationMs;
    public final String path;
    public final File pathFile;
    public final int paddingPx;
    public final TelbeLorEditActivity activity;

    public AudioPlayer player;
    public final ActionRunner host;

    /**
     * Trimmed range in milliseconds; rangeLeft stays 0 here and rangeRight becomes the full
     * duration in initTimeline.
     */
    public int rangeLeft = 0;
    public int rangeRight = 0;
    /**
     * Current playback second, written by onPlaybackProgress and compared with the audio range in
     * applyVolume.
     */
    public int positionSec;
    /**
     * Window of the video, in seconds, during which the added audio plays and the video is muted.
     */
    public float rangeStartSec = 0f;
    public float rangeEndSec = 0f;
    public boolean soundOn = true;
    /**
     * Negative means not yet set; applyVolume replaces it with 1.0 on first use.
     */
    public float volume = -1.0f;
    /**
     * Null until the dialog's add button commits a file; while null, the add icon asks for
     * permissions instead of opening the dialog.
     */
    public File audioFile;
    /**
     * Second seen on the previous progress call, with -1 meaning none. After a reset, the first
     * update is compared against a second that lies outside any range starting at 0 or later.
     */
    public int lastSecond = -1;

    public AudioEditor(TelbeLorEditActivity activity, String path, ActionRunner host) {
        this.activity = activity;
        this.path = path;
        this.host = host;
        this.timelineView = activity.findViewById(R.id.telbelor_video_timeline_view);
        this.soundIcon = activity.findViewById(R.id.telbelor_video_sound_view);
        this.addAudioIcon = activity.findViewById(R.id.telbelor_video_addaudio_view);
        this.sizeView = activity.findViewById(R.id.telbelor_video_size_view);
        this.trimSlider = activity.findViewById(R.id.telbelor_range_slider);
        ImageView playIconView = activity.findViewById(R.id.telbelor_play_icon);
        this.progressView = activity.findViewById(R.id.telbelor_video_timeline_progress);
        this.trimSecondsView = activity.findViewById(R.id.telbelor_video_trimseconds_view);
        this.pathFile = new File(path);
        // 20 dp in pixels, used as the progress marker's offset from the left edge of its parent.
        this.paddingPx = AppUtils.dpToPx(activity, 20);
    }

    /**
     * Sets the icon and shows a message for the current soundOn value, then reapplies the volume
     * so the change is heard at once.
     */
    public static void updateSoundIcon(AudioEditor audioEditor) {
        boolean enabled = audioEditor.soundOn;
        ImageView imageView = audioEditor.soundIcon;
        TelbeLorEditActivity activity = audioEditor.activity;
        try {
            if (enabled) {
                imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_sound_on));
                activity.showMsg(AppUtils.getString(R.string.media_edit_sound_enabled));
            } else {
                imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_sound_off));
                activity.showMsg(AppUtils.getString(R.string.media_edit_sound_disabled));
            }
            audioEditor.applyVolume();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Copies the dialog slider's two thumbs into the editor's range before relabelling. The stored
     * range therefore changes as soon as the thumbs are touched, even if the dialog is later
     * cancelled.
     */
    public static void updateRangeLabel(AudioEditor audioEditor, com.google.android.material.slider.RangeSlider slider, TextView textView) {
        try {
            audioEditor.rangeStartSec = slider.getValues().get(0).floatValue();
            audioEditor.rangeEndSec = slider.getValues().get(1).floatValue();
            String seconds = String.valueOf((int) audioEditor.rangeStartSec);
            String seconds2 = String.valueOf((int) audioEditor.rangeEndSec);
            String range = AppUtils.getString(R.string.media_edit_audio_range_desc, seconds, seconds2);
            textView.setText(range);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }


    /**
     * Creates the player on first use; the preview button and applyVolume both go through here, so
     * they drive the same player.
     */
    public final AudioPlayer getPlayer() {
        if (this.player == null) {
            this.player = new AudioPlayer();
        }
        return this.player;
    }


    /**
     * Picks the video volume: volume when soundOn, else 0. With an added file, while the host
     * playback state is 1 and positionSec lies inside the range, the added track resumes, or
     * reloads if it has no player or has ended, and the video is muted. Outside the range the
     * track is paused. Example: range 5 to 10, position 7, state 1 gives video volume 0.
     */
    public final void applyVolume() {
        ActionRunner videoLogger = this.host;
        try {
            boolean z = videoLogger.playback.state == 1;
            if (this.volume < 0.0f) {
                this.volume = 1.0f;
            }
            float f = this.soundOn ? this.volume : 0.0f;
            if (this.audioFile != null) {
                // the video is muted while the added audio plays inside its range
                if (z && this.positionSec >= this.rangeStartSec && this.positionSec <= this.rangeEndSec) {
                    if (getPlayer().paused) {
                        getPlayer().resume();
                    } else if (getPlayer().player == null || getPlayer().ended) {
                        getPlayer().load(this.audioFile.getPath(), true, null, null);
                    }
                    f = 0.0f;
                } else {
                    getPlayer().pause();
                }
            }
            // The volume is applied only when the host has a player; the added track's play or
            // pause above has already happened either way.
            PlayerHolder playback = videoLogger.playback;
            if (playback == null || playback.player == null) {
                return;
            }
            playback.player.setVolume(f);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }


    public final void updateSizeLabel() {
        try {
            long length = this.pathFile.length();
            // Scales the file size by the share of the clip that is kept. Example: a 10485760-byte
            // file, 60000 ms long, with range 0 to 30000 gives 5242880 bytes, shown as 5.00 MB.
            // The product is a long, so large files do not overflow int.
            double d = (double) ((this.rangeRight - this.rangeLeft) * length) / this.durationMs;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Above 1048576 bytes the size is shown in MB, above 1024 in KB, otherwise in bytes,
            // each with two decimals.
            String display = d > 1048576.0d ? decimalFormat.format(d / 1048576.0d).concat(" MB") : d > 1024.0d ? decimalFormat.format(d / 1024.0d).concat(" KB") : decimalFormat.format(d).concat(" B");
            this.sizeView.setText(display);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void initTimeline(int duration) {
        this.durationMs = duration;
        this.rangeRight = duration;
        // duration / 1000 is integer division, so 59999 ms becomes 59 before Math.round, which
        // then sees an already whole number.
        this.rangeEndSec = Math.round(duration / 1000);
        this.trimSlider.setLeft(this.rangeLeft);
        this.trimSlider.setRight(this.rangeRight);
        this.trimSecondsView.setVisibility(View.GONE);
        this.progressView.setVisibility(View.GONE);
        this.progressView.setX(this.paddingPx);
        // Separate AudioRangeListener instances serve the slider and the host's progress callback;
        // each holds only this editor, so they behave alike.
        this.trimSlider.setRangeChangeListener(new AudioRangeListener(this));
        this.host.playbackListener = new AudioRangeListener(this);
        this.soundIcon.setOnClickListener(new AudioButtonListener(this, 0));
        addAudioIcon.setOnClickListener(new AudioButtonListener(this, 1));
        updateSizeLabel();
        // Posted to the timeline view's queue, so TimelinePost runs on a later UI pass rather than
        // inside this call.
        timelineView.post(new TimelinePost(this, 0));
    }


    /**
     * Builds the add-audio dialog for the chosen file. The slider starts at the stored range over
     * 0 to the clip's whole seconds, and the play, remove and slider-touch handlers are attached.
     * The add button commits through DialogActionListener action 0, which receives this file and
     * the slider.
     */
    public final void showAddAudioDialog(File audioFile) {
        TelbeLorEditActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
        View inflated = activity.getViewFromLayout(R.layout.telbelor_add_audio_view, null);
        TextView fileNameView = inflated.findViewById(R.id.telbelor_edit_audio_file_name);
        ImageView playIcon = inflated.findViewById(R.id.telbelor_edit_audio_file_play);
        ImageView removeIcon = inflated.findViewById(R.id.telbelor_edit_audio_file_remove);
        com.google.android.material.slider.RangeSlider rangeSlider = inflated.findViewById(R.id.telbelor_edit_audio_rangeslider);
        LabelWithCheckBox mixCheckbox = inflated.findViewById(R.id.telbelor_edit_audio_file_mix);
        TextView rangeDescView = inflated.findViewById(R.id.telbelor_edit_audio_range_desc);
        String rangeDesc = AppUtils.getString(R.string.media_edit_audio_range_desc, String.valueOf((int) this.rangeStartSec), String.valueOf((int) this.rangeEndSec));
        rangeDescView.setText(rangeDesc);

        // The mix option is hidden, so mixEnabled cannot be changed from this dialog even though
        // the checkbox is set up below.
        mixCheckbox.setVisibility(View.GONE);
        rangeSlider.setValues(Float.valueOf(this.rangeStartSec), Float.valueOf(this.rangeEndSec));
        rangeSlider.setValueFrom(0);
        // Uses the same whole-second rounding as initTimeline, so the slider's end matches the
        // initial rangeEndSec.
        rangeSlider.setValueTo(Math.round(durationMs / 1000));
        fileNameView.setText(audioFile.getName());
        mixCheckbox.setup("audio_mix", AppUtils.getString(R.string.media_edit_audio_mix), this.mixEnabled, true);
        mixCheckbox.setResultListener(new AudioRangeListener(this));
        playIcon.setOnClickListener(new PlayPreviewListener(this, playIcon,
                audioFile));
        removeIcon.setOnClickListener(new ClickDispatcher(this, inflated, 17));
        rangeSlider.addOnSliderTouchListener(new RangeTouchListener(this, rangeDescView));
        String addButtonLabel =
                AppUtils.getString(R.string.media_edit_audio_add);
        DialogActionListener addListener = new DialogActionListener(this, 0, audioFile,
                rangeSlider);
        builder.setPositiveButton(addButtonLabel, addListener).setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(7));
        builder.setView(inflated);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogDismissHandler(this, 3));
        // The dialog is kept as the view's tag; the remove handler receives this view.
        inflated.setTag(dialog);
        // Showing a dialog for a finishing activity can throw, so it is skipped in that case.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
