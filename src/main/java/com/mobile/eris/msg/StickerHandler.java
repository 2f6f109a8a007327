/*
 * Fetches sticker groups and sticker items from the server and caches the items locally.
 * loadStickerGroups records a callback and requests the group list, which onPostExecute parses and
 * hands to that callback. loadStickerItems requests one group's items. Their reply goes to
 * storeStickerItems, which records the group code, its icon and its item icon paths in app storage
 * and starts an image download for each item.
 */
package com.mobile.eris.msg;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Sticker;
import com.mobile.eris.remote.IRemoteExecutor;

public class StickerHandler implements IRemoteExecutor {

    /**
     * Single shared instance, created when the class loads.
     */
    private static StickerHandler ourInstance = new StickerHandler();
    /**
     * Refreshed at the start of each call, so every call uses the current main activity.
     */
    MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
    /**
     * Callback of the latest loadStickerGroups call; each call replaces the one before, so only
     * the most recent caller gets the group list.
     */
    IStickerLoader iStickerLoader;

    public static StickerHandler getInstance() {
        return ourInstance;
    }

    public void loadStickerGroups(IStickerLoader iStickerLoader) throws Exception {
        this.iStickerLoader = iStickerLoader;
        mainActivity = ActivityUtil.getInstance().getMainActivity();
        mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_STICKER_GROUPS);
    }

    /**
     * Failures while starting the request go to ExceptionHandler instead of the caller.
     */
    public void loadStickerItems(Sticker sticker) {
        try {
            mainActivity = ActivityUtil.getInstance().getMainActivity();
            mainActivity.getDelegator().getClient()
                    .startAsyncRemoteCall(this, RemoteActionTypes.LOAD_STICKER_ITEMS, sticker.getGroupCode());
        } catch (Throwable t) {
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * The group code and icon of the first sticker are used for the whole array, so all items are
     * expected to belong to one group. A null or empty array stores nothing.
     */
    public void storeStickerItems(Sticker[] stickers) throws Exception {
        if (stickers != null && stickers.length > 0) {
            Sticker stickerFirst = stickers[0];
            mainActivity = ActivityUtil.getInstance().getMainActivity();
            String groupCodes = mainActivity.getDelegator().getAppStorage()
                    .get(AppStorageTypes.STICKER_GROUP_CODES);
            // The code list is comma-terminated, for example "a,b,". Matching on the code wrapped in
            // commas keeps a group from being added again on repeat loads.
            if (groupCodes == null || !("," + groupCodes).contains("," + stickerFirst.getGroupCode() + ",")) {
                if (groupCodes == null) {
                    groupCodes = "";
                }
                groupCodes = groupCodes + stickerFirst.getGroupCode() + ",";
                mainActivity.getDelegator().getAppStorage()
                        .putAsync(AppStorageTypes.STICKER_GROUP_CODES, groupCodes);
            }

            // The group icon and item list are written under keys made of a prefix plus the group
            // code.
            mainActivity.getDelegator().getAppStorage()
                    .putAsync(AppStorageTypes.STICKER_GROUP_ICON_PREFIX + stickerFirst.getGroupCode(), stickerFirst.getGroupIcon());

            StringBuilder itemIcons = new StringBuilder();
            // Item icon paths are joined comma-terminated, and each icon is fetched from the base
            // URL plus "/img" plus its path.
            for (Sticker sticker : stickers) {
                itemIcons.append(sticker.getItemIcon() + ",");
                String url = CommonUtil.getBaseUrl() + "/img" + sticker.getItemIcon();
                mainActivity.getDelegator().getClient().downloadImageAndFitSize(url, null);
            }
            mainActivity.getDelegator().getAppStorage()
                    .putAsync(AppStorageTypes.STICKER_GROUP_ITEM_PREFIX + stickerFirst.getGroupCode(), itemIcons.toString());
        }

    }

    @Override
    public String onPreExecute(MainActivity activity, int actionAsInt, Object... params) throws Exception {
        if (actionAsInt == RemoteActionTypes.LOAD_STICKER_GROUPS) {
            return StringUtil.getString(R.string.server_sticker_loadgroups);
        } else if (actionAsInt == RemoteActionTypes.LOAD_STICKER_ITEMS) {
            // params[0] is the group code of the sticker passed to loadStickerItems.
            return StringUtil.getString(R.string.server_sticker_loaditems) + "?groupCode=" + params[0];
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int actionAsInt, RemoteResult result) throws Exception {
        // A null or unsuccessful result is ignored, so neither the callback nor storage is
        // touched.
        if (result != null && result.isSuccessful()) {
            if (actionAsInt == RemoteActionTypes.LOAD_STICKER_GROUPS) {
                Sticker[] stickers = JSONToModel.getInstance().toStickers(result.getJson());
                if (iStickerLoader != null) {
                    iStickerLoader.onLoaded(stickers);
                }
            } else if (actionAsInt == RemoteActionTypes.LOAD_STICKER_ITEMS) {
                Sticker[] stickers = JSONToModel.getInstance().toStickers(result.getJson());
                storeStickerItems(stickers);
            }
        }
    }

    public interface IStickerLoader {
        public void onLoaded(Sticker[] stickers);
    }
}
