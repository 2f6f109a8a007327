/*
 * Shows a grid of live broadcasts and wires the floating buttons that start a broadcast or join
 * groups. The root view is inflated once and cached, and loading waits for it: setUserVisibleHint
 * loads at once when the view exists and otherwise sets loadPending so onViewCreated loads later.
 * A load resets paging on a BroadcastListController that is created on first use, then fetches the
 * list for the type mapped from mode. As a ResponseHandler it builds the pre-create URL for
 * response code 104 and, on a successful 104 reply, requests camera and audio permissions before
 * continuing through a CallbackTask.
 */
package app.broadcast;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import net.ossrs.yasea.SrsEncoder;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

/**
 * Fragment for displaying grid of available broadcasts
 */
public class BroadcastListFragment extends Fragment implements ResponseHandler {

    /**
     * Taken from the CallbackTask payload rather than the fragment's host, and assigned only
     * inside onCreateView.
     */
    public MainActivity activity;
    public GridView gridView = null;
    public FloatingActionButton startButton, joinGroupsButton;
    public View rootView = null;
    public BroadcastListController adapter = null;
    /**
     * Set when the fragment becomes visible before its view exists; cleared after onViewCreated
     * runs the deferred load.
     */
    public boolean loadPending = false;
    public ViewGroup floatingLayout;
    /**
     * Raw list type; mapBroadcastType converts it before the controller or the join-groups button
     * uses it.
     */
    public int mode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Later calls skip this block, so buttons get their listeners only once and the same
            // views are returned each time.
            if (rootView == null) {
                // capture once and cache it

                activity = (MainActivity) CallbackTask.getInstance().payload;
                rootView = inflater.inflate(R.layout.broadcast_grid_view, container, false);
                gridView = rootView.findViewById(R.id.broadcast_grid_view);
                floatingLayout = activity.findViewById(R.id.broadcast_floating_layout);
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                    // The margin can only be set through CoordinatorLayout params; with any other
                    // params the layout keeps its margin. A screen 1080 pixels wide gives a left
                    // margin of 540.
                    if (floatingLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                        Point outSize = AppUtils.getScreenSize(activity);
                        ((CoordinatorLayout.LayoutParams) floatingLayout.getLayoutParams()).leftMargin = outSize.x / 2;
                    }
                }
                // Start a live broadcast function
                startButton = floatingLayout.findViewById(R.id.start_broadcasting);
                rootView.addOnAttachStateChangeListener(new ViewAttachListener(this, 0));

                startButton.setOnClickListener(new BroadcastButtonListener(this, 0));

                joinGroupsButton = floatingLayout.findViewById(R.id.broadcast_group_joingroups);
                joinGroupsButton.setOnClickListener(new BroadcastButtonListener(this, 1));
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // This is null if inflation threw, because the exception is reported and not rethrown.
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // handle pending data load for view created later
        if (loadPending) {
            loadBroadcasts();
            loadPending = false;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (rootView != null) {
                loadBroadcasts();
            } else {
                // onViewCreated picks this up and performs the load once the view exists.
                loadPending = true;
            }
        }
    }

    /**
     * Load list of currently live broadcasts
     */
    public final void loadBroadcasts() {
        // Guards calls made before onCreateView has found the grid, such as a visibility change
        // that arrives early.
        if (gridView == null) {
            return;
        }
        try {

            if (rootView != null) {
                joinGroupsButton.setVisibility(View.GONE);
                // The join-groups button shows only for mapped type 3. For the package name that
                // mapBroadcastType checks, that means mode 3; for any other package it means mode
                // 6.
                if (mapBroadcastType(mode) == 3) {
                    joinGroupsButton.setVisibility(View.VISIBLE);
                }
            }
            // Any running broadcast preview is stopped before the grid reloads.
            BroadcastPreviewManager.getInstance().stopPreview(null);
            // The controller is built once, with the type mapped at that moment, and reused on
            // every later load.
            if (adapter == null) {
                // create broadcast grid view manager
                adapter = new BroadcastListController(gridView, mapBroadcastType(mode));
            }
            // start load data
            adapter.resetPaging();
            adapter.loadPage(0);
            adapter.fetchList("broadcastlist", String.valueOf(adapter.listType), null);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int responseCode, Object... data) {
        // Only code 104 yields a URL; every other code returns null.
        if (responseCode == 104) {
            return buildListUrl(getContext(), SessionState.instance.account.getProfileId());
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int responseCode, ServerResponse result) {
        // The && stops evaluation for other codes, so result is read only when the code is 104.
        if (responseCode == 104 && result.isSuccess()) {

            // retrieve permission before initiate a broadcasting activity
            ((MainActivity) CallbackTask.getInstance().payload).requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS}, new CallbackTask(this, result, activity));

        }
    }

    /**
     * Build the broadcast pre-create request URL with the current upstream bandwidth
     */
    public static String buildListUrl(Context context, Long broadcasterId) {

        // With a null context, the top activity from ActivityStack is used for the connectivity
        // lookup.
        if (context == null) {
            context = ActivityStack.getTopActivity();
        }
        StringBuilder loadUrl = new StringBuilder();
        // Stays -1 when the network query throws, for example when there is no active network and
        // capabilities comes back null; the URL then ends with upSpeedKbps=-1.
        int bandwidth_kbps = -1;
        loadUrl.append(AppUtils.getString(R.string.server_broadcast_beforecreate));
        loadUrl.append("?mainStreamerId=").append(broadcasterId);
        loadUrl.append("&upSpeedKbps=");
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            bandwidth_kbps = capabilities.getLinkUpstreamBandwidthKbps();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        // For profile 42 on a 5000 kbps uplink with HEVC support, the query part reads
        // mainStreamerId=42&upSpeedKbps=5000&hevc=true.
        loadUrl.append(bandwidth_kbps);
        boolean codecSupported = SrsEncoder.isHevcSupported();
        loadUrl.append("&hevc=").append(codecSupported);
        return loadUrl.toString();
    }


    /**
     * For the package name checked here, types 0 to 3 come back unchanged. For any other package,
     * 0 to 7 are remapped; for example 4 becomes 10 and 6 becomes 3. Values outside those ranges
     * are returned as they are, so 9 stays 9 either way.
     */
    public static int mapBroadcastType(int listType) {
        if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
            if (listType == 0)
                return 0;
            if (listType == 1)
                return 1;
            if (listType == 2)
                return 2;
            if (listType == 3)
                return 3;

        } else {
            if (listType == 0)
                return 4;
            if (listType == 1)
                return 5;
            if (listType == 2)
                return 6;
            if (listType == 3)
                return 7;
            if (listType == 4)
                return 10;
            if (listType == 5)
                return 8;
            if (listType == 6)
                return 3;
            if (listType == 7)
                return 9;
        }

        return listType;
    }
}
