/*
 * Supplies ViewPager pages for one profile's photos, with one page per photo URL taken from the
 * profile's child photos. The pageType string picks the page kind: "profilePage" pages are images
 * loaded through the owning OtherProfilePage, and "photoPage" pages are zoomable PhotoViews filled
 * by the open PhotoActivity. Pages are added to the container when built, and destroyItem takes
 * them out again by type.
 */
package com.mobile.eris.profile;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base2.ActivityStack;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActionClickListener;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ProfilePhoto;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends PagerAdapter {

	/**
	 * When null, the first profile page sets it to a square half the screen width.
	 */
	public Point size;
	public final String pageType;
	public LayoutInflater inflater = null;
	public final OtherProfilePage listener;
	public final MainActivity activity;
	/**
	 * This list is the source of getCount, and setProfile rebuilds it.
	 */
	public final ArrayList<String> photoUrls;
	public Booking profile;

	public PhotoPagerAdapter(OtherProfilePage profilePage, Point outSize, Booking p, String type) {
		photoUrls = new ArrayList<>();
		activity = (MainActivity) CallbackTask.getInstance().activity;
		size = outSize;
		pageType = type;
		listener = profilePage;
		// setProfile runs after photoUrls exists, because it clears and refills that list.
		setProfile(p); inflater = (LayoutInflater) ActivityStack.getTopActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the page view itself, so the match is by identity.
		return (object != null && view == object);
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		if (view != null) {
			try {
				// Only ImageView or RelativeLayout pages are removed, and any other object is left
				// alone.
				if (object instanceof ImageView) {
					((ViewPager) view).removeView((ImageView) object);
				} else if (object instanceof RelativeLayout) {
					((ViewPager) view).removeView((RelativeLayout) object);
				}
			} catch (Exception ex) {
				CrashReporter.instance.reportSafely(ex, true);
			}
		}
	}

	public int getCount() {
		return photoUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pageNo) {
		try {
			// Page types are matched exactly, and any other type makes instantiateItem return
			// null.
			if (Boolean.valueOf(pageType.equals("profilePage"))) {

				if (size == null) {
					// On a 1080-pixel-wide screen this gives a 540×540 size, which is then kept
					// for later pages.
					int lef_right = AppUtils.getScreenSize(activity).x / 2;
					size = new Point(lef_right, lef_right);
				}
				ImageViewObserver movie = new ImageViewObserver(ActivityStack
						.getTopActivity());
				movie.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				movie.setAdjustViewBounds(true);

				// Without a listener the image is neither loaded nor added to the pager, yet it is
				// still returned.
				if (listener != null) {
					listener.loadProfileImage(movie, pageNo, size);
					((ViewPager) container).addView(movie);
				}
				// Code 1 is the action this click listener receives, along with the page number.
				movie.setOnClickListener(new ActionClickListener(this, pageNo, 1));
				return movie;

			} else {
				if (pageType.equals("photoPage")) {
					PhotoActivity movie = ActivityStack
							.findActivityByClass(PhotoActivity.class);

					View layoutInflator = inflater.inflate(
							R.layout.activity_photo_fullscreen, null);

					PhotoView movieImg = (PhotoView) layoutInflator
							.findViewById(R.id.user_fullscreen_photo);

					CustomViewPager pager = (CustomViewPager) layoutInflator
							.findViewById(R.id.view_pager_photo_fullscreen);
					// The PhotoView is detached from the pager it was inflated into, so it can be
					// added to this container at index 0.
					pager.removeView(movieImg);

					((ViewPager) container).addView(movieImg, 0);
					// If no PhotoActivity is on the activity stack, the page is added empty.
					if (movie != null) {
						movie.loadPhoto(movieImg, pageNo);
					}
					return movieImg;
				}
			}
		} catch (Throwable ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
		return null;
	}

	/**
	 * A null profile, or one without child photos, leaves the pager with zero pages.
	 */
	public void setProfile(Booking p) {
		profile = p;
		photoUrls.clear();
		if (p != null && p.getChildren() != null) {
			for (ProfilePhoto ph : p.getChildren()) {
				photoUrls.add(ph.getUrl());
			}
		}
	}
}
