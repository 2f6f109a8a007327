/*
 * Keeps the user's per-category counts (messages, group messages, visitors, notifications,
 * meetings, gifts) in the shared Counter held by UserData, and shows them as badges on the
 * navigation drawer menu. fetchAllCountsFromServer starts an async LOAD_COUNTERS call. The remote
 * client then calls back into onPreExecute to build the URL and into onPostExecute to merge the
 * JSON reply into the Counter and redraw. Local events change the same Counter: newAlarmReceived
 * raises the message count and updateCountersAfterSelection lowers one. Both then call
 * updateCountersOnView.
 */
package com.mobile.eris.alert;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Counter;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class CounterManager implements IRemoteExecutor{

    /**
     * Single shared instance created at class load, so countType is shared by every caller of
     * getInstance.
     */
    static CounterManager instance = new CounterManager();
    /**
     * 6 * 60 * 1000 = 360000 milliseconds, that is six minutes.
     */
    public final static int FETCH_COUNTERS_INTERVAL = 6 * 60 * 1000; // 6 dk
    /**
     * Values sent as the notifyType query parameter; fetchAllCountsFromServer always sends
     * COUNT_TYPE_ALL.
     */
    public final static String COUNT_TYPE_ALL = "A";
    public final static String COUNT_TYPE_MESSAGES = "M";

    public static CounterManager getInstance(){
        return instance;
    }

    /**
     * Set by onPreExecute from the first request parameter, so it holds the type of the most
     * recently built counter request.
     */
    String countType;

    /**
     * Draws a badge in the item's action view, which must be a TextView for the cast to succeed;
     * items without an action view are left untouched.
     */
    private void setMenuItemCounter(MenuItem item, int count)
    {
        TextView itemCount = (TextView) MenuItemCompat.getActionView(item);
        if(itemCount == null)
            return;

        if(count > 0)
        {
            // Display is capped, so a count of 250 shows as "  +99  ".
            if(count > 99)
                count = 99;

            itemCount.setTypeface(null, Typeface.NORMAL);
            itemCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // The badge is a 30 by 30 square with a 9 top margin, both converted by
            // ScreenUtil.getPixel against the main activity.
            int dimContainer = ScreenUtil.getPixel(ActivityUtil.getInstance().getMainActivity(), 30);
            int topMargin = ScreenUtil.getPixel(ActivityUtil.getInstance().getMainActivity(), 9);

            // The existing params must be FrameLayout.LayoutParams for this cast; a view with none
            // gets new WRAP_CONTENT params, which are then overridden.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemCount.getLayoutParams();
            if(lp == null)
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            lp.height = dimContainer;
            lp.width = dimContainer;
            lp.setMargins(0, topMargin, 0, 0);

            itemCount.setGravity(Gravity.CENTER);
            itemCount.setLayoutParams(lp);

            // Set Background
            if(Build.VERSION.SDK_INT > 15)
                itemCount.setBackground(ActivityUtil.getInstance().getMainActivity().getResources().getDrawable(R.drawable.round_red_bg));
            else
                itemCount.setBackgroundColor(ActivityUtil.getInstance().getMainActivity().getResources().getColor(R.color.primary_dark));

            // Set Texts
            itemCount.setTextColor(ActivityUtil.getInstance().getMainActivity().getResources().getColor(R.color.white));
            itemCount.setText("  +" + String.valueOf(count) + "  ");
        }
        else
        {
            // Zero or negative counts clear both text and background, so no badge is visible.
            itemCount.setText("");
            itemCount.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Returns without drawing if the drawer view or the Counter is missing, for example before the
     * first fetch creates one; any failure goes to ExceptionHandler.
     */
    public void updateCountersOnView()
    {
        try{
            Counter counter = UserData.getInstance().getCounter();
            NavigationView navigationView = (NavigationView) ActivityUtil.getInstance().getMainActivity().findViewById(R.id.nav_view);
            if(navigationView == null || counter == null)
                return;

            Menu menu = navigationView.getMenu();
            setMenuItemCounter(menu.findItem(R.id.nav_messages), counter.getMessageCount());

            MenuItem groupMessageMenuItem = menu.findItem(R.id.nav_group_messages);
            // A null group count hides the group messages item entirely, while zero keeps it
            // visible with an empty badge.
            if(counter.getGroupMesageCount() != null && counter.getGroupMesageCount()>= 0){
                groupMessageMenuItem.setVisible(true);
                setMenuItemCounter(groupMessageMenuItem, counter.getGroupMesageCount());
            }
            else{
                groupMessageMenuItem.setVisible(false);
            }


            setMenuItemCounter(menu.findItem(R.id.nav_visitors), counter.getVisitorCount());
            setMenuItemCounter(menu.findItem(R.id.nav_notifications), counter.getAlarmCount());
            setMenuItemCounter(menu.findItem(R.id.nav_meetings), counter.getMeetingCount());


            setMenuItemCounter(menu.findItem(R.id.nav_gifts), counter.getGiftCount());

            ActivityUtil.getInstance().getMainActivity().showNotificationIcons(counter);
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }


    /**
     * Lowers the counter of the given type by the seen amount, never below zero, and refreshes the menu.
     */
    public void updateCountersAfterSelection(String notifyType, Long subId)
    {
        try{
            Counter counter = UserData.getInstance().getCounter();
            // A null amount becomes 0, so the counter stays the same but the menu is still
            // redrawn.
            if(subId == null)
                subId = 0L;

            if(counter == null)
            {
                return;
            }
            // notifyType must not be null, otherwise equals throws and the catch below handles it.
            // A type matching no branch changes nothing. Example: a message count of 5 with subId
            // 3 becomes 2, and with subId 8 it becomes -3 and is then set to 0.
            if(notifyType.equals(GlobalParams.TYPE_MESSAGE))
            {
                counter.setMessageCount(counter.getMessageCount() - subId.intValue());
                if(counter.getMessageCount() < 0) counter.setMessageCount(0);
            }
            else if(notifyType.equals(GlobalParams.TYPE_VISITOR))
            {
                counter.setVisitorCount(counter.getVisitorCount() - subId.intValue());
                if(counter.getVisitorCount() < 0) counter.setVisitorCount(0);
            }
            else if(notifyType.equals(GlobalParams.TYPE_NOTIFICATION))
            {
                counter.setAlarmCount(counter.getAlarmCount() - subId.intValue());
                if(counter.getAlarmCount() < 0) counter.setAlarmCount(0);
            }
            else if(notifyType.equals(GlobalParams.TYPE_MEETING))
            {
                counter.setMeetingCount(counter.getMeetingCount() - subId.intValue());
                if(counter.getMeetingCount() < 0) counter.setMeetingCount(0);
            }
            else if(notifyType.equals(GlobalParams.TYPE_GIFT))
            {
                counter.setGiftCount(counter.getGiftCount() - subId.intValue());
                if(counter.getGiftCount() < 0) counter.setGiftCount(0);
            }
            else if(notifyType.equals(GlobalParams.TYPE_GROUP_MESSAGE))
            {
                if(subId == null)
                    subId = 0l;
                // The group count can be null, and in that case it is left null.
                if(counter.getGroupMesageCount() != null){
                    counter.setGroupMesageCount(counter.getGroupMesageCount() - subId.intValue());
                    if(counter.getGroupMesageCount() < 0)
                        counter.setGroupMesageCount(0);
                }
            }

            updateCountersOnView();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }


    /**
     * Only TYPE_MESSAGE is handled; other types do nothing. The message count rises by fromId's
     * int value (null taken as 0) when toUpdate or online is true, but a phone notification is
     * shown only when toUpdate is true.
     */
    public void newAlarmReceived(String notifyType, String message, Long subId, Long fromId, String action, boolean online,  boolean toUpdate)
    {
        try
        {
            if(notifyType.equals(GlobalParams.TYPE_MESSAGE))
            {
                if(fromId == null)
                    fromId = 0L;

                if(toUpdate || online)
                {
                    if(UserData.getInstance().getCounter() != null)
                    {
                        UserData.getInstance().getCounter().setMessageCount(UserData.getInstance().getCounter().getMessageCount() + fromId.intValue());
                        updateCountersOnView();
                    }
                }

                if(toUpdate)
                {
                    PhoneNotifier.getInstance().showNotification(notifyType, message, subId, action);
                }
            }
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }


    /**
     * Passes this object as the executor, so the client calls back into onPreExecute and
     * onPostExecute here; does nothing when the delegator or its client is missing.
     */
    private void fetchCountsFromServer(String notifyType, boolean firstCount){
        try
        {
            if(ActivityUtil.getInstance().getMainActivity().getDelegator() != null && ActivityUtil.getInstance().getMainActivity().getDelegator().getClient() != null)
            {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCallWithProgress(CounterManager.this, RemoteActionTypes.LOAD_COUNTERS, false, notifyType, String.valueOf(firstCount));
            }
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * When firstCount is true, the Counter is replaced by an empty one before the request, and the
     * reply fills that new object.
     */
    public void fetchAllCountsFromServer(boolean firstCount){
        if(firstCount)
        {
            UserData.getInstance().setCounter(new Counter());
        }

        fetchCountsFromServer(COUNT_TYPE_ALL, firstCount);
    }

    @Override
    public String onPreExecute(MainActivity activity, int remoteAction, Object... params) throws Exception {
        String url = null;
        if (remoteAction == RemoteActionTypes.LOAD_COUNTERS)
        {
            countType = (String)params[0];
            url = StringUtil.getString(R.string.server_counter_allcounts)
                    + "?notifyType=" + countType
                    + "&firstCount=" + params[1];
        }
        return url;
    }

    
    @Override
    public void onPostExecute(MainActivity activity, int remoteAction, RemoteResult remoteResult) throws Exception {
        if (remoteAction == RemoteActionTypes.LOAD_COUNTERS)
        {
            if (remoteResult.isSuccessful())
            {
                JSONToModel.getInstance().updateCounter(UserData.getInstance().getCounter(), remoteResult.getJson());
                updateCountersOnView();
            }
        }
    }
}
