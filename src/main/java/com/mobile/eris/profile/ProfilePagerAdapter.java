/*
 * Pages through other users' profiles in a ViewPager, with one OtherProfilePage per id in
 * profileIds. Each position's view is built on demand in instantiateItem, stored in cachedViews
 * under its position, and removed again in destroyItem. The page at position 0 also becomes the
 * ProfileActivity's current profile.
 */
package com.mobile.eris.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base2.ActivityStack;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ProfileActivity;

import java.util.HashMap;

public final class ProfilePagerAdapter extends PagerAdapter {
  public HashMap cachedViews;
  /**
   * Number of pages to show. getCount lowers it to the id array length when it is larger; for
   * example, count 10 with 4 ids becomes 4 and stays 4.
   */
  public int count;
  public Long[] profileIds;

  @Override // androidx.viewpager.widget.PagerAdapter
  public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
    if (viewGroup != null) {
      ((ViewPager) viewGroup).removeView((View) obj);
    }
    this.cachedViews.remove(Integer.valueOf(i));
  }

  @Override // androidx.viewpager.widget.PagerAdapter
  public final int getCount() {
    Long[] ids = this.profileIds;
    if (ids == null || ids.length == 0) {
      return 0;
    }
    if (this.count > ids.length) {
      this.count = ids.length;
    }
    return this.count;
  }

  @Override // androidx.viewpager.widget.PagerAdapter
  public final Object instantiateItem(ViewGroup viewGroup, int i) {
    try {
      OtherProfilePage otherProfilePage = new OtherProfilePage(this.profileIds[i]);
      ProfileActivity profileActivity =
          ActivityStack.findActivityByClass(ProfileActivity.class);
      if (i == 0) {
        // The assignment is synchronised on the ProfileActivity found in the activity stack.
        synchronized (profileActivity) {
          profileActivity.profile = otherProfilePage;
        }
      }
      try {
        otherProfilePage.loadProfile(
            ((LayoutInflater)
                    otherProfilePage.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.profile, (ViewGroup) null));
      } catch (Exception e) {
        // A failed inflate or load is reported, but the page's root view is still tagged and added
        // below.
        ErrorLogger.instance.reportSafely(e, true);
      }
      View view = otherProfilePage.rootView;
      view.setTag(otherProfilePage);
      ((ViewPager) viewGroup).addView(view);
      this.cachedViews.put(i, view);
      return view;
    } catch (Throwable th) {
      ErrorLogger.instance.reportSafely(th, true);
      return null;
    }
  }

  @Override // androidx.viewpager.widget.PagerAdapter
  public final boolean isViewFromObject(View view, Object obj) {
    // instantiateItem returns the view itself as the key, so an identity comparison matches a page
    // to its view.
    return view == obj;
  }
}
