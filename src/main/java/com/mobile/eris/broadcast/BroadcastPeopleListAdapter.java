/*
 * Grid adapter that lists people waiting on a live broadcast, each shown with accept and reject
 * buttons whose clicks go to the owning BroadcastPeopleLoader. Stored data passes through
 * getObjectsWithAds, so some positions may hold something other than a BroadcastChat; getView
 * blanks those rows. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.mobile.eris.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;

public class BroadcastPeopleListAdapter extends ListAdapter
{
    LiveVideoBroadcastActivity currentActivity;
    BroadcastPeopleLoader broadcastPeopleLoader;

    public BroadcastPeopleListAdapter(MainActivity mainActivity, 
            LiveVideoBroadcastActivity currentActivity, BroadcastPeopleLoader broadcastPeopleLoader,
            Object[] dataObjects)
    {
        super(mainActivity, dataObjects);
        this.currentActivity = currentActivity;
        this.broadcastPeopleLoader = broadcastPeopleLoader;
    }

    @Override
    public void storeData(Object[] newObjects, boolean isAppend) 
    {
        // Passes the data through getObjectsWithAds first, so the stored array can contain entries
        // that are not BroadcastChat.
        super.storeData(getObjectsWithAds(newObjects, isAppend), isAppend, true);
    }

    @Override
    public View getView(int realPos, View convertView, ViewGroup parent) 
    {
        try 
        {
            final int pos = realPos;
            ViewHolder holder;
            // A row is inflated only when there is no view to reuse; a recycled view gets its
            // holder back from the tag.
            if (convertView == null) 
            {
                convertView = inflater.inflate(R.layout.broadcast_people_grid_item, null);
                holder = new ViewHolder();

                holder.profileName = (TextView) convertView.findViewById(R.id.broadcast_profile_name);
                holder.profileLocation = (TextView) convertView.findViewById(R.id.broadcast_profile_location);
                holder.profileImage = (ImageView)convertView.findViewById(R.id.broadcast_profile_image);
                holder.accept = (Button)convertView.findViewById(R.id.broadcast_general_accept);
                holder.reject = (Button)convertView.findViewById(R.id.broadcast_general_reject);
                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows whose item is not a BroadcastChat are cleared so a recycled row keeps no previous entry.
            if (getItem(pos) instanceof BroadcastChat) 
            {
                final BroadcastChat broadcastChat = (BroadcastChat)getItem(pos);

                // The name is shortened with StringUtil.cut at 15, and the age is appended as
                // "name, age" when present.
                holder.profileName.setText(StringUtil.cut(broadcastChat.getName(), 15, true));

                if (broadcastChat.getAge() != null) 
                {
                    holder.profileName.setText(holder.profileName.getText() + ", " + broadcastChat.getAge());
                }

                // The location row is shown only when both city and country code are non-empty, so
                // a recycled row never keeps an old location.
                if (!StringUtil.isEmpty(broadcastChat.getCity()) &&
                        !StringUtil.isEmpty(broadcastChat.getCountryCode())) 
                {
                    holder.profileLocation.setVisibility(View.VISIBLE);
                    holder.profileLocation.setText(StringUtil.cut(broadcastChat.getCity(), 15, true) +
                            ", " + broadcastChat.getCountryCode());
                } 
                else 
                {
                    holder.profileLocation.setVisibility(View.GONE);
                }

                // The image URL carries the photo id, profile id and gender, and asks for a small
                // circular image.
                String imageUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + broadcastChat.getProfilePhotoId()
                        + "&personId=" + broadcastChat.getProfileId() + "&sex=" + broadcastChat.getGender() + 
                        "&smallImage=true&circle=true";
                mainActivity.getDelegator().getClient().downloadImage(imageUrl, holder.profileImage, "circle");

                // Both listeners are replaced on every bind, so a recycled row always acts on the
                // chat it currently shows.
                holder.reject.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        broadcastPeopleLoader.execReject(broadcastChat);
                    }
                });

                holder.accept.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View view) 
                    {
                        broadcastPeopleLoader.execAccept(broadcastChat);
                    }
                });
            }
            else
            {
                holder.profileName.setText("");
                holder.profileLocation.setVisibility(View.GONE);
                holder.profileImage.setImageDrawable(null);
                holder.reject.setOnClickListener(null);
                holder.accept.setOnClickListener(null);
            }
        }
        catch (Throwable e)
        {
            ExceptionHandler.getInstance().handle(e);
        }
        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder
    {
        TextView   profileName;
        TextView   profileLocation;
        ImageView  profileImage;
        BroadcastChat broadcastChat;
        Button accept;
        Button reject;
    }
}
