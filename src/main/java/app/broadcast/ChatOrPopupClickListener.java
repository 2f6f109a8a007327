/*
 * One click handler with two modes picked by the constructor: kind 0 opens the group chat for a
 * group row and clears its unread badge, and kind 1 opens the diamond-to-coin conversion popup for
 * an activity. The fields hold different types in each mode and are cast back in onClick.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.base2.ActivityStack;
import base.ListenerCallback;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.profile.UpdateUserFragment;
import app.dialogs.NotificationCounter;
import app.util.CrashReporter;

public final class ChatOrPopupClickListener implements android.view.View.OnClickListener {
	public final int kind;
	public final Object group;
	public final Object owner;
	public final int unreadCount;
	public final Object badge;

	/**
	 * Popup mode: owner holds the activity that the conversion popup is shown on.
	 */
	public ChatOrPopupClickListener(BaseActivity activity, TextView badgeView, int unreadCount, TextView labelView) {
		this.kind = 1;
		this.owner = activity;
		this.badge = badgeView;
		this.unreadCount = unreadCount;
		this.group = labelView;
	}

	/**
	 * Group mode: group holds the adapter whose activity starts the chat, owner holds the group,
	 * and badge holds the row holder whose counter gets hidden.
	 */
	public ChatOrPopupClickListener(GroupListAdapter adapter, UserInfo groupInfo, int unreadCount, GroupRowViewHolder holder) {
		this.kind = 0;
		this.group = adapter;
		this.owner = groupInfo;
		this.unreadCount = unreadCount;
		this.badge = holder;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				GroupListAdapter adapter = (GroupListAdapter) this.group;
				UserInfo groupInfo = (UserInfo) this.owner;

				try {
					// Any ChatActivity that is already open is finished first, so the new chat
					// does not stack on top of an earlier one.
					ChatActivity chatActivity = ActivityStack.findActivityByClass(ChatActivity.class);
					if (chatActivity != null) {
						chatActivity.finish();
					}

					Intent intent = new Intent(adapter.activity, ChatActivity.class);
					intent.putExtra("GROUP", groupInfo);
					adapter.activity.startActivity(intent);
					int count = this.unreadCount;
					// A count of zero or less skips the badge update. For example, 3 unread
					// messages lower the global group-message count by 3, hide the badge and reset
					// the group's count and rank to 0.
					if (count > 0) {
						NotificationCounter.decrementCount("TYPE_GROUP_MESSAGE", (long) count);
						((GroupRowViewHolder) this.badge).messageCount.setVisibility(View.GONE);
						groupInfo.setCount(0);
						groupInfo.setRank(0);
					}

					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			default:
				try {
					UpdateUserFragment.getInstance().showDiamondConvertToCoinPopup((BaseActivity) this.owner, null, new ListenerCallback(this, 1));
				} catch (Throwable e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}

		}
	}
}
