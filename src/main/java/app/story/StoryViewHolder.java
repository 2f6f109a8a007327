/*
 * Holds the view references for one story page. The constructor only passes the root view to
 * RecyclerView.ViewHolder, so every field stays null until other code assigns it.
 */
package app.story;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.story.StoriesProgressView;

public final class StoryViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup overlayLayout;
    public ViewGroup mediaLayout;
    public ViewGroup headerLayout;
    public ViewGroup footerLayout;
    public ViewGroup actionLayout;
    public ViewGroup bottomLayout;
    public ViewGroup contentLayout;
    public ImageView avatar;
    public ImageView thumbnail;
    public StoriesProgressView progressView;
    public ImageViewObserver imageObserver;
    public TextView username;
    /**
     * The text of this field is what ReplyClickListener and ReplyKeyListener send as a comment.
     */
    public EditText replyInput;
    public ImageView shareButton;
    /**
     * ReplyClickListener reads the tag of this view to decide between sending a reaction directly
     * and opening the picker.
     */
    public ImageView replyButton;
    public ImageView likeButton;
    public TextView labelText;
    public ImageView iconView;
    public TextView countText;
    public TextView timeText;
    public ImageView moreIcon;
    public ImageView badgeIcon;
    public ImageView closeIcon;
    public TextView subtitleText;
    public TextView hintText;
    public TextView descriptionText;
    public TextView titleText;
    public TextView dateText;
    /**
     * Remains null until it is set; nothing in the constructor assigns it.
     */
    public Long storyId;

    public StoryViewHolder(View view) {
        super(view);
    }
}
