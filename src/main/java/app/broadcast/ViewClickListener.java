/*
 * Handles two kinds of tap, fixed by the constructor that built the listener. Mode 0 opens a chat
 * message's profile view in a broadcast and may show its message menu. Mode 1 opens either the
 * Giphy dialog or a gift selection. The modes share fields, so podcast is a ChatMessage2 or a
 * Profile, and target is a View or a String.
 */
package app.broadcast;

import android.view.View;

import app.util.AppGlobals.ErrorReporter;

import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Profile;

import app.galrovex.GiftPagerAdapter;
import app.broadcast2.BroadcastController;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final boolean flag;
    public final View view;
    public final BaseModel podcast;
    public final String label;
    public final Object target;

    /**
     * In mode 0, target is the anchor for the menu, and label is kept but onClick never reads it.
     */
    public ViewClickListener(BroadcastController owner, ChatMessage2 podcast2, boolean flag, View view, View target, String str) {
        this.mode = 0;
        this.owner = owner;
        this.podcast = podcast2;
        this.flag = flag;
        this.view = view;
        this.target = target;
        this.label = str;
    }

    /**
     * In mode 1, flag picks the Giphy dialog, and target is the String passed to selectGift.
     */
    public ViewClickListener(GiftPagerAdapter owner, boolean flag, View view, Profile profile, String str, String str2) {
        this.mode = 1;
        this.owner = owner;
        this.flag = flag;
        this.view = view;
        this.podcast = profile;
        this.label = str;
        this.target = str2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                final BroadcastController controller = (BroadcastController)owner;
                try {
                    ((BroadcastPanel)controller.helper).showProfileView((ChatMessage2) this.podcast);
                    final boolean z = this.flag;
                    // The menu is shown only when flag is false and a view was given, and it is
                    // anchored on target with 80 and false.
                    if (!z && this.view != null) {
                        final BroadcastChatController panel = (BroadcastPanel)controller.helper;
                        controller.showMessageMenu((View) this.target, (ChatMessage2) this.podcast, false, 80);
                    }
                } catch (Exception e2) {
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;
            default:
                final GiftPagerAdapter adapter = (GiftPagerAdapter)owner;
                final boolean b = flag;
                try {
                    if (b) {
                        GiftPagerAdapter.showGiphyDialog(adapter);
                    } else {
                        adapter.owner.selectGift(view, (Profile) podcast, label, (String) target);
                    }
                } catch (Exception e3) {
                    ErrorReporter.instance.reportSafely(e3, true);
                }
                return;
        }
    }
}
