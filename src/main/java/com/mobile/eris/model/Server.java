/*
 * Carries the server's configuration for the app as one bean: recording times, stream coin and
 * gift counts, URLs, keys, feature flags, and lists such as ads, gifts, abuse reasons, coin prices
 * and ICE servers. Each setter stores the given value or list as is, and each getter returns that
 * same reference, so a caller that edits a returned list edits the one held here. Nothing is
 * checked or derived: the numbers are boxed and can be null, and the boolean flags read false
 * until set. Several fields have only a setter in this class.
 */
package com.mobile.eris.model;

import java.io.Serializable;
import java.util.List;

public class Server extends BaseModel implements Serializable {
    /**
     * time and timeZoneOffset have only setters here, and nothing in this class combines them.
     */
    Long time;
    Integer timeZoneOffset;
    String contextPath;
    /**
     * The Integer settings are boxed: a value never set stays null, and unboxing it into an int
     * throws NullPointerException.
     */
    Integer mediaAudioRecordingTime;
    Integer mediaVideoRecordingTime;
    /**
     * Boolean flags default to false in a new instance.
     */
    boolean verifyPhoto;
    boolean verifyPhone;
    Integer lastAppVersionCode;
    Integer streamFreeGiftCount;
    Integer streamFreeBelowCoin;
    Integer streamRewardedCoins;
    Integer broadcastingPingInterval;
    Integer msgFilterCoinAmount;
    boolean useWebsocketForMessaging;
    /**
     * The key, id and URL strings below are stored and returned unchanged; nothing here formats or
     * checks them.
     */
    String giphyApiKey;
    String webSocketUrl;
    String liveStreamUrl;
    String baseUrlWithIp;
    /**
     * Each list field holds whatever List its setter received; getAdsList, getGiftImages and
     * getAbuseReasons return that same object, while chatFaceList, coinPrices and iceServers can
     * only be set here.
     */
    List<AdsInfo> adsList;
    AdsSetting adsSetting;
    List<Gift> giftImages;
    List<ChatFace> chatFaceList;
    List<AbuseReason> abuseReasons;
    List<CoinPrice> coinPrices;
    List<IceServer> iceServers;
    /**
     * The admin Person is returned by reference, so changes made through the getter show up here.
     */
    Person adminUser;
    boolean translatorEnabled;
    boolean storeErrorMessages;
    BroadcastConfig broadcastConfig;
    DiamondConfig diamondConfig;
    String facebookAppId;
    String logSafetyCfg;
    String regSafetyCfg;
    String captchaSiteKey;
    String safetyApiKey;
    Integer storeGiftPrice;
    Integer faceGiftPrice;

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public Integer getMediaAudioRecordingTime() {
        return mediaAudioRecordingTime;
    }

    public void setMediaAudioRecordingTime(Integer mediaAudioRecordingTime) {
        this.mediaAudioRecordingTime = mediaAudioRecordingTime;
    }

    public Integer getMediaVideoRecordingTime() {
        return mediaVideoRecordingTime;
    }

    public void setMediaVideoRecordingTime(Integer mediaVideoRecordingTime) {
        this.mediaVideoRecordingTime = mediaVideoRecordingTime;
    }

    public boolean isVerifyPhoto() {
        return verifyPhoto;
    }

    public void setVerifyPhoto(boolean verifyPhoto) {
        this.verifyPhoto = verifyPhoto;
    }

    public boolean isVerifyPhone() {
        return verifyPhone;
    }

    public void setVerifyPhone(boolean verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public Integer getLastAppVersionCode() {
        return lastAppVersionCode;
    }

    public void setLastAppVersionCode(Integer lastAppVersionCode) {
        this.lastAppVersionCode = lastAppVersionCode;
    }

    public Integer getStreamFreeGiftCount() {
        return streamFreeGiftCount;
    }

    public void setStreamFreeGiftCount(Integer streamFreeGiftCount) {
        this.streamFreeGiftCount = streamFreeGiftCount;
    }

    public Integer getStreamFreeBelowCoin() {
        return streamFreeBelowCoin;
    }

    public void setStreamFreeBelowCoin(Integer streamFreeBelowCoin) {
        this.streamFreeBelowCoin = streamFreeBelowCoin;
    }

    public Integer getStreamRewardedCoins() {
        return streamRewardedCoins;
    }

    public void setStreamRewardedCoins(Integer streamRewardedCoins) {
        this.streamRewardedCoins = streamRewardedCoins;
    }

    public void setBroadcastingPingInterval(Integer broadcastingPingInterval) {
        this.broadcastingPingInterval = broadcastingPingInterval;
    }

    public Integer getMsgFilterCoinAmount() {
        return msgFilterCoinAmount;
    }

    public void setMsgFilterCoinAmount(Integer msgFilterCoinAmount) {
        this.msgFilterCoinAmount = msgFilterCoinAmount;
    }

    /**
     * Named with get where the other boolean readers here use is; code that looks this reader up
     * by name must use this form.
     */
    public boolean getUseWebsocketForMessaging() {
        return useWebsocketForMessaging;
    }

    public void setUseWebsocketForMessaging(boolean useWebsocketForMessaging) {
        this.useWebsocketForMessaging = useWebsocketForMessaging;
    }

    public String getGiphyApiKey() {
        return giphyApiKey;
    }

    public void setGiphyApiKey(String giphyApiKey) {
        this.giphyApiKey = giphyApiKey;
    }

    /**
     * webSocketUrl and baseUrlWithIp have setters only; liveStreamUrl is the only URL here with a
     * getter.
     */
    public void setWebSocketUrl(String webSocketUrl) {
        this.webSocketUrl = webSocketUrl;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    public void setBaseUrlWithIp(String baseUrlWithIp) {
        this.baseUrlWithIp = baseUrlWithIp;
    }

    public List<AdsInfo> getAdsList() {
        return adsList;
    }

    public void setAdsList(List<AdsInfo> adsList) {
        this.adsList = adsList;
    }

    public AdsSetting getAdsSetting() {
        return adsSetting;
    }

    public void setAdsSetting(AdsSetting adsSetting) {
        this.adsSetting = adsSetting;
    }

    public List<Gift> getGiftImages() {
        return giftImages;
    }

    public void setGiftImages(List<Gift> giftImages) {
        this.giftImages = giftImages;
    }

    public void setChatFaceList(List<ChatFace> chatFaceList) {
        this.chatFaceList = chatFaceList;
    }

    public List<AbuseReason> getAbuseReasons() {
        return abuseReasons;
    }

    public void setAbuseReasons(List<AbuseReason> abuseReasons) {
        this.abuseReasons = abuseReasons;
    }

    public void setCoinPrices(List<CoinPrice> coinPrices) {
        this.coinPrices = coinPrices;
    }

    public void setIceServers(List<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public Person getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(Person adminUser) {
        this.adminUser = adminUser;
    }

    public boolean isTranslatorEnabled() {
        return translatorEnabled;
    }

    public void setTranslatorEnabled(boolean translatorEnabled) {
        this.translatorEnabled = translatorEnabled;
    }

    /**
     * storeErrorMessages and broadcastConfig can only be written through this class.
     */
    public void setStoreErrorMessages(boolean storeErrorMessages) {
        this.storeErrorMessages = storeErrorMessages;
    }

    public void setBroadcastConfig(BroadcastConfig broadcastConfig) {
        this.broadcastConfig = broadcastConfig;
    }

    public DiamondConfig getDiamondConfig() {
        return diamondConfig;
    }

    public void setDiamondConfig(DiamondConfig diamondConfig) {
        this.diamondConfig = diamondConfig;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    /**
     * logSafetyCfg and regSafetyCfg are likewise write-only here.
     */
    public void setLogSafetyCfg(String logSafetyCfg) {
        this.logSafetyCfg = logSafetyCfg;
    }

    public void setRegSafetyCfg(String regSafetyCfg) {
        this.regSafetyCfg = regSafetyCfg;
    }

    public String getCaptchaSiteKey() {
        return captchaSiteKey;
    }

    public void setCaptchaSiteKey(String captchaSiteKey) {
        this.captchaSiteKey = captchaSiteKey;
    }

    public String getSafetyApiKey() {
        return safetyApiKey;
    }

    public void setSafetyApiKey(String safetyApiKey) {
        this.safetyApiKey = safetyApiKey;
    }

    /**
     * The gift prices are boxed Integers, so they read null until set.
     */
    public Integer getStoreGiftPrice() {
        return storeGiftPrice;
    }

    public void setStoreGiftPrice(Integer storeGiftPrice) {
        this.storeGiftPrice = storeGiftPrice;
    }

    public Integer getFaceGiftPrice() {
        return faceGiftPrice;
    }

    public void setFaceGiftPrice(Integer faceGiftPrice) {
        this.faceGiftPrice = faceGiftPrice;
    }
}
