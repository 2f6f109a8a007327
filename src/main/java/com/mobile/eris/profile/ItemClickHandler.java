/*
 * Routes a tap on a grid item to the right screen, based on the mode given at construction, and
 * casts the shared grid controller to the type that mode expects. Every branch first offers the
 * tap to the controller's handleItemLongClick and stops if that returns true. A tapped person
 * other than the current user opens ProfileActivity with the profile id in the intent and the
 * person object placed in the shared CallbackTask params under "PERSON". The search mode also
 * routes marker rows to upgrade screens and story entries to the story viewer.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.base2.BaseGridController;
import app.broadcast.GroupLoadTask;
import app.broadcast.ProfileListTask;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.model.Transfer;

import java.util.HashMap;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
	public final BaseGridController host;
	/**
	 * 1 expects a ProfileSearchTask, 0 a ProfileListTask, 2 a VisitorsFragment, and any other
	 * value a GroupLoadTask; a mismatched controller fails the cast and is reported by the
	 * branch's catch.
	 */
	public final int mode;
	public final MainActivity activity;

	public ItemClickHandler(BaseGridController controller, MainActivity act, int type) {
		mode = type;
		host = controller;
		activity = act;
	}


	@Override
	public void onItemClick(AdapterView arg0, View view, int position, long arg3) {
		BaseGridController inst = host;
		BaseActivity act = activity;

		// The default branch sits before case 0 but still only handles modes other than 0, 1 and
		// 2.
		switch (mode) {
			case 1:
				ProfileSearchTask inst1 = (ProfileSearchTask) inst;
				try {
					if (!inst1.handleItemLongClick(view, position)) {
						BaseModel obj = (BaseModel) inst1.adapter.getItem(position);
						if (obj instanceof Booking) {
							Booking b = (Booking) obj;
							// A booking id of -1 marks a row that is not a real profile; such a
							// row goes to the rank checks below, which send rank 0 to VipActivity
							// and rank 1 to BoostUpProfileActivity.
							if (b != null && !Long.valueOf(-1L).equals((b.getBookingId()))) {
								Intent i;
								ImageView eb = (ImageView) view
										.findViewById(R.id.imageProfileView);
								// Tapping your own profile in search results does nothing.
								if (!AppHelper.isCurrentUser(b.getBookingId())) {
									i = new Intent(
											act,
											ProfileActivity.class);
									i.putExtra("PROFILE_ID", b.getBookingId());
									// The tapped image view's current pixel size is passed along
									// with the profile id.
									i.putExtra("WIDTH", eb.getWidth());
									i.putExtra("HEIGHT", eb.getHeight());
									i.putExtra("fromSearchResults", "true");
									((HashMap) CallbackTask.getInstance().params).put("PERSON",
											b);
									act.startActivity(i);
								}
							} else if (b.getRank() != null) {
								if (b.getRank() == 0) {
									act.startActivity(new Intent(act, VipActivity.class));
								} else if (b.getRank() == 1) {
									act.startActivity(new Intent(act,
											BoostUpProfileActivity.class));
								}
							}
						} else if (obj instanceof Order) {
							// Story groups are built from the adapter's items only on the first
							// tap, then reused for later taps.
							if (inst1.storyList == null) {
								inst1.storyList = ProfileSearchTask.buildStoryGroups(inst1.adapter.items);
							}
							inst1.openStories(null, position, true);
						}
					}
				} catch (Throwable ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
				break;
			default:
				GroupLoadTask fragment = (GroupLoadTask) inst;
				try {
					// Group rows hold Transfer items, and the person opened is the one returned by
					// getMethod.
					if (!fragment.handleItemLongClick(view, position)) {
						Transfer item = (Transfer) fragment.adapter.getItem(position);
						Long userId = item.getMethod().getBookingId();
						if (!AppHelper.isCurrentUser(userId)) {
							Intent i = new Intent(act,
									ProfileActivity.class);
							i.putExtra("PROFILE_ID", userId);
							((HashMap) CallbackTask.getInstance().params).put("PERSON",
									item.getMethod());
							act.startActivity(i);
						}
						// The adapter is refreshed after every tap that reaches this point,
						// including taps on the current user.
						fragment.adapter.notifyDataSetChanged();
					}
				} catch (Throwable ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
				break;
			case 0:
				ProfileListTask comm = (ProfileListTask) inst;
				try {
					if (!comm.handleItemLongClick(view, position)) {
						// Items that are not CommentItem, such as special rows, are ignored.
						if (comm.adapter.getItem(position) instanceof CommentItem) {
							Long userId = ((CommentItem) comm.adapter.getItem(position)).getPerson()
									.getBookingId();
							if (!AppHelper.isCurrentUser(userId)) {
								Intent i = new Intent(act,
										ProfileActivity.class);
								i.putExtra("PROFILE_ID", userId);
								((HashMap) CallbackTask.getInstance().params).put("PERSON",
										((CommentItem) comm.adapter.getItem(position))
												.getPerson());
								act.startActivity(i);
							}
							comm.adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case 2:
				VisitorsFragment activityx = (VisitorsFragment) inst;
				try {
					if (!activityx.handleItemLongClick(view, position)) {
						// Visitor rows open the booking attached to the OrderItem.
						if (activityx.adapter.getItem(position) instanceof OrderItem) {
							Long userId = ((OrderItem) activityx.adapter.getItem(position))
									.getBooking().getBookingId();
							if (!AppHelper.isCurrentUser(userId)) {
								Intent i = new Intent(act,
										ProfileActivity.class);
								i.putExtra("PROFILE_ID", userId);

								((HashMap) CallbackTask.getInstance().params).put("PERSON",
										((OrderItem) activityx.adapter
												.getItem(position))
												.getBooking());
								act.startActivity(i);
							}
							activityx.adapter.notifyDataSetChanged();
						}
					}
				} catch (Throwable ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
				break;
		}
	}
}
