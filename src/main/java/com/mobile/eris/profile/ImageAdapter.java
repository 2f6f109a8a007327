/*
 * Pager adapter for a person's profile photos, working in one of two modes chosen by actionType.
 * In "profilePage" mode it builds plain ImageViews that ProfilePagerData fills and that open
 * PhotoActivity full screen when tapped. In "photoPage" mode it builds zoomable PhotoViews filled
 * by the PhotoActivity on the stack. Pages are indexed by photoIds, built from the person's photo
 * ids in order, plus one extra -1 entry at the end for an ad page when ads apply. instantiateItem
 * adds each page view to the pager and destroyItem removes it.
 */
package com.mobile.eris.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.Person;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {

   private MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
   LayoutInflater inflater = null;

   /**
    * Pager positions map one to one onto this list, so getCount is its size.
    */
   List<Long> photoIds = new ArrayList<Long>();
   ProfilePagerData profilePagerData;
   private Person person;
   private Point point;
   String actionType;
   boolean isAdsEnabled;

   public ImageAdapter(ProfilePagerData profilePagerData, Point photoSize, Person person, String actionType) {
      super();
      this.person = person;
      this.point = photoSize;
      this.actionType = actionType;
      this.profilePagerData = profilePagerData;
      if (person != null && person.getProfilePhotos() != null) {
         for (FileData file : person.getProfilePhotos()) {
            photoIds.add(file.getId());
         }
      }
      // Ads are on only for a user without VIP membership in "photoPage" mode; "profilePage" never
      // gets the extra page.
      isAdsEnabled = !UserData.getInstance().getUser().isVipMember() && "photoPage".equals(actionType) ? true : false;
      if (isAdsEnabled) {
         // extra last page reserved for the ad
         photoIds.add(-1L);
      }
      inflater = (LayoutInflater) ActivityStateManager.getInstance().getCurrentActivity().
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   public int getCount() {
      return photoIds.size();
   }

   public Object instantiateItem(ViewGroup container, final int position) {
      try {
         if (actionType.equals("profilePage")) {
            // Without a given size, photos use a square half the screen width, for example 540 by
            // 540 on a screen 1080 wide.
            if (point == null) {
               Point photoSize = ScreenUtil.getScreenSize(mainActivity);
               point = new Point(photoSize.x / 2, photoSize.x / 2);
            }
            ImageView image = new ImageView(ActivityStateManager.getInstance().getCurrentActivity());
            image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            // The image is added to the pager only when ProfilePagerData is present; otherwise it
            // is returned without being attached.
            if (profilePagerData != null) {
               profilePagerData.swipeProfilePhoto(image, position, point);
               ((ViewPager) container).addView(image);
            }
            image.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  Intent intent = new Intent(mainActivity, PhotoActivity.class);
                  intent.putExtra("actionType", GlobalParams.ACTION_SHOW_PHOTOS_FULLSCREEN);
                  // position is captured when the page is built, so a tap opens the photo whose id
                  // sits at that index.
                  intent.putExtra("currentPhoto", photoIds.get(position));
                  // The person is handed to PhotoActivity through the global parameter map rather
                  // than the intent.
                  ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, person);
                  mainActivity.startActivity(intent);
               }
            });
            return image;
         } else if (actionType.equals("photoPage")) {
            // The last position is the ad page only when ads are enabled, and its layout is
            // inserted at index 0 of the pager's children.
            if (isAdsEnabled && position == getCount() - 1) {
               View layout = inflater.inflate(R.layout.photo_fullscreen_ads, null);
               ((ViewPager) container).addView(layout, 0);
               return layout;
            }
            View rootView = inflater.inflate(R.layout.activity_photo_fullscreen, null);
            PhotoView photo = (PhotoView) rootView.findViewById(R.id.user_fullscreen_photo);
            CustomViewPager vp = (CustomViewPager) rootView.findViewById(R.id.view_pager_photo_fullscreen);
            // The PhotoView is first detached from its inflated parent, because a view that
            // already has a parent cannot be added to the pager.
            vp.removeView(photo);
            ((ViewPager) container).addView(photo, 0);
            PhotoActivity act = (PhotoActivity) ActivityStateManager.getInstance().getActivityFromStack(PhotoActivity.class);
            if (act != null) {
               act.swipeProfilePhoto(photo, position);
            }
            return photo;
         }
      } catch (Throwable ex) {
         ExceptionHandler.getInstance().handle(ex);
      }
      // Reached for any other actionType or after a caught error.
      return null;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      if (container != null) {
         // Only ImageView and RelativeLayout objects are removed; PhotoView is an ImageView
         // subclass, so full-screen photos are covered too.
         if (object instanceof ImageView) {
            ((ViewPager) container).removeView((ImageView) object);
         } else if (object instanceof RelativeLayout) {
            ((ViewPager) container).removeView((RelativeLayout) object);
         }
      }
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // A null page never matches any view.
      return object != null && view == object;
   }

}
