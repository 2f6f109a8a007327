/*
 * Builds and fills one page of a profile pager for a single profile id. The constructor attaches
 * the chat bottom bar, and loadProfileView sizes the photo area and starts an asynchronous
 * LOAD_PROFILE_DATA call with this object as executor. onPreExecute builds the request path, and
 * onPostExecute parses the reply into profilePerson and runs loadData. loadData then fills the top
 * bar, photo pager, attribute tables, texts, travel entries, restriction banner, extras, thumbnail
 * strip and slide show. Shared state (profilePerson, the photo-area size in point, the label and
 * value text sizes, and the photo pager) is set by earlier steps and read by later ones, so the
 * order of calls inside loadProfileView and loadData matters.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.eftimoff.viewpagertransformers.RotateDownTransformer;
import com.google.android.material.appbar.AppBarLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.alert.InfoDialog;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.cons.VerifyTypes;
import com.mobile.eris.custom.CircularProgressBar;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.FileUtil;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.msg.ChatHandler;
import com.mobile.eris.remote.IRemoteExecutor;
import com.mobile.eris.travel.TravelListAdapter;

import pl.droidsonroids.gif.GifImageView;

public class ProfilePagerData implements IRemoteExecutor {

	/**
	 * Created in the constructor and bound to this page's view and profile id; checkRestriction
	 * works on the activity's own chat handler, not on this one.
	 */
	ChatHandler chatHandler;
	/**
	 * Last dialog built by showGiftPaymentPopup; the VIP and coins handlers dismiss it after
	 * starting their activity, and it stays null until the popup is first shown.
	 */
	Dialog giftPaymentDialog;

	/**
	 * Null until onPostExecute parses the server reply; apart from swipeProfilePhoto, the methods
	 * that read it do not check for null and rely on being reached through loadData.
	 */
	Person profilePerson;
	/**
	 * Assigned in defineProfilePhotoViewer; thumbnail clicks in loadOtherProfilePhotos and the
	 * slide show both move this pager.
	 */
	CustomViewPager imageViewPager;
	/**
	 * Pixel width and height of the photo area from updateProfileLayoutDimension; used as the
	 * target size for photo downloads and as the scroll threshold for the app bar.
	 */
	Point point;
	Long profileId;
	/**
	 * Label and value text sizes in pixels, set in loadProfileView; every TextWithLabel built or
	 * sized later reads them, so that call must come first.
	 */
	Integer labelSize;
	Integer valueSize;
	View pagerProfileView = null;

	/**
	 * Looked up once, when the object is created, from the activity stack; almost all context,
	 * resource and navigation calls below go through it.
	 */
	ProfileActivity profileActivity = (ProfileActivity) ActivityStateManager.getInstance().getActivityFromStack(ProfileActivity.class);

	/**
	 * The bottom bar is loaded right away, before any profile data exists, using the pager view
	 * and the id of the profile shown.
	 */
	public ProfilePagerData(Long profileId, View pagerProfileView) {

		this.pagerProfileView = pagerProfileView;
		this.profileId = profileId;
		chatHandler = new ChatHandler();
		chatHandler.loadBottomBar(null, pagerProfileView, this.profileId);
	}

	public ChatHandler getChatHandler() {
		return chatHandler;
	}

	public Long getProfileId() {
		return profileId;
	}

	public Person getProfilePerson() {
		return profilePerson;
	}

	/**
	 * Fixes the photo-area size and text sizes before the remote call starts, because loadData and
	 * the download calls read them once the reply arrives.
	 */
	public void loadProfileView() throws Exception {

		FrameLayout profileLayout = (FrameLayout) pagerProfileView.findViewById(R.id.profile_image_layout);
		point = updateProfileLayoutDimension(profileLayout);
		labelSize = ScreenUtil.getPixel(profileActivity, 13);
		valueSize = ScreenUtil.getPixel(profileActivity, 14);

		// Passing this object as executor routes the request through onPreExecute and the reply to
		// onPostExecute; the id as a String becomes params[0] there.
		ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_PROFILE_DATA, String.valueOf(profileId));
	}

	/**
	 * Adds one labelled value to a table, two cells per row, and returns 1 if it was added or 0 if
	 * skipped, so callers can sum what a section shows. For example, the first value makes a new
	 * row, the second joins that row because it holds one cell, and the third starts a new row
	 * because the last row holds two.
	 */
	private int addToTable(TableLayout table, int resId, String value) {

		TextWithLabel view = new TextWithLabel(profileActivity, labelSize, valueSize);
		view.setVisibility(View.GONE);

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		int padding = ScreenUtil.getPixel(profileActivity, 6);
		params.setMargins(padding, padding, padding, padding);

		boolean cnt = false;
		// Besides empty values, the literal text "null" is skipped; String.valueOf of a null
		// height or weight produces exactly that text.
		if (StringUtil.isEmpty(value) == false && "null".equals(value) == false) {

			// Puts a space after each comma, so "a,b" is shown as "a, b".
			value = value.replace(",", ", ");

			view.setValues(StringUtil.getString(resId), value.trim());
			view.setVisibility(View.VISIBLE);
			cnt = true;
		}

		boolean addLater = false;
		if (cnt) {

			TableRow row = null;
			if (table.getChildCount() > 0) {

				row = (TableRow) table.getChildAt(table.getChildCount() - 1);
				if (row.getChildCount() == 2) {
					row = new TableRow(profileActivity);
					row.setId(CommonUtil.getNextCompId());
				} else {

					// The last row is already attached to the table; adding it a second time would
					// throw IllegalStateException because it already has a parent.
					addLater = true;
				}
			} else {

				row = new TableRow(profileActivity);
				row.setId(CommonUtil.getNextCompId());
			}

			view.setLayoutParams(params);

			// The width is changed on the same params object the view already holds, and the
			// layout pass after row.addView picks it up; it is a third of the value
			// ScreenUtil.getDp returns for the screen width.
			params.width = ScreenUtil.getDp(profileActivity, ScreenUtil.getScreenSize(profileActivity).x) / 3;
			row.addView(view);
			if (addLater == false) {
				table.addView(row);
			}

			return 1;
		}

		return 0;

	}

	/**
	 * Fills the appearance, lifestyle and cultural sections. Each section sums the return values
	 * of addToTable, and a total of 0 hides that table with its caption and divider. When there is
	 * no selection data the method returns at once and all three sections stay as the layout
	 * defines them.
	 */
	private void fillTables(View profileView) {

		if (profilePerson.getPersonSelect() == null) {
			return;
		}

		int total = 0;
		TableLayout tableAppearance = (TableLayout) profileView.findViewById(R.id.profile_table_appearance);
		total += addToTable(tableAppearance, R.string.profile_eyecolortype_label, profilePerson.getPersonSelect().getEyeColorType());
		total += addToTable(tableAppearance, R.string.profile_haircolortype_label, profilePerson.getPersonSelect().getHairColorType());
		total += addToTable(tableAppearance, R.string.profile_eyeweartype_label, profilePerson.getPersonSelect().getEyeWearType());
		total += addToTable(tableAppearance, R.string.profile_bodytype_label, profilePerson.getPersonSelect().getBodyType());
		total += addToTable(tableAppearance, R.string.profile_bodyarttype_label, profilePerson.getPersonSelect().getBodyArtType());
		total += addToTable(tableAppearance, R.string.profile_etnicitytype_label, profilePerson.getPersonSelect().getEthnicityType());
		total += addToTable(tableAppearance, R.string.profile_bestfeaturetype_label, profilePerson.getPersonSelect().getBestFeatureType());
		total += addToTable(tableAppearance, R.string.profile_appearancetype_label, profilePerson.getPersonSelect().getAppearanceType());
		// Height and weight pass through String.valueOf, so a null value arrives as "null" and
		// addToTable drops it.
		total += addToTable(tableAppearance, R.string.profile_height_label, String.valueOf(profilePerson.getHeight()));
		total += addToTable(tableAppearance, R.string.profile_weight_label, String.valueOf(profilePerson.getWeight()));

		if (total == 0) {
			tableAppearance.setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_appearance_caption).setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_appearance_div).setVisibility(View.GONE);
		}

		total = 0;
		TableLayout tableLifestyle = (TableLayout) profileView.findViewById(R.id.profile_table_lifestyle);
		total += addToTable(tableLifestyle, R.string.profile_orientationtype_label, profilePerson.getPersonSelect().getOrientationType());
		total += addToTable(tableLifestyle, R.string.profile_drinkingtype_label, profilePerson.getPersonSelect().getDrinkingType());
		total += addToTable(tableLifestyle, R.string.profile_smokingtype_label, profilePerson.getPersonSelect().getSmokingType());
		total += addToTable(tableLifestyle, R.string.profile_relationtype_label, profilePerson.getPersonSelect().getRelationshipType());
		total += addToTable(tableLifestyle, R.string.profile_occupationtype_label, profilePerson.getPersonSelect().getOccupationType());
		// Profession and the free-text fields from interests down to music come from the person
		// itself, not from its selection data.
		total += addToTable(tableLifestyle, R.string.profile_profession_label, profilePerson.getProfession());
		total += addToTable(tableLifestyle, R.string.profile_annualincometype_label, profilePerson.getPersonSelect().getAnnualIncomeType());
		total += addToTable(tableLifestyle, R.string.profile_livingtype_label, profilePerson.getPersonSelect().getLivingType());
		total += addToTable(tableLifestyle, R.string.profile_relocationtype_label, profilePerson.getPersonSelect().getRelocationType());
		total += addToTable(tableLifestyle, R.string.profile_seekingrelationshiptype_label, profilePerson.getPersonSelect().getSeekingRelationshipType());
		total += addToTable(tableLifestyle, R.string.profile_interests_label, profilePerson.getInterests());
		total += addToTable(tableLifestyle, R.string.profile_activities_label, profilePerson.getActivities());
		total += addToTable(tableLifestyle, R.string.profile_books_label, profilePerson.getBooks());
		total += addToTable(tableLifestyle, R.string.profile_movies_label, profilePerson.getMovies());
		total += addToTable(tableLifestyle, R.string.profile_music_label, profilePerson.getMusic());

		if (total == 0) {
			tableLifestyle.setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_lifestyle_caption).setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_lifestyle_div).setVisibility(View.GONE);
		}

		total = 0;
		TableLayout tableCultural = (TableLayout) profileView.findViewById(R.id.profile_table_cultural);
		total += addToTable(tableCultural, R.string.profile_educationtype_label, profilePerson.getPersonSelect().getEducationType());
		total += addToTable(tableCultural, R.string.profile_languagetype_label, profilePerson.getPersonSelect().getLanguageType());
		total += addToTable(tableCultural, R.string.profile_religiontype_label, profilePerson.getPersonSelect().getReligionType());
		total += addToTable(tableCultural, R.string.profile_starsigntype_label, profilePerson.getPersonSelect().getStarSignType());

		if (total == 0) {
			tableCultural.setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_cultural_caption).setVisibility(View.GONE);
			profileView.findViewById(R.id.profile_table_cultural_div).setVisibility(View.GONE);
		}
	}

	/**
	 * Width is the full screen width. Height is half the screen height unless the profile activity
	 * is known, in which case it keeps the activity's image aspect ratio. With a 1080-pixel
	 * screen, an image height of 4 and an image width of 3 give 4 * 1080 / 3 = 1440 pixels, using
	 * integer division. The Point from getScreenSize is overwritten with these values and
	 * returned.
	 */
	private Point updateProfileLayoutDimension(FrameLayout profileLayout) {

		Point screen = ScreenUtil.getScreenSize(ActivityUtil.getInstance().getMainActivity());
		int imgWidth = screen.x;

		int imgHeight = screen.y / 2;
		if (profileActivity != null) {
			imgHeight = (profileActivity.getProfileImageHeight() * imgWidth) / profileActivity.getProfileImageWidth();
		}

		profileLayout.getLayoutParams().width = imgWidth;
		profileLayout.getLayoutParams().height = imgHeight;

		screen.x = imgWidth;
		screen.y = imgHeight;

		return screen;
	}

	public void updatePhotoCount(View v, int pageIndex) {

		TextView textViewProfileCount = (TextView) v.findViewById(R.id.textViewProfileCount);
		if (profilePerson.getPhotoCount() == null || profilePerson.getPhotoCount() < 0) {

			textViewProfileCount.setText("");
		} else {

			// The page index starts at 0 and the total shown is photoCount + 1, so page 0 with a
			// count of 2 reads "1 / 3".
			textViewProfileCount.setText(String.valueOf(pageIndex + 1) + " / " + String.valueOf(profilePerson.getPhotoCount() + 1));
		}
	}

	/**
	 * Shows the photo at the given index in the given view. It writes that photo's id into
	 * profilePerson so downloadImage loads that photo. An index past the array keeps the
	 * previously set id. Any error is passed to the exception handler instead of being thrown.
	 */
	public void swipeProfilePhoto(ImageView imageView, int index, Point point) {

		try {

			if (profilePerson == null) {
				return;
			}

			if (profilePerson.getProfilePhotos() != null && index < profilePerson.getProfilePhotos().length) {
				profilePerson.setProfilePhotoId(profilePerson.getProfilePhotos()[index].getId());
			}

			// The id -1 is the placeholder that loadData inserts when the profile has no photos.
			// In that case the avatar is drawn with padding of a third of the screen width on
			// every side and no size hint; otherwise the photo is centre-cropped and requested at
			// the photo-area size.
			if (profilePerson.getProfilePhotoId() == null || profilePerson.getProfilePhotoId() == -1) {

				int pad = Math.round(ScreenUtil.getScreenSize(profileActivity).x / 3);
				imageView.setPadding(pad, pad, pad, pad);

				ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(profilePerson, "", imageView, "loadAsBitmap");
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(profilePerson, "", imageView, "loadAsBitmap", "profilePage", String.valueOf(point.x), String.valueOf(point.y));
			}

			// Touching the photo stops the outer profile pager from swiping, so horizontal
			// gestures move the photo pager instead. Returning false lets the touch continue to
			// other handlers; the page-layout listener turns swiping back on.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					profileActivity.getProfileViewPager().setSwipeable(false);
					return false;
				}
			});

		} catch (Throwable ex) {
			ExceptionHandler.getInstance().handle(ex);
		}

	}

	/**
	 * Fills a TextWithLabel from the layout, or hides it when the content is empty or the text
	 * "null"; the stored sizes are applied in both cases.
	 */
	private void setProfileItem(View pagerProfileView, int layoutId, int resId, String content) {

		TextWithLabel view = (TextWithLabel) pagerProfileView.findViewById(layoutId);
		if (StringUtil.isEmpty(content) == false && "null".equals(content) == false) {
			view.setValues(StringUtil.getString(resId), content.trim());
		} else {
			view.setVisibility(View.GONE);
		}

		view.setSizes(labelSize, valueSize);
	}

	/**
	 * Wires the photo pager to an ImageAdapter of this profile at the photo-area size and keeps
	 * the photo counter in step with the page shown. It also manages the outer pager's swipe flag
	 * and finally attaches the scroll listener.
	 */
	private void defineProfilePhotoViewer(View profileView) {

		imageViewPager = (CustomViewPager) profileView.findViewById(R.id.profile_photo_pager);
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageIndex) {
				updatePhotoCount(profileView, pageIndex);
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

				// Only the resting state on the first page matches, so the counter gets filled at
				// startup even though no page change has been selected yet.
				if (pos == 0 && positionOffset == 0 && positionOffsetPixels == 0) {
					updatePhotoCount(profileView, pos);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		};

		// Swiping starts enabled; any touch on the page layout turns it back on after a touch on
		// the photo has turned it off.
		profileActivity.getProfileViewPager().setSwipeable(true);

		View layout = profileView.findViewById(R.id.profile_page_layout);
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				profileActivity.getProfileViewPager().setSwipeable(true);
				return false;
			}
		});

		ImageAdapter imageAdapter = new ImageAdapter(this, point, profilePerson, "profilePage");
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setPageTransformer(true, new RotateDownTransformer());
		imageViewPager.addOnPageChangeListener(listener);

		addListenerToScroll(profileView);
	}

	/**
	 * Attaches a scroll listener that changes the app bar and the native ad for the current scroll
	 * position. The name is read once, here, so loadTopBar must have set it before this runs,
	 * which loadData ensures by calling loadTopBar first.
	 */
	private void addListenerToScroll(View profileView) {

		AppBarLayout appbarLayout = profileView.findViewById(R.id.profile_appbarlayout);
		Toolbar toolbar = profileView.findViewById(R.id.profile_toolbar);
		ScrollView scrollView = profileView.findViewById(R.id.profile_scrollview);
		final String profileName = String.valueOf(((TextView) profileView.findViewById(R.id.user_profile_name)).getText());

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			@Override
			public void onScrollChanged() {

				try {

					int scrollY = scrollView.getScrollY();
					// The bar turns solid and shows the name once the content has scrolled past
					// the photo minus the app bar height; with a 1440-pixel photo and a 168-pixel
					// bar that means past 1272.
					if (profileName != null && scrollY > (point.y - appbarLayout.getHeight())) {
						appbarLayout.setBackgroundColor(profileActivity.getResources().getColor(R.color.material_colorPrimary));
						toolbar.setTitle(profileName);
					} else {
						appbarLayout.setBackgroundColor(Color.TRANSPARENT);
						toolbar.setTitle(null);
					}

					View nativeAds = profileView.findViewById(R.id.profile_native_ads);
					Rect scrollBounds = new Rect();
					scrollView.getHitRect(scrollBounds);
					boolean isVisible = profileView.findViewById(R.id.profile_banner_ads).getLocalVisibleRect(scrollBounds);
					// The native ad is hidden while the banner ad lies within the scroll view's
					// bounds and shown again when it does not. The visibility checks make sure
					// each change happens only once per transition.
					if (nativeAds.getVisibility() == View.VISIBLE && isVisible) {
						nativeAds.setVisibility(View.GONE);
					} else if (nativeAds.getVisibility() == View.GONE && !isVisible) {
						nativeAds.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ExceptionHandler.getInstance().handleSoft(ex);
				}

			}
		});

	}

	/**
	 * Installs the page toolbar as the activity's action bar with up navigation and sets
	 * toolBarLoaded, so loadTopBar does not repeat it; nothing happens without a profile activity.
	 */
	public void loadToolBar(View profileView) {

		try {

			if (profileActivity != null) {

				Toolbar toolbar = (Toolbar) profileView.findViewById(R.id.profile_toolbar);
				toolbar.setTitle("");
				profileActivity.setSupportActionBar(toolbar);

				if (profileActivity.getSupportActionBar() != null) {
					profileActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					profileActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
				}

				profileActivity.toolBarLoaded = true;
			}

		} catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}

	/**
	 * Fills the name, online icon, VIP badge, location line and last-seen text. A status equal to
	 * 1 shows the online icon; any other value shows the offline icon, and only 0 shows the
	 * last-seen text.
	 */
	private void loadTopBar(View profileView, boolean isPhotoSet) {

		if (profileActivity.toolBarLoaded == false) {
			loadToolBar(profileView);
		}

		TextView userProfileName = (TextView) profileView.findViewById(R.id.user_profile_name);
		ImageView imageViewStatus = (ImageView) profileView.findViewById(R.id.imageViewStatus);
		ImageView imageVipMembership = (ImageView) profileView.findViewById(R.id.imageVipMembership);

		if (profilePerson.getStatus().equals(1)) {
			imageViewStatus.setImageResource(R.drawable.icon_online);
		} else {
			imageViewStatus.setImageResource(R.drawable.icon_offline);
		}

		if (profilePerson.isVipMember() == false) {
			imageVipMembership.setVisibility(View.GONE);
		} else {
			imageVipMembership.setVisibility(View.VISIBLE);
		}
		
		TextView textViewLocation = (TextView) profileView.findViewById(R.id.textViewLocation);
		// The location line is built from country, then city, then distance, for example "X, Y  5
		// km"; a missing part is left out, and only the distance is joined with two spaces.
		if(StringUtil.isEmpty(profilePerson.getCountry()) == false){
			textViewLocation.setText(profilePerson.getCountry());
		}
		
		if(StringUtil.isEmpty(profilePerson.getCity()) == false){
			
			if(StringUtil.isEmpty(profilePerson.getCountry()) == false){
				textViewLocation.setText(textViewLocation.getText() + ", " + profilePerson.getCity());
			}
			else {
				textViewLocation.setText(profilePerson.getCity());
			}		
 		}
		
		if(profilePerson.getDistanceToMe() != null){
			textViewLocation.setText(textViewLocation.getText() + "  " + profilePerson.getDistanceToMe() + " km");
		}
		
		String nameAge = StringUtil.getNameAge(profilePerson.getName(), profilePerson.getAge(), profilePerson.isHideMyAge());
		userProfileName.setText(nameAge);

		if (profilePerson.getStatus().intValue() == 0) {

			TextView textViewLastSeen = (TextView) profileView.findViewById(R.id.textViewLastSeen);
			textViewLastSeen.setVisibility(View.VISIBLE);
			textViewLastSeen.setText(DateUtil.getLastSeenDate(profileActivity.getApplicationContext(), profilePerson.getLoginDate(), profilePerson.getLogoutDate()));
		} else {
			TextView textViewLastSeen = (TextView) profileView.findViewById(R.id.textViewLastSeen);
			textViewLastSeen.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides whether the profile can be contacted and shows a reason in the bottom label. The
	 * label is hidden and the chat filter message is cleared first, so a previous state does not
	 * carry over. Membership code "R" is checked first, then "D", then the relation, which means
	 * the iBlocked check is skipped for those two codes. A restriction with a message only shows a
	 * toast and hands the message to the chat handler, so chat stays available. Any label text
	 * hides the chat frame and both buttons.
	 */
	private void checkRestriction() {

		TextView textViewBottomLabel = pagerProfileView.findViewById(R.id.profile_bottom_info);
		textViewBottomLabel.setVisibility(View.GONE);
		profileActivity.getChatHandler().setRestrictedByFilterMsg(null);
		if ("R".equals(profilePerson.getMembership())) {

			textViewBottomLabel.setText(StringUtil.getString(R.string.profile_deleted));
		} else if ("D".equals(profilePerson.getMembership())) {

			textViewBottomLabel.setText(StringUtil.getString(R.string.profile_suspended));
		} else if (profilePerson.getRelation() != null) {

			if (profilePerson.getRelation().isBlockedMe() || profilePerson.getRelation().isRestricted()) {

				if (profilePerson.getRelation().isBlockedMe()) {
					textViewBottomLabel.setText(StringUtil.getString(R.string.restrict_youareblocked));
				} else if (profilePerson.getRelation().isRestricted()) {

					if (StringUtil.isEmpty(profilePerson.getRelation().getMsg()) == false) {

						profileActivity.showToast(R.string.msg_filter_coin_title);

						profileActivity.getChatHandler().setRestrictedByFilterMsg(profilePerson.getRelation().getMsg());
					}

				}
			}

			if (profilePerson.getRelation().isiBlocked()) {

				// Rebuilds the options menu so it reflects the block this user has set on the
				// profile.
				profileActivity.invalidateOptionsMenu();
			}
		}

		if (!StringUtil.isEmpty(textViewBottomLabel.getText())) {

			textViewBottomLabel.setVisibility(View.VISIBLE);
			pagerProfileView.findViewById(R.id.chat_bottom_frame).setVisibility(View.GONE);
			pagerProfileView.findViewById(R.id.buttonGotoChat).setVisibility(View.GONE);
			pagerProfileView.findViewById(R.id.buttonPayForProfile).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the whole page from profilePerson. The placeholder photo must exist before the top bar
	 * and photo pager are built so the pager has one page. loadTopBar must come before
	 * defineProfilePhotoViewer, whose scroll listener reads the name. checkRestriction runs after
	 * the buttons get their listeners and may hide them.
	 */
	private void loadData(View profileView) throws Exception {

		boolean isPhotoSet = true;
		profileView.setVisibility(View.VISIBLE);
		FrameLayout profileLayout = (FrameLayout) pagerProfileView.findViewById(R.id.profile_image_layout);

		if (profilePerson.getProfilePhotos() == null || profilePerson.getProfilePhotos().length == 0) {

			isPhotoSet = false;
			// A single photo with id -1 stands in for the missing photos; swipeProfilePhoto treats
			// it as the avatar case, and loadOtherProfilePhotos shows no strip for a one-entry
			// array.
			profilePerson.setProfilePhotos(FileUtil.toFileDataArray(new Long[] { -1L }));

			profileLayout.setBackgroundColor(profileActivity.getResources().getColor(R.color.profileAvatarBg));
		}

		loadTopBar(profileView, isPhotoSet);
		defineProfilePhotoViewer(profileView);

		profileView.findViewById(R.id.buttonGotoChat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ActivityUtil.getInstance().getMainActivity(), ChatActivity.class);
				// The profile is handed to the chat screen through the shared global params under
				// GlobalParams.PERSON, not as an intent extra.
				ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, profilePerson);
				profileActivity.startActivity(intent);
			}
		});

		profileView.findViewById(R.id.buttonPayForProfile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showGiftPaymentPopup();
			}
		});

		fillTables(profileView);

		if (StringUtil.isEmpty(profilePerson.getAboutMe()) == false) {

			TextView tv = (TextView) profileView.findViewById(R.id.profile_aboutme_value);
			tv.setText(profilePerson.getAboutMe());
		} else {

			profileView.findViewById(R.id.profile_aboutme_caption).setVisibility(View.GONE);
		}

		if (StringUtil.isEmpty(profilePerson.getAboutOpponent()) == false) {

			TextView tv = (TextView) profileView.findViewById(R.id.profile_looking_for_value);
			tv.setText(profilePerson.getAboutOpponent());
		} else {

			profileView.findViewById(R.id.profile_looking_for_caption).setVisibility(View.GONE);
		}

		LinearLayout travelLayout = (LinearLayout) profileView.findViewById(R.id.profile_travel_view);

		// The travel section is hidden when there is neither offer nor seeker; otherwise the
		// seeker entry is added first with 0 as the type argument and the offer second with 1.
		if (profilePerson.getTravelOffer() == null && profilePerson.getTravelSeeker() == null) {
			travelLayout.setVisibility(View.GONE);
		} else {

			ImageView travelsImg = (ImageView) profileView.findViewById(R.id.profile_travels_icon);
			travelsImg.setColorFilter(profileActivity.getResources().getColor(R.color.tealColor));

			if (profilePerson.getTravelSeeker() != null) {

				View v = TravelListAdapter.getInstance().getView(ActivityUtil.getInstance().getMainActivity(), null, profilePerson.getTravelSeeker(), 0, true);
				travelLayout.addView(v);
			}

			if (profilePerson.getTravelOffer() != null) {

				View v = TravelListAdapter.getInstance().getView(ActivityUtil.getInstance().getMainActivity(), null, profilePerson.getTravelOffer(), 1, true);
				travelLayout.addView(v);
			}
		}

		View coordinatorLayout = profileView.findViewById(R.id.profile_coordinator_layout);
		coordinatorLayout.setVisibility(View.VISIBLE);

		// Called after the chat and pay buttons get their listeners, because it may hide both.
		checkRestriction();

		addProfileExt(profileView);

		// Thumbnails are loaded before the slide show is set up, and both rely on imageViewPager
		// from defineProfilePhotoViewer.
		loadOtherProfilePhotos(profileView);
		loadSlideShow(profileView);
	}

	/**
	 * Builds the dialog offering VIP or coins to reach this profile. For a VIP profile the VIP
	 * option is hidden and the coins title is used. Both options start their activity with the
	 * profile id and the shortened name, then close the dialog. Errors go to the exception
	 * handler.
	 */
	private void showGiftPaymentPopup() {
		try {

			LayoutInflater inflater = profileActivity.getLayoutInflater();
			View view = inflater.inflate(R.layout.payment_other_profile_view, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(profileActivity);
			alertDialogBuilder.setNegativeButton(StringUtil.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});

			TextView textViewTitle = (TextView) view.findViewById(R.id.payment_otherprofile_all_title);
			// The name is cut to 20 characters before it goes into the title and the intent
			// extras.
			String name = StringUtil.cut(profilePerson.getName(), 20, true);
			View vipView = view.findViewById(R.id.payment_otherprofile_vip_wrapper);
			View coinsView = view.findViewById(R.id.payment_otherprofile_coins_wrapper);

			ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.payment_otherprofile_photo);

			if (profilePerson.isVipMember()) {

				vipView.setVisibility(View.GONE);
				textViewTitle.setText(Html.fromHtml(StringUtil.getString(R.string.payment_otherprofile_coins_title, new Object[] { name })));
			} else {

				vipView.setVisibility(View.VISIBLE);
				textViewTitle.setText(Html.fromHtml(StringUtil.getString(R.string.payment_otherprofile_all_title, new Object[] { name })));
			}

			vipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(profileActivity.getApplicationContext(), VipActivity.class);
					intent.putExtra(GlobalParams.PROFILE_ID, profilePerson.getId());
					intent.putExtra(GlobalParams.NAME, name);
					profileActivity.startActivity(intent);

					if (giftPaymentDialog != null) {
						giftPaymentDialog.dismiss();
					}
				}
			});

			coinsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(profileActivity.getApplicationContext(), TopUpCoinsActivity.class);
					intent.putExtra(GlobalParams.PROFILE_ID, profilePerson.getId());
					intent.putExtra(GlobalParams.NAME, name);
					profileActivity.startActivity(intent);

					if (giftPaymentDialog != null) {
						giftPaymentDialog.dismiss();
					}
				}
			});

			// A separate Person holding only the id, first photo id, avatar id and sex is used for
			// the picture, so it always shows the first photo rather than the id swipeProfilePhoto
			// last set on profilePerson.
			Person person = new Person();
			if ((profilePerson.getProfilePhotos() != null) && (profilePerson.getProfilePhotos().length > 0)) {
				person.setProfilePhotoId(profilePerson.getProfilePhotos()[0].getId());
			}
			person.setId(profilePerson.getId());
			person.setAvatarId(profilePerson.getAvatarId());
			person.setSex(profilePerson.getSex());

			ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().getImageUtil().downloadImage(person, "smallImage=true", imageViewPhoto, "circle");
			alertDialogBuilder.setView(view);

			// The dialog is only created and shown while the activity is not finishing; otherwise
			// giftPaymentDialog keeps its old value.
			if (!profileActivity.isFinishing()) {
				giftPaymentDialog = alertDialogBuilder.create();
				giftPaymentDialog.show();
			}

		} catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}

	}

	private void loadSlideShow(View profileView) {

		if (profilePerson.getProfilePhotos() == null) {
			return;
		}

		// The slide show is given the photo pager, the number of photos (1 when only the
		// placeholder exists) and its play control; no reference to it is kept here.
		new PhotoSlideShow(profileActivity, imageViewPager, profilePerson.getProfilePhotos().length, (FrameLayout) profileView.findViewById(R.id.slide_show_play));
	}

	/**
	 * Builds a strip of round thumbnails when the profile has more than one photo, including the
	 * one shown first. Each thumbnail is tagged with its index and added to the layout only after
	 * its image loads, so the strip order follows load completion. Clicking a thumbnail moves the
	 * photo pager to the tagged index. The index counts only entries whose id is not null.
	 */
	private void loadOtherProfilePhotos(View profileView) {
		try {

			final View profileOtherPhotosView = profileView.findViewById(R.id.profile_other_photos_scroll);
			final LinearLayout otherPhotosLayout = (LinearLayout) profileView.findViewById(R.id.profile_other_photos_layout);

			if ((profilePerson.getProfilePhotos() != null) && (profilePerson.getProfilePhotos().length > 1)) {

				int otherPhotosWidth = ScreenUtil.getPixel(profileActivity, 75);
				int otherPhotosHeight = ScreenUtil.getPixel(profileActivity, 75);
				int otherPhotosMargins = ScreenUtil.getPixel(profileActivity, 5);

				int imageIndex = 0;
				for (FileData fileData : profilePerson.getProfilePhotos()) {
					if (fileData.getId() == null) {
						continue;
					}

					final ImageViewObserver imageView = new ImageViewObserver(profileActivity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(otherPhotosWidth, otherPhotosHeight);
					layoutParams.setMargins(otherPhotosMargins, 0, 0, 0);
					imageView.setTag(R.id.profile_other_photos_layout, imageIndex);

					imageView.setLayoutParams(layoutParams);
					imageView.setImageChangeListener(new ImageViewObserver.OnImageChangeListener() {

						@Override
						public void imageLoaded(Bitmap bitmap) {

							int oldVisibility = profileOtherPhotosView.getVisibility();
							// The strip stays hidden until the first thumbnail has loaded.
							if (oldVisibility == View.GONE) {
								profileOtherPhotosView.setVisibility(View.VISIBLE);
							}

							imageView.setBackground(profileActivity.getResources().getDrawable(R.drawable.round_profile_page_img));

							otherPhotosLayout.addView(imageView);

							imageView.startAnimation(AnimationUtils.loadAnimation(profileActivity.getApplicationContext(), R.anim.profile_other_photos_slide_up));

							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									imageViewPager.setCurrentItem((int) v.getTag(R.id.profile_other_photos_layout));

								}
							});
						}

					});
					// Thumbnails are requested by file id with the smallImage=true parameter and
					// the "circle" option.
					String photoUrl = CommonUtil.getBaseUrl() + "/image?fileId=" + fileData.getId() + "&smallImage=true";
					ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(photoUrl, imageView, "circle");

					imageIndex++;
				}
			}

		} catch (Exception ex) {

			ExceptionHandler.getInstance().handle(ex);
		}
	}

	/**
	 * Fills the verification, gifts, block/report and score parts. The verification caption and
	 * both badges are hidden first and then shown per VERIFIED value; the divider is hidden only
	 * when neither value is verified.
	 */
	private void addProfileExt(View profileView) throws Exception {

		profileView.findViewById(R.id.profile_verification_caption).setVisibility(View.GONE);
		profileView.findViewById(R.id.verify_photo_layout).setVisibility(View.GONE);
		profileView.findViewById(R.id.verify_phone_layout).setVisibility(View.GONE);

		if (VerifyTypes.VERIFIED.equals(profilePerson.getPhotoVerified()) || VerifyTypes.VERIFIED.equals(profilePerson.getPhoneVerified())) {

			profileView.findViewById(R.id.profile_verification_caption).setVisibility(View.VISIBLE);

			if (VerifyTypes.VERIFIED.equals(profilePerson.getPhotoVerified())) {
				profileView.findViewById(R.id.verify_photo_layout).setVisibility(View.VISIBLE);
			}

			if (VerifyTypes.VERIFIED.equals(profilePerson.getPhoneVerified())) {
				profileView.findViewById(R.id.verify_phone_layout).setVisibility(View.VISIBLE);
			}

		} else {
			profileView.findViewById(R.id.profile_verification_div).setVisibility(View.GONE);
		}

		View.OnClickListener giftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProfileGift(profileActivity, getProfileId()).showSendGiftDialog();
			}
		};

		ImageView sendGiftIcon = (ImageView) profileView.findViewById(R.id.send_gift_icon);
		sendGiftIcon.setOnClickListener(giftListener);

		LinearLayout giftsLayout = (LinearLayout) profileView.findViewById(R.id.profile_gifts_layout);
		// Gifts come as a comma-separated list of file names loaded from the gifts image path;
		// when there are any, the send-gift icon's left margin is set to 0.
		if (StringUtil.isEmpty(profilePerson.getGifts()) == false) {

			String[] gifts = profilePerson.getGifts().split(",");

			LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) sendGiftIcon.getLayoutParams();
			iconParams.leftMargin = ScreenUtil.getPixel(profileActivity, 0);
			sendGiftIcon.setLayoutParams(iconParams);

			for (String gift : gifts) {

				// Checked for each gift, so views stop being added once the activity starts
				// finishing.
				if (profileActivity != null && !profileActivity.isFinishing()) {

					GifImageView giftView = new GifImageView(profileActivity);
					giftView.setId(CommonUtil.getNextCompId());

					// animated gifts are loaded as gif, the rest as plain bitmaps
					if (gift != null && gift.contains(".gif")) {
						ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImageAsGif(CommonUtil.getBaseUrl() + "/img/gifts/" + gift, giftView);
					} else {
						ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(CommonUtil.getBaseUrl() + "/img/gifts/" + gift, giftView, "loadAsBitmap");
					}

					int giftSize = ScreenUtil.getPixel(profileActivity, 60);
					LinearLayout.LayoutParams giftParams = new LinearLayout.LayoutParams(giftSize, giftSize);
					giftParams.setMargins(ScreenUtil.getPixel(profileActivity, 15), 0, 0, 0);
					giftParams.gravity = Gravity.CENTER;
					giftView.setLayoutParams(giftParams);
					giftsLayout.addView(giftView);
				}
			}
		}

		AppCompatButton blockButton = (AppCompatButton) profileView.findViewById(R.id.profile_block_btn);
		AppCompatButton reportButton = (AppCompatButton) profileView.findViewById(R.id.profile_report_abuse_btn);

		// The block state is captured when the page is built, so the button acts on that state:
		// unblock directly, or ask for confirmation before blocking.
		final boolean iBlocked = profilePerson.getRelation() != null && profilePerson.getRelation().isiBlocked();
		if (iBlocked) {
			blockButton.setText(StringUtil.getString(R.string.profile_menu_unblock));
		}

		blockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (iBlocked) {
					ProfileMenu.getInstance().blockProfile(getProfileId(), false, null);
				} else {
					InfoDialog.getInstance().showConfirmBlockDialog(UserData.getInstance().getUser().getId(), getProfileId(), null);
				}
			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProfileReport(profileActivity, getProfileId()).showReportAbuseDialog("PR");
			}
		});

		addScore(profileView);
	}

	/**
	 * Turns the score text into like and dislike counts and a percentage, then animates the ring
	 * from 0 up to it. With "L12,D3" that is 12 * 100 / 15 = 80 percent; with one like and two
	 * dislikes, integer division gives 33. Entries not starting with L or D are ignored, and a
	 * repeated letter keeps the last value. A count that is not a number makes Integer.parseInt
	 * throw, and the exception leaves addScore through loadData.
	 */
	private void addScore(View profileView) {

		final CircularProgressBar profileScoreBar = (CircularProgressBar) profileView.findViewById(R.id.profile_score_bar);
		TextView scoreText = (TextView) profileView.findViewById(R.id.profile_score_text);
		LinearLayout scoreValueLayout = (LinearLayout) profileView.findViewById(R.id.profile_score_value_layout);

		// score comes as e.g. "L12,D3" (likes, dislikes)
		int likes = 0;
		int dislikes = 0;
		if (StringUtil.isEmpty(profilePerson.getScore()) == false) {

			String[] scores = profilePerson.getScore().split(",");
			for (String score : scores) {
				if (score.startsWith("L")) {
					likes = Integer.parseInt(score.substring(1));
				} else if (score.startsWith("D")) {
					dislikes = Integer.parseInt(score.substring(1));
				}
			}
		}

		int total = likes + dislikes;
		int percent = 0;
		if (total > 0) {

			percent = likes * 100 / total;
			scoreText.setVisibility(View.GONE);
			scoreValueLayout.setVisibility(View.VISIBLE);

			TextView likeText = (TextView) profileView.findViewById(R.id.profile_score_like);
			TextView dislikeText = (TextView) profileView.findViewById(R.id.profile_score_dislike);
			likeText.setText(String.valueOf(likes));
			dislikeText.setText(String.valueOf(dislikes));

			ImageView thumbUp = (ImageView) profileView.findViewById(R.id.icon_thump_up);
			ImageView thumbDown = (ImageView) profileView.findViewById(R.id.icon_thump_down);
			thumbUp.setColorFilter(profileActivity.getResources().getColor(R.color.aluminum));
			thumbDown.setColorFilter(profileActivity.getResources().getColor(R.color.aluminum));
		} else {

			// With no votes the caption is hidden and the ring reads "0%"; the animation then runs
			// from 0 to 0.
			profileView.findViewById(R.id.profile_score_caption).setVisibility(View.GONE);
			profileScoreBar.setTitle("0%");
		}

		profileScoreBar.animateProgressTo(0, percent, new CircularProgressBar.ProgressAnimationListener() {

			@Override
			public void onAnimationProgress(int progress) {
				// The ring's title follows each animation step, so it ends at the final
				// percentage.
				profileScoreBar.setTitle(progress + "%");
			}

			@Override
			public void onAnimationFinish() {

			}

			@Override
			public void onAnimationStart() {

			}
		});
	}

	@Override
	public String onPreExecute(MainActivity activity, int actionType, Object... params) throws Exception {

		if (actionType == RemoteActionTypes.LOAD_PROFILE_DATA) {
			return StringUtil.getString(R.string.server_profile_load) + "?profileId=" + params[0];
		}

		return null;
	}

	@Override
	public void onPostExecute(MainActivity activity, int actionType, RemoteResult result) throws Exception {

		if (actionType == RemoteActionTypes.LOAD_PROFILE_DATA) {

			if (result.isSuccessful()) {

				profilePerson = JSONToModel.getInstance().toPeople(result.getJson())[0];
				if (profilePerson != null) {
					loadData(pagerProfileView);
				}
			} else {
				profileActivity.finish();
			}
		}
	}
}
