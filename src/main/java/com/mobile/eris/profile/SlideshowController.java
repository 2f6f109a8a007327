/*
 * Drives a play button over a paged image view. With more than one page, it adds a play icon to
 * the given frame, makes the frame visible, and routes clicks on the icon and touches on the pager
 * to their handlers. stopAutoPlay clears the playing flag, resets the icon, and removes pending
 * advanceTask runs from the handler. With one page or fewer, nothing is attached and pager and
 * playButton stay null.
 */
package com.mobile.eris.profile;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class SlideshowController
{
    public ImageView playButton;
    public ViewPager pager;
    /**
     * Created on the constructing thread, so posted steps run on that thread's looper.
     */
    public final Handler handler = new Handler();
    public boolean playing = false;
    public int currentPosition;
    public int previousPosition;
    public int pageCount;
    public final ProfileRunnable advanceTask;

    public SlideshowController(Activity activity, ViewPager pager, Integer pageCount, FrameLayout layout)
    {
        this.advanceTask = new ProfileRunnable(this, 1);

        try
        {
            // A null pageCount throws while unboxing here, and the catch reports it, leaving the
            // controller idle.
            if (pageCount > 1)
            {
                this.pager = pager;
                this.playButton = new ImageView(activity);
                this.playButton.setImageResource(R.drawable.icon_play);
                // The icon is a 35 dp square with 5 dp of padding on every side.
                int extraspace = AppUtils.dpToPx(activity, 35);
                int padding = AppUtils.dpToPx(activity, 5);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(extraspace, extraspace);
                this.playButton.setPadding(padding, padding, padding, padding);
                this.playButton.setLayoutParams(params);
                layout.addView(this.playButton);
                layout.setVisibility(View.VISIBLE);

                this.pageCount = pageCount;

                this.playButton.setOnClickListener(new ProfileViewClickListener2(this, 1));
                this.pager.setOnTouchListener(new SwipeTouchListener(this, 3));
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void stopAutoPlay()
    {
        try
        {
            this.playing = false;

            // playButton is null when the constructor skipped setup, and then stopping only resets
            // the flag.
            if ((this.playButton != null))
            {
                this.playButton.setImageResource(R.drawable.icon_play);

                if ((this.handler != null))
                {
                    this.handler.removeCallbacks(this.advanceTask);
                }
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
