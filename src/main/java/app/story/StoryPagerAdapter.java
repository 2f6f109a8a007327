/*
 * Feeds a ViewPager2 with one page per story group in a shared list, binding each recycled page to
 * the group's first story. onCreateViewHolder looks up the page views once. onBindViewHolder tags
 * the page so findPageHolder can find it later, records its preview observer by position, and
 * calls bindStory. bindStory lays out owner or viewer controls and calls bindCounts for the
 * counters and viewer avatars. preloadAdjacent and preloadImage warm images for neighbouring
 * pages, and getPlayerView creates one player view on demand and reuses it.
 */
package app.story;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.ImageModel;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.story.StoriesProgressView;

import app.base2.SessionState;
import app.call.ClickDispatcher;
import app.call.UiTask;
import app.telbelor.edit.StoryItem;
import app.telbelor.edit.StoryUploader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoryPagerAdapter extends RecyclerView.Adapter {
   /**
    * Page to act on once after binding; onBindViewHolder compares it with the bound position while
    * pendingScroll is set.
    */
   public int currentPage;
   /**
    * Maps an adapter position to the first preview image observer bound there; later binds at the
    * same position do not replace it, and preloadAdjacent reads it for the current and
    * neighbouring positions.
    */
   public HashMap observerCache;
   /**
    * Consumed by onBindViewHolder the first time the current page is bound, so the posted task
    * runs at most once each time the flag is set.
    */
   public boolean pendingScroll;
   /**
    * View tag key with two uses: on a page root it holds the StoryViewHolder, and on the status
    * text it holds the original text colors.
    */
   public int pageTagKey;
   public ViewPager2 viewPager;
   public StoryActivity storyActivity;
   /**
    * Story groups, one per page; getItemCount treats null as empty.
    */
   public CopyOnWriteArrayList stories;
   /**
    * Created lazily by getPlayerView and kept for reuse.
    */
   public StyledPlayerView playerView;
   public MainActivity mainActivity;

   public StoryPagerAdapter(MainActivity mainActivity, StoryActivity storyActivity, ViewPager2 viewPager, CopyOnWriteArrayList stories, int currentPage) {
      this.mainActivity = mainActivity;
      this.storyActivity = storyActivity;
      this.viewPager = viewPager;
      this.stories = stories;
      this.currentPage = currentPage;
      this.observerCache = new HashMap();
      this.pageTagKey = R.id.story_view_pager;
   }

   /**
    * Fills the counters of a post. For the viewer's own post it shows size, sequence and type in
    * the owner counters and draws overlapping avatars of the viewers. For another user's post it
    * shows type, size and sequence in the viewer counters and lets the activity update the
    * reaction state. A null holder is ignored, and any exception is reported rather than thrown.
    */
   public final void bindCounts(StoryViewHolder viewHolder, Order post) {
      StoryActivity activity = storyActivity;
      if (viewHolder != null) {
         try {
            ViewGroup viewersLayout = viewHolder.bottomLayout;
            if (storyActivity.isOwnPost(post)) {
               OrderItem2[] viewers = null;
               if (activity.viewersByPost != null) {
                  // Viewers loaded by the activity, keyed by the post's user id, take precedence
                  // over the items carried by the post.
                  viewers = activity.viewersByPost.get(post.getUserId());
               }
               if (viewers == null) {
                  viewers = post.getItems();
               }
               if (viewers != null && viewers.length > 0) {
                  // The layout's tag holds the array last drawn into it, so unchanged viewers skip
                  // rebuilding the image views.
                  OrderItem2[] shownViewers = (OrderItem2[]) viewersLayout.getTag();
                  if (shownViewers != null) {
                     // the avatars are only rebuilt when a viewer is not shown yet
                     boolean allShown = viewers.length == shownViewers.length;
                     // Order is ignored: each viewer only needs a matching order id somewhere in
                     // the drawn array. A viewer with a null order id never matches, which forces
                     // a rebuild.
                     for (OrderItem2 viewer : viewers) {
                        boolean found = false;
                        for (OrderItem2 shown : shownViewers) {
                           if (viewer.getOrderId() != null && viewer.getOrderId().equals(shown.getOrderId())) {
                              found = true;
                           }
                        }
                        if (!found) {
                           allShown = false;
                           break;
                        }
                     }

                     if (allShown) {
                        viewHolder.countText.setText(String.valueOf(post.getSize()));
                        viewHolder.labelText.setText(String.valueOf(post.getSequence()));
                        viewHolder.hintText.setText(String.valueOf(post.getType()));
                        return;
                     }
                  }

                  // Avatars are 28dp squares with no padding.
                  int size = AppUtils.dpToPx(activity, 28);
                  int padding = AppUtils.dpToPx(activity, 0);
                  viewersLayout.removeAllViews();
                  int offset = 0;

                  for (OrderItem2 viewer : viewers) {
                     ImageView avatarView = new ImageView(activity);
                     RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                     params.addRule(RelativeLayout.CENTER_VERTICAL);
                     // Each avatar starts half an avatar width to the right of the previous one,
                     // so they overlap; with 28dp at density 2 (56px), offsets 0, 1 and 2 give
                     // margins of 0, 28 and 56 px.
                     params.leftMargin = Math.round((float) (offset * size) * 0.5F);
                     avatarView.setPadding(padding, padding, padding, padding);
                     avatarView.setLayoutParams(params);

                     app.storage.ImageLoader storageLoader = (app.storage.ImageLoader) this.mainActivity.loaders.storageLoader;
                     Booking summary = viewer.getDetail().toBooking();

                     ((ImageLoader) storageLoader.imageLoader)
                             .loadWithOptions(ImageLoader.buildProfileImageUrl(summary, "smallImage=true&circle=true"), avatarView, new String[] { "circle" });
                     viewersLayout.addView(avatarView);
                     ++offset;
                  }

                  // Recorded only after all avatars are added, for the next comparison.
                  viewersLayout.setTag(viewers);
               } else {
                  // With no viewers the avatars and the previously drawn array are cleared.
                  viewersLayout.removeAllViews();
                  viewersLayout.setTag(null);
               }

               viewHolder.countText.setText(String.valueOf(post.getSize()));
               viewHolder.labelText.setText(String.valueOf(post.getSequence()));
               viewHolder.hintText.setText(String.valueOf(post.getType()));
            } else {
               // On another user's post the same three values go to different views, in a
               // different order.
               viewHolder.descriptionText.setText(String.valueOf(post.getType()));
               viewHolder.subtitleText.setText(String.valueOf(post.getSize()));
               viewHolder.dateText.setText(String.valueOf(post.getSequence()));
               storyActivity.updateReactionState(viewHolder, post);
            }
         } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
         }
      }

   }

   /**
    * Binds one story of a group into a page. Work is skipped when the holder already shows a post
    * with the same user id, so rebinding that page keeps its state. Position 0 also fills the
    * header. Controls and colors depend on whether the post is the viewer's own and on its
    * version, where 0 or 1 show the comment row. A keepProgress of false resets the progress bars.
    */
   public final void bindStory(StoryViewHolder viewHolder, StoryGroup storyGroup, int position, boolean keepProgress) {
      Order post = storyGroup.stories.get(position);
      if (viewHolder.storyId == null || !viewHolder.storyId.equals(post.getUserId())) {
         if (position == 0) {
            // The image loader is reached through the main activity held as the callback task
            // payload, not through the mainActivity field.
            app.storage.ImageLoader storageLoader = (app.storage.ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).loaders.storageLoader;
            BookingSummary group = storyGroup.group;
            String[] styles = new String[]{"circle"};
            ImageView avatar = viewHolder.avatar;
            Booking summary = group.toBooking();
            ImageLoader imageloader = (ImageLoader) storageLoader.imageLoader;
            imageloader.loadWithOptions(ImageLoader.buildProfileImageUrl(summary, "smallImage=true&circle=true"), avatar, styles);

            String name = storyGroup.group.getName();
            viewHolder.username.setText(name);
            // The header responds to clicks only while the group is neither cancelled nor an
            // active session; otherwise any listener left from a recycled page is removed.
            if (!storyGroup.group.isCancelled() && !storyGroup.group.isActiveSession()) {
               viewHolder.headerLayout.setOnClickListener(new ClickDispatcher(this, storyGroup, 15));
            } else {
               viewHolder.headerLayout.setOnClickListener(null);
            }
         }

         // Hidden first, so versions other than 0 and 1 leave the comment row hidden on a recycled
         // page.
         viewHolder.contentLayout.setVisibility(View.GONE);
         StoryActivity activity = this.storyActivity;
         if (post.getVersion() == 1 || post.getVersion() == 0) {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            // The message hint is cut to 12 characters, and own posts use a smaller input text
            // size.
            String text = AppUtils.limitLength(12, AppUtils.getString(activity, R.string.comment_type_message), false);

            EditText replyInput = viewHolder.replyInput;
            replyInput.setHint(text);
            if (activity.isOwnPost(post)) {
               replyInput.setTextSize(11.0F);
            } else {
               replyInput.setTextSize(13.0F);
            }

            viewHolder.contentLayout.setOnClickListener(new ReplyClickListener(this, viewHolder, 1));
            replyInput.setOnFocusChangeListener(new ReplyFocusListener(this));
            replyInput.setOnKeyListener(new ReplyKeyListener(this, viewHolder));
            viewHolder.likeButton.setOnClickListener(new ReplyClickListener(this, viewHolder, 2));
         }

         // Both anchors use RIGHT_OF, so this call replaces whichever anchor a previous bind of
         // the recycled holder set.
         RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
         if (this.storyActivity.isOwnPost(post)) {
            contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.story_owner_view_layout);
         } else {
            contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.story_view_layout);
         }

         viewHolder.mediaLayout.setVisibility(View.GONE);
         boolean isVersionOne = false;
         if (post.getVersion() == 1) {
            isVersionOne = true;
         }

         boolean isVersionZero = false;
         if (post.getVersion() == 0) {
            isVersionZero = true;
         }

         // Own posts show the owner footer with its counters clickable and pin the share button to
         // the right edge; version 1 uses the near-white text color.
         if (this.storyActivity.isOwnPost(post)) {
            viewHolder.footerLayout.setVisibility(View.VISIBLE);
            viewHolder.overlayLayout.setVisibility(View.GONE);
            viewHolder.actionLayout.setVisibility(View.GONE);
            ((View) viewHolder.labelText.getParent()).setOnClickListener(new ActionClickListener(this, 3));
            ((View) viewHolder.hintText.getParent()).setOnClickListener(new ActionClickListener(this, 4));
            viewHolder.footerLayout.setOnClickListener(new ActionClickListener(this, 5));
            RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) viewHolder.shareButton.getLayoutParams();
            shareParams.removeRule(RelativeLayout.RIGHT_OF);
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewHolder.shareButton.setLayoutParams(shareParams);
            if (isVersionOne) {
               setTextColors(viewHolder, true, true);
            } else {
               setTextColors(viewHolder, true, false);
            }
         } else {
            viewHolder.footerLayout.setVisibility(View.GONE);
            viewHolder.overlayLayout.setVisibility(View.VISIBLE);
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            viewHolder.overlayLayout.setOnClickListener(null);
            setTextColors(viewHolder, false, false);
            // Version 0 shows the media area with no click and no thumbnail. Version 1 makes the
            // media and overlay clickable, shows the thumbnail and switches to near-white text,
            // overriding the colors set just above.
            if (isVersionOne || isVersionZero) {
               viewHolder.mediaLayout.setVisibility(View.VISIBLE);
               if (isVersionZero) {
                  viewHolder.mediaLayout.setOnClickListener(null);
                  viewHolder.thumbnail.setVisibility(View.GONE);
               } else {
                  viewHolder.mediaLayout.setOnClickListener(new ActionClickListener(this, 0));
                  viewHolder.overlayLayout.setOnClickListener(new ActionClickListener(this, 1));
                  setTextColors(viewHolder, false, true);
                  viewHolder.thumbnail.setVisibility(View.VISIBLE);
               }
            } else {
               viewHolder.mediaLayout.setOnClickListener(null);
            }

            viewHolder.replyButton.setOnClickListener(new ReplyClickListener(this, viewHolder, 0));
            RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) viewHolder.shareButton.getLayoutParams();
            // ALIGN_PARENT_RIGHT left by an own-post bind is removed before anchoring the share
            // button left of the like area.
            shareParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareParams.addRule(RelativeLayout.LEFT_OF, R.id.story_like_layout);
            viewHolder.shareButton.setLayoutParams(shareParams);
         }

         viewHolder.shareButton.setOnClickListener(new ActionClickListener(this, 2));
         // Share appears only for a positive score; zero and negative scores are the status cases
         // handled below.
         if (post.getScore() <= 0) {
            viewHolder.shareButton.setVisibility(View.GONE);
         } else {
            viewHolder.shareButton.setVisibility(View.VISIBLE);
         }

         if (post.getEndTime() != null) {
            String date = DateUtils.formatShortDate(post.getEndTime());
            viewHolder.timeText.setText(date);
         }

         this.bindCounts(viewHolder, post);
         TextView statusText = viewHolder.titleText;
         statusText.setVisibility(View.VISIBLE);
         // Score 0 shows the on-approval text in green. Scores -2 and -1 show the rejected and
         // balance texts in the original color saved in onCreateViewHolder. Any other score hides
         // the status; for example, score 5 hides it and score -1 shows the balance text.
         if (post.getScore() == 0) {
            statusText.setText(AppUtils.getResString(R.string.story_post_status_onapproval));
            statusText.setTextColor(this.storyActivity.getResources().getColor(R.color.material_green_600));
         } else {

            Integer postScore = post.getScore();
            statusText.setTextColor((ColorStateList) statusText.getTag(this.pageTagKey));
            if (postScore == -2) {
               statusText.setText(AppUtils.getResString(R.string.story_post_status_rejected));
            } else if     (postScore  == -1) {
               statusText.setText(AppUtils.getResString(R.string.story_post_status_balance));
            } else {
               statusText.setVisibility(View.GONE);
            }


         }

         // A fresh bind resets the progress view and tears down its bars; a keepProgress of true
         // leaves running bars alone.
         if (!keepProgress) {
            StoriesProgressView progressView = viewHolder.progressView;
            progressView.reset();

            try {
               ArrayList bars = progressView.progressBars;
               Iterator iterator = bars.iterator();

               while (iterator.hasNext()) {
                  AnimatedFrameLayout bar = (AnimatedFrameLayout) iterator.next();
                  Animation animation = bar.animation;
                  if (animation != null) {
                     // The listener is cleared before cancel, so the cancellation does not reach
                     // the old listener.
                     animation.setAnimationListener(null);
                     bar.animation.cancel();
                     bar.animation = null;
                  }
               }

               // Bars are removed and started is cleared so the progress view can be built again
               // for the new story.
               progressView.removeAllViews();
               progressView.started = false;
            } catch (Exception exception) {
               CrashReporter.instance.reportSafely(exception, true);
            }
         }

         // Recorded last; the check at the top of the method compares against it.
         viewHolder.storyId = post.getUserId();
      }
   }

   public static void preloadImage(Context context, Order post) {
      try {
         String url = getImageUrl(post);
         boolean confirmed = post.isConfirmed();

         String mediaUrl = StoryUploader.getMediaUrl(post.getPrice(), confirmed);
         if (ImageLoader.getInstance().isContextAlive(context) && !url.startsWith("/") && !url.startsWith("file://")) {
            Glide.with(context).load(new ImageModel(url, mediaUrl)).preload();
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Builds the image URL using the post's price as a file id. A confirmed post with a current
    * user gets a preview URL from the publish URL builder, other posts get a plain image URL on
    * the stored base URL, and a post without a price gives null. Example: unconfirmed price 42
    * gives the base URL plus /image?fileId=42.
    */
   public static String getImageUrl(Order post) {
      String url;
      if (post.getPrice() != null) {
         if (post.isConfirmed() && SessionState.DEFAULT.settings.getCurrentUser() != null) {
            url = StoryActions.buildVideoPublishUrl(post.getPrice(), "getpreview", true, null);
         } else {
            url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + post.getPrice();
         }
      } else {
         url = null;
      }
      return url;
   }

   /**
    * Finds the holder of the current page through the page_ tag set in onBindViewHolder, reading
    * the activity's currentPage rather than this adapter's. Returns null when that page is not
    * attached to the pager.
    */
   public final StoryViewHolder findPageHolder() {
      String tag = "page_" + this.storyActivity.currentPage;
      View page = this.viewPager.findViewWithTag(tag);
      StoryViewHolder holder;
      if (page != null) {
         holder = (StoryViewHolder) page.getTag(this.pageTagKey);
      } else {
         holder = null;
      }

      return holder;
   }

   /**
    * Inflates the player view from its layout on the first call and returns the same instance
    * afterwards.
    */
   public final StyledPlayerView getPlayerView() {
      if (this.playerView == null) {
         this.playerView = (StyledPlayerView) this.storyActivity.getViewFromLayout(R.layout.telbelor_styledplayerview, null);
      }

      return this.playerView;
   }

   /**
    * Shows the filled red heart or the empty near-white heart on the like icon; the tag voted
    * marks the liked state on the view itself, and null clears it. Nothing happens when the icon
    * is missing.
    */
   public final void updateLikeIcon(StoryViewHolder viewHolder, boolean liked) {
      if (viewHolder.replyButton != null) {
         StoryActivity activity = this.storyActivity;
         ImageView liker = viewHolder.replyButton;
         if (liked) {
            liker.setTag("voted");
            liker.setImageDrawable(activity.getDrawable(R.drawable.icon_heart));
            liker.setColorFilter(activity.getResources().getColor(R.color.red));
         } else {
            liker.setTag(null);
            liker.setImageDrawable(activity.getDrawable(R.drawable.icon_heart_single_empty));
            liker.setColorFilter(activity.getResources().getColor(R.color.nearWhite));
         }
      }
   }

   /**
    * Fills the preview observers for a position and its two neighbours, in the order current,
    * next, previous. Positions with no cached observer are skipped, which also covers -1 on the
    * first page. Each observer is hidden first. It is then shown with an image copied from a
    * cached observer already tagged with the same preview id, or loaded fresh with a listener that
    * receives the preview item.
    */
   public final void preloadAdjacent(int position) {
      int[] preloadIndexes = new int[] {position, position + 1, position - 1};

      for (int index = 0; index < preloadIndexes.length; ++index) {
         int page = preloadIndexes[index];
         if (this.observerCache.get(page) != null) {
            ImageViewObserver observer = (ImageViewObserver) this.observerCache.get(page);

            try {
               System.currentTimeMillis();
               observer.setVisibility(View.GONE);
               StoryGroup group = (StoryGroup) this.stories.get(page);

               // The first progress item of the group identifies its preview.
               StoryItem preview = (StoryItem) this.storyActivity.buildProgressItems(group, true).get(0);

               // reuse the image of another page that already shows the same preview
               Iterator iterator = this.observerCache.values().iterator();
               boolean reused = false;

               while (iterator.hasNext()) {
                  ImageViewObserver cached = (ImageViewObserver) iterator.next();
                  // The tag under story_preview_img holds the preview id an observer currently
                  // shows.
                  Long tag = (Long) cached.getTag(R.id.story_preview_img);
                  if (tag != null && tag.equals(preview.id)) {
                     observer.setImageDrawable(cached.getDrawable());
                     observer.setTag(R.id.story_preview_img, tag);
                     observer.setVisibility(View.VISIBLE);
                     reused = true;
                     break;
                  }
               }

               if (!reused) {
                  // The callback receives the observer and the preview item once the image
                  // changes; loading only starts when the preview has a URL.
                  observer.setListened(false);
                  observer.setImageChangeListener(new CallbackTask(this, 3, observer, preview));
                  if (preview.url != null) {
                     ImageLoader.getInstance().loadUrl(observer, preview.url, StoryUploader.getMediaUrl(preview.id, preview.listened), null);
                  }
               }
            } catch (Exception exception) {
               // A failure on one position is reported, and the loop goes on to the next.
               CrashReporter.instance.reportSafely(exception, true);
            }
         }
      }

   }

   @Override
   public final int getItemCount() {
      int count;
      if (this.stories != null) {
         count = this.stories.size();
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Colors either the owner counters and their three icons or the viewer counters and badge,
    * using the base color, or near-white when highlighted. Views in the other group keep their
    * last color.
    */
   public final void setTextColors(StoryViewHolder viewHolder, boolean ownPost, boolean highlighted) {
      int color = this.storyActivity.getResources().getColor(R.color.base);
      if (highlighted) {
         color = this.storyActivity.getResources().getColor(R.color.nearWhite);
      }

      if (ownPost) {
         viewHolder.countText.setTextColor(color);
         viewHolder.hintText.setTextColor(color);
         viewHolder.labelText.setTextColor(color);
         viewHolder.iconView.setColorFilter(color);
         viewHolder.closeIcon.setColorFilter(color);
         viewHolder.moreIcon.setColorFilter(color);
      } else {
         viewHolder.subtitleText.setTextColor(color);
         viewHolder.dateText.setTextColor(color);
         viewHolder.badgeIcon.setColorFilter(color);
      }
   }


   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Tags the page root with page_ plus its position and with its holder so findPageHolder can
      // locate it, then binds the group's first story with the progress reset.
      StoryViewHolder viewHolder = (StoryViewHolder) holder;
      try {
         ViewGroup view = (ViewGroup) viewHolder.itemView;
         String str = "page_" + position;
         view.getTag();
         view.setTag(str);
         view.setTag(this.pageTagKey, viewHolder);

         // Only the first observer bound at a position is kept; a recycled holder bound later at
         // that position does not replace it.
         if (!this.observerCache.containsKey(position)) {

            this.observerCache.put(position, viewHolder.imageObserver);
         }

         bindStory(viewHolder, (StoryGroup) this.stories.get(position), 0, false);

         // When the current page is bound with a scroll pending, the flag is cleared and the task
         // is posted to the page, so it runs after this bind rather than inside it.
         if (position == this.currentPage && this.pendingScroll) {
            this.pendingScroll = false;
            view.post(new UiTask(this, position, 1));
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
      // Inflates a full-size page and looks up its views once for the holder; a lookup failure is
      // reported and the holder is still returned.
      final ViewGroup inflate = (ViewGroup) this.storyActivity.getViewFromLayout(R.layout.story_pager_view, null);
      inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      StoryViewHolder viewHolder = new StoryViewHolder((View) inflate);

      try {
         viewHolder.avatar = (ImageView) inflate.findViewById(R.id.story_person_img);
         viewHolder.username = inflate.findViewById(R.id.story_person_name);
         viewHolder.timeText = inflate.findViewById(R.id.story_person_date);
         viewHolder.headerLayout = inflate.findViewById(R.id.story_person_layout);
         viewHolder.titleText = inflate.findViewById(R.id.story_person_status_text);
         // The original status text colors are saved on the view so bindStory can restore them
         // after showing the green on-approval status.
         viewHolder.titleText.setTag(this.pageTagKey, viewHolder.titleText.getTextColors());

         viewHolder.replyInput = inflate.findViewById(R.id.story_comment_edittext);
         viewHolder.likeButton = (ImageView) inflate.findViewById(R.id.story_comment_send);
         viewHolder.shareButton = inflate.findViewById(R.id.story_forward_icon);
         viewHolder.replyButton = inflate.findViewById(R.id.story_like_icon);

         viewHolder.footerLayout = inflate.findViewById(R.id.story_owner_view_layout);
         viewHolder.contentLayout = inflate.findViewById(R.id.story_comment_post_layout);
         viewHolder.overlayLayout = inflate.findViewById(R.id.story_view_layout);
         viewHolder.actionLayout = inflate.findViewById(R.id.story_like_layout);

         viewHolder.bottomLayout = inflate.findViewById(R.id.story_owner_view_profile_layout);
         viewHolder.countText = (TextView) inflate.findViewById(R.id.story_owner_view_count);
         viewHolder.labelText = (TextView) inflate.findViewById(R.id.story_owner_comment_count);
         viewHolder.hintText = (TextView) inflate.findViewById(R.id.story_owner_like_count);
         viewHolder.iconView = inflate.findViewById(R.id.story_owner_view_count_icon);
         viewHolder.moreIcon = inflate.findViewById(R.id.story_owner_comment_count_icon);
         viewHolder.closeIcon = inflate.findViewById(R.id.story_owner_like_count_icon);

         viewHolder.descriptionText = (TextView) inflate.findViewById(R.id.story_like_count);
         viewHolder.subtitleText = (TextView) inflate.findViewById(R.id.story_view_count);
         viewHolder.badgeIcon = inflate.findViewById(R.id.story_view_count_icon);
         viewHolder.dateText = inflate.findViewById(R.id.story_viewer_comment_count);

         viewHolder.progressView = (StoriesProgressView) inflate.findViewById(R.id.story_progress_view);

         viewHolder.imageObserver = inflate.findViewById(R.id.telbelor_preview_image);
         viewHolder.mediaLayout = inflate.findViewById(R.id.story_viewer_comment_layout);
         viewHolder.thumbnail = inflate.findViewById(R.id.story_viewer_comment_icon);
      } catch (java.lang.Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return viewHolder;
   }

}
