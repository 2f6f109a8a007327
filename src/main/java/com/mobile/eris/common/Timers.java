/*
 * Runs the app's background java.util.Timer jobs: periodic reconnects of the main activity's web
 * socket, retries of its pending requests, notification counter refreshes, rotation of in-app
 * notifications and throttling of chat typing notices. startTimers creates the four periodic
 * timers, each only if its field is null. stopTimers cancels those four, disconnects the socket
 * and nulls the fields so a later start builds new ones. isTimersActive reports whether all four
 * exist and the socket monitor has ticked recently. Each task runs on its timer's thread, hands UI
 * work to runOnUiThread and sends errors to the shared exception handler.
 */
package com.mobile.eris.common;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.alert.CounterManager;
import com.mobile.eris.alert.InsideNotifier;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


public class Timers {

	/**
	 * A null periodic timer field means that job is not running, and the starters test for this.
	 */
	Timer consumeWebsocketMessageQueue = null;
	
	Timer monitorWebSocketConnection = null;
	
	Timer updateNotifyCounters = null;
	
	Timer sendChatTyped = null;
	/**
	 * Set while a typing notice was sent in the last 10 s, so no second one goes out.
	 */
	boolean sendTypingInProgress = false;
	
	Timer listenInsideNotifications = null;
	
    /**
     * Time in milliseconds of the last monitor tick whose connect call did not throw. It stays
     * null until the first such tick and is reset by stopTimers.
     */
    Long lastWebSocketMonitoredTime = null;
    
    /**
     * 60 000 ms, which is three of the monitor's 20 s periods.
     */
    Long MAX_IDLE_TIME = 1 * (60*1000L);
    Long WEB_SOCKET_MONITOR_DELAY_TIME = 30 * 1000L;
	
	/**
	 * connect(null) runs 30 s after start and then every 20 s. The timestamp is set only when
	 * connect does not throw, so repeated failures let isTimersActive turn false after a minute.
	 */
	private void monitorWebSocketConnection() {
		if(monitorWebSocketConnection == null) {
			monitorWebSocketConnection = new Timer();
			monitorWebSocketConnection.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						ActivityUtil.getInstance().getMainActivity().getWebSocket().connect(null);
						lastWebSocketMonitoredTime = DateUtil.getCurrentDateInMillis();
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			}, WEB_SOCKET_MONITOR_DELAY_TIME, 20 * 1000L);
		}
	}
	
	/**
	 * The first retry comes 5 s after start, and later retries follow every 5 s.
	 */
	private void consumeWebsocketMessageQueue() {
		if(consumeWebsocketMessageQueue == null) {
			consumeWebsocketMessageQueue = new Timer();
			consumeWebsocketMessageQueue.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
						// The socket's queue of unanswered messages is sent again every 5 s tick,
						// and left untouched while the server is disconnected, so messages wait
						// for reconnection.
						if(mainActivity.getWebSocket().isConnected()) {
							mainActivity.getWebSocket().pendingRequests.retryPending();
						}
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			}, 5000, 5*1000L);
			
		}
	}
	
	/**
	 * 360 s: the first fetch comes six minutes after start and repeats every six minutes. The
	 * fetch itself is posted to the UI thread.
	 */
	private void updateNotifyCounters() {
		if(updateNotifyCounters == null) {
			updateNotifyCounters = new Timer();
			int secondsToLoadSyncUpdates = 60 * 6;
			updateNotifyCounters.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if(ActivityUtil.getInstance().getMainActivity()!=null) {
							ActivityUtil.getInstance().getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
									// Load counts from server only if current activity is still active and not in pause mode
									if(currentActivity != null && !currentActivity.isPaused()) {
										CounterManager.getInstance().fetchAllCountsFromServer(false);
									}
								}
							});
							
						}
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			}, (secondsToLoadSyncUpdates * 1000L), (secondsToLoadSyncUpdates * 1000L));
		}
	}
	
	/**
	 * Sends at most one typing notice per 10 s window. Calls made while the flag is set are
	 * dropped.
	 */
	public void sendChatMsgTyped(final ChatActivity chatActivity,Long toPhoneNumber) {
		try {
			// The flag throttles typing notices. It is cleared 10 s later, on the UI thread if the
			// current activity has the same class as chatActivity, otherwise on the timer thread.
			if(chatActivity!=null && !sendTypingInProgress) {
				sendTypingInProgress = true;
				long chatDate = DateUtil.getCurrentDateInMillis();
				String chatMsg = chatActivity.getGroupRole();
				// The notice goes out as a chat message whose text is the chat activity's group
				// role, stamped with the current time.
				ActivityUtil.getInstance().getMainActivity().getWebSocket().buildAndSendChatMessage(toPhoneNumber, null, null, chatMsg, chatDate, null, 30);
				if(sendChatTyped==null) {
					sendChatTyped = new Timer(); 
				}
				// A one-shot task on a reused timer, fired once after 10 000 ms to clear the flag.
				sendChatTyped.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							if(chatActivity!=null
									&& ActivityStateManager.getInstance().getCurrentActivity() != null
									&& ActivityStateManager.getInstance().getCurrentActivity().getClass().getName().equals(chatActivity.getClass().getName())) {
								chatActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sendTypingInProgress = false;
									}
								});
								
							} else {
								sendTypingInProgress = false;
							}
						}catch(Throwable t) {
							ExceptionHandler.getInstance().handle(t);
						}
						
					}
				}, 10000);
				
			}
		} catch(Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}
	
	/**
	 * Every 7 s, starting 7 s after the call, hides the current in-app notification. When the hide
	 * completes, the next queued one is shown, so each stays up for about 7 s. Each call schedules
	 * another task, so calling twice without stopTimers doubles the rotation.
	 */
	public void listenInsideNotifications(final InsideNotifier insideNotifier) {
		try {
			if(listenInsideNotifications==null) {
				listenInsideNotifications = new Timer(); 
			}
			listenInsideNotifications.schedule(new TimerTask() {
				@Override
				public void run() {
					insideNotifier.hideInsideNotification(new InsideNotifier.NotifierState() {
						
						@Override
						public void onHide() {
							try {
								if(insideNotifier!=null && insideNotifier.getNotificationQueue()!=null 
										&& !insideNotifier.getNotificationQueue().isEmpty()) {
									Map<String,String> map = insideNotifier.getNotificationQueue().poll();
									if(map!=null) {
										insideNotifier.showInsideNotification(map);
									}
								}
							}
							catch (Throwable t) {
								// If showing fails, the whole queue is cleared, dropping the bad
								// entry and everything after it.
								ExceptionHandler.getInstance().handle(t);
								try {
								if(insideNotifier!=null && insideNotifier.getNotificationQueue()!=null) {
									insideNotifier.getNotificationQueue().clear();
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							
						}
					});
				}
			}, 7000,7000);
		} catch(Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}
	
	/**
	 * cancel only prevents future ticks; a task already running finishes. The socket is
	 * disconnected only when the monitor had been started. sendChatTyped is left as is.
	 */
	public void stopTimers() {
		if(updateNotifyCounters!=null)
			updateNotifyCounters.cancel();
		if(consumeWebsocketMessageQueue!=null)
			consumeWebsocketMessageQueue.cancel();
		if(monitorWebSocketConnection!=null) {
			monitorWebSocketConnection.cancel();
			try {
				ActivityUtil.getInstance().getMainActivity().getWebSocket().disconnect();
			} catch (Throwable t) {
				ExceptionHandler.getInstance().handle(t);
			}
		}
			
		if(listenInsideNotifications!=null)
			listenInsideNotifications.cancel();
		// A cancelled Timer cannot take new tasks, so the fields are nulled to let the starters
		// create fresh ones.
		updateNotifyCounters = null;
		consumeWebsocketMessageQueue = null;
		monitorWebSocketConnection = null;
		listenInsideNotifications = null;
		lastWebSocketMonitoredTime = null;
	}
	
	
	/**
	 * Needs a main activity with a delegator. Calling it again while running leaves the first
	 * three timers as they are but adds another notification task.
	 */
	public void startTimers() {
		updateNotifyCounters();
		monitorWebSocketConnection();
		consumeWebsocketMessageQueue();
		listenInsideNotifications(ActivityUtil.getInstance().getMainActivity().getDelegator().getInsideNotifier());
	}
	
	public void restartTimers() {
		stopTimers();
		startTimers();
	}
	
	/**
	 * True only if all four periodic timers exist and, once the monitor has ticked, its last tick
	 * was within 60 s. A tick 75 s ago gives false, and no tick yet still gives true.
	 */
	public boolean isTimersActive() {
		boolean timersActive = false;
		if(consumeWebsocketMessageQueue!=null && monitorWebSocketConnection!=null
				 && updateNotifyCounters!=null &&  listenInsideNotifications!=null)
			timersActive =  true;
		if(timersActive && lastWebSocketMonitoredTime !=null 
					&& ((DateUtil.getCurrentDateInMillis() - lastWebSocketMonitoredTime) > MAX_IDLE_TIME))
				timersActive = false;
		return timersActive;
	}
}
