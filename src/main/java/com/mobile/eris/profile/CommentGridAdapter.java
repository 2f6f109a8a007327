/*
 * Renders one row per comment in a profile's comment grid, reusing row views through a
 * CommentViewHolder stored in each view's tag. Rows that handleSpecialRow claims keep their
 * collapsed defaults, and every other row is filled from a CommentItem and its author. The
 * author's rank picks the status icon, and a refunded author replaces the text with a
 * deleted-profile notice. The remove link appears only for guest sessions, the comment's own
 * author, or the account whose booking id equals the viewer's owner. The public activity and
 * viewer fields are expected to be set before rows are drawn, since the remove check reads
 * viewer.owner.
 */
package com.mobile.eris.profile;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.broadcast.ProfileListTask;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CommentItem;

/**
 * Rows are built in buildItemView, and getView only adds a last-resort catch around it.
 */
public final class CommentGridAdapter extends BaseItemAdapter {

	public BaseActivity activity;
	/**
	 * Its owner field is compared against the session's booking id to decide whether the current
	 * user may remove comments.
	 */
	public ProfileListTask viewer;

	public CommentGridAdapter(Object[] aList) {
		super(aList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			return buildItemView(convertView, position);
		} catch (Throwable ex) {
			// On any Throwable the crash is reported and null is returned instead of a row.
			CrashReporter.instance.reportSafely(ex, true);
		}
		return null;
	}

	public View buildItemView(View view, int position) {
		try {
			CommentViewHolder holder = null;
			// A null convertView means no recycled row exists, so the layout is inflated once and
			// its child views are cached in a new holder; recycled rows reuse the holder kept in
			// the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.comment_grid_item, null);
				holder = new CommentViewHolder();
				holder.content = (TextView) view.findViewById(R.id.textViewMsgContent);
				holder.nameView = (TextView) view.findViewById(R.id.textViewMsgName);
				ViewHelper.applyTextFix(holder.nameView);
				holder.statusIcon = (ImageView) view.findViewById(R.id.imageViewMsgPerStatus);
				holder.dateView = (TextView) view.findViewById(R.id.textViewMsgDate);
				holder.personIcon = (ImageView) view.findViewById(R.id.imageViewMsgPerson);
				holder.menuIcon = ((ImageView)view.findViewById(R.id.commentMenu));
				holder.actionLink = ((TextView)view.findViewById(R.id.msgActionLink));
				holder.actionContainer = ((LinearLayout)view.findViewById(R.id.msgActionLinkContainer));
				view.setTag(holder);
			} else {
				holder = (CommentViewHolder) view.getTag();
			}
			// These defaults are reset on every bind because recycled views keep the previous
			// row's line limit and action visibility.
			holder.content.setMaxLines(5);
			holder.actionContainer.setVisibility(View.GONE);
			// When handleSpecialRow returns true the row keeps the 5-line limit and hidden action
			// link set above.
			if (!handleSpecialRow(R.id.msg_grid_item, view, position)) {
				CommentItem item = (CommentItem) getItem(position);
				holder.item = item;
				holder.content.setMaxLines(30);
				if (item.getPerson() != null) {
					// Rank 1 shows the online icon, and any other rank shows the offline one.
					if (item.getPerson().getRank().equals(1)) {
						holder.statusIcon.setImageResource(R.drawable.icon_online);
					} else {
						holder.statusIcon.setImageResource(R.drawable.icon_offline);
					}
					holder.nameView.setText(AppUtils.formatUserLine(item.getPerson().getName(), item.getPerson().getAge(),item.getPerson().isVisible()));
					holder.dateView.setText(DateUtils.formatShortDate(item.getDate()));
					String content;
					content = item.getText();
					// For a refunded author the stored text is never shown, only the
					// deleted-profile string; otherwise the text is rendered as HTML.
					if(item.getPerson().isRefunded()) {
						holder.content.setText(AppUtils.getString(R.string.profile_deleted));
					} else {
						AppUtils.setHtmlText(holder.content, content, true, null);
					}
					// Any one of three cases shows the remove link: a guest account, the viewer
					// authored the comment, or the viewer's booking id equals viewer.owner.
					if(SessionState.DEFAULT.account.isGuestUser() || SessionState.DEFAULT.account.getBookingId().equals(item.getPerson().getBookingId()) ||
							SessionState.DEFAULT.account.getBookingId().equals(viewer.owner)) {
						holder.actionContainer.setVisibility(View.VISIBLE);
						holder.actionLink.setText(AppUtils.getString(R.string.general_remove));
						// Action code 0 is wired to the remove link and code 1 to the overflow
						// menu icon, and both listeners receive the holder so they act on the
						// row's current item.
						holder.actionLink.setOnClickListener(new CommentActionListener(this, holder, 0));
					}
					// The author's picture is requested with the small, circular image options.
					holder.menuIcon.setOnClickListener(new CommentActionListener(this, holder, 1));
					((ImageLoader) MainActivity.services.imageLoader).loadImage(item.getPerson(),"smallImage=true&circle=true",
						holder.personIcon, "circle");
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
		return view;
	}

	/**
	 * The two-argument form always forwards true as the third argument of the base setItems.
	 */
	@Override
	public void setItems(Object[] data, boolean staticOrder) {
		setItems(data, staticOrder, true);
	}

}
