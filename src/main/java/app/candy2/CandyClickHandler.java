/*
 * Handles the clicks of the candy game broadcast dialog, with one instance per button and the
 * action code set at construction choosing what a click does. Code 0 checks the setup form field
 * by field and either starts the game or shows the first error. Codes 1, 4 and 5 close a dialog,
 * and code 2 opens the configuration dialog. Code 3 opens a color picker whose choice comes back
 * through EventRelay. Any other code builds a level editor for the selected level. Exceptions in
 * the branches that can fail are reported to the crash reporter and do not reach the view.
 */
package app.candy2;

import app.util3.AppUtils.BitmapLoader;

import app.call.ActionClickListener;

import app.util.AppUtils;
import app.util.CrashReporter;

import app.ui.ActionClickListener2;
import app.ui.ClickActionListener;
import app.ui.DismissClickListener;

import app.game.LevelLabel;

import app.broadcast.game.MultiCallbackListener;

import color.picker.ColorPickerDialog;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;

/**
 * The owner supplies every dialog, input field and level list that the branches read, so one
 * handler holds no state of its own beyond these two fields.
 */
public final class CandyClickHandler implements View.OnClickListener {
    /**
     * Codes 0 to 5 each have their own branch; every other value opens the level editor.
     */
    public final int action;
    public final BroadcastCandyDialog owner;

    public CandyClickHandler(BroadcastCandyDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0:
                BroadcastCandyDialog dialog = owner;
                BroadcastController broadcast = dialog.controller;
                String error = null;

                // Any exception from reading a field, parsing it or starting the game is reported,
                // and the dialog stays as it was, with no hint change.
                try {
                    // The fields are checked in order; the first failing one sets the message.
                    if (!AppUtils.isValidNumber(dialog.diamondInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.diamondInput) < 50) {
                        // Example: an entry of 49 fails here and shows the minimum of 50, while 50
                        // passes on to the balance check.
                        error = AppUtils.formatMessage(R.string.broadcast_wordgame_error_mindiamond, String.valueOf(50));
                    }
                    // If the diamond amount is valid, check that the user has enough diamonds
                    else if (broadcast.activity.broadcastController.broadcast.getDiamonds() == null
                            || broadcast.activity.broadcastController.broadcast.getDiamonds()
                            < Integer.parseInt(dialog.diamondInput.getText().toString())) {
                        // A null diamond balance counts as not enough. The message quotes the
                        // entered amount as typed, not as parsed.
                        error = AppUtils.formatMessage(R.string.broadcast_wordgame_error_enoughdiamond, dialog.diamondInput.getText().toString());
                    }
                    else if (!AppUtils.isValidNumber(dialog.timeInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.timeInput) < 15
                            || BroadcastCandyDialog.readInt(dialog.timeInput) > 300) {
                        // The bounds are inclusive, so 15 and 300 pass and 14 or 301 fail.
                        error = AppUtils.formatMessage(R.string.broadcast_game_error_time, 15, 300);
                    }
                    else if (!AppUtils.isValidNumber(dialog.moveInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.moveInput) < 5
                            || BroadcastCandyDialog.readInt(dialog.moveInput) > 300) {
                        // The move count must be from 5 to 300 inclusive.
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 5, 300);
                    }
                    else if (!AppUtils.isValidNumber(dialog.multiInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.multiInput) < 0
                            || BroadcastCandyDialog.readInt(dialog.multiInput) > 4) {
                        // This field and the three after it share the 0 to 4 range and the same
                        // message, and only the first failing one sets the text.
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 0, 4);
                    }
                    else if (!AppUtils.isValidNumber(dialog.blueHInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.blueHInput) < 0
                            || BroadcastCandyDialog.readInt(dialog.blueHInput) > 4) {
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 0, 4);
                    }
                    else if (!AppUtils.isValidNumber(dialog.orangeVInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.orangeVInput) < 0
                            || BroadcastCandyDialog.readInt(dialog.orangeVInput) > 4) {
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 0, 4);
                    }
                    else if (!AppUtils.isValidNumber(dialog.vertInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.vertInput) < 0
                            || BroadcastCandyDialog.readInt(dialog.vertInput) > 4) {
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 0, 4);
                    }
                    else if (!AppUtils.isValidNumber(dialog.keyInput.getText().toString())
                            || BroadcastCandyDialog.readInt(dialog.keyInput) < 1
                            || BroadcastCandyDialog.readInt(dialog.keyInput) > 99) {
                        // The last check needs 1 to 99, so 0 fails here even though 0 is allowed
                        // for the four fields above.
                        error = AppUtils.formatMessage(R.string.broadcast_candy_default_range_warning, 1, 99);
                    }

                    // Only when every check passed is the hint hidden, the preview closed and the
                    // game started, with the preview dismissed before startCandyGame runs.
                    if (error == null) {
                        dialog.hintView.setVisibility(View.GONE);
                        dialog.previewDialog.dismiss();
                        BroadcastCandyDialog.startCandyGame(dialog);
                    } else {
                        // On failure the preview stays open and the hint shows the single message
                        // chosen above.
                        dialog.hintView.setText(error);
                        dialog.hintView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            case 1:
                dialog = owner;
                // This closes the preview without any validation and without starting a game.
                dialog.previewDialog.dismiss();
                break;
            case 2:
                dialog = owner;
                // Opens the configuration dialog, which codes 4 and 5 close again.
                dialog.showConfigDialog();
                return;
            case 3:
                dialog = owner;
                // The picker starts from the current level's background color.
                int color = dialog.level.backgroundColor;
                // EventRelay kind 0 hands the picked color to this listener, which is built with
                // this handler and code 10.
                MultiCallbackListener listener = new MultiCallbackListener(this, 10);
                try {
                    new ColorPickerDialog(dialog.controller.activity, color, new EventRelay(listener, 0)).show();
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            case 4:
                dialog = owner;
                // Codes 4 and 5 behave the same: both only dismiss the configuration dialog.
                dialog.configDialog.dismiss();
                return;
            case 5:
                dialog = owner;
                dialog.configDialog.dismiss();
                return;
            // Any other code opens the level editor for the level at the owner's selected index.
            default:
                BroadcastCandyDialog dialog2 = owner;
                BroadcastController callback2 = dialog2.controller;

                try {
                    // Level editor logic
                    final AlertDialog.Builder builder = new AlertDialog.Builder(callback2.activity, R.style.RoundedDialog);

                    final LayoutInflater inflater = callback2.activity.getLayoutInflater();
                    final View layout = inflater.inflate(R.layout.broadcast_candy_level_edit, null);

                    AppCompatEditText input = layout.findViewById(R.id.broadcast_candy_level_edit_text);
                    ViewGroup dialogView = layout.findViewById(R.id.broadcast_candy_level_edit_layout);

                    Point size = AppUtils.getScreenSize(callback2.activity);

                    // The editor is 90 percent of the screen width: on a 1080-pixel-wide screen,
                    // 0.9 * 1080 = 972.
                    int width = (int) Math.round(0.9 * size.x);
                    FrameLayout.LayoutParams layout_param = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
                    dialogView.setLayoutParams(layout_param);

                    EditText editText = input;
                    // The text field fills the width and takes the same number as its height, so
                    // on that screen it is 972 pixels tall.
                    LinearLayout.LayoutParams dimen = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
                    editText.setLayoutParams(dimen);

                    // Save is wired for every level, built-in or custom, with code 23, the input
                    // and the layout.
                    layout.findViewById(R.id.broadcast_candy_level_edit_save).setOnClickListener(new ActionClickListener2(dialog2, 23, input, layout));

                    final LevelLabel label = dialog2.levels.get(dialog2.selectedIndex);
                    View delete = layout.findViewById(R.id.broadcast_candy_level_edit_delete);
                    View update = layout.findViewById(R.id.broadcast_candy_level_edit_update);

                    // Delete and update appear only for custom levels. Built-in levels can still
                    // be saved, copied or cancelled.
                    if (label.custom) {
                        delete.setVisibility(View.VISIBLE);
                        update.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new ActionClickListener2(dialog2, 24, label, layout));
                        update.setOnClickListener(new ClickActionListener(dialog2, input, label, layout, 10));
                    } else {
                        delete.setVisibility(View.GONE);
                        update.setVisibility(View.GONE);
                    }

                    View copy = layout.findViewById(R.id.broadcast_candy_level_edit_copy);
                    // Copy acts on the editor input with code 17.
                    copy.setOnClickListener(new ActionClickListener(input, 17));
                    layout.findViewById(R.id.broadcast_candy_level_edit_cancel).setOnClickListener(new DismissClickListener(layout, 3));

                    // The five tile previews are filled from the assets blocker1 to blocker5, one
                    // per image view.
                    ImageView candy = layout.findViewById(R.id.broadcast_candy_level_tile_edit_a);
                    candy.setImageBitmap(BitmapLoader.loadAsset(callback2.activity, "blocker1"));

                    ImageView candy2 = layout.findViewById(R.id.broadcast_candy_level_tile_edit_b);
                    candy2.setImageBitmap(BitmapLoader.loadAsset(callback2.activity, "blocker2"));

                    ImageView candy3 = layout.findViewById(R.id.broadcast_candy_level_tile_edit_c);
                    candy3.setImageBitmap(BitmapLoader.loadAsset(callback2.activity, "blocker3"));

                    ImageView candy4 = layout.findViewById(R.id.broadcast_candy_level_tile_edit_d);
                    candy4.setImageBitmap(BitmapLoader.loadAsset(callback2.activity, "blocker4"));

                    ImageView candy5 = layout.findViewById(R.id.broadcast_candy_level_tile_edit_e);
                    candy5.setImageBitmap(BitmapLoader.loadAsset(callback2.activity, "blocker5"));

                    // The editor text is loaded from the level store for the selected label before
                    // the dialog is built.
                    String levelPath = dialog2.levelStore.readLevelText(label);
                    input.setText(levelPath);

                    builder.setTitle(label.label);

                    // The dialog is built and shown only while the activity is not finishing.
                    // Otherwise the filled layout is dropped and never displayed.
                    if (!callback2.activity.isFinishing()) {
                        builder.setView(layout);
                        AlertDialog dialog3 = builder.create();
                        dialog3.show();
                        // The shown dialog is kept as the layout's tag, so listeners that hold the
                        // layout can reach it. EventRelay.onComplete reads a view's tag as an
                        // AlertDialog to dismiss in the same way.
                        layout.setTag(dialog3);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }

                break;
        }
    }
}
