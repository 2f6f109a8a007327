package app.broadcast.conference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.broadcast.ViewState;
import com.mobile.eris.custom.CirclePulsator;

/**
 * The views of one seat (cell) of the conference grid, and the state of the person in it: the
 * seat index, the avatar, name, host label, mic icon, video frame, diamonds and the seat menu.
 */
public final class ParticipantView {
    public int index;
    public View cell;
    public ImageView avatar;
    public ImageView avatarBg;
    public TextView nameView;
    public ViewGroup hostLayout;
    public View hostLabel;
    public ImageView menuButton;
    public ImageView micIcon;
    public CirclePulsator pulsator;
    public ViewGroup videoFrame;
    public ViewGroup maskLayout;
    public TextView diamondView;
    public ViewState state;
    public PopupMenu menu;
    /** The seat's playback volume (the volume buttons of the seat menu) and its label. */
    public int volume = 10;
    public TextView countText;
}
