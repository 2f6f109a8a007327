/*
 * Retries the signaling connection of a CallSession with growing delays. scheduleRetry posts a
 * UiTaskRunnable on a handler, and retry counts the attempt, picks the next delay and schedules
 * again. A kind 1 ResponseCallback wrapping that runnable calls retry on no response, or
 * listener.reconnect on a response. pending stops overlapping posts, and stopped, set when the
 * session disposes its connection, makes every entry point return. endSession sends an end_session
 * message for the current stream.
 */
package app.call2;

import app.base2.ActivityStack;
import app.base2.PrefsManager;
import app.call.UiTaskRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.PollTask;
import app.conference.ConferenceRegistry;
import com.mobile.eris.activity.BaseActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mobile.android.eris.R;

import java.util.Timer;

import org.json.JSONObject;

public final class ReconnectHandler
{
	public ReconnectListener listener;
	public HttpSender signaling;
	/** The peer connection this handler reconnects; its callRequest names the signaling URL and stream. */
	public CallSession session;
	public Timer retryTimer;
	public Handler handler;
	/**
	 * Counts retries since the last start; past 50, no more are scheduled.
	 */
	public int attempts;
	/**
	 * True while a posted retry has not completed; cleared by retry, by a response, or by a failed
	 * post.
	 */
	public boolean pending;
	public boolean stopped;
	public long lastAttemptTime;

	/**
	 * Resets the count and schedules a retry, first checking for a top activity and an active
	 * network.
	 */
	public final void start()
	{
		if (this.stopped)
			return;
		this.attempts = 0;
		BaseActivity activity = ActivityStack.getTopActivity();
		if (activity == null)
		{
			this.scheduleRetry(5000);
			return;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected())
		{
			activity.showToast(AppUtils.getString(R.string.live_no_network_connectivity));
			// The previous poll timer is cancelled so only one polls connectivity, every 5000 ms
			// starting at once.
			if (this.retryTimer != null)
			{
				this.retryTimer.cancel();
			}
			this.retryTimer = new Timer();
			PollTask pollTask = new PollTask(1, activity, this, connectivityManager);
			this.retryTimer.schedule(pollTask, 0, 5000);
			return;
		}
		this.attempts = 0;
		// With a network, the first retry follows 5000 ms later.
		this.scheduleRetry(5000);
	}

	public final void scheduleRetry(int delay)
	{
		try
		{
			if (this.stopped)
				return;

			// a pending attempt older than 16 seconds is considered lost
			if (!this.pending || (System.currentTimeMillis() - this.lastAttemptTime >= 16000))
			{
				this.pending = true;
				this.lastAttemptTime = System.currentTimeMillis();

				// The handler is picked once, from the current conference or else the main looper,
				// and later posts reuse it even if the conference changes.
				if (this.handler == null)
				{
					ConferenceRegistry.getInstance();
					if (ConferenceRegistry.getCurrent() != null)
					{
						ConferenceRegistry.getInstance();
						this.handler = ConferenceRegistry.getCurrent().getHandler();
					}
					else
					{
						this.handler = new Handler(Looper.getMainLooper());
					}
				}

				this.handler.postDelayed(new UiTaskRunnable(this, 20), delay);
			}
		}
		catch (Exception ex)
		{
			// Cleared so that a failed post does not block the next scheduleRetry.
			this.pending = false;
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	public final void retry()
	{
		try
		{
			if (this.stopped)
			{
				return;
			}

			// Cleared before scheduling so the new post is not suppressed as still pending.
			this.pending = false;
			this.attempts++;
			if (this.attempts > 50)
			{
				ConferenceRegistry.getInstance();
				if (ActivityStack.getTopActivity() != null)
				{
					ConferenceRegistry.getInstance();
					ActivityStack.getTopActivity().showToast("Connection Failed!");
				}
			}
			else
			{
				// After the increment, attempt 1 waits 10 ms, attempts 2 to 9 wait 5000 ms,
				// attempt 10 waits 10 ms, and attempts 11 to 50 wait 15000 ms. For attempt 4,
				// attempts<=1 and attempts>=10 are both false, so delay becomes 5000.
				int delay = 10;
				if (this.attempts <= 1 || this.attempts >= 10)
				{
					if (this.attempts > 10)
					{
						delay = 15000;
					}
				}
				else
				{
					delay = 5000;
				}
				this.scheduleRetry(delay);
				// The retry toast is shown from the second attempt on.
				if (this.attempts > 1)
				{
					ConferenceRegistry.getInstance();
					if (ActivityStack.getTopActivity() != null)
					{
						ConferenceRegistry.getInstance();
						ActivityStack.getTopActivity().showToast("Connection Failed. Trying again...");
					}
				}
			}
		}
		catch (Exception ex)
		{
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	/**
	 * Skipped once stopped. The callback is wrapped in a kind 0 ResponseCallback, which forwards
	 * both response and no-response to it; the message goes to the session's callId and the given
	 * remote name.
	 */
	public static void endSession(ReconnectHandler handler, String remoteName, String streamUrl, ResponseCallback callback)
	{
		try
		{
			if (handler.stopped)
				return;

			JSONObject data = new JSONObject();
			RtcManager.getInstance();
			data.put("tid", "TID" + DateUtils.generateUniqueId());
			data.put("maction", "end_session");
			data.put("streamurl", streamUrl);

			PrefsManager prefs = PrefsManager.getInstance();
			String session;
			try
			{
				session = prefs.prefs.getString("WEBRTC_SESSION");
			}
			catch (Exception ex)
			{
				CrashReporter.instance.reportSafely(ex, false);
				session = null;
			}
			// The session id stored by CallSession.handleSdpResult is added when present; a failed
			// read counts as absent.
			if (!AppUtils.isEmpty(session))
			{
				data.put("sessionid", session);
			}

			handler.signaling.send(handler.session.callRequest.callId, remoteName, data, new ResponseCallback(callback, 0));
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
