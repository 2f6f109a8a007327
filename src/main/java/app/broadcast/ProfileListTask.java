/*
 * Loads paged lists from the server into a grid and handles single actions on list items. The kind
 * field selects one of three modes: groups, comments, or another user's profiles. A setup method
 * fills owner, holder and params, attaches the grid and loads page 0. loadPage passes a mode token
 * to the image loader's execute, onPreExecute turns that token into a request URL, and
 * onPostExecute parses the response into the adapter. The untyped fields change meaning from mode
 * to mode, so each branch casts them to the types that mode stores.
 */
package app.broadcast;

import android.widget.GridView;
import android.widget.TextView;

import androidx.datastore.preferences.protobuf.a_2;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.OtherProfilesActivity;
import com.mobile.eris.model.AbuseType;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.profile.PeopleGridAdapter2;
import com.mobile.eris.profile.ProfileItemClickListener;

import app.base2.BaseGridController;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.security.AppUtils;
import app.storage.ImageLoader;
import app.ui.ItemClickListener;
import app.util.AppGlobals.AppContainer;
import app.util.AppHelper;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kind is fixed at construction, and every switch on it here sends values other than 0 and 1 to
 * the profiles branch.
 */
public final class ProfileListTask extends BaseGridController implements ResponseHandler {
    // 0: group list, 1: comment list, anything else: other profiles list
    public final int kind;
    /**
     * Holds the group or profiles activity in modes 0 and 2, but is cast to a Long profile id in
     * comment mode.
     */
    public Object owner;
    /**
     * Holds a HashMap of search options for groups, a String type for comments, or a Long profile
     * id for the profiles list.
     */
    public Serializable params;
    /**
     * Holds the main activity in group and profile modes, but is read as a Long type id in comment
     * mode.
     */
    public Object holder;

    public ProfileListTask(int kind) {
        this.kind = kind;
    }

    public ProfileListTask() {
        this.kind = 0;
        this.params = null;
        this.holder = (MainActivity) AppContainer.getInstance().mainActivity;
    }
    /**
     * Group mode: the grid and click handling are wired up before loadPage(0), so the first
     * results have an adapter and grid to fill.
     */
    public void setupGroupGrid(GroupListActivity activity, HashMap params) {
        this.owner = activity;
        this.holder = (MainActivity) AppContainer.getInstance().mainActivity;
        this.params = params;

        GridView grid = activity.findViewById(R.id.group_grid_view);

        GroupListAdapter adapter = new GroupListAdapter(null);
        adapter.activity = (GroupListActivity) this.owner;
        adapter.presenter = this;
        this.adapter = adapter;
        grid.setOnItemClickListener(new ItemClickListener(this, 6));
        this.attachGrid(grid);
        this.loadPage(0);
    }

    /**
     * Profiles mode: the profile id is stored in params, where the token 95 URL reads it.
     */
    public void setupProfilesGrid(OtherProfilesActivity activity, Long profileId) {
        this.owner = activity;
        this.holder = (MainActivity) AppContainer.getInstance().mainActivity;
        this.params = profileId;

        GridView grid = activity.findViewById(R.id.people_grid_view);
        this.adapter = new PeopleGridAdapter2(null);
        grid.setOnItemClickListener(new ProfileItemClickListener(this, 2));
        this.attachGrid(grid);
        this.loadPage(0);
    }

    /**
     * Sends token 101 with the group id, profile id and action as strings, which the group branch
     * of onPreExecute appends as query values. holder must hold the main activity, so this only
     * works in group mode. Any exception is reported and not thrown.
     */
    public void processMember(Long groupId, Long profileId, String action) {
        try {
            MainActivity mgr = (MainActivity)this.holder;
            ((ImageLoader) mgr.services.imageLoader).execute(this, 101, true,
                    String.valueOf(groupId), String.valueOf(profileId), action
            );
        } catch(Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void loadPage(int pg) {
        // Each branch stores the page number before the request, because buildPageQuery and
        // onPostExecute read it.
        switch (this.kind) {
            case 0:
                this.page = pg;
                ((ImageLoader) ((MainActivity) holder).services.imageLoader).execute(this, 98, true);
                break;
            case 1:
                this.page = pg;
                // Comment mode takes the main activity from AppContainer instead of holder, since
                // holder holds a Long type id in that mode.
                MainActivity mgr1 = (MainActivity) AppContainer.getInstance().mainActivity;
                ((ImageLoader) mgr1.services.imageLoader).execute(this, 67, true);
                break;
            default:
                this.page = pg;
                ((ImageLoader) ((MainActivity) holder).services.imageLoader).execute(this, 95, true);
                break;
        }
    }

    @Override
    public String onPreExecute(MainActivity activity, int token, Object... params) {
        switch (this.kind) {
            case 0:
                if (token == 98) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(UiUtils.getString(R.string.server_group_load));
                    sb.append("?");

                    StringBuffer buf = new StringBuffer();
                    String query = "";
                    // With no params, no search filters are added and only the paging query
                    // follows the question mark.
                    if (this.params != null) {
                        String searchType = (String) ((HashMap) this.params).get("searchType");
                        // A null searchType is appended as the text "null". An unknown searchType
                        // adds only this pair.
                        buf.append("searchType=" + searchType + "&");

                        // Example: searchType "owner" with profileId 5 gives
                        // "searchType=owner&profileId=5&" before the paging part.
                        if ("owner".equals(searchType) || "member".equals(searchType)) {
                            buf.append("profileId=" + ((HashMap) this.params).get("profileId") + "&");
                        } else if ("user_groups".equals(searchType) || "member_groups".equals(searchType)) {
                            buf.append("profileId=" + ((HashMap) this.params).get("profileId") + "&");
                        } else if ("details".equals(searchType)) {
                            if (((HashMap) this.params).get("groupName") != null) {
                                // '&' in a group name is replaced with '^' so the name cannot
                                // split into an extra query parameter.
                                buf.append("groupName=" + ((String) ((HashMap) this.params).get("groupName")).replace('&', '^') + "&");
                            }
                        } else if ("group".equals(searchType)) {
                            if (((HashMap) this.params).get("groupId") != null) {
                                buf.append("groupId=" + ((HashMap) this.params).get("groupId") + "&");
                            }
                        } else if ("gender".equals(searchType)) {
                            if (((HashMap) this.params).get("gender") != null) {
                                buf.append("gender=" + ((HashMap) this.params).get("gender") + "&");
                            }
                        }
                        query = buf.toString();
                    }

                    sb.append(query);
                    sb.append(this.buildPageQuery());

                    return sb.toString();
                } else if (token == 101) {
                    StringBuilder sb = new StringBuilder();
                    // Appends the processmember address and "?groupId=" to sb. The values then
                    // come in the order processMember passed them.
                    a_2.x(R.string.server_group_processmember, new Object[0], sb, "?groupId=");

                    sb.append(params[0]);

                    sb.append("&profileId=");
                    sb.append(params[1]);

                    sb.append("&action=");
                    sb.append(params[2]);
                    return sb.toString();
                }
                break;
            case 1:
                if (token == 67) {
                    StringBuilder sb = new StringBuilder();
                    a_2.x(R.string.server_comment_getlist, new Object[0], sb, "?profileId=");

                    // owner must hold the profile id, holder the type id and params the type
                    // string, or these casts throw ClassCastException.
                    sb.append((Long) this.owner);
                    sb.append("&");

                    sb.append("typeId=");
                    sb.append((Long) this.holder);
                    sb.append("&");

                    sb.append("type=");
                    sb.append((String) this.params);
                    sb.append("&");

                    sb.append(this.buildPageQuery());
                    return sb.toString();
                } else if (token == 70) {
                    StringBuilder sb = new StringBuilder();
                    a_2.x(R.string.server_comment_remove, new Object[0], sb, "?profileId=");

                    sb.append((Long) this.owner);
                    sb.append("&");

                    sb.append("typeId=");
                    sb.append((Long) this.holder);
                    sb.append("&");

                    sb.append("type=");
                    sb.append((String) this.params);
                    sb.append("&");

                    sb.append("commentId=");
                    sb.append(params[0]);
                    sb.append("&");

                    sb.append(this.buildPageQuery());

                    return sb.toString();
                } else if (token == 119) {
                    CommentItem comment = (CommentItem) params[0];
                    AbuseType abuseType = (AbuseType) params[1];
                    String userDetail = (String) params[2];

                    StringBuilder sb = new StringBuilder();
                    sb.append(UiUtils.getString(R.string.server_comment_report));
                    sb.append("?");

                    sb.append("id=");
                    sb.append(comment.getId());
                    sb.append("&");

                    sb.append("fromProfileId=");
                    sb.append(comment.getFromProfileId());
                    sb.append("&");

                    sb.append("toProfileId=");
                    sb.append(comment.getToProfileId());
                    sb.append("&");

                    sb.append("text=");
                    // String.valueOf turns a null text into "null". '&' becomes '^' for the same
                    // reason as in group names.
                    sb.append(String.valueOf(comment.getText()).replace('&', '^'));
                    sb.append("&");

                    sb.append("abuseType=");
                    sb.append(abuseType.getId());
                    sb.append("&");

                    sb.append("abuseDescription=");
                    sb.append(abuseType.getDescription());
                    sb.append("&");

                    sb.append("userDetails=");
                    sb.append(userDetail);
                    sb.append("&");

                    sb.append("lang=");
                    sb.append(SessionState.DEFAULT.account.getLanguage());
                    return sb.toString();
                }
                break;
            default:
                if (token == 95) {
                    StringBuilder sb = new StringBuilder();
                    a_2.x(R.string.server_otherprofiles_load, new Object[0], sb, "?profileId=");

                    sb.append((Long) this.params);
                    sb.append("&");

                    sb.append(this.buildPageQuery());
                    return sb.toString();
                }
                break;
        }

        // Returns null for any token that the current kind does not handle.
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int token, ServerResponse response) throws JSONException {
        switch (this.kind) {
            case 0:
                if (token == 98) {
                    if (response.isSuccessful()) {
                        // A page number above zero sets the flag passed to setItems along with the
                        // results.
                        boolean page = this.page > 0;

                        JSONObject obj = response.getBody();
                        // A null "data" entry gives a null dataset, which is still passed to the
                        // adapter.
                        UserInfo[] dataset = obj.isNull("data") ? null : AppUtils.parseGroups(obj.get("data"));

                        this.adapter.setItems(dataset, page);
                        this.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                if (token == 67 || token == 70) {
                    if (response.isSuccessful()) {
                        // Removals always pass false, whatever page is current, the same flag that
                        // page 0 gives.
                        boolean page = (token == 67) ? (this.page > 0) : false;
                        CommentItem[] dataset = AppUtils.parseMessages(response.getBody());
                        String[] quotes = new String[]{"'", "\""};

                        if (dataset != null) {
                            for (CommentItem item: dataset) {
                                if (item != null && item.getText() != null) {
                                    String baseUrl = AppHelper.getStoredBaseUrl();
                                    // Tags are stripped before the rewrite, so only quoted paths
                                    // left in the remaining text get the base URL.
                                    item.setText(UiUtils.stripTags(item.getText()));

                                    // Prefix quoted relative image paths with the base URL
                                    for (int i = 0; i < 2; i++) {
                                        String quote = quotes[i];
                                        // Pattern.quote makes the quote character and path match
                                        // literally. For example, a double-quoted "/img/a.png"
                                        // becomes a double quote, then baseUrl, then "/img/a.png".
                                        // The "/image" rule also matches paths that begin with
                                        // "/images".
                                        item.setText(item.getText().replaceAll(java.util.regex.Pattern.quote(quote + "/img/"), quote + baseUrl + "/img/"));
                                        item.setText(item.getText().replaceAll(java.util.regex.Pattern.quote(quote + "/image"), quote + baseUrl + "/image"));
                                    }
                                }
                            }
                        }

                        this.adapter.setItems(dataset, page);
                        this.adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                if (token == 95) {
                    if (response.isSuccessful()) {
                        boolean page = this.page > 0;
                        Booking[] dataset = AppUtils.parseProfiles(response.getBody());

                        this.adapter.setItems(dataset, page);
                        this.adapter.notifyDataSetChanged();

                        TextView countView = ((OtherProfilesActivity) this.owner).findViewById(R.id.other_profiles_count);

                        int count = 0;
                        // Counts over every item the adapter now holds, not just this response,
                        // and only counts Bookings whose booking id is set and positive.
                        for (int i = 0; i < this.adapter.getCount(); i++) {
                            Object obj = this.adapter.getItem(i);
                            if (obj instanceof Booking) {
                                Booking item = (Booking) obj;
                                if (item.getBookingId() != null && item.getBookingId() > 0) {
                                    count++;
                                }
                            }
                        }
                        countView.setText(String.valueOf(count));
                    }
                }
                break;
        }
    }
}
