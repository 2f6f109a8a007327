/*
 * Routes callbacks from many screens through one handler class that implements a number of
 * callback interfaces. The `kind` value picks the branch inside the shared methods `openPicker`,
 * `onEmpty` and `onFileIdReady`, and it fixes the type that `target` is cast to. The other methods
 * cast `target` to a single type each, so a handler only works for the callbacks whose expected
 * target it was built with. Most methods catch failures, including a `ClassCastException` from a
 * mismatched target, and report them through `CrashReporter`. `onSelectionChanged`, `onEmpty`,
 * `onConfirm` and the default branch of `onFileIdReady` let exceptions reach the caller.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Profile;
import com.mobile.eris.social.SignUpListener;

import app.base2.ActionCallback;
import app.base2.SessionState;
import app.base2.UserSettings;
import app.broadcast.AnimationTask;
import app.call.CacheFileManager;
import app.call.MediaCallController;
import app.call.StringCallback;
import app.chat.image.FileIdCallback;
import app.error.ErrorCallback;
import app.drawing.SelectionListener;
import app.mediaedit.MediaClipList;
import app.storage.ImageLoader;
import app.ui.ActionClickListener2;
import app.ui.CallsGridController;
import app.ui.GiftListCallback;
import app.ui.ChatInputPanel;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.IntegrityChecker;

import java.io.File;

public final class ActivityActionHandler implements PickerCallback, FileIdCallback, SignUpListener, BitmapCallback, StringCallback, GiftListCallback, ActionCallback, SelectionListener, ErrorCallback {
	/**
	 * Cast differently in each callback. By `kind` the targets are: 0 ChatActivity, 1 an
	 * ActivityActionClickListener wrapping a GroupActivity, 2 LiveVideoBroadcastActivity, 3
	 * MapSnapshotSaver and 6 MediaCallActivity. Any other kind falls to the default branches,
	 * which expect a PhotoValidatorActivity, directly or inside an ActivityActionClickListener.
	 */
	public final Object target;
	public final int kind;

	public ActivityActionHandler(Object val, int def) {
		this.kind = def;
		this.target = val;
	}

	
	private final void onPauseStub() {
	}
	private final void onResumeStub(){
	}
	private final void onDestroyStub(){
	}
	private final void onStopStub(){
	}

	/**
	 * The recording timer is cancelled before leaving. With editing enabled, the clip list goes to
	 * TelbeLorEditActivity under "mediaInfo". Otherwise no editor is opened.
	 */
	public void onMediaPicked(final MediaClipList s) {
		int tt = TelbeLorPickerActivity.UNUSED_FLAGS;
		final TelbeLorPickerActivity ins = (TelbeLorPickerActivity)this.target;
		try {
			ins.cancelRecordingTimer();
			if (ins.mediaConfig.enabled) {
				Intent intent = new Intent(ins, TelbeLorEditActivity.class);
				intent.putExtra("mediaInfo", s);
				ins.startActivity(intent);
				UserSettings.getInstance().getClass();
				ins.overridePendingTransition(R.anim.activity_animate_diagonal_right_enter, R.anim.activity_animate_diagonal_right_exit);
			} else {
				ins.mediaConfig.overlayStyle.apiClient.getClass();
			}
			// Runs on both paths, so the picker closes whether or not the editor was started. When
			// the editor is started, the transition set just before applies to this switch.
			ins.finish();
		} catch (Exception ex) {
			CrashReporter.INSTANCE.reportSafely(ex, true);
		}
		
	}

	@Override
	public void accept(final String url) {
		try {
			// Passes the URL to the player's static setup together with the target. Any Throwable,
			// including a wrong target type, is reported instead of thrown.
			MediaPlayerActivity.setupVideo((MediaPlayerActivity) this.target, url);
		} catch (Throwable e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}

	@Override
	public void onSelectionChanged(final View drawView, final boolean animationMode) {
		 ActivityActionHandler ins = this;
			((TelbeLorEditClickListener)ins.target).activity.showPopup(drawView, animationMode);
	}

	@Override
	public void onError(Exception ex) {
	}

	@Override
	public void onBitmapReady(Bitmap bmp) {
		// The target must be an AnimationTask whose `payload` is an ImageViewObserver and whose
		// `extraTwo` is a ViewGroup. Both are made visible once the bitmap arrives.
		AnimationTask ins = (AnimationTask) this.target;
		try {
			((ImageViewObserver) ins.payload).setVisibility(View.VISIBLE);
			((ViewGroup) ins.extraTwo).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}

	}

	@Override
	public void onCancel() {
		try {
			((StoryDefinitionActivity) this.target).showMsg(AppUtils.getString(R.string.account_top_up_coins));
		} 
		catch (Exception e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
		
	}

	@Override
	public void onEmpty() {
		// Only kind 6 acts, by closing the call screen. Kinds 0 to 2 and every other value return
		// without doing anything.
		switch (this.kind) {
		case 0:
		case 1:
		case 2: 			
			return;
		case 6:
			((MediaCallActivity) this.target).finish();
			return;
		default:
			return;
		}
	}

	@Override
	public void openPicker() {
		switch(this.kind){
			case 0:
				try {
					CallbackTask instance = CallbackTask.getInstance();
					ChatActivity ins = (ChatActivity) this.target;
					
					instance.getClass();
					// Starts a media call for the chat's profile with the chat's pending query.
					CallbackTask.startMediaCall(ins.profile, ins.pendingQuery, false);
				} catch (Throwable e) {
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
			case 1:
				try {
					GroupActivity ins = (GroupActivity) ((ActivityActionClickListener)this.target).target;
					// The photo result comes back to GroupActivity with request code 3.
					ins.startActivityForResult( ins.uploader.buildPhotoIntent(false, false, false, true), 3);
					return;
				} catch (Throwable e) {
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
			case 2:
				LiveVideoBroadcastActivity ins = (LiveVideoBroadcastActivity) this.target;
				try {
	                // "media_projection" is the platform's media projection service name. The
	                // capture intent asks the user for screen-capture consent, and the answer
	                // returns with request code 20.
	                MediaProjectionManager mpm = (MediaProjectionManager) ins.getSystemService("media_projection");
	                ins.startActivityForResult(mpm.createScreenCaptureIntent(), 20);
					return;
				} catch (Throwable e) {
					// On this path the error message is also shown to the user, not only reported.
					ins.showToast(e.getMessage());
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
			case 6: 
				MediaCallActivity ins6 = (MediaCallActivity) this.target;
				try {
					// The layout is set first so that the later navigation bar, status bar and
					// profile-layout calls have views to work on.
					ins6.setContentView(R.layout.activity_media_call);
					ins6.mainActivity = (MainActivity)CallbackTask.getInstance().payload;
					// `getExtras()` is null when the intent carries no extras. The resulting
					// exception is caught below, shown as a toast and reported.
					ins6.callType = ins6.getIntent().getExtras().getString("CALL_TYPE");
					ins6.contact = (Booking) ins6.getIntent().getExtras().getSerializable("PERSON");
					ins6.finishing = false;
					// The controller receives the main activity (taken from the shared
					// CallbackTask payload) and this screen before the call starts.
					MediaCallController session = new MediaCallController();
					session.mainActivity = (MainActivity)CallbackTask.getInstance().payload;
					session.activity = ins6;
					ins6.callSession = session;
					// Stays null when no PERSON contact was passed, and `startCall` receives that
					// null.
					Long bookingId = null;
					if(ins6.contact != null)
						bookingId = ins6.contact.getBookingId();
					ins6.callSession.startCall(bookingId);
					ins6.notificationId = null;
					ins6.notifier = new CallsGridController();
					MediaCallActivity.updateNotification(ins6, false);
					ins6.changeNavigationBarColor(R.color.full_transparent);
					ins6.changeStatusBarColor(R.color.full_transparent);
					ins6.adjustProfileLayout();
				} catch (Throwable e) {
					ins6.showToast(e.getMessage());
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
			default:

				// The photo shot result returns to PhotoValidatorActivity with request code 9.
				ActivityActionClickListener listener = (ActivityActionClickListener) this.target;
				try {
					Intent intent = new Intent(((PhotoValidatorActivity)listener.target).getApplicationContext(), PhotoShotActivity.class);
					((PhotoValidatorActivity)listener.target).startActivityForResult(intent, 9);
					return;
				} catch (Throwable e) {
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
		}
	}

	@Override
	public void onConfirm() {
		int adder = StoryDefinitionActivity.DEFAULT_VALUE;
		StoryDefinitionActivity ins = (StoryDefinitionActivity)this.target;
		// No exception handling here, so a failed submit reaches the caller.
		ins.submitStory();
	}

	@Override
	public void onFileIdReady(Long fileId) {
		Object ins = this.target;
		switch(this.kind){
			case 3:
				LocationConfirmClickListener handler = ((MapSnapshotSaver) ins).parent;
				try {
					ChatInputPanel model = handler.model;
					// If the chat has no input panel, nothing is sent and the location screen
					// stays open.
					if(model != null) {
						// The selection is cleared first, so the snapshot is the only attachment
						// sent.
						model.attachmentHelper.selectedIds.clear();
						handler.model.attachmentHelper.selectedIds.add(fileId);
						// For latitude 41.0 and longitude 29.0 this sends "type=map<41.0,29.0>".
						// That is the type=map<lat,lng> form ChatGestureListener.onSingleTapUp
						// reads back from an image URL.
						handler.model.sendImages("type=map" + "<" + handler.activity.latitude + "," + handler.activity.longitude + ">", null, false, false);
						handler.activity.finish();
					}
				} catch (Exception e) {
					CrashReporter.INSTANCE.reportSafely(e, true);
				}
				return;
			default:
				int adder = PhotoValidatorActivity.defaultValue;
				PhotoValidatorActivity ins4 = (PhotoValidatorActivity) ins;
				// Any kind other than 3 treats the target as PhotoValidatorActivity and passes the
				// uploaded file id on.
				ins4.openVerificationUpdate(fileId);
				return;
		}

	}


	public void onMediaUpdated(final MediaClipList updatedList, final File file) {
		TelbeLorPickerActivity ins2 = (TelbeLorPickerActivity) this.target;
		try {
			ins2.cameraController.getClass();
			// Any output left by an earlier update is removed before `processVideo` writes to the
			// same cache path.
			File out = CacheFileManager.getCacheFile("telbelor_updated_video");
			if (out.exists()) out.delete();
			
			ins2.processVideo(updatedList, -1, file, out, false);
		} catch (Exception e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}


	@Override
	public void onGiftsLoaded(final Profile[] gift) {
		StickerActivity ins = (StickerActivity) this.target;
		try {
			// A null array adds nothing, and an empty one adds no rows.
			if(gift != null){
				LinearLayout listGroup2 = (LinearLayout)ins.findViewById(R.id.sticker_group_list);
				
				// Each profile becomes one row with a 50dp image, a bold title and a status area,
				// followed by a 2dp divider with a 10dp top margin.
				for(Profile profile : gift) {
					LinearLayout rowGroup = new LinearLayout(ins);
					LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);							
							gp.setMargins(0, AppUtils.dpToPx(ins, 5), 0, 0);
					rowGroup.setLayoutParams(gp);
					rowGroup.setOrientation(LinearLayout.HORIZONTAL);

					int imgSize = AppUtils.dpToPx(ins, 50);
					LinearLayout.LayoutParams imgProfileParams = new LinearLayout.LayoutParams(imgSize, imgSize);
					imgProfileParams.gravity = Gravity.CENTER_VERTICAL;

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(AppUtils.dpToPx(ins, 10), 0, 0, 0);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;

					RelativeLayout.LayoutParams imgStatusIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(ins, 40));
					imgStatusIconParams.setMargins(AppUtils.dpToPx(ins, 10), 0, 0, 0);
					imgStatusIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

					ImageView imageProfile = new ImageView(ins);
					imageProfile.setLayoutParams(imgProfileParams);    			
					imageProfile.setScaleType(ImageView.ScaleType.FIT_XY);
					// The profile's phone value is appended right after "/img" with no separator
					// added.
					String pictUrl = AppHelper.getStoredBaseUrl() + "/img" + profile.getPhone();
					ins.mainActivity.getClass();
					app.util.VersusSession serviceHub = MainActivity.serviceHub;
					((ImageLoader) serviceHub.mediaService).loadImage(pictUrl, imageProfile, "");
					
					TextView userName = new TextView(ins);
					userName.setLayoutParams(layoutParams);
					// The row title comes from the profile's email field, while ownership below is
					// tested against its name field.
					userName.setText(profile.getEmail());
					userName.setTextSize(AppUtils.pxToSp(ins, ins.getResources().getDimensionPixelSize(R.dimen.dynamic_title)));
					userName.setTypeface(null, Typeface.BOLD);    			

					RelativeLayout statusCntl = new RelativeLayout(ins);
					LinearLayout.LayoutParams statusCntlParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					statusCntlParms.gravity = Gravity.CENTER;
					statusCntl.setLayoutParams(statusCntlParms);
					ins.mainActivity.getClass();
					// The setting is read again for every row. Ownership is a test on the name
					// wrapped in commas. For example, codes "12,34," mark names "12" and "34" as
					// owned, but not "2".
					String codes = ((ImageLoader) serviceHub.settingsStore).getSetting("STICKER_GROUP_CODES");
					boolean own = false;
					
					if(codes != null && ("," + codes).contains("," + profile.getName() + ","))
						own = true;

					// Built even when the buy button is shown, because the button's listener
					// receives it together with the status container.
					ImageView imageOwn = new ImageView(ins);
					imageOwn.setLayoutParams(imgStatusIconParams);
					imageOwn.setImageResource(R.drawable.icon_ok);

					if(!own){
						Button buttonBuy = new Button(ins);
						buttonBuy.setLayoutParams(imgStatusIconParams);
						statusCntl.addView(buttonBuy);
	 					buttonBuy.setText(AppUtils.getString(R.string.sticker_get));
	 					buttonBuy.setBackground(ins.getDrawable(R.drawable.rounded_corners_nextmatch_greenbg));
	 					buttonBuy.setTextColor(ins.getResources().getColor(R.color.white));

						buttonBuy.setOnClickListener(new ActionClickListener2(18, profile, statusCntl, imageOwn, false));
					} 
					else
						statusCntl.addView(imageOwn);

					rowGroup.addView(imageProfile);
					rowGroup.addView(userName);
					rowGroup.addView(statusCntl);
					listGroup2.addView(rowGroup);

					// divider
					FrameLayout delcont2 = new FrameLayout(ins);
					LinearLayout.LayoutParams lpd2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(ins, 2));
					lpd2.setMargins(0, AppUtils.dpToPx(ins, 10), 0, 0);
					delcont2.setLayoutParams(lpd2);
					delcont2.addView(ins.getLayoutInflater().inflate(R.layout.item_divider, null));
					listGroup2.addView(delcont2);
				}
				
			}
		} catch (Throwable e) {
			// Rows added before a failure stay in the list.
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
	}


	public void login(final String mobile, final String phone, 
			final String email, final String token, final String time, 
			final String epochTime, final String code) {

		try {
			// The target must be a LoginActivity.
			LoginActivity activity = (LoginActivity) this.target;
			// Delegate to IntegrityChecker
			IntegrityChecker.INSTANCE.check(activity,
					SessionState.DEFAULT.settings.getApiKey(),
					mobile,
					false,
					new ImageLoader(this, mobile, phone, email, token, time, epochTime, code));
		} catch(Throwable ex) {
			CrashReporter.INSTANCE.reportSafely(ex, true);
		}
	}



}
