/*
 * Controls one relation grid: setup wires the activity, adapter and grid, clears any selection and
 * loads page 0. listType chooses the request code, where 0 is 118, 1 is 35 and 2 is 117. These are
 * the friend, following and follower lists whose URLs onPreExecute builds, and onPostExecute
 * parses the reply into Albums for the adapter. Code 36 unfollows a comma-separated batch, then
 * refreshes page 0 and lowers the shown count. When selectionListener is set the list works as a
 * picker: setSelected mirrors each choice into the picker page's adapter and selectedIds, and
 * updateSelectionBar shows the total.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.base2.BaseGridController;
import app.base2.SessionState;
import app.util.CallbackTask;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.ViewUtils;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.story.DelegatingCallback;
import app.story.ItemSelectListener;
import app.story.PickerPage;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.FollowSettings;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RelationListPresenter extends BaseGridController implements ResponseHandler {

    public RelationListActivity activity;
    public int listType;
    /**
     * Owner of the list; compared with the signed-in account id to tell the user's own list from
     * someone else's.
     */
    public Long profileId;
    public DelegatingCallback selectionListener;
    /**
     * Profile ids currently picked, used only in picker mode.
     */
    public ArrayList selectedIds;
    public String searchWord;

    @Override
    public final void loadPage(int page) {
        this.page = page;
        if (this.listType == 0) {
            MainActivity activity = (MainActivity) CallbackTask.getInstance().mainActivity;
            activity.getClass();
            ((ImageLoader) MainActivity.instance.imageLoader).sendRequest(this, 118, this.page > 0);
        } else if (this.listType == 1) {
            MainActivity activity = (MainActivity) CallbackTask.getInstance().mainActivity;
            activity.getClass();
            ((ImageLoader) MainActivity.instance.imageLoader).sendRequest(this, 35, this.page > 0);
        } else if (this.listType == 2) {
            MainActivity activity = (MainActivity) CallbackTask.getInstance().mainActivity;
            activity.getClass();
            ((ImageLoader) MainActivity.instance.imageLoader).sendRequest(this, 117, this.page > 0);
        }
    }

    /**
     * Creates empty FollowSettings when they are missing, so a person with no settings is treated
     * as not followed. A null status sends a follow, and any other status sends an unfollow
     * handled by callback code 18.
     */
    public final void resolveFollowState(Album album, TextView statusLabel) {
        if (album.getProfile().getFollowSettings() == null) {
            album.getProfile().setFollowSettings(new FollowSettings(0));
        }
        if (album.getProfile().getFollowSettings().getStatus() == null) {
            ProfileActions.instance.follow(
                    album.getProfile(),
                    new UpdateUserCallback(album, statusLabel));
        } else {
            ProfileActions.instance.unfollow(
                    album.getProfile(),
                    new CallbackTask(this, 18, album, statusLabel));
        }
    }

    /**
     * Adds the search word only at two characters or more: "a" gives "", while "ab" gives
     * "&searchWord=ab".
     */
    public final String buildSearchParam() {
        if (!AppUtils.isEmpty(this.searchWord) && this.searchWord.length() >= 2) {
            return "&searchWord=" + this.searchWord;
        }
        return "";
    }

    /**
     * Besides the id extra, the whole profile object is put in the shared cache map under "PERSON"
     * before the activity starts.
     */
    public final void openProfile(Album album) {
        Intent intent = new Intent(this.activity, ProfileActivity.class);
        intent.putExtra("PROFILE_ID", album.getProfile().getId());
        ((HashMap) CallbackTask.getInstance().cache).put("PERSON", album.getProfile());
        this.activity.startActivity(intent);
    }

    @Override
    public final void onPostExecute(MainActivity main, int type, ServerResponse response) throws org.json.JSONException {
        // Only successful replies to the three list loads and the unfollow are handled; anything
        // else is ignored. append is false on page 0, so the first page replaces the list.
        if ((type == 35 || type == 117 || type == 118 || type == 36) && response.isSuccess()) {
            boolean append = this.page > 0;
            Album[] items = app.security.AppUtils.parseFriendRelations(response.getData());
            adapter.setItems(items, append);
            adapter.notifyDataSetChanged();

            if (type == 36) {
                // The second payload entry is read as the list of albums that was sent with the
                // unfollow request.
                List unfollowed = (List) response.getPayload()[1];
                Iterator iterator = unfollowed.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Album) {
                        Album album = (Album) obj;
                        if (this.listType == 0) {
                            ViewUtils.updateCounts(0, false, album.getProfile());
                        } else if (this.listType == 1) {
                            ViewUtils.updateCounts(1, false, album.getProfile());
                        } else if (this.listType == 2) {
                            ViewUtils.updateCounts(2, false, album.getProfile());
                        }
                    }
                }
                // The count drops by the size of that whole list. For example, three unfollowed
                // albums give adjustCount(-3).
                this.activity.adjustCount(unfollowed.size() * -1);
            } else if (this.page == 0 && items != null && items.length < 50) {
                this.activity.count = items.length;
                this.activity.adjustCount(0);
            } else if (this.page == 0 && items == null) {
                this.activity.count = 0;
                this.activity.adjustCount(0);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity main, int type, Object... params) {
        if (type == 36) {
            // Resetting to page 0 makes onPostExecute replace the list with the fresh first page
            // instead of appending.
            this.page = 0;
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_unfollow, new Object[0], sb,
                    "?friendIds=");
            // params[0] is the id string built by unfollowMultiple, including its trailing comma.
            sb.append(params[0]);
            sb.append("&loadType=").append(this.listType);
            sb.append("&otherProfileId=").append(this.profileId);
            sb.append("&").append(buildPageQuery());
            return sb.toString();
        }
        if (type == 35) {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_load_following_list,
                    new Object[0], sb, "?profileId=");
            sb.append(this.profileId);
            sb.append(buildSearchParam());
            sb.append("&").append(buildPageQuery());
            return sb.toString();
        }
        if (type == 117) {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_load_follower_list,
                    new Object[0], sb, "?profileId=");
            sb.append(this.profileId);
            sb.append(buildSearchParam());
            sb.append("&").append(buildPageQuery());
            return sb.toString();
        }
        if (type == 118) {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_load_friend_list,
                    new Object[0], sb, "?profileId=");
            sb.append(this.profileId);
            sb.append(buildSearchParam());
            sb.append("&").append(buildPageQuery());
            return sb.toString();
        }
        // An unknown type yields a null URL.
        return null;
    }

    /**
     * Order matters: the adapter must exist before attachGrid and loadPage use it, and the cleared
     * selection is shown (and in picker mode hidden) before the first load.
     */
    public final void setup(RelationListActivity activity, Long profileId, int listType,
                            DelegatingCallback selectionListener) {
        this.activity = activity;
        this.profileId = profileId;
        this.listType = listType;
        this.selectionListener = selectionListener;

        GridView grid = activity.findViewById(R.id.relationlist_grid_view);
        RelationListActivity act = this.activity;
        RelationGridAdapter gridAdapter = new RelationGridAdapter(null);
        gridAdapter.activity = act;
        gridAdapter.presenter = this;
        adapter = gridAdapter;
        grid.setOnItemClickListener(new ProfileItemClickListener(this, 3));

        attachGrid(grid);

        // The selection is cleared only when the list belongs to another user.
        if (!SessionState.DEFAULT.account.getId().equals(this.profileId)) {
            adapter.selectionManager = null;
        }

        this.selectedIds.clear();
        updateSelectionBar();

        this.loadPage(0);

        if (this.selectionListener != null) {
            activity.findViewById(R.id.action_toolbar_selection_layout)
                    .setOnClickListener(new ProfileViewClickListener2(activity, 4));
        }
    }

    /**
     * Does nothing outside picker mode. Otherwise the bar is shown only while at least one id is
     * picked, and it displays the count.
     */
    public final void updateSelectionBar() {
        if (selectionListener != null) {
            View layout = activity.findViewById(R.id.action_toolbar_selection_layout);
            layout.setVisibility(!selectedIds.isEmpty() ? View.VISIBLE : View.GONE);
            ((TextView) activity.findViewById(R.id.action_toolbar_count))
                    .setText(String.valueOf(selectedIds.size()));
        }
    }

    /**
     * Sends the host a ChatRecord built from the album, with deleted meaning not selected. It then
     * updates the picker page's adapter: a selection updates an existing record with the same
     * profile id or appends a new one, and a deselection rebuilds the list without that id,
     * replacing it only when the size changed. selectedIds and the bar are updated even if that
     * part fails.
     */
    public final void setSelected(Album album, boolean selected) {
        PickerPage page = (PickerPage) selectionListener.target;
        page.getClass();
        try {
            ChatRecord record = new ChatRecord();
            record.setStatus(album.getProfile());
            record.setDeleted(!selected);
            record.setChatId(album.getAlbumId());
            ((ItemSelectListener) page.host).onItemSelected(record);
            if (selected) {
                Object[] items = page.adapter.items;
                boolean found = false;
                if (items != null) {
                    for (Object o : items) {
                        if (o instanceof ChatRecord) {
                            ChatRecord existing = (ChatRecord) o;
                            if (record.getStatus().getId() != null &&
                                    record.getStatus().getId().equals(existing.getStatus().getId())) {
                                found = true;
                                existing.setDeleted(record.isDeleted());
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    page.adapter.addItems(new Object[]{record}, true, false);
                }
            } else {
                Object[] items = page.adapter.items;
                if (items != null && items.length > 0) {
                    // Only ChatRecord items are kept, so any other item also makes the sizes
                    // differ and triggers the replacement.
                    ArrayList filtered = new ArrayList();
                    for (Object o : page.adapter.items) {
                        if (o instanceof ChatRecord) {
                            ChatRecord existing = (ChatRecord) o;
                            if (record.getStatus().getId() == null ||
                                    !record.getStatus().getId().equals(existing.getStatus().getId())) {
                                filtered.add(existing);
                            }
                        }
                    }
                    if (page.adapter.getCount() != filtered.size()) {
                        page.adapter.setItems(filtered.toArray());
                    }
                }
            }
            page.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }

        if (selected) {
            // add does not check for an existing id, so selecting the same profile twice stores it
            // twice.
            selectedIds.add(album.getProfile().getId());
        } else {
            selectedIds.remove(album.getProfile().getId());
        }
        updateSelectionBar();
    }

    /**
     * Joins the album ids with a comma after each, such as "12,34,". Entries that are not Albums
     * are skipped, and nothing is sent when no ids were found. The list itself is sent too, so the
     * reply can adjust the counts per album.
     */
    public final void unfollowMultiple(ArrayList albums) {
        try {
            if (albums.size() > 0) {
                StringBuilder ids = new StringBuilder();
                Iterator iterator = albums.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Album) {
                        ids.append(((Album) obj).getAlbumId() + ",");
                    }
                }
                if (ids.length() > 0) {
                    MainActivity activity = (MainActivity) CallbackTask.getInstance().mainActivity;
                    activity.getClass();
                    ((ImageLoader) MainActivity.instance.imageLoader).sendRequest(
                            this, 36, true, ids.toString(), albums);
                }
            }
        } catch (Exception e) {
            ErrorLogger.instance.logError(e, true);
        }
    }
}
