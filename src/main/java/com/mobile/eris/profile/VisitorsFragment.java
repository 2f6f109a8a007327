/*
 * Shows the list of profile visitors in a grid and loads it from the server page by page.
 * showVisitors sets up the grid, adapter and click handling, then loads page 0. Requests go out
 * through the image loader with tag 13 to load a page or tag 21 to remove visitors; onPreExecute
 * builds the URL for each tag, and onPostExecute turns the JSON "data" into OrderItems for the
 * adapter.
 */
package com.mobile.eris.profile;

import android.widget.GridView;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.dialogs.NotificationCounter;
import app.storage.ImageLoader;
import app.ui.PeopleGridAdapter;
import app.util.CallbackTask;
import app.util.AppUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VisitorsFragment extends BaseGridController implements ResponseHandler {
    @Override
    public final void loadPage(int page) {
        // The page is stored before the request because onPreExecute and onPostExecute both read
        // it later; the request flag is true for any page after the first.
        this.page = page;
        ((MainActivity) CallbackTask.getInstance().payload).getClass();
        ((ImageLoader) MainActivity.appState.imageLoader).sendRequest(this, 13, this.page > 0);
    }

    public final void showVisitors(ImageLoader imageLoader) {
        imageLoader.getClass();
        MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
        GridView viewFromLayout = (GridView) ActivityStack.getTopActivity().getViewFromLayout(
                Integer.valueOf(R.layout.people_grid_view),
                Integer.valueOf(R.id.people_grid_view)
        );
        adapter = new PeopleGridAdapter(null, mainActivity);
        viewFromLayout.setOnItemClickListener(new ItemClickHandler(this, mainActivity, 2));
        mainActivity.showContent(viewFromLayout, R.string.left_menu_visitors);
        // Lowers the visitor notification counter by 50.
        NotificationCounter.decrementCount("TYPE_VISITOR", Long.parseLong(String.valueOf(50)));
        attachGrid(viewFromLayout);
        // loadPage(0) makes the next tag-13 reply replace the adapter's items instead of appending
        // to them.
        loadPage(0);
        fetchList("profileviewlist", "0", null);
    }

    @Override
    public final void onPostExecute(MainActivity mainActivity, int i, ServerResponse serverResponse) throws JSONException {
        OrderItem[] orderItemArr;
        if ((i == 13 || i == 21) && serverResponse.isSuccess()) {
            // Items are appended only for a tag-13 reply to a page after the first; a page 0 load
            // or a tag-21 removal replaces the whole list.
            boolean z = i == 13 && this.page > 0;
            JSONObject b = serverResponse.getJson();
            orderItemArr = null;
            // A null "data" leaves orderItemArr null, and that null is passed to the adapter.
            if (!b.isNull("data")) {
                Object obj = b.get("data");
                int i2 = 0;
                if (obj instanceof JSONArray) {
                    JSONArray jSONArray = (JSONArray) obj;
                    if (jSONArray != null && jSONArray.length() > 0) {
                        OrderItem[] orderItemArr2 = new OrderItem[jSONArray.length()];
                        while (i2 < jSONArray.length()) {
                            orderItemArr2[i2] = app.security.AppUtils.parseRating(jSONArray.getJSONObject(i2));
                            i2++;
                        }
                        orderItemArr = orderItemArr2;
                    }
                } else {
                    // A single object becomes a one-element array; an empty value gives a
                    // one-element array that holds null.
                    orderItemArr = new OrderItem[]{ !app.util.AppUtils.isEmpty(obj) ? app.security.AppUtils.parseRating((JSONObject) obj) : null };
                }
            }
            adapter.setItems(orderItemArr, z);
            adapter.notifyDataSetChanged();
            // Only page loads are passed to submitItems; removal replies are not.
            if (i == 13) {
                submitItems(orderItemArr, "profileviewlist", "0");
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        StringBuilder sb;
        if (i == 13) {
            sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_visitors_load, new Object[0], sb,
                    "?accountId=");
            sb.append(SessionState.DEFAULT.account.getAccountId());
            sb.append("&");
            sb.append(buildPageQuery());
        } else {
            // Tags other than 13 and 21 produce no request.
            if (i != 21) {
                return null;
            }
            sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_visitors_remove, new Object[0], sb,
                    "?visitorIds=");
            // The visitor ids are the first extra argument, appended as given.
            sb.append(objArr[0]);
            sb.append("&");
            sb.append(buildPageQuery());
        }
        return sb.toString();
    }
}
