/*
 * Grid adapter that binds each Album of a relation list into a relation_grid_item row and reuses
 * rows through a RelationViewHolder kept in the view tag. It reads its presenter's state to decide
 * what a row's action button does. When selectionListener is set, the button selects the person
 * for a picker. Otherwise it offers follow or unfollow for other people's entries, and remove for
 * the user's own list or own entry. Clicking the avatar always opens the profile. getView turns
 * any Throwable into a logged error and a null row.
 */
package com.mobile.eris.profile;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.TimeUtils;
import app.util.AppGlobals.ViewUtils;
import app.storage.ImageLoader;
import app.ui.ActionClickListener2;
import app.ui.ClickActionListener;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.Album;

public final class RelationGridAdapter extends BaseItemAdapter {

    public RelationListActivity activity;
    public RelationListPresenter presenter;

    @Override
    public final void setItems(Object[] items, boolean append) {
        // Forwards append unchanged, with true as the fixed third argument of the base method.
        setItemsInternal(items, append, true);
    }

    /**
     * A new row gets its views looked up once and cached in its tag, while a reused row reads the
     * holder back. If either step fails, the row is returned unbound.
     */
    public final View bindRelationView(View convertView, int position) {
        RelationListPresenter presenter = this.presenter;
        RelationViewHolder holder;

        if (convertView == null) {
            try {
                convertView = inflater.inflate(R.layout.relation_grid_item, null);
                holder = new RelationViewHolder();
                holder.nameView = convertView.findViewById(R.id.people_row_person_name);
                ViewUtils.applyTextFix(holder.nameView);
                holder.locationView = convertView.findViewById(R.id.people_row_person_location);
                holder.statusIcon = convertView.findViewById(R.id.people_row_person_status);
                holder.dateView = convertView.findViewById(R.id.people_row_person_date);
                holder.avatarView = convertView.findViewById(R.id.people_row_person_image);
                holder.actionText = convertView.findViewById(R.id.relation_grid_action_text);
                holder.actionWrapper = convertView.findViewById(R.id.relation_grid_action_wrapper);
                convertView.setTag(holder);
            } catch (Exception e) {
                ErrorLogger.instance.logError(e, true);
                return convertView;
            }
        } else {
            try {
                holder = (RelationViewHolder) convertView.getTag();
            } catch (Exception e) {
                ErrorLogger.instance.logError(e, true);
                return convertView;
            }
        }

        try {
            // Rows that the base adapter's handleSpecialRow claims for this position are returned
            // without any album binding.
            if (handleSpecialRow(R.id.relation_grid_item, convertView, position)) {
                return convertView;
            }

            Album album = (Album) getItem(position);
            holder.getClass();
            // equals(1) compares against a boxed Integer, so only an Integer status of 1 shows the
            // online icon.
            if (album.getProfile().getOnlineStatus().equals(1)) {
                holder.statusIcon.setImageResource(R.drawable.icon_online);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_offline);
            }
            holder.nameView.setText(AppUtils.formatFullName(
                    album.getProfile().getName(),
                    album.getProfile().getLastName(),
                    album.getProfile().getNameSuffix()));
            // Deleted profiles hide the action and replace the location with the deleted label.
            if (album.getProfile().isDeleted()) {
                holder.actionWrapper.setVisibility(View.GONE);
                holder.locationView.setText(AppUtils.getString(R.string.profile_deleted));
            } else {
                holder.actionWrapper.setVisibility(View.VISIBLE);
                holder.locationView.setText(album.getProfile().getCountryName());
                // The city is appended only when present, giving for example "France, Lyon", or
                // "France" alone.
                if (!AppUtils.isEmpty(album.getProfile().getCity())) {
                    holder.locationView.setText(holder.locationView.getText() + ", " +
                            album.getProfile().getCity());
                }
            }

            holder.dateView.setText(TimeUtils.formatShortDate(album.getTimestamp()));
            convertView.setBackgroundColor(Color.TRANSPARENT);
            this.activity.getClass();
            ((ImageLoader) MainActivity.instance.imageLoader).loadImage(
                    album.getProfile(), "smallImage=true&circle=true", holder.avatarView, "circle");
            // The background of the action marks picker mode versus normal mode.
            holder.actionWrapper.setBackground(AppCompatResources.getDrawable(
                    this.activity, (presenter.selectionListener != null)
                            ? R.drawable.rounded_background_timer1
                            : R.drawable.rounded_background_timer2));

            if (presenter.selectionListener == null) {
                // Follow and unfollow apply only when the list belongs to someone else and the row
                // is not the signed-in user. The label depends only on whether the follow settings
                // carry a status.
                if (!SessionState.DEFAULT.account.getId().equals(presenter.profileId) &&
                        !SessionState.DEFAULT.account.getId().equals(album.getProfile().getId())) {
                    if (album.getProfile().getFollowSettings() != null &&
                            album.getProfile().getFollowSettings().getStatus() != null) {
                        holder.actionText.setText("- " + AppUtils.getString(R.string.relation_unfollow));
                    } else {
                        holder.actionText.setText("+ " + AppUtils.getString(R.string.relation_follow));
                    }
                    holder.actionWrapper.setOnClickListener(new ActionClickListener2(
                            this, 19, album, holder));
                } else {
                    // This sets the action visible again, so in the user's own list even a deleted
                    // entry, hidden above, keeps a working remove button.
                    holder.actionWrapper.setVisibility(View.VISIBLE);
                    holder.actionText.setText(AppUtils.getString(R.string.general_remove));
                    holder.actionWrapper.setOnClickListener(new RelationClickListener(this, album, 0));
                }

                // bindItemState runs only on the user's own list, the same case where setup keeps
                // the adapter's selectionManager.
                if (SessionState.DEFAULT.account.getId().equals(presenter.profileId)) {
                    bindItemState(album, convertView);
                }
            } else {
                holder.actionText.setText(AppUtils.getString(R.string.general_select));
                holder.actionWrapper.setOnClickListener(
                        new ClickActionListener(this, album, holder, convertView, 8));
            }

            // Kind 1 takes the default branch of RelationClickListener, which opens the profile.
            holder.avatarView.setOnClickListener(new RelationClickListener(this, album, 1));
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }
        return convertView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            return bindRelationView(convertView, position);
        } catch (Throwable e) {
            ErrorLogger.instance.logError(e, true);
            return null;
        }
    }

    public RelationGridAdapter(Object[] items) {
        super(items);
    }
}
