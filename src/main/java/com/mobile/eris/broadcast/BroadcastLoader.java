/*
 * Loads a paged list of live broadcasts into a grid through asynchronous remote calls, and decides
 * what happens when the user taps one. A tap passes through gender, group-membership and
 * private-stream checks. A stream that may be opened goes through a "before view" remote call, and
 * a successful result starts the live video activity. The static openingLiveStream flag is shared
 * by every loader and blocks further taps until a refusal, a failure or a reload clears it.
 * activeBroadcast is set on tap and is later read by onPreExecute, onPostExecute, the group-join
 * dialog and the private-stream result handler, so a tap has to come before those calls.
 */
package com.mobile.eris.broadcast;

import app.broadcast.BroadcastMessageHandler;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.BaseLoader;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BroadcastLoader extends BaseLoader implements IRemoteExecutor {

    /**
     * Search type passed to the constructor; onPreExecute turns it into the gender or onlyGroups
     * query parameter of the load request.
     */
    public final static int SEARCH_ALL = 0;
    public final static int SEARCH_GIRLS = 1;
    public final static int SEARCH_GUYS = 2;
    public final static int SEARCH_GROUPS = 3;
    /**
     * Static, so it is shared across all loader instances. It is set true on a tap and cleared on
     * reload, on each refusal path and on a failed before-view call; while it is true, taps only
     * show a toast.
     */
    static boolean openingLiveStream = false;
    Broadcast activeBroadcast;
    /**
     * Created lazily the first time a non-admin taps a private stream, and null before that. The
     * sendCommand calls in queryPrivateStream and in the request button therefore depend on that
     * path having run.
     */
    BroadcastMessageHandler broadcastSocket = null;
    GroupLoader groupLoader = null;
    GridView broadcastGridView;
    int searchType;

    /**
     * Only installs the adapter and tap handler; nothing is fetched until loadBroadcasts or
     * loadData is called.
     */
    public BroadcastLoader(GridView broadcastGridView, int searchType) throws Exception {
        this.searchType = searchType;
        this.broadcastGridView = broadcastGridView;
        initGrid();
    }

    public BroadcastMessageHandler getBroadcastSocket() {
        return broadcastSocket;
    }

    /**
     * Page 0 makes onPostExecute replace the grid contents instead of appending.
     */
    public void loadBroadcasts() throws Exception {
        loadData(0);
    }

    /**
     * Clearing the flag here lets a reload unlock a stuck tap. currentPage must be stored before
     * the async call, because onPreExecute builds the pagination URL from it and onPostExecute
     * uses it to choose between append and replace.
     */
    public void loadData(int currentPage) throws Exception {
        openingLiveStream = false;
        this.currentPage = currentPage;
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this,
                RemoteActionTypes.LOAD_BROADCASTS);
    }

    /**
     * Reacts to the status returned for a private stream; the name stays empty when there is no
     * active broadcast or person. An approved status goes straight to the before-view call, and
     * any other status opens a dialog that offers to send or resend a request.
     */
    public void onPrivateStreamQueryResult(final Long profileId, final int status) {
        String name = "";
        if (activeBroadcast != null &&
                activeBroadcast.getPerson() != null) {
            name = activeBroadcast.getPerson().getName();
        }
        final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
        // status: 1 = no request yet, 2 = requested, 3 = approved, 4 = rejected
        if (status == 3) {
            mainActivity.showSnackBar(StringUtil.getString(R.string.broadcast_private_approved_info, name));
            // Re-finds the grid entry for this profile so that the before-view URL is built from
            // that broadcast's ids.
            updateActiveBroadcast(profileId);
            doBeforeAndWatchBroadcast(mainActivity, profileId);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            LayoutInflater inflater = mainActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.broadcast_private_view, null);

            TextView infoView = (TextView) view.findViewById(R.id.broadcast_private_info);
            TextView titleView = (TextView) view.findViewById(R.id.broadcast_private_popuptitle);
            titleView.setText(StringUtil.getString(R.string.broadcast_private_popuptitle, name));
            final Button sendRequestBtn = (Button) view.findViewById(R.id.broadcast_private_request_btn);
            sendRequestBtn.setText(StringUtil.getString(R.string.broadcast_private_sendrequest));
            infoView.setVisibility(View.VISIBLE);

            // Status 1 hides the info line. A status outside 1 to 4 leaves the info view visible
            // with whatever text the layout holds.
            if (status == 4) {
                infoView.setText(StringUtil.getString(R.string.broadcast_private_rejected_info, name));
                sendRequestBtn.setText(StringUtil.getString(R.string.broadcast_private_resendrequest));
            } else if (status == 2) {
                infoView.setText(StringUtil.getString(R.string.broadcast_private_onrequested_info, name));
                sendRequestBtn.setText(StringUtil.getString(R.string.broadcast_private_resendrequest));
            } else if (status == 1) {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }

            builder.setView(view);
            final Dialog dialog = builder.create();

            // A dialog shown on an activity that is finishing can fail with a window token error,
            // so it is skipped in that case.
            if (!mainActivity.isFinishing()) {
                dialog.show();
            }

            // Sends command 414 for the profile and records status 2 (requested) in the shared
            // status map before closing the dialog.
            sendRequestBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    broadcastSocket.sendCommand(profileId, "", 414);
                    BroadcastMessageHandler.privateRequestStatuses.put(profileId, 2);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends command 413 keyed by the stream id, not the profile id. No answer is read here;
     * onPrivateStreamQueryResult receives the resulting status.
     */
    private void queryPrivateStream(final Broadcast broadcast) {
        final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
        broadcastSocket.sendCommand(broadcast.getStreamId(), "", 413);
        mainActivity.showSnackBar(R.string.broadcast_private_querying);
    }

    /**
     * Matches the profile id against each entry's profile id. The first match wins; nothing changes
     * if there is none.
     */
    public void updateActiveBroadcast(Long profileId) {
        // profileId must be non-null because equals is called on it; entries that are not a
        // Broadcast are skipped.
        if (listAdapter != null && listAdapter.getCount() > 0) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                if (listAdapter.getItem(i) instanceof Broadcast) {
                    Broadcast b = (Broadcast) listAdapter.getItem(i);
                    if (profileId.equals(b.getProfileId())) {
                        activeBroadcast = b;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Confirmation dialog for joining the group of the active broadcast. Yes sends a "request"
     * membership action for the current user through a GroupLoader that is created once and then
     * reused. Errors while building the dialog or handling the click go to ExceptionHandler.
     */
    private void askForGroupJoin() {
        try {
            final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // With no active broadcast, the Yes click sends nothing.
                        if (activeBroadcast != null) {
                            if (groupLoader == null) {
                                groupLoader = new GroupLoader();
                            }
                            groupLoader.processMember(activeBroadcast.getGroup().getId(),
                                    UserData.getInstance().getUser().getId(), "request");
                            currentActivity.showToast(StringUtil.getString(R.string.broadcast_group_join_requested));
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            };

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            builder
                    .setPositiveButton(StringUtil.getString(R.string.general_yes), listener)
                    .setNegativeButton(StringUtil.getString(R.string.general_no), dialogClickListener);

            final Dialog dialog = builder
                    .setTitle(StringUtil.getString(R.string.general_confirmation))
                    .setMessage(StringUtil.getString(R.string.broadcast_group_streaming_askjoin))
                    .create();

            if (!currentActivity.isFinishing()) {
                dialog.show();
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Starts the grid with an empty adapter, installs the tap handler, then passes the grid to
     * initLoader.
     */
    private void initGrid() {
        final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
        listAdapter = new BroadcastListAdapter(mainActivity, null);

        broadcastGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    if (openingLiveStream) {
                        ActivityUtil.getInstance().getMainActivity().showToast("Please close the previous stream");
                        return;
                    }
                    // The flag is set before any check, so quick repeated taps are blocked. Every
                    // branch that does not reach the before-view call clears it again.
                    openingLiveStream = true;
                    ActivityUtil.getInstance().getMainActivity().getWebSocket().connect(null);
                    Broadcast broadcast = (Broadcast) listAdapter.getItem(position);

                    // An empty allowed gender admits everyone, and admins bypass the check.
                    // Example: allowed gender "F", user sex "M", not an admin gives a refusal
                    // toast and clears the flag.
                    if (!StringUtil.isEmpty(broadcast.getAllowedGender()) &&
                            !broadcast.getAllowedGender().equals(UserData.getInstance().getUser().getSex()) &&
                            !UserData.getInstance().getUser().hasAdminRole()) {
                        openingLiveStream = false;
                        mainActivity.showToast(StringUtil.getString(R.string.broadcast_gender_refused));
                    } else if (broadcast != null) {
                        activeBroadcast = broadcast;
                        // A group stream that is not public needs the user to be the owner or a
                        // member; otherwise the user is asked to join.
                        if (broadcast.getGroup() != null
                                && broadcast.getGroup().getId() != null &&
                                !broadcast.getGroup().isPublicLiveStream() &&
                                !broadcast.getGroup().isUserOwner() &&
                                !broadcast.getGroup().isUserMember()) {
                            openingLiveStream = false;
                            askForGroupJoin();
                        } else if (broadcast.isPrivateStream() &&
                                !UserData.getInstance().getUser().hasAdminRole()) {
                            // The socket is built once and this loader is registered as the active
                            // one in BroadcastTabs at the same time.
                            if (broadcastSocket == null) {
                                broadcastSocket = new BroadcastMessageHandler(mainActivity);
                                BroadcastTabs.getInstance().setActiveBroadcastLoader(BroadcastLoader.this);
                            }

                            // Nothing is opened yet. If approval comes later,
                            // onPrivateStreamQueryResult calls doBeforeAndWatchBroadcast directly.
                            openingLiveStream = false;
                            queryPrivateStream(broadcast);
                        } else {
                            // The flag stays true until onPostExecute sees the before-view result.
                            doBeforeAndWatchBroadcast(mainActivity, broadcast.getProfileId());
                        }
                    }
                } catch (Throwable e) {
                    // Any exception clears the flag so the grid does not stay locked.
                    openingLiveStream = false;
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });

        initLoader(broadcastGridView);
    }

    /**
     * The profile id is the only parameter. onPreExecute puts it into the URL as params[0], and
     * onPostExecute compares it with the active broadcast's profile id.
     */
    public void doBeforeAndWatchBroadcast(MainActivity mainActivity, final Long profileId) {
        try {
            mainActivity.getDelegator().getClient().startAsyncRemoteCall(this,
                    RemoteActionTypes.BROADCAST_BEFORE_VIEW, String.valueOf(profileId));
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Applies only to pages after the first. It drops new broadcasts whose profile id is already
     * in the adapter and keeps the order of the rest. Example: the adapter holds profiles 5 and 7
     * and page 1 returns 7 and 9, so the result is [9]. On page 0 or with null input, the array
     * comes back unchanged.
     */
    private Broadcast[] removeDuplciates(Broadcast[] broadcasts) {
        if (listAdapter.getObjects() != null &&
                broadcasts != null &&
                currentPage > 0) {
            int i = 0;

            List<Broadcast> broadcastList = new ArrayList<>();
            for (Broadcast broadcast : broadcasts) {
                broadcastList.add(broadcast);
            }

            List<Long> profileIds = new ArrayList<>();
            for (i = 0; i < listAdapter.getObjects().length; i++) {
                // Each adapter item is cast to Broadcast, so the adapter is expected to hold only
                // broadcasts.
                profileIds.add(((Broadcast) listAdapter.getItem(i)).getProfileId());
            }

            if (profileIds.size() > 0) {
                Iterator itr = broadcastList.iterator();
                while (itr.hasNext()) {
                    if (profileIds.contains(((Broadcast) itr.next()).getProfileId())) {
                        itr.remove();
                    }
                }
            }

            i = 0;
            broadcasts = new Broadcast[broadcastList.size()];
            for (Broadcast broadcast : broadcastList) {
                broadcasts[i] = broadcast;
                i++;
            }
        }
        return broadcasts;
    }


    /**
     * Exposes the shared flag to code outside this class.
     */
    public static boolean isOpeningLiveStream() {
        return openingLiveStream;
    }

    public static void setOpeningLiveStream(boolean openingLiveStream) {
        BroadcastLoader.openingLiveStream = openingLiveStream;
    }

    /**
     * Returns the request URL for each action type, and null for any other type.
     */
    @Override
    public String onPreExecute(MainActivity mainActivity, int actionType, Object... params) throws Exception {
        if (actionType == RemoteActionTypes.BROADCAST_BEFORE_VIEW) {
            // Needs activeBroadcast to be set, which the tap handler or updateActiveBroadcast does
            // first.
            return StringUtil.getString(R.string.server_broadcast_beforeview) +
                    "?profileId=" + params[0] + "&broadcastId=" + activeBroadcast.getId()
                    + "&streamId=" + activeBroadcast.getStreamId();
        } else if (actionType == RemoteActionTypes.LOAD_BROADCASTS) {
            // Examples: SEARCH_GIRLS appends "&gender=F"; SEARCH_GROUPS appends
            // "&gender=&onlyGroups=true"; SEARCH_ALL leaves the gender value empty.
            String gender = "";
            String groups = "";
            if (searchType == SEARCH_GIRLS) {
                gender = "F";
            } else if (searchType == SEARCH_GUYS) {
                gender = "M";
            }else if(searchType == SEARCH_GROUPS){
                groups = "&onlyGroups=true";
            }
            return StringUtil.getString(R.string.server_broadcast_load) +
                  "?" + getPaginationUrl()  + "&gender=" + gender + groups;
        }

        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult remoteResult) throws Exception {
        if (actionType == RemoteActionTypes.LOAD_BROADCASTS && remoteResult.isSuccessful()) {
            // Any page above 0 appends to the grid after duplicates are removed; page 0 replaces
            // the grid contents.
            boolean isLoadMore = (currentPage > 0);
            Broadcast[] broadcasts = JSONToModel.getInstance().
                    toBroadcasts(remoteResult.getJson());
            listAdapter.storeData(removeDuplciates(broadcasts), isLoadMore);
            listAdapter.notifyDataSetChanged();
        }


        if (actionType == RemoteActionTypes.BROADCAST_BEFORE_VIEW) {
            // The viewer starts only when the echoed profile id matches the current active
            // broadcast, so a late reply for an earlier tap is ignored.
            if (remoteResult.isSuccessful() &&
                    activeBroadcast != null &&
                    activeBroadcast.getProfileId().equals(Long.parseLong(String.valueOf(remoteResult.getInputParams()[0])))) {
                Intent intent = new Intent(mainActivity, LiveVideoBroadcastActivity.class);


                LiveVideoBroadcastActivity liveVideoBroadcastActivity
                        = (LiveVideoBroadcastActivity)
                        ActivityStateManager.getInstance().getActivityFromStack(LiveVideoBroadcastActivity.class);

                // An existing viewer activity on the stack is brought to the front with no new
                // extras. Otherwise a new one is started with the broadcast placed in the global
                // params.
                if (liveVideoBroadcastActivity != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(intent);
                } else {
                    // 2 = watching as a viewer
                    intent.putExtra(GlobalParams.MEMBER_BROADCAST_TYPE, 2);

                    ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.BROADCAST, activeBroadcast);

                    // The stream name is the stream id followed by " live=1".
                    intent.putExtra(GlobalParams.STREAM_NAME, activeBroadcast.getStreamId() + " live=1");

                    mainActivity.startActivityForResult(intent, ActivityRequests.LIVE_VIDEO_BROADCAST);
                }

            }

            // Only a failure clears the flag; after a success it stays set.
            if (!remoteResult.isSuccessful()) {
                openingLiveStream = false;
            }
        }
    }
}
