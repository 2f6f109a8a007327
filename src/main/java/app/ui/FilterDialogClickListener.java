/*
 * Handles the buttons of the chat translator dialog. Each mode builds a UserProfile with
 * getOrCreateSettings and stores it as the message bundle's footer before calling submitSettings.
 * The modes differ in the second flag, in whether the spinner choices are copied in first, and in
 * whether the dialog closes. Every branch catches Throwable, so errors from the panel are
 * reported, not rethrown.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.eris.model.UserProfile;

public final class FilterDialogClickListener implements View.OnClickListener {
    /**
     * Mode 0 saves without closing. Mode 1 copies both spinner choices and then closes. Any other
     * value saves with the second flag false and closes.
     */
    public final int mode;
    public final ChatTranslatorPanel dialog;

    public FilterDialogClickListener(ChatTranslatorPanel panel, int mode) {
        this.mode = mode;
        this.dialog = panel;
    }

    @Override
    public final void onClick(View view) {
        ChatTranslatorPanel panel;
        switch(this.mode) {
            case 0:
                panel = this.dialog;

                try {
                    UserProfile settings = panel.getOrCreateSettings(true, true);
                    panel.chatState.messageBundle.setFooter(settings);
                    panel.submitSettings();
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                return;
            case 1:
                panel = this.dialog;

                try {
                    UserProfile settings = panel.getOrCreateSettings(true, true);
                    // A position of -1, AdapterView.INVALID_POSITION, means nothing is selected,
                    // and then a non-blank nickname already in the footer is kept. A selected
                    // label is mapped through languageCodes and stored as the nickname; the
                    // outgoing spinner fills the avatar the same way.
                    if (panel.incomingSpinner.getSelectedItemPosition() >= 0) {
                        settings.setNickname((String)panel.languageCodes.get(panel.incomingSpinner.getSelectedItem().toString()));
                    } else if (panel.chatState.messageBundle != null && panel.chatState.messageBundle.getFooter() != null && !AppUtils.isBlank(panel.chatState.messageBundle.getFooter().getNickname())) {
                        settings.setNickname(panel.chatState.messageBundle.getFooter().getNickname());
                    }

                    if (panel.outgoingSpinner.getSelectedItemPosition() >= 0) {
                        settings.setAvatar((String)panel.languageCodes.get(panel.outgoingSpinner.getSelectedItem().toString()));
                    } else if (panel.chatState.messageBundle != null && panel.chatState.messageBundle.getFooter() != null && !AppUtils.isBlank(panel.chatState.messageBundle.getFooter().getAvatar())) {
                        settings.setAvatar(panel.chatState.messageBundle.getFooter().getAvatar());
                    }

                    // Without a bundle, nothing is stored or submitted, yet the dialog still
                    // closes.
                    if (panel.chatState.messageBundle != null) {
                        panel.chatState.messageBundle.setFooter(settings);
                        panel.submitSettings();
                    }

                    panel.dialog.dismiss();
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                panel = this.dialog;

                try {
                    UserProfile settings = panel.getOrCreateSettings(true, false);
                    panel.chatState.messageBundle.setFooter(settings);
                    panel.submitSettings();
                    panel.dialog.dismiss();
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }

    }
}
