/*
 * Interprets gestures on the chat screen. `onDown` passes every touch to the presenter. A single
 * tap on an inline chat image opens a linked story, a map location or a full-screen gallery of the
 * chat's attachments, depending on the image URL. A long press toggles selection of the pressed
 * message. Flings are consumed and scrolls are not.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;

import app.base2.ActivityStack;
import app.base2.UserSettings;
import app.chat.image.ChatImageDrawable;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ChatGestureListener implements GestureDetector.OnGestureListener {
	public final ChatActivity activity;

	public ChatGestureListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		ChatActivity cata = this.activity;
		try {
			cata.presenter.recordTouch(e);
		} catch (Exception e2) {
			CrashReporter.INSTANCE.reportSafely(e2, true);
		}
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		int adder = ChatActivity.DEFAULT_VALUE;
		ChatActivity activity = this.activity;
		activity.getClass();
		try {
			// When the tap dismisses a tagged item, that is its only effect and nothing opens.
			if(activity.dismissTaggedItem(activity.anchorView)) {
				return false;
			}
			// Null when the tap lands on no image.
			final ChatImageDrawable drawable = activity.findTouchedDrawable(event, activity.anchorView);
			if(drawable == null) {
				return false;
			}
			String url = drawable.url;

			if(url != null && url.indexOf("storyPostId") != -1) {
				// The id is read between the first '<' after "storyPostId" and the next '>'. For
				// example "storyPostId<123>" gives "123". With no closing '>', substring throws,
				// and the exception is reported below.
				int startIndex = url.indexOf("<", url.indexOf("storyPostId"));

				if(startIndex != -1) {
					startIndex++;
					String storyIdText = url.substring(startIndex, url.indexOf(">", startIndex));
					String storyPostId = storyIdText;

					if(AppUtils.isNumeric(storyPostId)) {
						// Finish any open story screen
						StoryActivity storyActivity = ActivityStack.findActivityByClass(StoryActivity.class);
						if(storyActivity != null) {
							storyActivity.finish();
						}
						
						// Open the linked story
						Intent intent = new Intent(activity, StoryActivity.class);
						intent.putExtra("source", "external");
						intent.putExtra("storyPostId", Long.parseLong(storyPostId));
						activity.startActivity(intent);
						UserSettings.getInstance().getClass();
						activity.overridePendingTransition(
							R.anim.activity_animate_diagonal_right_enter, 
							R.anim.activity_animate_diagonal_right_exit);
						return true;
					}
				}
				// A story link without '<' or with a non-numeric id is still consumed, but no
				// screen opens.
				return true;
			}

			if(url != null && url.indexOf("type=map") != -1) {
				// Uses the first '<' and first '>' in the whole URL, so "type=map<41.0,29.0>"
				// gives latitude 41.0 and longitude 29.0. A value without a comma throws on
				// `parts[1]` and is reported.
				int mapStartIndex = url.indexOf("<") + 1;
				int mapEndIndex   = url.indexOf(">");

				String mapCoords = url.substring(mapStartIndex, mapEndIndex);
				String[] parts = mapCoords.split(",");

				double latitude  = Double.parseDouble(parts[0]);
				double longitude = Double.parseDouble(parts[1]);
				CallbackTask callbackTask = CallbackTask.getInstance();
				Double latitudeValue = latitude;
				Double longitudeValue = longitude;
				callbackTask.getClass();
				CallbackTask.openLocationMap(latitudeValue, longitudeValue);
				return true;
			}

			Intent intent = new Intent(ActivityStack.getTopActivity(), PhotoActivity.class);
			intent.putExtra("actionType", "ACTION_SHOW_ATTACHMENTS_FULLSCREEN");
			intent.putExtra("currentPhoto", drawable.fileId);

			// Carries the gallery to PhotoActivity through the shared data map under "PERSON",
			// using -1 as its booking id.
			Booking profile4 = new Booking();
			profile4.setBookingId(-1L);

			final List<Long> list = new ArrayList<Long>();
			// Keys are sorted ascending, and file ids are collected in key order and then
			// reversed. For keys {5:[a,b], 9:[c]} the result is [c,b,a].
			Long[] frames = (Long[]) activity.touchRegionsByKey.keySet().toArray(new Long[activity.touchRegionsByKey.size()]);
			Arrays.sort(frames);
			int o = 0; int length = frames.length;
			while (o < length) {
				Long frame = frames[o];
				final List<ChatImageDrawable> drawables = (List<ChatImageDrawable>) activity.touchRegionsByKey.get(frame);
				for (final ChatImageDrawable item : drawables) {
					list.add(item.fileId);
				}
				o++;
			}
			Collections.reverse(list);
			Long[] filesList = list.toArray(new Long[list.size()]);

			// One less than the image count, so 3 images give level 2. An empty map gives -1.
			int listLevel = list.size() - 1;
			profile4.setLevel(listLevel);
			profile4.setChildren(AppUtils.toIdList(filesList));

			((HashMap) CallbackTask.getInstance().sharedData).put("PERSON", profile4);
			// Started from whichever activity is on top, as the intent was built.
			ActivityStack.getTopActivity().startActivity(intent);
			return true;
		} catch (Exception e) {
			CrashReporter.INSTANCE.reportSafely(e, true);
		}
		// Reached only after a reported exception, and the tap still counts as handled.
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		final ChatActivity activity3 = this.activity;
		View anchorView = activity3.anchorView;
		activity3.getClass();
		try {
			// Locked on the activity so the presenter, adapter and selection manager are read
			// under one monitor.
			synchronized(activity3) {
				if(activity3.presenter != null) {
					if(activity3.presenter.adapter != null 
							&& activity3.presenter.adapter.selectionManager != null) {
						// 0 is HapticFeedbackConstants.LONG_PRESS.
						anchorView.performHapticFeedback(0);
						// The message row is the anchor's grandparent, and the anchor's tag
						// identifies the item to toggle.
						activity3.presenter.adapter.selectionManager.toggleSelection((View) anchorView.getParent().getParent(), anchorView.getTag());
					}
				}
			}
		} catch (Exception e2) {
			CrashReporter.INSTANCE.reportSafely(e2, true);
		}
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
}
