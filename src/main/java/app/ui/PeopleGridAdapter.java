/*
 * Supplies grid cells for three kinds of list, chosen by viewType: viewers of a broadcast (1),
 * readers of a group chat message (0) and, for any other value, people rows built from OrderItem
 * bookings. getView recycles a passed-in cell by keeping a holder of its child views in the view's
 * tag, so the holder class must match the layout inflated for the same viewType. Because viewType
 * is final, one adapter only ever makes one kind of cell. The 1 and 0 branches fill cells from
 * ChatMessage2 items and the default branch from OrderItem items, loading circular images through
 * the shared ImageLoader. Any failure while binding is reported to CrashReporter and the view is
 * still returned.
 */
package app.ui;

import app.broadcast.CountryRowHolder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.profile.ProfileItemHolder;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

public final class PeopleGridAdapter extends BaseItemAdapter
{

	/**
	 * Fixed per adapter; decides the layout, holder and item type used by getView.
	 */
	public final int viewType;
    
    public PeopleGridAdapter(final Object[] array, final int viewType) {
        super(array);
        this.viewType = viewType;
    }
    
    /**
     * The activity form always uses the people grid, since 2 falls to the default branch of
     * getView.
     */
    public PeopleGridAdapter(final Object[] array, final BaseActivity baseActivity) {
        super(array, baseActivity);
        this.viewType = 2;
    }
    
    @Override
    public final void setItems(final Object[] array, final boolean b) {
        // Every branch makes the same addItems call with true as the last argument, so viewType
        // does not change how items are added.
        switch (this.viewType) {
            default: {
                this.addItems(array, b, true);
                break;
            }
            case 0: {
                this.addItems(array, b, true);
                break;
            }
            case 1: {
                this.addItems(array, b, true);
                break;
            }
        }
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        switch (this.viewType) {
            case 1: {
                try {
                    CountryRowHolder tag;
                    // A null convertView gets a fresh broadcast viewer cell and holder; a recycled
                    // one reuses the holder stored in its tag.
                    if (inflate == null) {
                        inflate = this.inflater.inflate(R.layout.broadcast_viewers_grid_item, null);
                        tag = new CountryRowHolder();
                        ViewHelper.applyTextFix(tag.primaryText = (TextView) inflate.findViewById(R.id.broadcast_profile_name));
                        tag.secondaryText = (TextView) inflate.findViewById(R.id.broadcast_profile_location);
                        tag.icon = (ImageView) inflate.findViewById(R.id.broadcast_profile_image);
                        final Button button = (Button) inflate.findViewById(R.id.broadcast_general_accept);
                        final Button button2 = (Button) inflate.findViewById(R.id.broadcast_general_reject);
                        inflate.setTag(tag);
                    }
                    else {
                        tag = (CountryRowHolder)inflate.getTag();
                    }
                    // Items that are not ChatMessage2 leave the cell's views as they were.
                    if (this.getItem(n) instanceof ChatMessage2) {
                        final ChatMessage2 chatMessage2 = (ChatMessage2)this.getItem(n);
                        tag.primaryText.setText((CharSequence)AppUtils.truncate(30, chatMessage2.getName(), true));
                        if (chatMessage2.getExtra() != null) {
                            // The extra is appended after the truncated name, so name Ana with
                            // extra 25 reads "Ana, 25".
                            tag.primaryText.setText((CharSequence)(tag.primaryText.getText() + ", " + chatMessage2.getExtra()));
                        }
                        // The location line shows only when both city and region are non-blank;
                        // otherwise GONE removes it from the layout.
                        if (AppUtils.isBlank(chatMessage2.getCity()) || AppUtils.isBlank(chatMessage2.getRegion())) {
                            tag.secondaryText.setVisibility(View.GONE);
                        }
                        else {
                            tag.secondaryText.setVisibility(View.VISIBLE);
                            tag.secondaryText.setText((CharSequence)(AppUtils.truncate(30, chatMessage2.getCity(), true) + ", " + chatMessage2.getRegion()));
                        }
                        // The image URL is the stored base URL plus /image with the person's file,
                        // avatar, person id and sex, asking for a small circular image.
                        final String s = AppHelper.getStoredBaseUrl() + "/image?fileId=" + chatMessage2.getFileId() + "&avatarId=" + chatMessage2.getAvatarId() + "&personId=" + chatMessage2.getPersonId() + "&sex=" + chatMessage2.getSex() + "&smallImage=true&circle=true";
                        ((ImageLoader) MainActivity.components.imageLoader).loadImage(s, tag.icon, "circle");
                    }
                    break;
                }
                catch (final Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                    break;
                }
            }
            case 0: {
                try {
                    ReaderViewHolder tag2;
                    // Same recycling pattern as the viewer cell, with the reader layout and
                    // ReaderViewHolder.
                    if (inflate == null) {
                        inflate = this.inflater.inflate(R.layout.group_chat_readers_grid_item, null);
                        tag2 = new ReaderViewHolder();
                        ViewHelper.applyTextFix(tag2.name = (TextView) inflate.findViewById(R.id.group_chat_profile_name));
                        tag2.avatar = (ImageView) inflate.findViewById(R.id.group_chat_profile_image);
                        tag2.status = (ImageView) inflate.findViewById(R.id.group_chat_profile_status);
                        inflate.setTag(tag2);
                    }
                    else {
                        tag2 = (ReaderViewHolder)inflate.getTag();
                    }
                    if (this.getItem(n) instanceof ChatMessage2) {
                        final ChatMessage2 chatMessage3 = (ChatMessage2)this.getItem(n);
                        tag2.name.setText((CharSequence)AppUtils.truncate(30, chatMessage3.getName(), true));
                        // The status icon is visible only for online readers.
                        if (chatMessage3.isOnline()) {
                            tag2.status.setVisibility(View.VISIBLE);
                        }
                        else {
                            tag2.status.setVisibility(View.GONE);
                        }
                        final String s2 = AppHelper.getStoredBaseUrl() + "/image?fileId=" + chatMessage3.getFileId() + "&avatarId=" + chatMessage3.getAvatarId() + "&personId=" + chatMessage3.getPersonId() + "&sex=" + chatMessage3.getSex() + "&smallImage=true&circle=true";
                        ((ImageLoader) MainActivity.components.imageLoader).loadImage(s2, tag2.avatar, "circle");
                    }
                    break;
                }
                catch (final Throwable t2) {
                    CrashReporter.instance.reportSafely(t2, true);
                    break;
                }
            }
            default: {
                try {
                    ProfileItemHolder tag3;
                    if (inflate == null) {
                        inflate = this.inflater.inflate(R.layout.people_grid_item, null);
                        tag3 = new ProfileItemHolder();
                        ViewHelper.applyTextFix(tag3.titleView = (TextView) inflate.findViewById(R.id.people_row_person_name));
                        tag3.subtitleView = (TextView) inflate.findViewById(R.id.people_row_person_location);
                        tag3.photoView = (ImageView) inflate.findViewById(R.id.people_row_person_status);
                        tag3.detailView = (TextView) inflate.findViewById(R.id.people_row_person_date);
                        tag3.iconView = (ImageView) inflate.findViewById(R.id.people_row_person_image);
                        inflate.setTag(tag3);
                    }
                    else {
                        tag3 = (ProfileItemHolder)inflate.getTag();
                    }
                    // When handleSpecialRow takes the position, the usual profile binding below is
                    // skipped.
                    if (this.handleSpecialRow(R.id.people_grid_item, inflate, n)) {
                        break;
                    }
                    // The default branch casts without a type check, so its items must be
                    // OrderItem; any other type lands in the catch.
                    final OrderItem profile = (OrderItem)this.getItem(n);
                    tag3.profile = profile;
                    // Status 1 shows the online icon and any other value shows the offline one.
                    if (profile.getBooking().getOnlineStatus().equals(1)) {
                        tag3.photoView.setImageResource(R.drawable.icon_online);
                    }
                    else {
                        tag3.photoView.setImageResource(R.drawable.icon_offline);
                    }
                    tag3.titleView.setText((CharSequence)AppUtils.formatName(profile.getBooking().getName(), profile.getBooking().getLastName(), profile.getBooking().getMiddleName()));
                    // Deleted bookings show the deleted-profile text in place of "city, country".
                    if (tag3.profile.getBooking().isDeleted()) {
                        tag3.subtitleView.setText((CharSequence)AppUtils.getString(R.string.profile_deleted));
                    }
                    else {
                        tag3.subtitleView.setText((CharSequence)(profile.getBooking().getCity() + ", " + profile.getBooking().getCountry()));
                    }
                    tag3.detailView.setText((CharSequence)DateUtils.formatShortDate(profile.getCreatedAt()));
                    // The background is reset to transparent on every bind, so a recycled cell
                    // starts plain before bindItemState runs with the item and the cell.
                    inflate.setBackgroundColor(Color.TRANSPARENT);
                    ((ImageLoader) MainActivity.components.imageLoader).loadProfileImage(profile.getBooking(), "smallImage=true&circle=true", tag3.iconView, "circle");
                    this.bindItemState(profile, inflate);
                    break;
                }
                catch (final Throwable t3) {
                    CrashReporter.instance.reportSafely(t3, true);
                    break;
                }
            }
        }
        // Each switch branch ends in break, so exactly one layout is bound per call.
        return inflate;
    }
}
