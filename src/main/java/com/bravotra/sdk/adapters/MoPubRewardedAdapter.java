/*
 * Adapts a BravoTra interstitial so MoPub can load and show it as a rewarded video. MoPub first
 * calls checkAndInitializeSdk, then loadWithSdkInitialized, which checks the Android version,
 * reads consent state, stores a rewarded flag and creates and loads the interstitial using the
 * "invh" server extra. A listener maps each BravoTra event onto the matching
 * MoPubRewardedVideoManager callback. The isVideoLoaded flag set by that listener decides what
 * hasVideoAvailable returns and whether showVideo acts. onInvalidate releases the interstitial
 * built during loading.
 */
package com.bravotra.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravotra.android.BravotraSDK;
import com.bravotra.android.core.MFXStorage;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

/**
 * Bridges a BravoTra interstitial to MoPub's rewarded-video API. Every BravoTra listener event is
 * forwarded to MoPubRewardedVideoManager under this class and the "BravoTraRewarded" network id.
 */
public class MoPubRewardedAdapter extends CustomEventRewardedVideo {
    static final String TAG = "MoPubRewarded";
    static final String REWARDED_FACILITY = "MoPubInterstitialAdapter";
    /**
     * Stays null until a load reaches createInterstitial; showVideo and onInvalidate both use this
     * instance.
     */
    protected BravotraSDK.MFXInterstitial interstitial;
    Context context;
    String invh;
    String extra = "";
    /**
     * Set true by the loaded callback and false by the load-failed callback; read by
     * hasVideoAvailable and showVideo.
     */
    boolean isVideoLoaded = false;

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Returns true whether or not BravoTra was already initialized.
        BravotraSDK.init(activity);
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.d(TAG, "BravoTra MoPub Adapter >> loadRewarded");
        // Kept because the storage call and createInterstitial below both need it.
        context = activity;
        try {
            // Below KitKat the load fails at once with VIDEO_NOT_AVAILABLE and no interstitial is
            // created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            boolean gdprApplies = personalInfoManager.gdprApplies();
            String certString = personalInfoManager.getConsentData().getConsentedVendorListIabFormat();
            // Consent counts as given only for a non-null, non-empty IAB vendor-list string, so
            // both null and "" count as no consent.
            boolean hasGivenConsent = certString != null && certString.length() != 0;
            if (!hasGivenConsent) {
                personalInfoManager.canCollectPersonalInformation();
            }

            // Marks the request as rewarded in BravoTra storage before the interstitial is created.
            MFXStorage.sharedInstance(context).setPrefString("v_rewarded", "1");
            // gdprApplies is read again here rather than reusing the earlier local value.
            BravotraSDK.setGDPR(personalInfoManager.gdprApplies());

            // Without a non-empty "invh" server extra, the load is reported to MoPub as failed.
            if (serverExtras != null && serverExtras.containsKey("invh") && !serverExtras.get("invh").isEmpty()) {
                invh = serverExtras.get("invh");
                // The ad report is kept only when the key exists with a non-null value; otherwise
                // extra stays "".
                if (localExtras.containsKey("mopub-intent-ad-report") && localExtras.get("mopub-intent-ad-report") != null) {
                    extra = localExtras.get("mopub-intent-ad-report").toString();
                }
            } else {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            // Each callback reports to MoPub with this adapter's class and network id, so MoPub
            // ties the event to this load.
            interstitial = BravotraSDK.createInterstitial(context, invh, new BravotraSDK.MFXInterstitialListener() {
                @Override
                public void onInterstitialLoadFailed(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial, String requestId) {
                    isVideoLoaded = false;
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                }

                @Override
                public void onInterstitialLoaded(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial) {
                    isVideoLoaded = true;
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                }

                @Override
                public void onInterstitialShown(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial) {
                    MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                }

                @Override
                public void onInterstitialClosed(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial) {
                    MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                }

                @Override
                public void onInterstitialFinished(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial) {
                    // Completion is reported as a successful reward with an empty label and an
                    // amount of -123.
                    MoPubReward reward = MoPubReward.success("", -123);
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(MoPubRewardedAdapter.this.getClass(), getAdNetworkId(), reward);
                }

                @Override
                public void onInterstitialClicked(com.bravotra.android.BravotraSDK.MFXInterstitial interstitial, String requestId) {
                    MoPubRewardedVideoManager.onRewardedVideoClicked(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                }
            });
            // The load result comes back through the listener above, not through a return value.
            BravotraSDK.loadInterstitial(interstitial);
            MoPubUtils.setAdReport(TAG, localExtras);
        } catch (Exception e) {
            Log.d(TAG, "BravoTra MoPub Adapter >> error " + e.getLocalizedMessage());
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Stays false until a load succeeds, and becomes false again after a failed load.
        return isVideoLoaded;
    }

    @Override
    protected void showVideo() {
        // If no video is loaded, nothing is shown and MoPub receives no callback.
        if (isVideoLoaded) {
            BravotraSDK.showInterstitial(interstitial);
        }
    }

    @Override
    protected void onInvalidate() {
        BravotraSDK.releaseInterstitial(interstitial);
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Every MoPub callback in this class passes this same id.
        return "BravoTraRewarded";
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // Returning null means no Activity lifecycle events are forwarded to this adapter.
        return null;
    }
}
