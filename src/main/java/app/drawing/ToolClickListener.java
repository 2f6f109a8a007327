/*
 * Runs the action of one drawing-toolbar button, chosen by the code DrawingToolbar passes in.
 * Shape codes set the canvas operation, switch the draw mode and size the new shape in dp. Text
 * and save open dialogs whose buttons are handled elsewhere, and gallery requests camera and
 * storage permission with a CanvasCallback. Eraser and pencil only change the operation, and brush
 * size reveals the seek bar. Every branch calls selectToolButton on the clicked view.
 */
package app.drawing;

import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;

import app.ui.ActionClickListener;
import app.ui.DialogActionListener;
import app.ui.DialogClickHandler;

import app.base2.ActivityStack;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.misc.ApplicationExt;

public final class ToolClickListener implements View.OnClickListener {

    // Identifies which toolbar button this listener handles.
    public final int tool;
    public final DrawingToolbar owner;

    public ToolClickListener(DrawingToolbar owner, int tool) {
        this.tool = tool;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (tool) {
            // Codes 0 and 1 differ only in the canvas operation number; both give the shape a 200
            // by 100 dp size.
            case 0:
                DrawingToolbar toolbar = owner;
                toolbar.canvas.setCurrentOperation(7);
                toolbar.canvas.setDrawMode(2);
                DrawingCanvas canvas2 = toolbar.canvas;
                int width = AppUtils.dpToPx(toolbar.activity, 200);
                int height = AppUtils.dpToPx(toolbar.activity, 100);
                canvas2.shapeWidth = width;
                canvas2.shapeHeight = height;
                DrawingToolbar.selectToolButton(toolbar, v);
                break;
            case 1:
                DrawingToolbar toolbar2 = owner;
                toolbar2.canvas.setCurrentOperation(8);
                toolbar2.canvas.setDrawMode(2);
                DrawingCanvas canvas = toolbar2.canvas;
                int width2 = AppUtils.dpToPx(toolbar2.activity, 200);
                int height2 = AppUtils.dpToPx(toolbar2.activity, 100);
                canvas.shapeWidth = width2;
                canvas.shapeHeight = height2;
                DrawingToolbar.selectToolButton(toolbar2, v);
                break;
            case 2:
                final DrawingToolbar toolbar3 = owner;
                TelbeLorEditActivity activity = toolbar3.activity;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                    builder.setTitle(AppUtils.getString(R.string.drawing_add_text));

                    // The text field is wrapped in a RelativeLayout so it can get 16 dp side
                    // padding inside the dialog.
                    RelativeLayout container = new RelativeLayout(activity);
                    final EditText textInput = new EditText(activity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    int padding16dp = AppUtils.dpToPx(activity, 16);
                    container.setPadding(padding16dp, 0, padding16dp, 0);
                    textInput.setLayoutParams(layoutParams);
                    container.addView(textInput);
                    builder.setView(container);

                    // The handler gets the EditText rather than a string, because the text is
                    // typed after this point.
                    builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogClickHandler(toolbar3, textInput, 2));
                    builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new ActionClickListener(toolbar3, 4));
                    builder.create().show();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                // Outside the try, so the button is highlighted even if building the dialog
                // failed.
                DrawingToolbar.selectToolButton(toolbar3, v);
                break;
            case 3:
                final DrawingToolbar toolbar4 = owner;
                try {
                    // Permission is requested from whichever activity is on top of the stack, not
                    // necessarily the toolbar's activity. The CanvasCallback passed along is what
                    // can open the picker and receive the bitmap.
                    ActivityStack.getTopActivity().requestPermission(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, new CanvasCallback(toolbar4));
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                DrawingToolbar.selectToolButton(toolbar4, v);
                break;
            case 4:
                DrawingToolbar toolbar5 = owner;
                try {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(toolbar5.activity, R.style.RoundedDialogNoTitle);
                    builder2.setMessage(AppUtils.getString(R.string.drawing_save_confirm));
                    // Joins the user id, a fixed marker and the current time in milliseconds, so
                    // saves by one user get different names unless they fall in the same
                    // millisecond.
                    String fileName = ApplicationExt.getInstance().userId + "_painting_" + DateUtils.currentTimeMillis();
                    // The name is fixed when the dialog is built, not when Yes is pressed.
                    builder2.setPositiveButton("Yes", new DialogClickHandler(owner, fileName, 3));
                    builder2.setNegativeButton("No", new DialogActionListener(6));
                    builder2.create().show();
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                DrawingToolbar.selectToolButton(toolbar5, v);
                break;
            case 5:
                DrawingToolbar toolbar6 = owner;
                // Only the operation changes; the draw mode and shape sizes set by an earlier
                // shape tool stay as they were.
                toolbar6.canvas.setCurrentOperation(1);
                DrawingToolbar.selectToolButton(toolbar6, v);
                break;
            case 6:
                DrawingToolbar toolbar7 = owner;
                try {
                    // The seek bar is null until createToolsView has run, hence the check.
                    View view = toolbar7.seekBar;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    DrawingToolbar.selectToolButton(toolbar7, v);
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                }
                break;
            case 7:
                DrawingToolbar toolbar8 = owner;
                toolbar8.canvas.setCurrentOperation(0);
                DrawingToolbar.selectToolButton(toolbar8, v);
                break;
            // Any code outside 0 to 7 lands here; DrawingToolbar uses 8 for the circle button.
            default:
                DrawingToolbar toolbar9 = owner;
                toolbar9.canvas.setCurrentOperation(6);
                toolbar9.canvas.setDrawMode(2);
                // The circle uses a single radius instead of a separate width and height.
                toolbar9.canvas.circleRadius = AppUtils.dpToPx(toolbar9.activity, 100);
                DrawingToolbar.selectToolButton(toolbar9, v);
                break;
        }
    }
}
