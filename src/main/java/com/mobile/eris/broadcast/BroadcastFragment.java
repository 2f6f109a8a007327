/*
 * A tab fragment that shows a grid of broadcasts and two floating buttons, one to start a
 * broadcast and one to join groups. Starting first asks for camera, audio and storage permissions.
 * It then brings an existing LiveVideoBroadcastActivity to the front, or connects the web socket
 * and makes the BROADCAST_BEFORE_CREATE remote call. On a successful result, onPostExecute asks
 * for permissions again, stores the parsed groups in global params and opens the broadcast
 * activity. The tab index picks the loader's search type and whether the join-groups button shows.
 */
package com.mobile.eris.broadcast;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Group;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class BroadcastFragment extends Fragment  implements IRemoteExecutor {
    /**
     * Set through setTabIndex; read in onCreateView, loadData and handleJoinGroupsFloatingButton,
     * so it should be set before the view is created.
     */
    int tabIndex;

    GridView broadcastGridView = null;
    /**
     * Prevents tab 0 from loading twice. Because it is an instance field, a recreated view on the
     * same fragment is not loaded automatically.
     */
    boolean fistTabLoaded = false;
    View viewGroup = null;

    public void setTabIndex(int tabIndex){
        this.tabIndex = tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        try {
            viewGroup = inflater.inflate(R.layout.broadcast_grid_view, container,false);

            broadcastGridView = (GridView) viewGroup.findViewById(R.id.broadcast_grid_view);

            // startBroadcastFlotingButton
            FloatingActionButton startBroadcastFAB = (FloatingActionButton) viewGroup.findViewById(R.id.start_broadcasting);
            startBroadcastFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
                    mainActivity.requestPermission(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PickerCallback() {
                            @Override
                            public void openPicker() {
                                try {
                                    // If a broadcast activity is already on the activity stack, it
                                    // is reordered to the front instead of starting a new
                                    // broadcast.
                                    boolean hasLiveVideoBroadcastActivity = ActivityStateManager.getInstance().getActivityFromStack(LiveVideoBroadcastActivity.class) != null;
                                    if (hasLiveVideoBroadcastActivity) {
                                        Intent intent = new Intent(mainActivity, LiveVideoBroadcastActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        mainActivity.startActivity(intent);
                                    } else {
                                        // Opens the web socket before the remote call; the call's
                                        // result arrives in onPostExecute.
                                        mainActivity.getWebSocket().connect(null);
                                        doBeforeAndStartBroadcast();
                                    }
                                } catch (Throwable throwable) {
                                    ExceptionHandler.getInstance().handle(throwable);
                                }
                            }

                            @Override
                            public void onEmpty() {

                            }
                        });

                }
            });

            // broadcast_group_joingroups
            FloatingActionButton joinGroupsBroadcastFAB = (FloatingActionButton) viewGroup.findViewById(R.id.broadcast_group_joingroups);
            joinGroupsBroadcastFAB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        Intent intent = new Intent(getContext(), GroupListActivity.class);
                        startActivity(intent);
                    }
                    catch(Exception ex){
                        ExceptionHandler.getInstance().handle(ex);
                    }
                }
            });

            // Only tab 0 loads as soon as its view is built; other tabs load only when loadData is
            // called.
            if(tabIndex == 0 && !fistTabLoaded){
                loadData();
                fistTabLoaded = true;
            }
        } catch (Throwable throwable) {
            ExceptionHandler.getInstance().handle(throwable);
        }

        // Can be null if inflation threw before viewGroup was assigned.
        return viewGroup;
    }

    public void loadData(){
        // Does nothing until onCreateView has found the grid view.
        if(this.broadcastGridView != null){
            try {
                this.handleJoinGroupsFloatingButton();

                // The loader gets the grid and the search type for this tab, which getSearchType
                // maps one to one.
                BroadcastLoader broadcastLoader = new BroadcastLoader(this.broadcastGridView,this.getSearchType(tabIndex));
                broadcastLoader.loadBroadcasts();
            } catch (Throwable throwable) {
                ExceptionHandler.getInstance().handle(throwable);
            }
        }
    }

    private void handleJoinGroupsFloatingButton(){
        if(viewGroup != null) {
            // Hides the button first, then shows it again only for tab 3, so every other index
            // leaves it hidden.
            viewGroup.findViewById(R.id.broadcast_group_joingroups).setVisibility(View.GONE);

            if(tabIndex == 3){
                viewGroup.findViewById(R.id.broadcast_group_joingroups).setVisibility(View.VISIBLE);
            }
        }
    }

    public void doBeforeAndStartBroadcast(){
        try {
            // This fragment is passed as the IRemoteExecutor, so its onPreExecute and
            // onPostExecute receive the call's callbacks.
            ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                    .startAsyncRemoteCall(this, RemoteActionTypes.BROADCAST_BEFORE_CREATE);
        } catch (Throwable throwable) {
            ExceptionHandler.getInstance().handle(throwable);
        }
    }


    @Override
    public String onPreExecute(MainActivity mainActivity, int actionType, Object... objects) throws Exception {
        if (actionType == RemoteActionTypes.BROADCAST_BEFORE_CREATE) {
            // Returns a string-resource text for this action; every other action type gets null.
            return StringUtil.getString(R.string.server_broadcast_beforecreate);
        }

        return null;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int actionType, final RemoteResult remoteResult) throws Exception {
        if (actionType == RemoteActionTypes.BROADCAST_BEFORE_CREATE) {
            // A failed result does nothing here: no permission request and no activity start.
            if (remoteResult.isSuccessful()) {
                // This second request asks for camera and storage only, without RECORD_AUDIO.
                ActivityUtil.getInstance().getMainActivity().requestPermission(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PickerCallback() {
                            @Override
                            public void openPicker() {
                                try {
                                    Intent intent = new Intent(getContext(), LiveVideoBroadcastActivity.class);
                                    // Broadcast type 1 is sent to the activity as an intent extra.
                                    intent.putExtra(GlobalParams.MEMBER_BROADCAST_TYPE, 1);
                                    // The groups parsed from the result JSON go into the shared
                                    // global params rather than the intent, under
                                    // BROADCASTABLE_GROUPS.
                                    Group[] groups = JSONToModel.getInstance().toGroups(remoteResult.getJson());
                                    ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.BROADCASTABLE_GROUPS, groups);

                                    startActivity(intent);
                                } catch (Throwable throwable) {
                                    ExceptionHandler.getInstance().handle(throwable);
                                }
                            }

                            @Override
                            public void onEmpty() {
                                // In this callback onEmpty shows the permission-denied toast,
                                // while the same callback on the start button does nothing.
                                ActivityUtil.getInstance().getMainActivity().showToast(R.string.permission_request_denied);
                            }
                        });
            }
        }
    }

    /**
     * Each tab index 0 to 3 maps to the same number, and any other value is returned unchanged, so
     * the result always equals tabIndex.
     */
    private int getSearchType(int tabIndex){
        if(tabIndex == 0){
            return 0;
        }
        else if(tabIndex == 1){
            return 1;
        }
        else if(tabIndex == 2){
            return 2;
        }
        else if(tabIndex == 3){
            return 3;
        }

        return tabIndex;
    }
}
