/*
 * Builds the profile popup menu and runs the actions chosen from it. createPopupMenu decides which
 * items are visible from the host activity and the block relation, makes the anchor view open the
 * popup, and sends each click to a local action, a new screen, a dialog, or one of the remote
 * calls here. Remote calls go through the main activity's Client with a task code and string
 * parameters. The Client asks onPreExecute for the server path and later gives the result to
 * onPostExecute on the same executor, which runs the follow-up step only on success.
 */
package com.mobile.eris.profile;

import com.mobile.eris.msg.ChatLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.Relation;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.Client;
import com.mobile.eris.remote.IRemoteExecutor;

/**
 * Singleton that builds the profile popup menu and also serves as the IRemoteExecutor for map,
 * interest and block calls. lat and lng live on this one shared instance from the start of a call
 * until its onPostExecute reads them; each block call uses its own instance holding its callback.
 */
public class ProfileMenu implements IRemoteExecutor {
    Double lat, lng;
    Person profilePerson;
    static ProfileMenu profileMenu = new ProfileMenu();

    public static ProfileMenu getInstance() {
        return profileMenu;
    }

    /**
     * Returns the popup and also wires the anchor view, so callers do not need to call show
     * themselves; profilePerson is captured by the click listener and read again on every click.
     */
    public PopupMenu createPopupMenu(final BaseActivity activity, View view, final Person profilePerson) {
        final PopupMenu profilePopup = new PopupMenu(activity, view);
        profilePopup.inflate(R.menu.profile_top_menu);
        MenuItem unblockItem = profilePopup.getMenu().findItem(R.id.action_unblock);
        MenuItem blockItem = profilePopup.getMenu().findItem(R.id.action_block);
        MenuItem wallpaperItem = profilePopup.getMenu().findItem(R.id.action_wallpaper);
        MenuItem clearChatItem = profilePopup.getMenu().findItem(R.id.action_clear_chat);
        // Exact class names are compared, so only ChatActivity itself shows the wallpaper and
        // clear-chat items and a subclass of it would not; in other activities these items keep
        // the visibility set in the menu resource.
        if(activity.getClass().getName().equals(ChatActivity.class.getName())) {
            wallpaperItem.setVisible(true);
            clearChatItem.setVisible(true);
        }
        // Shows either Block or Unblock from the current relation before the popup is first
        // opened.
        checkBlockMenuItem(blockItem, unblockItem, profilePerson.getRelation());
        profilePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An item id that matches no case does nothing.
                switch (item.getItemId()) {
                    case R.id.action_show_on_map: {
                        // The map action is the only one that checks for a null person.
                        if (profilePerson != null)
                            showOnMap(profilePerson);
                        break;
                    }
                    case R.id.action_report_abuse: {
                        new ProfileReport(activity, profilePerson.getId()).showReportAbuseDialog("PR");
                        break;
                    }
                    case R.id.action_block: {
                        // A null RemoteAction means nothing runs after a successful block. It does
                        // not affect callbacks of other block calls.
                        blockProfile(profilePerson.getId(), true, null);
                        break;
                    }
                    case R.id.action_unblock: {
                        blockProfile(profilePerson.getId(), false, null);
                        break;
                    }
                    case R.id.action_broadcast_groups: {
                        Intent intent = new Intent(activity, GroupListActivity.class);
                        intent.putExtra(GlobalParams.PROFILE_ID, profilePerson.getId());
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.action_show_interest:{
                        showInterest(profilePerson.getId());
                        break;
                    }
                    case R.id.action_send_gift:{
                        new ProfileGift(activity,profilePerson.getId()).showSendGiftDialog();
                        break;
                    }
                    case R.id.action_wallpaper:{
                        Context ctx = activity.getApplicationContext();
                        Intent wallpaperIntent = new Intent(ctx, WallpaperActivity.class);
                        // The picked wallpaper comes back through the activity's onActivityResult
                        // under WALLPAPER_REQUEST_CODE, so that handler must recognise this code.
                        activity.startActivityForResult(wallpaperIntent, ActivityRequests.WALLPAPER_REQUEST_CODE);
                        break;
                    }
                    case R.id.action_clear_chat:{
                        final ChatActivity chatActivity = (ChatActivity) activity;

                        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(activity);
                        confirmationDialog
                                .setPositiveButton(StringUtil.getString(R.string.general_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                // Chat history is cleared through the ChatLoader
                                                // singleton and only after the user confirms with
                                                // Yes.
                                                ChatLoader.getInstance().clearChat();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(StringUtil.getString(R.string.general_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                        // The dialog is shown only while the activity is not finishing, because a
                        // dialog needs a live activity window to attach to.
                        if(!activity.isFinishing()) {
                            AlertDialog alertDialog = confirmationDialog.setTitle(StringUtil.getString(R.string.clear_chat_history_title)).
                                    setMessage(StringUtil.getString(R.string.clear_chat_history_body)).
                                    create();
                            alertDialog.show();
                        }
                        break;
                    }
                }
                // Every item reports false, whether or not a case matched.
                return false;
            }

        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePopup.show();
            }
        });
        return profilePopup;
    }

    /**
     * Does nothing if any argument is null, so both items keep their previous visibility;
     * otherwise exactly one of the two is visible, with Unblock shown when the current user has
     * blocked this profile.
     */
    public void checkBlockMenuItem(MenuItem blockItem,
            MenuItem unblockItem, Relation relation) {
        if (blockItem != null && unblockItem != null && relation != null) {
            if (relation.isiBlocked()) {
                unblockItem.setVisible(true);
                blockItem.setVisible(false);
            }
            else {
                blockItem.setVisible(true);
                unblockItem.setVisible(false);
            }
        }
    }

    /**
     * Only the profile id is sent to the server; the coordinates are saved on this shared instance
     * first, so onPostExecute can open the map at them once the server reports success.
     */
    public void showOnMap(Person profile){
        try {
            lat = profile.getLat();
            lng = profile.getLng();
            MainActivity mainActvitiy = ActivityUtil.getInstance()
                    .getMainActivity();
            Client remoteClient = mainActvitiy.getDelegator().getClient();
            remoteClient.startAsyncRemoteCall(this, RemoteActionTypes.SHOW_ON_MAP,
                    String.valueOf(profile.getId()));
        }
        catch (Throwable e) {
            // Failures, including a missing main activity or client, are handed to
            // ExceptionHandler and are not thrown to the menu click.
            ExceptionHandler.getInstance().handle(e);
        }

    }
    /**
     * Callback for block results; onPostExecute runs it only after a successful block or
     * livestream block.
     */
    Client.RemoteAction remoteAction = null;
    /**
     * Uses the logged-in user's id as the blocking side.
     */
    public void blockProfile(Long profileIdToBlock, boolean block, Client.RemoteAction remoteAction) {
        blockProfile(UserData.getInstance().getUser().getId(),
                profileIdToBlock, block, remoteAction);
    }
    public void blockProfile(Long fromProfile, Long profileIdToBlock, boolean block, Client.RemoteAction remoteAction) {
        try {
            final ProfileMenu executor = new ProfileMenu();
            executor.remoteAction = remoteAction;
            MainActivity activity = ActivityUtil.getInstance()
                    .getMainActivity();
            Client remoteClient = activity.getDelegator().getClient();
            // Parameter order matters: onPreExecute reads index 0 as the blocker, 1 as the target
            // and 2 as the flag, for example block=true is sent as the string "true".
            remoteClient.startAsyncRemoteCall(executor, RemoteActionTypes.BLOCK_PROFILE,
                    String.valueOf(fromProfile),String.valueOf(profileIdToBlock), String.valueOf(block));
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }


    /**
     * Works like blockProfile but adds the broadcast id and streamed seconds as parameters 3 and
     * 4; onPostExecute treats its result the same way as a plain block.
     */
    public void blockFromLiveStream(Long fromProfile, Long profileIdToBlock, boolean block,
                                    String broadcastId, String streamedSeconds, Client.RemoteAction remoteAction) {
        try {
            final ProfileMenu executor = new ProfileMenu();
            executor.remoteAction = remoteAction;
            MainActivity activity = ActivityUtil.getInstance()
                    .getMainActivity();
            Client remoteClient = activity.getDelegator().getClient();
            remoteClient.startAsyncRemoteCall(executor, RemoteActionTypes.BLOCK_FROM_LIVESTREAM,
                    String.valueOf(fromProfile), String.valueOf(profileIdToBlock),
                    String.valueOf(block), broadcastId, streamedSeconds);
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }


    public void showInterest(Long toProfileId){
        try {
            MainActivity mainActvitiy = ActivityUtil.getInstance()
                    .getMainActivity();
            Client remoteClient = mainActvitiy.getDelegator().getClient();
            // Runs on the shared instance because it needs no per-call state; the target id comes
            // back to onPostExecute through the result's input params.
            remoteClient.startAsyncRemoteCall(this, RemoteActionTypes.SHOW_INTEREST,
                    String.valueOf(toProfileId));
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }

    }

    @Override
    public String onPreExecute(MainActivity activity, int taskCode,
            Object... inputParams) throws Exception {
        // The path is null for any task code not handled here.
        String path = null;
        if (taskCode == RemoteActionTypes.BLOCK_PROFILE) {
            // Parameters are joined into the query as given. For example, inputs "5", "9", "true"
            // give the block resource followed by ?fromProfileId=5&profileId=9&block=true.
            path = StringUtil.getString(R.string.server_profile_block) + "?fromProfileId="
                    + inputParams[0] +"&profileId=" + inputParams[1] + "&block="+inputParams[2];

        }
        else if (taskCode == RemoteActionTypes.BLOCK_FROM_LIVESTREAM) {
            path = StringUtil.getString(R.string.server_profile_blockfromstream) +
                    "?fromProfileId=" + inputParams[0] +"&profileId=" + inputParams[1] +
                    "&block="+inputParams[2] + "&id=" + inputParams[3] + "&seconds="+inputParams[4];

        }
        else if (taskCode == RemoteActionTypes.SHOW_INTEREST) {
            path = StringUtil.getString(R.string.server_profile_show_interest) + "?profileId="
                    + inputParams[0];
        }
        else if (taskCode == RemoteActionTypes.SHOW_ON_MAP) {
            path = StringUtil.getString(R.string.server_profile_show_onmap) + "?profileId="
                    + inputParams[0];
        }

        return path;
    }

    @Override
    public void onPostExecute(MainActivity activity, int taskCode,
            RemoteResult remoteResult) throws Exception {
        // Each branch acts only on a non-null, successful result, so nothing follows a failed
        // call.
        if (taskCode == RemoteActionTypes.SHOW_ON_MAP) {
            if (remoteResult != null && remoteResult.isSuccessful()) {
                ActivityUtil.getInstance().showOnMap(lat,lng);
            }
        }
        else if (taskCode == RemoteActionTypes.SHOW_INTEREST) {
            if (remoteResult != null && remoteResult.isSuccessful()) {
                // Reads the profile id back from the first input parameter that the result
                // carries. For example, "42" is parsed to 42L and passed to the in-app notifier.
                activity.getDelegator().getInsideNotifier().notifyInterest(Long.parseLong(String.valueOf(remoteResult.getInputParams()[0])));
            }
        }
        else if (taskCode == RemoteActionTypes.BLOCK_PROFILE || taskCode == RemoteActionTypes.BLOCK_FROM_LIVESTREAM) {
            if (remoteResult != null && remoteResult.isSuccessful()) {
                // A null callback is skipped, which is the case for blocks started from this menu.
                if(remoteAction != null){
                    remoteAction.actionResult();
                }
            }
        }
    }

}
