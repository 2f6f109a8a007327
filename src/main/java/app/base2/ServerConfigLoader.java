/*
 * Loads the server-side app config. onPreExecute builds the request URL for request code 14 from a
 * resource path plus install and device details. onPostExecute turns the response's "data" object
 * into an AppConfig field by field. The result goes to the shared ConfigCallback on
 * MainActivity.versusSession and to AppSession, is mirrored into UserData, and is cached when the
 * cache is ready; then MainActivity.onConfigLoaded runs. INSTANCE is one shared handler whose
 * inProgress flag is cleared once a code-14 response is handled.
 */
package app.base2;

import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.StickerManager;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DeviceInfo2;
import app.util.LocationHelper;
import app.util.PurchaseCallback;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Ad;
import com.mobile.eris.model.AbuseType;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Cache;
import com.mobile.eris.model.ContactInfo;
import com.mobile.eris.model.Entry;
import com.mobile.eris.model.Filter;
import com.mobile.eris.model.Limits;
import com.mobile.eris.model.Location2;
import com.mobile.eris.model.Photo;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class ServerConfigLoader implements ResponseHandler {
    public static final ServerConfigLoader INSTANCE = new ServerConfigLoader();
    /**
     * Cleared at the end of handling a code-14 response; the shown code never sets it to true.
     */
    public boolean inProgress = false;
    public Long pendingId = null;
    
    @Override
    public final void onPostExecute(final MainActivity mainActivity, final int n, final ServerResponse serverResponse) throws JSONException {
        // Code 14 pairs this handler with the URL from onPreExecute; responses for other codes are
        // ignored.
        if (n == 14) {
            // On a failed response, or one with no data, nothing is published and only inProgress
            // is cleared.
            if (serverResponse.isSuccess() && serverResponse.getData() != null) {
                // Captured before setSettings replaces it, so the check near the end can tell a
                // reload from the first load.
                final AppConfig settings = AppSession.session.settings;
                // The cast assumes configState holds a ConfigCallback.
                final ConfigCallback configCallback = (ConfigCallback) MainActivity.versusSession.configState;
                final JSONObject data = serverResponse.getData();
                AppConfig config = null;
                // With "data" absent or JSON null, config stays null, and that null is still
                // published below.
                if (!data.isNull("data")) {
                    final JSONObject jsonObject = data.getJSONObject("data");
                    config = new AppConfig();
                    // Each optional key is read only when present and not JSON null; otherwise the
                    // AppConfig keeps its own default for that field.
                    if (!jsonObject.isNull("time")) {
                        // JSON keys and the setters they feed often have unrelated names, so find
                        // a stored value by its setter here: "time" goes through setUserId.
                        config.setUserId(jsonObject.getLong("time"));
                    }
                    if (!jsonObject.isNull("timeZoneOffset")) {
                        // getInt accepts a number or a numeric string and truncates decimals, so
                        // 5.9 gives 5; any other value throws JSONException out of onPostExecute.
                        config.setVersion(jsonObject.getInt("timeZoneOffset"));
                    }
                    if (!jsonObject.isNull("contextPath")) {
                        config.setSessionToken(jsonObject.getString("contextPath"));
                    }
                    if (!jsonObject.isNull("mediaAudioRecordingTime")) {
                        config.setConnectTimeout(jsonObject.getInt("mediaAudioRecordingTime"));
                    }
                    if (!jsonObject.isNull("mediaVideoRecordingTime")) {
                        config.setReadTimeout(jsonObject.getInt("mediaVideoRecordingTime"));
                    }
                    if (!jsonObject.isNull("verifyPhoto")) {
                        // getBoolean also accepts the strings "true" and "false"; other values
                        // throw JSONException.
                        config.setAutoRefresh(jsonObject.getBoolean("verifyPhoto"));
                    }
                    if (!jsonObject.isNull("verifyPhone")) {
                        config.setCacheEnabled(jsonObject.getBoolean("verifyPhone"));
                    }
                    if (!jsonObject.isNull("googleLogin")) {
                        config.setLoggingEnabled(jsonObject.getBoolean("googleLogin"));
                    }
                    if (!jsonObject.isNull("gmLimited")) {
                        config.setDebug(jsonObject.getBoolean("gmLimited"));
                    }
                    if (!jsonObject.isNull("lastAppVersionCode")) {
                        config.setMaxConnections(jsonObject.getInt("lastAppVersionCode"));
                    }
                    if (!jsonObject.isNull("streamFreeGiftCount")) {
                        config.setMaxSize(jsonObject.getInt("streamFreeGiftCount"));
                    }
                    if (!jsonObject.isNull("streamFreeBelowCoin")) {
                        config.setMinSize(jsonObject.getInt("streamFreeBelowCoin"));
                    }
                    if (!jsonObject.isNull("streamRewardedCoins")) {
                        config.setCacheSize(jsonObject.getInt("streamRewardedCoins"));
                    }
                    if (!jsonObject.isNull("broadcastingPingInterval")) {
                        config.setSizeLimit(jsonObject.getInt("broadcastingPingInterval"));
                    }
                    if (!jsonObject.isNull("msgFilterCoinAmount")) {
                        config.setQuota(jsonObject.getInt("msgFilterCoinAmount"));
                    }
                    if (!jsonObject.isNull("useWebsocketForMessaging")) {
                        config.setShowAds(jsonObject.getBoolean("useWebsocketForMessaging"));
                    }
                    if (!jsonObject.isNull("giphyApiKey")) {
                        // The giphyApiKey value is stored through setClientId.
                        config.setClientId(jsonObject.getString("giphyApiKey"));
                    }
                    if (!jsonObject.isNull("storageUrl")) {
                        config.setStorageUrl(jsonObject.getString("storageUrl"));
                    }
                    // These two keys are read without an isNull check. If either is missing,
                    // getString throws JSONException out of onPostExecute, skipping publication,
                    // the callback and the inProgress reset.
                    config.setAppName(jsonObject.getString("webSocketUrl"));
                    config.setLanguage(jsonObject.getString("liveStreamUrl"));
                    if (!jsonObject.isNull("broadcastUrl")) {
                        config.setPlatform(jsonObject.getString("broadcastUrl"));
                    }
                    if (!jsonObject.isNull("videoStreamUrl")) {
                        config.setOsVersion(jsonObject.getString("videoStreamUrl"));
                    }
                    // The value may be an array or a single object. An array of n objects gives n
                    // entries parsed by parseAdUnit, a single object gives one entry, and an empty
                    // array sets no list. Any other value type fails the cast with
                    // ClassCastException.
                    if (!jsonObject.isNull("adsInfoList")) {
                        final Object value = jsonObject.get("adsInfoList");
                        Entry[] adUnit;
                        if (value instanceof JSONArray) {
                            final JSONArray jsonArray = (JSONArray)value;
                            if (jsonArray == null || jsonArray.length() <= 0) {
                                adUnit = null;
                            }
                            else {
                                adUnit = new Entry[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    adUnit[i] = app.security.AppUtils.parseAdUnit(jsonArray.getJSONObject(i));
                                }
                            }
                        }
                        else {
                            // A lone object is wrapped so that both shapes share the list-building
                            // step below.
                            adUnit = new Entry[] { app.security.AppUtils.parseAdUnit((JSONObject)value) };
                        }
                        // For an empty array no setter runs, so the AppConfig default remains.
                        if (adUnit != null) {
                            final ArrayList<Entry> list = new ArrayList<Entry>();
                            for (int i = 0; i < adUnit.length; ++i) {
                                list.add(adUnit[i]);
                            }
                            config.setEntries(list);
                        }
                    }
                    if (!jsonObject.isNull("adsSetting")) {
                        final JSONObject jsonObject2 = jsonObject.getJSONObject("adsSetting");
                        // The Cache object replaces the config's cache even when neither inner key
                        // is present.
                        final Cache adCacheConfig = new Cache(0);
                        if (!jsonObject2.isNull("fullscreenActionCount")) {
                            adCacheConfig.setFullscreenActionCount(jsonObject2.getInt("fullscreenActionCount"));
                        }
                        if (!jsonObject2.isNull("rewarded")) {
                            adCacheConfig.setRewarded(jsonObject2.getBoolean("rewarded"));
                        }
                        config.setCache(adCacheConfig);
                    }
                    // Same array-or-object handling as adsInfoList; each element goes through
                    // parseFileInfo, and the list is stored through setSections.
                    if (!jsonObject.isNull("giftImages")) {
                        final Object value2 = jsonObject.get("giftImages");
                        Photo[] parseFileInfo;
                        if (value2 instanceof JSONArray) {
                            final JSONArray jsonArray2 = (JSONArray)value2;
                            if (jsonArray2 == null || jsonArray2.length() <= 0) {
                                parseFileInfo = null;
                            }
                            else {
                                parseFileInfo = new Photo[jsonArray2.length()];
                                for (int i = 0; i < jsonArray2.length(); ++i) {
                                    parseFileInfo[i] = app.security.AppUtils.parseFileInfo(jsonArray2.getJSONObject(i));
                                }
                            }
                        }
                        else {
                            parseFileInfo = new Photo[] { app.security.AppUtils.parseFileInfo((JSONObject)value2) };
                        }
                        if (parseFileInfo != null) {
                            final ArrayList<Photo> sections = new ArrayList<Photo>();
                            for (int i = 0; i < parseFileInfo.length; ++i) {
                                sections.add(parseFileInfo[i]);
                            }
                            config.setSections(sections);
                        }
                    }
                    // Same array-or-object handling; elements go through parseUploadInfo and are
                    // stored through setAds.
                    if (!jsonObject.isNull("chatFaceList")) {
                        final Object value3 = jsonObject.get("chatFaceList");
                        Ad[] parseUploadInfo;
                        if (value3 instanceof JSONArray) {
                            final JSONArray jsonArray3 = (JSONArray)value3;
                            if (jsonArray3 == null || jsonArray3.length() <= 0) {
                                parseUploadInfo = null;
                            }
                            else {
                                parseUploadInfo = new Ad[jsonArray3.length()];
                                for (int i = 0; i < jsonArray3.length(); ++i) {
                                    if (jsonArray3.get(i) != null) {
                                        parseUploadInfo[i] = app.security.AppUtils.parseUploadInfo(jsonArray3.getJSONObject(i));
                                    }
                                }
                            }
                        }
                        else {
                            parseUploadInfo = new Ad[] { app.security.AppUtils.parseUploadInfo((JSONObject)value3) };
                        }
                        if (parseUploadInfo != null) {
                            final ArrayList<Ad> list3 = new ArrayList<Ad>();
                            for (int i = 0; i < parseUploadInfo.length; ++i) {
                                list3.add(parseUploadInfo[i]);
                            }
                            config.setAds(list3);
                        }
                    }
                    // Parsed inline rather than by a helper: each element becomes an AbuseType,
                    // and abuseType and abuseDescription are both required, so a missing one
                    // throws JSONException.
                    if (!jsonObject.isNull("abuseReasons")) {
                        final Object value4 = jsonObject.get("abuseReasons");
                        AbuseType[] parseCategoryInfo;
                        if (value4 instanceof JSONArray) {
                            final JSONArray jsonArray4 = (JSONArray)value4;
                            if (jsonArray4 == null || jsonArray4.length() <= 0) {
                                parseCategoryInfo = null;
                            }
                            else {
                                parseCategoryInfo = new AbuseType[jsonArray4.length()];
                                for (int i = 0; i < jsonArray4.length(); ++i) {
                                    final JSONObject jsonObject3 = jsonArray4.getJSONObject(i);
                                    final AbuseType abuseCategory = new AbuseType(0);
                                    if (jsonObject3 != null) {
                                        abuseCategory.setAbuseType(jsonObject3.getString("abuseType"));
                                        abuseCategory.setAbuseDescription(jsonObject3.getString("abuseDescription"));
                                    }
                                    parseCategoryInfo[i] = abuseCategory;
                                }
                            }
                        }
                        else {
                            final JSONObject jsonObject4 = (JSONObject)value4;
                            final AbuseType abuseCategory2 = new AbuseType(0);
                            if (jsonObject4 != null) {
                                abuseCategory2.setAbuseType(jsonObject4.getString("abuseType"));
                                abuseCategory2.setAbuseDescription(jsonObject4.getString("abuseDescription"));
                            }
                            parseCategoryInfo = new AbuseType[] { abuseCategory2 };
                        }
                        if (parseCategoryInfo != null) {
                            final ArrayList<AbuseType> list4 = new ArrayList<AbuseType>();
                            for (int i = 0; i < parseCategoryInfo.length; ++i) {
                                list4.add(parseCategoryInfo[i]);
                            }
                            config.setCategories(list4);
                        }
                    }
                    // optInt yields 0 for a missing or non-numeric key, so {"6":10,"24":30}
                    // becomes StoryPricing(10, 0, 30, 0) in the order 6, 12, 24, 48.
                    if (!jsonObject.isNull("storyPrices")) {
                        final JSONObject prices = jsonObject.getJSONObject("storyPrices");
                        config.setStoryPricing(new com.mobile.eris.model.StoryPricing(prices.optInt("6"), prices.optInt("12"), prices.optInt("24"), prices.optInt("48")));
                    }
                    // Same array-or-object handling; elements go through parseServicePackage and
                    // are stored through setFilters.
                    if (!jsonObject.isNull("coinPrices")) {
                        final Object value5 = jsonObject.get("coinPrices");
                        Filter[] parseServicePackage;
                        if (value5 instanceof JSONArray) {
                            final JSONArray jsonArray5 = (JSONArray)value5;
                            if (jsonArray5 == null || jsonArray5.length() <= 0) {
                                parseServicePackage = null;
                            }
                            else {
                                parseServicePackage = new Filter[jsonArray5.length()];
                                for (int i = 0; i < jsonArray5.length(); ++i) {
                                    parseServicePackage[i] = app.security.AppUtils.parseServicePackage(jsonArray5.getJSONObject(i));
                                }
                            }
                        }
                        else {
                            parseServicePackage = new Filter[] { app.security.AppUtils.parseServicePackage((JSONObject)value5) };
                        }
                        if (parseServicePackage != null) {
                            final ArrayList<Filter> list5 = new ArrayList<Filter>();
                            for (int i = 0; i < parseServicePackage.length; ++i) {
                                list5.add(parseServicePackage[i]);
                            }
                            config.setFilters(list5);
                        }
                    }
                    // Same array-or-object handling; elements go through parseCredentials and are
                    // stored through setTags.
                    if (!jsonObject.isNull("iceServers")) {
                        final Object value6 = jsonObject.get("iceServers");
                        ContactInfo[] parseCredentials;
                        if (value6 instanceof JSONArray) {
                            final JSONArray jsonArray6 = (JSONArray)value6;
                            if (jsonArray6 == null || jsonArray6.length() <= 0) {
                                parseCredentials = null;
                            }
                            else {
                                parseCredentials = new ContactInfo[jsonArray6.length()];
                                for (int i = 0; i < jsonArray6.length(); ++i) {
                                    parseCredentials[i] = app.security.AppUtils.parseCredentials(jsonArray6.getJSONObject(i));
                                }
                            }
                        }
                        else {
                            parseCredentials = new ContactInfo[] { app.security.AppUtils.parseCredentials((JSONObject)value6) };
                        }
                        if (parseCredentials != null) {
                            final ArrayList<ContactInfo> list6 = new ArrayList<ContactInfo>();
                            for (int i = 0; i < parseCredentials.length; ++i) {
                                list6.add(parseCredentials[i]);
                            }
                            config.setTags(list6);
                        }
                    }
                    // The nested object is parsed by parseProfile and stored through setNetwork.
                    if (!jsonObject.isNull("adminUser")) {
                        config.setNetwork(app.security.AppUtils.parseProfile(jsonObject.getJSONObject("adminUser")));
                    }
                    if (!jsonObject.isNull("translatorEnabled")) {
                        config.setVerbose(jsonObject.getBoolean("translatorEnabled"));
                    }
                    if (!jsonObject.isNull("storeErrorMessages")) {
                        config.setSecure(jsonObject.getBoolean("storeErrorMessages"));
                    }
                    if (!jsonObject.isNull("reportUncaught")) {
                        config.setOnline(jsonObject.getBoolean("reportUncaught"));
                    }
                    // Stored through setDeviceInfo; StoryPrefs.getCropLevel takes its default crop
                    // level from this object.
                    if (!jsonObject.isNull("broadcastConfig")) {
                        config.setDeviceInfo(app.security.AppUtils.parseStreamConfig(jsonObject.getJSONObject("broadcastConfig")));
                    }
                    // Each of the four optional integers goes to a Limits setter with a different
                    // name, for example dmMinAmount through setMaxAmount.
                    if (!jsonObject.isNull("diamondConfig")) {
                        final JSONObject jsonObject5 = jsonObject.getJSONObject("diamondConfig");
                        final Limits balanceSettings = new Limits();
                        if (!jsonObject5.isNull("dmMinAmount")) {
                            balanceSettings.setMaxAmount(jsonObject5.getInt("dmMinAmount"));
                        }
                        if (!jsonObject5.isNull("conversionPercentage")) {
                            balanceSettings.setBatchSize(jsonObject5.getInt("conversionPercentage"));
                        }
                        if (!jsonObject5.isNull("dmMinPrice")) {
                            balanceSettings.setRetryCount(jsonObject5.getInt("dmMinPrice"));
                        }
                        if (!jsonObject5.isNull("monthlyVipAmount")) {
                            balanceSettings.setMaxSize(jsonObject5.getInt("monthlyVipAmount"));
                        }
                        config.setAccount(balanceSettings);
                    }
                    if (!jsonObject.isNull("googleAuthId")) {
                        config.setWebClientId(jsonObject.getString("googleAuthId"));
                    }
                    if (!jsonObject.isNull("logIntCfg")) {
                        config.setUserAgent(jsonObject.getString("logIntCfg"));
                    }
                    if (!jsonObject.isNull("regIntCfg")) {
                        config.setDeviceId(jsonObject.getString("regIntCfg"));
                    }
                    if (!jsonObject.isNull("storeGiftPrice")) {
                        config.setThumbnailSize(jsonObject.getInt("storeGiftPrice"));
                    }
                    if (!jsonObject.isNull("faceGiftPrice")) {
                        config.setPreviewSize(jsonObject.getInt("faceGiftPrice"));
                    }
                    if (!jsonObject.isNull("bamPrice")) {
                        config.setBannerSize(jsonObject.getInt("bamPrice"));
                    }
                    if (!jsonObject.isNull("bvmPrice")) {
                        config.setGridColumns(jsonObject.getInt("bvmPrice"));
                    }
                    if (!jsonObject.isNull("nextMatchPrice")) {
                        config.setListPageSize(jsonObject.getInt("nextMatchPrice"));
                    }
                    if (!jsonObject.isNull("topMsgPrice")) {
                        config.setDetailPageSize(jsonObject.getInt("topMsgPrice"));
                    }
                    if (!jsonObject.isNull("stickerPrice")) {
                        config.setColumnCount(jsonObject.getInt("stickerPrice"));
                    }
                    if (!jsonObject.isNull("sVer")) {
                        config.setBatchSize(jsonObject.getInt("sVer"));
                    }
                    if (!jsonObject.isNull("gameCom")) {
                        config.setRowCount(jsonObject.getInt("gameCom"));
                    }
                    // Stored through setApiKey; a non-empty value is written under
                    // MEMBER_PHONE_INFO after publication.
                    if (!jsonObject.isNull("crt")) {
                        config.setApiKey(jsonObject.getString("crt"));
                    }
                    if (!jsonObject.isNull("photoUrl")) {
                        config.setFeedUrl(jsonObject.getString("photoUrl"));
                    }
                    // updType, payType and apkPath become row, column and name on a Location2.
                    if (!jsonObject.isNull("storeSetting")) {
                        final JSONObject jsonObject6 = jsonObject.getJSONObject("storeSetting");
                        final Location2 appUpdateSettings = new Location2();
                        if (!jsonObject6.isNull("updType")) {
                            appUpdateSettings.setRow(jsonObject6.getInt("updType"));
                        }
                        if (!jsonObject6.isNull("payType")) {
                            appUpdateSettings.setColumn(jsonObject6.getInt("payType"));
                        }
                        if (!jsonObject6.isNull("apkPath")) {
                            appUpdateSettings.setName(jsonObject6.getString("apkPath"));
                        }
                        config.setLocation(appUpdateSettings);
                    }
                    if (!jsonObject.isNull("vipPids")) {
                        config.setCountryCode(jsonObject.getString("vipPids"));
                    }
                    if (!jsonObject.isNull("coinPids")) {
                        config.setTimezone(jsonObject.getString("coinPids"));
                    }
                    if (!jsonObject.isNull("announcementRule")) {
                        config.setAnnouncement(jsonObject.getString("announcementRule"));
                    }
                }
                // Published before any side step, so the callback and the session hold the same
                // object, possibly null.
                configCallback.config = config;
                AppSession.session.setSettings(configCallback.config);
                // the old generation's code reads the server settings from UserData
                try {
                    // Given the whole response object, not just "data"; a failure here is reported
                    // and the rest still runs.
                    UserData.getInstance().setServer(JSONToModel.getInstance().toServer(data));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                final DataCacheManager instance = DataCacheManager.getInstance();
                final AppConfig config2 = configCallback.config;
                try {
                    // The config is cached only when DataCacheManager reports it is ready; a write
                    // failure is reported and not rethrown.
                    if (instance.isReady()) {
                        LocationHelper.putCacheAsync("serverConfigData", config2, new PurchaseCallback(7));
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                // Set before onConfigLoaded so that code run from that call sees the config as
                // loaded.
                configCallback.loaded = true;
                mainActivity.onConfigLoaded();
                final AppConfig settings2 = AppSession.session.settings;
                // Uses the published settings, so a null config or an empty crt value skips the
                // write.
                if (settings2 != null && !AppUtils.isEmpty(settings2.getApiKey())) {
                    ((ImageLoader)MainActivity.versusSession.controller).store("MEMBER_PHONE_INFO", settings2.getApiKey());
                }
                // Runs only when a config existed before this response, so the first load skips
                // the sticker version sync.
                if (settings != null) {
                    StickerManager.instance.syncStickerVersion();
                }
            }
            // Cleared for successful and failed code-14 responses alike, as long as parsing did
            // not throw.
            this.inProgress = false;
        }
    }
    
    @Override
    public final String onPreExecute(final MainActivity mainActivity, final int n, final Object... array) {
        if (n == 14) {
            // The query is built in a fixed order: sha1, aindata, then installer, gPlayServices
            // and hmsAvailable, each joined with "&".
            final String string = AppUtils.getString(R.string.server_config_load);
            final String sha1 = ApplicationExt.getInstance().getSha1();
            final String ainData = ApplicationExt.getInstance().getAinData();
            final String string2 = "installer=" + DeviceInfo2.INSTANCE.getInstallerPackage();
            final String string3 = "&gPlayServices=" + DeviceInfo2.isGooglePlayAvailable();
            final String string4 = "&hmsAvailable=" + DeviceInfo2.isHuaweiAvailable();
            final String query = string2 + string3 + string4;
            // The result has the shape
            // path?sha1=S&aindata=D&installer=P&gPlayServices=true&hmsAvailable=false.
            return string + "?sha1=" + sha1 + "&aindata=" + ainData + "&" + query;
        }
        return null;
    }
}
