/*
 * Renders chat messages as list rows, each showing text, an audio or camera view, or a sized GIF,
 * placed on one side or the other with an optional sender avatar. Every storeData call and every
 * setChatReadersExist call runs manageGroupLastMsg. In group chats it keeps marker Msg items (id
 * -1) out of the middle of the data and adds or removes a marker to match chatReadersExist.
 * getView reuses rows through a ViewHolder, fills content and reserved heights, and lets
 * setAlignment pick the bubble, margins and status tick. setGroupChatReaders then replaces a
 * marker row with the single reader layout owned by ChatLoader.
 */
package com.mobile.eris.msg;

import app.call.MediaViewHolder;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ExternalMediaActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Msg;
import com.mobile.eris.model.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatListAdapter extends ListAdapter {
   /**
    * Supplies the group-chat flag, whether the reader list is active, the shared reader layout,
    * and the chat person whose name is passed when a GIF is opened.
    */
   ChatLoader chatLoader;
   /**
    * The limits below are dp values used to reserve txtMessage height: an attachment reserves
    * 250+45 dp, a sticker or gift 128+5 dp and an emotion 48+5 dp.
    */
   public static int stickerMaxHeightDp = 128;
   public static int attachmentMaxHeightDp = 250;
   public static int emotionMaxHeightDp = 48;
   /**
    * Holds 7 dp converted to pixels in the constructor, used as bubble padding on three sides.
    */
   int defaultTopBottomMargin = 0;
   /**
    * Read by manageGroupLastMsg to decide whether a group chat should end with a marker row.
    */
   boolean chatReadersExist;
   ChatActivity chatActivity;
   /**
    * Static, so all instances share it and each constructor call overwrites it; a 1080 px wide
    * screen gives 540.
    */
   static int screenHalfWidth;
   /**
    * Captured once at construction and used for GIF views and their click intents;
    * addImageToWrapper looks the activity up again at call time instead.
    */
   BaseActivity currentActivity;

   public ChatListAdapter(MainActivity activity, final Object data[], final ChatLoader chatLoader) {
      super(activity, data);
      this.chatLoader = chatLoader;
      defaultTopBottomMargin = ScreenUtil.getPixel(activity, 7);

      currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
      if (currentActivity instanceof ChatActivity) {
         chatActivity = (ChatActivity) currentActivity;
      }
      // Must be set before any getView call, because GIF rows use it both as the view width and in
      // the height scaling.
      screenHalfWidth = ScreenUtil.getScreenSize(activity.getApplicationContext()).x / 2;
   }

   /* If group chat, then extra row is added at end for Chat Readers.
   * Last data item is used as marker,
   * and its ID is set as -1.
   */

   private void manageGroupLastMsg() {
      // One-to-one chats are left untouched; only group chats get marker reconciliation.
      if (chatLoader.getChatActivity().isGroupChat()) {
         boolean removeLastData = false;
         // First pass: copy the data while dropping every marker that is not in the last position.
         final Object objList[] = getObjects();
         if (objList != null && getCount() > 0) {
            int lastElementIndex = getCount() - 1;
            Object tempObject;
            ArrayList<Object> objArr = new ArrayList<>();
            int i = 0;
            for (int j = 0; j < objList.length; j++) {
               tempObject = objList[j];
               boolean addMsg = true;
               if (tempObject instanceof Msg) {
                  Msg obj = (Msg) tempObject;
                  if (obj != null && obj.getId() != null && obj.getId().equals(-1L)) {
                     // Example: four Msg items with markers at positions 1 and 3; position 1 is
                     // dropped, position 3 is kept and sets removeLastData, leaving three items.
                     if (i == lastElementIndex) {
                        removeLastData = true;
                     } else {
                        addMsg = false;
                     }
                  }
                  // i counts only Msg entries, and that count is what gets compared with
                  // getCount()-1.
                  i++;
               }

               if (addMsg) {
                  objArr.add(tempObject);
               }
            }

            // The data is replaced only when some marker was dropped. storeData re-enters this
            // method through the override below.
            if (objArr.size() != getCount()) {
               Object newObjArr[] = new Object[objArr.size()];
               i = 0;
               for (Object object : objArr) {
                  newObjArr[i] = object;
                  i++;
               }
               storeData(newObjArr, false);
            }
         }

         // Second pass matches the marker to chatReadersExist. removeLastData still describes the
         // data as it was before the first rewrite.
         if (chatReadersExist) {
            if (!removeLastData) {
               Msg chatReaderMsg = new Msg();
               chatReaderMsg.setId(-1L);
               // prepend is passed as true. The override runs this method again after the store.
               storeData(new Msg[]{chatReaderMsg}, true);
            }
         } else {
            if (removeLastData) {
               // getCount is read again here because the first pass may already have replaced the
               // data.
               if (getCount() > 0) {
                  // The copy ends at getCount()-1, so only the final element, the kept marker, is
                  // removed.
                  storeData(Arrays.copyOfRange(getObjects(), 0, getCount() - 1), false);
               }
            }
         }
      }
   }

   public boolean isChatReadersExist() {
      return chatReadersExist;
   }

   /**
    * Stores the flag and then reconciles immediately, so the reader row appears or disappears
    * without waiting for new data.
    */
   public void setChatReadersExist(final boolean chatReadersExist) {
      this.chatReadersExist = chatReadersExist;
      manageGroupLastMsg();
   }

   /**
    * Every store is followed by marker reconciliation, including the stores that
    * manageGroupLastMsg issues itself.
    */
   @Override
   public void storeData(final Object[] data, final boolean prepend) {
      super.storeData(data, prepend);
      manageGroupLastMsg();
   }

   @Override
   public void storeData(final Object[] data, final boolean prepend, final boolean notify) {
      super.storeData(data, prepend, notify);
      manageGroupLastMsg();
   }


   /**
    * Caches the row's subviews so they are looked up once per inflated row; it is attached with
    * setTag(Object), apart from the keyed tag used by setGroupChatReaders.
    */
   private static class ViewHolder {
      public TextView txtMessage;
      public TextView txtInfo;
      public RelativeLayout groupChatReaders;
      public LinearLayout contentWithBG;
      public LinearLayout contentRowWrapper;
      public RelativeLayout mediaContainer;
   }

   private ViewHolder createViewHolder(View v) {
      ViewHolder holder = new ViewHolder();
      holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
      holder.contentRowWrapper = (LinearLayout) v.findViewById(R.id.chat_row_container);
      holder.groupChatReaders = (RelativeLayout) v.findViewById(R.id.group_chat_readers);
      holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
      holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
      holder.mediaContainer = (RelativeLayout) v.findViewById(R.id.media_container);
      return holder;
   }

   public void setGroupChatReaders(View rowView, ViewHolder holder, Msg inViewObj, int position) {
      /* Special case:
       * If Chat is group, then last row shows the chat reader layout.
       */
      // Rows are recycled, so the reader state is reset here before any reuse. The keyed tag is
      // separate from the ViewHolder tag set with setTag(Object).
      holder.contentWithBG.setVisibility(View.VISIBLE);
      holder.groupChatReaders.setVisibility(View.GONE);
      holder.groupChatReaders.removeAllViews();
      rowView.setTag(R.id.chat_ads_layout, null);
      // Nothing is attached unless the loader reports an active reader list; the reset above still
      // applies.
      if (chatLoader.isReaderListActive()) {

         // The reader layout is shown only on a marker row, only when the list has more than one
         // item and only when the shared layout has children.
         if (inViewObj != null && inViewObj.getId() != null && inViewObj.getId().equals(-1L) && getCount() > 1 && chatLoader.getChatReaderLayout() != null && chatLoader.getChatReaderLayout().getChildCount() > 0) {
            // The same layout object moves between recycled rows. Android's addView throws
            // IllegalStateException for a child that already has a parent, so the previous
            // container is emptied first.
            if (chatLoader.getChatReaderLayout().getParent() != null && chatLoader.getChatReaderLayout().getParent() instanceof RelativeLayout) {
               ((RelativeLayout) chatLoader.getChatReaderLayout().getParent()).removeAllViews();
            }
            // Hides the avatar so the reader strip takes the whole row.
            rowView.findViewById(R.id.chat_row_img).setVisibility(View.GONE);
            holder.contentWithBG.setVisibility(View.GONE);
            holder.groupChatReaders.setVisibility(View.VISIBLE);
            holder.groupChatReaders.addView(chatLoader.getChatReaderLayout());

            /* Mark the row as not selectable. */
            rowView.setTag(R.id.chat_ads_layout, "no-row-select");
         }
      }
   }


   public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;

      try {
         // Casts the item to Msg. Any other item type throws, the catch below handles it, and
         // rowView is returned as it stood.
         Msg inViewObj = (Msg) getItem(position);

         ViewHolder holder;

         if (rowView != null) {
            holder = (ViewHolder) rowView.getTag();
         } else {
            // The row is inflated with no parent, and its holder is stored as the plain tag for
            // later reuse.
            rowView = inflater.inflate(R.layout.chat_grid_item, null);
            holder = createViewHolder(rowView);
            rowView.setTag(holder);
         }

         // Content is filled only for real messages. Marker rows and messages without an id go
         // straight to setGroupChatReaders.
         if (inViewObj != null && inViewObj.getId() != null && !inViewObj.getId().equals(-1L)) {
            holder.txtMessage.setTag(inViewObj);
            boolean isMe = inViewObj.isMe();
            // Status "D" is rendered as deleted: no media is built and the content is replaced.
            boolean dirMessage = "D".equals(inViewObj.getStatus());
            boolean isMediaPresent = false;
            holder.mediaContainer.setVisibility(View.GONE);
            holder.txtMessage.setVisibility(View.VISIBLE);
            boolean isGiphyGift = false;
            int height = 0;
            if (!dirMessage) {
               // Subtype "A" builds an audio view, "V" a camera view and "E" a GIF. The container
               // is cleared first because rows are recycled.
               if ("A".equals(inViewObj.getSubType())) {
                  holder.mediaContainer.removeAllViews();
                  // The subject is passed as a Long only when it is numeric; otherwise null is
                  // passed, so Long.valueOf never sees non-numeric text.
                  holder.mediaContainer.addView(new MediaViewHolder().createAudioView(inViewObj.getToProfileId(), inViewObj.getMsgId(), StringUtil.isNumeric(inViewObj.getSubject()) ? Long.valueOf(inViewObj.getSubject()) : null));
                  holder.mediaContainer.setVisibility(View.VISIBLE);
                  isMediaPresent = true;
               } else if ("V".equals(inViewObj.getSubType())) {
                  holder.mediaContainer.removeAllViews();
                  holder.mediaContainer.addView(new MediaViewHolder().createCameraView(inViewObj.getToProfileId(), inViewObj.getMsgId(), StringUtil.isNumeric(inViewObj.getSubject()) ? Long.valueOf(inViewObj.getSubject()) : null));
                  holder.mediaContainer.setVisibility(View.VISIBLE);
                  isMediaPresent = true;
               } else if ("E".equals(inViewObj.getSubType())) {

                  isGiphyGift = StringUtil.isGiphyGift(inViewObj.getContent());
                  holder.mediaContainer.removeAllViews();
                  GifImageView img1 = new GifImageView(currentActivity.getApplicationContext());

                  // Scales the GIF to half the screen width. Example: m-height 200, m-width 400
                  // and half width 540 give 200*540/400 = 270 px. Multiplying before dividing
                  // keeps integer precision, and a width of 0 keeps the raw height.
                  height = StringUtil.getHtmlAttributeValueInt(inViewObj.getContent(), "m-height");
                  int width = StringUtil.getHtmlAttributeValueInt(inViewObj.getContent(), "m-width");
                  if (width > 0) {
                     /* Kind of proportionate scaling */
                     height = (height * screenHalfWidth) / width;
                  }

                  LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(screenHalfWidth, height);
                  buttonLayoutParams.setMargins(0, 0, 0, ScreenUtil.getPixel(currentActivity.getApplicationContext(), 20));
                  img1.setLayoutParams(buttonLayoutParams);

                  // Starts the download of the src image into the view; the click listener
                  // captures the HTML so it can later read m-id.
                  mainActivity.getDelegator().getClient().downloadImageAsGif(StringUtil.getHtmlAttributeValueString(inViewObj.getContent(), "src"), img1);
                  final String mediaHtml = inViewObj.getContent();
                  img1.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        Intent intent = new Intent(currentActivity.getApplicationContext(), ExternalMediaActivity.class);
                        intent.putExtra(GlobalParams.GIPHY_MEDIA_ID, StringUtil.getHtmlAttributeValueString(mediaHtml, "m-id"));
                        // The name comes from the loader's chat person, not from the message
                        // sender.
                        intent.putExtra(GlobalParams.NAME, chatLoader.getChat().getPerson().getName());
                        currentActivity.startActivity(intent);
                     }
                  });
                  holder.mediaContainer.addView(img1);
                  holder.mediaContainer.setVisibility(View.VISIBLE);
                  isMediaPresent = true;
               }
            } else {
               // Writes the deleted text into the Msg itself, so later renders and the key below
               // use it.
               inViewObj.setContent(StringUtil.getString(R.string.chat_msg_deleted));
            }

            // Rows with media hide the text view, but it is still filled and sized below.
            if (isMediaPresent) {
               holder.txtMessage.setVisibility(View.GONE);
            }

            holder.txtMessage.setTextColor(mainActivity.getResources().getColor(R.color.oil));

            // The key is the content plus non-breaking spaces sized to the timestamp.
            // getAdditionalSpace also sets the txtInfo text as it builds them.
            String key = inViewObj.getContent() + getAdditionalSpace(holder, DateUtil.getTimeStr(inViewObj.getCrDate()), inViewObj.isMe());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rowView.setBackgroundColor(Color.TRANSPARENT);
            holder.contentWithBG.setBackgroundColor(Color.TRANSPARENT);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Reserves height for rich content found in the key. Example: two server attachments
            // reserve 2 × (250+45) dp in pixels. Deleted messages and non-gift GIF rows keep
            // wrap_content.
            if (!dirMessage) {
               if ("E".equals(inViewObj.getSubType())) {
                  if (isGiphyGift) {
                     params2.height = height;
                  }
               } else if (StringUtil.containsServerAttachment(key)) {
                  params2.height = StringUtil.getServerAttachmentCount(key) * ScreenUtil.getPixel(holder.txtMessage.getContext(), (attachmentMaxHeightDp + 45));
               } else if (StringUtil.containsServerGift(key) || StringUtil.containsSticker(key)) {
                  params2.height = ScreenUtil.getPixel(holder.txtMessage.getContext(), (stickerMaxHeightDp + 5));
               } else if (StringUtil.containsEmotion(key)) {
                  params2.height = ScreenUtil.getPixel(holder.txtMessage.getContext(), (emotionMaxHeightDp + 5));
               }
            }
            holder.txtMessage.setLayoutParams(params2);

            StringUtil.setMessageContent(holder.txtMessage, key, true);

            // Alignment runs after the content is set, because it changes text sizes, padding and
            // backgrounds of the same views.
            setAlignment(rowView, holder, layoutParams, position, inViewObj, isMe, dirMessage);
            // A pending ("P") message slides in once. The isAnimated flag on the model stops the
            // animation replaying when the row is recycled during scrolling.
            if ("P".equals(inViewObj.getStatus()) && !inViewObj.isAnimated()) {
               Animation slide = AnimationUtils.loadAnimation(mainActivity, R.anim.slide_up_animation);
               slide.setDuration(340);
               inViewObj.setAnimated(true);
               rowView.startAnimation(slide);
            }
            super.viewDisplayed(inViewObj, rowView, position);
         }
         // Runs for every row, content or marker, so a recycled row never keeps a stale reader
         // layout.
         setGroupChatReaders(rowView, holder, inViewObj, position);
      } catch (Throwable e) {
         // Any Throwable during binding is handed to ExceptionHandler, and the row is still
         // returned.
         ExceptionHandler.getInstance().handle(e);
      }
      return rowView;
   }

   /**
    * This sets txtInfo's text as a side effect. Example: "12:30" has 5 chars, so round(5*1.8)+1 =
    * 10. Own messages add 6 to make 16, giving 8 "&nbsp; " pairs.
    */
   private String getAdditionalSpace(ViewHolder holder, String key, boolean isMyMsg) {

      // length() below counts the text just set, so the padding tracks the formatted time.
      holder.txtInfo.setText(key);
      double factor = 1.8;
      int len = (int) Math.round((double) holder.txtInfo.length() * factor) + 1;

      StringBuilder str = new StringBuilder();
      if (isMyMsg) {
         len += 6;
      }

      // Each "&nbsp; " covers two units of len; an odd len rounds down, so 11 gives 5 pairs.
      for (int i = 0; i < len / 2; i++) {
         str.append("&nbsp; ");
      }

      return str.toString();
   }


   private void setAlignment(View rowView, ViewHolder holder, RelativeLayout.LayoutParams layoutParams, int position, Msg inViewObj, boolean isMe, boolean dirMessage) throws Exception {

      boolean alignLeft = false;
      // alignLeft marks the first row of a run by one sender: position 0, or a sender id that
      // differs from the previous item's. It selects the "first" bubble drawables and shows the
      // avatar.
      if (position > 0 && !((Msg) getItem(position - 1)).getPerson().getId().equals(inViewObj.getPerson().getId())) {
         alignLeft = true;
      } else if (position == 0) {
         alignLeft = true;
      }

      // Stickers outside /stickers/grp1/, attachment images and "E" GIFs get no bubble background;
      // "V" rows are also excluded below.
      boolean imgFlag = inViewObj.getContent() != null && inViewObj.getContent().indexOf("/stickers/") != -1 && inViewObj.getContent().indexOf("/stickers/grp1/") == -1;
      boolean gifImgFlag = inViewObj.getContent() != null && inViewObj.getContent().indexOf("attachmentImage=true") != -1;
      boolean pointMarginAlignForRichText = imgFlag || gifImgFlag || "E".equals(inViewObj.getSubType());

      ImageView chatStatusImg = (ImageView) rowView.findViewById(R.id.chat_read_status_icon);
      ImageView img = (ImageView) rowView.findViewById(R.id.chat_row_img);

      // Defaults: end is 40 dp and imageStart is 15 dp. Own messages use a 15 dp left and 40 dp
      // right margin; incoming messages swap these to 40 and 15.
      int start;
      int end = ScreenUtil.getPixel(mainActivity, 40);
      int imageStart = ScreenUtil.getPixel(mainActivity, 15);

      if (isMe) {
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         if (!pointMarginAlignForRichText && !"V".equals(inViewObj.getSubType())) {
            //No point of setting background for Image gif.
            if (alignLeft) {
               holder.contentWithBG.setBackgroundResource(R.drawable.chat_outgoing_first);
            } else {
               holder.contentWithBG.setBackgroundResource(R.drawable.chat_outgoing);
            }
         }
         start = imageStart;
         layoutParams.setMargins(start, 0, end, 0);
         holder.contentWithBG.setPadding(defaultTopBottomMargin, defaultTopBottomMargin, start, defaultTopBottomMargin);
         holder.contentWithBG.setLayoutParams(layoutParams);

         // Status "R" and "C" show the two double-tick icons and "P" the single tick; any other
         // status keeps whatever image the recycled view already had.
         if ("R".equals(inViewObj.getStatus())) {
            chatStatusImg.setImageResource(R.drawable.icon_double_tick_read);
         } else if ("C".equals(inViewObj.getStatus())) {
            chatStatusImg.setImageResource(R.drawable.icon_double_tick_unread);
         } else if ("P".equals(inViewObj.getStatus())) {
            chatStatusImg.setImageResource(R.drawable.icon_single_tick);
         }

         chatStatusImg.setVisibility(View.VISIBLE);
      } else {
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         if (!pointMarginAlignForRichText && !"V".equals(inViewObj.getSubType())) {
            //No point of setting background for Image gif.
            if (alignLeft) {
               holder.contentWithBG.setBackgroundResource((R.drawable.chat_incoming_first));
            } else {
               holder.contentWithBG.setBackgroundResource((R.drawable.chat_incoming));
            }
         }
         start = ScreenUtil.getPixel(mainActivity, 40);
         end = ScreenUtil.getPixel(mainActivity, 15);
         layoutParams.setMargins(start, 0, end, 0);
         holder.contentWithBG.setPadding(imageStart, defaultTopBottomMargin, defaultTopBottomMargin, defaultTopBottomMargin);
         holder.contentWithBG.setLayoutParams(layoutParams);
         chatStatusImg.setVisibility(View.GONE);
      }

      // A deleted message gets a rounded background, smaller text and a 10 dp shift inward. Own
      // rows end up with margins of 15 dp left and 50 dp right, incoming rows 50 dp left and 15 dp
      // right.
      if (dirMessage) {
         holder.contentWithBG.setBackground(chatLoader.chatActivity.getResources().getDrawable(R.drawable.round_background));
         holder.txtMessage.setTextColor(mainActivity.getResources().getColor(R.color.afterIron));
         holder.txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
         holder.txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

         /* Shift alignment of box */
         int box_shift = ScreenUtil.getPixel(mainActivity, 10);
         int paddingPixel2 = ScreenUtil.getPixel(mainActivity, 2);
         int paddingPixel6 = ScreenUtil.getPixel(mainActivity, 6);
         if (isMe) {
            layoutParams.setMargins(imageStart, 0, end + box_shift, 0);
         } else {
            layoutParams.setMargins(start + box_shift, 0, imageStart, 0);
         }
         holder.txtMessage.setPadding(paddingPixel2, paddingPixel2, paddingPixel2, paddingPixel2);
         holder.contentWithBG.setPadding(paddingPixel6, paddingPixel6, paddingPixel6, paddingPixel6);
         holder.contentWithBG.setLayoutParams(layoutParams);
         holder.txtInfo.setTextColor(mainActivity.getResources().getColor(R.color.iron));
         chatStatusImg.setVisibility(View.GONE);
      } else {
         holder.txtInfo.setTextColor(mainActivity.getResources().getColor(R.color.monsoon));
         holder.txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
         holder.txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
         holder.txtMessage.setPadding(0, 0, 0, 0);
      }

      // The avatar is loaded only for the first row of a run; later rows from the same sender hide
      // it.
      if (alignLeft) {
         addImageToWrapper(img, holder, inViewObj.getPerson(), !inViewObj.isMe());
         img.setVisibility(View.VISIBLE);
      } else {
         img.setVisibility(View.GONE);
      }
   }


   private void addImageToWrapper(ImageView img, ViewHolder holder, final Person imgPerson, boolean left) throws Exception {
      // Looked up at call time, and the click listener below uses this activity rather than the
      // field.
      final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
      // Loads the sender's small image into the view in circular form.
      mainActivity.getDelegator().getClient().downloadImage(imgPerson, "smallImage=true", img, "circle");
      // The value comes from 0 dp, so the top margins below are zero.
      int five = ScreenUtil.getPixel(mainActivity, 0);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      // left is true for other people's messages. Both branches give a 40×40 dp avatar; only the
      // own-message branch adds ALIGN_PARENT_RIGHT.
      if (left) {
         params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
         params.setMargins(0, five, 0, 0);
      } else {
         params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         params.setMargins(0, five, 0, 0);
      }
      params.width = ScreenUtil.getPixel(mainActivity, 40);
      params.height = ScreenUtil.getPixel(mainActivity, 40);

      img.setLayoutParams(params);
      img.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Tapping the avatar opens the profile unless the person is an admin, either by flag
            // or by id.
            if (!imgPerson.isAdmin() && !CommonUtil.isAdmin(imgPerson.getId())) {
               Intent profileIntent = new Intent(currentActivity, ProfileActivity.class);
               profileIntent.putExtra(GlobalParams.PROFILE_ID, imgPerson.getId());
               currentActivity.startActivity(profileIntent);
            }
         }
      });
   }
}
