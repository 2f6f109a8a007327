/*
 * Detects short taps on the story preview and hands them to StoryPreview.handleTap, pausing the
 * preview when the tap neither stepped back nor skipped and the player is not loading.
 */
package app.story;

import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;
import app.util.DateUtils;

public final class StoryTouchListener implements View.OnTouchListener {
   public boolean moved;
   public float downX;
   public float downY;
   public float upX;
   public float upY;
   public long downTime;
   public final StoryPreview storyView;

   public StoryTouchListener(StoryPreview storyPreview) {
      this.storyView = storyPreview;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      StoryPreview storyView = this.storyView;
      try {
         // Down records the time and position and returns true so the later up event is delivered.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = DateUtils.currentTimeMillis();
            moved = false;
            downX = event.getX();
            downY = event.getY();
            return true;
         } else {
            // the finger was lifted or the gesture was cancelled
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

               if (!this.moved) {
                  this.upX = event.getX();
                  this.upY = event.getY();
                  float turnDistX = Math.abs(this.downX - this.upX);
                  float turnDistY = Math.abs(this.downY - this.upY);
                  // A tap is an up or cancel within 20 px of the down point on each axis and at
                  // most 200 ms after it. moved is then set, so a second end event of the same
                  // gesture is ignored until the next down.
                  if (!(turnDistX > (float) 20) && !(turnDistY > (float) 20) && DateUtils.currentTimeMillis() - this.downTime <= 200) {
                     this.moved = true;

                     if(StoryPreview.handleTap(storyView, event)){
                        storyView.playIcon.setVisibility(View.GONE);
                     }else if(!storyView.player.loading){
                        storyView.pause();
                     }

                  }

               }
            }
            return false;
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
      return false;
   }
}
