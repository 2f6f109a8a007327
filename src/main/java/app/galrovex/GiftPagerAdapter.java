/*
 * Feeds a ViewPager whose pages each show up to eight gift items, four per row in two rows, taken
 * from itemsByPage by page index. instantiateItem builds a page from two buildGiftRow calls.
 * buildGiftRow picks and titles items, and addGiftItem inflates each cell, loads its image and
 * wires its click and long-press listeners. A one-shot needsFocus flag makes the first qualifying
 * cell call owner.selectGift. Static helpers show a GiphyPanel dialog and keep a "|"-separated
 * recent-gifts list in storage under "NEW_STORE_GIFTS".
 */
package app.galrovex;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import app.base2.AnimationLoader;
import app.broadcast.GifLoadCallback;
import app.broadcast.ViewClickListener;
import app.candy2.EventRelay;
import app.storage.ImageLoader;
import app.ui.ChatInputPanel;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;
import chat.giphy.GiphyPanel;
import helpers.ValueUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Profile;

import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public final class GiftPagerAdapter extends PagerAdapter {
    /**
     * Receives selectGift for the auto-selected cell.
     */
    public GalroVexController owner;
    public BaseActivity host;
    public MainActivity activity;
    /**
     * Pages are looked up by pager position, so getCount treats the keys as running from 0 to
     * size-1.
     */
    public HashMap<Integer, List<Profile>> itemsByPage;
    /**
     * Applied only above the second row of each page.
     */
    public int topPadding;
    public LinearLayout.LayoutParams rowParams;
    public LinearLayout.LayoutParams itemParams;
    public LayoutInflater inflater;
    /**
     * One-shot. It is cleared as soon as one cell is selected.
     */
    public boolean needsFocus;


    /**
     * The Giphy dialog most recently shown.
     */
    public AlertDialog dialog;
    /**
     * Created once in showGiphyDialog and reused, together with its inflated view, on later calls.
     */
    public ChatInputPanel gifHolder;
    public GiphyPanel loader;

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        if (viewGroup != null) {
            viewGroup.removeView((View) object);
        }
    }

    @Override
    public int getCount(){
        // A null or empty map gives zero pages.
        if ((this.itemsByPage != null) && (this.itemsByPage.size() != 0)){
            return this.itemsByPage.keySet().size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(host);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);


            LinearLayout layout2 = buildGiftRow(position,1);
            View layout3 = buildGiftRow(position,2);
            layout.addView(layout2);
            // Only the second row is padded, which separates it from the first.
            layout3.setPadding(0,topPadding,0,0);
            layout.addView(layout3);
            viewGroup.addView(layout);
            return layout;
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        // Each page object is its own root view.
        return view == object;
    }

    public final void addGiftItem(int page, LinearLayout layout, boolean isSelf, Profile gift, String title, String giftId) {
        View itemView = this.inflater.inflate(R.layout.broadcast_gift_pager_item, null, false);
        GifImageView imageView = (GifImageView) itemView.findViewById(R.id.broadcast_gift_image);
        TextView textView = (TextView) itemView.findViewById(R.id.broadcast_gift_coin_value);
        LinearLayout infoLayout = (LinearLayout) itemView.findViewById(R.id.broadcast_gift_item_bottom_layout);

        // buildGiftRow passes isSelf true only for the first item of page 0's first row when that
        // item is verified. That one cell becomes an add icon with its info hidden.
        boolean shouldShowAsMissing = (gift.getVerified() && isSelf);
        boolean isPremiumSlot = (shouldShowAsMissing);

        if (isPremiumSlot) {
            imageView.setImageResource(R.drawable.icon_add_green);
            infoLayout.setVisibility(View.GONE);
        } else {
            // The image source is picked by flags in order: subscribed loads SVGA as PNG,
            // otherwise notify loads an animated image, and anything else loads a bitmap through
            // the activity's loader.
            boolean loadWithSvga = gift.getSubscribed();
            if (loadWithSvga) {
                app.util.AnimationLoader.loadSvgaAsPng(imageView, giftId);
            } else if (gift.getNotify()) {
                AnimationLoader.INSTANCE.loadImage(host, giftId, new GifLoadCallback(imageView, 1));
            } else {
                ((ImageLoader) activity.helper.loader).loadBitmap(giftId, imageView, new EventRelay(imageView, 20), "loadAsBitmap");
            }
            textView.setText(title);
            infoLayout.setVisibility(View.VISIBLE);
        }

        itemView.setLayoutParams(this.itemParams);
        itemView.setBackgroundDrawable(null);

        if (needsFocus) {
            boolean shouldBind;
            // On page 0 the first ordinary cell built while the flag is set is selected. An add
            // slot qualifies only on page 1. For example, if page 0 starts with an add slot, that
            // slot is skipped and the next cell is selected.
            if (page == 0 && !isPremiumSlot) {
                shouldBind = true;
            } else {
                shouldBind = (isPremiumSlot && page == 1);
            }
            if (shouldBind) {
                owner.selectGift(itemView, gift, giftId, title);
                needsFocus = false;
            }
        }

        View.OnClickListener clickListener = new ViewClickListener(this, isPremiumSlot, itemView, gift, giftId, title);
        itemView.setOnClickListener(clickListener);

        // Only verified items get the delete prompt on long press.
        if (gift.getVerified()) {
            DeleteDialogListener deleteListener = new DeleteDialogListener(this, giftId);
            itemView.setOnLongClickListener(deleteListener);
        }

        layout.addView(itemView);
    }

    public final LinearLayout buildGiftRow(int pageIndex, int rowIndex) {
        LinearLayout row = new LinearLayout(host);
        if (itemsByPage != null) {
            List<Profile> pageItems = itemsByPage.get(pageIndex);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            // Row 1 covers indices 0 to 3 and row 2 covers indices 4 to 7. With six items, row 2
            // shows indices 4 and 5.
            int from = (rowIndex - 1) * 4;
            int to = rowIndex * 4;

            for (int i = from; i < to && i < pageItems.size(); i++) {
                Profile item = pageItems.get(i);
                // A null entry ends the row early, so later items in that row are not shown.
                if (item == null) {
                    return row;
                }
                // Verified items use the city as their title and the address as their image source
                // unchanged.
                if (item.getVerified()) {
                    boolean canDelete = (rowIndex == 1 && i == 0 && pageIndex == 0);
                    addGiftItem(pageIndex, row, canDelete, item, item.getCity(), item.getAddress());
                } else {
                    String url = item.getAddress();
                    // The file name is the part after the last "/". Names without a "." are
                    // skipped.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    if (fileName.contains(".")) {
                        String cityName = item.getCity();
                        if (app.util.AppUtils.isEmpty(cityName) && fileName.contains("_")) {
                            // no title given: take it from a file name like "prefix_name.ext"
                            cityName = fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf("."));
                            if (cityName.contains("_")) {
                                cityName = cityName.substring(0, cityName.indexOf("_"));
                            }
                        }
                        // Items whose title fails isValidName are silently left out.
                        if (app.util.AppUtils.isValidName(cityName)) {
                            if (!item.getAdmin()) {
                                // Non-admin paths are prefixed with the stored base URL plus
                                // "/img", so "/x.png" becomes base + "/img/x.png". Admin paths are
                                // kept as they are.
                                url = AppHelper.getStoredBaseUrl() + "/img" + url;
                            }
                            // These cells are never add slots.
                            addGiftItem(pageIndex, row, false, item, cityName, url);
                        }
                    }
                }
            }
        }
        return row;
    }

    public static void showGiphyDialog(GiftPagerAdapter adapter) {

        if (adapter.loader == null) {
            adapter.loader = new GiphyPanel();
        }

        if (adapter.gifHolder == null) {
            adapter.gifHolder = new ChatInputPanel();
            View giphyView = adapter.host.getLayoutInflater().inflate(R.layout.giphy_layout, null);
            adapter.gifHolder.rootView = giphyView;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.host);
        // A view can have only one parent. The reused view is detached from a FrameLayout parent
        // left by the previous dialog before it is set again.
        if (adapter.gifHolder.rootView.getParent() != null) {
            if (adapter.gifHolder.rootView.getParent() instanceof FrameLayout) {
                ((FrameLayout) adapter.gifHolder.rootView.getParent()).removeAllViews();
            }
        }
        builder.setView(adapter.gifHolder.rootView);
        if (!adapter.host.isFinishing()) {
            adapter.dialog = builder.create();
            adapter.dialog.show();
            Activity activity = adapter.host;
            Point screenSize = app.util.AppUtils.getScreenSize(activity);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(adapter.dialog.getWindow().getAttributes());
            // The width is 97% of the screen width, floored. For example, 1080 becomes 1047.
            layoutParams.width = (int) Math.floor((double) (((float) screenSize.x) * 0.97f));
            adapter.dialog.getWindow().setAttributes(layoutParams);
        }

        // Runs even when the host is finishing and no dialog was shown.
        adapter.loader.setup(adapter.gifHolder, new EventRelay(adapter, 19));
    }

    public static String addRecentGift(GiftPagerAdapter adapter, String giftId) {
        // Any stored entry matching the new id is removed first, so the id ends up only at the
        // front.
        removeRecentGift(giftId);

        ImageLoader storage = (ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).helper.storage;
        String recentGifts = storage.getString("NEW_STORE_GIFTS");
        if (!app.util.AppUtils.isEmpty(recentGifts)) {
            recentGifts = ValueUtils.concatTriple(giftId, "|", recentGifts);
            // Trims the last entry once there are more than 70 separators, which means more than
            // 71 entries. Only one entry is dropped per call, so 72 entries become 71.
            if (app.util.AppUtils.countOccurrences(recentGifts, "|") > 70) {
                recentGifts = recentGifts.substring(0, recentGifts.lastIndexOf("|"));
            }
        } else {
            recentGifts = giftId;
        }
        storage.putString("NEW_STORE_GIFTS", recentGifts);
        return recentGifts;
    }

    public static void removeRecentGift(String str) {
        ImageLoader storage = (ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).helper.storage;
        String string = storage.getString("NEW_STORE_GIFTS");

        String fileExtension = null;
        if (!app.util.AppUtils.isEmpty(string)) {
            // The "|" is escaped because split takes a regular expression.
            String[] split = string.split("\\|");
            StringBuffer stringBuffer = new StringBuffer();

            String fileExtensionSource = str;
            // The match key is the text from the first "." onward. For "gifts/rose.gif" it is
            // ".gif". An id without "." has a null key and removes nothing.
            if (fileExtensionSource.indexOf(".") != -1) {
                fileExtension = fileExtensionSource.substring(fileExtensionSource.indexOf("."));
            }

            for (String part : split) {
                String currentExtension = null;

                if (part != null && part.indexOf(".") != -1) {
                    currentExtension = part.substring(part.indexOf("."));
                }
                // An entry is dropped when its key equals the id's key. Every other entry is kept
                // in order.
                if (fileExtension == null || !fileExtension.equals(currentExtension)) {
                    stringBuffer.append(part);
                    stringBuffer.append("|");
                }
            }
            String result = stringBuffer.toString();
            if (result.endsWith("|")) {
                result = result.substring(0, result.length() - 1);
            }
            // When nothing is left, the key is removed rather than stored as an empty string.
            if (app.util.AppUtils.isEmpty(result)) {
                storage.remove("NEW_STORE_GIFTS");
            } else {
                storage.putString("NEW_STORE_GIFTS", result);
            }
        }
    }
}
