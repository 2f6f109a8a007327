/*
 * Sets up the screen where a user prepares a story before posting it. onCreate builds a StoryDraft
 * from the intent extras, either from a serialized order being edited or with fresh defaults. It
 * then sets the draft's media files from the ProcessTask extra and calls bindViews to wire the
 * preview, overlay and controls. bindViews attaches StoryDefinitionClickListener instances with
 * codes 0 to 4 to the close, download, time, share and post controls. showTimeDialog and
 * selectHours change the draft's type and position, and submitStory hands the draft to
 * StoryPublisher and closes related screens. Failures are reported to CrashReporter instead of
 * being thrown.
 */
package com.mobile.eris.activity;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.Order;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.base2.UserSettings;
import app.util2.IntArrays;
import mediaedit.OverlayLoader;
import app.util.StoryElementCodec;
import app.mediaedit.ProcessTask;
import publish.StoryPublisher;
import app.audio.transcode.ActionRunnable;
import app.storage.ImageLoader;
import story.OverlayCallback;
import app.story.StoryDraft;
import app.story.StoryShareDialog;
import app.telbelor.edit.ActionRunner;
import app.telbelor.edit.StoryUploader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class StoryDefinitionActivity extends BaseActivity {

	public StoryShareDialog storyPanel;
	public ProcessTask mediaType;
	public StoryDraft storyDraft;
	/**
	 * Created in bindViews and released in finish; it stays null if onCreate fails before
	 * bindViews, which is why finish checks it.
	 */
	public ActionRunner mediaController;
	public ImageView timeIcon;
	/**
	 * Built on the first showTimeDialog call and cached, so later calls only show it again.
	 */
	public AlertDialog timeDialog;
	public ImageView shareIcon;
	public Button postButton;

	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle bundle) {
		try {
			super.onCreate(bundle);
			setContentView(R.layout.activity_story_definition);
			changeStatusBarColor(R.color.black);
			changeNavigationBarColor(R.color.black);

			// The intent must carry extras with a non-null "mediaType"; otherwise an exception is
			// reported by the catch below and the screen is left unbound.
			Order order = (Order) getIntent().getExtras().getSerializable("storyPost");
			mediaType = (ProcessTask) getIntent().getExtras().getSerializable("mediaType");
			// A non-null order means an existing story is being edited and is converted to a
			// draft; otherwise a new draft gets defaults.
			if (order != null) {
				storyDraft = ImageLoader.getInstance().toStoryDraft(order);
			} else {
				storyDraft = new StoryDraft();
				// Set default value
				storyDraft.type = 48;
				// position is always derived from type through ImageLoader, and selectHours
				// repeats the same pair of assignments so the two stay in step.
				storyDraft.position = ImageLoader.getInstance().getPosition(storyDraft.type);
				if (storyDraft.images == null)
					storyDraft.images = new ArrayList<>();
				// Clearing first leaves images as exactly [0, 1, 2], even if the draft's
				// constructor already filled the list.
				storyDraft.images.clear();
				storyDraft.images.add(0);
				storyDraft.images.add(1);
				storyDraft.images.add(2);
				storyDraft.isPublic = true;
				storyDraft.isEdited = true;
				storyDraft.revision = 1;
				storyDraft.endTime = DateUtils.generateUniqueId();
			}

			// The "config" extra replaces any text taken from the order; when it is absent the
			// text is null and bindViews draws no overlay.
			storyDraft.text = getIntent().getExtras().getString("config", null);

			// Media types 7 and 3 take the playable path: priority 1, which bindViews reads as
			// isPlayable. For example, type 7 with no resultFile gets imageFile = targetFile and
			// thumbnailFile = sourceFile.
			if (IntArrays.matches(7, mediaType.mediaType) || IntArrays.matches(3, mediaType.mediaType)) {
				storyDraft.priority = 1;
				storyDraft.pageSize = mediaType.durationMs;

				if (mediaType.resultFile != null) {
					storyDraft.imageFile = mediaType.resultFile;
				} else {
					storyDraft.imageFile = mediaType.targetFile;
				}
				storyDraft.thumbnailFile = mediaType.sourceFile;
			} else {
				// For other types the thumbnail is left unchanged, and imageFile falls back to
				// sourceFile when there is no resultFile.
				storyDraft.priority = 0;

				if (mediaType.resultFile != null) {
					storyDraft.imageFile = mediaType.resultFile;
				} else {
					storyDraft.imageFile = mediaType.sourceFile;
				}
			}

			bindViews(order);
			TextView title = findViewById(R.id.story_definition_title);
			// A non-null startTime marks an edit; bindViews also hides the time icon in that case.
			if (storyDraft.startTime != null) {
				title.setText(AppUtils.getString(R.string.story_edit));
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == android.R.id.home) {
				// The home item still goes to super after finish is called.
				finish();
			}
			return super.onOptionsItemSelected(item);
		} catch (Throwable e) {
			CrashReporter.instance.report(e, true);
		}
		// Reached only after an exception, and the item counts as handled.
		return true;
	}

	@Override
	public final void finish() {
		try {
			if (mediaController != null) {
				mediaController.release();
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		} finally {
			// The finally block ensures the activity closes even if releasing the player throws.
			super.finish();
		}
	}

	public final void bindViews(Order order) {
		storyPanel = new StoryShareDialog(this, order, storyDraft, false, null);
		findViewById(R.id.story_definition_close_wrapper).setOnClickListener(new StoryDefinitionClickListener(this, 0));
		findViewById(R.id.story_definition_download_icon).setOnClickListener(new StoryDefinitionClickListener(this, 1));
		(mediaController = new ActionRunner(this)).setItems(StoryUploader.createItems(mediaType));

		View movieLayout = findViewById(R.id.telbelor_player_layout);
		View uploadLayout = findViewById(R.id.story_definition_bottom_bar);
		Point screenSize = AppUtils.getScreenSize(this);
		// Posted so it runs after the bottom bar is laid out. It receives the player layout, the
		// screen size and the bar itself.
		uploadLayout.post(new ActionRunnable(28, movieLayout, screenSize, uploadLayout));

		timeIcon = findViewById(R.id.story_definition_time_icon);
		shareIcon = findViewById(R.id.story_definition_share_icon);
		postButton = findViewById(R.id.story_definition_post_story);

		// A lifetime can be chosen only for a new story.
		if (storyDraft.startTime == null) {
			timeIcon.setOnClickListener(new StoryDefinitionClickListener(this, 2));
		} else {
			//Hide time icon when story editing
			timeIcon.setVisibility(View.GONE);
		}
		if (!SessionState.instance.account.isShareRestricted()) {
			shareIcon.setOnClickListener(new StoryDefinitionClickListener(this, 3));
		} else {
			//Hide share icon based on the account settings.
			shareIcon.setVisibility(View.GONE);
		}


		postButton.setOnClickListener(new StoryDefinitionClickListener(this, 4));
		ImageLoader.getInstance();
		ViewGroup overlayLayout = findViewById(R.id.telbelor_overlay_layout);
		String caption = storyDraft.text;
		boolean isPlayable = storyDraft.priority == 1;
		// Cleared first so that calling bindViews again does not stack duplicate overlay views.
		overlayLayout.removeAllViews();
		// Draw the saved overlay elements on top of the preview
		if (!AppUtils.isEmpty(caption)) {
			// The loader is posted onto the container's parent so that it runs after layout. It
			// gets the caption and the playable flag to redraw the saved elements.
			StoryElementCodec container = new StoryElementCodec(this, overlayLayout, false);
			OverlayCallback callback = new OverlayCallback(container, overlayLayout, null);
			OverlayLoader loader = new OverlayLoader(container, caption, isPlayable, callback);
			((ViewGroup) container.parent).post(loader);
		}
	}

	/**
	 * Builds the lifetime picker once, then anchors it just above the tapped view.
	 */
	public final void showTimeDialog(View view) {
		try {
			if (timeDialog != null) {
				timeDialog.show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentPopupDialog6);
			View timeContent = getViewFromLayout(R.layout.story_definition_time_view, null);
			TextView timeHours6 = timeContent.findViewById(R.id.story_definition_time_hours6);
			TextView timeHours12 = timeContent.findViewById(R.id.story_definition_time_hours12);
			TextView timeHours24 = timeContent.findViewById(R.id.story_definition_time_hours24);
			TextView timeHours48 = timeContent.findViewById(R.id.story_definition_time_hours48);
			ViewGroup w1 = timeContent.findViewById(R.id.story_definition_time_hours6_wrapper);
			ViewGroup w2 = timeContent.findViewById(R.id.story_definition_time_hours12_wrapper);
			ViewGroup w3 = timeContent.findViewById(R.id.story_definition_time_hours24_wrapper);
			ViewGroup w4 = timeContent.findViewById(R.id.story_definition_time_hours48_wrapper);
			TextView hours6Price = timeContent.findViewById(R.id.story_definition_hours6_price);
			TextView hours12Price = timeContent.findViewById(R.id.story_definition_hours12_price);
			TextView hours24Price = timeContent.findViewById(R.id.story_definition_hours24_price);
			TextView hours48Price = timeContent.findViewById(R.id.story_definition_hours48_price);
			ArrayList timeViews = new ArrayList<>();
			timeViews.add(timeHours6);
			timeViews.add(timeHours12);
			timeViews.add(timeHours24);
			timeViews.add(timeHours48);
			timeHours6.setText(AppUtils.getString(R.string.story_definition_time_hours, "6"));
			timeHours12.setText(AppUtils.getString(R.string.story_definition_time_hours, "12"));
			timeHours24.setText(AppUtils.getString(R.string.story_definition_time_hours, "24"));
			timeHours48.setText(AppUtils.getString(R.string.story_definition_time_hours, "48"));

			// Highlights the option matching the current type; any type other than 6, 12, 24 or 48
			// leaves nothing highlighted.
			if (storyDraft.type == 6) {
				highlightSelected(timeHours6);
			} else if (storyDraft.type == 12) {
				highlightSelected(timeHours12);
			} else if (storyDraft.type == 24) {
				highlightSelected(timeHours24);
			} else if (storyDraft.type == 48) {
				highlightSelected(timeHours48);
			}

			// Prices come from the session's story pricing settings.
			hours6Price.setText(String.valueOf(SessionState.instance.settings.getStoryPricing().getPrice6Hours()));
			hours12Price.setText(String.valueOf(SessionState.instance.settings.getStoryPricing().getPrice12Hours()));
			hours24Price.setText(String.valueOf(SessionState.instance.settings.getStoryPricing().getPrice24Hours()));
			hours48Price.setText(String.valueOf(SessionState.instance.settings.getStoryPricing().getPrice48Hours()));

			// Each row wrapper gets a listener that holds every option view, that row's text view
			// and the content view, whose tag holds the dialog.
			w1.setOnClickListener(
					new StoryDurationListener( this, timeViews, timeHours6, timeContent, 2));
			w2.setOnClickListener(
					new StoryDurationListener( this, timeViews, timeHours12, timeContent, 3));
			w3.setOnClickListener(
					new StoryDurationListener( this, timeViews, timeHours24, timeContent, 0));
			w4.setOnClickListener(
					new StoryDurationListener( this, timeViews, timeHours48, timeContent, 1));

			builder.setView(timeContent);
			// No dialog window is created or shown once the activity is finishing.
			if (!isFinishing()) {
				timeDialog = builder.create();
				// selectHours dismisses the dialog through this tag, so the tag must be set before
				// any row can be tapped.
				timeContent.setTag(timeDialog);
				// Measuring with unspecified specs gives the content's natural size, which the
				// positioning below needs.
				timeContent.measure(0, 0);
				timeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				Window window = timeDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				window.setBackgroundDrawable(getDrawable(R.drawable.rounded_background_level2));
				params.gravity = Gravity.TOP | Gravity.LEFT;
				// Centres the popup over the anchor. For example, anchor x = 300, anchor width 100
				// and content width 400 give x = 300 - (400 - 100) / 2 = 150.
				params.x = location[0] - (timeContent.getMeasuredWidth() - view.getMeasuredWidth()) / 2;
				// Places the popup above the anchor with a 40dp gap. For example, y = 1800,
				// content 300, anchor 100 and 40dp = 120px give 1800 - 300 - 100 - 120 = 1280.
				params.y = location[1] - timeContent.getMeasuredHeight() - view.getMeasuredHeight() - AppUtils.dpToPx(this, 40);
				window.setAttributes(params);
				// Not-touch-modal plus watch-outside-touch lets touches outside the popup reach
				// the activity behind it.
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				if (!isFinishing()) {
					timeDialog.show();
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	// Marks the given duration option as selected
	public final void highlightSelected(TextView textView) {
		textView.setTextColor(getResources().getColor(R.color.yellow));
		textView.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Stores the chosen tag as the draft type and recomputes position. It resets every option in
	 * the list to the normal colour and weight, highlights item, and dismisses the AlertDialog
	 * held in the tag of times.
	 */
	public static void selectHours(StoryDefinitionActivity context, ArrayList list, TextView item, View times, int tag) {
		try {
			context.storyDraft.type = tag;
			context.storyDraft.position = ImageLoader.getInstance().getPosition(context.storyDraft.type);
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				TextView textView = (TextView) iterator.next();
				textView.setTextColor(context.getResources().getColor(R.color.nearWhite));
				textView.setTypeface(null, Typeface.NORMAL);
			}
			context.highlightSelected(item);
			((AlertDialog) times.getTag()).dismiss();
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

	/**
	 * Publishing runs through a new single-thread executor. The edit screen is then closed if it
	 * is on the stack, and StoryActivity too when an existing story was edited.
	 */
	public final void submitStory() {
		try {
			StoryPublisher storyPublisher = new StoryPublisher();
			storyPublisher.executor = Executors.newSingleThreadExecutor();
			storyPublisher.publish(storyDraft, mediaType);
			TelbeLorEditActivity telbelorEditActivity = ActivityStack.findActivityByClass(TelbeLorEditActivity.class);
			if (telbelorEditActivity != null)
				telbelorEditActivity.finish();

			if (storyDraft.startTime != null) {
				BaseActivity storyActivity = ActivityStack.findActivityByClass(StoryActivity.class);
				if (storyActivity != null)
					storyActivity.finish();
			}
			// If currentActivity is null, the findViewById call below throws inside the inner try,
			// which is reported, and the method still goes on to finish.
			MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
			// Reset the navigation listener of the main screen and close its drawer
			try {
				NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
				if (navigationView != null) {
					navigationView.setNavigationItemSelectedListener(mainActivity);
					DrawerLayout drawerLayout = mainActivity.findViewById(R.id.drawer_layout);
					if (drawerLayout.isOpen()) {
						drawerLayout.close();
					}
				}
			} catch (Exception e) {
				CrashReporter.instance.report(e, true);
			}
			// finish releases the player; the transition override must follow it to animate this
			// exit.
			finish();
			UserSettings.getInstance();
			overridePendingTransition(R.anim.activity_animate_windmill_enter, R.anim.activity_animate_windmill_exit);
		} catch (Exception e) {
			CrashReporter.instance.report(e, true);
		}
	}

}
