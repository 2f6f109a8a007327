/*
 * Holds the filters for one profile search as a plain bean of flags, text codes and numeric
 * from/to bounds, each written by its setter and read back by its getter where one exists. Several
 * setters are second names for the same field, such as setCity and setCityCode both writing
 * cityCode, so whichever runs last wins. Nothing is checked or derived: a lower bound may exceed
 * its upper bound, and any boxed or String field may stay null. The only constructor takes a
 * country code, so every instance is created with that value first.
 */
package com.mobile.eris.model;

import java.io.Serializable;

/**
 * Serializable, so any field added later must be serializable too; each current field is a
 * boolean, String, Integer or Long.
 */
public class SearchCriteria extends BaseModel implements Serializable {
    /**
     * The six boolean filters start false in a new instance, so each filter is off until its
     * setter turns it on.
     */
    boolean hasPhoto;
    boolean hasVideo;
    boolean showOnlyNew;
    boolean hasTravelOffer;
    boolean hasTravelSeeker;
    boolean showDeletedProfiles;
    String cityCode;
    String countryCode;
    String keyword;
    String onlineStatus;
    String relationShipStatus;
    String orientation;
    String viewType;
    /**
     * The Integer bounds are boxed, so an unset bound reads as null rather than 0; unboxing one
     * into an int without a check throws NullPointerException.
     */
    Integer ageFrom;
    Integer ageTo;
    Integer weightFrom;
    Integer weightTo;
    Integer heightFrom;
    Integer heightTo;
    Long locId;
    String region;
    String locationText;
    Integer lastLoginDays;
    Integer lastLoginLimit;
    /**
     * distance, infiniteScroll, photoView and uid can only be written through this class; it
     * declares no getter for any of them.
     */
    Integer distance;
    boolean infiniteScroll;
    boolean photoView;
    String sex;
    String uid;

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean isShowOnlyNew() {
        return showOnlyNew;
    }

    public void setShowOnlyNew(boolean showOnlyNew) {
        this.showOnlyNew = showOnlyNew;
    }

    public boolean isHasTravelOffer() {
        return hasTravelOffer;
    }

    public void setHasTravelOffer(boolean hasTravelOffer) {
        this.hasTravelOffer = hasTravelOffer;
    }

    public boolean isHasTravelSeeker() {
        return hasTravelSeeker;
    }

    public void setHasTravelSeeker(boolean hasTravelSeeker) {
        this.hasTravelSeeker = hasTravelSeeker;
    }

    public boolean isShowDeletedProfiles() {
        return showDeletedProfiles;
    }

    public void setShowDeletedProfiles(boolean showDeletedProfiles) {
        this.showDeletedProfiles = showDeletedProfiles;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getRelationShipStatus() {
        return relationShipStatus;
    }

    public void setRelationShipStatus(String relationShipStatus) {
        this.relationShipStatus = relationShipStatus;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(Integer ageTo) {
        this.ageTo = ageTo;
    }

    public Integer getWeightFrom() {
        return weightFrom;
    }

    public void setWeightFrom(Integer weightFrom) {
        this.weightFrom = weightFrom;
    }

    public Integer getWeightTo() {
        return weightTo;
    }

    public void setWeightTo(Integer weightTo) {
        this.weightTo = weightTo;
    }

    public Integer getHeightFrom() {
        return heightFrom;
    }

    public void setHeightFrom(Integer heightFrom) {
        this.heightFrom = heightFrom;
    }

    public Integer getHeightTo() {
        return heightTo;
    }

    public void setHeightTo(Integer heightTo) {
        this.heightTo = heightTo;
    }

    public Long getLocId() {
        return locId;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public Integer getLastLoginDays() {
        return lastLoginDays;
    }

    public void setLastLoginDays(Integer lastLoginDays) {
        this.lastLoginDays = lastLoginDays;
    }

    public Integer getLastLoginLimit() {
        return lastLoginLimit;
    }

    public void setLastLoginLimit(Integer lastLoginLimit) {
        this.lastLoginLimit = lastLoginLimit;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setInfiniteScroll(boolean infiniteScroll) {
        this.infiniteScroll = infiniteScroll;
    }

    public void setPhotoView(boolean photoView) {
        this.photoView = photoView;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Writes cityCode, the same field as setCityCode; a later call to either one replaces the
     * earlier value.
     */
    public void setCity(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Writes countryCode, the same field as setCountryCode and the constructor.
     */
    public void setCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * setMinAge through setMaxWeight map onto the From/To fields: MinAge to ageFrom, MaxAge to
     * ageTo, MinHeight to heightFrom, and so on. For example, setMinAge(18) followed by
     * setAgeFrom(20) leaves ageFrom at 20.
     */
    public void setMinAge(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setMaxAge(Integer ageTo) {
        this.ageTo = ageTo;
    }

    public void setMinHeight(Integer heightFrom) {
        this.heightFrom = heightFrom;
    }

    public void setMaxHeight(Integer heightTo) {
        this.heightTo = heightTo;
    }

    public void setMinWeight(Integer weightFrom) {
        this.weightFrom = weightFrom;
    }

    public void setMaxWeight(Integer weightTo) {
        this.weightTo = weightTo;
    }

    /**
     * Differs from setRelationShipStatus only in the case of one letter; both write
     * relationShipStatus.
     */
    public void setRelationshipStatus(String relationShipStatus) {
        this.relationShipStatus = relationShipStatus;
    }


    /**
     * The only constructor, so there is no no-argument form. The code is stored as given, null
     * included, and every other field starts at its default of false or null.
     */
    public SearchCriteria(String countryCode) {
        this.countryCode = countryCode;
    }
}
