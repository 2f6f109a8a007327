/*
 * Binds notification messages to grid rows for the notifications screen and runs the one remote
 * action a row can trigger, resetting user settings. Stored data passes through getObjectsWithAds.
 * getView first lets the base class claim ad rows, then binds a Msg row with status icon, name and
 * age, time, trimmed content and sender image. When a notification's content holds a link with
 * class 'viewSettings', the row shows a reset link; clicking it sends RESET_SETTINGS with this
 * adapter as executor, and on success the user's local setting list is emptied.
 */
package com.mobile.eris.msg;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class NotificationListAdapter extends ListAdapter implements IRemoteExecutor {

    public NotificationListAdapter(MainActivity activity, Object[] objects) {
        super(activity, objects);
    }

    @Override
    public void storeData(Object[] msgs, boolean append) {
        // Mixes ads into the incoming items, with the given append flag, before storing; the third
        // argument true is passed to the base storeData.
        super.storeData(getObjectsWithAds(msgs, append), append, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views looked up once, then the
            // holder is kept in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_grid_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.textViewMsgContent);
                holder.name = (TextView) convertView.findViewById(R.id.textViewMsgName);
                holder.count = (TextView) convertView.findViewById(R.id.textViewMsgCount);
                holder.status = (ImageView) convertView.findViewById(R.id.imageViewMsgPerStatus);
                holder.date = (TextView) convertView.findViewById(R.id.textViewMsgDate);
                holder.img = (ImageView) convertView.findViewById(R.id.imageViewMsgPerson);
                holder.msgActionLink = (TextView) convertView.findViewById(R.id.msgActionLink);
                holder.msgActionLinkContainer = (LinearLayout) convertView.findViewById(R.id.msgActionLinkContainer);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden first because a recycled row may still show the link from the notification it
            // showed before.
            holder.msgActionLinkContainer.setVisibility(View.GONE);
            // When the base class reports this position as a native ad row, the row is returned
            // with no message binding.
            if (super.showHideNativeAdsView(R.string.left_menu_notifications, R.id.msg_grid_item, convertView, position)) {
                return convertView;
            }
            Msg msg = (Msg) getItem(position);
            holder.msg = msg;

            // Status 1 gets the online icon and any other value the offline icon; the person and
            // status must be non-null.
            if (msg.getPerson().getStatus().equals(1)) {
                holder.status.setImageResource(R.drawable.icon_online);
            } else {
                holder.status.setImageResource(R.drawable.icon_offline);
            }
            holder.name.setText(StringUtil.getNameAge(msg.getPerson().getName(), msg.getPerson().getAge(), msg.getPerson()
                    .isHideMyAge()));
            holder.date.setText(DateUtil.getTimeStr(msg.getCrDate()));
            String msgContent = msg.getContent();
            // Content from the first "<a" onward is not displayed. If that part has a link with
            // class='viewSettings', the reset link is shown instead. For "Settings changed <a
            // class='viewSettings'>x</a>", the text becomes "Settings changed " and the link is
            // visible.
            if (msgContent != null && msgContent.indexOf("<a") != -1) {
                if (msgContent.indexOf("class='viewSettings'") != -1) {
                    holder.msgActionLinkContainer.setVisibility(View.VISIBLE);
                    holder.msgActionLink.setText(StringUtil.getString(R.string.user_setting_reset_all));
                    holder.msgActionLink.setOnClickListener(resetSettingsListener);
                }
                msgContent = msgContent.substring(0, msgContent.indexOf("<a"));
            }
            StringUtil.setMessageContent(holder.content, msgContent, false);
            // Reset on every bind so a recycled row keeps no earlier background.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            mainActivity.getDelegator().getClient()
                    .downloadImage(msg.getPerson(), "smallImage=true", holder.img, "circle");
            super.viewDisplayed(msg, convertView, position);
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
        return convertView;
    }

    /**
     * One listener is shared by all rows; what it does does not depend on which row was clicked.
     */
    private View.OnClickListener resetSettingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mainActivity.getDelegator().getClient()
                        .startAsyncRemoteCall(NotificationListAdapter.this, RemoteActionTypes.RESET_SETTINGS);
            } catch (Throwable t) {
                ExceptionHandler.getInstance().handle(t);
            }
        }
    };

    static class ViewHolder {
        ImageView img, status;
        TextView content, name, date, count;
        Msg msg;
        LinearLayout msgActionLinkContainer;
        TextView msgActionLink;
    }

    @Override
    public String onPreExecute(MainActivity activity, int actionAsInt, Object... params) throws Exception {
        if (actionAsInt == RemoteActionTypes.RESET_SETTINGS) {
            return StringUtil.getString(R.string.server_settings_reset);
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int actionAsInt, RemoteResult result) throws Exception {
        // Local settings are cleared only after the server reports success, and only if the list
        // exists.
        if (actionAsInt == RemoteActionTypes.RESET_SETTINGS && result.isSuccessful()
                && UserData.getInstance().getUser().getUserSettingList() != null) {
            UserData.getInstance().getUser().getUserSettingList().clear();
        }

    }

}
