/*
 * Shows call history in a grid and also sends the server requests that start a media call. getView
 * binds each CallEntry to a recycled cell and copies its fields into a Booking. That Booking feeds
 * the avatar loader and the video and voice click listeners, and the icons are tinted by call
 * type. startMediaCall stores the contact and call type, then sends request '0'; onPreExecute
 * builds its URL, and onPostExecute asks for camera and audio permissions when the server accepts.
 * Request 61, which equals '=', resets settings and clears the account options on success.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.ServerResponse;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

public final class CallsGridAdapter extends BaseItemAdapter implements ResponseHandler {

    /**
     * Contact and call type from the latest startMediaCall, kept on the adapter while request '0'
     * runs.
     */
    public Booking contact;
    public boolean isVideoCall;

    public CallsGridAdapter(Object[] items) {
        super(items);
    }

    @Override
    public final android.view.View getView(int position, View convertView, ViewGroup parent) {
        Context context = this.activity;
        // convertView1 is what gets returned, so if inflation throws the result is null, and a
        // failure later returns the partly bound view.
        View convertView1 = convertView;

        try {
            TranslatorViewHolder holder;
            // View-holder pattern: the view lookups run only when a new cell is inflated, and the
            // holder is kept as the view's tag for reuse.
            if (convertView == null) {
                convertView1 = this.inflater.inflate(R.layout.calls_grid_item, (ViewGroup) null);
                holder = new TranslatorViewHolder();
                holder.incomingIcon = (ImageView) convertView1.findViewById(R.id.calls_person_img);
                holder.incomingLabel = (TextView) convertView1.findViewById(R.id.calls_person_name);
                ViewHelper.applyTextFix(holder.incomingLabel);
                holder.outgoingIcon = (ImageView) convertView1.findViewById(R.id.calls_type_icon);
                holder.outgoingLabel = (TextView) convertView1.findViewById(R.id.calls_date);
                holder.translateIcon = (ImageView) convertView1.findViewById(R.id.calls_video_icon);
                holder.statusIcon = (ImageView) convertView1.findViewById(R.id.calls_voice_icon);
                convertView1.setTag(holder);
            } else {
                holder = (TranslatorViewHolder) convertView1.getTag();
            }

            CallEntry entry = (CallEntry) this.getItem(position);
            holder.incomingLabel.setText(AppUtils.formatDisplayName(entry.getName(), entry.getAge(), entry.getVisible()));
            holder.outgoingLabel.setText(DateUtils.formatShortDate(DateUtils.toTimestamp(entry.getDate())));
            // The background is reset to transparent on every bind, before bindItemState runs, so
            // a recycled cell does not keep its previous item's colour.
            convertView1.setBackgroundColor(Color.TRANSPARENT);
            // A new Booking is built on each bind from the entry's id, region, subtitle, url, age,
            // parent, name, owner and visibility; the avatar loader and both click listeners
            // receive this same object.
            Booking booking = new Booking();
            booking.setBookingId(entry.getBookingId());
            booking.setRegion(entry.getRegion());
            booking.setSubtitle(entry.getSubtitle());
            booking.setUrl(entry.getUrl());
            booking.setAge(entry.getAge());
            booking.setParentId(entry.getParentId());
            booking.setName(entry.getName());
            booking.setOwnerId(entry.getOwnerId());
            booking.setVisible(entry.getVisible());
            ((ImageLoader) MainActivity.services.imageLoader)
                    .loadAvatar(booking, "smallImage=true&circle=true", holder.incomingIcon, "circle");
            // Directions S, R and M select the sent, received and missed arrows; any other value
            // leaves the drawable the cell already had.
            if (entry.getDirection() == 'S') {
                holder.outgoingIcon.setImageDrawable(context.getDrawable(R.drawable.icon_calls_arrow_sent));
            } else if (entry.getDirection() == 'R') {
                holder.outgoingIcon.setImageDrawable(context.getDrawable(R.drawable.icon_calls_arrow_received));
            } else if (entry.getDirection() == 'M') {
                holder.outgoingIcon.setImageDrawable(context.getDrawable(R.drawable.icon_calls_arrow_missed));
            }

            // MULTIPLY tints the active call type red and the other dark: a 'V' entry gets a red
            // video icon and a dark voice icon, and any other type gets the reverse.
            if (entry.getCallType() == 'V') {
                holder.translateIcon.setColorFilter(ContextCompat.getColor(context, R.color.material_red_600), PorterDuff.Mode.MULTIPLY);
                holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.someblack), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.material_red_600), PorterDuff.Mode.MULTIPLY);
                holder.translateIcon.setColorFilter(ContextCompat.getColor(context, R.color.someblack), PorterDuff.Mode.MULTIPLY);
            }

            // Both icons use the same listener class; the last argument, 0 for video and 1 for
            // voice, tells them apart.
            holder.translateIcon.setOnClickListener(new TranslatorToggleListener(this, booking, 0));
            holder.statusIcon.setOnClickListener(new TranslatorToggleListener(this, booking, 1));

            this.bindItemState(entry, convertView1);
        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }

        return convertView1;
    }

    @Override
    public final void onPostExecute(MainActivity main, int requestId, ServerResponse response) {
        // 61 is the character '=', the settings-reset request whose URL onPreExecute returns.
        if (requestId == 61) {
            if (response.isSuccess()) {
                SessionState session = SessionState.DEFAULT;
                if (session.account.getOptions() != null) {
                    session.account.getOptions().clear();
                }
            }
        } else if (requestId == '0') {
            if (response.isSuccess()) {
                main.requestPermission(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE},
                        new ImageLoader(this, 6));
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity main, int requestId, Object... params) {
        // After the call that writes into the builder, the profile id from params[0] and
        // actionType=MEDIA_CALL are appended, so params must hold at least one value.
        if (requestId == '0') {
            StringBuilder sb = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_check_permission, new Object[0], sb,
                    "?profileId=");
            sb.append(params[0]).append("&actionType=").append("MEDIA_CALL");
            return sb.toString();
        } else if (requestId == '=') {
            return AppUtils.getString(R.string.server_settings_reset);
        }
        // Any other request id yields null.
        return null;
    }

    /**
     * Stores the contact and call type on the adapter, then sends request '0' with the booking id
     * as a string parameter.
     */
    public static void startMediaCall(CallsGridAdapter caller, Booking booking, boolean isVideoCall) {
        try {
            caller.contact = booking;
            caller.isVideoCall = isVideoCall;
            MainActivity payload = (MainActivity) CallbackTask.getInstance().payload;
            ((ImageLoader) MainActivity.services.imageLoader)
                    .request(caller, '0', true, String.valueOf(caller.contact.getBookingId()));
        } catch (Throwable cause) {
            // Any failure, including a null booking, is passed to CrashReporter and not rethrown.
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

}
