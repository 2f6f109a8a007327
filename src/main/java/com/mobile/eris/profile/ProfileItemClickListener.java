/*
 * One item-click listener is shared by several list screens, and the type code given at
 * construction decides which one. The owner is cast to the screen type that code expects, so the
 * type and owner must match, or the cast fails and is reported. Types 0 and 2 open the clicked
 * person's profile, unless the long-click handler took the click or the person is the current
 * user. Type 1 implements a two-tap account choice, and any other type either toggles an album
 * row's selection or opens its profile. Before a profile opens, the booking is stored under
 * "PERSON" in the session's shared map, next to the PROFILE_ID extra.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import app.base2.BaseGridController;
import app.util.AppHelper;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.broadcast.ProfileListTask;
import app.story.PickerPage;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.BalanceTransaction;
import com.mobile.eris.model.Booking;

import java.util.HashMap;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * 0, 1 and 2 each select their own branch, and every other value falls to the relation-list
     * branch.
     */
    public final int type;
    public final BaseGridController owner;

    public ProfileItemClickListener(BaseGridController owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        switch (type) {
            case 0: {
                PickerPage itemClickListener = (PickerPage) owner;
                try {
                    // A true result from handleItemLongClick ends the click here, so nothing else
                    // happens.
                    if (!itemClickListener.handleItemLongClick(view, position)) {
                        BalanceTransaction transaction = (BalanceTransaction) itemClickListener.adapter.getItem(position);
                        Booking profile = transaction.getBooking();
                        // Tapping your own entry never opens a profile screen.
                        if (!AppHelper.isCurrentUser(profile.getBookingId())) {
                            Intent intent = new Intent((BalanceTrnActivity) itemClickListener.host, ProfileActivity.class);
                            // The intent carries only the ID. The full booking object goes through
                            // the session's shared map instead.
                            intent.putExtra("PROFILE_ID", profile.getBookingId());
                            ((HashMap) AppSession.getInstance().sharedData).put("PERSON", profile);
                            ((BalanceTrnActivity) itemClickListener.host).startActivity(intent);
                        }

                        // The refresh runs even when the current user's entry was tapped and no
                        // screen opened.
                        itemClickListener.adapter.notifyDataSetChanged();
                    }
                } catch (Throwable ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
            case 1: {
                MultipleAccountsDialog accountsDialog = (MultipleAccountsDialog) owner;
                try {
                    Booking account = (Booking) accountsDialog.adapter.getItem(position);
                    // The score marks the chosen account: 2 means selected and 1 means not
                    // selected. A first tap on an unselected row sets every row to 1 and this row
                    // to 2. Scores [1,2,1] with a tap on row 0 become [2,1,1]. A second tap on row
                    // 0 then finds score 2 and confirms the choice.
                    if (account.getScore() == null || account.getScore() != 2) {
                        for (int i = 0; i < accountsDialog.adapter.getCount(); i++) {
                            Booking booking = (Booking) accountsDialog.adapter.getItem(i);
                            booking.setScore(1);
                        }

                        account.setScore(2);
                        accountsDialog.adapter.notifyDataSetChanged();
                    } else {
                        MultipleAccountsDialog.confirmAccountChoice(accountsDialog);
                    }
                } catch (Throwable ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
            case 2: {
                ProfileListTask profileListTask = (ProfileListTask) owner;
                try {
                    // Items that are not Booking objects are ignored.
                    if (!profileListTask.handleItemLongClick(view, position) && profileListTask.adapter.getItem(position) instanceof Booking) {
                        Long id1 = ((Booking) profileListTask.adapter.getItem(position)).getBookingId();
                        if (!AppHelper.isCurrentUser(id1)) {
                            Intent intent = new Intent((OtherProfilesActivity) profileListTask.owner, ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", id1);
                            ((HashMap) AppSession.getInstance().sharedData).put("PERSON", (Booking) profileListTask.adapter.getItem(position));
                            ((OtherProfilesActivity) profileListTask.owner).startActivity(intent);
                        }
                    }
                } catch (Throwable ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {
                RelationListPresenter relationListPresenter = (RelationListPresenter) owner;
                try {
                    // While a selection listener is set, a tap toggles selection instead of
                    // opening the profile.
                    if (relationListPresenter.selectionListener != null) {
                        Object item = relationListPresenter.adapter.getItem(position);
                        if (item instanceof Album) {
                            Album album = (Album) item;
                            RelationViewHolder holder = (RelationViewHolder) view.getTag();
                            // Selection is keyed by the booking ID of the album's owner, not by
                            // the album itself.
                            boolean selected = relationListPresenter.selectedIds.contains(album.getBooking().getBookingId());
                            relationListPresenter.setSelected(album, !selected);

                            // Here, selected is the state before the toggle. A newly selected row
                            // shows the cancel action on a light orange background. A deselected
                            // row goes back to the select action on a transparent background.
                            if (!selected) {
                                holder.actionText.setText(AppUtils.getString(R.string.general_cancel));
                                view.setBackgroundColor(relationListPresenter.activity.getResources().getColor(R.color.lightOrange));
                            } else {
                                holder.actionText.setText(AppUtils.getString(R.string.general_select));
                                view.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    } else if (!relationListPresenter.handleItemLongClick(view, position)) {
                        Object object = relationListPresenter.adapter.getItem(position);
                        if (object instanceof Album) {
                            Album profile = (Album) object;
                            Intent intent = new Intent(relationListPresenter.activity, ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", profile.getBooking().getBookingId());
                            ((HashMap) AppSession.getInstance().sharedData).put("PERSON", profile.getBooking());
                            relationListPresenter.activity.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }
}
