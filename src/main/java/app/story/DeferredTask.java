/*
 * Runs as a TimerTask whose kind, fixed at construction, picks the job to do on the target object.
 * The jobs are: restarting a viewer search, advancing a progress timer, driving recording
 * progress, keeping a live broadcast pinged and reconnected, expiring next-match queue entries,
 * checking a user name, and posting game or search work. Each run executes on the Timer's thread,
 * so view work is handed to runOnUiThread through small runnables that carry their own kind
 * numbers. Most branches catch and log exceptions instead of letting them reach the Timer. A kind
 * outside 0 to 12 falls through to asking the target ActionDispatcher to dismiss its dialog.
 */
package app.story;

import app.base2.SessionState;
import app.base2.TaskCallback;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.BroadcastRecorder;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.LiveBroadcaster;
import app.broadcast.NextMatchController;
import app.broadcast.ProgressTaskRunnable;
import app.broadcast.ProjectionStopCallback;
import app.broadcast.QueueEntry;
import app.conference.ConferenceRegistry;
import app.broadcast.game.GameActionRunnable;
import app.call.ActionDispatcher;
import app.call.BroadcastOverlay;
import app.call.UiTaskRunnable;
import app.call2.CallSession;
import app.video2.VideoCallSession;
import app.candy2.BroadcastController;
import app.candy2.CandyGameController;
import app.candy2.UiRunnable;
import app.ui.BroadcastGameController;
import app.ui.InputWatcher;
import app.telbelor.edit.PlayerSetup;
import app.telbelor.edit.ProgressTimer;
import app.util.CallbackTask;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import chat.giphy.GiphyPanel;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.PeerConnection;

public final class DeferredTask extends TimerTask {
	/**
	 * Selects the branch in run. Values 0 to 12 have their own branches, and any other value
	 * reaches the dialog-dismiss path at the end.
	 */
	public final int kind;
	/**
	 * Cast by the chosen branch to the type that branch expects. A mismatched type throws
	 * ClassCastException, which only some branches catch.
	 */
	public final Object target;

	public DeferredTask(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
		// A non-blank input becomes the new viewerSearch and a blank one clears it. In both cases
		// any refreshTimer is cancelled first and the list reloads.
		case 0: {
			InputWatcher watcher = (InputWatcher) target;
			EditText input = (EditText) watcher.view;
			boolean empty = AppUtils.isEmptyText(input.getText());
			StoryController controller = (StoryController) watcher.target;
			if (!empty) {
				String text = input.getText().toString();
				try {
					controller.viewerSearch = null;
					Timer timer = controller.refreshTimer;
					if (timer != null) {
						timer.cancel();
					}
					controller.viewerSearch = text;
					// Page 0 restarts the listing under the current query.
					controller.loadPage(0);
				} catch (Exception e) {
					CrashReporter.getInstance().logError(e, true);
				}
			} else {
				try {
					controller.viewerSearch = null;
					Timer timer = controller.refreshTimer;
					if (timer != null) {
						timer.cancel();
					}
					controller.viewerSearch = null;
					controller.loadPage(0);
				} catch (Exception e) {
					CrashReporter.getInstance().logError(e, true);
				}
			}
			return;
		}
		case 1: {
			ProgressTimer timer = (ProgressTimer) target;
			try {
				// Each unpaused tick adds intervalMs to elapsedTime. For example, with intervalMs
				// 100 and durationMs 3000, the 30th unpaused tick reaches the end, posts the
				// callback's UI task 17 and cancels the timer.
				if (!timer.paused) {
					// The compound assignment updates the timer's field and the local in one step.
					long elapsed = timer.elapsedTime += timer.intervalMs;
					long duration = timer.durationMs;
					if (duration > 0L) {
						if (elapsed >= duration) {
							PlayerSetup listener = timer.callback;
							if (listener != null) {
								try {
									listener.owner.activity.runOnUiThread(new UiTaskRunnable(listener, 17));
								} catch (Exception e) {
									CrashReporter.getInstance().logError(e, true);
								}
							}
							timer.timer.cancel();
						}
					} else {
						timer.timer.cancel();
					}
				}
			} catch (Exception e) {
				CrashReporter.getInstance().logError(e, false);
			}
			return;
		}
		case 2: {
			BroadcastRecorder recorder = (BroadcastRecorder) target;
			// Nothing happens in the first 200 ms after the press. The "RS" tag makes the start
			// action post only once, and progress counts tenths of a second, e.g. 2500 ms gives 25.
			if (DateUtils.now() - recorder.elapsedMillis >= 200) {
				if (recorder.cameraIcon.getTag() == null) {
					recorder.cameraIcon.setTag("RS");
					recorder.activity.runOnUiThread(new ProgressTaskRunnable(this, 0));
				}
				// Progress moves only while the recording dialog is open.
				Dialog dialog = recorder.dialog;
				if (dialog != null && dialog.isShowing()) {
					long elapsed = DateUtils.now() - recorder.elapsedMillis;
					recorder.progressBar.setProgress((int) elapsed / 100);
					// A full bar posts the finish action (runnable kind 1). Nothing here cancels
					// the timer, so the post repeats on each later tick while the dialog shows and
					// the bar stays full.
					if (recorder.progressBar.getProgress() >= recorder.progressBar.getMax()) {
						recorder.activity.runOnUiThread(new ProgressTaskRunnable(this, 1));
					}
				}
			}
			return;
		}
		case 3: {
			long now = DateUtils.now();
			BroadcastRecorderService service = (BroadcastRecorderService) target;
			long elapsed = now - service.startTime;
			// Capture begins once timerIntervalMs has passed; the stopped and finishing flags
			// (cleared by startProgressTimer) keep setup from repeating on later ticks. Progress
			// then counts whole seconds.
			if (!service.stopped && elapsed > service.timerIntervalMs) {
				service.stopped = true;
			}
			if (service.stopped) {
				if (!service.finishing) {
					service.finishing = true;
					try {
						((AudioManager) service.activity.getSystemService("audio")).setMicrophoneMute(false);
						service.mediaProjection = ((MediaProjectionManager) service.activity
								.getSystemService("media_projection"))
								.getMediaProjection(service.resultCode, service.resultData);
						// The stop callback is kept on the service and registered on the service's
						// handler, so projection stop events are delivered there.
						ProjectionStopCallback callback = service.projectionCallback = new ProjectionStopCallback(
								service);
						service.mediaProjection.registerCallback(callback, service.handler);
						// The recorder is prepared and started on the projection's display.
						service.startRecording();
						// The recording flag is set only when startRecording returned without
						// throwing.
						service.recording = true;
					} catch (Exception e) {
						CrashReporter.getInstance().logError(e, true);
					}
				}
				// Progress counts from startTime, so it includes the wait before capture. For
				// example, 45000 ms since start gives 45.
				service.progressBar.setProgress((int) elapsed / 1000);
				if (service.progressBar.getProgress() >= service.progressBar.getMax()) {
					// A full bar posts the service's runnable kind 7 on the UI thread, and does so
					// again on every tick after.
					service.activity.runOnUiThread(new BroadcastTaskRunnable(this, 7));
				}
			}
			return;
		}
		case 4:
			try {
				LiveBroadcaster broadcaster = (LiveBroadcaster) target;
				// Keep pinging while active, during the first seconds, or while the session is connected.
				boolean keepAlive = broadcaster.activity.broadcastController.broadcast.isLive() || broadcaster.elapsed < 10L
						|| broadcaster.connected;
				// With no publisher, a finishing or null activity, or keepAlive false, control
				// drops to cancelTimer at the end of this case.
				if (broadcaster.publisher != null) {
					LiveVideoBroadcastActivity activity = broadcaster.activity;
					if (activity != null && !activity.isFinishing() && keepAlive) {
						// elapsed grows by 2 per tick, and a ping goes out when elapsed is a
						// multiple of the ping interval. For example, an interval of 10 pings at
						// 10, 20 and 30, and an interval of 5 also matches only at those even
						// values.
						broadcaster.elapsed += (long) 2;
						SessionState session = SessionState.DEFAULT;
						if (session.settings.getPingInterval() != null
								&& broadcaster.elapsed % session.settings.getPingInterval() == 0L) {
							app.broadcast.BroadcastMessageHandler sender = broadcaster.activity.broadcastController.requestManager;
							Long broadcastId = broadcaster.activity.broadcastController.broadcast.getBroadcastId();
							// In RTMP mode, command 412 is sent only while the active call's
							// connection is connected or still in ICE CHECKING. Otherwise it is
							// sent on every ping tick.
							if (broadcaster.activity.isRtmpMode) {
								VideoCallSession call = ConferenceRegistry.getInstance().getActiveCall();
								if (call != null) {
									CallSession client = call.connectionHolder;
									if (client.isConnected()
											|| client.iceState.equals(PeerConnection.IceConnectionState.CHECKING)) {
										sender.sendCommand(broadcastId, "", 412);
									}
								}
							} else {
								sender.sendCommand(broadcastId, "", 412);
							}
						}
						// A started stream that lost its connection (and is not reconnecting) is restarted.
						if (!broadcaster.connected && !broadcaster.connecting && broadcaster.publisher != null) {
							// The notice and restart happen at most once per 10 seconds, measured
							// from lastDisconnectNotice.
							long sinceNotice = DateUtils.now() - broadcaster.lastDisconnectNotice;
							if (sinceNotice > 10000) {
								if (!broadcaster.activity.isPaused() && !broadcaster.activity.isFinishing()
										&& !broadcaster.activity.enteredPictureInPicture) {
									broadcaster.lastDisconnectNotice = DateUtils.now();
									String message = AppUtils.getString(R.string.live_error_broadcast_disconnected);
									if (broadcaster.activity.isPaused()) {
										broadcaster.activity.showToast(message);
									} else {
										broadcaster.activity.showSnackBar(message, Integer.valueOf(600000));
									}
									broadcaster.restartBroadcast();
								}
							}
						}
						// pendingSince marks a connection attempt. While it is under 6 s old,
						// connecting is held true, which blocks the restart above. After 6 s the
						// mark is cleared and connecting is reset under connectionLock.
						if (broadcaster.pendingSince != null) {
							if (DateUtils.now() - broadcaster.pendingSince > 6000L) {
								broadcaster.pendingSince = null;
								synchronized (broadcaster.connectionLock) {
									broadcaster.connecting = false;
									return;
								}
							}
							broadcaster.connecting = true;
						}
						return;
					}
				}
				// Reached once the broadcast no longer needs keeping alive or a required reference
				// is missing.
				broadcaster.cancelTimer();
			} catch (Exception e) {
				CrashReporter.getInstance().logError(e, false);
			}
			return;
		case 5: {
			NextMatchController controller = (NextMatchController) target;
			int queuedViews = 0;
			List<QueueEntry> expired = null;
			try {
				// Entries at position 1 or 2 (joining) stamped more than 10 seconds ago are
				// collected first and removed after the loop, so removal cannot shift the index walk.
				for (int i = 0; i < controller.queue.size(); i++) {
					QueueEntry entry = (QueueEntry) controller.queue.get(i);
					int state = entry.position;
					// userId is compared against the clock here. For example, a value of 1000
					// checked at 11001 ms is past 10000 and expires.
					if ((state == 1 || state == 2) && entry.userId != null && DateUtils.now() - entry.userId > 10000L) {
						if (expired == null) {
							expired = new ArrayList<>();
						}
						expired.add(entry);
					}
				}
				if (expired != null) {
					for (QueueEntry entry : expired) {
						controller.queue.remove(entry);
						// The queue is re-sent after each single removal. An expired entry
						// matching the current one by profile user id also clears current.
						controller.messenger.sendQueue(controller.queue);
						QueueEntry current = controller.queue.current;
						if (current != null && current.profile.getUserId().equals(entry.profile.getUserId())) {
							controller.queue.current = null;
						}
					}
				}
				// With no current entry, a new join is started on every tick until one is set.
				if (controller.queue.current == null) {
					NextMatchController.startNextJoin(controller);
				}
				LiveVideoBroadcastActivity activity = controller.activity;
				// A gone activity cancels and nulls the timer, but this run still finishes its
				// remaining steps.
				if (activity == null || activity.isFinishing()) {
					Timer timer = controller.timer;
					if (timer != null) {
						timer.cancel();
						controller.timer = null;
					}
				}
				// When the model queue is empty but the queue view still shows children, the empty
				// queue is re-sent at most once per 10 seconds, timed by lastSync.
				if (controller.queue.isEmpty()) {
					View rootView = controller.queueView;
					if (rootView != null) {
						ViewGroup group = (LinearLayout) rootView.findViewById(R.id.nextmatch_queue);
						if (group != null) {
							queuedViews = group.getChildCount();
						}
					}
					if (queuedViews > 0
							&& (controller.lastSync == null || DateUtils.now() - controller.lastSync > 10000L)) {
						controller.lastSync = DateUtils.now();
						controller.messenger.sendQueue(controller.queue);
					}
				}
			} catch (Exception e) {
				CrashReporter.getInstance().logError(e, true);
			}
			return;
		}
		case 6: {
			EditText editText = (EditText) target;
			try {
				// The shared UpdateUserFragment does the name check, using the field's current
				// text.
				UpdateUserFragment.getInstance().checkUserNameExists(editText);
			} catch (Exception e) {
				CrashReporter.getInstance().logError(e, true);
			}
			return;
		}
		case 7:
			// Every 5 s the winners' reply text flips between score and time.
			((BroadcastGameOverlay) target).activity.runOnUiThread(() -> BroadcastGameOverlay.updateReplyCounts((BroadcastGameOverlay) target));
			return;
		// Kinds 8 and 9 only forward to GameActionRunnable on the UI thread, with actions 6 and 9,
		// passing this task along.
		case 8:
			((CandyGameController) target).broadcast.activity.runOnUiThread(new GameActionRunnable(this, 6));
			return;
		case 9:
			((BroadcastController) ((BroadcastGameController) target).game).activity
					.runOnUiThread(new GameActionRunnable(this, 9));
			return;
		case 10: {
			// The watcher's target is the search panel. A non-blank query shows progress and runs
			// UI action 7 with the input, while blank text does nothing.
			GiphyPanel panel = (GiphyPanel) ((InputWatcher) target).target;
			if (!AppUtils.isEmptyText(panel.searchText.getText())) {
				EditText searchInput = panel.searchText;
				panel.activity.showProgressBar();
				panel.activity.runOnUiThread(new UiRunnable(panel, searchInput, 7));
			}
			return;
		}
		case 11:
			try {
				((MainActivity) CallbackTask.getInstance().currentActivity).getWebSocket().connect(null);
				BroadcastOverlay overlay = (BroadcastOverlay) target;
				DateUtils.now();
			} catch (Throwable e) {
				CrashReporter.getInstance().logError(e, true);
			}
			return;
		case 12:
			try {
				Activity chat = (ChatActivity) target;
				// 10 s after a typing notice (packet 30, BroadcastOverlay.sendLiveInvite) the chat
				// may send the next one, whichever screen is in front by then.
				if (chat != null) {
					((ChatActivity) chat).isCallHidden = false;
				}
			} catch (Throwable e) {
				CrashReporter.getInstance().logError(e, true);
			}
			return;
		}
		// Reached only by kinds outside 0 to 12. The dismiss callback wraps this task with kind 5.
		ActionDispatcher resolver = (ActionDispatcher) target;
		TaskCallback action = new TaskCallback(this, 5);
		resolver.dismissDialog(action);
	}
}
