/*
 * Renders each chat message of a live broadcast as a list row and runs playback of the audio and
 * video messages attached to those rows. getView picks one of three layouts: the header row at
 * position 0, an alert line, or a normal message with name, text, badges, avatar and gift icons;
 * it then adds reactions and the media block. Playback shares the playingViews map as an ordered
 * queue: startPlayback appends, playMedia mutes the microphone and hands the file to MediaStack
 * and the layout helper, and stopMedia removes the entry and may advance the queue through
 * playNextQueued. notifyDataSetChanged unmutes the microphone once a mute has lasted more than 20
 * seconds, and the static showVideoMessage opens an overlay dialog sized from the video thumbnail
 * before playback begins.
 */
package app.broadcast;

import app.base2.AsyncCallback;

import android.animation.LayoutTransition;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ListItemView;
import com.mobile.eris.model.Participant;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import animation.reaction.BroadcastEffects;
import app.base2.AnimationLoader;
import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.call.MediaViewHolder;
import app.storage.ImageLoader;
import app.ui.KeyboardDismissListener;
import app.ui.MediaActionClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import net.ossrs.yasea.MediaStack;

import pl.droidsonroids.gif.GifImageView;

/**
 * List adapter whose items are ChatMessage2 objects; the public fields are state that the activity
 * and the helper listeners set and read between calls.
 */
public final class BroadcastChatAdapter extends BaseItemAdapter {

    /**
     * Broadcast participant used for moderator and host checks; getView fills it in lazily from
     * the broadcast controller while it is still null.
     */
    public Participant currentUser;
    public LiveVideoBroadcastActivity activity;

    /**
     * Text sizes in sp, applied to the name and message views of every normal row; a highlighted
     * message uses messageTextSize minus one.
     */
    public int nameTextSize, messageTextSize;
    public AudioManager audioManager;
    public boolean autoPlayVideo;
    /**
     * Time in milliseconds when playMedia last started; notifyDataSetChanged compares it against a
     * 20000 ms limit and clears it after the unmute check.
     */
    public Long muteStartTime;

    /**
     * Ordered playback queue mapping each ChatMessage2 to the play button ImageView of its row;
     * insertion order decides which entry plays next.
     */
    public LinkedHashMap playingViews;
    /**
     * Overlay dialog created by showVideoMessage; stopVideoPlayback dismisses it unless the stop
     * is forced.
     */
    public AlertDialog videoDialog;
    public int downValueX, downValueY;

    /**
     * Transition set on each reaction container whenever that container has reactions to show.
     */
    public LayoutTransition reactionTransition;

    public BroadcastChatAdapter(Object[] items) {
        super(items);
    }

    @Override
    public void setItems(Object[] newItems, boolean resetScroll) {
        // Passes true as the third argument of the base three-argument setItems.
        setItems(newItems, resetScroll, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when it is given; otherwise inflates the row and caches its child
        // views in a MessageViewHolder stored as the view tag, so later binds skip findViewById
        // for those views.
        View v = convertView;
        try {
            MessageViewHolder holder;
            if (convertView == null) {
                v = inflater.inflate(R.layout.broadcast_chat_grid_item, null);
                holder = new MessageViewHolder();
                holder.nameView = v.findViewById(R.id.broadcast_profile_name);
                ViewHelper.applyTextFix(holder.nameView);
                holder.timeView = v.findViewById(R.id.broadcast_chat_msg);
                holder.avatar = v.findViewById(R.id.broadcast_profile_image);
                holder.verifiedBadge = v.findViewById(R.id.broadcast_chat_microphone);
                holder.giftIcon = v.findViewById(R.id.broadcast_chat_translated);
                holder.levelIcon = v.findViewById(R.id.broadcast_moderator_icon);
                holder.coverImage = v.findViewById(R.id.broadcast_favorited_icon);
                holder.frameImage = v.findViewById(R.id.broadcast_chat_favorited);
                holder.container = v.findViewById(R.id.broadcast_chat_gifts);
                v.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            final ChatMessage2 item = (ChatMessage2) getItem(position);
            holder.messageModel = item;

            // Recycled rows can carry the state of another message, so the alert block, the info
            // block and the profile tab, including its gradient background, are reset before any
            // branch shows one of them again.
            v.findViewById(R.id.broadcast_alert_line_layout).setVisibility(View.GONE);
            v.findViewById(R.id.broadcast_chat_info).setVisibility(View.GONE);
            View profileTab = v.findViewById(R.id.broadcast_profile_chat);
            profileTab.setVisibility(View.GONE);
            profileTab.setBackgroundResource(0);

            // Reactions are bound before the position-0 early return, so the header row also shows
            // reactions that are attached to the first item.
            bindReactions(v, position);

            // The first item acts as a header: only the info block is shown, and no name, text,
            // media or entry animation is bound.
            if (position == 0) {
                v.findViewById(R.id.broadcast_chat_info).setVisibility(View.VISIBLE);
                return v;
            }
            // The broadcast may not exist yet when the first rows are drawn, so the lookup is
            // tried again on each bind until it succeeds.
            if (currentUser == null) {
                if (activity.broadcastController != null) {
                    currentUser = activity.broadcastController.broadcast;
                }
            }

            // Alert items use only the alert line and skip the profile tab; bindAlertLine chooses
            // the images and the background colour for it.
            if (item.isAlert()) {
                TextView alertLine = v.findViewById(R.id.broadcast_alert_line);
                AppUtils.setFormattedText(alertLine, item.getMessage(), true, null);
                v.findViewById(R.id.broadcast_alert_line_layout).setVisibility(View.VISIBLE);
                ImageView actionedByImg = v.findViewById(R.id.broadcast_alert_actioned_person);
                ImageView thumbImg = v.findViewById(R.id.broadcast_alert_line_thumb_img);
                ImageView personImg = v.findViewById(R.id.broadcast_alert_line_person_img);
                View leftPart = v.findViewById(R.id.broadcast_alert_line_leftPart);

                bindAlertLine(item, actionedByImg, thumbImg, personImg, leftPart, alertLine);
            } else {
                profileTab.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getName());

                try {
                    if (item.getPersonId() != null) {
                        // The last decimal digit of the person id indexes
                        // BroadcastEffects.textColors, so each sender keeps a fixed name colour;
                        // for example person id 1234 gives digit 4 and textColors[4].
                        int lastDigit = Integer.parseInt(String.valueOf(item.getPersonId()).substring(String.valueOf(item.getPersonId()).length() - 1));
                        holder.nameView.setTextColor(activity.getResources().getColor(BroadcastEffects.textColors[lastDigit]));
                        holder.nameView.setTypeface(null, Typeface.NORMAL);
                    }

                    // A message containing "|" carries a tag prefix before its first "|"; only the
                    // text after that bar is shown, and its height is reset to wrap content.
                    if (item.getMessage() != null && item.getMessage().contains("|")) {
                        holder.timeView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        AppUtils.setFormattedText(holder.timeView,item.getMessage().substring(item.getMessage().indexOf("|")+1), true, null);

                        // Each tag character switches one decoration: "@" shows verifiedBadge, "^"
                        // gives an animated gradient background, and "&" shows giftIcon; for
                        // example "@&|hi" shows "hi" with both icons and no gradient.
                        String tags = item.getMessage().substring(0, item.getMessage().indexOf("|"));
                        if (tags.contains("@")) {
                            holder.verifiedBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.verifiedBadge.setVisibility(View.GONE);
                        }
                        // Unlike the two icons, the gradient has no else branch here; the reset at
                        // the top of getView clears it for rows that lack "^".
                        if (tags.contains("^")) {
                            profileTab.setBackgroundResource(R.drawable.background_gradient_animation);
                            int padding = AppUtils.dpToPx(activity, 5);
                            profileTab.setPadding(padding, padding, padding, padding);

                            try {
                                // The drawable set from background_gradient_animation is cast to
                                // AnimationDrawable so its frames can cross-fade over 2000 ms
                                // each; a failed cast is reported and the row keeps the plain
                                // background.
                                AnimationDrawable background = (AnimationDrawable) profileTab.getBackground();
                                background.setEnterFadeDuration(2000);
                                background.setExitFadeDuration(2000);
                                background.start();
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                        if (tags.contains("&")) {
                            holder.giftIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.giftIcon.setVisibility(View.GONE);
                        }
                    } else {
                        String msg = item.getMessage();
                        // A sticker path outside the grp1 folder gets a fixed height of 128 * 0.45
                        // = 57.6, rounded to 58 dp; every other message wraps its content.
                        boolean isSticker = (msg != null && msg.contains("/img/stickers/") && !msg.contains("/img/stickers/grp1/"));
                        if (isSticker) {
                            holder.timeView.getLayoutParams().height = AppUtils.dpToPx(activity, Math.round(128 * 0.45f));
                        } else {
                            holder.timeView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        }

                        AppUtils.setFormattedText(holder.timeView,item.getMessage(), true, null);

                        holder.verifiedBadge.setVisibility(View.GONE);
                        holder.giftIcon.setVisibility(View.GONE);
                    }

                    // The flag value "F" shows frameImage, and the favourited state shows
                    // coverImage; both are set explicitly so recycled rows don't keep old icons.
                    if ("F".equals(item.getFlag())) {
                        holder.frameImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.frameImage.setVisibility(View.GONE);
                    }
                    if (item.isFavorited()) {
                        holder.coverImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.coverImage.setVisibility(View.GONE);
                    }
                    holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSize);

                    // Highlighted messages are drawn in yellow italic one sp smaller, and all
                    // others in white bold at messageTextSize.
                    if (item.isHighlighted()) {
                        holder.timeView.setTextColor(activity.getResources().getColor(R.color.yellow));
                        holder.timeView.setTypeface(null, Typeface.ITALIC);
                        holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize-1);
                    } else {
                        holder.timeView.setTextColor(activity.getResources().getColor(R.color.white));
                        holder.timeView.setTypeface(null, Typeface.BOLD);
                        holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                    }

                    // For online senders levelIcon is hidden unless the sender is a moderator of
                    // the current broadcast, in which case it shows a shield and the name turns
                    // pink and bold italic; offline senders always get the offline icon.
                    if (item.isOnline()) {
                        holder.levelIcon.setVisibility(View.GONE);
                        if (currentUser != null && currentUser.isModerator(item.getPersonId())) {
                            holder.levelIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_shield2));
                            holder.levelIcon.setVisibility(View.VISIBLE);
                            holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
                            holder.nameView.setText(item.getName());

                            //tag mods
                            holder.nameView.setTextColor(activity.getResources().getColor(R.color.pinkColor));
                        }
                    } else {
                        holder.levelIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_offline));
                        holder.levelIcon.setVisibility(View.VISIBLE);
                    }

                    // Avatar URL built from the message's file, avatar, person and sex fields,
                    // asking the server for a small circular image.
                    String url = AppHelper.getStoredBaseUrl() +
                            "/image?fileId=" + item.getFileId() +
                            "&avatarId=" + item.getAvatarId() +
                            "&personId=" + item.getPersonId() +
                            "&sex=" + item.getSex() +
                            "&smallImage=true&circle=true";

                    ((ImageLoader) MainActivity.appState.imageLoader).loadImageByCorp(url, holder.avatar, "circle");

                    // Gift icons are rebuilt on each bind because the container of a recycled row
                    // may still hold the icons of the previous message.
                    holder.container.removeAllViews();
                    if (!AppUtils.isEmpty(item.getGifts())) {
                        // Gifts form a "|"-separated list; each entry gets its own 20 dp square
                        // GifImageView with 2 dp top and left margins, all sharing one
                        // LayoutParams object.
                        String[] imgs = item.getGifts().split("\\|");

                        int size = AppUtils.dpToPx(activity, 20);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        int marginDpValue = AppUtils.dpToPx(activity, 2);
                        params.setMargins(marginDpValue, marginDpValue, 0, 0);

                        for (String img: imgs) {
                            GifImageView imgView = new GifImageView(activity);
                            imgView.setLayoutParams(params);
                            imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                            String imgUrl = img;
                            if (imgUrl.startsWith("http")) {
                                if (imgUrl.indexOf("^") != -1) {
                                    imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf("^"));
                                }
                            } else if (!imgUrl.startsWith("file://")) {
                                imgUrl = AppHelper.getStoredBaseUrl() + "/img" + imgUrl;
                            }
                            // Animation URLs load asynchronously and set the drawable only when
                            // the first result is a Drawable, SVGA URLs are rendered as PNG, and
                            // the rest load as bitmaps through the shared image loader.
                            if (AppUtils.isAnimationUrl(imgUrl)) {
                                AnimationLoader.INSTANCE.loadImage(activity, imgUrl, new AsyncCallback() {
                                    @Override public void onSuccesfull(Object... result) {
                                        if (result.length > 0 && result[0] instanceof android.graphics.drawable.Drawable) {
                                            imgView.setImageDrawable((android.graphics.drawable.Drawable) result[0]);
                                        }
                                    }
                                    @Override public void onFailed(Object... result) {
                                    }
                                });
                            } else if (AppUtils.isSvgaUrl(imgUrl)) {
                                app.util.AnimationLoader.loadSvgaAsPng(imgView, imgUrl);
                            } else {
                                ((ImageLoader) MainActivity.appState.imageLoader).loadImage(imgUrl, imgView, "loadAsBitmap");
                            }
                            holder.container.addView(imgView);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while binding a normal message reports the error and returns the
                    // row early, skipping the media block and the entry animation for this bind.
                    CrashReporter.instance.reportSafely(e, true);
                    return v;
                }
            }

            bindMediaLayout(v, item);

            //animate when message comes
            if (!item.isAnimated()) {
                // The slide-up entry animation is tied to the message through its animated flag,
                // so each message triggers it at most once; it runs only when a recycled view is
                // given, because a freshly inflated row skips startAnimation.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up_animation);
                animation.setDuration(600);
                item.setAnimated(true);

                if (convertView != null) {
                    convertView.startAnimation(animation);
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
        return v;
    }

    /**
     * Switches a row between the text layout and the media layout; for media it picks video or
     * audio styling, then wires play and download actions once the file is marked downloaded.
     */
    public void bindMediaLayout(View v, final ChatMessage2 item) {
        //show the media layout for media messages
        if (item.getMedia() != null) {
            View textLayout = v.findViewById(R.id.broadcast_chat_text_layout);
            View mediaLayout = v.findViewById(R.id.broadcast_chat_media_layout);
            textLayout.setVisibility(View.GONE);
            mediaLayout.setVisibility(View.VISIBLE);

            ImageView mediaImage = v.findViewById(R.id.broadcast_media_message_img);
            ImageView audioPlayView = v.findViewById(R.id.broadcast_audio_message_play);
            ImageView videoPlayView = v.findViewById(R.id.broadcast_video_message_play);
            ImageView settingsView = v.findViewById(R.id.broadcast_media_message_settings);
            ImageView downloadView = v.findViewById(R.id.broadcast_media_message_download);
            TextView durationView = v.findViewById(R.id.broadcast_media_message_duration);
            TextView titleView = v.findViewById(R.id.broadcast_media_message_title);
            LabelWithCheckBox playForAllView = v.findViewById(R.id.broadcast_media_play_forall);

            durationView.setText(item.getMedia().getDuration() + "s");

            // The media type "BVM" selects the video branch; every other type is handled as an
            // audio message.
            boolean isVideo = "BVM".equals(item.getMedia().getType());
            if (isVideo) {
                audioPlayView.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);

                int size = AppUtils.dpToPx(activity, 70);
                mediaImage.getLayoutParams().height = size;
                // The thumbnail is read from its file on each bind; when decoding fails the bitmap
                // is null and the preview stays a 70 dp square.
                Bitmap bitmap = BitmapFactory.decodeFile(item.getMedia().getThumbnailFile().getAbsolutePath());
                // The width is scaled by the thumbnail aspect ratio at a fixed 70 dp height; for
                // example 210 px with a 1280x720 thumbnail gives round(210 * 1280 / 720) = 373 px.
                if (bitmap != null) {
                    mediaImage.setImageDrawable(com.mobile.eris.activity.ImageLoader.roundedDrawable(activity, bitmap, 30f));

                    //resize to fit image
                    size = Math.round((float) size * bitmap.getWidth() / bitmap.getHeight());
                }
                mediaImage.getLayoutParams().width = size;
                mediaImage.setLayoutParams(mediaImage.getLayoutParams());

                titleView.setText(AppUtils.getString(R.string.broadcast_video_message_title));

                // The play-for-all checkbox starts checked unless the media is local-only, and its
                // result goes to a GameHelper built with this item and 1.
                playForAllView.bind("chk_play_all", AppUtils.getString(R.string.broadcast_video_message_playall),
                        !item.getMedia().isLocalOnly(), true);
                playForAllView.setTextColor(activity.getResources().getColor(R.color.nearWhite));
                playForAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                playForAllView.setResultListener(new GameHelper(item, 1));
                playForAllView.setVisibility(View.VISIBLE);
            } else {
                audioPlayView.setVisibility(View.VISIBLE);
                videoPlayView.setVisibility(View.GONE);

                int size = AppUtils.dpToPx(activity, 30);
                mediaImage.getLayoutParams().width = size;
                mediaImage.getLayoutParams().height = size;
                mediaImage.setImageDrawable(activity.getDrawable(R.drawable.icon_human_voice));
                mediaImage.setLayoutParams(mediaImage.getLayoutParams());

                titleView.setText(AppUtils.getString(R.string.broadcast_audio_message_title));

                // Audio rows hide the play-for-all checkbox; from here on videoPlayView refers to
                // the audio button, so the code below works on one variable for both types.
                playForAllView.setVisibility(View.GONE);
                //audio messages use the audio play button from here on
                videoPlayView = audioPlayView;
            }

            // Play, settings and download controls appear only for downloaded media; otherwise the
            // title is shown and the controls and checkbox stay hidden.
            if (item.getMedia().isDownloaded()) { //is downloaded
                titleView.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);
                settingsView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.VISIBLE);

                // The media view holder is created on demand because playMedia and stopMedia call
                // it through the broadcast controller.
                if (activity.broadcastController.layoutHelper == null) {
                    activity.broadcastController.layoutHelper = new MediaViewHolder();
                }
                // A downloaded video is always reset to paused on bind, while an audio message
                // with no state yet is started at once through the queue, so new voice messages
                // play on their first display.
                if (isVideo) {
                    item.getMedia().setState("paused");
                } else {
                    if (item.getMedia().getState() == null) {
                        startPlayback(item, videoPlayView, null);
                    } else if ("paused".equals(item.getMedia().getState())) {
                        videoPlayView.setImageDrawable(activity.getDrawable(R.drawable.icon_play));
                    }
                }

                // Videos are started by tapping the image container and audio by tapping its play
                // button; both go through a MediaActionClickListener built with 1 and the chosen
                // button.
                MediaActionClickListener listener = new MediaActionClickListener(1, this, item, videoPlayView, isVideo);
                if (isVideo) {
                    v.findViewById(R.id.broadcast_media_message_img_container).setOnClickListener(listener);
                } else {
                    videoPlayView.setOnClickListener(listener);
                }

                // The download button gets an ActionClickListener built with this adapter, 0, the
                // item and the video flag.
                downloadView.setOnClickListener(new ActionClickListener(this, 0, item, isVideo));
            } else {
                titleView.setVisibility(View.VISIBLE);
                videoPlayView.setVisibility(View.GONE);
                settingsView.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
                playForAllView.setVisibility(View.GONE);
            }
        } else {
            // Messages without media show only the text layout, which also undoes a media layout
            // left over on a recycled row.
            v.findViewById(R.id.broadcast_chat_text_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.broadcast_chat_media_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Moves each reaction view of the item at this position into the row's reaction container, or
     * hides the container when the item has none.
     */
    public void bindReactions(View v, int position) {
        try {
            ViewGroup reactionLayout = v.findViewById(R.id.broadcast_chat_reaction_layout);
            // Old reaction views are detached first so that the same view objects can be placed
            // into a different row later.
            if (reactionLayout.getChildCount() > 0) {
                reactionLayout.removeAllViews();
            }

            ChatMessage2 item = (ChatMessage2) getItem(position);

            if (item.getReactions() != null && item.getReactions().size() > 0) {
                //add new reactions
                for (ListItemView view: item.getReactions()) {
                    // A View can have only one parent, and addView fails on a child that still has
                    // one, so each reaction is removed from its previous parent before it is added
                    // here.
                    synchronized (view.getView()) {
                        ViewGroup reactionParent = (ViewGroup) view.getView().getParent();
                        if (reactionParent != null) {
                            reactionParent.removeView(view.getView());
                        }
                        if (view.getView().getParent() == null) {
                            reactionLayout.addView(view.getView());
                            // Measuring with zero specs (unspecified) gives the reaction a
                            // measured size right after it is added.
                            view.getView().measure(0, 0);
                        }
                    }
                }
                reactionLayout.setVisibility(View.VISIBLE);

                // The transition is set after the children are added, so its animations apply to
                // later changes to the container and not to this rebuild.
                reactionLayout.setLayoutTransition(reactionTransition);
            } else {
                reactionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    //called when media stops
    public void playNextQueued() {
        // Redraws the list so that rows show the new play states; if the redraw throws, the queue
        // is not advanced.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }

        try {
            //play next item in queue
            if (playingViews.size() > 0) {
                // Iteration follows insertion order, so the oldest queued audio entry is played;
                // video entries are passed over and stay in the map.
                Iterator iterator = playingViews.keySet().iterator();
                while (iterator.hasNext()) {
                    ChatMessage2 next = (ChatMessage2) iterator.next();
                    if (!"BVM".equals(next.getMedia().getType())) {
                        //videos are skipped
                        playMedia(next, (ImageView) playingViews.get(next), null);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Queues the item and starts it only when it is the sole entry; returns true when playback
     * began and false when it was refused or only queued.
     */
    public boolean startPlayback(ChatMessage2 item, ImageView videoPlayView, StyledPlayerView videoView) {
        try {
            // A play id is assigned once per item; playMedia and stopMedia pass its int value to
            // MediaStack and the player as the stream key.
            if (item.getPlayId() == null) item.setPlayId(DateUtils.generateUniqueId());
            //validate queue
            if ("BVM".equals(item.getMedia().getType())) {
                //video can't play on top of another
                if (playingViews.size() > 0) {
                    // A video is refused whenever anything is queued, and it is not added to the
                    // map in that case.
                    return false;
                }
            }
            // The button is switched to stop and the state to playing even when the item only
            // waits in the queue.
            playingViews.put(item, videoPlayView);
            item.getMedia().setState("playing");
            videoPlayView.setImageDrawable(activity.getDrawable(R.drawable.icon_media_stop));
            //auto play only one message
            if (playingViews.size() <= 1) {
                // Only a queue of size one plays directly; later entries wait until stopMedia
                // removes the head and calls playNextQueued.
                playMedia(item, videoPlayView, videoView);
                return true;
            }
            return false;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return true;
    }

    public void scheduleProgressUpdate(ChatMessage2 item, boolean playing, long start) {
        // The update is sent only by the host and only for media that is not local-only; the
        // payload carries the playing flag and is posted to the main handler after start
        // milliseconds.
        if (currentUser.isHost() && !item.getMedia().isLocalOnly()) {
            String context = activity.broadcastController.buildAudioOnlyPayload(playing);
            activity.getMainHandler().postDelayed(new DeferredAction2(this, 1, context, playing), start);
        }
    }

    /**
     * Stops a video message, closes its overlay unless force is set, and sends a delayed stop
     * update.
     */
    public void stopVideoPlayback(ChatMessage2 item, ImageView videoPlayView, boolean force) {
        try {
            // force skips the dismiss; a forced stop leaves any open overlay for its caller.
            if (!force && videoDialog != null && videoDialog.isShowing()) {
                videoDialog.dismiss();
            }
            try {
                // A video marked videoStarted had a running player, so the stop update waits 5000
                // ms; an unstarted one is reported after 10 ms.
                boolean videoStarted = "videoStarted".equals(videoPlayView.getTag(R.id.broadcast_video_message_play));
                stopMedia(item, videoPlayView, true);
                scheduleProgressUpdate(item, false, videoStarted ? 5000 : 10);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            //switch autoplay back off
            if (autoPlayVideo) {
                // Host audio turned on by playMedia for this video is switched back off.
                activity.broadcastController.setAudioEnabled(false);
            }
        } catch (Exception t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /**
     * Publishes the media through MediaStack unless it is a local-only video, then plays the file
     * in the local player, stopping the item when the player refuses it.
     */
    public void playMedia(ChatMessage2 item, ImageView videoPlayView, final StyledPlayerView videoView) {
        try {
            // Recording the start time lets notifyDataSetChanged undo the microphone mute after 20
            // seconds.
            muteStartTime = DateUtils.currentTimeMillis();
            final boolean isAutoVideo = "BVM".equals(item.getMedia().getType());

            if (isAutoVideo && item.getMedia().isLocalOnly()) {
                //local-only video is not published
            } else {
                // The microphone is muted while a message is published, so the published media
                // does not mix with live microphone input.
                audioManager.setMicrophoneMute(true);

                // The play id's int value is passed to MediaStack as the stream key, and the same
                // value is given to playVideo and later to releasePlayer and stopMediaMessage.
                final int autoVideoFreq = item.getPlayId().intValue();
                if (isAutoVideo) {
                    autoPlayVideo = activity.broadcastController.isHost();
                    if (autoPlayVideo) {
                        activity.broadcastController.setAudioEnabled(true);
                    }
                }
                // The listener wraps the active service's broadcaster, and the file is pushed onto
                // the shared media stack together with the video flag.
                LiveBroadcaster broadcastPanel = activity.getActiveService().serviceHelper;
                MediaStack.getInstance().addToStack(new BroadcastMediaListener(broadcastPanel, true),
                        autoVideoFreq, item.getMedia().getFile(), isAutoVideo, true);
            }

            // Local playback runs for every item, local-only videos included; when playVideo
            // returns false the item is removed from the queue through stopMedia.
            if (!activity.broadcastController.layoutHelper.playVideo(item.getPlayId().intValue(), item.getMedia().getFile().getAbsolutePath(), null,
                    new PlayerErrorListener(this, item, videoPlayView), videoView)) {
                stopMedia(item, videoPlayView, false);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Unmutes, resets the button and state, removes the item from the queue, releases its player,
     * tells MediaStack to stop, and may start the next queued item.
     */
    public void stopMedia(ChatMessage2 item, ImageView videoPlayView, boolean videoEnded) {
        try {
            // The first block restores the UI and the microphone; if it throws, the queue and
            // player are left untouched.
            audioManager.setMicrophoneMute(false);
            videoPlayView.setImageDrawable(activity.getDrawable(R.drawable.icon_play));
            item.getMedia().setState("paused");
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }

        try {
            // Checked before removal: only the stop of the head entry advances the queue, so
            // stopping an item that is still waiting does not start another.
            boolean wasFirst = playingViews.size() > 0 && playingViews.keySet().iterator().next() == item;
            if (playingViews.containsKey(item)) {
                playingViews.remove(item);
            }

            //send stop request
            if (item.getPlayId() != null) {
                // Items that never got a play id were never given to the player, so there is
                // nothing to release or stop for them.
                activity.broadcastController.layoutHelper.releasePlayer(item.getPlayId().intValue());
                MediaStack.getInstance().stopMediaMessage(item.getPlayId().intValue(), videoEnded);
            }

            boolean isAutoVideo = "BVM".equals(item.getMedia().getType());
            // Audio always advances the queue, and a video advances it only when it had actually
            // started; for example a refused video that is still at the head does not call
            // playNextQueued.
            boolean videoStarted = "videoStarted".equals(videoPlayView.getTag(R.id.broadcast_video_message_play));
            //a video that never started does not advance the queue
            if ((!isAutoVideo || videoStarted) && wasFirst) playNextQueued();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Each list refresh also acts as a timer check for the microphone mute set by playMedia.
        super.notifyDataSetChanged();
        //check muting every time
        try {
            // More than 20000 ms after the last playMedia the microphone is unmuted if still
            // muted, with a toast, and the start time is cleared; for example a start at 1000 ms
            // is cleared by a refresh at 21001 ms.
            if (muteStartTime != null && DateUtils.currentTimeMillis() - muteStartTime > 20000) {
                //unmute after more than 20 secs
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                    activity.showToast("Microphone unmuted");
                }
                muteStartTime = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e);
        }
    }

    /**
     * Fills the alert row: the actor's avatar, the affected person's avatar, and a text colour and
     * background chosen by the alert type.
     */
    public void bindAlertLine(ChatMessage2 item, ImageView actionedByImg, ImageView thumbImg, ImageView personImg, View leftPart, TextView alertLine) {
        //hide when loading
        personImg.setVisibility(View.GONE);
        // All three images start hidden and are shown only after a URL is chosen, so a recycled
        // row shows no stale pictures.
        thumbImg.setVisibility(View.GONE);
        actionedByImg.setVisibility(View.GONE);

        //load the image of the person who performed the action
        if (item.getActorId() != null) {
            ChatMessage2 person = null;

            // The actor is looked up first as the broadcast's own participant, then among its
            // members, then as the person of the current booking.
            Participant partcipant = activity.broadcastController.broadcast;
            Long userId = item.getActorId();
            // For the broadcast owner a temporary ChatMessage2 is built from the profile so that
            // the same avatar URL format can be used.
            if (userId.equals(partcipant.getPersonId()) && partcipant.getProfile() != null) {
                person = new ChatMessage2();
                person.setFileId(partcipant.getProfile().getParentId());
                person.setAvatarId(partcipant.getProfile().getAvatarId());
                person.setPersonId(userId);
                person.setSex(partcipant.getProfile().getUrl());
            } else {
                //check members
                if (partcipant.getMembers() != null) {
                    for (ChatMessage2 member: partcipant.getMembers()) {
                        if (userId.equals(member.getPersonId())) {
                            person = member;
                            break;
                        }
                    }
                }
            }

            //check the current booking
            if (person == null) {
                // The current booking is checked only when neither the broadcast owner nor a
                // member matched.
                Booking next = SessionState.DEFAULT.settings.getCurrentBooking();
                if (userId.equals(next.getPersonId())) {
                    person = new ChatMessage2();
                    person.setFileId(next.getParentId());
                    person.setAvatarId(next.getAvatarId());
                    person.setPersonId(userId);
                    person.setSex(next.getUrl());
                }
            }

            //load image
            if (person != null) {
                // The actor avatar is shown only when a match was found; otherwise personImg stays
                // hidden.
                String url = AppHelper.getStoredBaseUrl() +
                        "/image?fileId=" + person.getFileId() +
                        "&avatarId=" + person.getAvatarId() +
                        "&personId=" + person.getPersonId() +
                        "&sex=" + person.getSex() +
                        "&smallImage=true&circle=true";

                ((ImageLoader) MainActivity.appState.imageLoader).loadImageByCorp(url, personImg, "circle");
                personImg.setVisibility(View.VISIBLE);
            }

            //try to load target image
            Long affectedId = item.getPersonId();
            // The same variable is reused to find the affected person, so it is cleared before the
            // search.
            person = null; //reset first
            if (getCount() > 0) {
                // The first listed message from the affected person supplies the profile details.
                for (Object obj: this.items) {
                    if (obj instanceof ChatMessage2) {
                        if (affectedId.equals(((ChatMessage2) obj).getPersonId())) {
                            person = (ChatMessage2) obj;
                            break;
                        }
                    }
                }
            }

            String url;
            // Copying the found message's profile into the alert item gives later binds of this
            // item the name, avatar and online state without another search.
            if (person != null) { //copy details from the listed message of the target
                item.setName(person.getName());
                item.setFileId(person.getFileId());
                item.setAvatarId(person.getAvatarId());
                item.setSex(person.getSex());
                item.setStatus(person.getStatus());
                item.setCountry(person.getCountry());
                item.setCity(person.getCity());
                item.setAge(person.getAge());
                item.setOnline(person.isOnline());
                url = AppHelper.getStoredBaseUrl() +
                        "/image?fileId=" + person.getFileId() +
                        "&avatarId=" + person.getAvatarId() +
                        "&personId=" + person.getPersonId() +
                        "&sex=" + person.getSex() +
                        "&smallImage=true&circle=true";
            } else {
                // With no listed message the server is asked for the avatar by person id only.
                url = AppHelper.getStoredBaseUrl() +
                        "/image?personId=" + item.getPersonId() +
                        "&smallImage=true&circle=true";
            }

            ((ImageLoader) MainActivity.appState.imageLoader).loadImageByCorp(url, actionedByImg, "circle");
            actionedByImg.setVisibility(View.VISIBLE);
            thumbImg.setVisibility(View.VISIBLE);
        }

        //set background
        if (item.getAlertType() == 1) {
            // Alert types 1 to 5 each pick a background, type 1 with black text and the rest with
            // near-white; any other type keeps the current colours and background.
            alertLine.setTextColor(activity.getResources().getColor(R.color.black));
            leftPart.setBackground(activity.getDrawable(R.drawable.rounded_corners_kickout_bg));
        } else if (item.getAlertType() == 2) {
            alertLine.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            leftPart.setBackground(activity.getDrawable(R.drawable.rounded_corners_temp_block_bg));
        } else if (item.getAlertType() == 3) {
            alertLine.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            leftPart.setBackground(activity.getDrawable(R.drawable.rounded_corners_perm_block_bg));
        } else if (item.getAlertType() == 4) {
            alertLine.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            leftPart.setBackground(activity.getDrawable(R.drawable.rounded_corners_admin_suspend_bg));
        } else if (item.getAlertType() == 5) {
            alertLine.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            leftPart.setBackground(activity.getDrawable(R.drawable.rounded_corners_nextmatch_greenbg));
        }
    }

    /**
     * Opens the video overlay dialog if needed, then either downloads the file or starts playback,
     * marking the play button once a video really started.
     */
    public static void showVideoMessage(BroadcastChatAdapter adapter, ChatMessage2 item, ImageView videoPlayImgView) {
        // Locks on the adapter so two calls can't both build videoDialog and change the queue at
        // the same time.
        synchronized (adapter) {
            GifImageView progressImgView = null;
            StyledPlayerView videoView = null;
            // While the live source is active, non-local media plays without an overlay, so
            // videoView and progressImgView stay null.
            if (adapter.activity.isLiveSourceActive() &&
                    (item.getMedia() == null || !item.getMedia().isLocalOnly())) {
                //no overlay while the live source is active
            } else {
                //activate an overlay if of video type
                View videoLayout = adapter.activity.getLayoutInflater().inflate(R.layout.broadcast_video_message_playerview, null);
                videoView = videoLayout.findViewById(R.id.broadcast_video_message_player_view);
                progressImgView = videoLayout.findViewById(R.id.broadcast_video_message_loading);

                // Default window size is half the screen on each axis; it is used when the
                // thumbnail sizing below fails, for example on a null bitmap.
                Point size = AppUtils.getScreenSize(adapter.activity);
                int windowWidth = size.x/2;
                int windowHeight = size.y/2;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity, R.style.RoundedDialogAnySize);
                dialogBuilder.setView(videoLayout);
                adapter.videoDialog = dialogBuilder.create();

                final View ref = videoLayout;


                //set ideal size
                try {
                    // Places the overlay over the preview area: the thumbnail offset within the
                    // preview size is converted to a screen fraction and then to pixels.
                    Bitmap bitmap = BitmapFactory.decodeFile(item.getMedia().getThumbnailFile().getAbsolutePath());
                    LiveBroadcaster controller = adapter.activity.getActiveService().serviceHelper;
                    int defaultWidth = controller.getPreviewSize().x;
                    int defaultHeight = controller.getPreviewSize().y;

                    // For a 720x1280 preview and a 360x640 thumbnail the offsets are (720-360)/2 =
                    // 180 and (1280-640)/4 = 160.
                    int xOffset = (defaultWidth-bitmap.getWidth())/2;
                    int yOffset = (defaultHeight-bitmap.getHeight())/4;

                    //use default dimensions
                    float movedXPercent = xOffset/(defaultWidth*1f);
                    float movedYPercent = yOffset/(defaultHeight*1f);
                    // The fractions 180/720 = 0.25 and 160/1280 = 0.125 on a 1080x1920 screen give
                    // x = 270 and y = 240.
                    xOffset = Math.round(size.x*movedXPercent);
                    yOffset = Math.round(size.y*movedYPercent);

                    //activity screen dimensions
                    windowWidth = Math.round((size.x*bitmap.getWidth())/(defaultWidth*1f));
                    // Window size scales the thumbnail by screen over preview: 1080*360/720 = 540
                    // wide and 1920*640/1280 = 960 high.
                    windowHeight = Math.round((size.y*bitmap.getHeight())/(defaultHeight*1f));

                    // Top-left gravity makes the x and y values absolute offsets from the top-left
                    // corner instead of from the centre.
                    WindowManager.LayoutParams params = adapter.videoDialog.getWindow().getAttributes();
                    params.y = yOffset;
                    params.x = xOffset;
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    adapter.videoDialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                // The player view takes the computed size, or half the screen when sizing failed.
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowHeight));

                // Showing a dialog for a finishing activity can fail, so it is shown only while
                // the activity is alive; the dismiss listener receives the adapter, item and
                // button.
                if (!adapter.activity.isFinishing()) {
                    adapter.videoDialog.setOnDismissListener(new KeyboardDismissListener(adapter, item, videoPlayImgView));
                    adapter.videoDialog.show();
                }
            }

            // The playing update is scheduled before the file check, so it is sent for both the
            // download and the direct-play path.
            adapter.scheduleProgressUpdate(item, true, 10);

            // The videoStarted marker is cleared first so that a stop before real playback uses
            // the short delay and does not advance the queue.
            videoPlayImgView.setTag(R.id.broadcast_video_message_play, null);
            TaskProgressDialog progressDialog = null;
            // A missing file means the media is downloaded first, and MediaLoadCallback receives
            // the views and dialog it needs to continue.
            if (item.getMedia().getFile() == null) {
                if (progressImgView != null) {
                    progressImgView.setVisibility(View.VISIBLE);
                }

                // With the live source active there is no overlay spinner, so a cancelable
                // progress dialog with a maximum of 10 is shown instead.
                if (adapter.activity.isLiveSourceActive()) {
                    TaskProgressModel model = TaskProgressDialog.newModel(adapter.activity);
                    model.title = AppUtils.getString(R.string.media_task_progress_loadingvideo_title);
                    model.cancelable = true;
                    model.maxValue = 10;
                    progressDialog = model.owner;
                    progressDialog.show(true);
                }
                adapter.activity.broadcastController.downloadMedia(item.getPersonId(), String.valueOf(item.getMedia().getMediaId()), item.getMedia().getType(),
                        adapter.currentUser.getBroadcastId(), false,
                        new MediaLoadCallback(adapter, item, progressImgView, videoPlayImgView,
                                videoView, progressDialog));
            } else { //play action
                // When the queue refuses or only queues the video, it is stopped again at once;
                // otherwise the button is marked videoStarted for the stop logic.
                boolean playing = adapter.startPlayback(item, videoPlayImgView, videoView);
                //stop playing since not in queue
                if (!playing) {
                    adapter.stopVideoPlayback(item, videoPlayImgView, false);
                } else {
                    videoPlayImgView.setTag(R.id.broadcast_video_message_play, "videoStarted");
                }
                videoPlayImgView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Click handler for a playing media row: videos go through stopVideoPlayback so the overlay
     * closes and the stop update is sent, while audio only stops its media.
     */
    public static void handleMediaClick(BroadcastChatAdapter adapter, ChatMessage2 item, ImageView videoPlayImgView) {
        try {
            if ("BVM".equals(item.getMedia().getType())) {
                adapter.stopVideoPlayback(item, videoPlayImgView, false);
            } else {
                adapter.stopMedia(item, videoPlayImgView, false);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
