/*
 * Dispatches each drawing-tools button by the action code fixed at construction. Codes 0 to 3 and
 * 9 set a canvas operation and close the tools dialog; the shape codes 1 to 3 also set draw mode 2
 * and a starting size. Code 4 opens a text-entry dialog, 5 requests permissions with a
 * SaveCallback, 6 opens a save confirmation, 7 and 8 undo and redo, and 10 reveals the size seek
 * bar. Any other code, such as the 11 given to the open button, toggles the tools dialog. That
 * dialog is built and positioned on first use and reused afterwards.
 */
package drawing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityStack;
import app.broadcast.DragTouchListener;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.DialogClickHandler;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.profile.DialogDismissListener;

public final class ToolClickListener implements View.OnClickListener {
    public final DrawingController controller;

    /**
     * Codes 0 to 10 are wired from the tools layout below; the open button in DrawingController
     * uses 11.
     */
    public final int action;

    public ToolClickListener(DrawingController controller, int action) {
      this.action = action;
      this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
      switch (action) {
        // Arrow cases never fall through, so each code runs only its own branch.
        case 0 -> {controller.canvas.setCurrentOperation(0);
          DrawingController.dismissTools(controller); }
        case 1 -> {controller.canvas.setCurrentOperation(6);
          controller.canvas.setDrawMode(2);
          // The circle tool starts with a 100 dp radius.
          controller.canvas.circleRadius = AppUtils.dpToPx(controller.activity, 100);
          DrawingController.dismissTools(controller); }
        case 2 -> {controller.canvas.setCurrentOperation(7);
          controller.canvas.setDrawMode(2);
          // Square and oval start from the same 200 by 100 dp size; only the operation code
          // differs.
          controller.canvas.shapeWidth = AppUtils.dpToPx(controller.activity, 200);
          controller.canvas.shapeHeight = AppUtils.dpToPx(controller.activity, 100);
          DrawingController.dismissTools(controller); }
        case 3 -> {controller.canvas.setCurrentOperation(8);
          controller.canvas.setDrawMode(2);
          controller.canvas.shapeWidth = AppUtils.dpToPx(controller.activity, 200);
          controller.canvas.shapeHeight = AppUtils.dpToPx(controller.activity, 100);
          DrawingController.dismissTools(controller); }
        case 4 -> {
          LiveVideoBroadcastActivity activity = controller.activity;
          try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
            builder.setTitle(AppUtils.getString(R.string.drawing_add_text));
            // The EditText sits in a RelativeLayout whose side padding keeps it off the dialog
            // edges. The OK handler is given the EditText itself, not its text, because nothing
            // has been typed yet when the handler is built.
            RelativeLayout layout = new RelativeLayout(activity);
            EditText input = new EditText(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int padding = AppUtils.dpToPx(activity, 16);
            layout.setPadding(padding, 0, padding, 0);
            input.setLayoutParams(params);
            layout.addView(input);
            builder.setView(layout);
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogClickHandler(controller, input, 6));
            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new ActionClickListener(controller, 14));
            builder.create().show();
          } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
          }
          // This line sits outside the try, so the tools dialog is dismissed even if building the
          // text dialog threw; it needs controller.dialog to exist.
          controller.dialog.dismiss();
        }
        case 5 -> {
          try {
            // The permission request carries a SaveCallback, whose openPicker starts the gallery
            // picker and whose accept applies the chosen bitmap.
            ActivityStack.getCurrentActivity()
                .requestPermission(new String[]{"android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE"}, new SaveCallback(controller));
          } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
          }
          controller.dialog.dismiss();
        }
        case 6 -> {
          try {
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.RoundedDialogNoTitle);
            builder.setMessage(AppUtils.getString(R.string.drawing_save_confirm));
            // The file name is fixed when the confirm dialog opens: the app name, then _painting_,
            // then the timestamp.
            String fileName = ApplicationExt.getInstance().appName + "_painting_" + DateUtils.getTimestamp();
            builder.setPositiveButton("Yes", new DialogClickHandler(controller, fileName, 7));
            builder.setNegativeButton("No", new DialogDismissListener(13));
            builder.create().show();
          } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
          }
          controller.dialog.dismiss();
        }
        // Undo and redo leave the tools dialog open, so they can be tapped repeatedly.
        case 7 -> controller.canvas.undo();
        case 8 -> controller.canvas.redo();
        case 9 -> {controller.canvas.setCurrentOperation(1);DrawingController.dismissTools(controller); }
        case 10 -> {
          // initViews made the seek bar invisible; this is where it becomes visible again.
          controller.sizeSeekBar.setVisibility(View.VISIBLE);
          DrawingController.dismissTools(controller); }
        default -> {
          // Locking the controller makes the check, creation and assignment of controller.dialog
          // one step for any code that holds the same lock.
          synchronized (controller) {
            try {
              // A second tap on the open button closes a showing dialog and returns.
              if (controller.dialog != null && controller.dialog.isShowing()) {
                controller.dialog.dismiss();
                return;
              }
              // An already built dialog is shown again as it is, keeping its listeners, highlights
              // and window position.
              if (controller.dialog != null) {
                controller.dialog.show();
              } else {
                final LayoutInflater layoutInflater =
                    (LayoutInflater) controller.activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    );
                final View dialogLayout = layoutInflater.inflate(R.layout.drawing_tools, null);
                ImageView undoButton = dialogLayout.findViewById(R.id.drawing_undo_button);
                ImageView redoButton = dialogLayout.findViewById(R.id.drawing_redo);
                ImageView rubberButton = dialogLayout.findViewById(R.id.drawing_eraser_button);
                ImageView sizeButton = dialogLayout.findViewById(R.id.drawing_brush_size_button);
                ImageView colorsResetButton = dialogLayout.findViewById(R.id.drawing_refresh_button);
                ImageView colorChooserButton = dialogLayout.findViewById(R.id.drawing_color_chooser);
                dialogLayout.findViewById(R.id.drawing_magenta_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 0));
                dialogLayout.findViewById(R.id.drawing_white_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 1));
                dialogLayout.findViewById(R.id.drawing_red_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 2));
                // Highlighting red first also fills colorButtons from this layout, so every later
                // highlight refers to this dialog's buttons.
                controller.selectColor(dialogLayout, (ImageView) dialogLayout.findViewById(R.id.drawing_red_button));
                dialogLayout.findViewById(R.id.drawing_blue_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 3));
                dialogLayout.findViewById(R.id.drawing_green_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 4));
                dialogLayout.findViewById(R.id.drawing_yellow_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 5));
                dialogLayout.findViewById(R.id.drawing_black_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 6));
                dialogLayout.findViewById(R.id.drawing_brown_button)
                    .setOnClickListener(new ColorClickListener(controller, dialogLayout, 7));
                dialogLayout.findViewById(R.id.drawing_tool_default).setVisibility(View.GONE);
                dialogLayout.findViewById(R.id.drawing_shape_pencil)
                    .setOnClickListener(new ToolClickListener(controller, 0));
                dialogLayout.findViewById(R.id.drawing_shape_circle)
                    .setOnClickListener(new ToolClickListener(controller, 1));
                dialogLayout.findViewById(R.id.drawing_shape_square)
                    .setOnClickListener(new ToolClickListener(controller, 2));
                dialogLayout.findViewById(R.id.drawing_shape_oval)
                    .setOnClickListener(new ToolClickListener(controller, 3));
                dialogLayout.findViewById(R.id.drawing_shape_textbox)
                    .setOnClickListener(new ToolClickListener(controller, 4));
                dialogLayout.findViewById(R.id.drawing_tool_gallery)
                    .setOnClickListener(new ToolClickListener(controller, 5));
                dialogLayout.findViewById(R.id.drawing_tool_save)
                    .setOnClickListener(new ToolClickListener(controller, 6));
                // Undo, redo, eraser and size reuse this class with codes 7 to 10; the refresh
                // button asks to clear, and the chooser gets its own handler.
                undoButton.setOnClickListener(new ToolClickListener(controller, 7));
                redoButton.setOnClickListener(new ToolClickListener(controller, 8));
                rubberButton.setOnClickListener(new ToolClickListener(controller, 9));
                sizeButton.setOnClickListener(new ToolClickListener(controller, 10));
                colorsResetButton.setOnClickListener(new ClearClickListener(controller));
                colorChooserButton.setOnClickListener(new ActionClickListener2(controller ,27, dialogLayout, colorChooserButton ));

                AlertDialog.Builder builder =
                    new AlertDialog.Builder(controller.activity, R.style.RoundedDialogNoTitle);
                builder.setView(dialogLayout);
                // The dialog is kept on the controller so dismissTools, updateWindowPosition and
                // later taps all use the same window.
                controller.dialog = builder.create();
                controller.dialog.getWindow().getAttributes().windowAnimations =
                    R.style.DialogAnimationTheme;

                // place the tools dialog next to the button that opened it
                int[] parentLocation = new int[2];
                view.getLocationOnScreen(parentLocation);
                // Measuring at an exact 250 dp width with unbounded height gives the dialog's size
                // before it is shown.
                dialogLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(controller.activity, 250), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The dialog's right edge lands on the button's left edge, and its bottom sits 20
                // dp below the button's top. Example: a button at (900, 1600), a measured 750 by
                // 600 px, and 20 dp as 60 px give posX 150 and posY 1060.
                controller.posX = parentLocation[0] - dialogLayout.getMeasuredWidth();
                controller.posY =
                    parentLocation[1] - dialogLayout.getMeasuredHeight() + AppUtils.dpToPx(controller.activity, 20);

                // Gravity and offsets are applied before show, and the copy below carries them as
                // well.
                controller.updateWindowPosition();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The copy keeps gravity, offsets and animation and changes only the size; it is
                // applied after show.
                lp.copyFrom(controller.dialog.getWindow().getAttributes());
                lp.width = AppUtils.dpToPx(controller.activity, 250);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                controller.dialog.show();
                controller.dialog.getWindow().setAttributes(lp);
                final View root = dialogLayout;
                // The touch listener is given the controller, which holds posX, posY and
                // updateWindowPosition.
                root.setOnTouchListener(new DragTouchListener(3, controller, false));
              }
            } catch (Exception e) {
              // A failure after controller.dialog is assigned leaves the dialog built but not
              // shown, so the next tap shows it.
              CrashReporter.instance.reportSafely(e, true);
            } } }
        }}
  }
