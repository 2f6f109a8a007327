/*
 * Places native ads into list rows, paces interstitials by counting user actions, and drives MoPub
 * rewarded videos that grant coins on the live broadcast screen. Interstitial and native ads are
 * built on whatever activity ActivityStateManager reports as current. Interstitial pacing rests on
 * a static action counter and a cached Ads object. The rewarded flow registers one listener on
 * first use; its callbacks read flags that showRewardedVideo sets beforehand, and earned coins are
 * added to a running total kept in app storage with a C prefix.
 */
package com.mobile.eris.common;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.custom.Ads;
import com.mobile.eris.custom.AdsExtMopub;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.AdsInfo;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class AdsManager {
    /**
     * Eagerly created singleton; the ad state below lives on this one instance, except the
     * counter, which is static.
     */
    private static AdsManager ourInstance = new AdsManager();
    /**
     * Counts eligible actions; its remainder against the server's fullscreen action count decides
     * when to preload and when to show an interstitial.
     */
    static int adsRequestCount = 0;
    /**
     * Cached interstitial holder, rebuilt when absent or empty and cleared when a show attempt
     * fails.
     */
    Ads interstitialAd = null;
    /**
     * Whether a rewarded video was already loaded when showRewardedVideo last ran; the
     * load-success callback skips its auto-show when one was shown directly.
     */
    boolean hasRewardedVideo;
    /**
     * Mode of the latest showRewardedVideo call; when true, the callbacks neither show the video
     * nor toast on a load failure.
     */
    boolean rewardedVideoForCaching;
    /**
     * Set by the completed callback and cleared on start, on playback error and on each new
     * request; the closed callback grants coins only while it is true.
     */
    boolean rewardedAdsCompleted;
    /**
     * Guards against registering the rewarded listener more than once.
     */
    boolean rewardedListenerSet;

    public static AdsManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns a list-style Ads bound to the current activity for the given tile index, or null if
     * there is no current activity or construction throws.
     */
    private Ads getNativeAds(int streamTileIndex) {
        Ads nativeAds = null;
        try {
            BaseActivity act = ActivityStateManager.getInstance().getCurrentActivity();
            if (act != null) {
                nativeAds = new Ads(act, "list", streamTileIndex);
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }

        return nativeAds;
    }

    /**
     * Puts a new native ad into the row's native_ads container, clearing any earlier views first
     * so the container holds only the new ad. Returns true only when an ad view was added; no ad,
     * a row without that container, or any throwable gives false.
     */
    public boolean addNativeToListView(int streamTileIndex, LinearLayout listViewItem) {
        try {
            Ads nativeAds = getNativeAds(streamTileIndex);
            if (nativeAds != null) {
                RelativeLayout lastBanner = listViewItem.findViewById(R.id.native_ads);
                if (lastBanner.getChildCount() > 0) {
                    lastBanner.removeAllViews();
                }

                lastBanner.addView(nativeAds);

                return true;
            }
        } catch (Throwable e1) {
            ExceptionHandler.getInstance().handle(e1);
        }

        return false;
    }

    /**
     * Decides, once per user action, whether an interstitial is due. Eligibility needs server ad
     * settings, a loaded user who is not a VIP member, and a current screen other than the main
     * activity by exact class name. The result is true whenever the user is eligible and an Ads
     * object exists, not only when an interstitial appeared; any throwable, such as from a null
     * main activity, gives false.
     */
    public boolean showFullScreenOnCount(BaseActivity currentActivity) {
        boolean isShowing = false;
        try {
            MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
            if (UserData.getInstance().getServer() != null && UserData.getInstance().getServer().getAdsSetting() != null
                    && UserData.getInstance().getUser() != null && !mainActivity.getClass().getName().equals(currentActivity.getClass().getName()) && !UserData.getInstance().getUser().isVipMember()) {

                // The popup ad is built on the activity ActivityStateManager reports, not on the
                // currentActivity parameter.
                if (interstitialAd == null || interstitialAd.isInterstitialAdsEmpty()) {
                    BaseActivity act = ActivityStateManager.getInstance().getCurrentActivity();
                    interstitialAd = new Ads(act, "popup", -1);
                }

                if (interstitialAd != null) {
                    if (mainActivity.getDelegator().getAppStorage() != null) {
                        // The counter advances only when app storage is available, so actions
                        // taken before then do not count toward the next interstitial.
                        AdsManager.adsRequestCount++;
                        // Preload one action before the interstitial is due to be shown
                        if (AdsManager.adsRequestCount % Math.max(1, UserData.getInstance().getServer().getAdsSetting().getFullscreenActionCount() - 1) == 0) {
                            interstitialAd.requestNewInterstitial();
                        }

                        // A fullscreen count of 0 makes this modulo throw ArithmeticException,
                        // which the outer catch turns into a false result.
                        if (AdsManager.adsRequestCount % UserData.getInstance().getServer().getAdsSetting().getFullscreenActionCount() == 0) {
                            if (!interstitialAd.showInterstitial()) {
                                // Stepping the counter back makes the very next action land on the
                                // same multiple and retry the show, and clearing the holder makes
                                // that retry build a new Ads object. Example with 5: count 5 fails
                                // and drops to 4, and the next action brings it back to 5.
                                AdsManager.adsRequestCount--;
                                interstitialAd = null;
                            }
                        }
                    }

                    isShowing = true;
                }
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }

        return isShowing;
    }

    /**
     * Stores the running coin total asynchronously behind a C prefix, so 25 is stored as C25.
     */
    public void setRewardedVideoCoinAmount(String coinAmount) {
        ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.REWARDED_COIN_AMOUNT, "C" + coinAmount);
    }

    /**
     * Strips every C character from the stored value, turning C25 into 25; returns null when
     * nothing is stored.
     */
    public String getRewardedVideoCoinAmount() {
        String coin = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.REWARDED_COIN_AMOUNT);

        return coin != null ? coin.replaceAll("C", "") : coin;
    }

    public void removeRewardedVideoCoinAmount() {
        ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().remove(AppStorageTypes.REWARDED_COIN_AMOUNT);
    }

    /**
     * Starts or prefetches a rewarded video for the server's rewarded ad unit. cachingOnly is
     * stored first because the listener callbacks read it. If the SDK is not yet initialized, this
     * call only starts initialization and neither loads nor shows a video.
     */
    public void showRewardedVideo(BaseActivity baseActivity, boolean cachingOnly) {
        try {
            rewardedVideoForCaching = cachingOnly;
            ActivityUtil.getInstance().getMainActivity();
            if (UserData.getInstance().getServer() != null && UserData.getInstance().getServer().getAdsSetting() != null) {
                AdsInfo adsInfo = AdsExtMopub.getAdsInfo(UserData.getInstance().getServer().getAdsList(), "rewarded");
                if (adsInfo != null) {
                    if (!AdsExtMopub.isMopubSdkInitialized()) {
                        AdsExtMopub.initAdsSdk(baseActivity, adsInfo);
                    } else {
                        if (!rewardedListenerSet) {
                            // Registered only once, so the baseActivity captured for the failure
                            // toast is the one from the first call that reached here; later calls
                            // reuse this listener.
                            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                                @Override
                                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                                    // Auto-shows only when no loaded video was available at
                                    // request time, so a video shown directly below is not
                                    // followed by the newly loaded one.
                                    if (!hasRewardedVideo && !rewardedVideoForCaching) {
                                        MoPubRewardedVideos.showRewardedVideo(adUnitId);
                                    }
                                }

                                @Override
                                public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                                    if (!rewardedVideoForCaching) {
                                        baseActivity.showToast(R.string.broadcast_rewarded_video_notavailable);
                                    }
                                }

                                @Override
                                public void onRewardedVideoStarted(@NonNull String adUnitId) {
                                    rewardedAdsCompleted = false;
                                }

                                @Override
                                public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                                    rewardedAdsCompleted = false;
                                }

                                @Override
                                public void onRewardedVideoClicked(@NonNull String adUnitId) {

                                }

                                @Override
                                public void onRewardedVideoClosed(@NonNull String adUnitId) {
                                    // rewardedAdsCompleted is set only by
                                    // onRewardedVideoCompleted, so closing before completion
                                    // grants nothing.
                                    if (rewardedAdsCompleted) {
                                        // Runs 200 ms later on a Handler bound to the looper of
                                        // the thread that received the close callback.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
                                                    Integer coinAmount = UserData.getInstance().getServer().getStreamRewardedCoins();
                                                    // Coins are granted only when the screen now on top
                                                    // is exactly LiveVideoBroadcastActivity and the
                                                    // server supplies a reward amount.
                                                    if (currentActivity != null && coinAmount != null && currentActivity.getClass().getName().equals(LiveVideoBroadcastActivity.class.getName())) {
                                                        View dialogView = currentActivity.getLayoutInflater().inflate(R.layout.rewarded_coins_view, null);
                                                        TextView coinView = dialogView.findViewById(R.id.rewarded_coin_count);
                                                        // The dialog shows this single reward, set before
                                                        // the amount is added to the stored total below.
                                                        coinView.setText("+" + coinAmount);

                                                        String currentCoin = getInstance().getRewardedVideoCoinAmount();
                                                        if (!StringUtil.isEmpty(currentCoin)) {
                                                            // Example: a stored C15 and a reward of 10 show +10
                                                            // and store C25. A non-numeric stored value makes
                                                            // parseInt throw, the catch below handles it, and no
                                                            // dialog appears.
                                                            coinAmount = coinAmount + Integer.parseInt(currentCoin);
                                                        }

                                                        getInstance().setRewardedVideoCoinAmount(String.valueOf(coinAmount));

                                                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
                                                        alertDialogBuilder.setView(dialogView);
                                                        alertDialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        });

                                                        // No dialog is shown on an activity that is
                                                        // finishing; creating and showing it is posted to
                                                        // the UI thread.
                                                        if (!currentActivity.isFinishing()) {
                                                            currentActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    alertDialogBuilder.create().show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    ExceptionHandler.getInstance().handle(ex);
                                                }
                                            }
                                        }, 200);
                                    }
                                }

                                @Override
                                public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                                    rewardedAdsCompleted = true;
                                }
                            });

                            rewardedListenerSet = true;
                        }

                        // Cleared for each request so that closing an unfinished video cannot
                        // reuse an earlier completion.
                        rewardedAdsCompleted = false;
                        // A video that is already loaded is shown at once unless this is a caching
                        // call.
                        hasRewardedVideo = MoPubRewardedVideos.hasRewardedVideo(adsInfo.getAdUnitId());
                        if (hasRewardedVideo && !rewardedVideoForCaching) {
                            MoPubRewardedVideos.showRewardedVideo(adsInfo.getAdUnitId());
                        }

                        // A load is requested either way. After a direct show, hasRewardedVideo is
                        // true, so the next video loads without being shown; otherwise the success
                        // callback shows it unless the call was for caching.
                        MoPubRewardedVideos.loadRewardedVideo(adsInfo.getAdUnitId());
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }
}
