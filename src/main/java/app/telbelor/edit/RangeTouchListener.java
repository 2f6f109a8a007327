/*
 * Updates the editor's range and the dialog's range label from the slider when a drag starts and
 * when it ends. Values in between those touches are not tracked.
 */
package app.telbelor.edit;

import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

public final class RangeTouchListener implements RangeSlider.OnSliderTouchListener {
    public final AudioEditor editor;
    public final TextView rangeLabel;

    public RangeTouchListener(AudioEditor audioEditor, TextView textView) {
        this.editor = audioEditor;
        this.rangeLabel = textView;
    }

    @Override
    public void onStartTrackingTouch(RangeSlider slider) {
        AudioEditor.updateRangeLabel(editor, slider, rangeLabel);
    }

    @Override
    public void onStopTrackingTouch(RangeSlider slider) {
        AudioEditor.updateRangeLabel(editor, slider, rangeLabel);
    }
}
