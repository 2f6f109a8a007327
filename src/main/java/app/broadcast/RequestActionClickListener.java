/*
 * Handles the three buttons on a group member request row, chosen by the action code: 0 approves,
 * 1 rejects and any other value removes the member. Each calls GroupMembersAdapter.removeMember
 * with the adapter, the GroupMember and the matching command word. Each call is wrapped, so an
 * exception is reported instead of reaching the click dispatcher.
 */
package app.broadcast;

import android.view.View;

import com.mobile.eris.model.GroupMember;

import app.util.CrashReporter;

public final class RequestActionClickListener implements View.OnClickListener {
    public final int action;
    public final GroupMembersAdapter owner;
    public final GroupMember request;

    /**
     * The action code is fixed per button when the listener is built.
     */
    public RequestActionClickListener(GroupMembersAdapter ownerOuter, GroupMember request, int i) {
        this.action = i;
        this.owner = ownerOuter;
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    GroupMembersAdapter.removeMember(this.owner, this.request, "approve");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    GroupMembersAdapter.removeMember(this.owner, this.request, "reject");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                try {
                    GroupMembersAdapter.removeMember(this.owner, this.request, "remove");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
