/*
 * Handles the undo, redo and colour buttons of the drawing toolbar, choosing its work by the
 * action code given at construction. Undo and redo act on the toolbar's canvas, mark the pressed
 * button as selected and tint it. The colour case opens a picker seeded with the current brush
 * colour. A failure in any branch goes to the crash reporter instead of escaping the click.
 */
package app.drawing;

import app.util.CrashReporter;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import color.picker.ColorPickerDialog;


public final class CanvasActionClickListener implements View.OnClickListener {

    // 0 undoes, 1 redoes, any other value opens the color picker.
    public final int action;
    /**
     * Supplies the canvas, the activity and the shared selection styling.
     */
    public final DrawingToolbar owner;
    /**
     * DrawingToolbar passes the same view the listener is attached to, so for undo and redo this
     * equals the clicked view v.
     */
    public final ImageView button;

    public CanvasActionClickListener(DrawingToolbar owner, ImageView button, int action) {
        this.action = action;
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                DrawingToolbar toolbar = owner;
                try {
                    toolbar.canvas.undo();
                    // Selection must come before the tint because selectToolButton resets every
                    // undo/redo-tagged sibling, this button included, to the default filter; the
                    // reverse order would erase this tint.
                    DrawingToolbar.selectToolButton(toolbar, v);
                    button.setColorFilter(-65536, PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                DrawingToolbar toolbar2 = owner;
                try {
                    toolbar2.canvas.redo();
                    DrawingToolbar.selectToolButton(toolbar2, v);
                    button.setColorFilter(-65536, PorterDuff.Mode.SRC_IN);
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                break;
            default:
                DrawingToolbar toolbar3 = owner;
                try {
                    new ColorPickerDialog(toolbar3.activity, toolbar3.canvas.getBrushColorInt(), color -> {
                        // The picked colour becomes the brush colour, and the colour button shows it.
                        toolbar3.canvas.setColor(color);
                        toolbar3.updateColorButton(button);
                    }).show();
                    // Selection is applied as soon as the dialog is shown, not when a colour is
                    // picked, so the button stays highlighted even if the picker is dismissed.
                    DrawingToolbar.selectToolButton(toolbar3, button);
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                }
                break;
        }
    }
}
