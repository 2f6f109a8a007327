/*
 * Collects in-app alerts per sender and kind, shows them as a banner that slides down inside the
 * current screen, and slides visible banners back up. addToInsideNotifications turns a web socket
 * action code into a notification type and merges repeats into a queue of one-entry maps, each
 * keyed "profileId|type" with the value "name|count". showInsideNotification takes one such map,
 * fills the activity's notify_layout and records it in visibleLayouts. hideInsideNotification
 * later walks visibleLayouts and empties it. The notify* methods send action codes over the main
 * activity's web socket, using the same codes that addToInsideNotifications maps back to types.
 */
package com.mobile.eris.alert;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * InsideNotifier displays notifications on screen.
 */

public class InsideNotifier {


	/**
	 * Maps each banner view currently shown to the activity that owns it, so
	 * hideInsideNotification can post the slide-up animation to that activity's UI thread. Filled
	 * from UI-thread runnables in showInsideNotification and cleared by hideInsideNotification.
	 */
	Map<View, BaseActivity> visibleLayouts = new HashMap<View, BaseActivity>();

	MainActivity mainActivity;

	/**
	 * Pending banners; each element added by addToInsideNotifications is a single-entry map from
	 * "profileId|type" to "name|count". The LinkedBlockingQueue is unbounded, so add never blocks.
	 */
	BlockingQueue<Map<String, String>> notificationQueue;

	public static final int CHECK_NOTIFY_INTERVAL = 7000;

	/**
	 * Only the queue is created here; mainActivity is kept for converting dp values to pixels when
	 * a banner is animated.
	 */
	public InsideNotifier(MainActivity mainActivity) {

		this.mainActivity = mainActivity;

		notificationQueue = new LinkedBlockingQueue<Map<String, String>>();

	}

	/**
	 * Sends status code 42, which addToInsideNotifications maps to TYPE_MEETING, to the given
	 * profile with an empty message; nothing is sent when the signed-in user is an admin. The
	 * other notify* methods follow the same pattern with codes 44, 46, 48 and 52.
	 */
	public void notifyMeeting(Long profileId) {

		if (!UserData.getInstance().getUser().isAdmin()){

			ActivityUtil.getInstance().getMainActivity()
					.getWebSocket().sendStatus(profileId, "",
							42);

		}

	}


	public void notifyGift(Long profileId) {

		if (!UserData.getInstance().getUser().isAdmin()){

			ActivityUtil.getInstance().getMainActivity()
					.getWebSocket().sendStatus(profileId, "",
							44);

		}

	}

	public void notifyInterest(Long profileId) {


		if (!UserData.getInstance().getUser().isAdmin()){

			ActivityUtil.getInstance().getMainActivity()
					.getWebSocket().sendStatus(profileId, "",
							46);

		}

	}

	public void notifyComment(Long profileId) {


		if (!UserData.getInstance().getUser().isAdmin()){

			ActivityUtil.getInstance().getMainActivity()
					.getWebSocket().sendStatus(profileId, "",
							48);

		}

	}

	public void notifyPhotoLike(Long profileId) {


		if (!UserData.getInstance().getUser().isAdmin()){

			ActivityUtil.getInstance().getMainActivity()
					.getWebSocket().sendStatus(profileId, "",
							52);

		}

	}

	/**
	 * Synchronized so two callers cannot both miss an existing entry for the same key and enqueue
	 * duplicates. Example: two calls for profile 7 with code 44 first enqueue a map with key "7|"
	 * + TYPE_GIFT and value "Ann|1", then update that same map to "Ann|2"; the name from the first
	 * call is kept.
	 */
	public synchronized void addToInsideNotifications(final Long profileId,
			final String fromName, int action) {
		try {

			// Only the exact string "false" turns inside alerts off; any other value, including
			// null, leaves them on.
			if ("false"
					.equals(ActivityUtil.getInstance()
							.getMainActivity().getDelegator().getAppStorage()
							.get(AppStorageTypes.NOTIFY_INSIDE_ALERTS))) {

				return;
			}

			// Map the web socket action code to a notification type
			String type = null;
			// Codes 47, 41, 0 and 100 all count as chat messages, so they share one counter per
			// sender.
			if (action == 47
					|| action == 41
					|| action == 0
					|| action == 100) {
				type = GlobalParams.TYPE_MESSAGE;

			} else if (action == 42) {
				type = GlobalParams.TYPE_MEETING;
			} else if (action == 44) {
				type = GlobalParams.TYPE_GIFT;
			} else if (action == 46) {
				type = GlobalParams.TYPE_INTEREST;
			} else if (action == 48) {
				type = GlobalParams.TYPE_COMMENT;
			} else if (action == 52) {
				type = GlobalParams.TYPE_PHOTO_LIKE;
			} else if (action == 50) {
				type = GlobalParams.TYPE_VISITOR;
			}

			// Codes with no type are dropped without queuing anything.
			if (type == null) {
				return;
			}

			Map<String, String> insideNotifierInfo = null;

			String key = profileId + "|" + type;

			// Linear scan; a map holding this key means this sender and type are already waiting.
			for (Map<String, String> map : notificationQueue) {

				if (map.get(key) != null) {

					insideNotifierInfo = map;
					break;
				}
			}

			if (insideNotifierInfo == null) {

				insideNotifierInfo = new HashMap<String, String>();
				insideNotifierInfo.put(key, fromName + "|1");
				// A new sender/type pair goes to the tail with a count of 1.
				notificationQueue.add(insideNotifierInfo);

			} else {

				String value = insideNotifierInfo.get(key);

				// Splits on a literal pipe; index 0 is the name and index 1 the count.
				String[] keyContent = value.split("\\|");

				String name = keyContent[0];
				String count = keyContent[1];

				// The map object is already in the queue, so updating it in place changes the
				// queued entry without moving it.
				insideNotifierInfo.put(key, name + "|"
						+ (Integer.parseInt(count) + 1));


			}

		} catch (Throwable t) {

			// Errors, such as a count that is not a number, go to ExceptionHandler instead of
			// reaching the caller.
			ExceptionHandler.getInstance().handle(t);
		}

	}



	/**
	 * Slides every recorded banner up by its own height over 500 ms on the owning activity's UI
	 * thread, and sets it to GONE when the animation ends. notifierState.onHide runs once per
	 * banner, right after that banner's animation starts, or once directly when nothing is
	 * visible, so the banner may still be on screen when it fires.
	 */
	public void hideInsideNotification(final NotifierState notifierState) {

		if (visibleLayouts != null && visibleLayouts.size() > 0) {

			for (final View view : visibleLayouts.keySet()) {

				if (view != null) {

					// The runnable captures view, so clearing visibleLayouts below does not affect
					// animations that are still pending.
					visibleLayouts.get(view).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							TranslateAnimation slideUp = new TranslateAnimation(
									0, 0, 0, -view.getHeight());

							slideUp.setDuration(500);
							// With fillAfter false the view snaps back when the animation
							// finishes; setting GONE in onAnimationEnd is what keeps it hidden.
							slideUp.setFillAfter(false);

							slideUp.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									view.setVisibility(View.GONE);

								}
							});

							view.startAnimation(slideUp);

							notifierState.onHide();

						}
					});

				}

			}

			// Cleared right after the runnables are posted, so a second call before they run finds
			// nothing and just calls onHide.
			visibleLayouts.clear();

		} else {

			notifierState.onHide();
		}

	}

	/**
	 * Shows the first entry of map as a banner in the current activity, unless there is no current
	 * activity or it is LiveVideoBroadcastActivity. Example: key "7|" + TYPE_GIFT with value
	 * "Ann|2" shows Ann, "+2" and the gift icon. All view work runs on the UI thread, and any
	 * parse or view error goes to ExceptionHandler.
	 */
	public void showInsideNotification(final Map<String, String> map) {

			final BaseActivity currentActivity = ActivityStateManager
					.getInstance().getCurrentActivity();

			if (currentActivity != null
					&& (!(currentActivity.getClass().getName()
							.equals(LiveVideoBroadcastActivity.class.getName())))
				) {
				currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {

							// Fill Notification

							String[] keyParts = map.keySet().toArray()[0]
									.toString().split("\\|");

							String[] keyValues = map.values().toArray()[0]
									.toString().split("\\|");

							// An empty profile id or count stops here, before parsing would throw.
							if (StringUtil.isEmpty(keyParts[0])
									|| StringUtil.isEmpty(keyValues[1])) {
								return;
							}

							final Long fromProfileId = Long
									.parseLong(keyParts[0]);
							final String type = keyParts[1];
							String from = keyValues[0];
							Integer count = Integer.parseInt(keyValues[1]);


							// Looked up again on the UI thread; the banner and its click targets
							// use this activity, which may differ from the one the runnable was
							// posted to.
							final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();


							View layout =currentActivity.findViewById(R.id.notify_layout);

							// An activity without a notify_layout view shows nothing and is not
							// recorded.
							if (layout != null) {


								final View notifyLayout = layout;

								ImageView imgView = (ImageView) notifyLayout
										.findViewById(R.id.notify_profile_img);

								ImageView publicImgView = (ImageView) notifyLayout
										.findViewById(R.id.notify_action_img);

								TextView tvFromName = (TextView) notifyLayout
										.findViewById(R.id.notify_profile_name);

								TextView tvNotifyCount = (TextView) notifyLayout
										.findViewById(R.id.notify_action_count);

								Person person = new Person();
								person.setId(fromProfileId);
								// Loads the sender's small picture into the profile image view,
								// passing the "circle" option.
								ActivityUtil.getInstance()
										.getMainActivity().getDelegator()
										.getClient()
										.downloadImage(person, "smallImage=true", imgView, "circle");

								if (from != null) {

									// The name is shortened with StringUtil.cut using a limit of 8
									// before display.
									from = StringUtil.cut(from, 8, true);

									tvFromName.setText(from);
								} else {
									tvFromName.setText(null);
								}

								tvNotifyCount.setText("+" + count);

								if (type.equals(GlobalParams.TYPE_MESSAGE)) {
									publicImgView
											.setImageResource(R.drawable.icon_msg);

								} else if (type
										.equals(GlobalParams.TYPE_MEETING)) {
									publicImgView
											.setImageResource(R.drawable.icon_meeting);
								} else if (type
										.equals(GlobalParams.TYPE_VISITOR)) {
									publicImgView
											.setImageResource(R.drawable.icon_visitors);
								} else if (type.equals(GlobalParams.TYPE_GIFT)) {
									publicImgView
											.setImageResource(R.drawable.icon_gift);
								} else if (type
										.equals(GlobalParams.TYPE_INTEREST)) {
									publicImgView
											.setImageResource(R.drawable.icon_heart);
								} else if (type
										.equals(GlobalParams.TYPE_COMMENT)) {
									publicImgView
											.setImageResource(R.drawable.icon_comment);
								} else if (type
										.equals(GlobalParams.TYPE_PHOTO_LIKE)) {
									publicImgView
											.setImageResource(R.drawable.icon_thump_up);
								}

								// A message banner opens the chat with the sender. Every other
								// type opens the sender's profile, unless the sender is an admin,
								// in which case the tap does nothing.
								View.OnClickListener listener;

								if (GlobalParams.TYPE_MESSAGE.equals(type)) {

									listener = new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											Intent intent = new Intent(
													currentActivity,
													ChatActivity.class);
											intent.putExtra(
													GlobalParams.PROFILE_ID,
													fromProfileId);
											intent.putExtra(
													GlobalParams.SOURCE,
													"NOTIFIER");
											currentActivity
													.startActivity(intent);

										}
									};

								} else {

									listener = new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (!CommonUtil
													.isAdmin(fromProfileId)) {

												Intent intent = new Intent(
														currentActivity,
														ProfileActivity.class);
												intent.putExtra(
														GlobalParams.PROFILE_ID,
														fromProfileId);
												currentActivity
														.startActivity(intent);
											}

										}
									};
								}

								// The same listener goes on the container and all four children,
								// so a tap anywhere on the banner behaves the same.
								notifyLayout.setOnClickListener(listener);
								imgView.setOnClickListener(listener);
								publicImgView.setOnClickListener(listener);
								tvFromName.setOnClickListener(listener);
								tvNotifyCount.setOnClickListener(listener);

								// Show Notification

								int animation = 500;
								int margin = ScreenUtil.getPixel(mainActivity,
										40);

								// The banner starts 33 dp above its slot and the animation moves
								// it down 40 dp, ending at +7 dp. finalMargin applies that same 7
								// dp as a real margin, so the view stays in place once the
								// animation is cleared.
								int hiddenMargin = ScreenUtil.getPixel(
										mainActivity, -33);
								int finalMargin = ScreenUtil.getPixel(
										mainActivity, 7);

								TranslateAnimation slideDownNotification = new TranslateAnimation(
										0, 0, 0, margin);
								slideDownNotification.setDuration(animation);
								slideDownNotification.setFillAfter(true);
								final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notifyLayout
										.getLayoutParams();
								// The margin is applied before the view becomes visible, so it
								// appears from the hidden position.
								params.topMargin = hiddenMargin;
								notifyLayout.setVisibility(View.VISIBLE);

								slideDownNotification
										.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {

											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {

											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												// Clearing the fill-after animation and setting the
												// margin in the same step keeps the banner from
												// jumping: the translation is dropped while the
												// layout moves the view to the same spot.
												notifyLayout.clearAnimation();

												params.topMargin = finalMargin;
												notifyLayout.requestLayout();

											}
										});

								notifyLayout
										.startAnimation(slideDownNotification);

								// Recorded so hideInsideNotification can slide it away later.
								visibleLayouts.put(notifyLayout,
										currentActivity);
							}

						} catch (Throwable t) {
							ExceptionHandler.getInstance().handle(t);

						}

					}
				});

			}// end of is correct activity

	}

	/**
	 * Notification State Interface
	 */
	public interface NotifierState {
		/**
		 * Called by hideInsideNotification once hiding has started for a banner, or immediately
		 * when nothing was shown.
		 */
		void onHide();
	}

	/**
	 * Returns the same queue object that addToInsideNotifications appends to and merges into.
	 */
	public BlockingQueue<Map<String, String>> getNotificationQueue() {
		return notificationQueue;
	}

	/**
	 * After the queue is replaced, later merges only look at entries in the new queue.
	 */
	public void setNotificationQueue(
			BlockingQueue<Map<String, String>> notificationQueue) {
		this.notificationQueue = notificationQueue;
	}

}
