/*
 * Holds ad switches and numeric ad settings as mutable fields, plus three screen checks that read
 * a shared ad list from the UserData server object instead of fields. The rectangle flag is
 * combined with one of those checks, so its getter can return false even when the stored field is
 * true.
 */
package com.mobile.eris.model;

import com.mobile.eris.common.UserData;

import java.io.Serializable;

public class AdsSetting extends BaseModel implements Serializable {

    boolean bannerEnabled;
    boolean smartBannerEnabled;
    boolean rectangleEnabled;
    boolean nativeEnabled;
    boolean fullscreenEnabled;
    boolean bravotraDisabled;

    /**
     * Numeric settings are stored as given; nothing here limits their range or gives their values
     * meaning.
     */
    int initAdsType;
    int fullscreenActionCount;
    int fullscreenAdsType;

    public int getFullscreenActionCount() {
        return this.fullscreenActionCount;
    }

    public void setFullscreenActionCount(int fullscreenActionCount) {
        this.fullscreenActionCount = fullscreenActionCount;
    }


    public int getFullscreenAdsType() {
        return this.fullscreenAdsType;
    }

    public void setFullscreenAdsType(int fullscreenAdsType) {
        this.fullscreenAdsType = fullscreenAdsType;
    }


    public boolean isNativeEnabled() {
        return this.nativeEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }


    public boolean isFullscreenEnabled() {
        return this.fullscreenEnabled;
    }

    public void setFullscreenEnabled(boolean fullscreenEnabled) {
        this.fullscreenEnabled = fullscreenEnabled;
    }

    public int getInitAdsType() {
        return this.initAdsType;
    }

    public void setInitAdsType(int initAdsType) {
        this.initAdsType = initAdsType;
    }


    public boolean isBannerEnabled() {
        return this.bannerEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    /**
     * Returns true when any entry in the shared ad list has the given screen id; a null or empty
     * list gives false. The list is fetched from UserData up to three times, so it reflects
     * whatever is held at call time. screenId must be non-null, because equals is called on it;
     * the callers here pass only literals.
     */
    private boolean isAdsEnabledEnabled(String screenId) {
        if (UserData.getInstance().getServer().getAdsList() == null || UserData.getInstance().getServer().getAdsList().size() <= 0)
            return false;
        for (AdsInfo info : UserData.getInstance().getServer().getAdsList()) {
            if (screenId.equals(info.getScreenId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdmobRectangleEnabled() {
        return isAdsEnabledEnabled("profile");
    }

    public boolean isListNativeEnabled() {
        return isAdsEnabledEnabled("list");
    }

    public boolean isAdmobPopupEnabled() {
        return isAdsEnabledEnabled("popup");
    }

    /**
     * False whenever the list holds a "profile" entry, otherwise the stored flag; e.g. a stored
     * true with a "profile" entry present gives false.
     */
    public boolean isRectangleEnabled() {
        return (!isAdmobRectangleEnabled()) && this.rectangleEnabled;
    }

    public void setRectangleEnabled(boolean rectangleEnabled) {
        this.rectangleEnabled = rectangleEnabled;
    }

    public boolean isSmartBannerEnabled() {
        return this.smartBannerEnabled;
    }

    public void setSmartBannerEnabled(boolean smartBannerEnabled) {
        this.smartBannerEnabled = smartBannerEnabled;
    }

    public boolean isBravotraDisabled() {
        return bravotraDisabled;
    }

    public void setBravotraDisabled(boolean bravotraDisabled) {
        this.bravotraDisabled = bravotraDisabled;
    }
}
