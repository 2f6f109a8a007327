/*
 * Sends the chat input when Enter is pressed down. A message that contains the sticker path also
 * leaves text message mode and hides the soft keyboard.
 */
package app.broadcast;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ChatKeyListener implements View.OnKeyListener {
    public final BroadcastPanel controller;

    public ChatKeyListener(BroadcastPanel controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent e) {
        // Key-up events and other keys return false so normal handling goes on; the Enter
        // press-down is consumed by returning true.
        if (e.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        final BroadcastPanel controller = this.controller;
        String sendText = String.valueOf(controller.messageHintView.getText());
        // The text is sent before the sticker check, so plain and sticker messages are both sent.
        controller.sendMessage(sendText, false);
        if (sendText.contains("/img/stickers/grp1/")) {
            controller.stickerSent = true;
            // The sticker flag is set first, then text message mode is left with a null argument.
            controller.setTextMessageMode(null, false);
            InputMethodManager imm = (InputMethodManager) controller.activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(controller.messageHintView.getWindowToken(), 0);
        }
        return true;
    }
}
