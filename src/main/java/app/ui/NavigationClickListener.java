/*
 * Click listener for a ChatWindow. Kind 0 scrolls to the position that ClickActionHandler kind 0
 * left in memberCount and then clears it, or scrolls to the last item if no valid position is
 * stored. Other kinds open ReadersDialog with the window's activity and group members.
 */
package app.ui;

import android.view.View;

import app.util.CrashReporter;

public final class NavigationClickListener
        implements View.OnClickListener {
    // selects which click behavior runs
    public final int kind;
    public final ChatWindow screen;

    public NavigationClickListener(ChatWindow chatWindow, int n) {
        this.kind = n;
        this.screen = chatWindow;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    ChatWindow chatWindow = this.screen;
                    int n = chatWindow.memberCount;
                    // For example, with memberCount 5 and 20 items, the list scrolls to 5 and
                    // memberCount resets to 0, so the next tap goes to item 19. A value of 0, or
                    // one outside the list, falls back to the last item.
                    if (n > 0 && n < chatWindow.adapter.getCount()) {
                        chatWindow.scrollToPosition(chatWindow.memberCount);
                        chatWindow.memberCount = 0;
                    } else {
                        // An empty adapter passes -1 here. This path has no catch.
                        chatWindow.scrollToPosition(chatWindow.adapter.getCount() - 1);
                    }
                    return;
                }
            default:
                try {
                    ReadersDialog membersDialog = ReadersDialog.instance;
                    ChatWindow chatWindow = this.screen;
                    membersDialog.showReaders(chatWindow.activity, chatWindow.groupMembers);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
        }
    }
}
