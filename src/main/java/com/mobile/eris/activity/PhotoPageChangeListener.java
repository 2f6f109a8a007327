/*
 * Tells PhotoActivity which page is showing through onPageChanged, both when a page is selected
 * and when the pager rests at page 0 with no offset.
 */
package com.mobile.eris.activity;

import androidx.viewpager.widget.ViewPager;

import app.util.CrashReporter;

/**
 * sayfa değişim listener'ı
 *
 **/
public final class PhotoPageChangeListener implements ViewPager.OnPageChangeListener
{
    public final PhotoActivity activity;

    public PhotoPageChangeListener(PhotoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Covers page 0 being shown without a selection event. It can fire on several scroll
     * callbacks, so onPageChanged(0) may run more than once.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        //pager en baştaysa ve kaydırma yoksa
        if(position == 0 && (positionOffset == 0 && positionOffsetPixels == 0))
            activity.onPageChanged(position);
    }

    @Override
    public final void onPageSelected(int position)
    {
        try
        {
            activity.onPageChanged(position);
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
