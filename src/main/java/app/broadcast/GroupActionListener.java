/*
 * Click handler for the buttons of a group list row, with kind choosing the action. Kind 0 shows
 * the leave dialog and kind 1 the join request dialog. Kinds 2 and 3 open the members screen with
 * LOAD_TYPE M or R, kind 4 opens the owner's profile, and any other value opens the group screen.
 * The group or person goes through the shared HashMap held by CallbackTask.getInstance().owner
 * rather than through the intent. Exceptions are reported to CrashReporter and the click is then
 * dropped.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.GroupActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.UserInfo;

import java.util.HashMap;

import app.util.CallbackTask;
import app.util.CrashReporter;

public final class GroupActionListener implements android.view.View.OnClickListener {
	public final int kind;
	public final GroupListAdapter host;
	public final UserInfo group;

	/**
	 * One listener is made per button. A kind outside 0 to 4 falls through to the group screen.
	 */
	public GroupActionListener(GroupListAdapter host, UserInfo group, int kind) {
		this.kind = kind;
		this.host = host;
		this.group = group;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			case 0: {
				GroupActionListener listener = this;

				try {
					GroupListAdapter.showLeaveDialog(listener.host, listener.group);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			case 1: {
				GroupActionListener listener = this;

				try {
					GroupListAdapter.showJoinRequestDialog(listener.host, listener.group);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			case 2: {
				GroupActionListener listener = this;
				GroupListAdapter adapter = listener.host;

				try {
					Intent intent = new Intent(adapter.activity, GroupMembersActivity.class);
					((HashMap) CallbackTask.getInstance().owner).put("GROUP", listener.group);
					intent.putExtra("LOAD_TYPE", "M");
					adapter.activity.startActivity(intent);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			case 3: {
				GroupActionListener listener = this;
				GroupListAdapter adapter = listener.host;

				try {
					Intent intent = new Intent(adapter.activity, GroupMembersActivity.class);
					((HashMap) CallbackTask.getInstance().owner).put("GROUP", listener.group);
					// Same as kind 2, except that R is passed as the load type instead of M.
					intent.putExtra("LOAD_TYPE", "R");
					adapter.activity.startActivity(intent);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			case 4: {
				UserInfo groupInfo = this.group;
				GroupListAdapter adapter = this.host;

				try {
					Intent intent = new Intent(adapter.activity, ProfileActivity.class);
					// PROFILE_ID travels in the intent while the owner object goes through the
					// shared map under PERSON. A group with no owner throws here, and the
					// exception is reported.
					intent.putExtra("PROFILE_ID", groupInfo.getOwner().getBookingId());
					((HashMap) CallbackTask.getInstance().owner).put("PERSON", groupInfo.getOwner());
					adapter.activity.startActivity(intent);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			default: {
				GroupActionListener listener = this;
				GroupListAdapter adapter = listener.host;

				try {
					// Here the group is handed over only through the shared map; the intent
					// carries no extras.
					Intent intent = new Intent(adapter.activity, GroupActivity.class);
					((HashMap) CallbackTask.getInstance().owner).put("GROUP", listener.group);
					adapter.activity.startActivity(intent);
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
			}
		}
	}
}
