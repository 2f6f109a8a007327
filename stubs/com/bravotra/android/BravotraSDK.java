// Stand-in for the Bravotra ad SDK (not served; an ad service): it serves no ad. Loading an interstitial always
// fails ("no fill") on the main thread; nothing is ever shown.
package com.bravotra.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BravotraSDK {
    private BravotraSDK() {
    }

    public static void init(Context context) {
    }

    /** Whether GDPR applies; no ad is served either way. */
    public static void setGDPR(Boolean applies) {
    }

    public static MFXInterstitial createInterstitial(Context context, String inventoryHash, MFXInterstitialListener listener) {
        return new MFXInterstitial(inventoryHash, listener);
    }

    public static void loadInterstitial(final MFXInterstitial interstitial) {
        if (interstitial == null || interstitial.listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> interstitial.listener.onInterstitialLoadFailed(interstitial, "no fill"));
    }

    /** Shows nothing: no interstitial is ever loaded. */
    public static void showInterstitial(MFXInterstitial interstitial) {
    }

    public static void releaseInterstitial(MFXInterstitial interstitial) {
        if (interstitial != null) {
            interstitial.listener = null;
        }
    }

    public static final class MFXInterstitial {
        MFXInterstitialListener listener;

        MFXInterstitial(String inventoryHash, MFXInterstitialListener listener) {
            this.listener = listener;
        }
    }

    public interface MFXInterstitialListener {
        void onInterstitialLoadFailed(MFXInterstitial interstitial, String requestId);

        void onInterstitialLoaded(MFXInterstitial interstitial);

        void onInterstitialShown(MFXInterstitial interstitial);

        void onInterstitialClosed(MFXInterstitial interstitial);

        void onInterstitialFinished(MFXInterstitial interstitial);

        void onInterstitialClicked(MFXInterstitial interstitial, String requestId);
    }
}
