/*
 * Shows profiles as a swipeable stack built from two reusable card views, and sends like votes for
 * them. Profiles handed over through CallbackTask are merged into the profiles array and bound to
 * cards in order, each bind advancing currentIndex. Near the end of the array, command 62 fetches
 * the next page and merges it in. Swipes and button taps color the yes and no buttons, send
 * command 63 for likes and slide the visible card away, after which resetCards binds the used card
 * to the next profile. The fields loading, paginationDone and pageNumber are shared between the
 * request callbacks and card binding.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.ProfileSearchTask;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoStackActivity extends BaseActivity implements ResponseHandler {

	public MainActivity mainActivity = null;

	/**
	 * Kept unique by parentId; each merge replaces it with a new array.
	 */
	public Booking[] profiles;
	/**
	 * Index of the next profile to bind to a card, not of the one on screen; every bindProfileCard
	 * call that binds a profile adds one, so after fillStack it is 2.
	 */
	public int currentIndex = 0;
	/**
	 * onPreExecute adds one to pageNumber before each page request, so it holds the page last
	 * asked for; -1 makes the next request ask for page 0.
	 */
	public int pageNumber = 0, pageSize = 50;

	public FrameLayout stackLayout;
	public ImageView yesIcon, noIcon;

	/**
	 * Set while a page request is outstanding and cleared in onPostExecute for command 62; while
	 * set, bindProfileCard starts no other page request.
	 */
	public boolean loading;

	/**
	 * Set when bindProfileCard starts a page request, and cleared after a page with results or a
	 * failed request; while it stays set, no further page is requested and an empty page shows no
	 * toast.
	 */
	public boolean paginationDone = false;

	/**
	 * Static, so the number of acknowledged likes lasts across instances of this activity in the
	 * process; applyVote stops sending likes once it reaches 20.
	 */
	public static int voteCount = 0;

	public float startX, lastX, startY, lastY;
	/**
	 * Its sign picks the button that selectCard colors: negative no, positive yes, zero neither.
	 */
	public int swipeOffset;

	public boolean animating;
	public boolean pendingAction;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_photo_stack);
			// The payload must be a MainActivity; otherwise the cast throws, the catch reports it
			// and the rest of the setup is skipped.
			this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;

			Toolbar toolbar = (Toolbar) findViewById(R.id.photo_stack_toolbar);
			toolbar.setTitle("");
			this.setSupportActionBar(toolbar);

			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				this.getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			stackLayout = (FrameLayout) findViewById(R.id.photo_stack_frame);

			yesIcon = (ImageView) findViewById(R.id.icon_photo_stack_yes);
			noIcon = (ImageView) findViewById(R.id.icon_photo_stack_no);

			ImageView helpIcon = (ImageView) findViewById(R.id.icon_photo_stack_heart);
			ImageView manualIcon = (ImageView) findViewById(R.id.icon_photo_stack_no_back);

			// The integer given to each PhotoStackClickListener tells the icons apart: 0 to 3
			// here, and 4 for the settings icon below.
			yesIcon.setOnClickListener(new PhotoStackClickListener(this, 0));
			helpIcon.setOnClickListener(new PhotoStackClickListener(this, 1));
			noIcon.setOnClickListener(new PhotoStackClickListener(this, 2));
			manualIcon.setOnClickListener(new PhotoStackClickListener(this, 3));

			new ImageView(this).setVisibility(View.GONE);

			SessionState.instance.isActive = true;

			// Unchecked cast; the ALL_PEOPLE entry must be an Object array of Booking items or
			// null, and null counts as no people.
			HashMap<String, Object> callbackEntries = (HashMap<String, Object>) CallbackTask.getInstance().dataMap;
			// Profiles already loaded elsewhere are shown at once (they stand for page 0); with
			// none, the first page (page=0) is requested through command 62.
			mergeProfiles((Object[]) callbackEntries.get("ALL_PEOPLE"));

			if (profiles == null || profiles.length == 0) {
				// onPreExecute raises -1 to 0, so onPostExecute treats the response as the first
				// page of a new list.
				pageNumber = -1;
				((ImageLoader) MainActivity.services.taskService).startBackgroundProcess(this, 62, true);
			}

			else {
				fillStack();
			}

			this.findViewById(R.id.photo_stack_settings_icon).setOnClickListener(new PhotoStackClickListener(this, 4));

			ImageView menuIcon = (ImageView) findViewById(R.id.photo_stack_menu_icon);
			menuIcon.setOnClickListener(new ActivityClickListener(this, menuIcon, 10));

			changeStatusBarColor(R.color.black);
			changeNavigationBarColor(R.color.black);

		} catch (Throwable th) {
			// A failure at any step is reported, and the activity stays open with whatever was set
			// up before it.
			CrashReporter.instance.reportSafely(th, true);
		}
	}

	/**
	 * Rebuilds profiles from the kept old entries, followed by new people whose parentId is not
	 * yet present, then moves currentIndex just past the entry that sat at currentIndex before the
	 * merge. Old entries whose parentId is null or -1 are dropped, and incoming ones with a null
	 * parentId are skipped. Example: profiles A(1), B(2), C(3) with currentIndex 2, plus people
	 * B(2) and D(4), give A, B, C, D; C is found at 2, so currentIndex becomes 3.
	 */
	public final void mergeProfiles(Object[] people) {
		ArrayList<Booking> allItems = new ArrayList<Booking>();
		// Stays 0 when there is no old list or currentIndex is past its end; a profile with
		// parentId 0 would then act as the marker.
		Long markerId = 0L;
		if (profiles != null) {
			for (Booking profile : profiles) {
				if (profile.getParentId() != null && !Long.valueOf(-1L).equals(profile.getParentId())) {
					allItems.add(profile);
				}
			}

			if (currentIndex < profiles.length) {
				markerId = profiles[currentIndex].getParentId();
			}
		}

		if (people != null) {
			// Each element must be a Booking, or the cast throws.
			for (Object obj : people) {
				Booking profile = (Booking) obj;
				if (profile.getParentId() == null) {
					continue;
				}

				// A linear scan over allItems, which also holds the people already added, so
				// duplicates inside people are skipped too; the cost grows with the product of
				// both sizes.
				boolean exists = false;
				for (Booking booking : allItems) {
					if (profile.getParentId().equals(booking.getParentId())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					allItems.add(profile);
				}
			}
		}

		int i = 0;
		profiles = new Booking[allItems.size()];
		for (Booking profile : allItems) {

			// continue right after the profile that was current before the merge
			if (markerId.equals(profile.getParentId())) {
				// When the marker is the last entry, or is not found, currentIndex keeps its old
				// value.
				if (i < allItems.size() - 1) {
					currentIndex = i + 1;
				}
			}

			profiles[i++] = profile;
		}

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 17) {
				if (resultCode == RESULT_OK) {
					// Only request 17 with RESULT_OK and a searchResult extra of "ok" restarts the
					// list: pageNumber -1 makes the next request ask for page 0, which
					// onPostExecute treats as a new list, and paginationDone is cleared so later
					// pages can load again.
					if (data != null && data.getExtras() != null && "ok".equals(data.getExtras().getString("searchResult"))) {
						SessionState.instance.isActive = false;
						paginationDone = false;

						pageNumber = -1;
						pageSize = 50;

						((ImageLoader) MainActivity.services.taskService).startBackgroundProcess(this, 62, true);
					}
				}

			}
		} catch (Exception ex){ CrashReporter.instance.reportSafely(ex, true);}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {

			int id = item.getItemId();
			if (id == android.R.id.home) {
				// Home finishes the activity, and the item is still passed on to the base
				// implementation.
				super.finish();
			}

			return super.onOptionsItemSelected(item);

		} catch (Throwable th) {
			CrashReporter.instance.reportSafely(th, true);
			// Returns true, so the item counts as handled even when handling threw.
			return true;
		}
	}

	@Override
	public final void onPostExecute(MainActivity context, int command, ServerResponse response) {
		try {

			// 62: photo stack page loaded
			if (command == 62) {
				if (response.isSuccessful()) {
					// The first page of a new search replaces the list: profiles is cleared before
					// the merge and the stack is rebuilt from index 0. Later pages are appended.
					Booking[] result = app.security.AppUtils.parseProfiles(response.getData());
					// A null or empty result leaves profiles and the cards unchanged.
					if (result != null && result.length > 0) {
						if (pageNumber == 0) {
							currentIndex = 0;
							if (stackLayout != null) {
								stackLayout.removeAllViews();
							}
							profiles = null;
						}

						mergeProfiles(result);
						// fillStack builds cards only when the stack is empty, so profiles from
						// later pages reach the screen as resetCards binds cards to them.
						fillStack();
						paginationDone = false;
					}

					else if (!paginationDone) {
						// The toast appears only when this request was not started by
						// bindProfileCard; after such a request paginationDone stays set, so no
						// more pages are fetched.
						this.showToast(AppUtils.getString(R.string.general_list_norecord));
					}
				}

				else {
					// A failed request clears paginationDone, so a later bind can start another
					// request.
					paginationDone = false;
				}

				// Cleared on success and failure alike, which lets bindProfileCard check for
				// pagination again.
				loading = false;
			}

			// 63: like vote sent
			else if (command == 63) {
				// Counts each acknowledged like without reading the response, then returns both
				// buttons to the neutral color.
				voteCount++;
				applyVote(null, false, false);

			}
		} catch (Exception ex){ CrashReporter.instance.reportSafely(ex, true);}

	}

	@Override
	public final String onPreExecute(MainActivity context, int command, Object... params) {
		String endpoint;
		if (command == 62) {
			// Set even when no URL is returned below, since it is set before the query is checked.
			loading = true;

			String query = ProfileSearchTask.buildSearchQuery();
			if (query != null) {
				// Forces the search to profiles with a photo; a query without "hasPhoto=false" is
				// left unchanged.
				query = query.replace("hasPhoto=false", "hasPhoto=true");
				// pageNumber starts at 0 (page 0 came from the loaded people), so the next request
				// asks for page 1; -1 asks for page 0.
				pageNumber = ++pageNumber;
				// Example: from pageNumber 0 with pageSize 50, the URL ends with
				// "page=1&recordCount=50".
				endpoint = AppUtils.getString(R.string.server_photo_loadstack) + "?" + query + "&searchType=0&page=" + pageNumber + "&recordCount=" + pageSize;
				return endpoint;
			}
		}

		else if (command == 63) {
			// The vote goes to the profile tagged on the visible card, not to
			// profiles[currentIndex], which is already ahead of it.
			Booking profile = getCurrentProfile();
			if (profile != null) {
				endpoint = AppUtils.getString(R.string.server_vote_dolikedislike) 
					+ "?profileId=" + profile.getBookingId() + "&type=PI&typeId=" + profile.getParentId() 
					+ "&value=L&source=photoStack";
				return endpoint;
			}
		}

		// Null is returned for any other command, a null query or no visible card.
		return null;
	}

	/**
	 * Tags the card so resetCards binds it again, makes it the last child so it draws on top, and
	 * shows both cards so the other one shows beneath it once it moves away. With notify set, the
	 * swipe direction only colors a button; no vote request is started here.
	 */
	public final void selectCard(View card, boolean notify) {
		card.setTag("selected");
		card.bringToFront();
		// Needs the two cards that fillStack adds; with fewer children getChildAt returns null and
		// the calls below throw.
		View topCard = stackLayout.getChildAt(0);
		View replacement = stackLayout.getChildAt(1);
		topCard.setVisibility(View.VISIBLE);
		replacement.setVisibility(View.VISIBLE);

		if (notify) {
			if (swipeOffset < 0) {
				applyVote(false, false, false);
			}

			else if (swipeOffset > 0) {
				applyVote(true, false, false);
			}
		}

	}

	/**
	 * Fills the card with profiles[currentIndex] and advances currentIndex; when the index is past
	 * the end, the card keeps its old content and tag. It then may start loading the next page.
	 */
	public final void bindProfileCard(View cardView) {

		View adsLayout, profileLayout;
		ImageViewObserver backgroundImage;
		ImageView onlineStatus;
		ImageView vipMembership;
		TextView nameText, locationText;
		Booking profile;

		if (this.profiles != null) {

			try {

				if (this.currentIndex < this.profiles.length) {

					profile = this.profiles[this.currentIndex];
					adsLayout = (RelativeLayout) cardView.findViewById(R.id.photo_ads_layout);
					profileLayout = (RelativeLayout) cardView.findViewById(R.id.photo_content_layout);

					nameText = (TextView) cardView.findViewById(R.id.user_profile_name);
					// getCurrentProfile, and through it the vote request, reads the profile from
					// this tag.
					nameText.setTag(profile);

					profileLayout.setVisibility(View.VISIBLE);
					adsLayout.setVisibility(View.GONE);

					backgroundImage = (ImageViewObserver) cardView.findViewById(R.id.photo_stack_img);

					onlineStatus = (ImageView) cardView.findViewById(R.id.imageViewStatus);
					vipMembership = (ImageView) cardView.findViewById(R.id.imageVipMembership);

					locationText = (TextView) cardView.findViewById(R.id.textViewLocation);
					// A rank of 1 shows the online icon; any other rank, or null, shows the
					// offline icon.
					if (profile.getRank() != null && profile.getRank().equals(1)) {
						onlineStatus.setImageResource(R.drawable.icon_online);
					}

					else {
						onlineStatus.setImageResource(R.drawable.icon_offline);
					}

					if (!profile.isGift()) {
						vipMembership.setVisibility(View.GONE);
					}

					else {
						vipMembership.setVisibility(View.VISIBLE);
					}

					// Builds the location line from note, subtitle and distance: note "A",
					// subtitle "B" and position 12 give "A, B  12 km"; with both texts blank, only
					// "  12 km" remains.
					String position = "";

					if (!AppUtils.isBlank(profile.getNote())) {
						position = profile.getNote();
					}

					if (!AppUtils.isBlank(profile.getSubtitle())) {
						if (!AppUtils.isBlank(profile.getNote())) {
							position = position + ", " + profile.getSubtitle();
						}

						else {
							position = profile.getSubtitle();
						}
					}

					if (profile.getPosition() != null) {
						position = position + "  " + profile.getPosition() + " km";
					}

					ViewHelper.applyTextFix(nameText);
					nameText.setText(AppUtils.formatName(profile.getName(), profile.getAge(), profile.isVisible()));

					locationText.setText(position);
					((ImageLoader) MainActivity.services.taskService).loadProfileImage(profile, "", backgroundImage, "loadAsBitmap");
					currentIndex++;
				}

				// load the next page when close to the end of the stack
				if (currentIndex >= (profiles.length - 10) 
					&& !loading && !paginationDone && profiles.length >= pageSize) {
					// The request starts once ten or fewer profiles remain unbound, only when the
					// list holds at least pageSize entries. Example: with 50 profiles and pageSize
					// 50, it starts when currentIndex reaches 40. Both flags are set before the
					// request starts, so the next bind starts no second one.
					loading = true;
					paginationDone = true;
					((ImageLoader) MainActivity.services.taskService).startBackgroundProcess(this, 62, false);
				}

			} catch (Exception ex){ CrashReporter.instance.reportSafely(ex, true);}

		}
	}

	public final void setButtonColor(ImageView imageView, int colorResourceName) {
		// Each icon's background must be a GradientDrawable, or the cast throws.
		GradientDrawable backgroundButton = (GradientDrawable) imageView.getBackground();
		backgroundButton.setColor(getResources().getColor(colorResourceName));
	}

	/**
	 * Returns the profile tagged on the visible card, or null when neither card is visible.
	 */
	public final Booking getCurrentProfile() {
		Booking item = null;
		View cardView = getTopCard();
		if (cardView != null) {
			TextView nameText = (TextView) cardView.findViewById(R.id.user_profile_name);
			item = (Booking) nameText.getTag();
		}

		return item;
	}

	public final boolean hasMoreProfiles() {
		boolean hasMore = false;

		Booking current = getCurrentProfile();
		if (this.profiles != null && current != null && current.getBookingId() != null && this.profiles.length > 0) {
			// Compares the bookingId on the visible card with that of the last entry; hasMore
			// stays false when there is no profile, no current card or no bookingId.
			hasMore = !current.getBookingId().equals(this.profiles[this.profiles.length - 1].getBookingId());
			if (!hasMore) {
				// When the visible card holds the last profile, UI task 11 is posted to run one
				// second later, on the looper of the thread that calls this; each call in that
				// state posts another one.
				new Handler().postDelayed(new UiTaskRunnable(this, 11), 1000);
			}
		}

		return hasMore;
	}

	/**
	 * The second child is drawn above the first, so it wins when visible; otherwise the first
	 * child is returned if visible, else null.
	 */
	public final View getTopCard() {
		View topCard = stackLayout.getChildAt(0);
		View bottomCard = stackLayout.getChildAt(1);
		if (topCard.getVisibility() != View.VISIBLE) {
			topCard = null;
		}

		if (bottomCard.getVisibility() == View.VISIBLE) {
			topCard = bottomCard;
		}

		return topCard;
	}

	/**
	 * A null value returns both buttons to neutral and stops. Otherwise the chosen button is
	 * colored. With execute set, a yes starts a like and a no clears the colors at once. With
	 * animate set, the visible card is tagged and slid left, unless it holds the last profile.
	 */
	public final void applyVote(Boolean value, boolean execute, boolean animate) {
		if (value == null) {
			setButtonColor(yesIcon, R.color.black_opacity_transparent);
			setButtonColor(noIcon, R.color.black_opacity_transparent);
			return;
		}

		if (value) {
			setButtonColor(yesIcon, R.color.material_colorPrimaryStart);
			setButtonColor(noIcon, R.color.black_opacity_transparent);

		} else {
			setButtonColor(noIcon, R.color.material_colorAccent);
			setButtonColor(yesIcon, R.color.black_opacity_transparent);
		}

		if (execute) {
			if (value) {
				// A like is sent only while fewer than 20 have been acknowledged in the process;
				// the button colors are cleared when its response arrives.
				if (voteCount < 20) {
					((ImageLoader) MainActivity.services.taskService).startBackgroundProcess(this, 63, false);
				}
			}

			else {
				applyVote(null, false, false);
			}
		}

		// hasMoreProfiles runs only when animate is true, so its delayed task is posted only then.
		if (animate && hasMoreProfiles()) {
			View currentCard = getTopCard();
			if (currentCard != null) {
				selectCard(currentCard, false);
				Animation animation = AnimationUtils.loadAnimation(currentCard.getContext(), R.anim.slide_left_animation);

				animation.setAnimationListener(new SelectionAnimationListener(this, currentCard));
				currentCard.startAnimation(animation);
			} 
		}
	}

	public final void fillStack() {

		// Does nothing once cards exist; onPostExecute removes them for a new first page so this
		// can build them again.
		if (profiles != null && stackLayout.getChildCount() == 0) {
			// The drag listener gets half the screen width as the horizontal center.
			int horizontalCenter = AppUtils.getScreenSize(getApplicationContext()).x / 2;
			PhotoCardDragListener dragListener = new PhotoCardDragListener(this, horizontalCenter);

			View topCard = getViewFromLayout(R.layout.photo_stack_item, null);
			View bottomCard = getViewFromLayout(R.layout.photo_stack_item, null);

			topCard.setOnTouchListener(dragListener);
			bottomCard.setOnTouchListener(dragListener);

			// Binding both cards advances currentIndex by two, and the first card gets the lower
			// index.
			bindProfileCard(topCard);
			bindProfileCard(bottomCard);

			// Only the first card shows at first; the second is bound but hidden until selectCard
			// shows it.
			bottomCard.setVisibility(View.GONE);

			stackLayout.addView(topCard);
			stackLayout.addView(bottomCard);
		}
	}

	/**
	 * Clears the button colors, then skips an ads card with an animated no, or opens
	 * ProfileActivity for the visible profile. A null profile throws, and the catch reports it.
	 */
	public static void openCurrentProfile(PhotoStackActivity activity) {
		try {

			activity.applyVote(null, false, false);
			Booking profile = activity.getCurrentProfile();
			// an id of -1 marks an ads card
			if (profile.getBookingId() != null && profile.getBookingId().equals(-1L)) {
				activity.applyVote(false, false, true);
				return;
			}

			else if (!profile.isActiveSession()) {
				// Profiles whose session is active are not opened.
				Intent profileActivity = new Intent(activity.getApplicationContext(), ProfileActivity.class);
				// The Booking itself goes through the shared dataMap under PERSON, and only the id
				// goes as an extra.
				profileActivity.putExtra("PROFILE_ID", profile.getBookingId());
				((HashMap<String, Object>) CallbackTask.getInstance().dataMap).put("PERSON", profile);
				activity.startActivity(profileActivity);
			}
		} catch (Throwable th){ CrashReporter.instance.reportSafely(th, true);}
	}

	/**
	 * Returns each card tagged by selectCard to its resting position, hides it and binds it to the
	 * next profile, so the other card is left as the visible one. While an ads card (bookingId -1)
	 * is visible, the bottom bar is hidden, and the card is skipped with an animated no if its Ads
	 * view is hidden.
	 */
	public static void resetCards(PhotoStackActivity activity) {
		View currentReplacement = activity.stackLayout.getChildAt(0);
		View replacement = activity.stackLayout.getChildAt(1);

		if (currentReplacement.getTag() != null) {
			currentReplacement.setTag(null);
			currentReplacement.setRotation(0);
			currentReplacement.setX(0);
			currentReplacement.setY(0);
			currentReplacement.setVisibility(View.GONE);
			activity.bindProfileCard(currentReplacement);
		}

		if (replacement.getTag() != null) {
			replacement.setTag(null);
			replacement.setRotation(0);
			replacement.setX(0);
			replacement.setY(0);
			replacement.setVisibility(View.GONE);
			activity.bindProfileCard(replacement);
		}

		Booking current = activity.getCurrentProfile();
		View currentCard = activity.getTopCard();
		if (current != null && current.getBookingId() != null && current.getBookingId().equals(-1L)) {

			// The card counts as ads only by its bookingId; bindProfileCard itself always hides
			// the ads layout.
			activity.findViewById(R.id.photo_stack_bottom_layout).setVisibility(View.GONE);
			if (currentCard != null) {

				Ads ads = null;
				RelativeLayout adsLayout = (RelativeLayout) currentCard.findViewById(R.id.photo_ads_layout);
				if (adsLayout.getChildCount() > 0 && adsLayout.getChildAt(0) instanceof Ads) {
					ads = (Ads) adsLayout.getChildAt(0);
					if (ads.getVisibility() == View.GONE) {
						activity.applyVote(false, false, true);
					}
				}
			}
		}

		else {
			activity.findViewById(R.id.photo_stack_bottom_layout).setVisibility(View.VISIBLE);
		}

	}

}
