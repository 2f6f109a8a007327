/*
 * Plain holder that pairs one ChatRecord with the text and image views showing it, so a row's
 * views stay together.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.ChatRecord;

public final class ChatRecordViewHolder {

    public ChatRecord user;
    public TextView nameView;
    public ImageView avatarView;
    public TextView ageView;
    public TextView distanceView;
    public TextView statusView;
    public TextView messageView;
    public ImageView photoView;
}
