/*
 * Keeps the prize fields in step with the answer being typed. Before an edit in puzzle mode it
 * clears the hint and enlarges the text. On every change it recomputes a suggested diamond prize,
 * a second amount and a count shown in the diamond label. These use the grid size in puzzle mode
 * and the answer length otherwise.
 */
package app.broadcast.game;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class AnswerTextWatcher implements TextWatcher {
    public final TextView transferLabel;
    public final AppCompatEditText scoreInput;
    public final TextView diamondText;
    public final AppCompatEditText lengthInput;
    public final WordGameController game;

    public AnswerTextWatcher(WordGameController wordGameController, AppCompatEditText appCompatEditText, AppCompatEditText appCompatEditText2, TextView textView, TextView textView2) {
        this.game = wordGameController;
        this.scoreInput = appCompatEditText;
        this.lengthInput = appCompatEditText2;
        this.transferLabel = textView;
        this.diamondText = textView2;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // This applies only while puzzle mode is loaded; a non-null hint marks the first edit, so
        // the size change happens once.
        if (this.game.gameMode.loaded) {
            AppCompatEditText appCompatEditText = this.game.answerEditText;
            if (appCompatEditText.getHint() != null) {
                appCompatEditText.setHint((CharSequence) null);
                appCompatEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40.0f);
            }
        }
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextView tv_diamonds = this.diamondText;
        if (charSequence != null) {
            try {
                // Suggested amounts grow with the answer length, or with the grid size in this mode
                int length = this.game.gameMode.loaded ? EmojiPuzzle.rows * EmojiPuzzle.columns : charSequence.length();
                // The prize is 20 per unit with a floor of 50: a 2-letter answer gives 40, which
                // is raised to 50, and a 5-letter answer gives 100.
                int i4 = length * 20;
                if (i4 < 50) {
                    i4 = 50;
                }
                // The second amount is 15 per unit with a floor of 20: 1 letter gives 20, and 4
                // letters give 60.
                int i5 = length * 15;
                if (i5 < 20) {
                    i5 = 20;
                }
                // A saved prize above zero replaces the computed one.
                int openLetterDiamonds = this.game.savedPrizeDiamonds;
                if (openLetterDiamonds > 0) {
                    this.scoreInput.setText(String.valueOf(openLetterDiamonds));
                } else {
                    this.scoreInput.setText(String.valueOf(i4));
                }
                this.lengthInput.setText(String.valueOf(i5));
                // The transfer label reads back the value just written to the prize field, so it
                // shows the saved prize when there is one.
                this.transferLabel.setText(AppUtils.formatString(R.string.broadcast_wordgame_diamond_transfer_def, String.valueOf(this.scoreInput.getText())));
                if (!this.game.updateOpenLetterCount(tv_diamonds)) {
                    // The fallback count is 30 percent of the length, rounded: 7 letters give 2.1,
                    // which is shown as 2.
                    tv_diamonds.setText(String.valueOf((int) Math.round(((double) length) * 0.3d)));
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }
}
