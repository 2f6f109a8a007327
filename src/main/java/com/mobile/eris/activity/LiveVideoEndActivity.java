/*
 * Shows a summary once a live video has ended, built from tagged text passed as the DATA and MSG
 * intent extras. showLiveEndInfo reads the booking id, the duration, three counts and three viewer
 * lists from those tags. It fills one horizontal row per non-empty list through addViewerItems and
 * hides the sections whose lists are empty. It then adds the broadcaster's details from the
 * "BROADCAST" entry in the shared CallbackTask owner map. Any exception along this path is
 * reported, and the screen keeps whatever was filled in before the exception.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.broadcast.BroadcastAnnouncement;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveVideoEndActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		try {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_live_video_end);

	       // getExtras() must be non-null; otherwise the catch reports the failure and the screen
	       // stays at its bare layout.
	       String data = getIntent().getExtras().getString("DATA");
	       String msg = getIntent().getExtras().getString("MSG");

	       // With empty DATA, nothing is filled in, so the layout shows its default contents.
	       if(!AppUtils.isEmpty(data)){
	    	   showLiveEndInfo(data, msg);
	       }

		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	/**
	 * Adds one inflated card per viewer to layOut, in list order. An exception stops the loop, and
	 * the cards already added remain.
	 */
	public final void addViewerItems( LinearLayout layOut,  ArrayList<ChatMessage2> viewers, MainActivity mainActivity) {
		try {
			for(ChatMessage2 fromViewer : viewers){
				View viewGroup = getLayoutInflater().inflate(R.layout.broadcast_viewers_grid_item, null);
				TextView pName = (TextView) viewGroup.findViewById(R.id.broadcast_profile_name);
				TextView pAddress = (TextView) viewGroup.findViewById(R.id.broadcast_profile_location);
				ImageView pImage = (ImageView) viewGroup.findViewById(R.id.broadcast_profile_image);

				// The name is truncated to 30 characters before the age is appended, so the age is
				// never cut off.
				pName.setText(AppUtils.truncate(30, fromViewer.getName(), true));

				if(fromViewer.getAge() != null){
					pName.setText(pName.getText() + ", " + fromViewer.getAge());
				}

				// The location line is shown only when both the city and the country are
				// non-empty; only the city is truncated.
				if(AppUtils.isEmpty(fromViewer.getCity()) || AppUtils.isEmpty(fromViewer.getCountry())){
					pAddress.setVisibility(View.GONE);
				} else {
					pAddress.setVisibility(View.VISIBLE);
					pAddress.setText(AppUtils.truncate(30, fromViewer.getCity(), true) + ", " + fromViewer.getCountry());
				}

				pName.setTextColor( this.getResources().getColor(R.color.black) );
				pAddress.setTextColor( this.getResources().getColor(R.color.black) );



				// The image URL puts the viewer's file, avatar, person and sex values into query
				// parameters on the stored base URL and asks for a small, circular image.
				String profileImageUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + fromViewer.getFileId() + "&avatarId=" + fromViewer.getAvatarId() + "&personId=" + fromViewer.getPersonId()
						+ "&sex=" + fromViewer.getSex() + "&" + "smallImage=true" + "&" + "circle=true";

				((ImageLoader)MainActivity.components.context)
				.loadImage(
						profileImageUrl, 
						pImage, 
						"circle");

				// Tapping a card passes the viewer itself to the click listener with code 6.
				viewGroup.setOnClickListener(new ActivityClickListener(this, fromViewer, 6));

				layOut.addView(viewGroup);
			}
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	public final void showLiveEndInfo( String json,  String liveEndMessage) {
		try {
			// Without a "<bsid>" tag nothing below runs. A non-numeric id makes parseLong throw,
			// and the catch reports it.
			String bId = AppUtils.extractTag(json, "<bsid>");

			if(!AppUtils.isEmpty(bId)){
				Long bookingId = Long.parseLong(bId);
				MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;

				// A Booking that carries only the id is enough to build the profile image URL.
				Booking booking = new Booking();
				booking.setBookingId(bookingId);
				ImageView ownerImageView =  (ImageView)findViewById(R.id.live_end_profile_photo);
				String op = "loadAsBitmap";
				String op1 = "profilePage";
				// The screen width and 205 dp converted to pixels are passed as strings, together
				// with op and op1, in the options array.
				int x = AppUtils.getScreenSize(this).x;
				int J = AppUtils.dpToPx(this, 205);
				com.mobile.eris.activity.ImageLoader.getInstance()
				.loadWithOptions(com.mobile.eris.activity.ImageLoader.buildProfileImageUrl(booking, ""), ownerImageView, new String[] { op, op1,  String.valueOf(x), String.valueOf(J) });

				findViewById(R.id.live_end_transparent_layout).setOnClickListener(new ActivityClickListener(this, bookingId, 5));
				findViewById(R.id.live_end_close_icon).setOnClickListener(new ActivityActionClickListener(this, 5));

				String lastedTimeStr = "";
				TextView lastedTime = (TextView)findViewById(R.id.live_end_lasted_time);
				// The duration comes from the separate MSG text and is treated as milliseconds.
				// For example, 3725000 gives s = 3725 % 60 = 5, m = 62 % 60 = 2 and h = 1, so the
				// text is "1 h 2 m ". Seconds appear only when minutes are zero, hours wrap at 24,
				// and a duration under one second leaves the string empty.
				String endTimeStr = AppUtils.extractTag(liveEndMessage, "<time>");
				if(!AppUtils.isEmpty(endTimeStr)){
					long endTime = Long.parseLong(endTimeStr);

					int s =  (int)(endTime / 1000) % 60;
					int m = (int)((endTime / (1000*60)) % 60);
					int h = (int)((endTime / (1000*60*60)) % 24);
					String timeStr = "";
					if(h > 0){
						timeStr  += (h + " h ");
					}

					if(m > 0){
						timeStr += (m + " m ");
					}

					if(s > 0 && m == 0){
						timeStr += (s + " s ");
					}
					lastedTimeStr = AppUtils.getString(R.string.live_end_lasted_time, " " + timeStr);
					lastedTime.setText(lastedTimeStr);

				}else {
					lastedTime.setVisibility(View.GONE);
				}

				TextView diamondCount = (TextView)findViewById(R.id.live_end_diamond_count);
				TextView loversCount = (TextView)findViewById(R.id.live_end_lover_count);
				TextView viewerCount = (TextView)findViewById(R.id.live_end_viewer_count);
				String bdc = AppUtils.extractTag(json, "<bdc>");
				String blc = AppUtils.extractTag(json, "<blc>");
				String bvc = AppUtils.extractTag(json, "<bvc>");

				// Each count replaces the layout's default text only when its tag is present.
				if(!AppUtils.isEmpty(bdc)) diamondCount.setText(bdc);
				if(!AppUtils.isEmpty(blc)) loversCount.setText(blc);
				if(!AppUtils.isEmpty(bvc)) viewerCount.setText(bvc);

				String diamonds = AppUtils.extractTag(json, "<diamonds>");
				String lovers = AppUtils.extractTag(json, "<lovers>");
				String viewers = AppUtils.extractTag(json, "<viewers>");

				ArrayList<ChatMessage2> diamondList = BroadcastAnnouncement.parseViewers(diamonds);
				ArrayList<ChatMessage2> loversList = BroadcastAnnouncement.parseViewers(lovers);
				ArrayList<ChatMessage2> viewersList = BroadcastAnnouncement.parseViewers(viewers);

				LinearLayout viewersLayout = (LinearLayout)findViewById(R.id.live_end_viewers_layout);
				LinearLayout loversLayout = (LinearLayout)findViewById(R.id.live_end_lovers_layout);
				LinearLayout diamondLayout = (LinearLayout)findViewById(R.id.live_end_diamond_layout);

				LinearLayout diamondContainer = (LinearLayout)findViewById(R.id.live_end_diamond_layout_scroll);
				LinearLayout loversContainer = (LinearLayout)findViewById(R.id.live_end_lovers_layout_scroll);
				LinearLayout viewersContainer = (LinearLayout)findViewById(R.id.live_end_viewers_layout_scroll);

				// An empty parsed list hides its whole section, including its heading layout,
				// rather than leaving an empty scroll row.
				if(!CollectionUtils.isEmpty(diamondList)){
					addViewerItems(diamondContainer, diamondList, mainActivity);
				} else {
					diamondLayout.setVisibility(View.GONE);
				}

				if(!CollectionUtils.isEmpty(loversList)){
					addViewerItems(loversContainer, loversList, mainActivity);
				} else {
					loversLayout.setVisibility(View.GONE);
				}

				if(!CollectionUtils.isEmpty(viewersList)){
					addViewerItems(viewersContainer, viewersList, mainActivity);
				} else {
					viewersLayout.setVisibility(View.GONE);
				}

				showBroadcasterInfo(mainActivity);
			}
		} catch (Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}


	public final void showBroadcasterInfo(MainActivity mainActivity) {
		// The owner object is cast to HashMap without a check. A ClassCastException here is not
		// caught in this method but by the catch in showLiveEndInfo.
		Object obj = ((HashMap) CallbackTask.getInstance().owner).get("BROADCAST");
		if(obj != null && obj instanceof Participant) {
			Participant participant = (Participant)obj;
			// The broadcaster section stays hidden unless the participant has a person with a
			// booking id.
			if(participant.getPerson() != null && participant.getPerson().getBookingId() != null) {
				ImageView ownerImageView =  (ImageView)findViewById(R.id.live_end_person_image);
				((ImageLoader)MainActivity.components.context)
				.loadProfileImage(
						participant.getPerson(), "smallImage=true",
						ownerImageView, "circle");

				TextView nameView = (TextView)findViewById(R.id.live_end_person_name);
				ViewHelper.applyTextFix(nameView);
				nameView.setText(AppUtils.formatNameWithAge(participant.getPerson().getName(), participant.getPerson().getAge(),  participant.getPerson().getStatus()));

				TextView locationView = (TextView)findViewById(R.id.live_end__person_location);
				locationView.setText(participant.getPerson().getNote() + ", " + participant.getPerson().getSubtitle());

				ImageView countryFlag = (ImageView)findViewById(R.id.live_end_person_flag);
				AppUtils.setCountryFlag(countryFlag, participant.getPerson().getRegion(), false);

				findViewById(R.id.live_end_person_layout).setVisibility(View.VISIBLE);
			}
		}
	}
}
