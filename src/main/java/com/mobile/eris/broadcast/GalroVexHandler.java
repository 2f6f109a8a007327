/*
 * Drives the gift panel of a live broadcast screen and the confirm popup for a single gift.
 * Stickers for three tabs (standard, face and store) are split into pages of eight. One shared
 * pager adapter is pointed at the selected tab's page map, the matching pager view is shown, and
 * the dot indicator is rebuilt. showGiftPopup decides whether a gift is free for the current
 * stream, previews it, and on send passes a message to the broadcast socket through sendGift. The
 * constructor must run before any load method because it finds the views and creates the adapter,
 * and loadGifts is what first selects the standard tab.
 */
package com.mobile.eris.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.common.AdsManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.img.ImageUtil;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.AppStorage;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Sticker;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * Keeps views found once inside giftLayout together with the per-tab page maps and the popup flags
 * that the listeners below share.
 */
public class GalroVexHandler {

    /**
     * Stops showGiftPopup from opening a second popup. It is set before the dialog is built and
     * cleared only in the dialog's dismiss listener.
     */
    boolean giftPopupVisible;
    /**
     * Set by the send button so the dismiss listener does not bring back the info bar that the
     * popup hid.
     */
    boolean giftSendPressed;
    /**
     * The popup currently shown. The send and cancel listeners close it through this field.
     */
    Dialog giftPopupDialog;

    LiveVideoBroadcastActivity currentActivity;
    /**
     * userCoinAmount is found once in initPagerObjects. userfreeCoins is looked up again on every
     * updateFreeCoinsOnUI call.
     */
    TextView userCoinAmount, userfreeCoins;

    CustomViewPager viewPager;
    LinearLayout pagerIndicator;
    /**
     * One indicator image per page. onPageSelected indexes this array up to dotsCount and at the
     * pager position, so both must match the adapter's page count.
     */
    ImageView[] dots;
    int dotsCount;
    /**
     * A single adapter serves all three pagers. selectGiftTab swaps its data with storeData rather
     * than creating a new adapter.
     */
    GalroVexPagerAdapter galroVexPagerAdapter;
    View giftLayout;

    View standardTab, faceTab, storeTab;
    /**
     * The count of gifts sent on the current stream, as last read from app storage by isGiftFree
     * or increaseGiftCount. showGiftPopup also reads it to show how many free gifts remain.
     */
    int freeGiftIndex = 0;

    /**
     * Each map goes from page index to at most eight stickers. A map stays null until its loader
     * runs, but the store and face maps are replaced by empty maps if their tab is selected first.
     */
    Map<Integer, List<Sticker>> standardGiftData = null;
    Map<Integer, List<Sticker>> storeGiftData = null;
    Map<Integer, List<Sticker>> faceGiftData = null;
    /**
     * Holds "STANDARD", "STORE" or "FACE". It is null until loadGifts first runs, and that null is
     * how loadGifts recognises its first call.
     */
    String selectedGiftTab = null;


    /**
     * Both fields must be assigned before initLayout, which reads them to size the panel and find
     * its views.
     */
    public GalroVexHandler(LiveVideoBroadcastActivity currentActivity, View giftLayout) {
        this.giftLayout = giftLayout;
        this.currentActivity = currentActivity;
        initLayout();
    }

    /**
     * Added to whichever pager is showing and removed in selectGiftTab before switching, so each
     * pager carries it at most once.
     */
    final ViewPager.OnPageChangeListener onPageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(
                        int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every dot is cleared first so that only the dot at position ends up
                    // highlighted.
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.noneselecteditem_dot));
                    }
                    dots[position].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.selecteditem_dot));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            }; //onPageChangeListener

    /**
     * Reads the per-stream counter stored under the prefix plus the stream id. A gift is free only
     * if its price is not above the server's threshold (or no threshold is set) and the counter is
     * below the server's free-gift count. Example: threshold 10, free count 3, stored "2", price 5
     * gives free; price 20 gives paid.
     */
    private boolean isGiftFree(Sticker sticker, Integer price) { // Check is free

        Long streamId = currentActivity.getBroadcastViewHandler().getBroadcast().getStreamId();

        String giftCount = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.STREAM_FREE_GIFT_COUNT_PREFIX + streamId);

        // No stored value, as on the first gift of a stream, counts as zero.
        if (!StringUtil.isEmpty(giftCount)) {
            freeGiftIndex = Integer.parseInt(giftCount);
        } else {
            freeGiftIndex = 0;
        }

        // usePrice is true when the threshold is null or when price <= threshold. For example,
        // price 10 with threshold 10 still qualifies.
        boolean usePrice = (UserData.getInstance().getServer().getStreamFreeBelowCoin() != null && price > UserData.getInstance().getServer().getStreamFreeBelowCoin()) ? false : true;

        // A null free-gift count from the server means no gift is ever free.
        boolean freeGift = usePrice && (UserData.getInstance().getServer().getStreamFreeGiftCount() != null && freeGiftIndex < UserData.getInstance().getServer().getStreamFreeGiftCount());

        return freeGift;
    }

    /**
     * Reads the stored count, adds one and writes it back under the same per-stream key, so each
     * stream starts again from zero. sendGift calls this for every gift it sends, paid ones
     * included.
     */
    private void increaseGiftCount() {
        Long streamId = currentActivity.getBroadcastViewHandler().getBroadcast().getStreamId();
        String giftCount = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.STREAM_FREE_GIFT_COUNT_PREFIX + streamId);

        if (!StringUtil.isEmpty(giftCount)) {
            freeGiftIndex = Integer.parseInt(giftCount);
        } else {
            freeGiftIndex = 0;
        }

        freeGiftIndex = freeGiftIndex + 1;
        // The write happens asynchronously, but freeGiftIndex already holds the new value in
        // memory.
        ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.STREAM_FREE_GIFT_COUNT_PREFIX + streamId, String.valueOf(freeGiftIndex));
    }

    /**
     * Spends rewarded-video coins when they cover the whole price and returns whether it did. With
     * 30 stored and a price of 20, it stores "10" and returns true. With 15 stored, nothing
     * changes and it returns false.
     */
    private boolean hasFreeCoins(Integer coinAmount) { // check free coins

        String currentFreeCoins = AdsManager.getInstance().getRewardedVideoCoinAmount();

        if (!StringUtil.isEmpty(currentFreeCoins)) {
            Integer i = Integer.parseInt(currentFreeCoins);
            if (i >= coinAmount) {
                Integer newFreeCoins = i - coinAmount;

                // A remainder of exactly zero removes the stored amount instead of saving "0", so
                // the empty checks elsewhere hide the free-coins label.
                if (newFreeCoins == 0) {
                    AdsManager.getInstance().removeRewardedVideoCoinAmount();
                } else {
                    AdsManager.getInstance().setRewardedVideoCoinAmount(String.valueOf(newFreeCoins));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the gift when it is free, when rewarded coins pay for it, or when the account balance
     * covers the price. Otherwise it offers the top-up screen. dialog is the popup to close on
     * success.
     */
    private void sendGift(DialogInterface dialog, Sticker sticker, final Integer giftPrice, boolean isFree) {
        // The account balance is compared only when neither the free path nor the rewarded-coin
        // path applies.
        Integer coinAmount = UpdateUserFragment.getInstance().getCoinAmount();

        // Deducts the rewarded coins as a side effect whenever they cover the price. It runs
        // before the branch below, and only when the gift is not free.
        boolean freeCoins = !isFree && hasFreeCoins(giftPrice);

        // The tests run in order: free, then rewarded coins, then balance. Rewarded coins are
        // therefore spent even when the balance alone would also cover the price.
        if (isFree || freeCoins || coinAmount.intValue() >= giftPrice.intValue()) {
            // Free and rewarded-coin gifts send only the icon. Paid gifts prefix the price, so a
            // price of 50 with icon "/stickers/a.gif" sends "50@/stickers/a.gif".
            String giftMsg = (isFree || freeCoins) ? sticker.getItemIcon() : giftPrice + "@" + sticker.getItemIcon();
            currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyGift(giftMsg);
            this.increaseGiftCount();

            dialog.dismiss();
            currentActivity.getBroadcastViewHandler().hideInfoBar(true);

        } else { //insufficient balance
            // The warning shows the current account balance. OK opens TopUpCoinsActivity and Later
            // only closes the warning.
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setTitle(R.string.general_warning);
            builder.setMessage(StringUtil.getString(R.string.broadcast_gift_balance_problem, new Object[]{String.valueOf(coinAmount)}));

            builder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent(currentActivity, TopUpCoinsActivity.class);
                    currentActivity.startActivity(intent);
                }
            }).setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Skips showing a new window over an activity that is already closing.
            if (!currentActivity.isFinishing()) {
                Dialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Builds and shows the confirm popup for one sticker. giftKey is the image URL and
     * giftPriceStr must parse as an int. A parse failure or any other error lands in the outer
     * catch and is passed to ExceptionHandler.
     */
    public void showGiftPopup(final Sticker sticker, final String giftKey, final String giftPriceStr) {

        try {
            // Returns at once while a popup from an earlier tap is still open.
            if (giftPopupVisible) return;
            giftPopupVisible = true;
            giftSendPressed = false;
            final String url = giftKey;
            final String coin = giftPriceStr;
            final Integer price = Integer.parseInt(coin);

            // The free decision is made once, when the popup opens, and the send button reuses it
            // rather than checking again.
            final boolean isFree = isGiftFree(sticker, price);

            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.broadcast_gift_popup_view, null);

            final TextView giftDescription = (TextView) layout.findViewById(R.id.broadcast_gift_popup_header);
            final TextView giftDescription2 = (TextView) layout.findViewById(R.id.broadcast_gift_popup_header2);

            final TextView giftSend = (TextView) layout.findViewById(R.id.broadcast_gift_send);
            final TextView topup = (TextView) layout.findViewById(R.id.broadcast_gift_cancel);

            TextView userCoins = (TextView) layout.findViewById(R.id.broadcast_gift_coin_amount);
            userCoins.setText(StringUtil.getString(R.string.account_amount_coins, new Object[]{UpdateUserFragment.getInstance().getFormattedCoinAmount()}));

            String currentCoinAmount = AdsManager.getInstance().getRewardedVideoCoinAmount();
            final TextView freeCoins = (TextView) layout.findViewById(R.id.broadcast_gift_free_coins);

            // The rewarded-coin line is shown only when an amount is stored. An empty value hides
            // it.
            if (!StringUtil.isEmpty(currentCoinAmount)) {
                Integer coinAmount = Integer.parseInt(currentCoinAmount);
                freeCoins.setText(StringUtil.getString(R.string.broadcast_free_coins, new Object[]{UpdateUserFragment.getInstance().getFormattedFreeCoins(coinAmount)}));
                freeCoins.setVisibility(View.VISIBLE);
            } else {
                freeCoins.setVisibility(View.GONE);
            }

            final View progressImageView = (View) layout.findViewById(R.id.broadcast_gift_popup_progress);

            // Store stickers show a progress view, which only the .gif load callback hides again.
            if (sticker.isStoreSticker()) {
                progressImageView.setVisibility(View.VISIBLE);
            }

            final GifImageView giftImageView = (GifImageView) layout.findViewById(R.id.broadcast_gift_popup_image);
            // .gif URLs load as an animated drawable whose callback sizes the view and plays
            // music. Any other URL is a plain download at the view's default size, with no music.
            if (url.endsWith(".gif")) {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImageAsGif(url, giftImageView, new ImageUtil.GiftLoader() {
                    @Override
                    public void onGiftLoaded(Drawable drawable) {
                        try {
                            if (sticker.isStoreSticker()) {
                                progressImageView.setVisibility(View.GONE);
                            }

                            // Sizes run in dp. Starting from 600x400, the first step gives h =
                            // 400*300/600 = 200 and w = 300. The division is integer division, and
                            // a very flat image rounds h to 0, which is then replaced by 300.
                            int w = drawable.getIntrinsicWidth();
                            int h = drawable.getIntrinsicHeight();
                            if (w > 300) {
                                h = Math.round(h * 300 / w);
                                if (h == 0) h = 300;
                                w = 300;
                            }

                            Point p = ScreenUtil.getScreenSize(currentActivity);
                            // The height is capped at 70% of the screen height in dp. On an 800 dp
                            // tall screen, maxHeight is 560, and a 300x700 image becomes 240x560.
                            int maxHeight = (int) Math.round((ScreenUtil.getDp(currentActivity, p.y)) * 0.7);
                            w = h > maxHeight ? (int) Math.round((w * maxHeight / h)) : w;
                            h = h > maxHeight ? maxHeight : h;

                            // The dp sizes are turned into pixels, and 90% of each is used for the
                            // view.
                            int pixelWidth = (int) Math.round(ScreenUtil.getPixel(giftImageView.getContext(), w) * 0.9);
                            int pixelHeight = (int) Math.round(ScreenUtil.getPixel(giftImageView.getContext(), h) * 0.9);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);

                            giftImageView.setLayoutParams(layoutParams);
                            String assetKey;
                            // Store stickers get a key derived from the whole URL by
                            // StringUtil.fromCharsNumber. Other stickers use the file name up to
                            // its first underscore.
                            if (sticker.isStoreSticker()) {
                                assetKey = String.valueOf(StringUtil.fromCharsNumber(url));
                            } else {
                                // For "/stickers/grpg/1_1_facekisslips.gif", the text after the
                                // last slash is "1_1_facekisslips.gif", and splitting on "_" gives
                                // "1".
                                assetKey = url.substring(url.lastIndexOf("/") + 1).split("_")[0];
                            }
                            // Plays the sound for assetKey. For .gif URLs the dismiss listener
                            // stops the player again.
                            currentActivity.getBroadcastViewHandler().getBroadcastAnimator().playGiftMusic(DateUtil.getCurrentDateInMillis(), assetKey, true, true);


                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }
                });
            } else {
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(url, giftImageView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, R.style.TransparentPopupDialog);
            // The popup and its bottom bar are stretched to the full screen width in pixels.
            layout.setLayoutParams(new RelativeLayout.LayoutParams((int) ScreenUtil.getScreenSize(currentActivity).x, RelativeLayout.LayoutParams.WRAP_CONTENT));
            View otherLayout = layout.findViewById(R.id.broadcast_giftpopup_bottom);
            otherLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ScreenUtil.getScreenSize(currentActivity).x, LinearLayout.LayoutParams.WRAP_CONTENT));

            builder.setView(layout);
            // giftSendPressed is set before sendGift, which may dismiss the dialog itself, so the
            // dismiss listener always sees the send.
            giftSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    giftSendPressed = true;
                    // The price is parsed from the same string as price above, and the free flag
                    // computed at opening is passed along.
                    sendGift(giftPopupDialog, sticker, Integer.parseInt(coin), isFree);
                    currentActivity.getBroadcastViewHandler().hideInfoBar();
                    giftPopupDialog.dismiss();
                }
            });

            // Despite its name, this view only closes the popup.
            topup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    giftPopupDialog.dismiss();
                }
            });

            // In the free case, the remaining count is the server's free count minus freeGiftIndex
            // as isGiftFree last read it. For example, 3 - 1 shows 2.
            if (!isFree) {
                giftDescription.setText(StringUtil.getString(R.string.broadcast_gift_coin_info, new Object[]{coin}));
            } else {
                giftDescription.setText(StringUtil.getString(R.string.broadcast_gift_free_info, new Object[]{String.valueOf(UserData.getInstance().getServer().getStreamFreeGiftCount() - freeGiftIndex)}));
            }

            // Face stickers show a second header line, and all other stickers hide it.
            if (sticker.isFaceSticker()) {
                giftDescription2.setVisibility(View.VISIBLE);
            } else {
                giftDescription2.setVisibility(View.GONE);
            }

            if (!currentActivity.isFinishing()) {
                giftPopupDialog = builder.create();


                // Stops the gift music for .gif URLs and restores the info bar unless send was
                // pressed. It then clears the guard flag so the next tap can open a popup.
                giftPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {  //onDismiss interrupts music
                        if (url.endsWith(".gif")) {
                            currentActivity.getBroadcastViewHandler().getBroadcastAnimator().stopPlayer();
                        }
                        if (!giftSendPressed) {
                            View parent = currentActivity.findViewById(R.id.broadcast_info_layout);
                            parent.setVisibility(View.VISIBLE);
                        }
                        giftPopupVisible = false;
                    }

                });

                // The popup is shown without dimming the broadcast behind it and is anchored to
                // the bottom of the screen.
                giftPopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = giftPopupDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                window.setAttributes(wlp);

                giftPopupDialog.show();

                // Hides the broadcast info layout 200 ms after the popup is shown. The dismiss
                // listener makes it visible again if no gift was sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View parent = currentActivity.findViewById(R.id.broadcast_info_layout);
                        parent.setVisibility(View.GONE);
                    }
                }, 200);
            }
        } catch (final Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }


    }

    /**
     * Rebuilds one dot per adapter page and highlights the first dot, matching the
     * setCurrentItem(0) that follows in selectGiftTab.
     */
    private void setUiPageViewController() {

        // Takes the count from the adapter, replacing the value selectGiftTab set just before this
        // call.
        dotsCount = galroVexPagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        pagerIndicator.removeAllViews();
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(currentActivity);
            dots[i].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.noneselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 4-unit side margins are in pixels, because setMargins takes pixels.
            params.setMargins(4, 0, 4, 0);

            pagerIndicator.addView(dots[i], params);
        }

        if (dotsCount > 0) {
            dots[0].setImageDrawable(currentActivity.getResources().getDrawable(R.drawable.selecteditem_dot));
        }

        // With one page or none, the indicator is made INVISIBLE rather than GONE, so it still
        // takes up its space in the layout.
        if (dotsCount <= 1) {
            pagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            pagerIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Splits stickers into pages of eight, keyed from 0 in order. Seventeen stickers give pages 0
     * and 1 with eight each and page 2 with one. A null or empty array gives an empty map.
     */
    private Map<Integer, List<Sticker>> getMapDataFromStickers(Sticker[] stickerList) {

        Map<Integer, List<Sticker>> screenItems = new HashMap<Integer, List<Sticker>>();
        int pageIndex = 0;
        int displayCapacity = 8;

        if (stickerList != null && stickerList.length > 0) {
            int index = 0;
            for (Sticker sticker : stickerList) {
                // A new page is opened whenever index is a multiple of eight. pageIndex - 1 is
                // always the page just opened.
                if (index % displayCapacity == 0) {
                    screenItems.put(pageIndex, new ArrayList<Sticker>());
                    pageIndex++;
                }
                screenItems.get(pageIndex - 1).add(sticker);
                index++;
            }
        }


        return screenItems;
    }

    /**
     * Replaces the standard tab's pages on every call, but only the first call selects and binds
     * the tab. After that, the new map is shown the next time the standard tab is selected.
     */
    public void loadGifts(Sticker[] stickers) {// load standard gift

        standardGiftData = getMapDataFromStickers(stickers);

        if (selectedGiftTab == null) {
            selectedGiftTab = "STANDARD";
            selectGiftTab(selectedGiftTab);
        }

        //update free coins + user coins every time when load gifts is called
        updateFreeCoinsOnUI();
    }

    /**
     * Needs userCoinAmount, which initPagerObjects has already found. It shows the account coins
     * and shows or hides the rewarded-coin line depending on whether an amount is stored.
     */
    private void updateFreeCoinsOnUI() {

        userfreeCoins = (TextView) giftLayout.findViewById(R.id.broadcast_gift_free_coins);
        userCoinAmount.setText(StringUtil.getString(R.string.account_amount_coins, new Object[]{UpdateUserFragment.getInstance().getFormattedCoinAmount()}));

        String currentCoinAmount = AdsManager.getInstance().getRewardedVideoCoinAmount();

        if (!StringUtil.isEmpty(currentCoinAmount)) {
            Integer coinAmount = Integer.parseInt(currentCoinAmount);

            userfreeCoins.setText(StringUtil.getString(R.string.broadcast_free_coins, new Object[]{UpdateUserFragment.getInstance().getFormattedFreeCoins(coinAmount)}));

            userfreeCoins.setVisibility(View.VISIBLE);
        } else {
            userfreeCoins.setVisibility(View.GONE);
        }

    }

    /**
     * The standard pager is the default view before any tab is chosen. The adapter starts with no
     * data until selectGiftTab calls storeData.
     */
    private void initPagerObjects() {

        viewPager = (CustomViewPager) giftLayout.findViewById(R.id.broadcast_gift_view_pager_standard);
        pagerIndicator = (LinearLayout) giftLayout.findViewById(R.id.viewPagerIndicator);
        userCoinAmount = (TextView) giftLayout.findViewById(R.id.broadcast_gift_coin_amount);

        giftLayout.findViewById(R.id.broadcast_gift_topupcoins).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currentActivity.getApplicationContext(), TopUpCoinsActivity.class);
                currentActivity.startActivity(intent);
            }
        });

        galroVexPagerAdapter = new GalroVexPagerAdapter(GalroVexHandler.this, currentActivity, null);
        updateFreeCoinsOnUI();
    }


    /**
     * The standard tab reads standardGiftData as is, so it expects loadGifts to have run. The
     * store and face tabs fall back to empty maps.
     */
    private void selectGiftTab(String type) { // detach the current pager, then show the pager of the selected tab

        selectedGiftTab = type;

        // Detaching the adapter and listener from the old pager keeps a hidden pager from holding
        // the shared adapter and stops the listener from being registered twice.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeOnPageChangeListener(onPageChangeListener);
        }


        Map<Integer, List<Sticker>> screenItems;

        if ("STANDARD".equals(type)) { // Standard layout tab click

            // Tab backgrounds change only once the tab views exist. The chosen tab gets the
            // highlight colour and the others get 0, which is transparent.
            if (storeTab != null && standardTab != null) {
                standardTab.setBackgroundColor(currentActivity.getResources().getColor(R.color.oldLaceColor));
                faceTab.setBackgroundColor(0);
                storeTab.setBackgroundColor(0);
            }

            giftLayout.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            giftLayout.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);

            viewPager = (CustomViewPager) giftLayout.findViewById(R.id.broadcast_gift_view_pager_standard);

            galroVexPagerAdapter.storeData(standardGiftData);
            screenItems = standardGiftData;
            dotsCount = screenItems.keySet().size();
        } else if ("STORE".equals(type)) { // Store layout tab click

            if (storeTab != null && standardTab != null) {
                storeTab.setBackgroundColor(currentActivity.getResources().getColor(R.color.oldLaceColor));
                faceTab.setBackgroundColor(0);
                standardTab.setBackgroundColor(0);
            }

            // Selecting the store tab before any store data has loaded shows an empty pager with
            // zero pages.
            if (storeGiftData == null) {
                storeGiftData = new HashMap<Integer, List<Sticker>>();
            }

            giftLayout.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            giftLayout.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);
            viewPager = (CustomViewPager) giftLayout.findViewById(R.id.broadcast_gift_view_pager_store);

            galroVexPagerAdapter.storeData(storeGiftData);
            screenItems = storeGiftData;
            dotsCount = storeGiftData.keySet() != null ? storeGiftData.keySet().size() : 0;
        } else if ("FACE".equals(type)) { // Face layout tab click

            if (storeTab != null && standardTab != null) {
                faceTab.setBackgroundColor(currentActivity.getResources().getColor(R.color.oldLaceColor));
                storeTab.setBackgroundColor(0);
                standardTab.setBackgroundColor(0);
            }

            if (faceGiftData == null) {
                faceGiftData = new HashMap<Integer, List<Sticker>>();
            }

            giftLayout.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            giftLayout.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            viewPager = (CustomViewPager) giftLayout.findViewById(R.id.broadcast_gift_view_pager_face);
            galroVexPagerAdapter.storeData(faceGiftData);

            screenItems = faceGiftData;
            dotsCount = screenItems.keySet() != null ? screenItems.keySet().size() : 0;

        }


        // The order matters. The adapter is bound and refreshed before the dots are built from its
        // count, and then the first page is shown.
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(galroVexPagerAdapter);
        galroVexPagerAdapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(onPageChangeListener);
        setUiPageViewController();

        viewPager.setCurrentItem(0);
    }


    /**
     * Sizes the panel to the screen width, finds the tabs, and then runs initPagerObjects before
     * wiring the tab clicks, because every click path needs the adapter.
     */
    public void initLayout() {

        Point p = ScreenUtil.getScreenSize(currentActivity);
        giftLayout.setLayoutParams(new LinearLayout.LayoutParams((int) p.x, LinearLayout.LayoutParams.WRAP_CONTENT));

        standardTab = giftLayout.findViewById(R.id.broadcast_gift_standard);
        faceTab = giftLayout.findViewById(R.id.broadcast_gift_face);
        storeTab = giftLayout.findViewById(R.id.broadcast_gift_store);

        initPagerObjects();

        standardTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectGiftTab("STANDARD");
            }
        });

        faceTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The face and store tabs rebuild their data on each tap, while the standard tab
                // reuses the map from loadGifts.
                loadFaceGifts();
            }
        });

        storeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadStoreGifts();
            }
        });
    }


    /**
     * The icon path is a fixed folder plus the given file name. The price comes from the server's
     * face gift price, converted to text.
     */
    private Sticker createFaceSticker(String itemIcon) {

        Sticker sticker = new Sticker();
        sticker.setFaceSticker(true);
        sticker.setItemIcon("/stickers/grpg/" + itemIcon);
        sticker.setPrice(String.valueOf(UserData.getInstance().getServer().getFaceGiftPrice()));

        return sticker;
    }


    /**
     * The array order is the display order. Its sixteen stickers fill two pages of eight.
     */
    public void loadFaceGifts() {

        Sticker[] stickers = new Sticker[]{

                createFaceSticker("1_1_facekisslips.gif"), createFaceSticker("2_1_facehammerhead.gif"),
                createFaceSticker("14_1_facefunnyeyes.gif"), createFaceSticker("10_1_faceheartsshape.gif"),
                createFaceSticker("4_1_facekisscheeks.gif"), createFaceSticker("13_1_facemoneyhead.gif"),
                createFaceSticker("7_1_facehearteyes.gif"), createFaceSticker("8_1_faceflowershead.gif"),
                createFaceSticker("9_1_faceheartsrain.gif"), createFaceSticker("5_1_facepuncheyes.gif"),
                createFaceSticker("6_1_facepinchnose.gif"), createFaceSticker("11_1_faceheartsorbit.gif"),
                createFaceSticker("12_1_facelongtongue.gif"), createFaceSticker("3_1_faceslapcheeks.gif"),
                createFaceSticker("15_1_facenecklace.gif"), createFaceSticker("16_1_facemakeup.gif")
        };

        faceGiftData = getMapDataFromStickers(stickers);

        selectGiftTab("FACE");
    }


    /**
     * Returns the store list saved in app storage.
     */
    private String getStoreGifts() {

        AppStorage appStorage = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage();
        String storeGifts = appStorage.get(AppStorageTypes.STORE_GIFTS);

        if (StringUtil.isEmpty(storeGifts)) {
            // When storage is empty, falls back to a built-in pipe-separated URL list and saves it
            // asynchronously, so later calls read it from storage.
            storeGifts = "https://media0.giphy.com/media/l1HFYV09ZLDZwO1b7T/200w.gif|https://media1.giphy.com/media/1fccezsvR0ppyAufzs/200w.gif|https://media0.giphy.com/media/7E2CD5Fx7OKCaSCGkT/200w.gif|https://media2.giphy.com/media/xUPGcgvoipFxRtpMl2/200w.gif|https://media2.giphy.com/media/X9G9ZKWo7N2G1z127y/200w.gif|https://media3.giphy.com/media/ZE5XiHMFj9ZKLxUVqw/200w.gif|https://media1.giphy.com/media/l3q2XyZgnd2qzwx6o/200w.gif|https://media2.giphy.com/media/3ohzdOFMQHd15lOOdO/200w.gif|https://media1.giphy.com/media/xT0Gqy7anzYIGRwKpG/200w.gif|https://media3.giphy.com/media/jSPiV5MJIFRQ4V2YU0/200w.gif|https://media1.giphy.com/media/1xObMfsqR5PhzNnY61/200w.gif|https://media2.giphy.com/media/8rEUdhFjcH6AJNkBCG/200w.gif|https://media1.giphy.com/media/l1J9ux9VAWe6FMPmg/200w.gif|https://media0.giphy.com/media/l3vRhV6Tg2nIFpECA/200w.gif|https://media2.giphy.com/media/THrYHnFwR5b45nlpUS/200w.gif|https://media2.giphy.com/media/AhS2bXe7uE3qcqugt9/200w.gif|https://media1.giphy.com/media/l0IymSDP57po9hc8o/200w.gif|https://media0.giphy.com/media/xUPGcHTMTMQMaoPHry/200w.gif|https://media2.giphy.com/media/L4H4y2M6ryFOa5Fbri/200w.gif|https://media1.giphy.com/media/9xjPYG7Djg81yei67L/200w.gif|https://media2.giphy.com/media/3zglsOuPE5u7WbgqHV/200w.gif|https://media0.giphy.com/media/3o752n7afVPrhCHUcg/200w.gif|https://media2.giphy.com/media/3V2N2ZiF8sRfa/200w.gif|https://media1.giphy.com/media/3og0IwLqC23vBu9kLm/200w.gif|https://media1.giphy.com/media/n0lnosk5JX8Dm/200w.gif|https://media2.giphy.com/media/jO2IHm9rCjuSyEOiyf/200w.gif|https://media0.giphy.com/media/3o7aDe7KmC2rZA20Mg/200w.gif|https://media2.giphy.com/media/dw4RwNBfqYhNNFQsKh/200w.gif|https://media2.giphy.com/media/1yiOrnRCCsTEwCoMw9/200w.gif|https://media1.giphy.com/media/3tFeUNyqVTKr3lWKDZ/200w.gif|https://media2.giphy.com/media/PPA6WYcbMMNX425boY/200w.gif|https://media2.giphy.com/media/1zlCNH9Vyc271QuzMh/200w.gif|https://media3.giphy.com/media/3ov9jCNV5rD8mCjsNG/200w.gif|https://media0.giphy.com/media/l0IyaxKjZqenpMIQ8/200w.gif|https://media2.giphy.com/media/3wB3QcqXDMt20/200w.gif|https://media0.giphy.com/media/65ODCwM00NVmEyLsX3/200w.gif|https://media3.giphy.com/media/FMJIaIm1CWbss/200w.gif|https://media2.giphy.com/media/dK0tjRx03fhlK/200w.gif|https://media1.giphy.com/media/xThtae4qPrHpDK5mta/200w.gif|https://media0.giphy.com/media/l1J9QSZBcp9YqNtC0/200w.gif|https://media1.giphy.com/media/xULW8ow0a1eZjl6taw/200w.gif|https://media1.giphy.com/media/l0IynMFPmZKjgei2c/200w.gif|https://media2.giphy.com/media/1gdztl9gWkRqKhGgKx/200w.gif|https://media3.giphy.com/media/3ohze3K1ZJ35yFDgsw/200w.gif|https://media3.giphy.com/media/3oKIPu8QCfgXYS7I3K/200w.gif|https://media0.giphy.com/media/PRnJd9y9M4tRZgA7cW/200w.gif|https://media3.giphy.com/media/8TCWcOcocBO3UuxuDt/200w.gif|https://media3.giphy.com/media/oabMc4R2hZmz6/200w.gif|https://media2.giphy.com/media/duLAn9C6q5UJyXw2TF/200w.gif|https://media2.giphy.com/media/5th7gvNFk2gfQc5fmo/200w.gif|https://media1.giphy.com/media/26xBuIHicttQ1U91e/200w.gif|https://media3.giphy.com/media/5q2dpT172KqVjMCCZ4/200w.gif|https://media1.giphy.com/media/dADVOzQ6vrQCFQkTQq/200w.gif|https://media2.giphy.com/media/l0IyfURyJDqZrXIFG/200w.gif|https://media2.giphy.com/media/l1BgT4M5bQq84JhXq/200w.gif";
            appStorage.putAsync(AppStorageTypes.STORE_GIFTS, storeGifts);
        }
        return storeGifts;
    }


    /**
     * Turns each stored URL into a store sticker priced at the server's store gift price. An extra
     * store sticker with no icon or price is placed first. With n URLs, the array holds n + 1
     * stickers; for example, 20 URLs give 21 stickers across three pages.
     */
    public void loadStoreGifts() {

        String storeGiftsString = getStoreGifts();

        // This single-slot array is used only when the stored string is empty, and then it holds
        // just the leading sticker.
        Sticker stickers[] = new Sticker[1];

        if (!StringUtil.isEmpty(storeGiftsString)) {
            // The pipe is escaped because split takes a regular expression.
            String giphyUrls[] = storeGiftsString.split("\\|");
            stickers = new Sticker[1 + giphyUrls.length];
            int stickerIndex = 1;

            for (String giphyUrl : giphyUrls) {
                Sticker sticker = new Sticker();
                sticker.setItemIcon(giphyUrl);
                sticker.setPrice(String.valueOf(UserData.getInstance().getServer().getStoreGiftPrice()));
                sticker.setStoreSticker(true);
                stickers[stickerIndex] = sticker;
                stickerIndex++;
            }
        }
        // Slot 0 always gets this sticker, which has only the store flag set.
        Sticker sticker = new Sticker();
        sticker.setStoreSticker(true);
        stickers[0] = sticker;

        storeGiftData = getMapDataFromStickers(stickers);

        selectGiftTab("STORE");
    }


}
