/*
 * Adds a play/pause button over a photo pager and, while playing, moves the pager forward one page
 * every two seconds. It wraps past the last page and stops after one full loop back to the
 * starting page. The constructor sets up the button and touch handling only when there are at
 * least two items. A click toggles between startShow and stopShow, and a drag on the pager stops
 * the show. canPlay, position and beforeStartPosition are shared by those methods and the posted
 * runnable.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;

public class PhotoSlideShow {

  /**
   * Pause between pages while playing, in milliseconds.
   */
  final static Long delayMilisecods = 2000L;

  Handler handler = new Handler();
  /**
   * True while the show runs. The runnable checks it before each step, so clearing it stops the
   * loop even if a callback is already queued.
   */
  boolean canPlay = false;

  ViewPager viewPager = null;
  ImageView playIcon;
  Activity activity;
  int itemCount;
  int position;
  int beforeStartPosition;

  public PhotoSlideShow(Activity activity, ViewPager viewPager, Integer itemCount, FrameLayout layContainerPlay) {
    try {
      // With zero or one item there is nothing to play, so no button is added and the fields stay
      // unset.
      if (itemCount > 1) {
        this.activity = activity;
        this.viewPager = viewPager;
        playIcon = new ImageView(activity);
        playIcon.setImageResource(R.drawable.icon_play);
        int iconDimen = ScreenUtil.getPixel(activity, 35);
        int densityDpi = ScreenUtil.getPixel(activity, 5);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconDimen, iconDimen);
        playIcon.setPadding(densityDpi, densityDpi, densityDpi, densityDpi);
        playIcon.setLayoutParams(layoutParams);
        layContainerPlay.addView(playIcon);
        layContainerPlay.setVisibility(View.VISIBLE);
        this.itemCount = itemCount;
        playIcon.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (!canPlay) {
              startShow();
            } else {
              stopShow();
            }

          }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && canPlay) {
              stopShow();
            }
            // Returning false lets the pager still handle the touch, so a drag both stops the show
            // and swipes normally.
            return false;
          }
        });

      }
    } catch (Exception ex) {
      ExceptionHandler.getInstance().handle(ex);
    }
  }

  public void startShow() {
    try {
      canPlay = true;
      // The start page is recorded so the runnable knows when a full loop is complete.
      beforeStartPosition = viewPager.getCurrentItem();
      position = beforeStartPosition;
      playIcon.setImageResource(R.drawable.icon_pause);
      if (handler != null) {
        // A zero delay makes the first advance happen at once rather than after the usual pause.
        handler.postDelayed(runnable, 0L);
      }
    } catch (Exception ex) {
      ExceptionHandler.getInstance().handle(ex);
    }
  }

  public void stopShow() {
    try {
      canPlay = false;
      if (playIcon != null) {
        playIcon.setImageResource(R.drawable.icon_play);
        if (handler != null) {
          // Removing queued callbacks keeps a pending step from running after the show stops.
          handler.removeCallbacks(runnable);
        }
      }

    } catch (Exception ex) {
      ExceptionHandler.getInstance().handle(ex);
    }
  }

  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (viewPager != null && canPlay) {
          position++;
          // For example, with 4 items and a start at page 2 the show visits 3, 0 and 1, then stops
          // on reaching 2.
          if (position > itemCount - 1) {
            position = 0;
          }
          viewPager.setCurrentItem(position);
          // stop once the show has come back around to where it started
          if (position != beforeStartPosition) {
            // Only the next step is queued here, so each run schedules at most one more.
            handler.postDelayed(runnable, delayMilisecods);
          } else {
            stopShow();
          }

        }
      } catch (Exception ex) {
        ExceptionHandler.getInstance().handle(ex);
      }
    }
  };

}
