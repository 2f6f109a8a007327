/*
 * Shows a dialog listing the readers of a group chat in a grid, with the last list entry first,
 * and opens the profile of whichever reader is tapped. loadChatReaders inflates the grid layout,
 * fills a GroupChatReaderListAdapter with a reversed copy of the list, and sets a click handler
 * that starts ProfileActivity with the reader's profile id and then closes the dialog. It then
 * builds an AlertDialog with an OK button around the grid. The adapter and the dialog are kept in
 * fields of one shared instance, so the click handler always reads the values stored by the latest
 * call.
 */
package com.mobile.eris.msg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;

import java.util.List;

public class GroupChatReadersLoader {

    /**
     * Single shared instance, so listAdapter and dialog are overwritten by every call to
     * loadChatReaders.
     */
    private static GroupChatReadersLoader ourInstance = new GroupChatReadersLoader();

    public static GroupChatReadersLoader getInstance() {
        return ourInstance;
    }

    ListAdapter listAdapter;
    Dialog dialog;


    public void loadChatReaders(final BaseActivity currentActivity, List<BroadcastChat> broadcastChats) {
        // A null or empty list returns before anything is inflated, so no dialog appears.
        if (broadcastChats == null || broadcastChats.size() <= 0) {
            return;
        }
        LayoutInflater layoutInflater = currentActivity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.group_chat_reader_grid_view, null);
        GridView gridView = (GridView) view.findViewById(R.id.group_chat_readers_grid_view);

        // copy the readers in reverse order
        int size = broadcastChats.size();
        BroadcastChat[] broadcastChatsArray = new BroadcastChat[size];
        int counter = 0;
        // Fills the array from the end of the list, e.g. readers [A, B, C] become [C, B, A] in the
        // grid.
        for (int i = size - 1; i >= 0; i--) {
            broadcastChatsArray[counter] = broadcastChats.get(i);
            counter++;
        }
        listAdapter = new GroupChatReaderListAdapter(ActivityUtil.getInstance().getMainActivity(), broadcastChatsArray);
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards the getItem calls below against a position the adapter
                // does not hold.
                if(position >= 0 && position < listAdapter.getCount())
                if (listAdapter.getItem(position) instanceof BroadcastChat) {
                    BroadcastChat broadcastChat = (BroadcastChat) listAdapter.getItem(position);
                    Intent i = new Intent(currentActivity.getApplicationContext(), ProfileActivity.class);
                    i.putExtra(GlobalParams.PROFILE_ID, broadcastChat.getProfileId());
                    currentActivity.startActivity(i);
                    // The dialog field is assigned further down, before the dialog is shown, so it
                    // is set by the time a reader can be tapped.
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        });
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
        alertDialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
            // Here dialog is the listener parameter, not the field, so this closes the dialog
            // whose button was pressed.
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setView(view);
        dialog = alertDialogBuilder.create();
        // The dialog is not shown when the activity is already finishing, since it would have no
        // live window to attach to.
        if (!currentActivity.isFinishing()) {
            dialog.show();
        }
    }
}
