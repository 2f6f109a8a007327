package app.ui;

import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.chat.request.ResponseHandler;
import app.dialogs.NotificationCounter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;

/**
 * The notifications list of the main screen (drawer item): the server's notices to the user
 * (request 22), shown in MultiGridAdapter's message rows, whose settings link resets the
 * notification settings; selected notices are removed (23, through SelectionManager).
 */
public final class NotificationsGridController extends BaseGridController implements ResponseHandler {

    public ImageLoader loader;

    public final void showNotificationsGrid(ImageLoader loader) {
        this.loader = loader;
        MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
        GridView grid = (GridView) ActivityStack.getTopActivity().getViewFromLayout(R.layout.msg_grid_view, R.id.msg_grid_view);
        MultiGridAdapter multiGridAdapter = new MultiGridAdapter(null, 1);
        multiGridAdapter.activity = activity;
        multiGridAdapter.inflater = activity.getLayoutInflater();
        multiGridAdapter.target = new app.call.ActionClickListener(multiGridAdapter, 2);
        adapter = multiGridAdapter;
        gridView = grid;
        activity.showContent(grid, R.string.left_menu_notifications);
        attachGrid(grid);
        // A tap on a notice opens the profile it is about (ItemClickHandler kind 4).
        grid.setOnItemClickListener(new ItemClickHandler(this, activity, 4));
        NotificationCounter.decrementCount("TYPE_NOTIFICATION", 50L);
        loadPage(0);
    }

    @Override
    public final void loadPage(int page) {
        this.page = page;
        loader.sendRequest(this, 22, page == 0);
    }

    @Override
    public final String onPreExecute(MainActivity activity, int request, Object... args) {
        if (request == 22) {
            return AppUtils.getString(R.string.server_msg_loadnotifications) + "?" + buildPageQuery();
        }
        if (request == 23) {
            return AppUtils.getString(R.string.server_msg_removenotifications) + "?notificationIds=" + args[0] + "&page=0&recordCount=50";
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int request, ServerResponse response) throws JSONException {
        if (response == null || !response.isSuccess()) {
            return;
        }
        // A removal answers with the remaining notices; a load adds its page to the earlier ones.
        adapter.setItems(app.security.AppUtils.parseChatMessages(response.getData()), request == 22 && page > 0);
    }
}
