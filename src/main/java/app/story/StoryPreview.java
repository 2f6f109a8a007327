/*
 * Plays a list of stories inside a preview view through a StoryUploader, and turns taps on the
 * preview into stepping back, skipping forward or pausing. bind must run first. It looks up the
 * views, reuses or obtains the uploader, hands it the list, views and start index, and starts
 * loading. pause stops playback, shows the play icon and reports the list and current index to the
 * listener.
 */
package app.story;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryProgressUpdater;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import app.call.ClickDispatcher;
import app.telbelor.edit.PlayerSetup;
import app.telbelor.edit.StoryUploader;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

import java.util.ArrayList;

public final class StoryPreview {
   public StoryActivity activity;
   public StoryUploader player;
   public ImageView playIcon;
   public ArrayList stories;
   public int index;
   public ImageViewObserver previewImage;
   public RelativeLayout container;
   public StyledPlayerView playerView;
   public CircleProgressView progressView;
   public StoryProgressUpdater listener;

   public StoryPreview(StoryActivity activity, StoryProgressUpdater listener) {
      this.activity = activity;
      this.listener = listener;
   }

   /** Shows the current story again from its start. */
   public final void reload() {
      player.playCurrent();
   }

   /** Holds the story while the menu over it is open. */
   public final void refresh() {
      pause();
   }

   /**
    * Splits the container at its middle with a dead band of 60dp on each side: a tap left of the
    * band steps back, a tap right of it skips forward, and a tap inside it returns false. Example:
    * a width of 1080px at density 3 gives 180px of padding, so x below 360 steps back and x above
    * 720 skips. The result tells the touch listener whether playback goes on. An empty list
    * returns false.
    */
   public static boolean handleTap(StoryPreview storyPreview, MotionEvent motionEvent) {
      if (storyPreview.stories.size() > 0) {
         int x = (int) motionEvent.getX();
         int y = (int) motionEvent.getY();
         int PADDING = AppUtils.dpToPx(storyPreview.activity, 60);
         if (x < storyPreview.container.getMeasuredWidth() / 2 - PADDING) {
            ViewHelper.showPulsator(x, y, storyPreview.container);
            StoryUploader storyUploader = storyPreview.player;
            // The timer stop and the index change happen under the uploader's lock.
            synchronized (storyUploader) {
               try {
                  StoryUploader remote = storyUploader;
                  remote.stopTimer(true);
                  // when looping, stepping back from the first story wraps to the last one
                  if (remote.looping && remote.index == 0) {
                     remote.index = remote.stories.size();
                  }
                  // Stepping back from the first story without looping leaves the index at 0 and
                  // replays nothing. It returns whether video or the progress timer is still
                  // running, so the caller pauses only when neither is.
                  if (--remote.index < 0) {
                     remote.index = 0;
                     if (remote.getPlayback() != null && remote.getPlayback().player.isPlaying()) {
                        return true;
                     }

                     if (remote.progressTimer != null && remote.progressTimer.running) {
                        return true;
                     }
                     return false;
                  }
                  remote.playCurrent();
                  return true;
               } catch (Exception exception) {
                  CrashReporter.instance.reportSafely(exception, true);
                  return false;
               }
            }
         }
         if (x > storyPreview.container.getMeasuredWidth() / 2 + PADDING){
            ViewHelper.showPulsator(x, y, storyPreview.container);
            return storyPreview.player.skipForward(true);
         }
      }
      return false;
   }

   public final void bind(View view, ArrayList arrayList, int index) {
      try {
         this.index = index;
         this.stories = arrayList;
         previewImage = (ImageViewObserver) view.findViewById(R.id.telbelor_preview_image);
         playIcon = (ImageView) view.findViewById(R.id.telbelor_play_icon);
         playerView = (StyledPlayerView) view.findViewById(R.id.telbelor_video_view);
         container = (RelativeLayout) previewImage.getParent();
         progressView = (CircleProgressView) view.findViewById(R.id.telbelor_buffering_sping);
         playIcon.setVisibility(View.GONE);



         StoryUploader storyUploader = player;
         PlayerSetup setup;
         // An existing uploader's setup is reused, and its old player view is detached from the
         // player before the new view is handed over; otherwise a new PlayerSetup is created.
         if (storyUploader == null) {
            setup = new PlayerSetup(activity, listener);
         } else {
            setup = storyUploader.setup;
            StyledPlayerView previousView = setup.owner.playerView;
            if (previousView != null) {
               previousView.setPlayer(null);
            }
            player.index = 0;
         }

         StoryUploader uploader = setup.owner;
         uploader.stories = arrayList;
         uploader.playerView = playerView;
         uploader.initialized = true;
         uploader.previewImage = previewImage;
         uploader.index = this.index;
         uploader.progressView = progressView;
         this.player = uploader;
         playIcon.setOnClickListener(new ClickDispatcher(this, arrayList, 16));
         container.setOnTouchListener(new StoryTouchListener(this));

         player.load(true);
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Shows the play icon so a tap can resume, and passes false with the current index to the
    * listener; failures are reported.
    */
   public final void pause() {
      try {
         player.setPlaying(false);
         playIcon.setVisibility(View.VISIBLE);
         StoryProgressUpdater progressUpdater = listener;
         if (progressUpdater != null) {
            progressUpdater.updateStories(stories, player.index, false);
         }

      } catch (Exception ex) {
         CrashReporter.instance.reportSafely(ex, true);
      }

   }
}
