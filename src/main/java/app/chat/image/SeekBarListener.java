/*
 * Keeps IntRange.end in step with the user dragging a slider. On each user change it stores the
 * progress as end, moves the divider within container around view, and pushes end back into
 * seekBar. Changes not made by the user are ignored.
 */
package app.chat.image;

import app.util.CrashReporter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mobile.eris.custom.IntRange;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * 0 wraps the update in a try that reports errors; any other mode lets them reach the caller.
     */
    public final int mode;
    public final IntRange owner;
    public final ViewGroup container;
    public final View view;
    public final AppCompatSeekBar seekBar;

    public SeekBarListener(IntRange owner, ViewGroup container, View view,
                    AppCompatSeekBar seekBar, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.container = container;
        this.view = view;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
        IntRange owner = this.owner;

        switch (mode) {
            default:
                // Only user changes are handled, so the setProgress call below cannot re-enter
                // this branch through this listener.
                if (fromUser) {
                    owner.end = progress;
                    owner.alignDivider(container, view);
                    // Copies the stored end into seekBar, which may be a different bar from the
                    // one dragged.
                    seekBar.setProgress(owner.end);
                }
                break;
            case 0:
                if (fromUser) {
                    try {
                        // mark the new end of range
                        owner.end = progress;
                        owner.alignDivider(container, view);
                        // and update the seekbar accordingly
                        seekBar.setProgress(owner.end);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
    }

    // Tracking callbacks per mode; neither mode acts on them.
    // -----------------------------------------------------------------------------------------------
    private void onStartTrackingGuarded(SeekBar s) {}
    private void onStopTrackingGuarded(SeekBar seekbar) {}
    private void onStartTrackingDirect(SeekBar s) {}
    private void onStopTrackingDirect(SeekBar seekbar) {}

}
