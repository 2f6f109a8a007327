/*
 * Routes the three TextWatcher callbacks of one field to a behaviour chosen by mode. Mode 0
 * removes image spans on deletion, 1 debounces a story search, 2 edits overlay text, 3 and 7 take
 * seconds with a minimum of 5, 4 to 6 are numeric setters, and 8 mirrors text. Any other value
 * runs a debounced Giphy search. view and target are cast to the types each mode expects. Only the
 * EditText constructor registers the watcher itself; with the other two the caller must call
 * addTextChangedListener.
 */
package app.ui;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.broadcast.game.BroadcastJBlockOptions;
import app.broadcast.game.IntSetter;
import app.broadcast.game.WordGameController;
import app.candy2.BroadcastCandyDialog;
import chat.giphy.GiphyPanel;
import app.drawing.EditOverlay;
import app.drawing.OverlayEditText;
import app.story.DeferredTask;
import app.story.StoryController;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.Timer;

// mode selects which input this watcher serves; view and target depend on it.
public final class InputWatcher implements TextWatcher {
    public final View view;
    public final int mode;
    public final Object target;

    public InputWatcher(View view, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    public InputWatcher(TextView textView, Object obj, int mode) {
        this.mode = mode;
        this.view = textView;
        this.target = obj;
    }

    /**
     * Sets up mode 0. target becomes the list of image spans waiting for removal, which
     * beforeTextChanged fills and afterTextChanged empties.
     */
    public InputWatcher(EditText editText) {
        this.mode = 0;
        this.target = new ArrayList();
        this.view = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            // Modes 4 to 6 act only while the field's tag is "clicked" and the whole text is
            // numeric. Mode 4 pushes the value to the target's progress, 5 to savedPrizeDiamonds
            // and 6 to remainingOpenLetters; any other text leaves the target unchanged.
            case 4:
                if (charSequence != null && "clicked".equals(((AppCompatEditText) this.view).getTag()) && AppUtils.isNumeric(charSequence.toString())) {
                    int newProgress = Integer.parseInt(charSequence.toString());
                    ((IntSetter) this.target).setProgress(newProgress);
                }
                return;
            case 5:
                if (charSequence != null && "clicked".equals(((AppCompatEditText) this.view).getTag()) && AppUtils.isNumeric(charSequence.toString())) {
                    int newValue = Integer.parseInt(charSequence.toString());
                    ((WordGameController) this.target).savedPrizeDiamonds = newValue;
                }
                return;
            case 6:
                try {
                    TextView view5 = (TextView) this.view;
                    WordGameController controller = (WordGameController) this.target;
                    if (charSequence != null && "clicked".equals(view5.getTag()) && AppUtils.isNumeric(charSequence.toString())) {
                        controller.remainingOpenLetters = Integer.parseInt(charSequence.toString());
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, false);
                    return;
                }
            case 7:
                return;
            case 8:
                return;
            default:
                // Each change cancels the pending Giphy search, which afterTextChanged then
                // schedules again. The results layout is hidden while the text is null or blank
                // and shown otherwise.
                try {
                    GiphyPanel giphyPanel = (GiphyPanel) this.target;
                    if (giphyPanel.timer != null) {
                        giphyPanel.timer.cancel();
                    }
                    try {
                        RelativeLayout layout = (RelativeLayout) this.view;
                        if (charSequence == null || AppUtils.isBlank(charSequence.toString())) {
                            layout.setVisibility(View.GONE);
                            return;
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            return;
                        }
                    } catch (Exception e4) {
                        CrashReporter.instance.reportSafely(e4, true);
                        return;
                    }
                } catch (Exception e5) {
                    CrashReporter.instance.reportSafely(e5, true);
                    return;
                }
        }
    }

    private final void afterProgressInputChanged(Editable editable) {
    }

    private final void afterDiamondInputChanged(Editable editable) {
    }

    private final void afterOpenLettersInputChanged(Editable editable) {
    }

    private final void onSpanTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeStorySearchChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onStorySearchChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onOverlayTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeJBlockSecondsChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onJBlockSecondsChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeProgressInputChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeDiamondInputChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeOpenLettersInputChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeRestartSecondsChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onRestartSecondsChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeMirrorTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onMirrorTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeGiphySearchChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // Removes every span queued in beforeTextChanged, together with any text it still
                // covers, so a partial deletion takes out the whole image. Positions are read
                // before removeSpan because a detached span reports -1. Example: a span over 5..10
                // loses the character at 7, now covers 5..9, and 5..9 is deleted. The list is then
                // cleared so no span is handled twice.
                EditText input = (EditText) this.view;
                ArrayList<ImageSpan> spans = (ArrayList) this.target;
                Editable editable2 = input.getEditableText();
                for (ImageSpan span : spans) {
                    int start = editable2.getSpanStart(span);
                    int end = editable2.getSpanEnd(span);
                    editable2.removeSpan(span);
                    if (start != end) {
                        editable2.delete(start, end);
                    }
                }
                spans.clear();
                return;
            case 1:
                // Each edit cancels the pending refresh and schedules DeferredTask 600 ms later on
                // a new Timer, because a cancelled Timer cannot be reused. The task therefore runs
                // only after 600 ms with no further edits.
                StoryController controller = (StoryController) this.target;
                try {
                    if (controller.refreshTimer != null) {
                        controller.refreshTimer.cancel();
                    }
                    controller.refreshTimer = new Timer();
                    controller.refreshTimer.schedule(new DeferredTask(this, 0), 600);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 2:
                try {
                    ((EditOverlay) this.target).updateDashedPosition();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
            case 3:
                // Here view is the seconds input and target is the error label. A value of 5 or
                // more goes to BroadcastJBlockOptions.settings.type and hides the error. A smaller
                // value stores 5 and shows the error formatted with 5, so "3" stores 5 and "12"
                // stores 12. Non-numeric text changes nothing.
                TextView secondsInput = (TextView) this.view;
                try {
                    if (!AppUtils.isNumeric(secondsInput.getText().toString())) {
                        return;
                    }
                    int inputVal = Integer.parseInt(secondsInput.getText().toString());
                    TextView errorView = (TextView) this.target;
                    try {
                        if (inputVal >= 5) {
                            BroadcastJBlockOptions.settings.type = Integer.parseInt(secondsInput.getText().toString());
                            if (errorView.getVisibility() == View.VISIBLE) {
                                errorView.setVisibility(View.GONE);
                                return;
                            }
                            return;
                        }
                        BroadcastJBlockOptions.settings.type = 5;
                        errorView.setText(AppUtils.getString(R.string.jblock_options_min_seconds_error, Integer.valueOf(5)));
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    } catch (Exception e3) {
                        CrashReporter.instance.reportSafely(e3, true);
                        return;
                    }
                } catch (Exception e4) {
                    CrashReporter.instance.reportSafely(e4, true);
                    return;
                }
            case 4:
            case 5:
            case 6:
                return;
            case 7:
                // Uses the minimum-5 rule of mode 3 with the roles swapped. target is the dialog
                // whose restartSecondsView is read, view is the error label, and the value goes to
                // autoRestartConfig.seconds. The text comes from restartSecondsView, not from the
                // editable passed in.
                BroadcastCandyDialog dialog = (BroadcastCandyDialog) this.target;
                try {
                    if (!AppUtils.isNumeric(dialog.restartSecondsView.getText().toString())) {
                        return;
                    }
                    int inputVal2 = Integer.parseInt(dialog.restartSecondsView.getText().toString());
                    TextView errorView2 = (TextView) this.view;
                    try {
                        if (inputVal2 >= 5) {
                            dialog.autoRestartConfig.seconds = Integer.parseInt(dialog.restartSecondsView.getText().toString());
                            if (errorView2.getVisibility() == View.VISIBLE) {
                                errorView2.setVisibility(View.GONE);
                                return;
                            }
                            return;
                        }
                        dialog.autoRestartConfig.seconds = 5;
                        errorView2.setText(AppUtils.getString(R.string.jblock_options_min_seconds_error, Integer.valueOf(5)));
                        errorView2.setVisibility(View.VISIBLE);
                        return;
                    } catch (Exception e5) {
                        CrashReporter.instance.reportSafely(e5, true);
                        return;
                    }
                } catch (Exception e6) {
                    CrashReporter.instance.reportSafely(e6, true);
                    return;
                }
            case 8:
                try {
                    ((TextView) this.view).setText(((AppCompatEditText) this.target).getText().toString());
                    return;
                } catch (Exception e7) {
                    CrashReporter.instance.reportSafely(e7, true);
                    return;
                }
            default:
                // Completes the cancel done in onTextChanged by scheduling DeferredTask 600 ms
                // after the latest edit.
                GiphyPanel panel = (GiphyPanel) this.target;
                try {
                    if (panel.timer != null) {
                        panel.timer.cancel();
                    }
                    panel.timer = new Timer();
                    panel.timer.schedule(new DeferredTask(this, 10), 600);
                    return;
                } catch (Exception e8) {
                    CrashReporter.instance.reportSafely(e8, true);
                    return;
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (mode) {
            case 0:
                // i is where the replaced range starts and i2 is how many characters are about to
                // go, so only removals and replacements count. Spans overlapping [i, i + i2) are
                // queued. With i = 7 and i2 = 1, newStart is 8, and a span over 5..10 qualifies
                // because 5 < 8 and 10 > 7. Spans that only touch an edge are skipped.
                if (i2 > 0) {
                    int newStart = i + i2;
                    Spanned text2 = ((EditText) this.view).getEditableText();
                    ImageSpan[] spans = text2.getSpans(i, newStart, ImageSpan.class);
                    for (ImageSpan span : spans) {
                        int start = text2.getSpanStart(span);
                        int end = text2.getSpanEnd(span);
                        if (start < newStart && end > i) {
                            ((ArrayList) this.target).add(span);
                        }
                    }
                    return;
                }
                return;
            case 1:
                break;
            case 2:
                try {
                    // A null tag marks a field not yet edited. The first change sets the "hasText"
                    // tag and the light selection background, so later changes skip this block.
                    OverlayEditText input = (OverlayEditText) this.view;
                    if (input.getTag() == null) {
                        input.setTag("hasText");
                        input.setBackground(((EditOverlay) this.target).container.getContext().getDrawable(R.drawable.rounded_background_lightselection));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                return;
        }
    }
}
