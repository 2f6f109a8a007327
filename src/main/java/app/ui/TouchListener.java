/*
 * Touch handler with two modes set by the constructor. Mode 0, for the chat input panel, closes
 * any open emoticon, photo or integrated panel on a finger-down. If one was closed, it gives focus
 * back to the message box and toggles the soft keyboard. Mode 1, for the broadcast panel, focuses
 * the text input, restyles its container and shows the keyboard on a finger-down. Both modes
 * return false, so the touched view still handles the event itself.
 */
package app.ui;

import app.base2.ActivityStack;
import app.broadcast.BroadcastPanel;
import app.util.CrashReporter;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mobile.android.eris.R;

public final class TouchListener implements View.OnTouchListener {

    public final int mode;
    public final View anchor;
    public final View input;
    public final Object owner;
    public final View extra;

    /**
     * In mode 0, anchor is the emoticon layout, input the photo layout and extra the integrated
     * layout. Mode 1 stores the EditText in input and the ImageView in extra.
     */
    public TouchListener(ChatInputPanel owner, View anchor, View input, View extra){
        this.mode = 0;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
        this.anchor = anchor;
    }

    public TouchListener(BroadcastPanel owner, EditText editText, View anchor, ImageView extra){
        this.mode = 1;
        this.owner = owner;
        this.input = editText;
        this.extra = extra;
        this.anchor = anchor;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                int visibility2;
                boolean changed;
                try {
                    // Only ACTION_DOWN is handled; moves and releases pass straight through.
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    visibility2 = this.anchor.getVisibility();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return false;
                }
                try {
                    ChatInputPanel chatFragment = (ChatInputPanel) owner;
                    View photoLayout = input;
                    View integratedLayout = extra;

                    changed = false;
                    // Each of the three panels is checked separately, so several open panels are
                    // all closed by one touch. Visibility 0 is View.VISIBLE.
                    if (visibility2 == 0) {
                        chatFragment.setPanelVisible(R.id.chat_emotion_layout, false);
                        changed = true;
                    }

                    if (photoLayout.getVisibility() == View.VISIBLE) {
                        chatFragment.setPanelVisible(R.id.chat_photo_layout, false);
                        changed = true;
                    }
                    if (integratedLayout.getVisibility() == View.VISIBLE) {
                        chatFragment.setPanelVisible(R.id.chat_integrated_layout, false);
                        changed = true;
                    }
                    // The keyboard is toggled only when a panel was actually closed. A touch with
                    // no panel open leaves the keyboard alone.
                    if (changed) {
                        chatFragment.messageEditText.requestFocus();
                        chatFragment.messageEditText.setFocusable(true);
                        InputMethodManager inputMethodManager = (InputMethodManager) ActivityStack.getTopActivity().getSystemService("input_method");
                        inputMethodManager.toggleSoftInput(2, 0);
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return false;
            default:
                BroadcastPanel panel = (BroadcastPanel) owner;
                EditText editText = (EditText) input;
                try {
                    // The pending-focus flag is cleared on every event, including moves and
                    // releases, before the ACTION_DOWN check.
                    panel.inputFocusPending = false;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                        BroadcastPanel.updateInputContainerStyle(panel, true, anchor, editText, (ImageView) extra);
                        InputMethodManager inputMethodManager = (InputMethodManager) panel.activity.getSystemService("input_method");
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
        }
    }
}
