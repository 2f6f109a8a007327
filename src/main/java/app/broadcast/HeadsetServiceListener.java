/*
 * Takes the asynchronous result of the profile proxy request made in AudioRouteManager.start and
 * begins or ends SCO routing on that manager. On connect it stores the headset, records the
 * speaker state, starts SCO and asks the top activity for BLUETOOTH_CONNECT. On disconnect it only
 * stops SCO.
 */
package app.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import app.base2.ActivityStack;
import app.util.CrashReporter;
import app.util.PurchaseCallback;

public final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
	public final AudioRouteManager controller;

	public HeadsetServiceListener(AudioRouteManager controller) {
		this.controller = controller;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		AudioRouteManager manager = this.controller;
		if (profile == 1) {
			try {
				BluetoothHeadset headset = (BluetoothHeadset) proxy;
				manager.headset = headset;
				// Recorded before startSco turns the speakerphone off, so it holds the user's
				// setting rather than false.
				manager.speakerWasOn = manager.audioManager.isSpeakerphoneOn();
				manager.startSco();
				ActivityStack.getTopActivity().requestPermission(
						new String[]{"android.permission.BLUETOOTH_CONNECT"}, new PurchaseCallback(28));
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
		}

	}

	@Override
	public final void onServiceDisconnected(int profile) {
		AudioRouteManager manager = this.controller;
		// Events for other profiles are ignored.
		if (profile == 1) {
			try {
				manager.stopSco();
			} catch (Exception e) {
				CrashReporter.instance.reportSafely(e, true);
			}
		}

	}
}
