/*
 * Provides one adapter whose rows depend on kind. Kind 0 is a photo grid with a leading add cell
 * driven by a ChatPhotoController. Kind 1 shows message rows, kind 2 shows plain text rows for a
 * LocationSelectorActivity, and any other kind shows gift rows with accept and reject actions.
 * kind is fixed at construction, and the second constructor forces 2. The adapter also handles
 * request code 61, showing a progress string and clearing the account's recent list on success.
 * getView reports errors to CrashReporter and returns whatever view it has built so far.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LocationSelectorActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.galrovex.GiftViewHolder;
import app.galrovex.PersonActionListener;
import app.call.ActionClickListener;
import app.call.ClickDispatcher;
import app.call.SortComparator;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import pl.droidsonroids.gif.GifImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiGridAdapter extends BaseItemAdapter implements ResponseHandler {
	/**
	 * Selects the branch taken in both setItems overloads and in getView.
	 */
	public final int kind;
	/**
	 * Its type depends on kind: a ChatPhotoController for 0, an ActionClickListener for 1 and a
	 * LocationSelectorActivity for 2.
	 */
	public Object target;

	public MultiGridAdapter(Object[] arg1, int kind) {
		super(arg1);
		this.kind = kind;
	}

	public MultiGridAdapter(Object[] arg, LocationSelectorActivity target) {
		super(arg);
		this.kind = 2;
		this.target = target;
	}

	/**
	 * Copies every element after index 0; for example, [a, b, c] gives [b, c]. A null array or one
	 * of length 0 or 1 is returned unchanged, so a single element is kept.
	 */
	public static Object[] withoutFirst(Object[] original) {
		if (original != null && original.length > 1) {
			Object[] trimmed = new Object[original.length - 1];
			for (int i = 1; i < original.length; i++) trimmed[i - 1] = original[i];
			return trimmed;
		}
		return original;
	}

	@Override
	public void setItems(Object[] arg2) {
		// For kind 0 the array is one longer than the input, with -1L in slot 0. For example, 3
		// photos give length 4, and null input gives just [-1L].
		switch (kind) {
			case 0: {
				// slot 0 is the placeholder entry, the photos follow it
				int len = arg2 != null ? arg2.length + 1 : 1;
				Object[] arr = new Object[len];
				arr[0] = -1L;

				for (int i = 1; i < len; i++) {
					Object tmp = arg2[i - 1];
					arr[i] = (tmp);
				}

				items = arr;
				if (arr.length > 0) {
					// Only ProfilePhoto items are collected, so the Long placeholder is skipped
					// and stays at index 0.
					List<ProfilePhoto> photos = new ArrayList<>();
					for (Object item : arr) {
						if (item instanceof ProfilePhoto) {
							photos.add((ProfilePhoto) item);
						}
					}

					Collections.sort(photos, new SortComparator(4));

					// The sorted photos overwrite the array starting at index 1, right after the
					// placeholder.
					int index = 1;
					for (ProfilePhoto photo : photos) {
						arr[index++] = (photo);
					}
				}
			}
			break;
			default:
				super.setItems(arg2);
		}
	}

	@Override
	public void setItems(Object[] arg1, boolean arg2) {
		// Kind 1 routes through applyItems with a third argument of true; all other kinds use the
		// base behaviour.
		switch (kind) {
			case 1:
				this.applyItems(arg1, arg2, true);
				break;
			default:
				super.setItems(arg1, arg2);
		}
	}


	@Override
	public final View getView(int pos, View arg2, ViewGroup arg3) {
		MainActivity mainActivity = (MainActivity) this.activity;
		View convertView = arg2;

		switch (kind) {
			case 0: {
				PhotoItemHolder holder;
				try {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.chat_photo_grid_item, null);
						holder = new PhotoItemHolder();
						holder.thumbnail = (ImageView) convertView.findViewById(R.id.chat_photo);
						holder.thumbnailBadge = (ImageView) convertView.findViewById(R.id.chat_photo_selected);
						holder.overlayIcon = (ImageView) convertView.findViewById(R.id.chat_edit_photo);
						holder.labelCheckBox = (LabelWithCheckBox) convertView.findViewById(R.id.msg_photo_apply_filter);
						// The holder is stored under a keyed tag, which leaves room for the
						// position tag stored later on the same view.
						convertView.setTag(R.id.chat_photo, holder);
					} else {
						holder = (PhotoItemHolder) convertView.getTag(R.id.chat_photo);
					}
				} catch (Throwable err) {
					CrashReporter.instance.reportSafely(err, true);
					break;
				}

				ChatPhotoController controller = (ChatPhotoController) this.target;
				try {
					lable:
					{
						if (controller != null && controller.photoGrid != null) {
							Point screenSize = AppUtils.getScreenSize(convertView.getContext());
							// Cells are sized from the screen width divided by the column count,
							// with a height 1.2 times the width. For example, 1080 / 3 gives 360
							// by 432. The layout is only rewritten when neither dimension already
							// equals the column width.
							int columnWidth = screenSize.x / controller.photoGrid.getNumColumns();
							FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
							if (columnWidth != layoutParams.width && columnWidth != layoutParams.height) {
								layoutParams.width = columnWidth;
								layoutParams.height = Math.round(columnWidth * 1.2f);
								holder.thumbnail.setLayoutParams(layoutParams);
							}
						}

						// Recycled views keep their old icon state, so all three overlays are
						// hidden before each bind.
						holder.thumbnailBadge.setVisibility(View.GONE);
						holder.overlayIcon.setVisibility(View.GONE);
						holder.labelCheckBox.setVisibility(View.GONE);

						// Stores the row position on the view under its own key.
						convertView.setTag(R.id.chat_photo_selected, pos);

						// Position 0 is the placeholder slot, which the controller renders as its
						// add button; no photo binding happens for it.
						if (pos == 0) {
							if (controller != null) controller.updateAddButton(holder.thumbnail, holder.labelCheckBox, convertView);
							break lable;
						}

						convertView.setOnClickListener(controller.openListener);

						holder.thumbnail.setSelected(true);
						holder.thumbnail.setPadding(0, 0, 0, 0);

						Booking tmp = new Booking();
						ProfilePhoto photo = (ProfilePhoto) this.getItem(pos);

						// The image is requested through a Booking carrying the current user's id
						// as booking id and the photo id as parent id.
						tmp.setBookingId(SessionState.DEFAULT.account.getUserId());
						tmp.setParentId(photo.getId());

						((ImageLoader) mainActivity.imageHolder.loader).loadUserImage(tmp,
								"mobileApp=true", holder.thumbnail);

						// Clears any listener left over from a recycled cell before it may be set
						// again.
						holder.overlayIcon.setOnClickListener(null);

						// A rating of "A" shows the adult icon. A selected photo then shows only
						// its badge and gets no edit icon.
						if ("A".equals(photo.getRating())) {
							holder.overlayIcon.setImageResource(R.drawable.icon_adult_photo);
							holder.overlayIcon.setVisibility(View.VISIBLE);
						}

						if (controller.selectedIds.contains(photo.getId())) {
							holder.thumbnailBadge.setVisibility(View.VISIBLE);
							break lable;
						}

						// Unselected photos not rated "A" get an edit icon, green when the source
						// is "A" and red otherwise, wired to a ClickDispatcher with code 8.
						if (!"A".equals(photo.getRating())) {
							if (!"A".equals(photo.getSource())) {
								holder.overlayIcon.setImageResource(R.drawable.icon_edit_photo_red);
							} else {
								holder.overlayIcon.setImageResource(R.drawable.icon_edit_photo_green);
							}
							holder.overlayIcon.setVisibility(View.VISIBLE);
							holder.overlayIcon.setOnClickListener(new ClickDispatcher(this, photo, 8));
						}
					}
				} catch (Throwable err) {
					CrashReporter.instance.reportSafely(err, true);
				}
				break;
			}
			case 1: {
				try {
					MessageViewHolder holder;
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.msg_grid_item, null);
						holder = new MessageViewHolder();
						holder.contentView = (TextView) convertView.findViewById(R.id.textViewMsgContent);
						holder.nameView = (TextView) convertView.findViewById(R.id.textViewMsgName);
						ViewHelper.applyTextFix(holder.nameView);
						TextView dummy = (TextView) convertView.findViewById(R.id.textViewMsgCount);
						holder.statusIcon = (ImageView) convertView.findViewById(R.id.imageViewMsgPerStatus);
						holder.dateView = (TextView) convertView.findViewById(R.id.textViewMsgDate);
						holder.personIcon = (ImageView) convertView.findViewById(R.id.imageViewMsgPerson);
						holder.actionLink = (TextView) convertView.findViewById(R.id.msgActionLink);
						holder.actionLinkContainer = (LinearLayout) convertView.findViewById(R.id.msgActionLinkContainer);
						// This limit is applied only on inflation; the bind step below sets 5 on
						// every pass, so 5 is what shows.
						holder.contentView.setMaxLines(6);
						convertView.setTag(holder);
					} else {
						holder = (MessageViewHolder) convertView.getTag();
					}

					holder.contentView.setMaxLines(5);
					holder.actionLinkContainer.setVisibility(View.GONE);
					// When the base class handles this position itself, no chat record is bound.
					if (handleSpecialRow(R.id.msg_grid_item, convertView, pos)) break;

					ChatRecord chatEntry = (ChatRecord) getItem(pos);

					// Only a rank equal to 1 shows the online icon; any other value shows offline.
					if (chatEntry.getStatus().getRank().equals(1))
						holder.statusIcon.setImageResource(R.drawable.icon_online);
					else
						holder.statusIcon.setImageResource(R.drawable.icon_offline);

					holder.nameView.setText(AppUtils.formatDisplayName(chatEntry.getStatus().getName(), chatEntry.getStatus().getAge(), chatEntry.getStatus().isVisible()));
					holder.dateView.setText(DateUtils.formatShortDate(chatEntry.getCreateTime()));

					String content;
					ActionClickListener handler;

					// Refunded records show the profile-deleted text instead of their content.
					if (chatEntry.getStatus().isRefunded()) {
						holder.contentView.setText(AppUtils.getString(R.string.profile_deleted));
					} else {
						content = chatEntry.getContent();
						// Content is cut before the first "<a", so "Hi <a ...>" becomes "Hi ". If
						// class='viewSettings' appears anywhere, the reset-settings link is also
						// shown, wired to target.
						if (content != null && content.indexOf("<a") != -1) {
							if (content.indexOf("class='viewSettings'") != -1) {
								holder.actionLinkContainer.setVisibility(View.VISIBLE);
								holder.actionLink.setText(AppUtils.getString(R.string.user_setting_reset_all));
								handler = (ActionClickListener) this.target;
								holder.actionLink.setOnClickListener(handler);
							}
							content = content.substring(0, content.indexOf("<a"));
						}
						AppUtils.setHtmlText(holder.contentView, content, false, null);
					}

					convertView.setBackgroundColor(Color.TRANSPARENT);
					((ImageLoader) mainActivity.imageHolder.loader).loadUserImage(chatEntry.getStatus(), "smallImage=true&circle=true", holder.personIcon, "circle");
					// Runs the base per-item state step after binding.
					this.applyItemState(chatEntry, convertView);
				} catch (Throwable err) {
					CrashReporter.instance.reportSafely(err, true);
				}
				break;
			}
			case 2: {
				AppCompatActivity ctx = (LocationSelectorActivity) this.target;

				try {
					// A new TextView is built on every call and the recycled view is ignored. If
					// this throws, the incoming view is returned instead.
					TextView tv = new TextView(ctx);
					int padding = AppUtils.dpToPx(tv.getContext(), 7);
					tv.setPadding(padding, padding, padding, padding);
					tv.setTextColor(ctx.getResources().getColor(R.color.colorBlue));

					Object obj = this.getItem(pos);
					// The item is shown by path, name or city name depending on its type, and is
					// stored as the view's tag. Items of any other type give an empty label.
					if (obj instanceof com.mobile.eris.model.Rule) {
						com.mobile.eris.model.Rule tmp = (com.mobile.eris.model.Rule) obj;
						tv.setText(tmp.getPath());
						tv.setTag(tmp);

					} else if (obj instanceof com.mobile.eris.model.NamedEntry) {
						com.mobile.eris.model.NamedEntry named = (com.mobile.eris.model.NamedEntry) obj;
						tv.setText(named.getName());
						tv.setTag(named);

					} else if (obj instanceof com.mobile.eris.model.CityModel) {
						com.mobile.eris.model.CityModel city = (com.mobile.eris.model.CityModel) obj;
						tv.setText(city.getCityName());
						tv.setTag(city);
					}

					convertView = tv;
				} catch (Throwable error) {
					CrashReporter.instance.reportSafely(error, true);
				}
				break;
			}
			default: {
				try {
					ChatRecord tmp = (ChatRecord) this.getItem(pos);
					GiftViewHolder holder;

					if (convertView == null) {
						convertView = inflater.inflate(R.layout.gift_grid_item, null);
						holder = new GiftViewHolder();
						holder.personImage = (ImageView) convertView.findViewById(R.id.gift_person_img);
						holder.giftImage = (GifImageView) convertView.findViewById(R.id.gift_img);
						holder.personName = (TextView) convertView.findViewById(R.id.gift_person_name);
						ViewHelper.applyTextFix(holder.personName);
						holder.personLocation = (TextView) convertView.findViewById(R.id.gift_person_location);
						holder.dateView = (TextView) convertView.findViewById(R.id.gift_date);
						holder.sendView = (TextView) convertView.findViewById(R.id.gift_send);
						holder.msgView = (TextView) convertView.findViewById(R.id.gift_msg);
						holder.acceptAction = (TextView) convertView.findViewById(R.id.gift_action_accept);
						holder.rejectAction = (TextView) convertView.findViewById(R.id.gift_action_reject);
						convertView.setTag(holder);
					} else {
						holder = (GiftViewHolder) convertView.getTag();
					}

					convertView.setBackgroundColor(Color.TRANSPARENT);

					// A null create time shows an empty string; otherwise the time is converted to
					// local time and formatted as day/month/year hour:minute.
					holder.dateView.setText(tmp.getCreateTime() == null ? "" :
							DateUtils.formatDate(DateUtils.toLocalTime(tmp.getCreateTime()), "dd/MM/yyyy HH:mm", null));

					holder.personName.setText(AppUtils.formatDisplayName(
							tmp.getStatus().getName(), tmp.getStatus().getAge(), tmp.getStatus().isVisible()));

					AppUtils.setHtmlText(holder.msgView, tmp.getContent(), true, null);

					// The location line joins the note and the subtitle. For example, note "Paris"
					// and subtitle "France" give "Paris, France", and either one alone is shown by
					// itself.
					holder.personLocation.setText("");
					if (!AppUtils.isEmptyText(tmp.getStatus().getNote()))
						holder.personLocation.setText(tmp.getStatus().getNote());

					if (!AppUtils.isEmptyText(tmp.getStatus().getSubtitle())) {
						if (AppUtils.isEmptyText(tmp.getStatus().getNote()))
							holder.personLocation.setText(tmp.getStatus().getSubtitle());
						else
							holder.personLocation.setText(holder.personLocation.getText() + ", " + tmp.getStatus().getSubtitle());
					}

					String url1 = AppHelper.getStoredBaseUrl() + "/img/gifts/" + tmp.getTitle();
					// Titles containing ".gif" load as animated images; all others load as
					// bitmaps.
					if (tmp.getTitle() != null && tmp.getTitle().contains(".gif") == true) {
						((ImageLoader) mainActivity.imageHolder.loader).loadGif(url1, holder.giftImage);
					} else {
						((ImageLoader) mainActivity.imageHolder.loader).loadImage(url1, holder.giftImage, "loadAsBitmap");
					}

					((ImageLoader) mainActivity.imageHolder.loader).loadUserImage(tmp.getStatus(), "smallImage=true&circle=true", holder.personImage, "circle");

					// Listener codes are 0 for the person image, 1 for send, 2 for accept and 3
					// for reject.
					holder.personImage.setOnClickListener(new PersonActionListener(this, tmp, 0));
					holder.sendView.setOnClickListener(new PersonActionListener(this, tmp, 1));

					// Accept and reject are offered only while the record has no update time.
					if (tmp.getUpdateTime() == null) {
						holder.acceptAction.setVisibility(View.VISIBLE);
						holder.rejectAction.setVisibility(View.VISIBLE);
						holder.acceptAction.setOnClickListener(new PersonActionListener(this, tmp, 2));
						holder.rejectAction.setOnClickListener(new PersonActionListener(this, tmp, 3));
					} else {
						holder.acceptAction.setVisibility(View.GONE);
						holder.rejectAction.setVisibility(View.GONE);
					}

					this.applyItemState(tmp, convertView);
				} catch (Throwable error) {
					CrashReporter.instance.reportSafely(error, true);
				}
				break;
			}
		}

		return convertView;
	}

	@Override
	public String onPreExecute(MainActivity mainActivity, int arg2, Object... arg3) {
		// Returns the reset-settings progress text only for request code 61; other codes return
		// null.
		return arg2 == 61 ? AppUtils.getString(R.string.server_settings_reset) : null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int arg2, ServerResponse arg3) {
		// Only a successful response to code 61 clears the recent list, and only when that list
		// exists.
		if (arg2 == 61 && arg3.isSuccess()) {
			SessionState state = SessionState.DEFAULT;
			if (state.account.getRecentList() != null) {
				state.account.getRecentList().clear();
			}
		}
	}
}
