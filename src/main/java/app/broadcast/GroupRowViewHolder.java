package app.broadcast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Booking;

/**
 * Holds the views of one group list row plus its model. Fields stay null until assigned, and
 * nothing here requires all of them to be set.
 */
public final class GroupRowViewHolder
{
    public Booking groupModel;
    public ImageView thumbImage;
    public TextView nameText;
    public ImageView badgeIcon;
    public LinearLayout topRow;
    public TextView memberText;
    public TextView countText;
    public TextView timeText;
    public LinearLayout middleRow;
    public TextView subtitleText;
    public ImageView arrowIcon;
    public TextView hintText;
    public LinearLayout bottomRow;
    public AppCompatButton actionButton;
    public LabelWithCheckBox privateCheckBox;
    public LabelWithCheckBox publicCheckBox;
    public LabelWithCheckBox audioCheckBox;
    public LinearLayout actionRow;
    public LinearLayout footerLayout;
    public LinearLayout contentRow;
    public ImageView leftIcon;
    public TextView titleText;
    public LinearLayout detailRow;
    public TextView statusText;
    public ImageView rightIcon;
    public TextView extraText;
    public TextView durationText;
    public TextView valueText;
    public ImageView avatarImage;
    public ImageView iconImage;
}
