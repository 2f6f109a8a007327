/*
 * Chooses and loads MoPub ads for a screen, and keeps one interstitial, one native loader and the
 * last banner in static fields shared by every caller. A caller finds the AdsInfo for its screen
 * with getAdsInfo and passes it to createAds. Until the MoPub SDK reports that it is initialized,
 * that call only runs initAdsSdk, which also starts Facebook and, unless the server setting
 * disables it, Bravotra. After initialization, loadAdsRemote picks an interstitial, native or
 * banner ad from the screen id and ad type, and doOnAdLoaded places the loaded view into the Ads
 * container.
 */
package com.mobile.eris.custom;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.bravotra.android.BravotraSDK;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.model.AdsInfo;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.Networking;

import java.util.List;

public class AdsExtMopub {
    /**
     * A single interstitial shared by all screens; each popup load replaces it, and
     * requestNewInterstitial and showInterstitial act on whichever one was created last.
     */
    static MoPubInterstitial mInterstitial;
    /**
     * Only one native loader is referenced at a time; a new request destroys the previous one
     * first, and a failed load destroys and clears it.
     */
    static MoPubNative moPubNative;
    /**
     * Holds the last banner created; only PhotoActivity and PhotoStackActivity destroy it before
     * making a new one, while other screens simply overwrite it.
     */
    static MoPubView bannerView;
    static boolean insterstitialLoaded;
    /**
     * Set at the start of initAdsSdk, so later calls return at once, whether initialization is
     * still running or failed partway.
     */
    static boolean sdkInitStarted;
    static boolean facebookSdkInitialized;
    /**
     * Set by the MoPub initialization listener; createAds loads ads only once this is true.
     */
    static boolean mopubSdkInitialized;

    /**
     * Returns the first entry whose screen id equals screenName. A null or empty list, a null
     * screenName or no match all give null, and an entry with a null screen id never matches.
     */
    public static AdsInfo getAdsInfo(List<AdsInfo> adsInfo, String screenName) {
        if ((adsInfo == null) || (adsInfo.size() <= 0)) {
            return null;
        }

        if (screenName != null) {
            for (AdsInfo ai : adsInfo) {
                if (screenName.equals(ai.getScreenId())) {
                    return ai;
                }
            }
        }

        return null;
    }

    /**
     * Maps a named size to its AdSize constant, and otherwise parses a width-by-height string, so
     * "320x50" splits at the first "x" into 320 and 50. A null or unmatched string, or one with an
     * uppercase "X", gives null, and a non-numeric part such as in "ax50" throws
     * NumberFormatException to the caller.
     */
    public static AdSize getAdsSize(String size) {
        if ("BANNER".equals(size)) {
            return AdSize.BANNER;
        } else if ("FULL_BANNER".equals(size)) {
            return AdSize.FULL_BANNER;
        } else if ("BIG_RECTANGLE".equals(size)) {
            return AdSize.BIG_RECTANGLE;
        } else if ("LARGE_BANNER".equals(size)) {
            return AdSize.LARGE_BANNER;
        } else if ("LEADERBOARD".equals(size)) {
            return AdSize.LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(size)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if ("WIDE_SKYSCRAPER".equals(size)) {
            return AdSize.WIDE_SKYSCRAPER;
        } else if ("SMART_BANNER".equals(size)) {
            return AdSize.SMART_BANNER;
        } else if ("FLUID".equals(size)) {
            return AdSize.FLUID;
        } else if (size != null && size.indexOf("x") != -1) {
            int x = Integer.parseInt(size.substring(0, size.indexOf("x")));
            int y = Integer.parseInt(size.substring(size.indexOf("x") + 1));
            return new AdSize(x, y);
        }

        return null;
    }

    /**
     * Destroys a banner when its screen ends. A null view is ignored, and any exception goes to
     * the handler, so a failure while destroying does not reach the caller.
     */
    public static void doOnActivityEnd(MoPubView moPubView) {
        try {
            if (moPubView != null) {
                moPubView.destroy();
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Puts a loaded ad view into the Ads container and makes the container visible, except when
     * the screen id is popup.
     */
    private static void doOnAdLoaded(Ads ads, View adsView) {
        try {
            if (!"popup".equals(ads.screenId)) {
                // Android allows a view only one parent, so the view is first detached by clearing
                // its current parent, which is cast to Ads. Any exception here goes to the handler
                // and the view is not added.
                if (adsView.getParent() != null) {
                    ((Ads) (adsView.getParent())).removeAllViews();
                }
                ads.addView(adsView);
                ads.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Gives the container a fresh id, then picks the ad kind. The popup screen gets an
     * interstitial, other non-banner screens with type "native" get a native ad, and chat, photo
     * and profile get a banner. For example, screen "photo" with type "native" loads a banner,
     * while screen "home" with type "banner" loads nothing.
     */
    private static void loadAdsRemote(final BaseActivity rootView, final Ads ads, final AdsInfo adsI) {
        ads.setId(CommonUtil.getNextCompId());

        AdSize adsSize = getAdsSize(adsI.getSize());

        // chat, photo and profile screens show a banner view
        boolean isScreenView = "chat".equals(ads.screenId) || "photo".equals(ads.screenId)
                || "profile".equals(ads.screenId);

        if (!isScreenView && "popup".equals(ads.screenId)) {
            // The interstitial is bound to the main activity from ActivityUtil rather than to
            // rootView, and it starts loading at once; the listener only records a successful
            // load.
            mInterstitial = new MoPubInterstitial(ActivityUtil.getInstance().getMainActivity(), adsI.getAdUnitId());
            mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    insterstitialLoaded = true;
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                }
            });
            mInterstitial.load();
        } else if (!isScreenView && "native".equals(adsI.getType())) {
            // The previous native loader is destroyed before it is replaced, because only one
            // loader is referenced and an older one could not be destroyed later.
            if (moPubNative != null) {
                moPubNative.destroy();
                moPubNative = null;
            }

            moPubNative = new MoPubNative(rootView, adsI.getAdUnitId(), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(final NativeAd nativeAd) {
                    try {
                        // Builds the ad view through the adapter helper and hands it to
                        // doOnAdLoaded; prepare then runs on the container, and only if the view
                        // ended up inside an Ads.
                        final AdapterHelper adHelper = new AdapterHelper(ads.getContext(), 0, 3);
                        final ViewBinder vw = new ViewBinder.Builder(0).build();
                        View adView = adHelper.getAdView(null, null, nativeAd, vw);

                        doOnAdLoaded(ads, adView);

                        if (adView.getParent() instanceof Ads) {
                            nativeAd.prepare(((Ads) adView.getParent()));
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.getInstance().handleSoft(ex);
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    try {
                        moPubNative.destroy();
                        moPubNative = null;
                    } catch (Exception ex) {
                        ExceptionHandler.getInstance().handle(ex);
                    }
                }
            });

            try {
                final MoPubStaticNativeAdRenderer moPubRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.native_mopub_layout)
                                .mainImageId(R.id.native_ad_main_image)
                                .iconImageId(R.id.native_ad_icon_image)
                                .titleId(R.id.native_ad_title)
                                .textId(R.id.native_ad_text)
                                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                                .build());

                final FacebookAdRenderer facebookRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_facebook_layout)
                                .mediaViewId(R.id.native_ad_main_image)
                                .adIconViewId(R.id.native_ad_icon_image)
                                .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
                                .titleId(R.id.native_ad_title)
                                .textId(R.id.native_ad_text)
                                .build());

                // The renderers must be registered before makeRequest. The MoPub and Facebook
                // layouts bind the same title, text, icon and main-image ids.
                moPubNative.registerAdRenderer(moPubRenderer);
                moPubNative.registerAdRenderer(facebookRenderer);
                moPubNative.makeRequest();
            } catch (Exception ex) {
                ExceptionHandler.getInstance().handle(ex);
            }
        } else if (isScreenView) {
            if ((rootView instanceof PhotoActivity) || (rootView instanceof PhotoStackActivity)) {
                doOnActivityEnd(bannerView);
            }
            // The new view is kept so it can later be passed to doOnActivityEnd.
            MoPubView moPubView = new MoPubView(rootView);
            bannerView = moPubView;

            // When a size was parsed, the view's width and height are converted through
            // ScreenUtil.getPixel; when there is no size, no layout params are set here.
            if (adsSize != null) {
                RelativeLayout.LayoutParams primaryAdLayout = new RelativeLayout.LayoutParams(ScreenUtil.getPixel(rootView, adsSize.getWidth()),
                        ScreenUtil.getPixel(rootView, adsSize.getHeight()));
                moPubView.setLayoutParams(primaryAdLayout);
            }

            moPubView.setAdUnitId(adsI.getAdUnitId());
            // With autorefresh off, the view shows only what each loadAd call brings and does not
            // rotate ads on its own.
            moPubView.setAutorefreshEnabled(false);
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(final MoPubView banner) {
                    // Called when an ad is successfully loaded and shown.
                    try {
                        doOnAdLoaded(ads, banner);
                    } catch (Exception ex) {
                        ExceptionHandler.getInstance().handleSoft(ex);
                    }
                }

                @Override
                public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {
                    // Called when an ad fails to load.
                    try {
                        // The failed banner is destroyed here, but bannerView may still reference
                        // it, so doOnActivityEnd can later be called on it again.
                        banner.destroy();
                    } catch (Exception ex) {
                        ExceptionHandler.getInstance().handleSoft(ex);
                    }
                }

                @Override
                public void onBannerClicked(final MoPubView banner) {
                    // Called when an ad is tapped and the user begins leaving the application.
                }

                @Override
                public void onBannerExpanded(final MoPubView banner) {
                    // Called just before the ad expands to utilize the full screen and a
                    // modal view is presented on top of the application.
                }

                @Override
                public void onBannerCollapsed(final MoPubView banner) {
                    // Called just after the expanded ad collapses and the modal view is dismissed.
                }
            });
            moPubView.loadAd();
        }
    }

    /**
     * Loads the ad once the ads SDK is initialized.
     */
    private static void createAfterInit(final BaseActivity rootView, final Ads ads, final AdsInfo adsI) {
        // Any exception from loading, including one from a bad size string, goes to the handler
        // instead of the caller.
        try {
            loadAdsRemote(rootView, ads, adsI);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Loads the ad if the SDK is initialized, otherwise starts the SDK initialization.
     */
    public static void createAds(final BaseActivity rootView, final Ads ads, final AdsInfo adsI) {
        // Until MoPub reports initialization, this call only starts initAdsSdk and loads nothing,
        // so this ad is not shown; only a later createAds call after onInitializationFinished
        // loads an ad.
        if (mopubSdkInitialized) {
            createAfterInit(rootView, ads, adsI);
        } else {
            initAdsSdk(rootView, adsI);
        }
    }

    /**
     * Initializes the ads SDKs once, before any ad requests.
     */
    public static void initAdsSdk(final BaseActivity rootView, final AdsInfo adsI) {
        try {
            // The flag is set before any SDK call, so a later call returns here even if an earlier
            // attempt threw partway through.
            if (sdkInitStarted) {
                return;
            }

            sdkInitStarted = true;

            Networking.getRequestQueue(rootView.getApplicationContext());

            // Async SDK initialization call
            final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adsI.getAdUnitId())
                    .build();

            // The SDK is configured with the ad unit id of whichever AdsInfo triggered the first
            // call, and the listener only sets mopubSdkInitialized without loading any ad.
            MoPub.initializeSdk(rootView, sdkConfiguration,
                    new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            AdsExtMopub.setMopubSdkInitialized(true);
                        }
                    });

            // Facebook is initialized on its own thread, using the app id from the server settings
            // in UserData; failures there are handled inside that thread and do not stop the MoPub
            // setup.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Facebook sdk initialization
                        FacebookSdk.setApplicationId(UserData.getInstance().getServer().getFacebookAppId());
                        final FacebookSdk.InitializeCallback facebookCallback = new FacebookSdk.InitializeCallback() {
                            @Override
                            public void onInitialized() {
                                AdsExtMopub.setFacebookSdkInitialized(true);
                            }
                        };
                        FacebookSdk.sdkInitialize(rootView, facebookCallback);
                    } catch (Exception ex) {
                        ExceptionHandler.getInstance().handle(ex);
                    }
                }
            }).start();

            // Bravotra is initialized on the UI thread, and only when the server ads setting does
            // not disable it.
            if (!UserData.getInstance().getServer().getAdsSetting().isBravotraDisabled()) {
                try {
                    rootView.runOnUiThread(new Runnable() {
                        public void run() {
                            BravotraSDK.init(rootView.getApplicationContext());
                        }
                    });
                } catch(Exception ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Loads a new interstitial ad.
     */
    public static void requestNewInterstitial() {
        // Reloads the most recent interstitial, and does nothing if no popup ad has been created
        // yet.
        if (mInterstitial != null) {
            mInterstitial.load();
        }
    }

    /**
     * Shows the interstitial only when MoPub reports it ready, and returns false when none exists
     * or it is not ready.
     */
    public static boolean showInterstitial() {
        if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.show();
            return true;
        }
        return false;
    }

    public static boolean isFacebookSdkInitialized() {
        return facebookSdkInitialized;
    }

    public static void setFacebookSdkInitialized(boolean facebookSdkInitialized) {
        AdsExtMopub.facebookSdkInitialized = facebookSdkInitialized;
    }

    public static boolean isMopubSdkInitialized() {
        return mopubSdkInitialized;
    }

    public static void setMopubSdkInitialized(boolean mopubSdkInitialized) {
        AdsExtMopub.mopubSdkInitialized = mopubSdkInitialized;
    }

    /**
     * Compares resource ids, so selectedOption must be a string resource id such as
     * R.string.left_menu_messages; it is true only for the messages, visitors and notifications
     * entries.
     */
    public static boolean isMainPageListView(int selectedOption) {
        return (selectedOption == R.string.left_menu_messages ||
                selectedOption == R.string.left_menu_visitors ||
                selectedOption == R.string.left_menu_notifications);
    }
}
