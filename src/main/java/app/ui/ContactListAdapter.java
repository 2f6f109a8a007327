package app.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.ChatRecord;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

public final class ContactListAdapter extends BaseItemAdapter {
	public ImageSpan checkedSpan;
	public ImageSpan uncheckedSpan;
	public BaseActivity baseActivity;
	
	/**
	 * Prefixes two spaces and puts the image span on the first one, so "Hi" becomes "  Hi" with
	 * the icon at index 0. Call it once, after the text is set; each further call prepends two
	 * more spaces.
	 */
	public final void applyStatusSpan(TextView view, boolean selected) {
		try {
			String text = "  " + view.getText();
			SpannableStringBuilder sb = new SpannableStringBuilder(text);

			if (selected) {
				sb.setSpan(checkedSpan, 0, 1, 0);
			} else {
				sb.setSpan(uncheckedSpan, 0, 1, 0);
			}

			view.setText(sb);
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public final View getView(int pos, View arg2, ViewGroup arg3) {
		View convertView = arg2;
		try {
			// On failure the error is reported and the incoming view is returned unchanged,
			// possibly null.
			convertView = bindContactView(arg2, pos);
		} catch (Throwable error) {
			CrashReporter.instance.reportSafely(error, true);
		}
		return convertView;
	}
	
	public final View bindContactView(View convertView, int pos) {
		ChatRecordViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_grid_item, null);
			holder = new ChatRecordViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.textViewMsgContent);
			holder.ageView = (TextView) convertView.findViewById(R.id.textViewMsgName);
			ViewHelper.applyTextFix(holder.ageView);
			holder.statusView = (TextView) convertView.findViewById(R.id.textViewMsgCount);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.imageViewMsgPerStatus);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textViewMsgDate);
			holder.photoView = (ImageView) convertView.findViewById(R.id.imageViewMsgPerson);
			holder.messageView = (TextView) convertView.findViewById(R.id.circledViewMsgCount);
			convertView.setTag(holder);
		} else {
			holder = (ChatRecordViewHolder) convertView.getTag();
		}

		// holder.user is set before the null check, so a row without a record or status keeps the
		// previous row's views but the new user.
		ChatRecord chatEntry = (ChatRecord) getItem(pos); holder.user = chatEntry;
		if(chatEntry==null	||	chatEntry.getStatus()==null){	return convertView;}
		
		// A null rank counts as offline.
		if (chatEntry.getStatus().getRank() != null && chatEntry.getStatus().getRank().intValue() == 1) {
			holder.avatarView.setImageResource(R.drawable.icon_online);
		} else {
			holder.avatarView.setImageResource(R.drawable.icon_offline);
		}

		// The badge shows ChatWindow's unread count for the receiver and is hidden at zero.
		int unread = ChatWindow.getUnreadCount(chatEntry.getReceiverId());
		if (unread > 0) {
			holder.messageView.setText(String.valueOf(unread));
			holder.messageView.setVisibility(View.VISIBLE);
		} else {
			holder.messageView.setVisibility(View.GONE);
		}

		// Shows unread plus total; for example, 2 and 10 show "12".
		holder.statusView.setText(String.valueOf(chatEntry.getUnreadCount() + chatEntry.getTotalCount()));

		holder.ageView.setText(AppUtils.formatDisplayName(chatEntry.getStatus().getName(), chatEntry.getStatus().getAge(), chatEntry.getStatus().isVisible()));

		if (chatEntry.getCreateTime() != null) {
			holder.distanceView.setText(DateUtils.formatShortDate(chatEntry.getCreateTime()));
		}

		String preview = AppUtils.getMessageText(chatEntry);
		AppUtils.setHtmlText(holder.nameView, preview,	 true, null);

		// Unread records get the highlight colour from baseActivity and the unchecked span. Read
		// ones get a transparent background and the checked span.
		if (chatEntry.getUnreadCount() > 0L) {
			convertView.setBackgroundColor(this.baseActivity.getResources().getColor(R.color.msg_unread));
			applyStatusSpan(holder.nameView, false);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			applyStatusSpan(holder.nameView, true);
		}

		((ImageLoader) com.mobile.eris.activity.MainActivity.imageHolder.loader).loadUserImage(chatEntry.getStatus(),
				"smallImage=true&circle=true", holder.photoView,
				"circle");

		this.applyItemState(chatEntry, convertView);
		
		return convertView;
	}

	public ContactListAdapter(Object[] arg) {
		super(arg);
	}
}
