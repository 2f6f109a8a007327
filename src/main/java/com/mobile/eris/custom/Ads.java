package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.model.AdsInfo;

/**
 * The container of one ad: a list tile, a screen banner, or the full screen "popup" ad. It stays
 * hidden until the ad network has filled it (AdsExtMopub). Which ad it shows is the server's ads
 * entry for its screen id; with no such entry it stays empty.
 */
public class Ads extends RelativeLayout {

    public String screenId;
    int tileIndex;
    AdsInfo adsInfo;

    public Ads(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ads(BaseActivity activity, String screenId, int tileIndex) {
        super(activity);
        this.screenId = screenId;
        this.tileIndex = tileIndex;
        setVisibility(View.GONE);
        if (UserData.getInstance().getServer() != null) {
            adsInfo = AdsExtMopub.getAdsInfo(UserData.getInstance().getServer().getAdsList(), screenId);
        }
        if (adsInfo != null) {
            AdsExtMopub.createAds(activity, this, adsInfo);
        }
    }

    /**
     * True while no full screen ad has been loaded for this container.
     */
    public boolean isInterstitialAdsEmpty() {
        return adsInfo == null || !AdsExtMopub.insterstitialLoaded;
    }

    public void requestNewInterstitial() {
        AdsExtMopub.requestNewInterstitial();
    }

    public boolean showInterstitial() {
        return AdsExtMopub.showInterstitial();
    }
}
