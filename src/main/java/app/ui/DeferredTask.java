/*
 * Runnable bound to a ChatWindow. Each kind changes message state and then calls
 * persistMessages(true) followed by refreshAdapter. Kind 0 only saves and refreshes. Kind 1 sets
 * every record whose type is not "D" to "R". Other kinds redraw the member avatars, set the
 * adapter's group flag from groupMembers and reload its items before saving. Exceptions are
 * reported to CrashReporter.
 */
package app.ui;

import com.google.android.gms.common.util.CollectionUtils;

import app.base2.BaseItemAdapter;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.model.ChatRecord;

public final class DeferredTask
        implements Runnable {
    // selects which task runs
    public final int kind;
    public final ChatWindow screen;

    public DeferredTask(ChatWindow screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                {
                    ChatWindow chatWindow = this.screen;
                    try {
                        // In every kind, the refresh comes after the save.
                        chatWindow.persistMessages(true);
                        chatWindow.refreshAdapter();
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 1:
                {
                    ChatWindow chatWindow = this.screen;
                    try {
                        AppUtils.logAction(265);
                        Object[] objectArray = chatWindow.adapter.items;
                        // A null item array skips both the save and the refresh.
                        if (objectArray != null) {
                            int length = objectArray.length;
                            for (int i = 0; i < length; ++i) {
                                // Every item is cast to ChatRecord. An item of any other type
                                // throws and stops the loop, so records already changed are not
                                // saved.
                                ChatRecord chatRecord = (ChatRecord) objectArray[i];
                                // Only type "D" is kept. Every other type, including null, becomes
                                // "R".
                                if (!"D".equals(chatRecord.getType())) {
                                    chatRecord.setType("R");
                                }
                            }
                            chatWindow.persistMessages(true);
                            chatWindow.refreshAdapter();
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            default:
                {
                    ChatWindow chatWindow = this.screen;
                    try {
                        AppUtils.logAction(263);
                        // The member avatars are redrawn before isGroup is computed. A null or empty
                        // member list gives false.
                        chatWindow.updateAvatarRow();
                        BaseItemAdapter adapter = chatWindow.adapter;
                        // A null adapter skips the flag, the reload, the save and the refresh,
                        // although the avatars have already been redrawn.
                        if (adapter != null) {
                            // The adapter must be a ChatMessageAdapter. Any other type throws, and the
                            // error is reported.
                            ChatMessageAdapter chatAdapter = (ChatMessageAdapter) adapter;
                            chatAdapter.isGroup = !CollectionUtils.isEmpty(chatWindow.groupMembers);
                            chatAdapter.refreshItems();
                            chatWindow.persistMessages(true);
                            chatWindow.refreshAdapter();
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
        }
    }
}
