/*
 * Runs one of three chat-input actions chosen by kind, all on the same ChatInputPanel: storing a
 * value from fetched chat info as chatMode, starting audio or video recording, or showing the
 * coin-filter title. Each branch reports exceptions through CrashReporter instead of throwing.
 */
package app.ui;

import android.widget.EditText;

import com.mobile.android.eris.R;

import tooltip.BannerPlacement;
import app.base2.ActivityStack;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final ChatInputPanel owner;

    public UiRunnable(ChatInputPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Only the y member of the fetched chat info is kept, as chatMode.
                    this.owner.chatMode = AppUtils.fetchChatInfo(this.owner.containerLayout).y;
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    // Event 261 is recorded before the tag check, so it is logged even when the
                    // tag is neither "AS" nor "VS" and nothing starts.
                    AppUtils.recordEvent(261);
                    // The mic button's tag chooses audio ("AS") or video ("VS") recording.
                    if ("AS".equals(this.owner.micButton.getTag())) {
                        this.owner.voiceRecorder.startAudio();
                        return;
                    } else if ("VS".equals(this.owner.micButton.getTag())) {
                        this.owner.voiceRecorder.startVideo(null, null);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
            default:
                try {
                    EditText messageInput = this.owner.messageEditText;
                    // With no message field the title appears as a snackbar on the top activity
                    // instead of a tooltip above the field.
                    if (messageInput != null) {
                        AppHelper.showTooltip(messageInput, AppUtils.getString(R.string.msg_filter_coin_title), BannerPlacement.TOP);
                    } else {
                        ActivityStack.getTopActivity().showSnackBar(AppUtils.getString(R.string.msg_filter_coin_title));
                    }
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                    return;
                }
        }
    }
}
