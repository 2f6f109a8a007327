/*
 * Acts on a tapped panel item tied to a chat message; the mode picks the action. Modes 0 and 1
 * both open the profile view for the message, and any other mode shows the face mask helper
 * anchored to the tapped view, passing true and 80 as the two extra arguments. Exceptions are
 * reported instead of thrown.
 */
package app.broadcast;

import android.view.View;

import com.mobile.eris.model.ChatMessage2;

import app.util.CrashReporter;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final BroadcastPanel owner;
    public final ChatMessage2 group;

    public ItemClickListener(BroadcastPanel owner, ChatMessage2 group, int i) {
        this.mode = i;
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    this.owner.showProfileView(this.group);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    this.owner.showProfileView(this.group);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                try {
                    this.owner.getFaceMaskHelper().show(view, this.group, true, 80);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
