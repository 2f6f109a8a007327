/*
 * Turns touches into colour changes. On down, move or up, it clamps the touch to the view,
 * converts it into the hue or into saturation and brightness in the shared hsv array, moves the
 * matching marker and repaints the new-colour swatch. Mode 0 also gives the overlay a gradient
 * from the current colour to transparent. Other touch actions return false and are not consumed.
 */
package color.picker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

public final class PickerTouchListener implements View.OnTouchListener {
    // 0: hue strip, any other value: saturation/brightness square
    public final int mode;
    public final ColorPickerDialog picker;

    public PickerTouchListener(ColorPickerDialog colorPickerDialog, int i) {
        this.mode = i;
        this.picker = colorPickerDialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float hue;
        int action;
        ColorPickerDialog colorPickerDialog;
        switch (this.mode) {
            case 0:
                action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    float y = event.getY();
                    // Touch y is clamped between 0 and height minus 0.001. With a height of 360, a
                    // touch below the strip gives hue 0.001 instead of 0.
                    if (y < 0.0f) {
                        y = 0.0f;
                    }
                    colorPickerDialog = this.picker;
                    if (y > colorPickerDialog.hueView.getMeasuredHeight()) {
                        colorPickerDialog = this.picker;
                        y = colorPickerDialog.hueView.getMeasuredHeight() - 0.001f;
                    }
                    // With a height of 360, y 90 gives hue 270. The top, y 0, gives 360, which is
                    // folded to 0 below.
                    hue = 360.0f - (360.0f / colorPickerDialog.hueView.getMeasuredHeight()) * y;
                    if (hue == 360.0f) {
                        hue = 0.0f;
                    }
                    this.picker.hsv[0] = hue;
                    this.picker.satBriView.setHue(hue);
                    this.picker.updateHueCursor();
                    this.picker.newColorView.setBackgroundColor(ColorPickerDialog.currentColor(this.picker));
                    // v is reused to point at the overlay view.
                    v = this.picker.overlayView;
                    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                    int[] colors = new int[2];
                    colors[0] = Color.HSVToColor(this.picker.hsv);
                    colors[1] = 0;
                    v.setBackgroundDrawable(new GradientDrawable(orientation, colors));
                    return true;
                }
                return false;
            default:
                action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX();
                    // In this branch hue holds the touch y, not a hue. Both coordinates are
                    // clamped to the square so that saturation and brightness stay within 0 to 1.
                    hue = event.getY();
                    if (x < 0.0f) {
                        x = 0.0f;
                    }
                    colorPickerDialog = this.picker;
                    if (x > ((float) colorPickerDialog.satBriView.getMeasuredWidth())) {
                        colorPickerDialog = this.picker;
                        x = (float) colorPickerDialog.satBriView.getMeasuredWidth();
                    }
                    if (hue < 0.0f) {
                        hue = 0.0f;
                    }
                    colorPickerDialog = this.picker;
                    if (hue > ((float) colorPickerDialog.satBriView.getMeasuredHeight())) {
                        hue = (float) this.picker.satBriView.getMeasuredHeight();
                    }
                    // With a width of 300, x 75 gives saturation 0.25. With a height of 200, y 50
                    // gives brightness 0.75.
                    this.picker.hsv[1] = (1.0f / ((float) this.picker.satBriView.getMeasuredWidth())) * x;
                    this.picker.hsv[2] = 1.0f - ((1.0f / ((float) this.picker.satBriView.getMeasuredHeight())) * hue);
                    this.picker.updateSatBriTarget();
                    this.picker.newColorView.setBackgroundColor(ColorPickerDialog.currentColor(this.picker));
                    return true;
                }
                return false;
        }
    }
}
