/*
 * Holds the view references for one list row: text views, image observers, icons and the container
 * group. It has no logic of its own, so the code that binds a row sets and reads these fields
 * directly.
 */
package app.broadcast;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.custom.ImageViewObserver;

public final class SimpleRowHolder {
    public TextView titleView;
    public ImageViewObserver avatarImage;
    public ImageViewObserver coverImage;
    public TextView nameView;
    public ImageView primaryIcon;
    public ImageView secondaryIcon;
    public ImageView flagIcon;
    public ImageView actionIcon;
    public ImageView menuIcon;
    public TextView subtitleView;
    public TextView countView;
    public ImageView membersLockIcon;
    public ImageView requestsLockIcon;
    public ViewGroup container;
}
