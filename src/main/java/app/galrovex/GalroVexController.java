/*
 * Runs the gift picker for either a live video broadcast or a one-to-one chat. The constructor
 * picks the mode, and the other methods branch on whether liveBroadcast or chatGifts is set.
 * loadGiftLists reuses or requests the standard, JSON and SVGA gift lists. setupViews then builds
 * the tab bar and one shared pager adapter, splits each list into pages of eight with
 * groupIntoPages, and opens the SVGA tab the first time. showTab swaps the page map the adapter
 * shows, selectGift or showGiftPopup prepare the count and receiver spinners through
 * setupGiftCount, and sends go through sendGift, sendGiftViaApi or sendGiftFromPopup. Coins are
 * checked against the paid balance and a separate reward balance kept encrypted in the key-value
 * store, and live mode also keeps a per-level free gift counter there.
 */
package app.galrovex;

import animation.reaction.BroadcastEffects;
import animation.reaction.ReactionItemState;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.base2.CoinStatusDialog;
import app.base2.SessionState;

import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.GameHelper;
import app.broadcast.ShowPanelRunnable;
import app.broadcast.SpinnerClickListener;

import app.broadcast.game.AnimationEndListener3;
import app.broadcast.game.MultiPurposeHandler;
import app.broadcast.game.UiTask;

import app.call.BroadcastOverlay;
import app.call.MediaRequester;

import app.candy2.EventRelay;

import app.crypto.CipherConfig;

import app.facefilter.LevelManager;



import app.ui.ChatInputPanel;
import app.ui.ClickActionListener;
import app.ui.DialogActionListener;
import app.ui.StickerManager;

import app.util.AppGlobals.ActivityHolder;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DateUtils;
import app.util.VersusSession;

import helpers.ValueUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.Profile;
import com.mobile.eris.profile.DialogDismissListener;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

/**
 * All picker state lives in public fields, and this instance is handed to the listener objects it
 * creates (ActionClickListener, GiftSpinnerListener, ClickActionListener and others). The
 * constructor sets at most one of liveBroadcast and chatGifts; with neither set, most sending and
 * layout branches do nothing.
 */
public final class GalroVexController {
   /**
    * On the first live sendGift this is taken from the broadcast controller's requestManager, or
    * created fresh when that cannot be reached, and it is reused after that.
    */
   public BroadcastMessageHandler giftSender;
   /**
    * Filled on the first call to getGifLoader; showGiftPopup uses it to play gift sounds.
    */
   public BroadcastEffects gifLoader;
   /**
    * User id of the receiver chosen in the receiver spinner. setupGiftCount and selectReceiver
    * preselect the matching entry, and sendGift passes it on. While it is null, the first entry
    * stays selected.
    */
   public Long receiverId;
   /**
    * Pixel size set by computePreviewSize; the chat branch of sendGift writes these values into
    * the image markup.
    */
   public int previewWidth;
   public int previewHeight;
   /**
    * loadGiftLists resets both counters to zero, then sets pendingLoads to the number of the three
    * lists it still has to request.
    */
   public int loadedCount;
   public int pendingLoads;
   public Profile[] defaultGifts;
   public Profile[] jsonGifts;
   public Profile[] svgaGifts;
   /**
    * Guards loadGiftLists against overlapping calls; it is set there and cleared only by
    * setupViews.
    */
   public boolean loading;
   /**
    * True while the four fly gifts sit at the front of the face pages; refreshFreeGifts flips it
    * so they are added or removed only once.
    */
   public boolean flyGiftsAdded;
   public Spinner receiverSpinner;
   public CustomSpinnerAdapter receiverAdapter;
   public CustomViewPager viewPager;
   public LinearLayout pageIndicator;
   public GiftPagerAdapter pagerAdapter;
   public TextView coinAmountView;
   public TextView freeCoinsView;
   /**
    * Number of pages in the tab on screen; updateIndicator draws one dot per page.
    */
   public int pageCount;
   public ImageView[] dotViews;
   public AlertDialog dialog;
   /**
    * Set at the start of sendGiftFromPopup and cleared each time showGiftPopup opens a new popup.
    */
   public boolean sendingGift;
   /**
    * Stops a second popup from opening; showGiftPopup sets it and never clears it itself.
    */
   public boolean popupShowing;
   public View standardTab;
   public View faceTab;
   public View storeTab;
   public View jsonTab;
   public View svgaTab;
   /**
    * Inflated once in loadGiftLists and reused; every lookup of tabs, pagers and coin labels goes
    * through it.
    */
   public View rootView = null;
   /**
    * Free gifts already sent in the current broadcast level, reloaded from the store by
    * hasFreeGiftLeft and sendGift.
    */
   public int freeGiftCount = 0;
   /**
    * Each page map goes from page index 0, 1, 2 and so on to a list of at most eight gifts, as
    * built by groupIntoPages.
    */
   public HashMap jsonPages = null;
   public HashMap svgaPages = null;
   public HashMap standardPages = null;
   public HashMap storePages = null;
   public HashMap facePages = null;
   /**
    * Holds SVGA, STANDARD, STORE, FACE or JSON once showTab has run. It is null until the first
    * setupViews, which then opens SVGA.
    */
   public String currentTab = null;
   public ArrayList selectedList = null;
   public boolean tabSelected = false;
   /**
    * The gift cells that currently have a border; selectGift keeps at most one here.
    */
   public ArrayList selectedViews = null;
   public final Object lock = new Object();
   /**
    * Set once setupViews has built the tabs, pager adapter and listeners, so that part is not
    * repeated.
    */
   public boolean initialized = false;
   /**
    * Starts at 1. sendGift multiplies the amount by it when checking paid coins and passes it on
    * as the gift count.
    */
   public int coinPrice = 1;
   /**
    * showTab detaches this listener before swapping adapters and attaches it again afterwards.
    */
   public final GiftPageChangeListener pageChangeListener = new GiftPageChangeListener(this);
   /**
    * In sendGift this id is the first argument to sendGiftCount and the default target of a fly
    * gift.
    */
   public final Long ownerId;
   public final BaseActivity activity;
   /** The ten backgrounds of a text reaction on the live chat (BroadcastController.createTextReactionView). */
   public static final int[] colors = {R.color.babyBlueColor, R.color.blueberryColor, R.color.brickRedColor, R.color.coralColor, R.color.emeraldColor,
           R.color.darkPink, R.color.fadedGreenColor, R.color.coolGrayColor, R.color.colorBlue, R.color.dustColor};
   public LevelManager liveBroadcast;
   public MultiPurposeHandler chatGifts;

   /**
    * Picks the mode from the activity type. A broadcast activity gets a LevelManager bound to it
    * and returns early, a chat activity gets a MultiPurposeHandler, and any other activity leaves
    * both fields null.
    */
   public GalroVexController(BaseActivity activity, Long ownerId) {
      this.ownerId = ownerId;
      this.activity = activity;
      if (activity instanceof LiveVideoBroadcastActivity) {
         LevelManager manager = new LevelManager();
         manager.activity = (LiveVideoBroadcastActivity) activity;
         this.liveBroadcast = manager;
         return;
      }
      if (activity instanceof ChatActivity) {
         this.chatGifts = new MultiPurposeHandler(this, activity);
      }
   }

   /**
    * Builds one small round profile image URL per receiver, in the receivers' order, so entry i
    * matches key i of the receiver spinner.
    */
   public static String[] smallImageUrls(ArrayList receivers) {
      String[] urls = new String[receivers.size()];
      Iterator itr = receivers.iterator();
      int i = 0;
      while (itr.hasNext()) {
         Participant receiver = (Participant) itr.next();
         urls[i] = ImageLoader.getInstance().buildProfileImageUrl(receiver.getBooking(), "smallImage=true&circle=true");
         i++;
      }
      return urls;
   }

   /**
    * Fits a drawable's intrinsic size into a preview box. Example: a 600 by 400 image is capped at
    * 300 wide, so height becomes 400*300/600 = 200. If 70% of the screen height is 500 dp nothing
    * else changes, and the stored size is 90% of 300 by 200 dp in pixels. Any exception is
    * reported and the previous size is kept.
    */
   public static void computePreviewSize(GalroVexController controller, Context context, Drawable drawable) {
      try {
         int width = drawable.getIntrinsicWidth();
         int height = drawable.getIntrinsicHeight();
         if (width > 300) {
            // Integer division keeps the aspect ratio. A very flat image such as 1000 by 1 gives
            // 0, and the branch below turns that into a 300 by 300 box.
            height = Math.round(height * 300 / width);
            if (height == 0) {
               height = 300;
               width = 300;
            } else {
               width = 300;
            }
         }
         BaseActivity activity = controller.activity;
         // The height limit is 70% of the screen height in dp; a taller image is shrunk in
         // proportion just below.
         int maxHeight = (int) Math.round(AppUtils.pxToDp(activity, AppUtils.getScreenSize(activity).y) * 0.7);
         if (height > maxHeight) {
            width = Math.round(width * maxHeight / height);
            height = maxHeight;
         }
         // The sizes so far are in dp; here they are converted to pixels and scaled to 90%.
         controller.previewWidth = (int) Math.round(AppUtils.dpToPx(context, width) * 0.9);
         controller.previewHeight = (int) Math.round(AppUtils.dpToPx(context, height) * 0.9);
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Sends the gift chosen in a popup. Plain gifts go to sendGift with the count parsed from
    * giftCount; a non-numeric count throws and is reported. Video messages are saved through the
    * level store with a callback, and audio messages go to sendGiftViaApi. On each path that does
    * not throw, the info panel is then shown and the popup dismissed.
    */
   public static void sendGiftFromPopup(GalroVexController controller, boolean isAudio, boolean isVideo, Profile gift, String giftCount, boolean isFreeGift, AlertDialog dialog) {
      try {
         // Marks that the popup ended in a send; this happens before any branch can throw.
         controller.sendingGift = true;
         if (!isAudio && !isVideo) {
            controller.sendGift(dialog, gift, Integer.parseInt(giftCount), isFreeGift);
         } else if (isVideo) {
            // SaveResultCallback receives the gift, the popup, the count text and the audio flag.
            controller.liveBroadcast.getLevelStore().saveWithCallback(gift.getAddress(), new SaveResultCallback(controller, gift, dialog, giftCount, isAudio));
         } else {
            controller.sendGiftViaApi(dialog, gift, Integer.parseInt(giftCount), isAudio);
         }
         controller.setGiftPanelVisible(true);
         if (dialog != null) {
            dialog.dismiss();
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Builds a fly gift from a bundled asset path and appends it to list. Its ReactionItemState
    * index holds the fly type; refreshFreeGifts passes 1 to 4. A non-null status is what marks a
    * fly gift elsewhere: refreshFreeGifts removes gifts by it, and sendGift refuses such a gift
    * when there are no guests.
    */
   public static void addFreeGift(int type, String path, ArrayList list) {
      Profile gift = createGift(null, "file:///android_asset/".concat(path));
      ReactionItemState state = new ReactionItemState();
      // fly gifts cost twice the face gift price
      if (AppUtils.isNumeric(gift.getCity())) {
         // Example: a face price of 5 becomes 10; a non-numeric price is left as it is.
         gift.setCity(String.valueOf(Integer.parseInt(gift.getCity()) * 2));
      }
      state.index = type;
      gift.setStatus(state);
      list.add(gift);
   }

   /**
    * Makes a face gift priced at the face price from settings; the price is kept as text in the
    * city field. When assetUrl is null, the address is a server sticker path built from fileName.
    * Otherwise the asset URL is used and the gift is marked as coming from an asset.
    */
   public static Profile createGift(String fileName, String assetUrl) {
      Profile gift = new Profile(0);
      gift.setFaceGift(true);
      if (assetUrl != null) {
         gift.markAssetSource();
      }
      gift.setAddress(assetUrl == null ? ValueUtils.concat("/stickers/grpg/", fileName) : assetUrl);
      gift.setCity(String.valueOf(SessionState.DEFAULT.settings.getFacePrice()));
      return gift;
   }

   // splits the gifts into pages of eight, keyed by page index
   public static HashMap groupIntoPages(Profile[] gifts) {
      // Example: 20 gifts give pages 0 and 1 with eight gifts each and page 2 with four. Null or
      // empty input gives an empty map, so the tab shows zero pages.
      HashMap pages = new HashMap<>();
      if (gifts != null && gifts.length > 0) {
         int index = 0;
         int page = 0;
         for (Profile gift : gifts) {
            // Opens a new page at indices 0, 8, 16 and so on. After this, page points one past the
            // open page, hence page - 1 below.
            if (index % 8 == 0) {
               pages.put(page, new ArrayList<>());
               page++;
            }
            ((List) pages.get(page - 1)).add(gift);
            index++;
         }
      }
      return pages;
   }

   /**
    * Checks whether the reward balance covers amount and, when saveChanges is set, writes back the
    * remainder. Example: balance 50 and amount 20 return true and store 30, encrypted with the
    * configured key. Amount 60 returns false and stores nothing. A blank balance returns false,
    * and a non-numeric one throws NumberFormatException to the caller.
    */
   public static boolean consumeFreeCoins(Integer amount, boolean saveChanges) {
      String freeCoins = CoinStatusDialog.instance.getRewardAmount();
      if (!AppUtils.isBlank(freeCoins)) {
         int freeCoinsInt = Integer.parseInt(freeCoins);
         if (freeCoinsInt >= amount.intValue()) {
            int remaining = freeCoinsInt - amount.intValue();
            Integer newCoinAmount = remaining;
            if (saveChanges) {
               // A balance used up exactly is removed rather than stored as 0.
               if (remaining == 0) {
                  ((app.storage.ImageLoader) MainActivity.registry.store).removeValue("REWARDED_COIN_AMOUNT");
               } else {
                  String newCoinAmountText = String.valueOf(newCoinAmount);
                  try {
                     ((app.storage.ImageLoader) MainActivity.registry.store).putValue("REWARDED_COIN_AMOUNT", AppUtils.encrypt(newCoinAmountText, CipherConfig.key));
                  } catch (Exception exception) {
                     // A failed encryption is reported, but the method still returns true and the
                     // send goes ahead.
                     CrashReporter.instance.reportSafely(exception, false);
                  }
               }
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Keeps the four fly gifts on the face tab in step with whether the broadcast has guests.
    * Returns true only when it changed facePages, which it then regroups into pages of eight. It
    * returns false outside live mode, before face pages exist, when nothing has to change, or
    * after an error. Example: 40 face gifts plus the 4 fly gifts become 44, regrouped into five
    * full pages and a sixth page holding four.
    */
   public final boolean refreshFreeGifts() {
      try {
         LevelManager liveBroadcast = this.liveBroadcast;
         if (liveBroadcast != null && this.facePages != null) {
            if (liveBroadcast.activity.broadcastController.viewerList.hasParticipants()) {
               if (this.flyGiftsAdded) {
                  return false;
               }
               ArrayList tempList = new ArrayList<>();
               addFreeGift(1, "facefly/1_hammer.png", tempList);
               addFreeGift(2, "facefly/2_egg.png", tempList);
               addFreeGift(3, "facefly/3_snowball.png", tempList);
               addFreeGift(4, "facefly/4_apple.png", tempList);
               ((List) this.facePages.get(0)).addAll(0, tempList);
               // The fly gifts went to the front of page 0, which can hold twelve items until the
               // regrouping below.
               this.flyGiftsAdded = true;
            } else {
               if (!this.flyGiftsAdded) {
                  return false;
               }
               // With no guests, every gift that has a status is taken out of every page.
               for (Integer page : (Set<Integer>) this.facePages.keySet()) {
                  Iterator itr = ((List) this.facePages.get(page)).iterator();
                  while (itr.hasNext()) {
                     if (((Profile) itr.next()).getStatus() != null) {
                        itr.remove();
                     }
                  }
               }
               this.flyGiftsAdded = false;
            }
            // Flattens the pages into one list in key-set order, then splits it again so each page
            // holds eight gifts.
            ArrayList facePagesList = new ArrayList<>();
            for (Integer page : (Set<Integer>) this.facePages.keySet()) {
               facePagesList.addAll((Collection) this.facePages.get(page));
            }
            this.facePages = groupIntoPages((Profile[]) facePagesList.toArray(new Profile[facePagesList.size()]));
            return true;
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
      return false;
   }

   /**
    * Shows the paid coin balance and, when a reward balance exists, the free coins line; otherwise
    * that line is hidden. rootView and coinAmountView must already be set, as setupViews does.
    */
   public final void updateCoinLabels() {
      this.freeCoinsView = (TextView) this.rootView.findViewById(R.id.broadcast_gift_free_coins);
      this.coinAmountView.setText(AppUtils.getString(R.string.account_amount_coins,
              UpdateUserFragment.getInstance().getFormattedCoinAmount()));
      String freeCoins = CoinStatusDialog.instance.getRewardAmount();
      if (!AppUtils.isBlank(freeCoins)) {
         this.freeCoinsView.setText(AppUtils.getString(R.string.broadcast_free_coins,
                 UpdateUserFragment.getInstance().getFormattedFreeCoins(Integer.valueOf(Integer.parseInt(freeCoins)))));
         this.freeCoinsView.setVisibility(View.VISIBLE);
         return;
      }
      this.freeCoinsView.setVisibility(View.GONE);
   }

   /**
    * A null background marks an unselected tab and greys its labels; any drawable marks it
    * selected with black text. Only direct TextView children are recoloured.
    */
   public final void setTabBackground(View tab, Drawable background) {
      tab.setBackground(background);
      if (tab instanceof ViewGroup) {
         ViewGroup tabGroup = (ViewGroup) tab;
         for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (tabGroup.getChildAt(i) instanceof TextView) {
               TextView textView = (TextView) tabGroup.getChildAt(i);
               if (background == null) {
                  textView.setTextColor(this.activity.getResources().getColor(R.color.iron));
               } else {
                  textView.setTextColor(this.activity.getResources().getColor(R.color.black));
               }
            }
         }
      }
   }

   /**
    * Lists who can receive a gift in a broadcast: the broadcaster first, then each guest in
    * viewer-list order. A missing user id is filled from the booking id and the other way round,
    * so later code can read either. Returns null outside live mode.
    */
   public final ArrayList getReceivers() {
      LevelManager manager = this.liveBroadcast;
      if (manager != null) {
         ArrayList guests = manager.activity.broadcastController.viewerList.participants;
         ArrayList receiverList = new ArrayList<>();
         Participant broadcastUser = manager.activity.broadcastController.broadcast;
         if (broadcastUser.getUserId() == null) {
            broadcastUser.setUserId(broadcastUser.getBooking().getBookingId());
         }
         if (broadcastUser.getBooking().getBookingId() == null) {
            broadcastUser.getBooking().setBookingId(broadcastUser.getUserId());
         }
         receiverList.add(broadcastUser);
         if (guests != null) {
            for (Participant user : (ArrayList<Participant>) guests) {
               if (user.getUserId() == null) {
                  user.setUserId(user.getBooking().getBookingId());
               }
               if (user.getBooking().getBookingId() == null) {
                  user.getBooking().setBookingId(user.getUserId());
               }
               receiverList.add(user);
            }
         }
         return receiverList;
      }
      return null;
   }

   /**
    * Prepares the count and receiver spinners inside gView. The count spinner is built only while
    * it is not yet visible, so repeated calls keep its listener and selection. The receiver
    * spinner is rebuilt only when it is hidden or the set of receivers has changed; otherwise
    * selectReceiver just refreshes its icons and selection.
    */
   public final void setupGiftCount(View gView, TextView txtCoinHeader, int giftCoinPrice) {
      Spinner countSpinner = (Spinner) gView.findViewById(R.id.broadcast_gift_count_spinner);
      // Stores the unit price on the view as a tag under the count spinner's id.
      gView.setTag(R.id.broadcast_gift_count_spinner, Integer.valueOf(giftCoinPrice));
      txtCoinHeader.setText(AppUtils.getString(R.string.broadcast_gift_coin_info, Integer.valueOf(giftCoinPrice)));
      int visibility = countSpinner.getVisibility();
      MultiPurposeHandler chatGifts = this.chatGifts;
      LevelManager liveBroadcast = this.liveBroadcast;
      BaseActivity activity = this.activity;
      if (visibility != View.VISIBLE) {
         countSpinner.setVisibility(View.VISIBLE);
         View countSpinnerParent = gView.findViewById(R.id.broadcast_gift_count_spinner_parent);
         countSpinnerParent.setVisibility(View.VISIBLE);
         // Fixed count choices; the selection listener gets this array together with the header
         // and the view.
         String[] counts = {"1", "2", "3", "5", "8", "10", "15", "20", "30", "50"};
         countSpinner.setOnItemSelectedListener(new CoinSpinnerListener(this, counts, txtCoinHeader, gView));
         CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, counts, 1);
         adapter.textColor = R.color.white;
         if (liveBroadcast != null) {
            countSpinner.setPopupBackgroundDrawable(countSpinner.getContext()
                    .getDrawable(R.drawable.rounded_background_level3));
         } else if (chatGifts != null) {
            countSpinner.setPopupBackgroundDrawable(countSpinner.getContext()
                    .getDrawable(R.drawable.rounded_background_level3));
         }
         countSpinner.setAdapter(adapter);
         // The count starts at the first choice, 1.
         countSpinner.setSelection(0);
         countSpinnerParent.setOnClickListener(new SpinnerClickListener(countSpinner, 2));
      }
      this.receiverSpinner = (Spinner) gView.findViewById(R.id.broadcast_gift_receiver_spinner);
      ArrayList receivers;
      boolean receiversChanged;
      if (liveBroadcast != null) {
         receivers = getReceivers();
         // Fingerprint of the receiver set: user ids joined with a trailing dash, so users 5 and 9
         // give 5-9-. It is compared with the value the last call saved on the spinner's tag.
         StringBuilder sb = new StringBuilder();
         if (receivers != null && receivers.size() > 0) {
            // The dropdown arrow shows only when there is more than one receiver to choose from.
            gView.findViewById(R.id.broadcast_gift_receiver_spinner_arrow)
                    .setVisibility(receivers.size() > 1 ? View.VISIBLE : View.GONE);
            Iterator itr = receivers.iterator();
            while (itr.hasNext()) {
               sb.append(((Participant) itr.next()).getUserId() + "-");
            }
         }
         String lastReceivers = (String) this.receiverSpinner.getTag(R.id.broadcast_gift_receiver_spinner);
         receiversChanged = !sb.toString().equals(lastReceivers);
         this.receiverSpinner.setTag(R.id.broadcast_gift_receiver_spinner, sb.toString());
      } else {
         receivers = null;
         receiversChanged = false;
      }
      // A visible spinner whose receivers have not changed keeps its adapter.
      if (this.receiverSpinner.getVisibility() == View.VISIBLE && !receiversChanged) {
         selectReceiver(receivers);
         return;
      }
      this.receiverSpinner.setVisibility(View.VISIBLE);
      ArrayList spinnerKeys = new ArrayList<>();
      String[] spinnerValues;
      int lastSavedSelection;
      // In live mode each receiver gets an icon keyed by user id, and the entry whose id equals
      // receiverId is preselected. Example: receiverId 9 with receivers 5-9- selects position 1.
      if (liveBroadcast != null) {
         if (receivers != null && receivers.size() > 0) {
            spinnerValues = smallImageUrls(receivers);
            Iterator itr = receivers.iterator();
            lastSavedSelection = 0;
            int i = 0;
            while (itr.hasNext()) {
               Participant user = (Participant) itr.next();
               spinnerKeys.add(user.getUserId());
               Long receiver = this.receiverId;
               if (receiver != null && receiver.equals(user.getUserId())) {
                  lastSavedSelection = i;
               }
               i++;
            }
         } else {
            spinnerValues = null;
            lastSavedSelection = 0;
         }
      } else {
         // In chat mode the chat partner is the only receiver, keyed by booking id.
         if (chatGifts != null) {
            spinnerValues = new String[1];
            ChatActivity chatActivity = (ChatActivity) chatGifts.payload;
            spinnerKeys.add(chatActivity.profile.getBookingId());
            spinnerValues[0] = ImageLoader.getInstance().buildProfileImageUrl(chatActivity.profile, "smallImage=true&circle=true");
         } else {
            spinnerValues = null;
         }
         lastSavedSelection = 0;
      }
      View receiverSpinnerParent = gView.findViewById(R.id.broadcast_gift_receiver_spinner_parent);
      receiverSpinnerParent.setVisibility(View.VISIBLE);
      this.receiverSpinner.setOnItemSelectedListener(new GiftSpinnerListener(this, spinnerKeys));
      // A fresh adapter on each rebuild; it shows icons from iconUrls rather than text values.
      CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, null, 0);
      this.receiverAdapter = adapter;
      adapter.iconUrls = spinnerValues;
      adapter.textColor = R.color.white;
      adapter.iconSize = AppUtils.dpToPx(activity, 46);
      Spinner spinner = this.receiverSpinner;
      spinner.setPopupBackgroundDrawable(spinner.getContext()
              .getDrawable(R.drawable.rounded_background_level3));
      this.receiverSpinner.setAdapter(this.receiverAdapter);
      this.receiverSpinner.setSelection(lastSavedSelection);
      // Taps on the spinner's parent go to ActionClickListener with code 7.
      receiverSpinnerParent.setOnClickListener(new ActionClickListener(this, 7));
   }

   /**
    * In live mode only, turns the popup into an audio or video message preview. Audio gets a 120
    * dp strip with the play button 40 dp to the right of a voice icon. Video gets a player box
    * half the screen width with the play button centred. The duration label is the gift's phone
    * field followed by s, for example 12s.
    */
   public final void showMediaMessage(Profile gift, View gView, boolean isAudio) {
      LevelManager liveBroadcast = this.liveBroadcast;
      if (liveBroadcast != null) {
         try {
            gView.findViewById(R.id.broadcast_gift_container).setVisibility(View.GONE);
            View mediaMessageContainer = gView.findViewById(R.id.broadcast_media_message_container);
            ImageView videoMessageImg = (ImageView) gView.findViewById(R.id.broadcast_video_message_img);
            ImageView audioMessageImg = (ImageView) gView.findViewById(R.id.broadcast_audio_message_img);
            ImageView playButton = (ImageView) gView.findViewById(R.id.broadcast_media_message_play);
            View playButtonLayout = (LinearLayout) gView.findViewById(R.id.broadcast_media_message_play_layout);
            StyledPlayerView videoPlayerView = (StyledPlayerView) gView.findViewById(R.id.broadcast_video_player_view);
            RelativeLayout.LayoutParams layoutPlayButtonParams = (RelativeLayout.LayoutParams) playButtonLayout.getLayoutParams();
            // Both position rules are cleared first, so the rule added below for the chosen kind
            // is the only one.
            layoutPlayButtonParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layoutPlayButtonParams.removeRule(RelativeLayout.RIGHT_OF);
            // The video branch may rewrite the gift's address, so the first value is kept here and
            // handed to the play listener.
            String oldAddress = gift.getAddress();
            Context context = this.activity;
            if (isAudio) {
               mediaMessageContainer.getLayoutParams().height = AppUtils.dpToPx(context, 120);
               layoutPlayButtonParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
               layoutPlayButtonParams.addRule(RelativeLayout.RIGHT_OF, R.id.broadcast_audio_message_img);
               videoPlayerView.setVisibility(View.GONE);
               videoMessageImg.setVisibility(View.GONE);
               audioMessageImg.setVisibility(View.VISIBLE);
               audioMessageImg.setImageDrawable(context.getDrawable(R.drawable.icon_human_voice));
               layoutPlayButtonParams.leftMargin = AppUtils.dpToPx(context, 40);
            } else {
               layoutPlayButtonParams.removeRule(RelativeLayout.RIGHT_OF);
               layoutPlayButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
               layoutPlayButtonParams.leftMargin = 0;
               Point screenSize = AppUtils.getScreenSize(context);
               int width = screenSize.x / 2;
               int height = screenSize.y / 2;
               if (liveBroadcast.getLevelStore() != null && liveBroadcast.getLevelStore().videoSize != null) {
                  height = Math.round((float) liveBroadcast.getLevelStore().videoSize.width * width / liveBroadcast.getLevelStore().videoSize.height);
               }
               mediaMessageContainer.getLayoutParams().height = height;
               RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(width, height);
               playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
               videoMessageImg.setLayoutParams(playerParams);
               videoPlayerView.setLayoutParams(playerParams);
               videoMessageImg.setVisibility(View.VISIBLE);
               audioMessageImg.setVisibility(View.GONE);
               // The video message's local image path is read from the gift's email field; the
               // image is scaled only if that file exists.
               String imagePath = gift.getEmail();
               File file = new File(imagePath);
               if (file.exists()) {
                  File resized = com.mobile.eris.img.ImageScaler.getInstance().scaleAndRotateImage(file);
                  videoMessageImg.setImageBitmap(BitmapFactory.decodeFile(resized.getAbsolutePath()));
                  // The address becomes the scaled image path, a | sign, then the previous
                  // address.
                  gift.setAddress(resized.getAbsolutePath() + "|" + oldAddress);
               }
            }
            // Setting the same params object again applies the changed height.
            mediaMessageContainer.setLayoutParams(mediaMessageContainer.getLayoutParams());
            playButtonLayout.setLayoutParams(layoutPlayButtonParams);
            mediaMessageContainer.setVisibility(View.VISIBLE);
            ((TextView) gView.findViewById(R.id.broadcast_media_message_duration))
                    .setText(gift.getPhone() + "s");
            playButtonLayout.setOnClickListener(new PlayButtonListener(this, isAudio, videoMessageImg, videoPlayerView, mediaMessageContainer, playButton, oldAddress));
         } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
         }
      }
   }

   /**
    * Returns one shared effects object, created on first use and kept. In live mode it is the
    * broadcast controller's messageSender when that can be reached; otherwise it is a new
    * BroadcastEffects for this activity.
    */
   public final BroadcastEffects getGifLoader() {
      if (this.gifLoader == null) {
         LevelManager liveBroadcast = this.liveBroadcast;
         if (liveBroadcast != null) {
            LiveVideoBroadcastActivity broadcastActivity = liveBroadcast.activity;
            BroadcastChatController chatController;
            BroadcastEffects messageSender;
            if (broadcastActivity != null && (chatController = broadcastActivity.broadcastController) != null) {
               messageSender = chatController.messageSender;
            } else {
               messageSender = null;
            }
            this.gifLoader = messageSender;
         }
         if (this.gifLoader == null) {
            this.gifLoader = new BroadcastEffects(this.activity);
         }
      }
      return this.gifLoader;
   }

   /**
    * Lists a bundled asset folder as relative paths and skips names containing _connected.
    * Example: folder facemask holding a.png and a_connected.png returns only facemask/a.png. An
    * unreadable folder throws IOException.
    */
   public final String[] listAssets(String path) throws IOException {
      String[] addressList = this.activity.getAssets().list(path);
      ArrayList list = new ArrayList<>();
      for (int i = 0; i < addressList.length; i++) {
         if (!addressList[i].contains("_connected")) {
            list.add(ValueUtils.builderOf(path, "/").append(addressList[i]).toString());
         }
      }
      return (String[]) list.toArray(new String[list.size()]);
   }

   /**
    * In live mode, passes visible to the broadcast controller's hideInfoLayout. In chat mode, if
    * the gift panel is visible, slides it down by its own height over 300 ms, keeps it there, and
    * posts a UiTask 100 ms later.
    */
   public final void setGiftPanelVisible(boolean visible) {
      LevelManager liveBroadcast = this.liveBroadcast;
      if (liveBroadcast != null) {
         LiveVideoBroadcastActivity broadcastActivity = liveBroadcast.activity;
         if (broadcastActivity != null) {
            BroadcastChatController chatController = broadcastActivity.broadcastController;
            if (chatController != null) {
               chatController.hideInfoLayout(visible);
            }
         }
      } else {
         MultiPurposeHandler chatGifts = this.chatGifts;
         if (chatGifts != null) {
            RelativeLayout layoutGiftInfoParent = (RelativeLayout) ((ChatActivity) chatGifts.payload)
                    .findViewById(R.id.servicegifts_info_layout);
            if (layoutGiftInfoParent.getVisibility() == View.VISIBLE) {
               Animation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, layoutGiftInfoParent.getHeight());
               anim.setDuration(300L);
               anim.setFillAfter(true);
               anim.setAnimationListener(new AnimationEndListener3(chatGifts, layoutGiftInfoParent));
               layoutGiftInfoParent.startAnimation(anim);
               new Handler().postDelayed(new UiTask(16, chatGifts, anim, layoutGiftInfoParent, false), 100L);
            }
         }
      }
   }

   /**
    * Decides whether a gift at this price can be sent free in the current broadcast level, and
    * refreshes freeGiftCount from the store on the way. Three things must hold: there is no max
    * gift price or the price is at most that max, a free gift limit is set, and fewer free gifts
    * than the limit have been sent. Example: limit 3, two sent and max 10 give true for price 5
    * and false for price 12. Outside live mode it returns false.
    */
   public final boolean hasFreeGiftLeft(Integer price) {
      LevelManager liveBroadcast = this.liveBroadcast;
      if (liveBroadcast != null) {
         Long levelId = liveBroadcast.getCurrentId();
         // The key is the prefix followed by the level id, so each level keeps its own count.
         String giftCountStr = ((app.storage.ImageLoader) MainActivity.registry.store).getValue("STREAM_FREE_GIFT_COUNT_PREFIX_" + levelId);
         if (!AppUtils.isBlank(giftCountStr)) {
            this.freeGiftCount = Integer.parseInt(giftCountStr);
         } else {
            this.freeGiftCount = 0;
         }
         SessionState session = SessionState.DEFAULT;
         if ((session.settings.getMaxGiftPrice() == null || price.intValue() <= session.settings.getMaxGiftPrice().intValue())
                 && session.settings.getFreeGiftLimit() != null
                 && this.freeGiftCount < session.settings.getFreeGiftLimit().intValue()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Builds the face pages once: 16 fixed server stickers first, in this order, then the bundled
    * asset masks. When the running package name equals the compared name, only facemask assets are
    * listed; otherwise faceswap assets come before facemask ones. Later calls reuse the pages and
    * only switch to the tab when show is set.
    */
   public final void loadFaceGifts(boolean show) {
      try {
         HashMap facePages = this.facePages;
         if (facePages == null || facePages.isEmpty()) {
            boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity) ActivityHolder.getInstance().activity).getPackageName());
            String[] assetList;
            if (isMainApp) {
               assetList = listAssets("facemask");
            } else {
               String[] faceSwapAssets = listAssets("faceswap");
               String[] faceMaskAssets = listAssets("facemask");
               assetList = new String[faceSwapAssets.length + faceMaskAssets.length];
               System.arraycopy(faceSwapAssets, 0, assetList, 0, faceSwapAssets.length);
               System.arraycopy(faceMaskAssets, 0, assetList, faceSwapAssets.length, faceMaskAssets.length);
            }
            // The array holds the 16 fixed entries from index 0, followed by the assets.
            Profile[] gifts = new Profile[assetList.length + 16];
            gifts[0] = createGift("1_1_facekisslips.gif", null);
            gifts[1] = createGift("2_1_facehammerhead.gif", null);
            gifts[2] = createGift("14_1_facefunnyeyes.gif", null);
            gifts[3] = createGift("10_1_faceheartsshape.gif", null);
            gifts[4] = createGift("4_1_facekisscheeks.gif", null);
            gifts[5] = createGift("13_1_facemoneyhead.gif", null);
            gifts[6] = createGift("7_1_facehearteyes.gif", null);
            gifts[7] = createGift("8_1_faceflowershead.gif", null);
            gifts[8] = createGift("9_1_faceheartsrain.gif", null);
            gifts[9] = createGift("5_1_facepuncheyes.gif", null);
            gifts[10] = createGift("6_1_facepinchnose.gif", null);
            gifts[11] = createGift("11_1_faceheartsorbit.gif", null);
            gifts[12] = createGift("12_1_facelongtongue.gif", null);
            gifts[13] = createGift("3_1_faceslapcheeks.gif", null);
            gifts[14] = createGift("15_1_facenecklace.gif", null);
            gifts[15] = createGift("16_1_facemakeup.gif", null);
            int index = 16;
            for (String asset : assetList) {
               gifts[index] = createGift(null, "file:///android_asset/" + asset);
               index++;
            }
            this.facePages = groupIntoPages(gifts);
         }
         if (show) {
            showTab("FACE");
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Takes the standard, JSON and SVGA lists from StickerManager and requests each missing one by
    * its group key through one EventRelay. If all three were already there, it calls setupViews at
    * once. Otherwise it returns with loading still true, and later calls do nothing until
    * setupViews clears it.
    */
   public final void loadGiftLists() {
      try {
         if (!this.loading) {
            this.loading = true;
            // The root view is inflated once and kept across reloads.
            if (this.rootView == null) {
               this.rootView = this.activity.getLayoutInflater().inflate(R.layout.broadcast_gift_view, null);
            }
            StickerManager stickerManager = StickerManager.instance;
            this.defaultGifts = stickerManager.loadStandardGifts();
            this.jsonGifts = stickerManager.loadJsonGifts();
            Profile[] svgaGifts = this.svgaGifts = stickerManager.loadSvgaGifts();
            this.loadedCount = 0;
            this.pendingLoads = 0;
            Profile[] standardGifts = this.defaultGifts;
            if (standardGifts == null) {
               // Assigned rather than incremented because this is the first update after the
               // reset.
               this.pendingLoads = 1;
            }
            if (this.jsonGifts == null) {
               this.pendingLoads++;
            }
            if (svgaGifts == null) {
               this.pendingLoads++;
            }
            EventRelay relay = new EventRelay(this, 21);
            if (standardGifts == null) {
               Profile request = new Profile(0);
               request.setName(StickerManager.STANDARD_GROUP_KEY);
               stickerManager.loadGroupItems(relay, request);
            }
            if (this.jsonGifts == null) {
               Profile request = new Profile(0);
               request.setName(StickerManager.JSON_GROUP_KEY);
               stickerManager.loadGroupItems(relay, request);
            }
            if (this.svgaGifts == null) {
               Profile request = new Profile(0);
               request.setName(StickerManager.SVGA_GROUP_KEY);
               stickerManager.loadGroupItems(relay, request);
            }
            if (this.pendingLoads == 0) {
               setupViews(this.defaultGifts, this.jsonGifts, this.svgaGifts);
            }
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Fills the store tab from a list of URLs separated by |. The list is the argument when given;
    * otherwise it is the saved NEW_STORE_GIFTS value, seeded with a built-in list when blank. Each
    * URL becomes a verified gift priced at the store price, placed after an empty verified entry
    * at index 0. Example: three URLs give four entries on one page.
    */
   public final void loadStoreGifts(String newGifsString, boolean show) {
      String giftsString;
      if (newGifsString == null) {
         app.storage.ImageLoader preferences = (app.storage.ImageLoader) MainActivity.registry.store;
         giftsString = preferences.getValue("NEW_STORE_GIFTS");
         if (AppUtils.isBlank(giftsString)) {
            giftsString = "https://media0.giphy.com/media/l1HFYV09ZLDZwO1b7T/200w.gif|https://media2.giphy.com/media/l1BgT4M5bQq84JhXq/200w.gif|https://media0.giphy.com/media/7E2CD5Fx7OKCaSCGkT/200w.gif|https://media2.giphy.com/media/xUPGcgvoipFxRtpMl2/200w.gif|https://media2.giphy.com/media/X9G9ZKWo7N2G1z127y/200w.gif|https://media3.giphy.com/media/5q2dpT172KqVjMCCZ4/200w.gif|https://media1.giphy.com/media/26xBuIHicttQ1U91e/200w.gif|https://media2.giphy.com/media/3ohzdOFMQHd15lOOdO/200w.gif|https://media1.giphy.com/media/xT0Gqy7anzYIGRwKpG/200w.gif|https://media3.giphy.com/media/jSPiV5MJIFRQ4V2YU0/200w.gif|https://media1.giphy.com/media/1xObMfsqR5PhzNnY61/200w.gif|https://media2.giphy.com/media/8rEUdhFjcH6AJNkBCG/200w.gif|https://media1.giphy.com/media/l1J9ux9VAWe6FMPmg/200w.gif|https://media0.giphy.com/media/l3vRhV6Tg2nIFpECA/200w.gif|https://media2.giphy.com/media/THrYHnFwR5b45nlpUS/200w.gif|https://media2.giphy.com/media/AhS2bXe7uE3qcqugt9/200w.gif|https://media1.giphy.com/media/l0IymSDP57po9hc8o/200w.gif|https://media0.giphy.com/media/xUPGcHTMTMQMaoPHry/200w.gif|https://media2.giphy.com/media/L4H4y2M6ryFOa5Fbri/200w.gif|https://media1.giphy.com/media/9xjPYG7Djg81yei67L/200w.gif|https://media2.giphy.com/media/3zglsOuPE5u7WbgqHV/200w.gif|https://media0.giphy.com/media/3o752n7afVPrhCHUcg/200w.gif|https://media2.giphy.com/media/3V2N2ZiF8sRfa/200w.gif|https://media1.giphy.com/media/3og0IwLqC23vBu9kLm/200w.gif|https://media1.giphy.com/media/n0lnosk5JX8Dm/200w.gif|https://media2.giphy.com/media/jO2IHm9rCjuSyEOiyf/200w.gif|https://media0.giphy.com/media/3o7aDe7KmC2rZA20Mg/200w.gif|https://media2.giphy.com/media/dw4RwNBfqYhNNFQsKh/200w.gif|https://media2.giphy.com/media/1yiOrnRCCsTEwCoMw9/200w.gif|https://media1.giphy.com/media/3tFeUNyqVTKr3lWKDZ/200w.gif|https://media2.giphy.com/media/PPA6WYcbMMNX425boY/200w.gif|https://media2.giphy.com/media/1zlCNH9Vyc271QuzMh/200w.gif|https://media3.giphy.com/media/3ov9jCNV5rD8mCjsNG/200w.gif|https://media0.giphy.com/media/l0IyaxKjZqenpMIQ8/200w.gif|https://media2.giphy.com/media/3wB3QcqXDMt20/200w.gif|https://media0.giphy.com/media/65ODCwM00NVmEyLsX3/200w.gif|https://media3.giphy.com/media/FMJIaIm1CWbss/200w.gif|https://media2.giphy.com/media/dK0tjRx03fhlK/200w.gif|https://media1.giphy.com/media/xThtae4qPrHpDK5mta/200w.gif|https://media0.giphy.com/media/l1J9QSZBcp9YqNtC0/200w.gif|https://media1.giphy.com/media/xULW8ow0a1eZjl6taw/200w.gif|https://media1.giphy.com/media/l0IynMFPmZKjgei2c/200w.gif|https://media2.giphy.com/media/1gdztl9gWkRqKhGgKx/200w.gif|https://media3.giphy.com/media/3ohze3K1ZJ35yFDgsw/200w.gif|https://media3.giphy.com/media/3oKIPu8QCfgXYS7I3K/200w.gif|https://media0.giphy.com/media/PRnJd9y9M4tRZgA7cW/200w.gif|https://media3.giphy.com/media/8TCWcOcocBO3UuxuDt/200w.gif|https://media3.giphy.com/media/oabMc4R2hZmz6/200w.gif|https://media2.giphy.com/media/duLAn9C6q5UJyXw2TF/200w.gif|https://media2.giphy.com/media/5th7gvNFk2gfQc5fmo/200w.gif|https://media1.giphy.com/media/dADVOzQ6vrQCFQkTQq/200w.gif|https://media2.giphy.com/media/l0IyfURyJDqZrXIFG/200w.gif|https://media1.giphy.com/media/1fccezsvR0ppyAufzs/200w.gif|https://media1.giphy.com/media/l3q2XyZgnd2qzwx6o/200w.gif|https://media3.giphy.com/media/ZE5XiHMFj9ZKLxUVqw/200w.gif";
            // Saves the built-in list so later calls read it from the store.
            preferences.putValue("NEW_STORE_GIFTS",
                    "https://media0.giphy.com/media/l1HFYV09ZLDZwO1b7T/200w.gif|https://media2.giphy.com/media/l1BgT4M5bQq84JhXq/200w.gif|https://media0.giphy.com/media/7E2CD5Fx7OKCaSCGkT/200w.gif|https://media2.giphy.com/media/xUPGcgvoipFxRtpMl2/200w.gif|https://media2.giphy.com/media/X9G9ZKWo7N2G1z127y/200w.gif|https://media3.giphy.com/media/5q2dpT172KqVjMCCZ4/200w.gif|https://media1.giphy.com/media/26xBuIHicttQ1U91e/200w.gif|https://media2.giphy.com/media/3ohzdOFMQHd15lOOdO/200w.gif|https://media1.giphy.com/media/xT0Gqy7anzYIGRwKpG/200w.gif|https://media3.giphy.com/media/jSPiV5MJIFRQ4V2YU0/200w.gif|https://media1.giphy.com/media/1xObMfsqR5PhzNnY61/200w.gif|https://media2.giphy.com/media/8rEUdhFjcH6AJNkBCG/200w.gif|https://media1.giphy.com/media/l1J9ux9VAWe6FMPmg/200w.gif|https://media0.giphy.com/media/l3vRhV6Tg2nIFpECA/200w.gif|https://media2.giphy.com/media/THrYHnFwR5b45nlpUS/200w.gif|https://media2.giphy.com/media/AhS2bXe7uE3qcqugt9/200w.gif|https://media1.giphy.com/media/l0IymSDP57po9hc8o/200w.gif|https://media0.giphy.com/media/xUPGcHTMTMQMaoPHry/200w.gif|https://media2.giphy.com/media/L4H4y2M6ryFOa5Fbri/200w.gif|https://media1.giphy.com/media/9xjPYG7Djg81yei67L/200w.gif|https://media2.giphy.com/media/3zglsOuPE5u7WbgqHV/200w.gif|https://media0.giphy.com/media/3o752n7afVPrhCHUcg/200w.gif|https://media2.giphy.com/media/3V2N2ZiF8sRfa/200w.gif|https://media1.giphy.com/media/3og0IwLqC23vBu9kLm/200w.gif|https://media1.giphy.com/media/n0lnosk5JX8Dm/200w.gif|https://media2.giphy.com/media/jO2IHm9rCjuSyEOiyf/200w.gif|https://media0.giphy.com/media/3o7aDe7KmC2rZA20Mg/200w.gif|https://media2.giphy.com/media/dw4RwNBfqYhNNFQsKh/200w.gif|https://media2.giphy.com/media/1yiOrnRCCsTEwCoMw9/200w.gif|https://media1.giphy.com/media/3tFeUNyqVTKr3lWKDZ/200w.gif|https://media2.giphy.com/media/PPA6WYcbMMNX425boY/200w.gif|https://media2.giphy.com/media/1zlCNH9Vyc271QuzMh/200w.gif|https://media3.giphy.com/media/3ov9jCNV5rD8mCjsNG/200w.gif|https://media0.giphy.com/media/l0IyaxKjZqenpMIQ8/200w.gif|https://media2.giphy.com/media/3wB3QcqXDMt20/200w.gif|https://media0.giphy.com/media/65ODCwM00NVmEyLsX3/200w.gif|https://media3.giphy.com/media/FMJIaIm1CWbss/200w.gif|https://media2.giphy.com/media/dK0tjRx03fhlK/200w.gif|https://media1.giphy.com/media/xThtae4qPrHpDK5mta/200w.gif|https://media0.giphy.com/media/l1J9QSZBcp9YqNtC0/200w.gif|https://media1.giphy.com/media/xULW8ow0a1eZjl6taw/200w.gif|https://media1.giphy.com/media/l0IynMFPmZKjgei2c/200w.gif|https://media2.giphy.com/media/1gdztl9gWkRqKhGgKx/200w.gif|https://media3.giphy.com/media/3ohze3K1ZJ35yFDgsw/200w.gif|https://media3.giphy.com/media/3oKIPu8QCfgXYS7I3K/200w.gif|https://media0.giphy.com/media/PRnJd9y9M4tRZgA7cW/200w.gif|https://media3.giphy.com/media/8TCWcOcocBO3UuxuDt/200w.gif|https://media3.giphy.com/media/oabMc4R2hZmz6/200w.gif|https://media2.giphy.com/media/duLAn9C6q5UJyXw2TF/200w.gif|https://media2.giphy.com/media/5th7gvNFk2gfQc5fmo/200w.gif|https://media1.giphy.com/media/dADVOzQ6vrQCFQkTQq/200w.gif|https://media2.giphy.com/media/l0IyfURyJDqZrXIFG/200w.gif|https://media1.giphy.com/media/1fccezsvR0ppyAufzs/200w.gif|https://media1.giphy.com/media/l3q2XyZgnd2qzwx6o/200w.gif|https://media3.giphy.com/media/ZE5XiHMFj9ZKLxUVqw/200w.gif");
         }
      } else {
         giftsString = newGifsString;
      }
      // With a blank list, only the entry at index 0 remains.
      Profile[] newStoreGifts = new Profile[1];
      if (!AppUtils.isBlank(giftsString)) {
         // The pipe is escaped because split takes a regular expression.
         String[] urls = giftsString.split("\\|");
         newStoreGifts = new Profile[urls.length + 1];
         int index = 1;
         for (String url : urls) {
            Profile gift = new Profile(0);
            gift.setAddress(url);
            gift.setCity(String.valueOf(SessionState.DEFAULT.settings.getStorePrice()));
            gift.setVerified(true);
            newStoreGifts[index] = gift;
            index++;
         }
      }
      // the first slot stays an empty store entry
      Profile defaultGift = new Profile(0);
      defaultGift.setVerified(true);
      newStoreGifts[0] = defaultGift;
      this.storePages = groupIntoPages(newStoreGifts);
      if (show) {
         // When a new list is supplied, HideInfoRunnable with code 1 is posted to run after 500 ms
         // instead of switching tabs here.
         if (newGifsString != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new HideInfoRunnable(this, 1), 500L);
            return;
         }
         showTab("STORE");
      }
   }

   /**
    * Marks one gift cell as chosen with a yellow border, clears any earlier border, and shows the
    * send bar and preview. It then sets up the spinners with giftCount as the unit price. The
    * preview and send buttons get click listeners with codes 12 and 13 that carry this gift. A
    * non-numeric giftCount throws and is reported.
    */
   public final void selectGift(View imageViewWrapper, Profile gift, String giftUrl, String giftCount) {
      try {
         if (this.selectedViews == null) {
            this.selectedViews = new ArrayList<>();
         }
         for (View selectedView : (ArrayList<View>) this.selectedViews) {
            selectedView.setBackground(null);
         }
         this.selectedViews.clear();
         this.selectedViews.add(imageViewWrapper);
         imageViewWrapper.setBackgroundDrawable(this.activity.getDrawable(R.drawable.view_border_yellow));
         this.rootView.findViewById(R.id.broadcast_giftpopup_bottom).setVisibility(View.VISIBLE);
         View preview = this.rootView.findViewById(R.id.broadcast_gift_preview);
         if (preview.getVisibility() == View.GONE) {
            preview.setVisibility(View.VISIBLE);
         }
         TextView txtHeader = (TextView) this.rootView.findViewById(R.id.broadcast_gift_view_header);
         View txtHeader2 = (TextView) this.rootView.findViewById(R.id.broadcast_gift_view_header2);
         if (gift.getPremium()) {
            txtHeader2.setVisibility(View.VISIBLE);
         } else {
            txtHeader2.setVisibility(View.GONE);
         }
         txtHeader.setVisibility(View.VISIBLE);
         setupGiftCount(this.rootView, txtHeader, Integer.parseInt(giftCount));
         preview.setOnClickListener(new ClickActionListener(this, gift, giftUrl, giftCount, 12));
         this.rootView.findViewById(R.id.broadcast_gift_send)
                 .setOnClickListener(new ClickActionListener(this, imageViewWrapper, gift, giftCount, 13));
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Live mode only. Clears the adapter's image cache, reloads the receiver icons, and shows the
    * arrow when there is more than one receiver. It then moves the spinner to the receiver whose
    * user id equals receiverId; if no receiver matches, the current selection stays.
    */
   public final void selectReceiver(ArrayList receivers) {
      try {
         if (this.liveBroadcast != null && this.receiverSpinner != null && receivers != null) {
            CustomSpinnerAdapter adapter = this.receiverAdapter;
            int position = 0;
            if (adapter != null) {
               adapter.imageCache.clear();
               this.receiverAdapter.iconUrls = smallImageUrls(receivers);
               this.receiverAdapter.notifyDataSetChanged();
               View rootView = this.rootView;
               if (rootView != null) {
                  rootView.findViewById(R.id.broadcast_gift_receiver_spinner_arrow)
                          .setVisibility(receivers.size() > 1 ? View.VISIBLE : View.GONE);
               }
            }
            for (Participant user : (ArrayList<Participant>) receivers) {
               Long receiver = this.receiverId;
               if (receiver != null && receiver.equals(user.getUserId())) {
                  if (position != this.receiverSpinner.getSelectedItemPosition()) {
                     this.receiverSpinner.setSelection(position);
                  }
                  return;
               }
               position++;
            }
         }
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Points the shared pager adapter at the named tab's page map, shows that tab's pager and hides
    * the others. The old pager's adapter and page listener are detached first, so the same
    * listener is never attached twice. The highlight only changes once the SVGA, store, standard
    * and JSON tab views exist. An unknown name keeps the previous pager and pages. A null SVGA,
    * STANDARD or JSON page map, or a missing pagerAdapter, throws and is reported.
    */
   public final void showTab(String tabName) {
      try {
         this.currentTab = tabName;
         this.tabSelected = false;
         ViewPager currentPager = this.viewPager;
         GiftPageChangeListener listener = this.pageChangeListener;
         if (currentPager != null) {
            currentPager.setAdapter(null);
            this.viewPager.removeOnPageChangeListener(listener);
         }
         if ("SVGA".equals(tabName)) {
            if (this.svgaTab != null && this.storeTab != null && this.standardTab != null && this.jsonTab != null) {
               highlightTab(this.svgaTab);
            }
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_json).setVisibility(View.GONE);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga);
            this.pagerAdapter.itemsByPage = this.svgaPages;
            this.pageCount = this.svgaPages.keySet().size();
         } else if ("STANDARD".equals(tabName)) {
            if (this.svgaTab != null && this.storeTab != null && this.standardTab != null && this.jsonTab != null) {
               highlightTab(this.standardTab);
            }
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_json).setVisibility(View.GONE);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga);
            this.pagerAdapter.itemsByPage = this.standardPages;
            this.pageCount = this.standardPages.keySet().size();
         } else if ("STORE".equals(tabName)) {
            if (this.svgaTab != null && this.storeTab != null && this.standardTab != null && this.jsonTab != null) {
               highlightTab(this.storeTab);
            }
            // Missing store and face maps are created empty, so those tabs show zero pages instead
            // of failing.
            if (this.storePages == null) {
               this.storePages = new HashMap<>();
            }
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_json).setVisibility(View.GONE);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_store);
            this.pagerAdapter.itemsByPage = this.storePages;
            if (this.storePages.keySet() != null) {
               this.pageCount = this.storePages.keySet().size();
            } else {
               this.pageCount = 0;
            }
         } else if ("FACE".equals(tabName)) {
            if (this.svgaTab != null && this.storeTab != null && this.standardTab != null && this.jsonTab != null) {
               highlightTab(this.faceTab);
            }
            if (this.facePages == null) {
               this.facePages = new HashMap<>();
            }
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_json).setVisibility(View.GONE);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_face);
            // Adds or removes the fly gifts for the current guest state before the pages go to the
            // adapter.
            refreshFreeGifts();
            this.pagerAdapter.itemsByPage = this.facePages;
            if (this.facePages.keySet() != null) {
               this.pageCount = this.facePages.keySet().size();
            } else {
               this.pageCount = 0;
            }
         } else if ("JSON".equals(tabName)) {
            if (this.svgaTab != null && this.storeTab != null && this.standardTab != null && this.jsonTab != null) {
               highlightTab(this.jsonTab);
            }
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_svga).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_standard).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_store).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.broadcast_gift_view_pager_face).setVisibility(View.GONE);
            this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_json);
            this.pagerAdapter.itemsByPage = this.jsonPages;
            this.pageCount = this.jsonPages.keySet().size();
         }
         // Order matters: attach the adapter, rebuild the dots for pageCount, go to page 0, then
         // add the listener again, so the jump to page 0 happens while the listener is detached.
         this.viewPager.setVisibility(View.VISIBLE);
         this.viewPager.setAdapter(this.pagerAdapter);
         this.pagerAdapter.notifyDataSetChanged();
         updateIndicator();
         this.viewPager.setCurrentItem(0);
         this.viewPager.addOnPageChangeListener(listener);
      } catch (Exception exception) {
         CrashReporter.instance.reportSafely(exception, true);
      }
   }

   /**
    * Sends one gift for amount. Unless isFreeGift, free coins are tried first, with saveChanges
    * set, so a covering reward balance is deducted here. Otherwise paid coins must cover amount
    * times coinPrice unless isFreeGift.
    */
   public final void sendGift(Dialog dialog, Profile gift, Integer amount, boolean isFreeGift) {
      // The paid balance before any change, shown in the shortfall dialog.
      int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
      Integer coinsPrev = coinAmount;
      // Free gifts skip both coin checks. For all others, reward coins are tried first and
      // deducted at once when they cover the amount.
      boolean freeCoinsUsed = !isFreeGift && consumeFreeCoins(amount, true);
      // Example: 3 gifts at coinPrice 2 need 6 paid coins; with only 5, the shortfall dialog opens
      // and nothing is sent.
      if (!isFreeGift && !freeCoinsUsed && coinAmount < amount.intValue() * this.coinPrice) {
         showInsufficientCoinsDialog(coinsPrev);
         return;
      }
      String actionMessage;
      // Paid sends carry the amount before an @, then the address. Free and reward-covered sends
      // carry the bare address, which the chat branch below reads as having no price.
      if (!isFreeGift && !freeCoinsUsed) {
         actionMessage = amount + "@" + gift.getAddress();
      } else {
         actionMessage = gift.getAddress();
      }
      LevelManager liveBroadcast = this.liveBroadcast;
      Long fromId = null;
      String fInfo = null;
      if (liveBroadcast != null) {
         if (gift.getStatus() != null && !liveBroadcast.activity.broadcastController.viewerList.hasParticipants()) {
            liveBroadcast.activity.showMsg("Gift can not be sent! There is no guest");
            return;
         }
         // In live mode the blocked flag is appended after a second @.
         String giftAddress = ValueUtils.builderOf(actionMessage, "@").append(gift.getBlocked()).toString();
         if (this.giftSender == null) {
            LiveVideoBroadcastActivity broadcastActivity = liveBroadcast.activity;
            BroadcastChatController chatController;
            BroadcastMessageHandler requestManager;
            if (broadcastActivity != null && (chatController = broadcastActivity.broadcastController) != null) {
               requestManager = chatController.requestManager;
            } else {
               requestManager = null;
            }
            this.giftSender = requestManager;
         }
         if (this.giftSender == null) {
            this.giftSender = new BroadcastMessageHandler();
         }
         BroadcastMessageHandler sender = this.giftSender;
         Long receiver = this.receiverId;
         int count = this.coinPrice;
         // Gift type codes, tested in this order: subscribed 0, notify 1, premium 3, verified 2,
         // anything else 4. A gift with several flags takes the first match.
         int giftType = gift.getSubscribed() ? 0 : gift.getNotify() ? 1 : gift.getPremium() ? 3 : gift.getVerified() ? 2 : 4;
         // Fly gifts carry f_info naming who throws at whom. With a receiver other than the owner,
         // the owner throws at that receiver. Otherwise the owner is the target, and the first
         // guest whose id differs from the owner's throws.
         if (gift.getStatus() != null) {
            Long toId = this.ownerId;
            if (this.receiverId != null && !this.receiverId.equals(toId)) {
               fromId = toId;
               toId = this.receiverId;
            } else {
               // the sender is the first guest who is not the broadcast owner
               ArrayList guests = liveBroadcast.activity.broadcastController.viewerList.participants;
               if (guests != null) {
                  for (Object item : guests) {
                     Participant guest = (Participant) item;
                     if (!toId.equals(guest.getUserId())) {
                        fromId = guest.getUserId();
                        break;
                     }
                  }
               }
            }
            int fType = gift.getStatus().index;
            fInfo = AppUtils.keyValue("f_info",
                    AppUtils.keyValue("f_from", fromId.toString()) + AppUtils.keyValue("f_to", toId.toString())
                    + AppUtils.keyValue("f_type", String.valueOf(fType)));
         }
         sender.sendGiftCount(this.ownerId, receiver, giftAddress, count, giftType, fInfo);
      } else {
         MultiPurposeHandler chatGifts = this.chatGifts;
         if (chatGifts != null) {
            int count = this.coinPrice;
            if (actionMessage != null) {
               Booking account = SessionState.DEFAULT.account;
               Integer price;
               // Splits a paid message into its price and address. Example: 3@/stickers/x.gif
               // gives price 3 and address /stickers/x.gif; a bare address gives a null price.
               if (actionMessage.contains("@")) {
                  String priceText = actionMessage.substring(0, actionMessage.indexOf("@"));
                  if (AppUtils.isNumeric(priceText)) {
                     price = Integer.parseInt(priceText);
                  } else {
                     price = null;
                  }
                  actionMessage = actionMessage.substring(actionMessage.indexOf("@") + 1);
               } else {
                  price = null;
               }
               String giftCountText = null;
               if (price != null) {
                  giftCountText = String.valueOf(price);
               }
               // Addresses containing .giphy go out as img markup sized from previewWidth and
               // previewHeight, unless the coin filter stops them. All other addresses go through
               // sendSticker.
               boolean isGiphy = actionMessage.contains(".giphy");
               ChatActivity chatActivity = (ChatActivity) chatGifts.payload;
               boolean sent;
               if (isGiphy) {
                  ChatInputPanel chatController = chatActivity.chatController;
                  GalroVexController target = (GalroVexController) chatGifts.target;
                  int width = target.previewWidth;
                  int height = target.previewHeight;
                  String html = "<img m-type=\"giphy\" m-height=\"" + height + "\" m-width=\"" + width + "\" gcnt=\"" + count
                          + "\" src=\"" + actionMessage + "\"  />";
                  Long conversationId = chatController.targetProfileId;
                  chatController.messageType = "G";
                  chatController.messageSubType = giftCountText;
                  if (!chatController.checkCoinFilter(html, false)) {
                     chatController.createMessage(null, conversationId, html, "G", giftCountText, 0);
                     sent = true;
                  } else {
                     sent = false;
                  }
               } else {
                  sent = chatActivity.chatController.sendSticker(count, actionMessage, "G", giftCountText);
               }
               if (sent) {
                  // Charges price times coinPrice only after a successful send. A gift sent without
                  // a price (covered by reward coins) is charged nothing.
                  if (price == null) {
                     price = 0;
                  }
                  BroadcastChatController.subtractCount(account.getBookingId(), price.intValue() * count);
                  chatGifts.sendContact(account, actionMessage, price, String.valueOf(count));
               }
            }
         }
      }
      if (dialog != null) {
         dialog.dismiss();
      }
      // In live mode each completed send raises the level's stored free gift count by one, for
      // example from 2 to 3.
      if (liveBroadcast != null) {
         Long levelId = liveBroadcast.getCurrentId();
         VersusSession registry = MainActivity.registry;
         String giftCountStr = ((app.storage.ImageLoader) registry.store).getValue("STREAM_FREE_GIFT_COUNT_PREFIX_" + levelId);
         if (!AppUtils.isBlank(giftCountStr)) {
            this.freeGiftCount = Integer.parseInt(giftCountStr);
         } else {
            this.freeGiftCount = 0;
         }
         this.freeGiftCount++;
         ((app.storage.ImageLoader) registry.store).putValue("STREAM_FREE_GIFT_COUNT_PREFIX_" + levelId, String.valueOf(this.freeGiftCount));
      }
      setGiftPanelVisible(true);
   }

   /**
    * Live mode only. Checks that the paid balance is at least amount, then sends an audio or video
    * message gift through MediaRequester. The callback object carries this controller, the amount,
    * a new unique request id, the audio flag and the gift id. The gift id is parsed from the
    * gift's phone field and throws if that is not a number. The popup is dismissed and
    * hideInfoLayout(true) called right after the request starts.
    */
   public final void sendGiftViaApi(Dialog dialog, Profile gift, Integer amount, boolean isAudio) {
      LevelManager liveBroadcast = this.liveBroadcast;
      if (liveBroadcast != null) {
         try {
            int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
            Integer coinsPrev = coinAmount;
            if (coinAmount < amount.intValue()) {
               showInsufficientCoinsDialog(coinsPrev);
               return;
            }
            Long requestId = DateUtils.generateUniqueId();
            String giftName = gift.getName();
            Long giftId = Long.parseLong(gift.getPhone());
            String address = gift.getAddress();
            Long userId = SessionState.DEFAULT.account.getBookingId();
            String levelId = String.valueOf(liveBroadcast.getCurrentId());
            MediaRequester requester = new MediaRequester();
            DataCacheManager callback = new DataCacheManager();
            callback.store = this;
            callback.state = amount;
            callback.timestamp = requestId;
            callback.processing = isAudio;
            callback.extra = giftId;
            requester.requestMedia(callback, userId, address, giftName, requestId, giftId, levelId);
            if (dialog != null) {
               dialog.dismiss();
            }
            LiveVideoBroadcastActivity broadcastActivity = liveBroadcast.activity;
            if (broadcastActivity != null) {
               BroadcastChatController chatController = broadcastActivity.broadcastController;
               if (chatController != null) {
                  chatController.hideInfoLayout(true);
               }
            }
         } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
         }
      }
   }

   /**
    * Greys all five tabs, then highlights the chosen one, so only that tab looks selected.
    */
   public final void highlightTab(View selectedTab) {
      setTabBackground(this.svgaTab, null);
      setTabBackground(this.standardTab, null);
      setTabBackground(this.faceTab, null);
      setTabBackground(this.storeTab, null);
      setTabBackground(this.jsonTab, null);
      setTabBackground(selectedTab, this.activity.getDrawable(R.drawable.rounded_background_lightselection));
   }

   /**
    * Rebuilds one dot per page with 4 px side margins and marks the first dot as selected. With
    * zero or one page the strip becomes INVISIBLE, so it keeps its space, rather than GONE.
    */
   public final void updateIndicator() {
      this.dotViews = new ImageView[this.pageCount];
      this.pageIndicator.removeAllViews();
      BaseActivity activity = this.activity;
      for (int i = 0; i < this.pageCount; i++) {
         this.dotViews[i] = new ImageView(activity);
         this.dotViews[i].setImageDrawable(activity.getDrawable(R.drawable.noneselecteditem_dot));
         ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params.setMargins(4, 0, 4, 0);
         this.pageIndicator.addView(this.dotViews[i], params);
      }
      if (this.pageCount > 0) {
         this.dotViews[0].setImageDrawable(activity.getDrawable(R.drawable.selecteditem_dot));
      }
      if (this.pageCount <= 1) {
         this.pageIndicator.setVisibility(View.INVISIBLE);
         return;
      }
      this.pageIndicator.setVisibility(View.VISIBLE);
   }

   /**
    * Warns that the balance is too low, showing the balance from before the attempt, with an OK
    * button handled as action 16 and a Later button. Nothing is shown if the activity is
    * finishing.
    */
   public final void showInsufficientCoinsDialog(Integer coinsPrev) {
      Activity activity = this.activity;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
      builder.setTitle(R.string.general_warning);
      builder.setMessage(AppUtils.getString(R.string.broadcast_gift_balance_problem, String.valueOf(coinsPrev)));
      builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(this, 16))
              .setNegativeButton(AppUtils.getString(R.string.general_later), new DialogDismissListener(15));
      if (!activity.isFinishing()) {
         builder.create().show();
      }
   }

   /**
    * Opens the bottom popup for one gift unless a popup is already flagged as showing. The names
    * BAM and BVM mark audio and video messages and go to showMediaMessage. Other gifts pick a
    * preview: a .gif address loads with a callback, notify gifts play their sound and a looping
    * animation, subscribed gifts display in a box 30% of the screen high, and the rest load as
    * plain images. Any throwable is reported.
    */
   public final void showGiftPopup(Profile gift, String giftUrl, String giftCount, GameHelper game) {
      BaseActivity activity = this.activity;
      try {
         if (this.popupShowing) {
            return;
         }
         this.popupShowing = true;
         this.sendingGift = false;
         boolean isBam = "BAM".equals(gift.getName());
         boolean isBvm = "BVM".equals(gift.getName());
         // Checked before the view is built; this also refreshes freeGiftCount, which the header
         // text below uses.
         boolean freeGiftAvailable = hasFreeGiftLeft(Integer.parseInt(giftCount));
         View gView = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                 .inflate(R.layout.broadcast_gift_popup_view, null);
         TextView txtCoinHeader = (TextView) gView.findViewById(R.id.broadcast_gift_popup_header);
         TextView txtCoinHeader2 = (TextView) gView.findViewById(R.id.broadcast_gift_popup_header2);
         View sendIt = (TextView) gView.findViewById(R.id.broadcast_gift_send);
         ((TextView) gView.findViewById(R.id.broadcast_gift_coin_amount))
                 .setText(AppUtils.getString(R.string.account_amount_coins,
                 UpdateUserFragment.getInstance().getFormattedCoinAmount()));
         String freeCoins = CoinStatusDialog.instance.getRewardAmount();
         TextView txtFreeCoins = (TextView) gView.findViewById(R.id.broadcast_gift_free_coins);
         // The reward balance line is left out for audio and video messages.
         if (!AppUtils.isBlank(freeCoins) && !isBam && !isBvm) {
            txtFreeCoins.setText(AppUtils.getString(R.string.broadcast_free_coins,
                    UpdateUserFragment.getInstance().getFormattedFreeCoins(Integer.parseInt(freeCoins))));
            txtFreeCoins.setVisibility(View.VISIBLE);
         } else {
            txtFreeCoins.setVisibility(View.GONE);
         }
         View bamProgress = gView.findViewById(R.id.broadcast_gift_popup_progress);
         // Verified gifts show a progress view, which is also handed to the gif load callback.
         if (gift.getVerified()) {
            bamProgress.setVisibility(View.VISIBLE);
         }
         gView.findViewById(R.id.broadcast_gift_coin_amount_wrapper)
                 .setOnClickListener(new app.util.ActionClickListener(20));
         GifImageView previewImageView = (GifImageView) gView.findViewById(R.id.broadcast_gift_popup_image);
         if (isBam || isBvm) {
            // BAM is passed as isAudio, so BAM previews as audio and BVM as video.
            showMediaMessage(gift, gView, isBam);
         } else if (giftUrl.endsWith(".gif")) {
            ((app.storage.ImageLoader) MainActivity.registry.loader).loadImageWithCallback(giftUrl, previewImageView,
                    new BroadcastOverlay(this, gift, bamProgress, previewImageView, giftUrl));
         } else if (gift.getNotify()) {
            // The sound name is the file name up to its first underscore; for example, a file
            // named 7_rose.json gives 7.
            String soundName = giftUrl.substring(giftUrl.lastIndexOf("/") + 1).split("_")[0];
            getGifLoader().playGiftSound(DateUtils.generateUniqueId(), soundName, true);
            ViewGroup mediaLayout = (LinearLayout) gView.findViewById(R.id.broadcast_gift_container);
            mediaLayout.removeAllViews();
            Point screenSize = AppUtils.getScreenSize(activity);
            int animationHeight = (int) Math.round(screenSize.y * 0.3);
            AnimationParams params = AnimationParams.createCentered();
            params.activity = activity;
            params.container = mediaLayout;
            params.source = giftUrl;
            params.minWidth = screenSize.x;
            params.minHeight = animationHeight;
            // The animation fills the screen width and 30% of the screen height, and loops with a
            // repeat count of 50.
            params.repeatCount = 50;
            params.loop = true;
            AnimationLoader.INSTANCE.createView(params);
         } else if (gift.getSubscribed()) {
            LinearLayout layoutGiftImg = (LinearLayout) gView.findViewById(R.id.broadcast_gift_container);
            Point screenSize = AppUtils.getScreenSize(activity);
            int imageHeight = (int) Math.round(screenSize.y * 0.3);
            Rect displayTarget = new Rect();
            displayTarget.right = screenSize.x;
            displayTarget.bottom = imageHeight;
            layoutGiftImg.getLayoutParams().height = imageHeight;
            int width = Math.round(AppUtils.dpToPx(previewImageView.getContext(), 30));
            int height = Math.round(AppUtils.dpToPx(previewImageView.getContext(), 30));
            previewImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            app.util.AnimationLoader.getInstance().display(layoutGiftImg, giftUrl, displayTarget, -1, null, null, previewImageView);
         } else {
            ((app.storage.ImageLoader) MainActivity.registry.loader).loadImage(giftUrl, previewImageView);
         }
         // The popup style follows the mode. In neither mode builder stays null, and setView below
         // throws, which the catch reports.
         AlertDialog.Builder builder;
         if (this.liveBroadcast != null) {
            builder = new AlertDialog.Builder(activity, R.style.TransparentPopupDialog);
         } else if (this.chatGifts != null) {
            builder = new AlertDialog.Builder(activity, R.style.BlackPopupDialog);
         } else {
            builder = null;
         }
         gView.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.getScreenSize(activity).x, RelativeLayout.LayoutParams.WRAP_CONTENT));
         gView.findViewById(R.id.broadcast_gift_preview).setVisibility(View.GONE);
         gView.findViewById(R.id.broadcast_giftpopup_bottom).setVisibility(View.VISIBLE);
         builder.setView(gView);
         sendIt.setOnClickListener(new ConfirmClickListener(this, isBam, isBvm, gift, giftCount, freeGiftAvailable));
         txtCoinHeader.setVisibility(View.VISIBLE);
         // Header text: a free gift shows how many free gifts remain, so limit 3 with one sent
         // shows 2. A count that reward coins cover hides the header; that check deducts nothing.
         // Otherwise the coin price shows and, except for audio and video messages, the count and
         // receiver spinners are set up.
         if (!freeGiftAvailable) {
            if (consumeFreeCoins(Integer.parseInt(giftCount), false)) {
               txtCoinHeader.setVisibility(View.GONE);
            } else {
               txtCoinHeader.setText(AppUtils.getString(R.string.broadcast_gift_coin_info, giftCount));
               if (!isBam && !isBvm) {
                  setupGiftCount(gView, txtCoinHeader, Integer.parseInt(giftCount));
               }
            }
         } else {
            txtCoinHeader.setText(AppUtils.getString(R.string.broadcast_gift_free_info,
                    String.valueOf(SessionState.DEFAULT.settings.getFreeGiftLimit().intValue() - this.freeGiftCount)));
         }
         if (gift.getPremium()) {
            txtCoinHeader2.setVisibility(View.VISIBLE);
         } else {
            txtCoinHeader2.setVisibility(View.GONE);
         }
         if (!activity.isFinishing()) {
            this.dialog = builder.create();
            this.dialog.setOnDismissListener(new BroadcastDismissListener(this, giftUrl, game, isBam));
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 81 is BOTTOM | CENTER_HORIZONTAL, so the popup sits at the bottom centre, with
            // dimming behind it cleared just above.
            params.gravity = 81;
            window.setAttributes(params);
            this.dialog.show();
            // HideInfoRunnable with code 0 runs 200 ms after the popup shows.
            new Handler().postDelayed(new HideInfoRunnable(this, 0), 200L);
         }
      } catch (Throwable throwable) {
         CrashReporter.instance.reportSafely(throwable, true);
      }
   }

   /**
    * Runs once all three lists are at hand. Puts rootView into the host panel and builds the tabs
    * and pager adapter on first use. Makes the JSON and SVGA page maps once, loads face gifts if
    * needed and opens SVGA the first time. Finally refreshes the coin labels and receiver
    * selection.
    */
   public final void setupViews(Profile[] defaultGifts, Profile[] jsonGifts, Profile[] svgaGifts) {
      // Clears the guard set by loadGiftLists, so the picker can be loaded again.
      this.loading = false;
      this.tabSelected = false;
      MultiPurposeHandler chatGifts = this.chatGifts;
      if (chatGifts != null) {
         View rootView = this.rootView;
         ChatActivity chatActivity = (ChatActivity) chatGifts.payload;
         RelativeLayout layoutGiftInfoParent = (RelativeLayout) chatActivity.findViewById(R.id.servicegifts_info_layout);
         // Chat mode replaces the panel's content with rootView and keeps it INVISIBLE until the
         // posted ShowPanelRunnable runs.
         layoutGiftInfoParent.removeAllViews();
         layoutGiftInfoParent.setVisibility(View.INVISIBLE);
         layoutGiftInfoParent.addView(rootView);
         layoutGiftInfoParent.setBackgroundColor(chatActivity.getResources().getColor(R.color.oil));
         layoutGiftInfoParent.post(new ShowPanelRunnable(layoutGiftInfoParent, 1));
      } else {
         LevelManager liveBroadcast = this.liveBroadcast;
         if (liveBroadcast != null) {
            this.rootView.setTag("gift");
            View rootView = this.rootView;
            Integer bgColor = R.color.black_transparent_level4;
            // 16 is CENTER_VERTICAL gravity, passed to showInfoView.
            Integer gravity = 16;
            LiveVideoBroadcastActivity broadcastActivity = liveBroadcast.activity;
            if (broadcastActivity != null) {
               BroadcastChatController chatController = broadcastActivity.broadcastController;
               if (chatController != null) {
                  chatController.showInfoView(rootView, bgColor, gravity);
               }
            }
            // A reopened face tab is regrouped for the current guest state, and the adapter is
            // told of the change.
            if ("FACE".equals(this.currentTab) && refreshFreeGifts()) {
               GiftPagerAdapter adapter = this.pagerAdapter;
               adapter.itemsByPage = this.facePages;
               adapter.notifyDataSetChanged();
            }
         }
      }
      // Runs on the first call, and again whenever standardPages is still null.
      if (this.standardPages == null || !this.initialized) {
         this.svgaTab = this.rootView.findViewById(R.id.broadcast_gift_svga);
         this.standardTab = this.rootView.findViewById(R.id.broadcast_gift_standard);
         this.faceTab = this.rootView.findViewById(R.id.broadcast_gift_face);
         this.storeTab = this.rootView.findViewById(R.id.broadcast_gift_store);
         this.jsonTab = this.rootView.findViewById(R.id.broadcast_gift_json);
         View rouletteTab = this.rootView.findViewById(R.id.broadcast_gift_roulette);
         if (chatGifts != null) {
            // The face and roulette tabs are hidden in chat mode.
            this.faceTab.setVisibility(View.GONE);
            rouletteTab.setVisibility(View.GONE);
         }
         this.viewPager = (CustomViewPager) this.rootView.findViewById(R.id.broadcast_gift_view_pager_standard);
         this.pageIndicator = (LinearLayout) this.rootView.findViewById(R.id.viewPagerIndicator);
         this.coinAmountView = (TextView) this.rootView.findViewById(R.id.broadcast_gift_coin_amount);
         // Button and tab clicks go to ActionClickListener with codes 0 to 6.
         this.rootView.findViewById(R.id.broadcast_gift_topupcoins).setOnClickListener(new ActionClickListener(this, 0));
         this.rootView.findViewById(R.id.broadcast_gift_coin_amount_wrapper)
                 .setOnClickListener(new app.util.ActionClickListener(21));
         GiftPagerAdapter adapter = new GiftPagerAdapter();
         adapter.inflater = null;
         adapter.dialog = null;
         adapter.gifHolder = null;
         adapter.loader = null;
         adapter.activity = (MainActivity) ActivityHolder.getInstance().activity;
         adapter.owner = this;
         BaseActivity activity = this.activity;
         adapter.host = activity;
         adapter.itemsByPage = null;
         adapter.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
         adapter.topPadding = AppUtils.dpToPx(activity, 15);
         adapter.rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         adapter.itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         adapter.itemParams.weight = 1.0F;
         this.pagerAdapter = adapter;
         // Needs coinAmountView, which is found just above.
         updateCoinLabels();
         this.standardTab.setOnClickListener(new ActionClickListener(this, 1));
         this.faceTab.setOnClickListener(new ActionClickListener(this, 2));
         this.storeTab.setOnClickListener(new ActionClickListener(this, 3));
         this.jsonTab.setOnClickListener(new ActionClickListener(this, 4));
         this.svgaTab.setOnClickListener(new ActionClickListener(this, 5));
         rouletteTab.setOnClickListener(new ActionClickListener(this, 6));
         this.initialized = true;
         this.standardPages = groupIntoPages(defaultGifts);
      }
      if (this.jsonPages == null && jsonGifts != null) {
         this.jsonPages = groupIntoPages(jsonGifts);
         // The notify flag makes showGiftPopup play these gifts' sound and animation, and sendGift
         // sends them as type 1 unless they are also subscribed.
         for (Profile gift : jsonGifts) {
            gift.markNotify();
         }
      }
      if (this.svgaPages == null && svgaGifts != null) {
         this.svgaPages = groupIntoPages(svgaGifts);
         // The subscribed flag selects the boxed preview in showGiftPopup and type 0 in sendGift.
         for (Profile gift : svgaGifts) {
            gift.markSubscribed();
         }
      }
      if (this.facePages == null) {
         // Builds the face pages here without switching tabs.
         loadFaceGifts(false);
      }
      // Only the first setup opens a tab; later calls keep the tab the user was on.
      if (this.currentTab == null) {
         this.currentTab = "SVGA";
         showTab("SVGA");
      }
      updateCoinLabels();
      selectReceiver(getReceivers());
   }
}
