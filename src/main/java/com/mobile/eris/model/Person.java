/*
 * Models one user profile: identity and login fields, profile text, location, verification and
 * membership values, counters, nested objects (PersonSelect answers, a Relation, two Travel
 * entries, Coin and Diamond, settings, search criteria) and several timestamps. Every accessor
 * reads or writes its field directly with no validation or derived value, so a getter returns
 * whatever was last stored. Some fields have only a getter and others only a setter, which decides
 * what code outside the package can read or change. Boxed fields stay null when unset; primitive
 * booleans start false.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class Person extends BaseModel implements Serializable {
    Long id;
    String name;
    /**
     * activeSession has a getter but no setter, so code outside the package cannot change it
     * through this class; it starts false.
     */
    boolean activeSession;
    PersonSelect personSelect;
    Integer height;
    Integer weight;
    String profession;
    String interests;
    String activities;
    String books;
    String movies;
    String music;
    /**
     * photoCount is stored apart from profilePhotos; setting either leaves the other alone, so the
     * count can differ from the array length.
     */
    Integer photoCount;
    /**
     * profilePhotos and attachmentPhotos are arrays passed in and out by reference, so changing an
     * element of a returned array changes this Person's array as well.
     */
    FileData[] profilePhotos;
    Long profilePhotoId;
    Integer status;
    /**
     * vipMember, like admin, has only a reader; both start false unless package code assigns them.
     */
    boolean vipMember;
    String country;
    String city;
    /**
     * distanceToMe and distance are two separate fields; neither setter touches the other, so a
     * caller must read the one its source filled.
     */
    Integer distanceToMe;
    /**
     * getAge returns age whatever hideMyAge holds; hiding the age is left to callers that check
     * isHideMyAge.
     */
    Integer age;
    boolean hideMyAge;
    Timestamp loginDate;
    Timestamp logoutDate;
    String membership;
    Relation relation;
    String aboutMe;
    String aboutOpponent;
    Travel travelOffer;
    Travel travelSeeker;
    Long avatarId;
    String sex;
    String photoVerified;
    String phoneVerified;
    String gifts;
    String score;
    /**
     * lat and lng are boxed Doubles, so a profile without coordinates yields null rather than 0.0;
     * check for null before unboxing.
     */
    Double lat;
    Double lng;
    String email;
    String password;
    /**
     * username has a setter but no getter, so code outside the package can set it but cannot read
     * it back from a Person.
     */
    String username;
    String lang;
    /**
     * suspendMinutes and dueSuspendDate are separate fields; neither setter derives one from the
     * other.
     */
    Integer suspendMinutes;
    String verified;
    Coin coin;
    Diamond diamond;
    /**
     * sexLongName, the four count fields, locId, tvShows, ipAddress, userAgent, deviceId, region
     * and mapLocation have setters only, while distance, mobile and countryCode in this group have
     * both accessors.
     */
    String sexLongName;
    /**
     * videoCount, privatePhotoCount and the two travel counts are plain stored numbers, not
     * computed from travelOffer, travelSeeker or any photo array.
     */
    Integer videoCount;
    Integer privatePhotoCount;
    Integer travelOfferCount;
    Integer travelSeekerCount;
    Integer distance;
    Long locId;
    String mobile;
    String tvShows;
    String ipAddress;
    String userAgent;
    String deviceId;
    String countryCode;
    String region;
    String mapLocation;
    /**
     * userSettingList stores the list reference it is given, so later changes the caller makes to
     * that list show through getUserSettingList.
     */
    List<UserSetting> userSettingList;
    /**
     * admin has no setter; isAdmin and hasAdminRole both return it unchanged, so the two cannot
     * disagree.
     */
    boolean admin;
    /**
     * bookingId has a getter but no setter, so outside the package it can only be read.
     */
    Long bookingId;
    FileData[] attachmentPhotos;
    SearchCriteria searchCriteria;
    Timestamp dueMembershipDate;
    String token;
    /**
     * birthDate and age are independent; age is not computed from birthDate here, so the two can
     * disagree.
     */
    Timestamp birthDate;
    Timestamp dueSuspendDate;
    /**
     * crDate and updDate have setters only and no getters.
     */
    Timestamp crDate;
    Timestamp updDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActiveSession() {
        return activeSession;
    }

    public PersonSelect getPersonSelect() {
        return personSelect;
    }

    public void setPersonSelect(PersonSelect personSelect) {
        this.personSelect = personSelect;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getBooks() {
        return books;
    }

    public void setBooks(String books) {
        this.books = books;
    }

    public String getMovies() {
        return movies;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public FileData[] getProfilePhotos() {
        return profilePhotos;
    }

    public void setProfilePhotos(FileData[] profilePhotos) {
        this.profilePhotos = profilePhotos;
    }

    public Long getProfilePhotoId() {
        return profilePhotoId;
    }

    public void setProfilePhotoId(Long profilePhotoId) {
        this.profilePhotoId = profilePhotoId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isVipMember() {
        return vipMember;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getDistanceToMe() {
        return distanceToMe;
    }

    public void setDistanceToMe(Integer distanceToMe) {
        this.distanceToMe = distanceToMe;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public boolean isHideMyAge() {
        return hideMyAge;
    }

    public void setHideMyAge(boolean hideMyAge) {
        this.hideMyAge = hideMyAge;
    }

    public Timestamp getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(Timestamp loginDate) {
        this.loginDate = loginDate;
    }

    public Timestamp getLogoutDate() {
        return logoutDate;
    }

    public void setLogoutDate(Timestamp logoutDate) {
        this.logoutDate = logoutDate;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getAboutOpponent() {
        return aboutOpponent;
    }

    public void setAboutOpponent(String aboutOpponent) {
        this.aboutOpponent = aboutOpponent;
    }

    public Travel getTravelOffer() {
        return travelOffer;
    }

    public void setTravelOffer(Travel travelOffer) {
        this.travelOffer = travelOffer;
    }

    public Travel getTravelSeeker() {
        return travelSeeker;
    }

    public void setTravelSeeker(Travel travelSeeker) {
        this.travelSeeker = travelSeeker;
    }

    public Long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(Long avatarId) {
        this.avatarId = avatarId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhotoVerified() {
        return photoVerified;
    }

    public void setPhotoVerified(String photoVerified) {
        this.photoVerified = photoVerified;
    }

    public String getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(String phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getSuspendMinutes() {
        return suspendMinutes;
    }

    public void setSuspendMinutes(Integer suspendMinutes) {
        this.suspendMinutes = suspendMinutes;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public Coin getCoin() {
        return coin;
    }

    public void setCoin(Coin coin) {
        this.coin = coin;
    }

    public Diamond getDiamond() {
        return diamond;
    }

    public void setDiamond(Diamond diamond) {
        this.diamond = diamond;
    }

    public void setSexLongName(String sexLongName) {
        this.sexLongName = sexLongName;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setPrivatePhotoCount(Integer privatePhotoCount) {
        this.privatePhotoCount = privatePhotoCount;
    }

    public void setTravelOfferCount(Integer travelOfferCount) {
        this.travelOfferCount = travelOfferCount;
    }

    public void setTravelSeekerCount(Integer travelSeekerCount) {
        this.travelSeekerCount = travelSeekerCount;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setLocId(Long locId) {
        this.locId = locId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTvShows(String tvShows) {
        this.tvShows = tvShows;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMapLocation(String mapLocation) {
        this.mapLocation = mapLocation;
    }

    public List<UserSetting> getUserSettingList() {
        return userSettingList;
    }

    public void setUserSettingList(List<UserSetting> userSettingList) {
        this.userSettingList = userSettingList;
    }

    public boolean isAdmin() {
        return admin;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public FileData[] getAttachmentPhotos() {
        return attachmentPhotos;
    }

    public void setAttachmentPhotos(FileData[] attachmentPhotos) {
        this.attachmentPhotos = attachmentPhotos;
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public Timestamp getDueMembershipDate() {
        return dueMembershipDate;
    }

    public void setDueMembershipDate(Timestamp dueMembershipDate) {
        this.dueMembershipDate = dueMembershipDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Timestamp getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Timestamp birthDate) {
        this.birthDate = birthDate;
    }

    public Timestamp getDueSuspendDate() {
        return dueSuspendDate;
    }

    public void setDueSuspendDate(Timestamp dueSuspendDate) {
        this.dueSuspendDate = dueSuspendDate;
    }

    /**
     * Same result as isAdmin: both return the admin field, which starts false.
     */
    public boolean hasAdminRole() {
        return admin;
    }

    public void setCrDate(Timestamp crDate) {
        this.crDate = crDate;
    }

    public void setUpdDate(Timestamp updDate) {
        this.updDate = updDate;
    }
}
