package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.model.ChatRecord;

import java.util.ArrayList;

import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.call.MediaViewHolder;
import app.chat.image.ChatImageDrawable;
import app.chat.image.HtmlImageGetter;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;

/**
 * The rows of a chat (ChatWindow): each ChatRecord as a bubble, the own ones on the right, with the
 * sender's name in group chats, the quoted message of a reply, the text with its pictures and
 * stickers (HtmlImageGetter), a voice or video message as a player (MediaViewHolder), and the time,
 * the read mark and a reaction under it. A tap on a GIF opens it full screen, a long press selects
 * the message (ReactionGestureListener kind 0, through PlayerTouchListener).
 */
public final class ChatMessageAdapter extends BaseItemAdapter {

    /** Half the screen width and the smallest picture size, shared by every chat. */
    public static int halfWidth;
    public static int minWidth;

    public ChatWindow window;
    public BaseActivity baseActivity;
    public ChatActivity chatActivity;
    public boolean isGroup;
    public int spacing;
    public int cellWidth;
    public int cellGap;
    public ImageLoader imageLoader;
    public GestureDetector gestureDetector;
    /** The row under the finger, set by PlayerTouchListener before the detector sees the event. */
    public View touchedView;

    /** The views of one row; the row keeps it as its tag. */
    public static final class RowHolder {
        public View rowView;
        public LinearLayout bubble;
        public TextView nameView;
        public LinearLayout replyView;
        public TextView contentView;
        public RelativeLayout mediaContainer;
        public TextView infoView;
    }

    public ChatMessageAdapter(Object[] items) {
        super(items);
    }

    /** A row takes no tap of its own while messages are being selected: the tap then toggles it. */
    public final boolean isTileLocked(View row) {
        RowHolder holder = (RowHolder) row.getTag();
        return chatActivity != null && chatActivity.dismissTaggedItem(holder.contentView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            RowHolder holder;
            if (convertView == null) {
                convertView = ((BaseActivity) parent.getContext()).getLayoutInflater().inflate(R.layout.chat_grid_item, parent, false);
                holder = new RowHolder();
                holder.rowView = convertView.findViewById(R.id.chat_row_view);
                holder.bubble = convertView.findViewById(R.id.contentWithBackground);
                holder.nameView = convertView.findViewById(R.id.chat_row_name);
                holder.replyView = convertView.findViewById(R.id.chat_row_reply);
                holder.contentView = convertView.findViewById(R.id.txtMessage);
                holder.mediaContainer = convertView.findViewById(R.id.media_container);
                holder.infoView = convertView.findViewById(R.id.txtInfo);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            ChatRecord record = (ChatRecord) getItem(position);
            bind(holder, convertView, record);
            itemViews.put(record, convertView);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return convertView;
    }

    private void bind(RowHolder holder, View row, ChatRecord record) {
        boolean mine = SessionState.DEFAULT.account != null && SessionState.DEFAULT.account.getBookingId() != null
                && SessionState.DEFAULT.account.getBookingId().equals(record.getSenderId());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rowView.getLayoutParams();
        params.gravity = mine ? Gravity.END : Gravity.START;
        params.topMargin = spacing / 2;
        params.bottomMargin = spacing / 2;
        holder.rowView.setLayoutParams(params);
        holder.rowView.setBackgroundColor(Color.TRANSPARENT);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dpToPx(row.getContext(), 12));
        background.setColor(row.getResources().getColor(mine ? R.color.chat_bubble_own : R.color.chat_bubble_other, null));
        holder.bubble.setBackground(background);

        // The sender's name in a group chat, for the others' messages.
        if (isGroup && !mine && record.getStatus() != null) {
            holder.nameView.setText(record.getStatus().getName());
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        holder.replyView.removeAllViews();
        if (record.getParent() != null && window != null) {
            holder.replyView.addView(window.createReplyView(record.getParent(), 0));
            holder.replyView.setVisibility(View.VISIBLE);
        } else {
            holder.replyView.setVisibility(View.GONE);
        }

        holder.contentView.setTag(record);
        row.setTag(R.id.relation_grid_action_wrapper, record);
        holder.mediaContainer.removeAllViews();
        String kind = record.getExtraUrl();
        if ("D".equals(record.getType())) {
            holder.contentView.setText(AppUtils.getString(R.string.chat_msg_deleted));
            holder.contentView.setVisibility(View.VISIBLE);
            holder.mediaContainer.setVisibility(View.GONE);
        } else if ("A".equals(kind) || "V".equals(kind)) {
            // A voice or video message: its length is the subject's sb_ml tag (or the subject).
            Long duration = null;
            String length = ChatInputPanel.extractTagValue(record.getTitle(), "sb_ml", false);
            if (AppUtils.isNumeric(length)) {
                duration = Long.parseLong(length);
            }
            MediaViewHolder player = new MediaViewHolder();
            View media = "A".equals(kind) ? player.createAudioView(record.getSenderId(), record.getChatId(), duration)
                    : player.createCameraView(record.getSenderId(), record.getChatId(), duration);
            holder.mediaContainer.addView(media);
            holder.mediaContainer.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
        } else if ("E".equals(kind)) {
            // A GIF: drawn in the media box at its own proportions; a tap there opens it full
            // screen (ReactionGestureListener).
            String content = record.getContent();
            String width = AppUtils.getImgAttribute(content, "m-width"), height = AppUtils.getImgAttribute(content, "m-height");
            int boxWidth = AppUtils.dpToPx(row.getContext(), 160);
            int boxHeight = AppUtils.isNumeric(width) && AppUtils.isNumeric(height) && Integer.parseInt(width) > 0
                    ? boxWidth * Integer.parseInt(height) / Integer.parseInt(width) : boxWidth;
            pl.droidsonroids.gif.GifImageView gif = new pl.droidsonroids.gif.GifImageView(row.getContext());
            gif.setLayoutParams(new RelativeLayout.LayoutParams(boxWidth, boxHeight));
            imageLoader.loadGif(AppUtils.getImgAttribute(content, "src"), gif);
            holder.mediaContainer.addView(gif);
            holder.mediaContainer.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.mediaContainer.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            String content = record.getContent();
            if (content != null && content.contains("<img") && baseActivity != null) {
                HtmlImageGetter images = new HtmlImageGetter();
                images.activity = baseActivity;
                images.view = holder.contentView;
                images.drawables = new ArrayList<ChatImageDrawable>();
                images.lineCount = AppUtils.countImages(content);
                images.cacheKey = record.getChatId() == null ? null : (int) (long) record.getChatId();
                // The loading tag lets the pictures (ChatImageDrawable) size themselves in this view.
                holder.contentView.setTag(R.id.app_loading_layout, record);
                holder.contentView.setText(Html.fromHtml(content, images, null));
            } else {
                holder.contentView.setTag(R.id.app_loading_layout, null);
                AppUtils.setHtmlText(holder.contentView, content, false, null);
            }
        }
        if (chatActivity != null && chatActivity.gestureHandler != null) {
            holder.contentView.setOnTouchListener(chatActivity.gestureHandler);
        }
        holder.mediaContainer.setTag(row);
        if (gestureDetector != null) {
            holder.mediaContainer.setOnTouchListener(new PlayerTouchListener(this, 0));
        }

        // The time, then the read mark of an own message, then a reaction (the subject's sb_mr).
        StringBuilder info = new StringBuilder(DateUtils.formatShortDate(record.getCreateTime()));
        if (mine) {
            info.append(record.isRead() ? "  \u2713\u2713" : "  \u2713");
        }
        String reaction = ChatInputPanel.extractTagValue(record.getTitle(), "sb_mr", true);
        if (!AppUtils.isEmpty(reaction)) {
            info.append("  ").append(reaction);
        }
        holder.infoView.setText(info.toString());
    }
}
