/*
 * A plain holder that keeps one message row's layout, image and text views together with the
 * ChatMessage2 model the row shows.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.eris.model.ChatMessage2;

public final class MessageViewHolder {

    public LinearLayout container;
    public ImageView coverImage;
    public ImageView frameImage;
    public ImageView avatar;
    public ImageView verifiedBadge;
    public ImageView giftIcon;
    public ImageView levelIcon;
    public TextView nameView;
    public TextView timeView;
    public ChatMessage2  messageModel;


}
