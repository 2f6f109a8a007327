/*
 * Holds the views of one group member request row together with the GroupMember shown in it.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.model.GroupMember;

public final class RequestRowHolder {
    public ImageView statusIcon;
    public ImageView photoView;
    public TextView nameText;
    public TextView locationText;
    public AppCompatButton removeButton;
    public AppCompatButton approveButton;
    public AppCompatButton rejectButton;
    public TextView dateText;
    public GroupMember request;
}
