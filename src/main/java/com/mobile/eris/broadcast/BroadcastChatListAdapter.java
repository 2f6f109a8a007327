/*
 * Binds chat rows for a live broadcast list, where position 0 is an info header and every later
 * position is a BroadcastChat shown either as an alert line or as a user message with name colour,
 * badges, avatar and gift images. The broadcast is fetched lazily from the activity's view handler
 * on the first non-header row and cached in a field, which also gates the alert-line avatar
 * lookup. Rows are recycled through a ViewHolder, so each branch resets the visibility and styles
 * it touches. Images load through the main activity's client, and any error while binding is
 * passed to ExceptionHandler.
 */
package com.mobile.eris.broadcast;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Broadcast;
import com.mobile.eris.model.BroadcastChat;
import com.mobile.eris.model.Person;

import pl.droidsonroids.gif.GifImageView;

public class BroadcastChatListAdapter extends ListAdapter {

    LiveVideoBroadcastActivity currentActivity;
    /**
     * Null until getView first binds a non-header row while the view handler exists;
     * setAlertLineActionPerson does nothing while it is null.
     */
    Broadcast broadcast = null;

    /**
     * Ten colours indexed by the last decimal digit of a profile id, so each digit 0 to 9 maps to
     * one name colour; e.g. id 1236 gives index 6, icebergColor.
     */
    public static int[] colorArray = new int[]{R.color.dustColor, R.color.yellowlight, R.color.grassColor, R.color.pastelBlueColor, R.color.turquoiseColor, R.color.pastelOrangeColor, R.color.icebergColor, R.color.coralColor, R.color.fadedGreenColor, R.color.palePurpleColor};

    /**
     * Caches the views of one inflated row so recycled rows skip findViewById; broadcastChat
     * records the chat last bound to it.
     */
    static class ViewHolder {

        TextView profileName;
        TextView message;
        ImageView profileImage;
        ImageView microphoneIcon;
        ImageView moderatorIcon;
        ImageView favoritedIcon;
        LinearLayout chatGiftLayout;
        BroadcastChat broadcastChat;
    }

    public BroadcastChatListAdapter(MainActivity activity, LiveVideoBroadcastActivity currentActivity, Object[] objects) {
        super(activity, objects);
        this.currentActivity = currentActivity;
    }

    @Override
    public void storeData(Object[] objects, boolean orderByIndex) {
        // Passes the objects through getObjectsWithAds before handing them to the parent store,
        // with the extra flag set to true.
        super.storeData(getObjectsWithAds(objects, orderByIndex), orderByIndex, true);
    }

    /**
     * Shows the avatar of the profile behind an alert line: the broadcaster if the id matches the
     * broadcast owner, else a matching moderator, else the server's admin user. If none matches,
     * both image views are hidden; if the cached broadcast or the id is null, their visibility is
     * left as it is.
     */
    private void setAlertLineActionPerson(Long alertLineActionProfileId, ImageView alertLineThumb, ImageView alertLineProfileImage) throws Exception {

        if (broadcast != null && alertLineActionProfileId != null) {

            // The lookups use the broadcast read fresh from the view handler, while the cached
            // field only acts as the gate above.
            Broadcast broadcast = currentActivity.getBroadcastViewHandler().getBroadcast();
            BroadcastChat person = null;

            if (alertLineActionProfileId.equals(broadcast.getProfileId()) && broadcast.getPerson() != null) {
                person = new BroadcastChat();
                person.setProfilePhotoId(broadcast.getPerson().getProfilePhotoId());
                person.setProfileId(alertLineActionProfileId);
                person.setGender(broadcast.getPerson().getSex());

            } else if (broadcast.getModerators() != null) {
                for (BroadcastChat user : broadcast.getModerators()) {
                    if (alertLineActionProfileId.equals(user.getProfileId())) {
                        person = user;
                        break;
                    }
                }
            }

            // The admin user from UserData's server is checked only when neither the broadcaster
            // nor any moderator matched.
            if (person == null) {
                Person erisAdminUser = UserData.getInstance().getServer().getAdminUser();

                if (alertLineActionProfileId.equals(erisAdminUser.getId())) {
                    person = new BroadcastChat();
                    person.setProfilePhotoId(erisAdminUser.getProfilePhotoId());
                    person.setProfileId(alertLineActionProfileId);
                    person.setGender(erisAdminUser.getSex());
                }
            }

            if (person != null) {
                // Small circular avatar URL built from photo id, profile id and gender, the same
                // form getView uses for message rows.
                String url = CommonUtil.getBaseUrl() + "/image?fileId=" + person.getProfilePhotoId() + "&personId=" + person.getProfileId() + "&sex=" + person.getGender() + "&smallImage=true&circle=true";
                mainActivity.getDelegator().getClient().downloadImage(url, alertLineProfileImage, "circle");
                alertLineProfileImage.setVisibility(View.VISIBLE);
                alertLineThumb.setVisibility(View.VISIBLE);
            } else {
                alertLineProfileImage.setVisibility(View.GONE);
                alertLineThumb.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view = convertView;

        try {
            // New rows are inflated and their views cached in a ViewHolder stored as the tag;
            // recycled rows reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.broadcast_chat_grid_item, null);

                holder = new ViewHolder();
                holder.profileName = (TextView) view.findViewById(R.id.broadcast_profile_name);
                holder.message = (TextView) view.findViewById(R.id.broadcast_chat_msg);
                holder.profileImage = (ImageView) view.findViewById(R.id.broadcast_profile_image);
                holder.microphoneIcon = (ImageView) view.findViewById(R.id.broadcast_chat_microphone);
                holder.moderatorIcon = (ImageView) view.findViewById(R.id.broadcast_moderator_icon);
                holder.favoritedIcon = (ImageView) view.findViewById(R.id.broadcast_favorited_icon);
                holder.chatGiftLayout = (LinearLayout) view.findViewById(R.id.broadcast_chat_gifts);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may still show any of the three sections, so all are hidden before
            // the one for this position is made visible.
            view.findViewById(R.id.broadcast_alert_line_layout).setVisibility(View.GONE);
            view.findViewById(R.id.broadcast_chat_info).setVisibility(View.GONE);
            view.findViewById(R.id.broadcast_profile_chat).setVisibility(View.GONE);

            // Position 0 is always the info header and is never read as a BroadcastChat.
            if (position == 0) {
                view.findViewById(R.id.broadcast_chat_info).setVisibility(View.VISIBLE);

            } else {
                // Cached once the view handler exists; later rows reuse it.
                if (broadcast == null && currentActivity.getBroadcastViewHandler() != null) {
                    broadcast = currentActivity.getBroadcastViewHandler().getBroadcast();
                }

                BroadcastChat broadcastChat = (BroadcastChat) getItem(position);

                // Alert lines show only the message text and, unless they are notifications, the
                // avatar of the profile that caused them.
                if (broadcastChat.isAlertLine()) {

                    ((TextView) view.findViewById(R.id.broadcast_alert_line)).setText(broadcastChat.getMessage());
                    view.findViewById(R.id.broadcast_alert_line_layout).setVisibility(View.VISIBLE);

                    if (!broadcastChat.isNotification()) {
                        setAlertLineActionPerson(broadcastChat.getAlertLineActionProfileId(), (ImageView) view.findViewById(R.id.broadcast_alert_line_thumb_img), (ImageView) view.findViewById(R.id.broadcast_alert_line_person_img));
                    } else {
                        view.findViewById(R.id.broadcast_alert_line_thumb_img).setVisibility(View.GONE);
                        view.findViewById(R.id.broadcast_alert_line_person_img).setVisibility(View.GONE);
                    }

                } else {

                    view.findViewById(R.id.broadcast_profile_chat).setVisibility(View.VISIBLE);

                    holder.broadcastChat = broadcastChat;
                    holder.profileName.setText(broadcastChat.getName());

                    // The name colour comes from the last digit of the profile id; e.g. id 1236
                    // ends in '6', so colorArray[6] is used, in bold.
                    if (broadcastChat.getProfileId() != null) {
                        String profId = String.valueOf(broadcastChat.getProfileId());
                        char c = profId.substring(profId.length() - 1).charAt(0);
                        int profilePhotoNumber = Integer.parseInt(String.valueOf(c));

                        holder.profileName.setTextColor(mainActivity.getResources().getColor(colorArray[profilePhotoNumber]));
                        holder.profileName.setTypeface(null, Typeface.BOLD);
                    }

                    // For a message containing '|', only the text after the first '|' is shown,
                    // and if it contains "@|" anywhere the microphone icon appears; e.g. "@|hi"
                    // shows "hi" with the icon, "x|hi" shows "hi" without it.
                    if (broadcastChat.getMessage() != null && broadcastChat.getMessage().contains("|")) {
                        holder.message.setText(broadcastChat.getMessage().substring(broadcastChat.getMessage().indexOf("|") + 1));

                        if (broadcastChat.getMessage().contains("@|")) {
                            holder.microphoneIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.microphoneIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.message.setText(broadcastChat.getMessage());
                        holder.microphoneIcon.setVisibility(View.GONE);
                    }

                    // Moderators override the digit colour set above with pink and bold italic,
                    // and get the moderator badge.
                    if (broadcast != null && broadcast.isModerator(broadcastChat.getProfileId())) {
                        holder.moderatorIcon.setVisibility(View.VISIBLE);
                        holder.profileName.setTypeface(null, Typeface.BOLD_ITALIC);
                        holder.profileName.setText(broadcastChat.getName());
                        holder.profileName.setTextColor(mainActivity.getResources().getColor(R.color.pinkColor));
                    } else {
                        holder.moderatorIcon.setVisibility(View.GONE);
                    }

                    if (broadcastChat.isFavoritedByBroadcaster()) {
                        holder.favoritedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.favoritedIcon.setVisibility(View.GONE);
                    }

                    // Both branches set colour, typeface and size because a recycled row may carry
                    // the other style: notifications get yellow italic 13sp, other messages white
                    // bold 14sp.
                    if (broadcastChat.isNotification()) {
                        holder.message.setTextColor(currentActivity.getResources().getColor(R.color.yellow));
                        holder.message.setTypeface(null, Typeface.ITALIC);
                        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    } else {
                        holder.message.setTextColor(currentActivity.getResources().getColor(R.color.white));
                        holder.message.setTypeface(null, Typeface.BOLD);
                        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }

                    view.setBackgroundColor(Color.TRANSPARENT);

                    String profileImageUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + broadcastChat.getProfilePhotoId() + "&personId=" + broadcastChat.getProfileId() + "&sex=" + broadcastChat.getGender() + "&smallImage=true&circle=true";
                    mainActivity.getDelegator().getClient().downloadImage(profileImageUrl, holder.profileImage, "circle");

                    // Gift images from a previous binding are cleared before this chat's gifts are
                    // added.
                    holder.chatGiftLayout.removeAllViews();

                    // Gifts arrive as one '|'-separated string; each entry becomes a 20dp square
                    // GIF view with a 2dp top and left margin, all sharing one LayoutParams
                    // object.
                    if (!StringUtil.isEmpty(broadcastChat.getGifts())) {
                        String url;
                        String[] gifts = broadcastChat.getGifts().split("\\|");

                        int pixel = ScreenUtil.getPixel(currentActivity, 20);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(pixel, pixel);

                        rowParams.setMargins(ScreenUtil.getPixel(currentActivity, 2), ScreenUtil.getPixel(currentActivity, 2), 0, 0);

                        for (String gif : gifts) {
                            GifImageView giftImageView = new GifImageView(currentActivity);
                            giftImageView.setLayoutParams(rowParams);
                            giftImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                            // Entries starting with "http" are used as full URLs, with anything
                            // from the last '^' onward removed; other entries are treated as a
                            // path appended to the base URL after "/img".
                            if (gif.startsWith("http")) {
                                url = gif;

                                if (url.indexOf("^") != -1) {
                                    url = url.substring(0, url.lastIndexOf("^"));
                                }
                            } else {
                                url = CommonUtil.getBaseUrl() + "/img" + gif;
                            }

                            mainActivity.getDelegator().getClient().downloadImageAsGif(url, giftImageView, "loadAsBitmap");
                            holder.chatGiftLayout.addView(giftImageView);
                        }
                    }
                }

                // Each chat slides up only the first time it is bound; the flag is set even when
                // the row was freshly inflated, in which case no animation runs because
                // convertView is null.
                if (!broadcastChat.isAnimated()) {
                    Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_up_animation);
                    animation.setDuration(600);
                    broadcastChat.setAnimated(true);

                    if (convertView != null) {
                        convertView.startAnimation(animation);
                    }
                }
            }

        } catch (Throwable t) {
            // Any failure while binding is reported, and the view, possibly only partly filled, is
            // still returned.
            ExceptionHandler.getInstance().handle(t);
        }

        return view;
    }
}
