/*
 * Runnable that carries out one deferred step chosen by an integer kind, casting the untyped
 * target and argument to whatever that kind expects. Kinds 0 to 8 cover showing the keyboard,
 * adding a chat message, sliding in the broadcast info bar, measuring views on screen, handling a
 * stalled viewer stream, storing a game bitmap, sending a status request and cycling a reconnect
 * progress bar. Any other kind writes a bitmap to a JPEG file. The caller must pair kind with
 * matching target and argument types. Exceptions thrown inside a branch's try block go to the
 * crash reporter instead of leaving run().
 */
package app.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.exoplayer2.Player;
import com.mobile.eris.model.ChatMessage2;

import app.base2.BaseItemAdapter;
import app.player.PlayerSession;
import app.story.AnimationCallback;
import app.ui.CallbackDispatcher;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class DeferredAction implements Runnable {
	private static final int ACTION_SHOW_KEYBOARD = 0;
	private static final int ACTION_ADD_CHAT_MESSAGE = 1;
	private static final int ACTION_SHOW_BROADCAST_INFO = 2;
	private static final int ACTION_MEASURE_CHAT_POSITION = 3;
	private static final int ACTION_DISCONNECT_VIEWER = 4;
	private static final int ACTION_LOAD_GAME_IMAGE = 5;
	private static final int ACTION_MEASURE_SHARE_POSITION = 6;
	private static final int ACTION_UPDATE_BROADCAST_INFO = 7;
	private static final int ACTION_ANIMATE_RECONNECT_PROGRESS = 8;

	/**
	 * Type depends on kind, for example BroadcastGameOverlay for kind 0 and LiveStreamPlayer for
	 * kind 8.
	 */
	public final Object target;
	public final Object argument;
	/**
	 * Picks the branch in run(), and any value outside 0 to 8 takes the default image-saving
	 * branch.
	 */
	public final int kind;

	public DeferredAction(Object target, Object argument, int kind) {
		super();
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (kind) {
			case ACTION_SHOW_KEYBOARD:
				// This cast runs before the try, so an argument of the wrong type throws out of
				// run() unreported; kinds 2, 4 and 8 do the same.
				AppCompatEditText input = (AppCompatEditText) argument;
				try {
					// The view must hold focus for showSoftInput to open the keyboard for it.
					input.requestFocus();
					InputMethodManager imm = (InputMethodManager) ((BroadcastGameOverlay) target).activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(input, 0);
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_ADD_CHAT_MESSAGE:
				try {
					AppUtils.logStep(168);
					final BroadcastChatController controller = ((MessageQueueRunnable) target).queueOwner;
					ChatMessage2 chatItem = (ChatMessage2) argument;

					// Add message to chat UI
					final BaseItemAdapter adapter = controller.chatAdapter;
					// With a null adapter both the add and the refresh are skipped, so the message
					// is dropped.
					if (adapter != null) {
						adapter.addItems(new Object[] {chatItem}, true, true);

                        // Refresh chat contents
						controller.refreshChat(false);
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, false);
				}
				break;
			case ACTION_SHOW_BROADCAST_INFO:
				RelativeLayout titleLayout = (RelativeLayout) argument;
				try {
                    AppUtils.logStep(171);

                    BroadcastChatController controller = (BroadcastChatController) target;
                    titleLayout.requestLayout();

                    // Make the layout visible
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setTag("showing");

                    // Remember when the layout was shown
                    controller.lastRecipientId = DateUtils.currentTimeMillis();

                    // Slide up animation
                    Animation slideUpAnimation = new TranslateAnimation(0, 0, titleLayout.getHeight(), 0);
                    slideUpAnimation.setDuration(300);
                    // Keeps the final zero-offset transform once the 300 ms animation ends.
                    slideUpAnimation.setFillAfter(true);
                    slideUpAnimation.setAnimationListener(new AnimationCallback(this, 1));
                    titleLayout.startAnimation(slideUpAnimation);
                    titleLayout.setOnClickListener(new ActionClickListener(6));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
			break;
			case ACTION_MEASURE_CHAT_POSITION:
				try {
					// Get chat view on-screen position
					int[] pos = new int[2];
					View dummyView = (View) argument;
					dummyView.getLocationOnScreen(pos);

					BroadcastChatAdapter adapter = (BroadcastChatAdapter) target;
					adapter.downValueX = pos[0];
					int posY = pos[1];

                    // Shift the position up by 32dp
					posY -= AppUtils.dpToPx(adapter.activity, 32);
					adapter.downValueY = posY;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_DISCONNECT_VIEWER:
				VideoState state = (VideoState) argument;
				try {
					PlayerSession holder = state.holder;
					// The buffering view is hidden only when there is no session or it has
					// received video, and also no player or a playing one. Otherwise the state is
					// marked unprepared and the preview for its streamId is stopped.
					if ((holder == null) || holder.videoPacketReceived) {
						Player player = state.player;
						if ((player == null) || player.isPlaying()) {
							ViewerStreamManager.hideBufferingView((ViewerStreamManager) target, state);
							return;
						}
					}
					state.prepared = false;
					BroadcastPreviewManager.getInstance().stopPreview(state.streamId);
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_LOAD_GAME_IMAGE:
				try {
					AppUtils.logStep(191);
					// The helper's owner must be a CallbackTask, because the bitmap is stored as
					// that task's payload.
					CallbackTask task = (CallbackTask) ((GameHelper) target).owner;
					task.payload = (Bitmap) argument;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_MEASURE_SHARE_POSITION:
				try {
					// Get share view on-screen position
					int[] pos = new int[2];
					View dummyShareView = (View) argument;
					dummyShareView.getLocationOnScreen(pos);

					BroadcastSharingController controller = (BroadcastSharingController) target;
					// The x position and the 32dp-adjusted y are stored in retryCount and
					// pendingFlags.
					controller.retryCount = pos[0];
					int posY = pos[1];

                    // Shift the position up by 32dp
					posY -= AppUtils.dpToPx(controller.activity, 32);
					controller.pendingFlags = posY;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_UPDATE_BROADCAST_INFO:
				try {
					// Send update info request
                    BroadcastChatController controller = ((LiveBroadcaster) target).activity.broadcastController;
                    // No request is sent while infoHidden is set. The argument is the string
                    // passed to sendStatusRequest.
                    if (!controller.infoHidden)
                        controller.requestManager.sendStatusRequest((String) argument);
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			case ACTION_ANIMATE_RECONNECT_PROGRESS:
				ProgressBar progress = (ProgressBar) argument;
				AppUtils.logStep(172);
				final LiveStreamPlayer streamPlayer = (LiveStreamPlayer) target;
				int value = 0;

				// Cycle the progress while reconnecting
				while (streamPlayer.reconnecting) {
					try {
						progress.setProgress(value++, false);
						Thread.sleep(30);
						// Past the max the value wraps to 0, so the bar keeps cycling.
						if (value > progress.getMax())
							value = 0;
					} catch (Exception e) {
						// Exceptions, including an interrupt of the sleep, are only reported, and
						// the loop goes on.
						CrashReporter.instance.reportSafely(e, false);
					}
				}
				break;
			default:
				try {
					AppUtils.logStep(207);
					// In the default branch the argument is an Object array whose first element is
					// the bitmap. A null bitmap writes nothing.
					Bitmap image = (Bitmap) ((Object[]) argument)[0];
					if (image != null) {
						// The target's payload must be a Long, and it picks the file.
						File imageFile = NextMatchController.getNextmatchImageFile((Long) ((CallbackDispatcher) target).payload);
						if (!imageFile.exists()) // Create file as needed
							imageFile.createNewFile();

						FileOutputStream fos = new FileOutputStream(imageFile);
						try {
							// JPEG quality 80 on the 0 to 100 scale. The finally block closes the
							// stream even if compress or flush throws.
							image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.flush();
						} finally {
							fos.close();
						}
					}
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
				}
		}
	}

}
