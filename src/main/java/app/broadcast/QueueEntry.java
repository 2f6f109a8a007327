/*
 * One queue slot's profile, flags and views; sendQueue sends only active entries at position 0.
 */
package app.broadcast;

import android.widget.TextView;

import com.mobile.eris.model.ChatMessage2;

public final class QueueEntry {
    public ChatMessage2 profile;
    public boolean active;
    public Long userId;
    public int position;
    public PreviewCountdownTimer view;
    public TextView nameLabel;
}
