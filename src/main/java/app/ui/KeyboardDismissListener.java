/*
 * Dismiss listener that, for kind 0 and the default, undoes a text-entry dialog's keyboard setup.
 * It shows the broadcast controls again, clears the edit text's focus, hides the soft keyboard and
 * removes the keyboard listeners from the live video view. Kind 0 reaches these through a
 * LiveVideoBroadcastActivity, and the default reaches them through a BroadcastWordGame. Kind 1
 * instead stops video playback of a chat message in a BroadcastChatAdapter. ShowHandler kinds 0
 * and 4 do the opposite setup when the dialog shows.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import app.broadcast.BroadcastChatAdapter;
import app.broadcast.game.BroadcastWordGame;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;

public final class KeyboardDismissListener
        implements DialogInterface.OnDismissListener {
    // selects which dismiss behavior runs
    public final int kind;
    /**
     * The fields are typed Object because kind 1 reuses them. In that kind, inputManager holds the
     * adapter, activity holds the message and editText holds the image view.
     */
    public final Object inputManager;
    public final Object activity;
    public final View editText;

    public KeyboardDismissListener(Object object, AppCompatEditText appCompatEditText, InputMethodManager inputMethodManager, int n) {
        this.kind = n;
        this.activity = object;
        this.editText = appCompatEditText;
        this.inputManager = inputMethodManager;
    }

    /**
     * This constructor is used only for kind 1.
     */
    public KeyboardDismissListener(BroadcastChatAdapter broadcastChatAdapter, ChatMessage2 chatMessage2, ImageView imageView) {
        this.kind = 1;
        this.inputManager = broadcastChatAdapter;
        this.activity = chatMessage2;
        this.editText = imageView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                {
                    AppCompatEditText editText = (AppCompatEditText) this.editText;
                    LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.activity;
                    try {
                        activity.broadcastController.controlsView.setVisibility(View.VISIBLE);
                        editText.clearFocus();
                        ((InputMethodManager) this.inputManager).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        activity.removeKeyboardListeners(R.id.live_video_view);
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 1:
                ((BroadcastChatAdapter) this.inputManager).stopVideoPlayback((ChatMessage2) this.activity, (ImageView) this.editText, true);
                return;
            default:
                {
                    AppCompatEditText editText = (AppCompatEditText) this.editText;
                    BroadcastWordGame game = (BroadcastWordGame) this.activity;
                    try {
                        game.controller.controlsView.setVisibility(View.VISIBLE);
                        editText.clearFocus();
                        ((InputMethodManager) this.inputManager).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        game.activity.removeKeyboardListeners(R.id.live_video_view);
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
        }
    }
}
