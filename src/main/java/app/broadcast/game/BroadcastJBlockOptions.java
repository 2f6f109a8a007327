/*
 * Builds and restores the block game's options dialog and starts a block game from chosen values.
 * showOptionsDialog inflates the dialog, binds its checkboxes, seek bars, text fields and score
 * spinners to the static settings, and hands edits to listener classes that receive this object.
 * submitRequest ends the current round, fills a new BoardSettings from its arguments and from
 * settings, and starts the game through the session's controller. The static settings are shared
 * by every instance and are also read by PuzzleQueueManager and ScheduledTask when they decide on
 * an automatic restart.
 */
package app.broadcast.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.broadcast.GameHelper;
import app.broadcast.SwitchResultListener;

import app.ui.ChangeWatcher;
import app.ui.InputWatcher;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.profile.ClickTagTouchListener;

public final class BroadcastJBlockOptions {

    /**
     * Static, so one set of values serves every instance. Its fields map as follows: bonus feeds
     * the hint limit and the bonus seek bar, row feeds the time limit and the timeout seek bar,
     * column feeds the score limit and the timeout-seconds field, label holds the title and the
     * saved spinner scores, visible is the auto-restart flag, placed is the new-blocks flag, and
     * type is the restart delay in seconds.
     */
    public static BlockInfo settings;

    /**
     * Kept so that a later call can show the same dialog again instead of inflating a new one.
     */
    public AlertDialog optionsDialog;
    public AlertDialog confirmDialog;
    public LiveVideoBroadcastActivity activity;
    /**
     * Supplies the controller and board holder that submitRequest works through.
     */
    public DialogHolder session;
    public JBlockView gameModel;

    public int restartSeconds;
    public int timeoutSeconds;
    public int spinnerScores;
    
    public int bonusPercent;
    /** The number of blocks typed in the definition (BroadcastController kind 10 derives the time and minimum score from it). */
    public int amount;
    public int timeoutPercent;

    /**
     * The steps run in a fixed order. Pending items are resent first, then the running round is
     * ended (code 3 when layoutModeratorList is "BB", otherwise 4), and only then is the new board
     * built and the game started. Note that the arguments arrive in the order bid, rows, bonus,
     * columns.
     */
    public static void submitRequest(BroadcastJBlockOptions options, int bidAmount, int rows, int bonusAmount, int columns) {
        DialogHolder currentSession = options.session;
        currentSession.controller.resendPendingItems();
        currentSession.controller.onRoundEnd("BB".equals(currentSession.controller.layoutModeratorList) ? 3 : 4, false);
        BoardSettings boardSettings = new BoardSettings();
        boardSettings.bidAmount = bidAmount;
        boardSettings.bonusAmount = bonusAmount;
        // baseScore mirrors bonusAmount, and PuzzleQueueManager.computeBonusReward divides a
        // player's distance by it.
        boardSettings.baseScore = bonusAmount;
        boardSettings.rows = rows;
        boardSettings.columns = columns;
        boardSettings.hintLimit = BroadcastJBlockOptions.settings.bonus;
        boardSettings.timeLimit = BroadcastJBlockOptions.settings.row;
        boardSettings.scoreLimit = BroadcastJBlockOptions.settings.column;
        boardSettings.title = BroadcastJBlockOptions.settings.label;
        // The word list depends on rows, so rows must already hold its final value at this point.
        boardSettings.words = options.gameModel.randomBlockList(rows);
        options.gameModel.gameState = boardSettings;
        // The game model and the board holder receive the same BoardSettings object, so a change
        // made through either one is seen by both.
        currentSession.getBoardHolder().gameState = boardSettings;
        currentSession.controller.startGame("BB", new GameHelper(currentSession, 22), new MultiCallbackListener(options, 6));
    }

    /** A tap beside the fields of the block game's definition puts the keyboard away. */
    public final void hideInputMethod(View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Wires a number field so that touches go through ClickTagTouchListener and text changes reach
     * callback through an InputWatcher.
     */
    public static void attachNumberInput(AppCompatEditText text, IntSetter callback) {
        text.setOnTouchListener(new ClickTagTouchListener(1));
        text.addTextChangedListener(new InputWatcher(text, callback, 4));
    }

    /**
     * All six spinners share one adapter and one listener over the same twelve score strings, so a
     * spinner position is an index into scores. Any exception is reported and leaves the remaining
     * spinners at whatever they showed.
     */
    public final void setupScoreSpinners(View view) {
        try {
            Spinner spinner1 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score1);
            Spinner spinner2 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score2);
            Spinner spinner3 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score3);
            Spinner spinner4 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score4);
            Spinner spinner5 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score5);
            Spinner spinner6 = (Spinner) view.findViewById(R.id.broadcast_jblock_option_spinner_score6);
            // Position in this array is the spinner position, so "60" is at 5 and "800" is at 11.
            String[] scores = {"5", "10", "20", "30", "40", "60", "100", "150", "210", "400", "600", "800"};
            ScoreSpinnerListener listener = new ScoreSpinnerListener(this, spinner1, spinner2, spinner3, spinner4, spinner5, spinner6, scores);
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, scores, 0);
            spinner1.setOnItemSelectedListener(listener);
            spinner1.setAdapter(adapter);
            spinner2.setOnItemSelectedListener(listener);
            spinner2.setAdapter(adapter);
            spinner3.setOnItemSelectedListener(listener);
            spinner3.setAdapter(adapter);
            spinner4.setOnItemSelectedListener(listener);
            spinner4.setAdapter(adapter);
            spinner5.setOnItemSelectedListener(listener);
            spinner5.setAdapter(adapter);
            spinner6.setOnItemSelectedListener(listener);
            spinner6.setAdapter(adapter);
            String savedScores = settings.label;
            if (savedScores == null) {
                // defaults: 10, 30, 60, 100, 150, 210
                spinner1.setSelection(1);
                spinner2.setSelection(3);
                spinner3.setSelection(5);
                spinner4.setSelection(6);
                spinner5.setSelection(7);
                spinner6.setSelection(8);
                return;
            }
            // saved entries look like "position:score", separated by commas
            for (String entry : savedScores.split(",")) {
                String[] parts = entry.split(":");
                String position = parts[0];
                String score = parts[1];
                int index = 0;
                // index counts up until the first match, which makes it the position of score in
                // scores.
                for (int i = 0; i < 12 && !score.equals(scores[i]); i++) {
                    index++;
                }
                // Any position other than 1 to 6 is skipped without an error.
                if ("1".equals(position)) {
                    spinner1.setSelection(index);
                } else if ("2".equals(position)) {
                    spinner2.setSelection(index);
                } else if ("3".equals(position)) {
                    spinner3.setSelection(index);
                } else if ("4".equals(position)) {
                    spinner4.setSelection(index);
                } else if ("5".equals(position)) {
                    spinner5.setSelection(index);
                } else if ("6".equals(position)) {
                    spinner6.setSelection(index);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * A built dialog that is hidden is simply shown again. When no dialog exists, or the existing
     * one is already showing, a fresh one is inflated and replaces the field.
     */
    public final void showOptionsDialog() {
        Activity activity = this.activity;
        try {
            Dialog dialog = this.optionsDialog;
            if (dialog != null && !dialog.isShowing()) {
                this.optionsDialog.show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
            View view = activity.getLayoutInflater().inflate(R.layout.broadcast_jblock_options, null);
            builder.setView(view);
            // The dialog is created before its views are bound, so every lookup below goes through
            // the inflated view that now belongs to it.
            this.optionsDialog = builder.create();
            TextView errorView = (TextView) view.findViewById(R.id.broadcast_jblock_options_error);
            errorView.setVisibility(View.GONE);
            LabelWithCheckBox autoStartBox = (LabelWithCheckBox) view.findViewById(R.id.broadcast_jblock_options_autostart);
            LabelWithCheckBox newBlocksBox = (LabelWithCheckBox) view.findViewById(R.id.broadcast_jblock_options_use_newblocks);
            TextView restartView = (TextView) view.findViewById(R.id.broadcast_jblock_option_restart_seconds);
            autoStartBox.bind(null, AppUtils.getString(R.string.jblock_options_restart_automatically), settings.visible, true);
            // The auto-start box's listener receives the new-blocks box and the restart field,
            // which are the controls that depend on it.
            autoStartBox.setResultListener(new SwitchResultListener(newBlocksBox, restartView, 29));
            newBlocksBox.bind(null, AppUtils.getString(R.string.jblock_options_restart_use_newblocks), settings.placed, true);
            newBlocksBox.setResultListener(new SwitchResultListener(15));
            // Sets the starting visibility of the dependent controls from the saved auto-start
            // flag, so they match it before the user toggles anything.
            if (settings.visible) {
                newBlocksBox.setVisibility(View.VISIBLE);
                ((ViewGroup) restartView.getParent()).setVisibility(View.VISIBLE);
            } else {
                newBlocksBox.setVisibility(View.GONE);
                ((ViewGroup) restartView.getParent()).setVisibility(View.GONE);
            }
            autoStartBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            newBlocksBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            AppCompatSeekBar bonusBar = (AppCompatSeekBar) view.findViewById(R.id.broadcast_jblock_options_bonus_percentage);
            bonusBar.setProgress(settings.bonus);
            TextView bonusDesc = (TextView) view.findViewById(R.id.broadcast_jblock_options_bonus_desc);
            // The percentage is shown with a leading percent sign, so a bonus of 20 shows as
            // "%20".
            bonusDesc.setText(AppUtils.getString(R.string.jblock_options_bonus_percentage, "%" + settings.bonus));
            AppCompatSeekBar timeoutBar = (AppCompatSeekBar) view.findViewById(R.id.broadcast_jblock_options_timeout_percentage);
            timeoutBar.setProgress(settings.row);
            TextView timeoutDesc = (TextView) view.findViewById(R.id.jblock_options_timeout_desc);
            timeoutDesc.setText(AppUtils.getString(R.string.jblock_options_timeout_percentage, "%" + settings.row));
            // Both seek bars use ProgressBarListener, with code 0 for bonus and 1 for timeout, and
            // each is given the label it updates.
            bonusBar.setOnSeekBarChangeListener(new ProgressBarListener(this, bonusDesc, 0));
            timeoutBar.setOnSeekBarChangeListener(new ProgressBarListener(this, timeoutDesc, 1));
            TextView timeoutView = (TextView) view.findViewById(R.id.broadcast_jblock_option_timeout_seconds);
            // The timeout field shows settings.column and the restart field shows settings.type.
            timeoutView.setText(String.valueOf(settings.column));
            restartView.setText(String.valueOf(settings.type));
            timeoutView.addTextChangedListener(new ChangeWatcher(2, timeoutView, this, errorView));
            restartView.addTextChangedListener(new InputWatcher(restartView, errorView, 3));
            ((ViewGroup) view.findViewById(R.id.broadcast_jblock_options_okay).getParent())
                    .setOnClickListener(new DialogClickListener(this, 2));
            // The spinners are filled after the other controls are wired, and before the dialog is
            // shown.
            setupScoreSpinners(view);
            this.optionsDialog.show();
            // ADJUST_RESIZE makes the window shrink while the keyboard is open, which keeps the
            // input fields visible.
            this.optionsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    
}
