/*
 * Listens to text edits and, by a mode number fixed at construction, drives one of four screens:
 * the chat input panel (mode 0), a broadcast announcement preview (mode 1), a numeric
 * restart-seconds option (mode 2) and a word-guessing answer display (any other mode). The owner,
 * view and target fields are untyped, and each mode casts them to the types it expects, so the
 * caller must pair the mode with matching objects. Modes 0 and 1 act in onTextChanged, the rest in
 * afterTextChanged, and beforeTextChanged does nothing. Most failures are reported to
 * CrashReporter and swallowed, so editing carries on.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.broadcast.BroadcastGameOverlay;
import app.broadcast.ContactEntry;
import app.broadcast.game.BoardSettings;
import app.broadcast.game.BroadcastJBlockOptions;
import app.broadcast.game.WordGameController;
import app.call.BroadcastOverlay;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.RegexPatterns;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;

public final class ChangeWatcher implements TextWatcher {

    public final int mode;
    public final Object owner;
    public final KeyEvent.Callback view;
    public final Object target;

    /**
     * The parameter order is mode, view, owner, target, unlike the field order. Nothing checks the
     * objects against the mode, so a mismatch only shows up as a cast failure when the text
     * changes.
     */
    public ChangeWatcher(int mode, KeyEvent.Callback view, Object owner, Object target) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.target = target;
    }

    private void afterTextChangedIgnored(Editable editable) {
    }

    private void afterTextChangedUnused(Editable editable) {
    }

    private void beforeTextChangedIgnored(CharSequence s, int start, int before, int count) {
    }

    private void beforeTextChangedUnused(CharSequence s, int start, int before, int count) {
    }

    private void beforeTextChangedNoop(CharSequence s, int start, int before, int count) {
    }

    private void onTextChangedIgnored(CharSequence s, int start, int before, int count) {
    }

    private void onTextChangedUnused(CharSequence s, int start, int before, int count) {
    }

    private void onTextChangedNoop(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Modes 0 and 1 do their work in onTextChanged, so they return here without doing
        // anything.
        switch (this.mode) {
            case 0:
            case 1:
                return;
            case 2:
                updateRestartSeconds(editable);
                return;
            default:
                // Colors each typed word by how it matches the expected answer
                WordGameController gameController = (WordGameController) owner;
                AppCompatEditText editText = (AppCompatEditText) target;
                String searchedText;
                try {
                    searchedText = editText.getText() == null ? "" : editText.getText().toString();
                    // An empty or blank entry hides the answer view instead of showing an empty
                    // coloured line.
                    if (AppUtils.isBlank(searchedText)) {
                        ((TextView) view).setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                TextView answerView = (TextView) view;
                try {
                    // The view is cleared first, so a failure later in this block leaves it empty
                    // instead of showing the previous colouring.
                    answerView.setText("");
                    StringBuffer concatenatedAnswerHtmlStringBuffer = new StringBuffer();
                    ArrayList<String> words = RegexPatterns.splitLetters(searchedText);
                    // fullAnswerMatched only compares counts: it is true when the number of typed
                    // words equals the number of masked entries, whatever the words are. The same
                    // flag is passed to formatAnswerHtml for every word.
                    boolean fullAnswerMatched = words.size() == gameController.gameState.maskedLetters.size() ? true : false;
                    // Each word is coloured by its position: green when it matches a revealed
                    // entry ignoring case, red when it does not, blue when that entry is the '*'
                    // placeholder, and pale grey when it lies past the answer length. Example:
                    // with maskedLetters [A, *, C] and words [a, q, x, y], the colours are green,
                    // blue, red and grey, and fullAnswerMatched is false because 4 is not 3.
                    for (int i2 = 0; i2 < words.size(); i2++) {
                        String word = words.get(i2);
                        String colorHtml;
                        if (i2 < gameController.gameState.maskedLetters.size()) {
                            if (!((String) gameController.gameState.maskedLetters.get(i2)).equals(String.valueOf('*'))) {
                                if (word.equalsIgnoreCase((String) gameController.gameState.maskedLetters.get(i2))) {
                                    colorHtml = "#00C853";
                                } else {
                                    colorHtml = "#ff0000";
                                }
                            } else {
                                colorHtml = "#0D47A1";
                            }
                        } else {
                            colorHtml = "#D7CCC8";
                        }
                        String formattedAnswerHtml = WordGameController.formatAnswerHtml(word, colorHtml, fullAnswerMatched);
                        concatenatedAnswerHtmlStringBuffer.append(formattedAnswerHtml);
                    }
                    // All word fragments are joined into one HTML string and parsed once, then the
                    // view is shown in bold.
                    answerView.setText(Html.fromHtml(concatenatedAnswerHtmlStringBuffer.toString()));
                    answerView.setVisibility(View.VISIBLE);
                    answerView.setTypeface(null, Typeface.BOLD);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.mode) {
            case 0: {
                // A null or blank sequence counts as no text. A failure inside the blank check
                // abandons the whole update.
                boolean hasText;
                if (s != null) {
                    boolean blank;
                    try {
                        blank = AppUtils.isBlank(s.toString());
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        return;
                    }
                    hasText = !blank;
                } else {
                    hasText = false;
                }
                // From here on, view must be the ChatActivity and target the Long that
                // sendLiveInvite receives.
                ChatInputPanel chatFragment = (ChatInputPanel) owner;
                try {
                    if (hasText && chatFragment.adsEnabled) {
                        // The shared live-invite manager is created on first use and then reused.
                        // An invite is sent on every change that leaves text while ads are
                        // enabled.
                        if (MainActivity.services.liveInviteManager == null) {
                            MainActivity.services.liveInviteManager = new BroadcastOverlay(0);
                        }
                        ((BroadcastOverlay) MainActivity.services.liveInviteManager).sendLiveInvite((ChatActivity) view, (Long) target);
                    }
                    // The slide animation runs only when the text/no-text state flips, for example
                    // on the first typed character or when the field is emptied, not on every
                    // keystroke.
                    if (hasText != chatFragment.recordingActive) {
                        chatFragment.recordingActive = hasText;
                        ChatInputPanel.animatePanelSlide(chatFragment);
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return;
            }
            case 1:
                updateAnnouncementPreview(s);
                return;
            // Every other mode does its work in afterTextChanged instead.
            default:
                return;
        }
    }

    /**
     * Resizes the input and toggles the preview layout by whether any text exists: empty text uses
     * 13sp and hides the layout, anything else uses 17sp and shows it. The draft and the preview
     * are pushed to the overlay in both cases, so an emptied field reaches the overlay too. A null
     * sequence throws on length() and is reported.
     */
    private void updateAnnouncementPreview(CharSequence s) {
        BroadcastGameOverlay gameOverlay = (BroadcastGameOverlay) owner;
        try {
            int length = s.length();
            AppCompatEditText editText = (AppCompatEditText) view;
            RelativeLayout displayLayout = (RelativeLayout) target;
            if (length == 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                displayLayout.setVisibility(View.GONE);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                displayLayout.setVisibility(View.VISIBLE);
            }
            gameOverlay.updateAnnouncementDraft(s.toString());
            // showAnnouncement gets the overlay's own timer field, cast to ContactEntry. A
            // different runtime type fails here and is reported.
            gameOverlay.showAnnouncement(displayLayout, (ContactEntry) gameOverlay.timer, true, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    // Values below 5 seconds are rejected and an error is shown
    private void updateRestartSeconds(Editable s) {
        // The value is read from view's text, not from the Editable argument. Non-numeric text is
        // ignored silently, leaving the previous setting and any shown error as they were.
        TextView textView;
        int v2;
        try {
            if (!AppUtils.isNumeric(((TextView) view).getText().toString())) {
                return;
            }
            v2 = Integer.parseInt(((TextView) view).getText().toString());
            textView = (TextView) target;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        try {
            // Example: text 12 stores 12 in settings.column, hides a visible error and copies 12
            // into the current game's scoreLimit. Text 3 stores the floor of 5 instead and shows
            // the error, leaving scoreLimit unchanged.
            if (v2 >= 5) {
                BroadcastJBlockOptions.settings.column = Integer.parseInt(((TextView) view).getText().toString());
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                }
                BoardSettings boardSettings2 = ((BroadcastJBlockOptions) owner).gameModel.gameState;
                // The game state may not exist yet; the value is then kept only in the shared
                // settings.
                if (boardSettings2 != null) {
                    boardSettings2.scoreLimit = BroadcastJBlockOptions.settings.column;
                }
            } else {
                BroadcastJBlockOptions.settings.column = 5;
                textView.setText(AppUtils.getString(R.string.jblock_options_min_seconds_error, Integer.valueOf(5)));
                textView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }
}
