/*
 * Shows a grid of gift list records and talks to the server through ImageLoader.request with three
 * request codes. Code 45 loads a page, code 47 removes gifts and code 46 updates one gift with an
 * action. onPreExecute builds each request URL and onPostExecute parses successful responses into
 * ChatRecord items. It caches them, pushes them into the grid adapter and submits fresh loads
 * under the "giftlist"/"0" key that setupGridView also fetches.
 */
package app.galrovex;

import android.widget.GridView;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.chat.request.ResponseHandler;
import app.dialogs.NotificationCounter;
import app.storage.ImageLoader;
import app.ui.ItemClickHandler;
import app.ui.MultiGridAdapter;
import app.util.CallbackTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseMainActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;

public final class GiftListFragment extends BaseGridController implements ResponseHandler {

    @Override
    public final void loadPage(int page) {
        this.page = page;
        ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).helper.loader).request(this, 45, this.page > 0);
    }

    /**
     * The adapter is created and linked back to this controller before the grid is attached and
     * the first page loads, so responses always find an adapter.
     */
    public final void setupGridView() {
        BaseMainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
        final MultiGridAdapter multiGridAdapter = new MultiGridAdapter(null, 3);

        multiGridAdapter.target = this;
        adapter = multiGridAdapter;

        GridView gridView = (GridView) ActivityStack.getTopActivity().getViewFromLayout(R.layout.gift_grid_view, R.id.gift_grid_view);
        gridView.setOnItemClickListener(new ItemClickHandler(this, activity, 5));

        activity.showContent(gridView, R.string.left_menu_gifts);
        // Long.parseLong(String.valueOf(50)) is simply 50L.
        NotificationCounter.decrementCount("TYPE_GIFT", Long.parseLong(String.valueOf(50)));

        attachGrid(gridView);

        loadPage(0);
        // Uses the same "giftlist"/"0" key that submitItems stores fresh loads under.
        fetchList("giftlist", "0", null);
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int k, ServerResponse response) throws org.json.JSONException {
        // Failed responses and any other request code are ignored.
        if ((k == 45 || k == 47 || k == 46) && response.isSuccess()) {
            ChatRecord[] messages = app.security.AppUtils.parseChatMessages(response.getData());
            app.util.AppUtils.cacheChatRecords(messages);
            // Only a code-45 load of a later page appends. For example, page 2 with code 45
            // appends, while codes 46 and 47 always replace the items.
            super.adapter.updateItems(messages, page > 0 && k != 47 && k != 46);
            adapter.notifyDataSetChanged();
            // Only page loads are handed to submitItems. Removal and update results are not.
            if (k == 45) {
                submitItems(messages, "giftlist", "0");
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity mainActivity, int k, Object... data) {
        if (k == 45) {
            return app.util.AppUtils.getString(R.string.server_gift_load) + "?" + buildPageQuery();
        }
        // Code 47 needs data[0], the gift ids, which are appended as they are, followed by the
        // current page query.
        if (k == 47) {
            StringBuilder sb = new StringBuilder();
            sb.append(app.util.AppUtils.getString(R.string.server_gift_remove));
            sb.append("?giftIds=");
            sb.append(data[0]);
            sb.append("&");
            sb.append(buildPageQuery());
            return sb.toString();
        }
        // Any code other than 45, 46 or 47 produces no URL.
        if (k != 46) {
            return null;
        }
        // Code 46 needs data[0] as the gift id and data[1] as the action. PersonActionListener
        // sends "AC" or "RJ".
        StringBuilder sb2 = new StringBuilder();
        sb2.append(app.util.AppUtils.getString(R.string.server_gift_update));
        sb2.append("?giftId=");
        sb2.append(data[0]);
        sb2.append("&action=");
        sb2.append(data[1]);
        sb2.append("&");
        sb2.append(buildPageQuery());
        return sb2.toString();
    }
}
