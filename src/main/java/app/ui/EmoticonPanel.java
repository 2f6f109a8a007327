/*
 * Drives a sticker and emoticon picker for two hosts: the live broadcast screen, set up by init
 * and held in broadcastState, and the chat input panel, set by toggleEmoticonPanel. populateGroups
 * builds a bar of group icons from the comma-separated config value STICKER_GROUP_CODES, and
 * populateStickers fills one of two grids with the chosen group's item codes, after filtering
 * them. Whether broadcastState is null decides the path almost everywhere: keyboard and panel
 * toggling, bar animation, and where a chosen item is sent. A selection goes through
 * onEmoticonSelected, which may ask for a coin confirmation before sendItem. insertEmoticon places
 * the item into the editor activity or a text field instead. The initialized flag is shared by
 * both hosts, so the groups are filled once per panel object.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.activity.TelbeLorEditClickListener;

import app.base2.ActivityStack;
import app.base2.CoinDialogs;
import app.base2.SessionState;
import app.broadcast.BroadcastChatController;
import app.call.ActionDispatcher;
import app.call.UiTaskRunnable;
import app.chat.image.ChatImageDrawable;
import app.util.ActionClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.VersusSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EmoticonPanel {
    public ChatInputPanel inputPanel;
    /**
     * Set by the first call to init or toggleEmoticonPanel, whichever comes first; after that,
     * neither of them populates the groups again.
     */
    public boolean initialized = false;
    public BroadcastViewState broadcastState = null;
    /**
     * Set to the current time on each populateStickers call.
     */
    public Long lastTime;
    /**
     * When true, populateStickers drops premium items before building the grid.
     */
    public boolean filterEnabled;
    /**
     * When non-null, selections go to the editor activity held by its target instead of to chat or
     * broadcast.
     */
    public ActivityActionHandler handler;
    /**
     * Kept only for the grp1 grid; other groups get an adapter that is not stored here.
     */
    public StickerGridAdapter adapter;
    /**
     * Flips the meaning of the grp filter in populateGroups: false skips codes that are in the
     * list, true skips codes that are not.
     */
    public boolean restrictToGroups;

    /**
     * Builds the broadcast panel only once: the inflated chat_emotion_layout becomes topBar and
     * replaces whatever was inside broadcast_emoticon_layout.
     */
    public final void init(LiveVideoBroadcastActivity a, EditText t, int h, CallbackDispatcher callback) {
        if (broadcastState == null) {
            broadcastState = new BroadcastViewState();
            broadcastState.elapsed = 0;
            broadcastState.activity = a;
            broadcastState.topBar = (RelativeLayout) a.getLayoutInflater().inflate(R.layout.chat_emoticon_layout, null).findViewById(R.id.chat_emotion_layout);
            broadcastState.bottomBar = (RelativeLayout) a.findViewById(R.id.broadcast_emoticon_layout);
            broadcastState.bottomBar.removeAllViews();
            broadcastState.bottomBar.addView(broadcastState.topBar);
            if (broadcastState.topBar.getLayoutParams() != null) {
                Point screenSize = AppUtils.getScreenSize(a);
                // A height of zero or less means auto: half the longer screen side minus 100dp,
                // for example 2340 / 2 - 300 = 870 px at 3x density.
                if (h <= 0) {
                    int w = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
                    h = w / 2 - AppUtils.dpToPx(a, 100);
                }
                broadcastState.topBar.getLayoutParams().height = h;
                broadcastState.topBar.setLayoutParams(broadcastState.topBar.getLayoutParams());
            }
            broadcastState.topBar.findViewById(R.id.emotion_group_layout).setBackgroundColor(a.getColor(R.color.black_transparent_level4));
        }
        // The input and callback are bound only when one of them is missing, so later calls with
        // another EditText keep the first binding.
        if (broadcastState.input == null || broadcastState.callback == null) {
            broadcastState.input = t;
            broadcastState.callback = callback;
            broadcastState.controller = new InputWatcher(t);
        }
        // Hides the keyboard if the panel is closed, or closes the panel and shows the keyboard if
        // it is open.
        toggleKeyboard(false);
        if (!initialized) {
            initialized = true;
            if (broadcastState != null && broadcastState.topBar != null) {
                populateGroups(broadcastState.topBar, null, a);
            }
        }
    }

    /**
     * Flips the chat emoticon area between shown and hidden, and always brings the group bar back
     * into view.
     */
    public final void toggleEmoticonPanel(ChatInputPanel inputPanel) {
        this.inputPanel = inputPanel;

        BaseActivity a = ActivityStack.getTopActivity();
        View emoticonView = inputPanel.rootView.findViewById(R.id.chat_emotion_layout);
        boolean isVisible = emoticonView.getVisibility() == View.VISIBLE;
        inputPanel.setPanelVisible(R.id.chat_emotion_layout, !isVisible);
        ChatInputPanel.resizeToScreenHalf(emoticonView, false);
        if (inputPanel.rootView != null) {
            LinearLayout anim = inputPanel.rootView.findViewById(R.id.emotion_group_layout);
            if (anim != null && anim.getParent() != null) {
                animateGroupLayout((View) anim.getParent(), null, View.VISIBLE);
            }
        }
        if (!initialized) {
            initialized = true;
            // Groups are filled here only when this first toggle is opening the panel.
            if (!isVisible) {
                populateGroups(null, null, a);
            }
            // the sticker store; its result (12) fills the groups again (ChatActivity.onActivityResult)
            View storeButton = inputPanel.rootView.findViewById(R.id.sticker_plus_frame);
            if (storeButton != null) {
                storeButton.setOnClickListener(v -> a.startActivityForResult(new android.content.Intent(a, com.mobile.eris.activity.StickerActivity.class), 12));
            }
        }
    }

    /**
     * Does nothing when the group bar already has the target visibility. Showing makes the bar
     * visible first so the 300 ms slide-in and fade-in can be seen.
     */
    public static void animateGroupLayout(View view, AbsListView listView, int visibility) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.emotion_group_layout);
        if (layout.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.VISIBLE) {
            layout.setVisibility(visibility);
            layout.animate().translationY(0.0F).alpha(1.0F).setDuration(300L)
                    .setListener(new VisibilityAnimatorListener(listView, layout, visibility, 0));
            return;
        }
        // Before hiding, the list's bottom padding is cleared so its content can use the space the
        // bar leaves.
        if (listView != null) {
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
        }
        // slide the group bar down out of sight while fading it
        layout.animate().translationY(layout.getHeight()).alpha(0.0F).setDuration(300L)
                .setListener(new SimpleVisibilityListener(visibility, 0, layout));
    }

    /**
     * Opening the panel hides the chat grid wrapper and the bottom-right controls, and closing it
     * restores them.
     */
    public final void setBroadcastPanelVisible(boolean tf) {
        if (broadcastState != null) {
            if (tf) {
                broadcastState.bottomBar.setVisibility(View.VISIBLE);
                broadcastState.topBar.setVisibility(View.VISIBLE);
            } else {
                broadcastState.bottomBar.setVisibility(View.GONE);
                broadcastState.topBar.setVisibility(View.GONE);
            }
            BroadcastChatController chatController = broadcastState.activity.broadcastController;
            if (!tf) {
                chatController.activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.VISIBLE);
                chatController.activity.findViewById(R.id.broadcast_bottom_right_layout).setVisibility(View.VISIBLE);
            } else {
                chatController.activity.findViewById(R.id.broadcast_chat_grid_wrapper).setVisibility(View.GONE);
                chatController.activity.findViewById(R.id.broadcast_bottom_right_layout).setVisibility(View.GONE);
            }
            // While streaming, the connection is set inactive when the panel opens and active
            // again when it closes.
            if (chatController.activity.broadcastController.getConnection().isStreamingNow()) {
                chatController.activity.broadcastController.getConnection().setActive(!tf, true);
            }
            try {
                if (broadcastState != null) {
                    View masterLayout = broadcastState.activity.findViewById(R.id.broadcast_bottom_right_layout);
                    RelativeLayout.LayoutParams mpm = (RelativeLayout.LayoutParams)masterLayout.getLayoutParams();
                    // elapsed stores the original bottom margin on first use; a value of 0 counts
                    // as not yet stored. For example, a margin of 48 and a bar height of 870 give
                    // 918 when open and 48 when closed.
                    if (broadcastState.elapsed == 0) {
                        broadcastState.elapsed = mpm.bottomMargin;
                    }
                    if (tf) {
                        mpm.bottomMargin = broadcastState.elapsed + broadcastState.topBar.getLayoutParams().height;
                    } else {
                        mpm.bottomMargin = broadcastState.elapsed;
                    }
                    masterLayout.setLayoutParams(mpm);
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
            // The navigation bar takes the panel's translucent colour while the panel is open, and
            // full transparency otherwise.
            LiveVideoBroadcastActivity a = broadcastState.activity;
            a.updateNavigationBarColor(tf ? R.color.black_transparent_level4 : R.color.full_transparent, tf);
        }
    }

    /**
     * With openOnly true, an already open panel is left alone. Otherwise this flips between the
     * panel and the soft keyboard. It needs init to have set broadcastState first.
     */
    public final void toggleKeyboard(boolean openOnly) {
        boolean tf = broadcastState.bottomBar.getVisibility() == View.VISIBLE;
        if (openOnly && tf) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)broadcastState.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closing the panel gives focus back to the input and turns the send button back into the
        // emotion icon.
        if (tf) {
            if (broadcastState != null) {
                broadcastState.active = false;
            }
            setBroadcastPanelVisible(false);
            imm.showSoftInput(broadcastState.input, 0);
            broadcastState.input.requestFocus();
            ImageView v = broadcastState.activity.findViewById(R.id.broadcast_send_msg);
            v.setImageDrawable(broadcastState.activity.getDrawable(R.drawable.icon_emotion));
        } else {
            if (broadcastState != null) {
                broadcastState.active = true;
            }
            imm.hideSoftInputFromWindow(broadcastState.input.getWindowToken(), 0);
            // The panel is not shown directly here; a UI task is posted 10 ms after the keyboard
            // hide request.
            new Handler().postDelayed(new UiTaskRunnable(this, 6), 10L);
        }
    }

    /**
     * Rebuilds the group bar: a hidden history icon first, then one icon per comma-separated code
     * in STICKER_GROUP_CODES, skipping codes listed in grp (with restrictToGroups, those not listed). With view null the bar is looked up in
     * the activity.
     */
    public final void populateGroups(View view, ArrayList<String> grp, BaseActivity a) {
        try {
            // The MainActivity comes from the shared CallbackTask payload and supplies the config
            // and media services used below.
            MainActivity main = (MainActivity) CallbackTask.getInstance().payload;
            final BaseActivity ref = (a == null ? ActivityStack.getTopActivity() : a);
            LinearLayout v = view == null ? (LinearLayout) ref.findViewById(R.id.emotion_group_layout) : (LinearLayout) view.findViewById(R.id.emotion_group_layout);
            v.setOnClickListener(new ActionClickListener(3));
            // Old icons are cleared so that repeated calls rebuild the bar instead of adding
            // duplicates.
            v.removeAllViews();// Groups
            final View parent = (View) v.getParent();
            ArrayList<ImageView> list = new ArrayList<>();
            int dp = 35; // 35dp
            // Every icon shares one LayoutParams: 35dp square with 8dp side margins, plus 5dp
            // padding.
            int ipx = AppUtils.dpToPx(ref, dp);
            int mpx = AppUtils.dpToPx(ref, 8);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ipx, ipx);
            p.setMargins(mpx, 0, mpx, 0);
            int pdd = AppUtils.dpToPx(ref, 5);
            ImageView img = new ImageView(ref);
            img.setImageResource(R.drawable.icon_sticker_history);
            img.setLayoutParams(p);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setTag(R.id.chat_emotion_layout, "history");
            img.setPadding(pdd, pdd, pdd, pdd);
            // The history icon stays hidden unless STICKER_ITEM_HISTORY holds something.
            img.setVisibility(View.GONE);
            list.add(img);
            String groups = ((app.storage.ImageLoader) main.serviceRegistry.config).getConfigValue("STICKER_GROUP_CODES");
            if (groups != null) {
                String[] splitted = groups.split(",");
                for (String group : splitted) {
                    if (grp != null) {
                        // Example: with grp = [a] and restrictToGroups false, a gives true !=
                        // false and is skipped, while b is kept; with restrictToGroups true, only
                        // a is kept.
                        if (grp.contains(group) != restrictToGroups) {
                            continue;
                        }
                    }
                    // Blank codes and grp1 fall to the second branch, so both get the tag grp1,
                    // which opens the emotion grid instead of the sticker grid.
                    if (!AppUtils.isBlank(group) && !"grp1".equals(group)) {
                        ImageView icon = new ImageView(ref);
                        VersusSession registry = MainActivity.serviceRegistry;
                        // An icon's image URL is the stored base URL plus "/img" plus the config
                        // value STICKER_GROUP_ICON_PREFIX_<code>.
                        String itemUrl = AppHelper.getStoredBaseUrl() + "/img" + ((app.storage.ImageLoader) registry.config).getConfigValue("STICKER_GROUP_ICON_PREFIX_" + group);
                        ((app.storage.ImageLoader) registry.media).loadImage(itemUrl, icon, "loadAsBitmap");
                        icon.setLayoutParams(p);
                        icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        icon.setTag(R.id.chat_emotion_layout, group);
                        icon.setPadding(pdd, pdd, pdd, pdd);
                        list.add(icon);
                    } else {
                        ImageView icon = new ImageView(ref);
                        VersusSession registry = MainActivity.serviceRegistry;
                        String itemUrl = AppHelper.getStoredBaseUrl() + "/img" + ((app.storage.ImageLoader) registry.config).getConfigValue("STICKER_GROUP_ICON_PREFIX_" + group);
                        ((app.storage.ImageLoader) registry.media).loadImage(itemUrl, icon, "loadAsBitmap");
                        icon.setLayoutParams(p);
                        icon.setTag(R.id.chat_emotion_layout, "grp1");
                        icon.setScaleType(ImageView.ScaleType.FIT_XY);
                        icon.setPadding(pdd, pdd, pdd, pdd);
                        list.add(icon);
                    }
                }
            }
            // Each icon gets a listener that holds the whole icon list, so a tap can re-highlight
            // the bar.
            for (ImageView iv : list) {
                iv.setOnClickListener(
                    new ActionClickListener5(this, ref, main, parent, list, 0)
                );
                v.addView(iv);
            }
            v.requestLayout();
            // The first group shown is history when any history exists, and grp1 otherwise.
            if (!AppUtils.isBlank(((app.storage.ImageLoader) MainActivity.serviceRegistry.config).getConfigValue("STICKER_ITEM_HISTORY"))) {
                populateStickers(ref, main, parent, list, "history");
                img.setVisibility(View.VISIBLE);
            } else {
                populateStickers(ref, main, parent, list, "grp1");
            }
        } catch (final Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    /**
     * view is the group bar's parent, which holds both grids. grplist must contain the icons built
     * by populateGroups so the selected one can be highlighted.
     */
    public final void populateStickers(BaseActivity a, MainActivity main, View view, ArrayList<ImageView> grplist, String group) {
        lastTime = DateUtils.currentTimeMillis();
        // In broadcast mode this opens the panel if it is not already open; in chat mode it only
        // slides the group bar in.
        if (broadcastState != null) {
            toggleKeyboard(true);
        } else {
            animateGroupLayout(view, null, View.VISIBLE);
        }
        // Items come from STICKER_ITEM_HISTORY for history, and from
        // STICKER_GROUP_ITEM_PREFIX_<group> otherwise.
        String rawString = ("history".equals(group) ?
                ((app.storage.ImageLoader) main.serviceRegistry.config).getConfigValue("STICKER_ITEM_HISTORY")
                : ((app.storage.ImageLoader) main.serviceRegistry.config).getConfigValue("STICKER_GROUP_ITEM_PREFIX_".concat(group)));
        // A missing config value leaves splitted null, and the adapter is then given null.
        String[] splitted = rawString == null ? null : rawString.split(",");
        if (splitted != null && splitted.length > 0) {
            List<String> filtered = new ArrayList<>();
            for (String item : splitted) {
                // Entries that contain group_icon are dropped, so "a,x_group_icon,b" becomes [a,
                // b].
                if (!item.contains("group_icon")) {
                    filtered.add(item);
                }
            }
            String[] filteredArray = new String[filtered.size()];
            int count = 0;
            for (Iterator<String> it = filtered.iterator(); it.hasNext(); count++) {
                filteredArray[count] = it.next();
            }
            splitted = filteredArray;
        } else {
            splitted = null;
        }
        if (filterEnabled) {
            if (splitted != null && splitted.length > 0) {
                List<String> filtered = new ArrayList<>();
                for (String item : splitted) {
                    if (!AppUtils.isPremiumSticker(item)) {
                        filtered.add(item);
                    }
                }
                String[] filteredArray = new String[filtered.size()];
                int i = 0;
                for (Iterator<String> it = filtered.iterator(); it.hasNext(); i++) {
                    filteredArray[i] = it.next();
                }
                splitted = filteredArray;
            } else {
                splitted = null;
            }
        }
        final GridView grid = view.findViewById(R.id.chat_sticker_grid);
        GridView gView = view.findViewById(R.id.chat_emotion_grid);
        // Both grids are hidden first, and only one is shown again: grp1 uses the emotion grid,
        // and every other group uses the sticker grid.
        gView.setVisibility(View.GONE);
        grid.setVisibility(View.GONE);
        AbsListView.OnScrollListener listener = new ScrollListener(this, view);
        if ("grp1".equals(group)) {
            gView.setVisibility(View.VISIBLE);
            gView.setOnScrollListener(listener);
            gView.setAdapter(adapter = new StickerGridAdapter(a, main, splitted, group));
            gView.setOnItemClickListener(new ItemClickHandler(this, grplist, 1));
        } else {
            grid.setVisibility(View.VISIBLE);
            grid.setOnScrollListener(listener);
            grid.setAdapter(new StickerGridAdapter(a, main, splitted, group));
            // The sticker grid's click handler gets the same filtered array the adapter shows, so
            // positions line up.
            grid.setOnItemClickListener(
                new ItemClickDispatcher(this, 0, splitted, grplist)
            );
        }
        // The icon whose tag equals the group gets the selection background, and every other icon
        // is cleared.
        for (ImageView iv : grplist) {
            if (group.equals(iv.getTag(R.id.chat_emotion_layout))) {
                iv.setBackground(main.getDrawable(R.drawable.rounded_background_lightselection));
            } else {
                iv.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * result stays true in broadcast mode, so there an "S" item always subtracts coins. In chat
     * mode, coins are subtracted only when sendSticker reports success.
     */
    public final void sendItem(final String itemCode, String type, String displayName) {
        boolean result = true;
        if (broadcastState != null) {
            // In broadcast mode the item goes to the callback as "/img" plus the code, and it is
            // added to history unless its type is "G"; a null type is added.
            broadcastState.callback.onSuccesfull("/img" + itemCode);
            if (!"G".equals(type)) {
                ChatInputPanel.addStickerToHistory(itemCode);
            }
        } else {
            result = inputPanel.sendSticker(1, itemCode, type, displayName);
        }
        if ("S".equals(type) && result) {
            SessionState session = SessionState.DEFAULT;
            BroadcastChatController.subtractCount(session.account.getAccountId(),
                    session.settings.getCoins());
        }
    }

    /**
     * Every item is first added to history. The target is chosen in order: the editor activity
     * when handler is set, then the broadcast input, then the chat message_text field.
     */
    public static void insertEmoticon(EmoticonPanel panel, String itemCode) {
        ChatInputPanel.addStickerToHistory(itemCode);
        String emoCode = "/img" + itemCode;
        if (panel.handler != null) {
            TelbeLorEditActivity.processMediaFile(((TelbeLorEditClickListener) panel.handler.target).activity, emoCode, false);
        } else if (panel.broadcastState != null) {
            BroadcastViewState state = panel.broadcastState;
            // The code is padded with two spaces on each side, and the drawable is passed as the
            // callback for loading the sticker.
            ChatImageDrawable cb =
                new ChatImageDrawable(state.controller, state.input, "  " + emoCode + "  ");
            // The sticker URL is the stored base URL followed by "/img" and the item code.
            String fullPathUrl = AppHelper.getStoredBaseUrl() + emoCode;
            ((ImageLoader) ((app.storage.ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).serviceRegistry.media).imageLoader)
                    .loadSticker(fullPathUrl, cb, null);
        } else {
            ChatInputPanel inputPanel = panel.inputPanel;
            final EditText chatText = (EditText) inputPanel.rootView.findViewById(R.id.message_text);
            ChatImageDrawable cb =
                new ChatImageDrawable(inputPanel.textWatcherHelper, chatText, "  " + emoCode + "  ");
            String fullPathUrl = AppHelper.getStoredBaseUrl() + emoCode;
            ((ImageLoader) ((app.storage.ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).serviceRegistry.media).imageLoader)
                    .loadSticker(fullPathUrl, cb, null);
        }
    }

    public static void onEmoticonSelected(EmoticonPanel panel, String itemCode) {
        if (panel.handler != null) {
            ChatInputPanel.addStickerToHistory(itemCode);
            // In the editor path the flag passed is true, where insertEmoticon passes false.
            TelbeLorEditActivity.processMediaFile(((TelbeLorEditClickListener)
                    panel.handler.target).activity, "/img" + itemCode, true);
        } else {
            SessionState session = SessionState.DEFAULT;
            // A premium or locked item asks for coin confirmation only while the coin count is
            // above 0; otherwise it is sent directly.
            if ((AppUtils.isPremiumSticker(itemCode) || AppUtils.isLockedSticker(itemCode)) && session.settings.getCoins() > 0) {
                CoinDialogs.INSTANCE.showCoinRequired(
                        session.settings.getCoinCost(),
                        AppUtils.getString(R.string.general_confirmation),
                        AppUtils.getString(R.string.emoji_paid_confirm_msg),
                        AppUtils.getString(R.string.general_okay),
                        "topmsg",
                        new ActionDispatcher(panel, 3, itemCode, false));
            } else {
                // The type passed is null, so sendItem subtracts no coins and, in broadcast mode,
                // adds the item to history.
                panel.sendItem(itemCode, null, null);
            }
        }
    }

}
