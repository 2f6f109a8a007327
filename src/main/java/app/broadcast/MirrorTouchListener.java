/*
 * Touch handler for three broadcast panel behaviours chosen by mode. Mode 0 focuses the message
 * input and opens the soft keyboard on press, mode 1 records the touch time and delegates to the
 * panel's touch handling, and any other mode activates message input on press.
 */
package app.broadcast;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.util.CrashReporter;
import app.util.DateUtils;

public final class MirrorTouchListener implements View.OnTouchListener {
    public final int mode;
    public final BroadcastPanel owner;

    public MirrorTouchListener(BroadcastPanel panel, int mode) {
        this.mode = mode;
        this.owner = panel;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                BroadcastPanel panel0 = this.owner;
                try {
                    // Only the initial press acts; moves and releases are ignored.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    panel0.inputFocusPending = false;
                    panel0.messageInput.requestFocus();
                    TextView input = panel0.messageInput;
                    ((InputMethodManager) panel0.activity.getSystemService("input_method")).showSoftInput(input, 0);
                    panel0.setTextMessageMode(null,true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                // Returns false even after handling, so the event is not consumed and continues
                // through the view's normal touch handling.
                return false;
            case 1:
                BroadcastPanel panel1 = this.owner;
                try {
                    // The time is recorded before delegating, even if the handling then throws.
                    panel1.lastTouchTime = DateUtils.currentTimeMillis();
                    // Only mode 1 can consume the event, through the panel's result; an exception
                    // there falls through to false.
                    return BroadcastPanel.handleTouchEvent(panel1, v, event);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
            default:
                BroadcastPanel panel2 = this.owner;
                try {
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }

                    BroadcastPanel.activateMessageInput(panel2);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
        }
    }
}
