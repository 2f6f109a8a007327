/*
 * Routes call audio to a Bluetooth headset over SCO when A2DP output is on, and puts the
 * speakerphone back the way it was afterward. start fetches the AudioManager if needed, builds the
 * HeadsetServiceListener through initialize and asks the default adapter for a profile proxy. The
 * listener's onServiceConnected then stores the headset, records the speaker state and calls
 * startSco. stop undoes this by stopping SCO, closing the proxy and restoring speakerWasOn. Most
 * failures are reported to CrashReporter instead of being thrown.
 */
package app.broadcast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.util.CrashReporter;

public final class AudioRouteManager {
	/**
	 * Stays null until a headset proxy connects, and stop restores the speakerphone only when it
	 * holds a value, so a session without a headset leaves the speaker alone.
	 */
	public Boolean speakerWasOn = null;
	public Context context;
	public boolean initialized = false;
	public BluetoothHeadset headset;

	public AudioManager audioManager;
	public HeadsetServiceListener profileListener;
	/**
	 * Guards startSco and stopSco so that repeated calls do not start or stop SCO twice.
	 */
	public boolean scoOn = false;
	public BluetoothAdapter bluetoothAdapter;
	/**
	 * Set true at the end of start even when no Bluetooth route was set up, and cleared at the end
	 * of stop.
	 */
	public boolean active = false;
	/**
	 * Shared instance whose public fields HeadsetServiceListener reads and writes directly.
	 */
	public static final AudioRouteManager instance = new AudioRouteManager();

	/**
	 * Called lazily from start. An exception leaves initialized false, so the next start tries
	 * again.
	 */
	public final void initialize(Context context) {
		try {
			this.context = context;
			if (this.audioManager == null) {
				Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
				this.audioManager = (AudioManager) systemService;
			}

			this.profileListener = new HeadsetServiceListener(this);
			Handler handler = new Handler(Looper.getMainLooper());
			this.initialized = true;
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

	}

	@SuppressLint("MissingPermission")
	public final void start(Context context) {
		if (this.audioManager == null) {
			Object systemService = context.getSystemService(Context.AUDIO_SERVICE);
			this.audioManager = (AudioManager) systemService;
		}

		AudioManager manager = this.audioManager;
		// The Bluetooth setup runs only when A2DP audio is already on; otherwise start just marks
		// itself active.
		if (manager.isBluetoothA2dpOn()) {
			if (!this.initialized) {
				this.initialize(context);
			}

			try {
				this.headset = null;
				this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// With no adapter, or with off-call SCO unavailable, no proxy is requested and
				// headset stays null.
				if (this.bluetoothAdapter != null && this.audioManager.isBluetoothScoAvailableOffCall()) {
					BluetoothAdapter adapter = this.bluetoothAdapter;
					if (adapter != null) {
						BluetoothProfile.ServiceListener listener = (BluetoothProfile.ServiceListener)
								this.profileListener;
						// The answer comes asynchronously in profileListener.onServiceConnected,
						// which casts the proxy for this same profile id 1 to BluetoothHeadset.
						adapter.getProfileProxy(this.context, listener, 1);
					}
				}
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
		}

		this.active = true;
	}

	public final void startSco() {
		try {
			if (!this.scoOn) {
				this.audioManager.startBluetoothSco();
				this.audioManager.setBluetoothScoOn(true);
				this.audioManager.setSpeakerphoneOn(false);
				this.scoOn = true;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

	}

	@SuppressLint("MissingPermission")
	public final void stop() {
		try {
			// Teardown is keyed on bluetoothAdapter, which start sets only inside the A2DP branch.
			if (this.bluetoothAdapter != null) {
				this.stopSco();
				BluetoothHeadset headset = this.headset;
				if (headset != null) {
					BluetoothAdapter adapter = this.bluetoothAdapter;
					if (adapter != null) {
						adapter.closeProfileProxy(1, (BluetoothProfile) headset);
						this.headset = null;
					}
				}

				this.bluetoothAdapter = null;
				if (this.speakerWasOn != null) {
					AudioManager cm = this.audioManager;
					cm.setSpeakerphoneOn(this.speakerWasOn);
				}
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

		this.active = false;
	}

	public final void stopSco() {
		try {
			if (this.scoOn) {
				this.audioManager.setBluetoothScoOn(false);
				this.audioManager.stopBluetoothSco();
				this.scoOn = false;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}

	}
}
