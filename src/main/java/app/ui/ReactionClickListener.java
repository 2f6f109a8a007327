/*
 * Handles two clicks inside the reaction emoji dialog. Kind 0 builds and shows a full-width text
 * entry dialog with the soft keyboard. It stores the dialog on the ReactionEmojiDialog and wires
 * the send button to ActionClickListener2. Any other kind opens the first link found in the
 * dialog's message, unless that message is a reply.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class ReactionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Provides the context, the message and the alertDialog field that kind 0 fills.
     */
    public final ReactionEmojiDialog owner;

    public ReactionClickListener(ReactionEmojiDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ReactionEmojiDialog controller = this.owner;
                BaseActivity context = controller.context;
                try {
                    // Only a LiveVideoBroadcastActivity context gets the typing dialog. Any other
                    // context returns without doing anything.
                    if (context instanceof LiveVideoBroadcastActivity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PopupDialogFullOnKeyboard);
                        LayoutInflater inflater = context.getLayoutInflater();
                        View layout = inflater.inflate(R.layout.reaction_text_typing_view, null);

                        ImageView sendMsg = (ImageView) layout.findViewById(R.id.reaction_text_send_msg);
                        AppCompatEditText edittext = (AppCompatEditText) layout.findViewById(R.id.reaction_text_edittext);
                        Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        InputMethodManager imm = (InputMethodManager) service;
                        LiveVideoBroadcastActivity liveActivity = (LiveVideoBroadcastActivity) context;

                        edittext.addTextChangedListener(new TextChangeWatcher(0));

                        // The send button gets the controller, the edit text and the live
                        // activity, so sending can read the typed text and act on the broadcast.
                        sendMsg.setOnClickListener(new ActionClickListener2(controller, 2, edittext, liveActivity));

                        builder.setView(layout);
                        // The new dialog replaces whatever the controller's alertDialog field held
                        // before.
                        controller.alertDialog = builder.create();
                        Window window = controller.alertDialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        // The window spans the full width, takes only the height of its content
                        // and sits centred.
                        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        wlp.gravity = Gravity.CENTER;
                        controller.alertDialog.getWindow().setAttributes(wlp);
                        // Clearing these two flags lets the dialog window take focus and input
                        // method focus, so the soft keyboard can open for the edit text.
                        controller.alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // ADJUST_RESIZE shrinks the window when the keyboard appears instead of
                        // letting the keyboard cover it.
                        controller.alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        controller.alertDialog.setOnDismissListener(new KeyboardDismissListener(liveActivity, edittext, imm, 0));

                        controller.alertDialog.setOnShowListener(new ShowHandler(liveActivity, 0));

                        // Focus is requested before show, so the edit text already has focus when
                        // the window appears.
                        edittext.requestFocus();
                        controller.alertDialog.show();
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            default:
                ReactionEmojiDialog controller2 = this.owner;
                try {
                    // Replies are skipped. For other messages, a null result from extractUrl opens
                    // nothing.
                    if (controller2.message.getReplyTarget() == null) {
                        String url = AppUtils.extractUrl(controller2.message.getText(), true);
                        if (url != null) {
                            AppUtils.openUrl(url, null, null);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                break;
        }
    }
}
