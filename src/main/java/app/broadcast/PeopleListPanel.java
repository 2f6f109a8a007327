/*
 * Shows a grid of pending requests, either join requests ("J") or private requests ("P") depending
 * on listType, and answers each accept or reject. Answers send a command to the sender, drop the
 * request from the controller's lists and remove it from the grid. createView must run first,
 * because it sets the controller, listType, the players array and the adapter that the other
 * methods use. The single shared instance keeps the state of the last createView call.
 */
package app.broadcast;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.broadcast.conference.ConferenceManager;
import app.telbelor.edit.DialogActionListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;

import java.util.ArrayList;

public final class PeopleListPanel {
    public static final PeopleListPanel instance = new PeopleListPanel();
    /**
     * Shared across calls; when set, acceptPlayer does not offer the conference switch.
     */
    public static boolean switchPending = false;
    public String listType;
    public PeopleGridAdapter adapter;
    public BroadcastPanel controller;
    public ChatMessage2[] players;

    /**
     * For join requests with at least 3 viewers, no pending switch and conference off, a dialog
     * asks about switching to conference, and both buttons get the request. Otherwise the cam
     * request is removed directly. Private requests send command 415. In every case the entry
     * leaves the grid right away, even while the dialog is open.
     */
    public final void acceptPlayer(LiveVideoBroadcastActivity activity, ChatMessage2 activeCentral1) {
        if ("J".equals(listType)) {
            int viewersCount = controller.viewerList.participants.size();
            Long finishTime = LiveVideoBroadcastActivity.finishTimestamp;
            if (viewersCount >= 3 && !switchPending &&
                    !activity.broadcastController.getRequestManager().conferenceEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
                builder.setMessage(AppUtils.getString(R.string.broadcast_switch_to_conference));
                builder.setPositiveButton(R.string.general_okay, new DialogActionListener(
                        this, 3, activity, activeCentral1))
                        .setNegativeButton(R.string.general_no, new DialogConfirmClickListener(
                                this, activeCentral1, 1));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                controller.removeCamRequest(activeCentral1, true, true);
            }
        } else if ("P".equals(listType)) {
            BroadcastChatController controller = this.controller;
            Long itemId = activeCentral1.getSenderId();
            controller.requestManager.sendCommand(itemId, "", 415);
            controller.removeFromList(controller.privateRequests, itemId, true);
            controller.updatePrivateRequestCount();
        }
        removeFromList(activeCentral1);
    }


    /**
     * A join reject sends command 407 and updates the cam request list and count; a private reject
     * sends 416 and updates the private list and count. Other list types only remove the entry
     * from the grid.
     */
    public final void rejectPlayer(ChatMessage2 activeCentral1) {
        if ("J".equals(listType)) {
            BroadcastChatController controller = this.controller;
            Long itemId = activeCentral1.getSenderId();
            controller.requestManager.sendCommand(itemId, "", 407);
            controller.removeFromList(controller.camRequests, itemId, true);
            controller.updateCamRequestCount();
        } else if ("P".equals(listType)) {
            BroadcastChatController controller = this.controller;
            Long itemId = activeCentral1.getSenderId();
            controller.requestManager.sendCommand(itemId, "", 416);
            controller.removeFromList(controller.privateRequests, itemId, true);
            controller.updatePrivateRequestCount();
        }
        removeFromList(activeCentral1);
    }


    /**
     * Returns null when the list is null or empty; in that case only controller and listType are
     * updated.
     */
    public final View createView(BaseActivity activity, ArrayList<ChatMessage2> players, BroadcastPanel controller, String entryType) {
        this.controller = controller;
        listType = entryType;
        View peopleListView = null;
        if (players != null && players.size() > 0) {
            peopleListView = activity.getLayoutInflater().inflate(R.layout.broadcast_people_grid_view, null);
            GridView peopleGridView = peopleListView.findViewById(R.id.broadcast_people_grid_view);
            TextView viewTitle = peopleListView.findViewById(R.id.broadcast_people_grid_title);
            ImageView rejectAllView = peopleListView.findViewById(R.id.broadcast_people_grid_rejectAll);

            if ("J".equals(entryType)) {
                viewTitle.setText(AppUtils.getString(R.string.broadcast_join_list_title));
            } else if ("P".equals(entryType)) {
                viewTitle.setText(AppUtils.getString(R.string.broadcast_private_list_title));
            }

            // At most 100 entries are shown.
            int numPlayers = players.size();
            if (numPlayers > 100) {
                numPlayers = 100;
            }
            this.players = new ChatMessage2[numPlayers];

            // the first entries of the list, in reverse order
            int idx = 0;
            // Three players a, b, c become c, b, a. With 150 players, entries 99 down to 0 are
            // taken.
            for (int i = numPlayers - 1; i >= 0; --i, ++idx) {
                this.players[idx] = players.get(i);
            }

            Object callbackPayload = CallbackTask.getInstance().payload;
            PeopleGridAdapter pgAdapter = new PeopleGridAdapter(this.players);
            pgAdapter.restricted = false;
            pgAdapter.activity = (LiveVideoBroadcastActivity) activity;
            pgAdapter.loader = this;

            BroadcastChatController bcChat = pgAdapter.activity.broadcastController;
            if (bcChat != null) {
                NextMatchController bcith = bcChat.requestState;
                if (bcith != null) {
                    // Buttons in the grid are restricted while the request state reports
                    // streaming; without a controller or request state, the grid is left
                    // unrestricted.
                    pgAdapter.restricted = bcith.isStreamingNow();
                }
            }

            adapter = pgAdapter;
            peopleGridView.setAdapter(pgAdapter);
            peopleGridView.post(new GridResizeTask(peopleListView, peopleGridView, 0));

            rejectAllView.setOnClickListener(new RejectAllClickListener(this));
        }
        return peopleListView;
    }


    /**
     * Copies every entry whose id differs into an array one shorter. If no entry matched, the copy
     * ran full length, and the method returns without changing the array or the adapter. An empty
     * or null array is left as it is.
     */
    public final void removeFromList(ChatMessage2 chatItem) {
        try {
            if (players != null && players.length > 0) {
                ChatMessage2[] tempPlayers = new ChatMessage2[players.length - 1];
                int tmpPos = 0;
                for (ChatMessage2 chat : players) {
                    if (!chat.getId().equals(chatItem.getId())) {
                        // The bounds check keeps the copy inside the shorter array when no entry
                        // matches.
                        if (tmpPos < tempPlayers.length) {
                            tempPlayers[tmpPos] = chat;
                        }
                        ++tmpPos;
                    }
                }
                if (tmpPos == players.length) {
                    return;
                }
                players = tempPlayers;
                adapter.updateItems(players, false, true);
                adapter.notifyDataSetChanged();
                // When the last entry is removed, the info layout is hidden.
                if (players == null || players.length == 0) {
                    controller.hideInfoLayout(true);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
