/*
 * Handles taps on the chat emoticon controls, with the behaviour chosen by which constructor was
 * used. Mode 0 switches between the keyboard and the emoticon or sticker panel; mode 1 selects the
 * sticker content. Both modes check checkVipPermission before opening anything and report any
 * exception to CrashReporter.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.res.ResourcesCompat;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class EmoticonButtonListener implements View.OnClickListener {

    public final int mode;

    public final ViewGroup view;
    public final ViewGroup container;
    public final ChatInputPanel chatFragment;
    public final ChatInputPanel fragment;

    /**
     * Both constructors store the same four values. Only the order of the last two parameters
     * differs, and that choice of overload alone sets mode 0 here and mode 1 in the other.
     */
    public EmoticonButtonListener(ChatInputPanel chatFragment, ViewGroup view, ViewGroup container, ChatInputPanel fragment) {
        this.mode = 0;
        this.chatFragment = chatFragment;
        this.view = view;
        this.container = container;
        this.fragment = fragment;
    }

    public EmoticonButtonListener(ChatInputPanel chatFragment, ViewGroup view, ChatInputPanel fragment, ViewGroup container) {
        this.mode = 1;
        this.chatFragment = chatFragment;
        this.view = view;
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public final void onClick(View ignored) {
        switch (this.mode) {
            case 0: {
                ViewGroup view = this.view;
                ChatInputPanel chatFragment = this.chatFragment;
                try {
                    // A non-null tag on the emoji button is taken to mean the panel is showing.
                    // The tap then closes it, refocuses the message box, raises the keyboard and
                    // restores the emotion icon. It also clears the tag, so the next tap takes the
                    // opening path.
                    if (chatFragment.emojiButton.getTag() != null) {
                        chatFragment.setPanelVisible(null, false);
                        chatFragment.messageEditText.requestFocus();
                        chatFragment.messageEditText.setFocusable(true);
                        InputMethodManager imm = (InputMethodManager) chatFragment.messageEditText.getContext().getSystemService("input_method");
                        imm.showSoftInput(chatFragment.messageEditText, 0);
                        chatFragment.emojiButton.setImageDrawable(ResourcesCompat.getDrawable(chatFragment.emoticonLayout.getResources(), R.drawable.icon_emotion, null));
                        chatFragment.emojiButton.setTag(null);
                    } else if (chatFragment.checkVipPermission()) {
                        if (chatFragment.visible) {
                            chatFragment.setPanelVisible(null, false);
                        } else if (view.getTag() != null || container.getTag() != null) {
                            Object tag = view.getTag();
                            ChatInputPanel chatFragment2 = this.fragment;
                            if (tag != null) {
                                chatFragment.pendingHelper.toggleEmoticonPanel(chatFragment2);
                            } else {
                                chatFragment.stickerHelper.setup(chatFragment2, null);
                            }
                        } else {
                            view.callOnClick();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            default:
                ViewGroup view2 = this.view;
                ChatInputPanel chatFragment3 = this.chatFragment;
                try {
                    // Mode 1 sets up stickers and retints the tabs only when view carries no tag.
                    // view is passed as both of the last two tab arguments.
                    if (chatFragment3.checkVipPermission() && view2.getTag() == null) {
                        chatFragment3.stickerHelper.setup(this.fragment, null);
                        ChatInputPanel.tintEmoticonTabs(this.container, view2, view2);
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return;
        }
    }
}
