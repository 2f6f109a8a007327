/*
 * Public mutable fields with no logic; each reference stays null until whoever fills the holder
 * sets it.
 */
package app.broadcast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Booking;

/**
 * Holds one group row's views (GroupListAdapter) and the group's owner.
 */
public final class GroupRowViewHolder {
    /**
     * The one field that is not a view; it holds a Booking model.
     */
    public Booking owner;
    public ImageView groupImage;
    public TextView groupName;
    public ImageView ownerImage;
    public ImageView ownerFlag;
    public TextView ownerName;
    public TextView ownerLocation;
    /**
     * Member and request counts each have a number TextView, a LinearLayout around it, a label and
     * a lock icon.
     */
    public TextView memberCount;
    public LinearLayout memberCountLayout;
    public TextView requestCount;
    public LinearLayout requestCountLayout;
    public TextView membersLabel;
    public TextView requestsLabel;
    public ImageView membersLocked;
    public ImageView requestsLocked;
    public AppCompatButton joinButton;
    public ImageView detailsButton;
    public LinearLayout detailsLayout;
    public LabelWithCheckBox visibleOnLivestream;
    public LabelWithCheckBox membersCanBroadcast;
    public LabelWithCheckBox publicLivestream;
    public TextView broadcastingDate;
    public TextView createDate;
    public LinearLayout detailRow;
    public TextView extraText;
    public LinearLayout actionRow;
    public LinearLayout ownerLayout;
    public LinearLayout messageLayout;
    public TextView messageCount;
    public ImageView menuButton;
}
