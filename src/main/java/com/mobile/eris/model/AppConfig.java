package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;
import app.crypto.CipherConfig;
import app.base2.PrefsManager;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson config model. The eight sizing fields are kept as strings in the form formatSetting writes,
 * and their getters return Integer through parseSetting. The other fields are plain values.
 */
public class AppConfig extends BaseModel implements Serializable {

    @SerializedName("a1")
    Long userId;

    @SerializedName("a2")
    Integer version;

    @SerializedName("a3")
    List<Entry> entries;

    /**
     * Starts non-null. It becomes null only if the JSON carries null or setCache(null) is called.
     */
    @SerializedName("a4")
    Cache cache = new Cache(0);

    @SerializedName("a5")
    List<Photo> sections;

    @SerializedName("a6")
    List<Ad> ads;

    @SerializedName("a7")
    List<AbuseType> categories;

    @SerializedName("a8")
    List<ContactInfo> tags;

    @SerializedName("a9")
    Booking network;

    @SerializedName("a10")
    String language;

    @SerializedName("a11")
    String appName;

    @SerializedName("a12")
    String platform;

    @SerializedName("a13")
    String osVersion;

    @SerializedName("a14")
    String storageUrl;

    @SerializedName("a15")
    boolean verbose;

    @SerializedName("a16")
    boolean secure;

    /**
     * Defaults to true, unlike the other booleans.
     */
    @SerializedName("a17")
    boolean online = true;

    @SerializedName("a18")
    Integer connectTimeout;

    @SerializedName("a19")
    Integer readTimeout;

    @SerializedName("a20")
    String sessionToken;

    @SerializedName("a21")
    boolean autoRefresh;

    @SerializedName("a22")
    boolean cacheEnabled;

    @SerializedName("a23")
    Integer maxConnections;

    @SerializedName("a24")
    List<Filter> filters;

    @SerializedName("a25")
    Integer minSize;

    @SerializedName("a26")
    Integer maxSize;

    @SerializedName("a27")
    Integer cacheSize;

    @SerializedName("a28")
    Integer sizeLimit;

    @SerializedName("a29")
    Integer quota;

    /**
     * Defaults to true. Because it is boxed, it can still be null after decoding or
     * setShowAds(null).
     */
    @SerializedName("a30")
    Boolean showAds = true;

    /**
     * Starts null. getDeviceInfo and getAccount create these on first read.
     */
    @SerializedName("a31")
    Device deviceInfo = null;

    @SerializedName("a32")
    Limits account = null;

    @SerializedName("a33")
    String clientId;

    @SerializedName("a34")
    String webClientId;

    @SerializedName("a35")
    String thumbnailSize;

    @SerializedName("a36")
    String previewSize;

    @SerializedName("a37")
    String bannerSize;

    @SerializedName("a38")
    String gridColumns;

    @SerializedName("a39")
    String listPageSize;

    @SerializedName("a40")
    String detailPageSize;

    @SerializedName("a41")
    String columnCount;

    @SerializedName("a42")
    String rowCount;

    @SerializedName("a43")
    String apiKey;

    @SerializedName("a44")
    String feedUrl;

    @SerializedName("a45")
    boolean loggingEnabled;

    @SerializedName("a46")
    boolean debug;

    @SerializedName("a47")
    Integer batchSize;

    @SerializedName("a48")
    String userAgent;

    @SerializedName("a49")
    String deviceId;

    @SerializedName("a50")
    ProfileSettings profile;

    @SerializedName("a51")
    Location2 location;

    @SerializedName("a52")
    String countryCode;

    @SerializedName("a53")
    String timezone;

    // Stored values are encrypted unless they are already plain numbers; falls back to 100 on failure.
    public static Integer parseSetting(String str) {
        Integer value;
        try {
            // Plain digit strings skip decryption. This is why the constructor's "100" or "50"
            // reads back directly.
            if (!AppUtils.isNumeric(str)) {
                value = Integer.parseInt(AppUtils.decrypt(str, CipherConfig.key));
            } else {
                value = Integer.parseInt(str);
            }
            return value;
        } catch (Exception e) {
            // Every failure, including decrypted text that is not a number, ends here. A stored
            // 100 cannot be told apart from a failed read.
            CrashReporter.instance.report(e, true);
            // The same 100 is returned for every field, whatever its constructor default. For
            // example, an unreadable rowCount reads as 100, not 10.
            return 100;
        }
    }

    /**
     * The sizing fields start as plain numbers and are read without decryption. Only after a
     * setter runs do they hold encrypted text.
     */
    public AppConfig() {
        String settingSecure1 = "YOUR_CLIENT_ID_PART1";
        String settingSecure2 = "YOUR_CLIENT_ID_PART2";

        // clientId is the two parts joined with no separator.
        this.clientId = settingSecure1 + settingSecure2;

        String settingAuth1 = "YOUR_WEB_CLIENT_ID";
        String settingAuth2 = ".apps.googleusercontent.com";
        // The suffix is appended directly to the first part.
        this.webClientId = settingAuth1 + settingAuth2;

        this.thumbnailSize = "100";
        this.previewSize = "200";
        this.bannerSize = "100";
        this.gridColumns = "100";
        this.listPageSize = "50";
        this.detailPageSize = "50";
        this.columnCount = "5";
        this.rowCount = "10";
        this.loggingEnabled = true;
    }

    /**
     * Encrypts the decimal text of num. A null num becomes the text "null", which parseSetting
     * later turns into 100.
     */
    public static String formatSetting(Integer num) {
        String result;
        try {
            result = AppUtils.encrypt(String.valueOf(num), CipherConfig.key);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
            // Falls back to plain text. parseSetting then takes its numeric branch, so the value
            // still reads back unchanged.
            result = String.valueOf(num);
        }
        return result;
    }

    public final Integer getListPageSize() {
        return parseSetting(this.listPageSize);
    }

    public final void setFeedUrl(String str) {
        this.feedUrl = str;
    }

    public final String getFeedUrl() {
        return this.feedUrl;
    }

    public final void setDeviceId(String str) {
        this.deviceId = str;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setOnline(boolean online) {
        this.online = online;
    }

    public final Integer getColumnCount() {
        return parseSetting(this.columnCount);
    }

    public final void setColumnCount(Integer num) {
        this.columnCount = formatSetting(num);
    }

    public final String getStorageUrl() {
        return this.storageUrl;
    }

    /**
     * Besides the field, this also writes the value to preferences under "STORAGE_URL".
     */
    public final void setStorageUrl(String str) {
        this.storageUrl = str;
        // A null argument clears the field but leaves the stored preference untouched.
        if (str != null) {
            PrefsManager instance = PrefsManager.getInstance();
            try {
                instance.prefs.putString("STORAGE_URL", str);
            } catch (Exception e) {
                // A failed preference write is reported but does not undo the field assignment
                // above.
                CrashReporter.instance.report(e, false);
            }
        }
    }

    public final Integer getThumbnailSize() {
        return parseSetting(this.thumbnailSize);
    }

    public final void setSecure(boolean secure) {
        this.secure = secure;
    }

    public final void setThumbnailSize(Integer num) {
        this.thumbnailSize = formatSetting(num);
    }

    /**
     * Never returns null. It creates and keeps an empty ProfileSettings, so later serialization
     * includes it.
     */
    public final ProfileSettings getProfile() {
        if (this.profile == null) {
            this.profile = new ProfileSettings();
        }
        return this.profile;
    }

    public final Location2 getLocation() {
        return this.location;
    }

    public final void setLocation(Location2 location) {
        this.location = location;
    }

    public final Integer getMinSize() {
        return this.minSize;
    }

    public final void setMinSize(Integer num) {
        this.minSize = num;
    }

    public final Integer getMaxSize() {
        return this.maxSize;
    }

    public final void setMaxSize(Integer num) {
        this.maxSize = num;
    }

    public final Integer getDetailPageSize() {
        return parseSetting(this.detailPageSize);
    }

    public final void setCacheSize(Integer num) {
        this.cacheSize = num;
    }

    public final Boolean getShowAds() {
        return this.showAds;
    }

    public final void setUserId(Long l) {
        this.userId = l;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final void setVersion(Integer num) {
        this.version = num;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final void setDetailPageSize(Integer num) {
        this.detailPageSize = formatSetting(num);
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public final Integer getBatchSize() {
        return this.batchSize;
    }

    public final void setShowAds(Boolean bool) {
        this.showAds = bool;
    }

    public final boolean getDebug() {
        return this.debug;
    }

    public final void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public final boolean getLoggingEnabled() {
        return this.loggingEnabled;
    }

    public final void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public final boolean getOnline() {
        return this.online;
    }

    public final void setOsVersion(String str) {
        this.osVersion = str;
    }

    public final boolean getSecure() {
        return this.secure;
    }

    public final void setCountryCode(String str) {
        this.countryCode = str;
    }

    public final boolean getVerbose() {
        return this.verbose;
    }

    public final void setAppName(String str) {
        this.appName = str;
    }

    public final boolean getAutoRefresh() {
        return this.autoRefresh;
    }

    public final void setBatchSize(Integer num) {
        this.batchSize = num;
    }

    public final void setCategories(ArrayList arrayList) {
        this.categories = arrayList;
    }

    public final void setNetwork(Booking network) {
        this.network = network;
    }

    public final void setEntries(ArrayList arrayList) {
        this.entries = arrayList;
    }

    public final void setCache(Cache cache) {
        this.cache = cache;
    }

    public final void setBannerSize(Integer num) {
        this.bannerSize = formatSetting(num);
    }

    public final void setDeviceInfo(Device device) {
        this.deviceInfo = device;
    }

    public final void setPlatform(String str) {
        this.platform = str;
    }

    /**
     * Returns the stored list itself, raw-typed. It may be null.
     */
    public final List getCategories() {
        return this.categories;
    }

    public final Booking getNetwork() {
        return this.network;
    }

    public final void setSizeLimit(Integer num) {
        this.sizeLimit = num;
    }

    public final List getEntries() {
        return this.entries;
    }

    public final void setGridColumns(Integer num) {
        this.gridColumns = formatSetting(num);
    }

    public final Integer getBannerSize() {
        return parseSetting(this.bannerSize);
    }

    public final void setAds(ArrayList arrayList) {
        this.ads = arrayList;
    }

    /**
     * Never returns null, and it keeps the Device it creates.
     */
    public final Device getDeviceInfo() {
        if (this.deviceInfo == null) {
            this.deviceInfo = new Device();
        }
        return this.deviceInfo;
    }

    public final void setTimezone(String str) {
        this.timezone = str;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final void setFilters(ArrayList arrayList) {
        this.filters = arrayList;
    }

    public final Integer getSizeLimit() {
        return this.sizeLimit;
    }

    public final void setSessionToken(String str) {
        this.sessionToken = str;
    }

    public final Integer getGridColumns() {
        return parseSetting(this.gridColumns);
    }

    public final void setApiKey(String str) {
        this.apiKey = str;
    }

    public final String getTimezone() {
        return this.timezone;
    }

    public final void setAccount(Limits limits) {
        this.account = limits;
    }

    public final List getFilters() {
        return this.filters;
    }

    public final void setPreviewSize(Integer num) {
        this.previewSize = formatSetting(num);
    }

    public final String getSessionToken() {
        return this.sessionToken;
    }

    public final void setRowCount(Integer num) {
        this.rowCount = formatSetting(num);
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final void setSections(ArrayList arrayList) {
        this.sections = arrayList;
    }

    /**
     * Never returns null, and it keeps the Limits it creates.
     */
    public final Limits getAccount() {
        if (this.account == null) {
            this.account = new Limits();
        }
        return this.account;
    }

    public final void setClientId(String str) {
        this.clientId = str;
    }

    public final Integer getPreviewSize() {
        return parseSetting(this.previewSize);
    }

    public final void setDebug(boolean debug) {
        this.debug = debug;
    }

    public final Integer getRowCount() {
        return parseSetting(this.rowCount);
    }

    public final void setWebClientId(String str) {
        this.webClientId = str;
    }

    public final List getSections() {
        return this.sections;
    }

    public final void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final void setTags(ArrayList arrayList) {
        this.tags = arrayList;
    }

    public final String getWebClientId() {
        return this.webClientId;
    }

    public final void setMaxConnections(Integer num) {
        this.maxConnections = num;
    }

    public final List getTags() {
        return this.tags;
    }

    public final void setLanguage(String str) {
        this.language = str;
    }

    /** The live stream address (the server's liveStreamUrl; Device builds the stream addresses on it). */
    public final String getLanguage() {
        return this.language;
    }

    public final Integer getMaxConnections() {
        return this.maxConnections;
    }

    public final void setUserAgent(String str) {
        this.userAgent = str;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final void setConnectTimeout(Integer num) {
        this.connectTimeout = num;
    }

    /**
     * Falls back to 45 while connectTimeout is null.
     */
    public final Integer getConnectTimeout() {
        Integer num = this.connectTimeout;
        return num == null ? 45 : num;
    }

    public final void setReadTimeout(Integer num) {
        this.readTimeout = num;
    }

    public final Integer getReadTimeout() {
        Integer num = this.readTimeout;
        // Falls back to 15 while readTimeout is null.
        return num == null ? 15 : num;
    }

    public final void setQuota(Integer num) {
        this.quota = num;
    }

    public final Integer getQuota() {
        return this.quota;
    }

    public final void setListPageSize(Integer num) {
        this.listPageSize = formatSetting(num);
    }

    StoreConfig storeConfig;
    Integer coinCost;
    Integer coins;
    // the share of a game prize the server keeps (percent); the config sends none: no share
    Integer diamondPercent = 0;
    Integer facePrice;
    Integer feePercent;
    Integer freeGiftLimit;
    Integer giftCost;
    Integer maxGiftPrice;
    Integer messagePrice;
    Integer nextMatchCost;
    Integer storePrice;
    Integer audioMessageType;
    Integer videoMessageType;
    Long pingInterval;
    String baseUrl;
    String cdnUrl;
    String imageBaseUrl;
    String serverUrl;
    String chatEncryptionKey;
    String displayMode;
    String integrityKey;
    /** Below 0, store payments are off (util3.AppUtils.startPurchase); no config key sets it. */
    int paymentLimit;
    boolean apiMessaging;
    boolean enabled;
    boolean groupVipRequired;
    boolean mediaEnabled;

    // ---- live: who may send an announcement (455; config "announcementRule", e.g. "V1,E100") and the server's beauty defaults "beauty,bright,tone,stepoffset" ----
    String announcement;
    String beautyDefaults;
    public String getAnnouncement() { return announcement; }
    public void setAnnouncement(String announcement) { this.announcement = announcement; }
    public String getBeautyDefaults() { return beautyDefaults; }
    /** How many live tiles play a preview in the live list (0: none). */
    int refreshLimit;
    public int getRefreshLimit() { return refreshLimit; }
    public void setRefreshLimit(int refreshLimit) { this.refreshLimit = refreshLimit; }

    public Device getDevice() {
        return getDeviceInfo();
    }

    public Device getCurrentDevice() {
        return deviceInfo;
    }

    public List<AbuseType> getAbuseTypes() {
        return categories;
    }

    public List<Photo> getGifts() {
        return sections;
    }

    public List<ContactInfo> getIceServers() {
        return tags;
    }

    public List<Filter> getPriceList() {
        return filters;
    }

    public Booking getCurrentBooking() {
        return network;
    }

    public Booking getSupportProfile() {
        return network;
    }

    public Booking getSupportUser() {
        return network;
    }

    public Booking getOwner() {
        return network;
    }

    public Booking getUser() {
        return network;
    }

    public Booking getCurrentPerson() {
        return network;
    }

    public Booking getCurrentUser() {
        return network;
    }

    public Long getUserId() {
        return userId;
    }

    public StoreConfig getStoreConfig() {
        return storeConfig;
    }

    /** The payout rate (diamonds of one payout unit and what it pays): the diamond settings. */
    public Limits getPayoutRates() {
        return getAccount();
    }

    /** The voice message limit in seconds: mediaAudioRecordingTime, which ServerConfigLoader stores with setConnectTimeout. */
    public Integer getAudioLimit() {
        return getConnectTimeout();
    }

    /** The video message limit in seconds: mediaVideoRecordingTime, stored with setReadTimeout. */
    public Integer getVideoLimit() {
        return getReadTimeout();
    }

    public Integer getCoinCost() {
        return coinCost;
    }

    /** The coins a message to a profile whose contact filter asks for them costs ("msgFilterCoinAmount", stored by setQuota). */
    public Integer getCoinFilter() {
        return quota;
    }

    public Integer getCoins() {
        return coins;
    }

    public Integer getDiamondPercent() {
        return diamondPercent;
    }

    public Integer getFacePrice() {
        return facePrice;
    }

    public Integer getFeePercent() {
        return feePercent;
    }

    public Integer getFreeGiftLimit() {
        return freeGiftLimit;
    }

    public Integer getGiftCost() {
        return getThumbnailSize();
    }

    public Integer getMaxGiftPrice() {
        return maxGiftPrice;
    }

    public Integer getMessagePrice() {
        return messagePrice;
    }

    /** The next-match price: the config's nextMatchPrice, kept as listPageSize by the loader. */
    public Integer getNextMatchCost() {
        return getListPageSize();
    }

    public Integer getStorePrice() {
        return storePrice;
    }

    /** The stickers' version: the server's sVer, which ServerConfigLoader stores with setBatchSize. */
    public Integer getStickersVersion() {
        return getBatchSize();
    }

    public Integer getAudioMessageType() {
        return audioMessageType;
    }

    public Integer getVideoMessageType() {
        return videoMessageType;
    }

    public Long getPingInterval() {
        return pingInterval;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }



    public String getChatEncryptionKey() {
        return chatEncryptionKey;
    }

    /** The coin products of the store (the "coinPids" config value, stored by setTimezone). */
    public String getCoinSkus() {
        return timezone;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public String getIntegrityKey() {
        return integrityKey;
    }

    /** The Google sign-in client id: the server's googleAuthId, which ServerConfigLoader stores with setWebClientId. */
    public String getServerClientId() {
        return webClientId;
    }

    /** The VIP plans of the store (the "vipPids" config value, stored by setCountryCode). */
    public String getVipPlanDays() {
        return countryCode;
    }

    public int getPaymentLimit() {
        return paymentLimit;
    }

    public boolean isApiMessaging() {
        return apiMessaging;
    }

    /** The server's googleLogin (Google sign-in offered), which ServerConfigLoader stores with setLoggingEnabled. */
    public boolean isAutoLoginEnabled() {
        return loggingEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isGroupVipRequired() {
        return groupVipRequired;
    }

    public boolean isMediaEnabled() {
        return mediaEnabled;
    }

    /** The server's verifyPhoto, which ServerConfigLoader stores with setAutoRefresh. */
    public boolean isPhotoVerificationEnabled() {
        return autoRefresh;
    }

    /** The server's translatorEnabled, which ServerConfigLoader stores with setVerbose. */
    public boolean isTranslatorEnabled() {
        return verbose;
    }

    /** Coins a story costs by its hours in the strip; free until the configuration says otherwise. */
    StoryPricing storyPricing = new StoryPricing(0, 0, 0, 0);

    public final StoryPricing getStoryPricing() {
        return storyPricing;
    }

    public final void setStoryPricing(StoryPricing storyPricing) {
        this.storyPricing = storyPricing;
    }

    /**
     * The diamond settings ("diamondConfig" of the server config, which ServerConfigLoader keeps
     * in the Limits of getAccount), under the names their readers use.
     */
    public Limits getConversionConfig() {
        return getAccount();
    }

    public Limits getConversionRate() {
        return getAccount();
    }

    public Limits getRate() {
        return getAccount();
    }

    public Limits getDiamondSettings() {
        return getAccount();
    }

    public String getParentId() {
        return appName;
    }

    public String getUploadServer() {
        return storageUrl;
    }
}
