/*
 * Polls audio stats from the session's peer connection at most once per 100 ms, with at most one
 * request outstanding at a time.
 */
package app.call2;

import app.broadcast.conference.ConferenceListener;
import app.storage.ImageLoader;
import app.util.CrashReporter;

import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;

public final class StatsCollector
{
	public CallSession session;
	public long lastPollTime;
	public boolean pending;
	public boolean running;
	public float lastLevel;
	/**
	 * Cleared by CallSession.disposePeerConnection and restored by attachRenderer around a
	 * rebuild.
	 */
	public ConferenceListener savedRenderer;
	/** Receives the stats of the last poll (the speaking level); it clears pending. */
	public org.webrtc.RTCStatsCollectorCallback statsCallback;

	/**
	 * isSender picks the audio sender's stats, otherwise the receiver's. The connection checks run
	 * under the session lock, so the connection cannot be disposed between the check and getStats.
	 */
	public final void pollStats(boolean isSender)
	{
		try
		{
			if (!this.pending && System.currentTimeMillis() - this.lastPollTime >= 100)
			{
				synchronized (this.session.lock)
				{
					if (this.session.peerConnection == null || this.session.peerConnection.isDisposed() || !this.session.isConnected())
						return;

					// Set only after the connection checks pass, so a call while disconnected does
					// not delay the next poll; pending is set only when a request is actually
					// made.
					this.lastPollTime = System.currentTimeMillis();
					if (isSender)
					{
						RtpSender sender = this.session.peerConnection.getAudioSender();
						if (sender == null)
							return;

						this.pending = true;
						this.session.peerConnection.getStats(sender, this.statsCallback);
					}
					else
					{
						RtpReceiver receiver = this.session.peerConnection.getAudioReceiver();
						if (receiver == null)
							return;

						this.pending = true;
						this.session.peerConnection.getStats(receiver, this.statsCallback);
					}
				}
				return;
			}

			// a stats request unanswered for 5 seconds no longer blocks new ones
			if (System.currentTimeMillis() - this.lastPollTime > 5000)
			{
				// For example, with pending set and lastPollTime 6000 ms ago, pending is cleared
				// here and the following call polls again.
				this.pending = false;
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
