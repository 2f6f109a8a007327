/*
 * Serves as one seek-bar listener for three kinds of slider, chosen by the mode given at
 * construction, with target and view cast to match. Modes 0 and 1 store the bonus or timeout
 * percentage in the shared BroadcastJBlockOptions.settings, show it in a TextView and copy it into
 * the current board settings. Mode 2 and any other value drive a face-filter slider: it sends a
 * FilterPropertyUpdater to the render thread or a pending queue and saves the progress to
 * preferences. Touch start and stop do nothing in every mode.
 */
package app.broadcast.game;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base2.PrefsManager;
import app.conference.ConferenceRegistry;
import app.facefilter.FaceFilterPanel;
import app.facefilter.FilterPropertyUpdater;
import app.facefilter.FilterSlider;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class ProgressBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * 0 is the bonus slider, 1 the timeout slider and anything else a face-filter slider; the mode
     * fixes how target and view are cast.
     */
    public final int mode;
    public final Object target;
    public final Object view;

    public ProgressBarListener(Object target, Object view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                try {
                    BroadcastJBlockOptions bjbo0 = (BroadcastJBlockOptions) this.target;
                    TextView hintTV = (TextView) this.view;

                    BroadcastJBlockOptions.settings.bonus = seekBar.getProgress();
                    hintTV.setText(AppUtils.getString(R.string.jblock_options_bonus_percentage, "%" + BroadcastJBlockOptions.settings.bonus));

                    // A null gameState skips the copy, leaving the new value only in the shared
                    // settings.
                    BoardSettings boardSettings = bjbo0.gameModel.gameState;
                    if (boardSettings != null) {
                        boardSettings.hintLimit = BroadcastJBlockOptions.settings.bonus;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;

            case 1:
                try {
                    BroadcastJBlockOptions bjbo1 = (BroadcastJBlockOptions) this.target;
                    TextView timeoutTV = (TextView) this.view;

                    BroadcastJBlockOptions.settings.row = seekBar.getProgress();
                    timeoutTV.setText(AppUtils.getString(R.string.jblock_options_timeout_percentage, "%" + BroadcastJBlockOptions.settings.row));

                    BoardSettings boardSettings = bjbo1.gameModel.gameState;
                    if (boardSettings != null) {
                        boardSettings.timeLimit = BroadcastJBlockOptions.settings.row;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;

            case 2:
            default: {
                FilterSlider filterSlider = (FilterSlider) this.view;
                FaceFilterPanel panel = (FaceFilterPanel) this.target;

                try {
                    filterSlider.progress = progress;
                    int filterKey = filterSlider.key;
                    // Progress is scaled by the slider's step, e.g. progress 30 with step 100
                    // gives 0.3; a step of 0 yields Infinity, or NaN at progress 0, rather than an
                    // exception.
                    float percent = (float) progress / (float) filterSlider.step;

                    BaseActivity baseActivity = panel.activity;
                    // The render view's handler is used only for a LiveVideoBroadcastActivity with
                    // isRtmpMode set; every other activity gets null.
                    Handler mHandler = (baseActivity instanceof LiveVideoBroadcastActivity && ((LiveVideoBroadcastActivity) baseActivity).isRtmpMode) ?
                            ConferenceRegistry.getInstance().getSession().renderView.getHandler() : null;

                    FilterPropertyUpdater filterPropertyUpdater = new FilterPropertyUpdater(panel, filterKey, percent);

                    // Without a render handler the update is queued until one is available.
                    if (mHandler == null)
                        FaceFilterPanel.pendingActions.add(filterPropertyUpdater);
                    else
                        mHandler.post(filterPropertyUpdater);

                    // Progress is saved as a string under a key built from "FF_", the panel type's
                    // name and a value derived from the slider key.
                    PrefsManager.getInstance().filterStore.manager.prefs
                            .putString("FF_" + panel.type.name() + androidx.datastore.preferences.protobuf.a_2.D(filterSlider.key), String.valueOf(progress));
                    // Only user drags call applyState(7); programmatic progress changes update and
                    // save the value without it.
                    if (fromUser)
                        panel.applyState(7);

                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Every mode falls through to an empty default, so touch start and stop have no effect.
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            default:
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            default:
        }
    }

    private void onBonusTrackingStarted(SeekBar seekBar) {

    }

    private void onBonusTrackingStopped(SeekBar seekBar) {

    }

    private void onTimeoutTrackingStarted(SeekBar seekBar) {

    }

    private void onTimeoutTrackingStopped(SeekBar seekBar) {

    }

    private void onFilterTrackingStarted(SeekBar seekBar) {

    }

    private void onFilterTrackingStopped(SeekBar seekBar) {

    }
}
