/*
 * Fetches sticker and gift lists from the server and keeps them in string storage on the session
 * controller. Requests go out through the session's ImageLoader with code 81 (items of one group)
 * or 116 (all groups). onPreExecute builds the request path, and onPostExecute parses the reply
 * and routes each group by its code. The three gift group keys each map to one flat "@"- and
 * "|"-delimited list, and any other code is saved as a sticker group. The load methods rebuild
 * Profile arrays from those lists. The single listener field is shared, so only the most recent
 * loadGroupItems caller receives later results.
 */
package app.ui;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Profile;
import com.mobile.eris.model.ServerResponse;

import app.base2.SessionState;
import helpers.ValueUtils;
import app.chat.image.PreviewTarget;
import app.security.AppUtils;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

import java.util.TreeMap;

public final class StickerManager implements ResponseHandler {

    /* ----- Static ----- */
    public static final StickerManager instance;
    /**
     * Group codes from the server are compared with these keys to pick the storage; any other code
     * is treated as a sticker group.
     */
    public static final String STANDARD_GROUP_KEY = "grpg";
    public static final String JSON_GROUP_KEY = "grpj";
    public static final String SVGA_GROUP_KEY = "grpa";

   /*  ---- Instance ---- */
    public MainActivity activity;
    static {
        // The activity comes from the CallbackTask payload once, at class loading, and changes
        // later only if the public field is assigned.
        StickerManager manager = new StickerManager();
        manager.activity = (MainActivity) CallbackTask.getInstance().payload;
        instance = manager;
    }

    /* ---- Helpers --- */
    public GiftListCallback listener;

    /**
     * The getClass call on the activity throws when it is null, which ends the method before any
     * request is sent; that error is reported. The group name goes out as the request argument and
     * is later appended as groupCode.
     */
    public void loadGroupItems(GiftListCallback listener, Profile gift) {
        try {
            this.listener = listener;
            MainActivity host = this.activity;
            host.getClass();
            ((ImageLoader) MainActivity.session.context).sendRequest(this,81, true, gift.getName());
        } catch(Throwable e) { CrashReporter.instance.reportSafely(e, true); }
    }

    /**
     * A request goes out only when no version is stored or the stored one differs from the server
     * setting. For example, stored "3" and server 4 send code 116 with 3, while nothing stored
     * sends null. A stored value that is not a number throws in parseInt and is reported.
     */
    public void syncStickerVersion() {
        try {
            MainActivity activity = this.activity;
            Integer serverVer = SessionState.DEFAULT.settings.getStickersVersion();
            activity.getClass();
            String localVer = ((ImageLoader) MainActivity.session.controller).getString("STICKERS_VERSION");
            Integer localVerInt = null;
            if(!app.util.AppUtils.isEmpty(localVer)) localVerInt = Integer.parseInt(localVer);
            if(localVerInt == null || !localVerInt.equals(serverVer)) {
                try { ((ImageLoader) MainActivity.session.context).sendRequest(this,116,true,localVerInt); } catch(Throwable e) { CrashReporter.instance.reportSafely(e, true); }
            }
        } catch(Throwable e) { CrashReporter.instance.reportSafely(e, true); }
    }

    /* ---- Storage --- */
    public void saveStickerGroup(Profile[] gifts, boolean downloadImages) {
        // The first item describes the group: its name is the group code and its phone value is
        // stored as the group icon. Empty or null input stores nothing.
        if(gifts != null && gifts.length > 0) {
            //Save group code and group icon
            Profile icon = gifts[0];
            this.activity.getClass();
            VersusSession s = MainActivity.session;
            String groupCode = ((ImageLoader) s.controller).getString("STICKER_GROUP_CODES");
            // Codes are stored as "a,b,", each followed by a comma. The added leading comma lets
            // the first code match as well, for example ",ab,cd," contains ",cd,", and stops "xcd"
            // from matching "cd".
            if(groupCode == null || !("," + groupCode).contains("," + icon.getName() + ",")) {
                groupCode = ValueUtils.newBuilderWith(groupCode == null ? "" : groupCode)
                .append(icon.getName()).append(",").toString();
                ((ImageLoader) s.controller).putString("STICKER_GROUP_CODES", groupCode);
            }
            ((ImageLoader) s.controller).putString("STICKER_GROUP_ICON_PREFIX_" + icon.getName(), icon.getPhone());

            //Save gift codes in this category
            StringBuilder gifttCodes = new StringBuilder();
            // Each item's address, followed by a comma, becomes this group's item list, replacing
            // any earlier list.
            for(Profile gift : gifts) {
                gifttCodes.append(gift.getAddress()+",");
                if(downloadImages) {
                    // With downloadImages set, each item image is fetched into a PreviewTarget
                    // from the stored base URL plus "/img" plus the address.
                    String url = AppHelper.getStoredBaseUrl()+"/img"+gift.getAddress();
                    ((com.mobile.eris.activity.ImageLoader)((ImageLoader) MainActivity.session.context).imageLoader).loadInto(url, null, new PreviewTarget());
                }
            }
            ((ImageLoader) MainActivity.session.controller).putString("STICKER_GROUP_ITEM_PREFIX_" + icon.getName(), gifttCodes.toString());
        }
    }

    /**
     * Stores city@email@address| for each item, replacing the whole previous list. A null array
     * leaves the stored list unchanged.
     */
    public void saveSvgaGifts(Profile[] gifts) {
        if(gifts != null) {
            StringBuilder svgaIds = new StringBuilder();
            for(Profile gift : gifts) svgaIds.append(gift.getCity()+"@"+gift.getEmail()+"@"+gift.getAddress()+"|");
            this.activity.getClass();
            ((ImageLoader) MainActivity.session.controller).putString("SVGA_GIFTS", svgaIds.toString());
        }
    }

    public void saveJsonGifts(Profile[] gifts) {
        if(gifts != null) {
            StringBuilder jsonIds = new StringBuilder();
            for(Profile gift : gifts) jsonIds.append(gift.getCity()+"@"+gift.getEmail()+"@"+gift.getAddress()+"|");
            this.activity.getClass();
            ((ImageLoader) MainActivity.session.controller).putString("JSON_GIFTS", jsonIds.toString());
        }
    }

    /**
     * Unlike the SVGA and JSON lists, only city@address is kept, so loadStandardGifts reads two
     * tokens.
     */
    public void saveStandardGifts(Profile[] gifts) {
        if(gifts != null) {
            StringBuilder stdIds = new StringBuilder();
            for(Profile gift : gifts) stdIds.append(gift.getCity()+"@"+gift.getAddress()+"|");
            this.activity.getClass();
            ((ImageLoader) MainActivity.session.controller).putString("STANDARD_GIFTS", stdIds.toString());
        }
    }


    /**
     * String.split drops the trailing empty segment after the final "|", so the array length
     * equals the item count. Returns null when nothing is stored.
     */
    public Profile[] loadSvgaGifts() {
        this.activity.getClass();
        String rawList = ((ImageLoader) MainActivity.session.controller).getString("SVGA_GIFTS");
        if(!app.util.AppUtils.isEmpty(rawList)) {
            String segments[] = rawList.split("\\|");
            Profile gifts[] = new Profile[segments.length];
            int index = 0;
            for(String segment : segments) {
                String[] tokens = segment.split("@");
                Profile gift = new Profile(0);
                gift.setCity(tokens[0]);
                gift.setEmail(tokens[1]);
                gift.setAddress(tokens[2]);
                gifts[index++] = gift;
            }
            return gifts;
        }
        return null;
    }

    /**
     * Rebuilds items from the two-field standard list: token 0 is the city and token 1 the
     * address.
     */
    public Profile[] loadStandardGifts() {
        this.activity.getClass();
        String rawList = ((ImageLoader) MainActivity.session.controller).getString("STANDARD_GIFTS");
        if(!app.util.AppUtils.isEmpty(rawList)) {
            String segments[] = rawList.split("\\|");
            Profile gifts[] = new Profile[segments.length];
            int index = 0;
            for(String segment : segments) {
                String[] tokens = segment.split("@");
                Profile gift = new Profile(0);
                gift.setCity(tokens[0]);
                gift.setAddress(tokens[1]);
                gifts[index++] = gift;
            }
            return gifts;
        }
        return null;
    }

    /**
     * Same three-field parsing as loadSvgaGifts, applied to the JSON list.
     */
    public Profile[] loadJsonGifts() {
        this.activity.getClass();
        String rawList = ((ImageLoader) MainActivity.session.controller).getString("JSON_GIFTS");
        if(!app.util.AppUtils.isEmpty(rawList)) {
            String segments[] = rawList.split("\\|");
            Profile gifts[] = new Profile[segments.length];
            int index = 0;
            for(String segment : segments) {
                String[] tokens = segment.split("@");
                Profile gift = new Profile(0);
                gift.setCity(tokens[0]);
                gift.setEmail(tokens[1]);
                gift.setAddress(tokens[2]);
                gifts[index++] = gift;
            }
            return gifts;
        }
        return null;
    }


    /* ----  NET: ResponseHandler  ---- */
    @Override
    public String onPreExecute(MainActivity a, int code, Object... args) {
        // Codes other than 80, 81 and 116 give a null path.
        String path = null;
        switch(code) {
            case 80: path = app.util.AppUtils.getString(com.mobile.android.eris.R.string.server_sticker_loadgroups); break;
            case 81: {
                StringBuilder builder = new StringBuilder();
                androidx.datastore.preferences.protobuf.a_2.x(com.mobile.android.eris.R.string.server_sticker_loaditems, new Object[0], builder,
                        "?groupCode=");
                // The group code passed to sendRequest goes after whatever the builder holds.
                path = builder.append(args[0]).toString();
            }
            break;
            // The sVer query is added only when a local version exists; for example, 3 gives
            // "...?sVer=3".
            case 116: 
                path = new StringBuilder()
                .append(app.util.AppUtils.getString(com.mobile.android.eris.R.string.server_sticker_loadallitems))
                .append(args[0] == null ? "" : "?sVer="+args[0])
                .toString();
            break;
        }
        return path;
    }

    @Override
    public void onPostExecute(MainActivity a, int code, ServerResponse response) throws org.json.JSONException {
        // Failed or null responses are dropped: no listener call, and for 116 the version is not
        // stored, so the next syncStickerVersion requests again.
        if(response == null || !response.isSuccessful()) return;
        switch(code) {
            // Groups from "data" go to the listener without being stored.
            case 80: 
                //Load Gift Groups
                Profile gifts[] = AppUtils.parseItems(response.getBody(), "data");
                if(this.listener != null) {
                    this.listener.onGiftsLoaded(gifts);
                }
            break;
            case 81: 
                //Load Gift Items
                gifts = AppUtils.parseItems(response.getBody(), "data");
                // The three gift groups are saved and passed to the listener. Any other group is
                // saved as a sticker group with image download, and the listener is not called.
                if(StickerManager.STANDARD_GROUP_KEY.equals(response.getParams()[0])) {
                    saveStandardGifts(gifts);
                    if(this.listener != null) {
                        this.listener.onGiftsLoaded(gifts);
                    }
                } else if(StickerManager.JSON_GROUP_KEY.equals(response.getParams()[0])) {
                    saveJsonGifts(gifts);
                    if(this.listener != null) {
                        this.listener.onGiftsLoaded(gifts);
                    }
                } else if(StickerManager.SVGA_GROUP_KEY.equals(response.getParams()[0])) {
                    saveSvgaGifts(gifts);
                    if(this.listener != null) {
                        this.listener.onGiftsLoaded(gifts);
                    }
                } else {
                    saveStickerGroup(gifts,true);
                }
            break;

            case 116: 
                //Load all groups and store the new stickers version
                TreeMap<String,Profile[]> collections = AppUtils.parseItemGroups(response.getBody());
                for(String key : collections.keySet()) {
                    gifts = collections.get(key); 
                    if(StickerManager.STANDARD_GROUP_KEY.equals(key)) saveStandardGifts(gifts);
                    else if(StickerManager.JSON_GROUP_KEY.equals(key)) saveJsonGifts(gifts);
                    else if(StickerManager.SVGA_GROUP_KEY.equals(key)) saveSvgaGifts(gifts); 
                    else saveStickerGroup(gifts,false);
                }

                // The version is written only after every group is saved, and it is taken from the
                // current settings rather than from the response.
                this.activity.getClass();
                ((ImageLoader) MainActivity.session.controller).storeString("STICKERS_VERSION", 
                    String.valueOf(SessionState.DEFAULT.settings.getStickersVersion()));
                break;
        }
    }

}
