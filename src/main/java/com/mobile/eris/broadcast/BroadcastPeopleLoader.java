/*
 * Builds the popup grid of people who asked to join ("J") or to watch privately ("P") a live
 * broadcast, and handles their accept and reject actions. A single shared instance holds the
 * handler, type, list and adapter, and loadPeopleView sets all of them. It must therefore run
 * before execAccept or execReject, and each new call replaces the previous state. Each action is
 * passed to the view handler according to the type, then the person is removed from the grid, and
 * the info bar is hidden once nobody is left.
 */
package com.mobile.eris.broadcast;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.BroadcastChat;

import java.util.List;

public class BroadcastPeopleLoader
{
    /**
     * Eager singleton; only the view built by the most recent loadPeopleView call is tracked.
     */
    private static BroadcastPeopleLoader ourInstance = new BroadcastPeopleLoader();
    BroadcastChat[] chats;
    ListAdapter listAdapter;
    String type;
    BroadcastBaseViewHandler broadcastBaseViewHandler;

    public static BroadcastPeopleLoader getInstance()
    {
        return ourInstance;
    }

    public View loadPeopleView(final BaseActivity baseActivity, 
            List<BroadcastChat> chatList, BroadcastBaseViewHandler broadcastBaseViewHandler, String type)
    {
        this.broadcastBaseViewHandler = broadcastBaseViewHandler;
        this.type  = type;
        final View peopleView;
        // A null or empty list returns null, and no state other than the handler and type is
        // changed.
        if(chatList != null && chatList.size() > 0)
        {
            peopleView = baseActivity.getLayoutInflater().inflate(R.layout.broadcast_people_grid_view, null);
            final GridView gridView = (GridView)peopleView.findViewById(R.id.broadcast_people_grid_view);
            TextView titleView = (TextView) peopleView.findViewById(R.id.broadcast_people_grid_title);

            // Any other type keeps the title from the layout.
            if("J".equals(type))
            {
                titleView.setText(StringUtil.getString(R.string.broadcast_join_list_title));
            }
            else if("P".equals(type))
            {
                titleView.setText(StringUtil.getString(R.string.broadcast_private_list_title));
            }

            // Keeps at most 100 entries and reverses them. Example: [a, b, c] becomes [c, b, a];
            // with more than 100 entries, entries 0 to 99 are taken in reverse.
            int size = chatList.size();
            if(size > 100)
            {
                size = 100;
            }
            chats = new BroadcastChat[size];
            int i = 0;
            for(int k = size - 1; k >= 0; k--)
            {
                chats[i] = chatList.get(k);
                i++;
            }
            
            // The cast requires the caller to pass a LiveVideoBroadcastActivity.
            listAdapter = new BroadcastPeopleListAdapter(ActivityUtil.getInstance().getMainActivity(), 
                    (LiveVideoBroadcastActivity)baseActivity, BroadcastPeopleLoader.this, chats);
            gridView.setAdapter(listAdapter);

            // Posted so it runs after layout, when the grid's height is known. If the grid is
            // taller than half the screen, it is clamped to half, and the container is set to half
            // plus 30 units converted by ScreenUtil.getPixel. Example: with a screen height of
            // 2000, the grid is limited to 1000.
            gridView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        int pixel = ScreenUtil.getScreenSize(peopleView.getContext()).y / 2;
                        if (gridView.getHeight() > pixel) 
                        {
                            gridView.getLayoutParams().height = pixel;
                            peopleView.getLayoutParams().height = pixel + ScreenUtil.getPixel(peopleView.getContext(), 30);
                            gridView.requestLayout();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        else
        {
            peopleView = null;
        }

        return peopleView;
    }

    private void updateList(BroadcastChat broadcastChat)
    {
      try
      {
            // Builds an array one entry shorter and copies every chat whose profile id differs
            // from the removed one. Example: three chats with the middle one removed leave two.
            // Storing with append false replaces the adapter's contents.
            if(chats != null && chats.length > 0)
            {
                BroadcastChat[] newChats = new BroadcastChat[chats.length - 1];
                int i = 0;
                for(BroadcastChat bChat : chats)
                {
                    if(!bChat.getProfileId().equals(broadcastChat.getProfileId()))
                    {
                        newChats[i] = bChat;
                        i++;
                    }
                }
                chats = newChats;
                listAdapter.storeData(chats, false);
                listAdapter.notifyDataSetChanged();

                // Hides the info bar once the last person has been handled.
                if(chats == null || chats.length == 0)
                {
                    broadcastBaseViewHandler.hideInfoBar(true);
                }
            }
      }
      catch(Exception ex)
      {
          ExceptionHandler.getInstance().handle(ex);
      }
    }

    public void execAccept(BroadcastChat broadcastChat)
    {
        // The type decides which handler method runs. With any other type, no handler is called,
        // but the person is still removed from the list.
        if("J".equals(type))
        {
           broadcastBaseViewHandler.doJoinBroadcastAccept(broadcastChat);
        }
        else if("P".equals(type))
        {
           broadcastBaseViewHandler.doPrivateStreamAccept(broadcastChat);
        }

        updateList(broadcastChat);
    }

    public void execReject(BroadcastChat broadcastChat)
    {
        if("J".equals(type))
        {
            broadcastBaseViewHandler.doJoinBroadcastReject(broadcastChat);
        }
        else if("P".equals(type))
        {
            broadcastBaseViewHandler.doPrivateStreamReject(broadcastChat);
        }

        updateList(broadcastChat);
    }
}
