/*
 * Grid adapter that lists group-chat viewers stored as BroadcastChat items. Stored data first
 * passes through getObjectsWithAds, so the list can hold items of other types. getView fills a
 * cell only for BroadcastChat items, showing the shortened name, an active-status icon and a small
 * circular profile image fetched by URL.
 */
package com.mobile.eris.msg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastViewersLoader;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;

/**
 * Displays all people who are viewing group chat screen of the profile whose group chat screen is displayed currently.
 */

public class GroupChatReaderListAdapter extends ListAdapter {

    BroadcastViewersLoader broadcastViewersLoader = null;

    public GroupChatReaderListAdapter(MainActivity mainActivity, Object[] objects) {
        super(mainActivity, objects);
    }

    @Override
    public void storeData(Object[] objects, boolean append) {

        // Items go through getObjectsWithAds, with the same append flag, before the base class
        // stores them with an extra true argument.
        super.storeData(getObjectsWithAds(objects, append), append, true);
    }

    static class ViewHolder {
        TextView profileName;
        ImageView profileImage;
        ImageView status;
        BroadcastChat broadcastChat;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        try {

            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.group_chat_readers_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.profileName = (TextView) view.findViewById(R.id.group_chat_profile_name);
                viewHolder.profileImage = (ImageView) view.findViewById(R.id.group_chat_profile_image);
                viewHolder.status = (ImageView) view.findViewById(R.id.group_chat_profile_status);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Items of any other type leave the cell's views exactly as inflated or recycled.
            if(getItem(i) instanceof BroadcastChat) {
                BroadcastChat broadcastChat = (BroadcastChat) getItem(i);

                // The name is shortened with StringUtil.cut at a limit of 30.
                viewHolder.profileName.setText(StringUtil.cut(broadcastChat.getName(), 30, true));
                if (broadcastChat.isGroupChatActive()) {
                    viewHolder.status.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.status.setVisibility(View.GONE);
                }
                // For photo 12 of profile 34 the URL ends in
                // "/image?fileId=12&personId=34&sex=<gender>&smallImage=true&circle=true".
                String imageUrl = CommonUtil.getBaseUrl() + "/image" + "?fileId=" + broadcastChat.getProfilePhotoId() + "&personId=" + broadcastChat.getProfileId() + "&sex=" + broadcastChat.getGender() + "&smallImage=true&circle=true";
                mainActivity.getDelegator().getClient().downloadImage(imageUrl, viewHolder.profileImage, "circle");

            }


        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
        return view;
    }
}
