/*
 * Shows a floating reaction picker for a chat message. The picker is a dialog with a top row of
 * recent or default emojis and a grid of sticker items; in modes 1 and 2 it also has a slide-in
 * tool strip with translate, copy and report buttons. show() stores the call's mode, message and
 * listener, sizes cells once from the screen width, then either builds the dialog or refreshes its
 * grid, and finally positions it through showDialog, which also slides in the strip. Item lists
 * come from sticker group strings and usage history kept in preferences, under
 * REACTION_EMOJI_HISTORY or under BRAVO_EMOJI_HISTORY for mode 4. selectEmoji handles a pick: it
 * dismisses the dialog, moves the item to the front of the matching history and notifies the
 * listener.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.sparkbutton.helpers.CircleView;
import com.mobile.eris.custom.sparkbutton.helpers.DotsView;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Container;

import app.audio.transcode.ActionRunnable;
import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.AsyncCallback;
import app.broadcast.LiveBroadcastController;
import app.call.ActionDispatcher;
import app.call.UiTaskRunnable;
import app.sparkbutton.ScaleButton;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits the grid adapter that populateGrid fills and the page field that loadPage sets.
 */
public final class ReactionEmojiDialog extends BaseGridController {

    public final BaseActivity context;
    /**
     * Created on the first show and reused after that; later shows only refresh its content.
     */
    public TouchDismissDialog reactionDialog;
    /**
     * Receives the chosen item name with code 0 from selectEmoji; may be null.
     */
    public AsyncCallback selectionListener;

    /**
     * Reset to false each time the strip is shown.
     */
    public boolean animating;
    /**
     * Cached merged sticker group list for non-bravo modes; assigned only while it is null, so it
     * is built once and kept.
     */
    public String[] stickerGroupItems;
    /**
     * Items handed to the adapter; getBravoEmojis sizes its result from this array, so the array
     * must already hold the freshly built list.
     */
    public String[] emojiItems;
    /**
     * The values used are 1, 2 and 4; 4 is the bravo layout, with its own sizes, background and
     * history and a full-height grid.
     */
    public int mode;
    /**
     * Created together with dismissRunnable, by showGrid on its first run only; show re-posts that
     * runnable in mode 4 when this handler exists.
     */
    public Handler handler;
    public UiTaskRunnable dismissRunnable;
    public ChatMessage2 message;
    /**
     * Height in pixels given to the grid and, in mode 4, to the dialog window.
     */
    public int gridHeight;
    /**
     * Strip of reaction, translate, copy and report buttons, added to broadcast_items_layout; null
     * until it is first built.
     */
    public View toolView;
    public AlertDialog alertDialog;


    /**
     * Grid cell width in pixels; 0 means computeSizes has not run yet, and show uses that to
     * compute sizes only once.
     */
    public int cellSize;
    /**
     * Top-row and strip icon size, taken from one eighth of the grid width.
     */
    public int iconSize;


    /**
     * 4 dp in pixels, used as icon padding and subtracted from cell widths.
     */
    public int padding;
    /**
     * Dialog window width: 90% of the screen width, or 75% in mode 4.
     */
    public int dialogWidth;
    /**
     * Divisor for cellSize; set to 5 only when computeSizes runs in mode 4.
     */
    public int columnCount = 7;

    /**
     * Taken from the shared CallbackTask payload; its preferences and image loader services back
     * every history read and write and every image load here.
     */
    public final MainActivity mainActivity;

    public ReactionEmojiDialog(BaseActivity context) {
        this.context = context;
        this.mainActivity = (MainActivity)CallbackTask.getInstance().payload;
    }


    /*
     * default reaction emojis
     */
    public final String[] defaultEmojis = {"v1_x11.png",
            "v1_o66.png",
            "v1_o40.png",
            "v1_l14.png",
            "v1_o58.png",
            "v1_l10.png",
            "v1_a6.png",
    };

    /**
     * Shows the grid with six columns. On its first call only, it creates the handler and
     * schedules dismissRunnable 6000 ms later; later calls keep that handler and leave re-posting
     * to show. Each call sets a type 0 dismiss listener and a type 2 grid touch listener.
     */
    public static void showGrid(ReactionEmojiDialog dialog, GridView grid) {
        grid.setNumColumns(6);
        grid.setVisibility(View.VISIBLE);
        if (dialog.handler == null) {
            dialog.handler = new Handler();
            dialog.dismissRunnable = new UiTaskRunnable(dialog, 10);
            dialog.handler.postDelayed(dialog.dismissRunnable, 6000);
        }
        dialog.reactionDialog.setOnDismissListener(new DismissHandler(dialog, 0));
        grid.setOnTouchListener(new ViewTouchListener(dialog, 2));
    }

    /**
     * Returns null for a null or empty array; otherwise returns a new array with every entry
     * containing group_icon removed, in the same order. For example, {a.png, x_group_icon.png,
     * b.png} gives {a.png, b.png}.
     */
    public static String[] filterGroupIcons(String[] stickergroups) {
        if (stickergroups == null || stickergroups.length <= 0) {
            return null;
        }

        List<String> temp = new ArrayList<>();
        for (String x : stickergroups) {
            if (!x.contains("group_icon"))
                temp.add(x);
        }

        stickergroups = new String[temp.size()];
        int i = 0;
        for (String x : temp)
            stickergroups[i++] = x;

        return stickergroups;
    }


    /**
     * Every failure inside is caught and reported, so the caller never sees an exception; the
     * dialog may simply not appear.
     */
    public final synchronized void show(
            int x, int y, int gridHeight, int mode, ChatMessage2 message,
            AsyncCallback selectionListener) {
        try {

            this.mode = mode;
            this.gridHeight = gridHeight;

            this.selectionListener = selectionListener;
            this.message = message;

            boolean reCreate = false;
            // Runs only on the first call, after this.mode is set, because computeSizes reads
            // mode. Later calls with a different mode keep the first call's width and column
            // count.
            if (this.cellSize == 0) {
                this.computeSizes();
            }

            // Reuse path: the existing dialog's grid is resized to the new gridHeight and refilled
            // for the new mode and message.
            if (this.reactionDialog != null) {
                // In mode 4 the auto-dismiss runnable is scheduled again, but only once showGrid
                // has created the handler.
                if (this.mode == 4) {
                    if (handler != null) {
                        handler.postDelayed(dismissRunnable, 6000);
                    }
                }

                View view = this.reactionDialog.contentView;
                GridView grid = view.findViewById(R.id.reaction_emoji_grid);


                grid.getLayoutParams().height = this.gridHeight;
                grid.setLayoutParams(grid.getLayoutParams());
                // Outside mode 4 the grid starts hidden and only the top row shows, which matches
                // the short window height passed below.
                if (this.mode != 4) {
                    grid.setVisibility(View.GONE);
                }
                this.populateGrid(view, grid);
                // populateGrid only swaps the adapter's items, so the adapter is told to redraw;
                // setSelection(0) scrolls back to the first item.
                this.adapter.notifyDataSetChanged();
                grid.setSelection(0);
            } else {

                // Tells showDialog to apply the one-time window flags and decor touch listener to
                // the new dialog.
                reCreate = true;

                View view = this.createGridView();
                if (view != null) {
                    this.reactionDialog = new TouchDismissDialog(this.context, R.style.RoundedDialog);
                    this.reactionDialog.setContentView(view);
                }
            }

            if (this.mode != 4) {

                // Modes 2 and 4 get the bordered rounded background; other modes keep the dialog
                // style's background.
                if (mode == 2) {
                    this.reactionDialog.getWindow().setBackgroundDrawable(this.context.getDrawable(R.drawable.rounded_background_livemsg_bordered));
                }

                // Non-bravo modes open a window only 1.1 cells tall: cellSize 113 gives
                // round(124.3) = 124 px. Mode 4 uses the full gridHeight instead.
                this.showDialog(x, y, reCreate, Math.round(1.1f * this.cellSize));
            } else {
                this.reactionDialog.getWindow().setBackgroundDrawable(this.context.getDrawable(R.drawable.rounded_background_livemsg_bordered));
                this.showDialog(x, y, reCreate, gridHeight);
            }

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Also prefixes every default emoji name in place, so v1_x11.png becomes
     * /stickers/grp1/v1_x11.png for all later uses of the array. show calls this method only while
     * cellSize is 0.
     */
    public final void computeSizes() {

        for (int i = 0; i < this.defaultEmojis.length; i++) {
            this.defaultEmojis[i] = "/stickers/grp1/" + this.defaultEmojis[i];
        }

        Point size = AppUtils.getScreenSize(context);
        this.padding = AppUtils.dpToPx(context, 4);

        int pd = AppUtils.dpToPx(context, 4);

        float squarePerc = (float) 0.9; // we should take 0.9 area to compute cell size for our emoji's

        if (this.mode == 4) {
            squarePerc = (float) 0.75;
            this.columnCount = 5;
        }

        // Example with a 1080 px wide screen and 12 px for 4 dp: dialogWidth = round(0.9 × 1080) =
        // 972, gridWidth = 960, iconSize = 960 / 8 − 12 = 108, and cellSize = 960 / 7 − 24 = 137 −
        // 24 = 113 with integer division. In mode 4 the same steps give 810, 798, 87 and 798 / 5 −
        // 24 = 135.
        this.dialogWidth = Math.round(squarePerc * size.x);

        int gridWidth = this.dialogWidth - pd; // minus parent padding
        /*
         * we reserve an area (parent) then we divide it into 8 equal areas (icons cell)
         */

        /*
         * each icon cell should be of equal width
        */
        int gridCellWidth = (gridWidth / 8) - this.padding;
        // Icon size always uses eight slots, whatever columnCount is; the cell width below
        // subtracts padding once per side.
        this.iconSize = gridCellWidth;

        gridCellWidth = (gridWidth / this.columnCount) - (this.padding * 2);

        this.cellSize = gridCellWidth;
    }

    /**
     * The char mode parameter shadows the field. The field must be 1 or 2, and the char is S to
     * build and slide in the strip or H to slide it out; any other value does nothing.
     */
    public final void updateToolView(int y, int x, char mode) {
        BaseActivity act = this.context;
        try {
            if (this.mode == 1 || this.mode == 2) {
                if (mode == 'S' || mode == 'H') {
                    Point size = AppUtils.getScreenSize(act);

                        /*
                         * add tool icon above the reaction grid
                         */
                        ViewGroup groupLayout = act.findViewById(R.id.broadcast_items_layout);
                        // On S an attached strip is removed and dropped, so a new one is inflated
                        // below and its buttons are wired for the current message.
                        if (mode == 'S' && this.toolView != null) {
                            if (this.toolView.getParent() != null) {
                                groupLayout.removeView(this.toolView);
                                this.toolView = null;
                            }
                        }

                        if (this.toolView == null) {
                            this.toolView = act.getViewFromLayout(R.layout.reaction_tool_view, null);

                            View reaction = this.toolView.findViewById(R.id.reaction_emoji_top1_text_reaction);
                            ImageView translate = this.toolView.findViewById(R.id.broadcast_chat_recv_translator);
                            ImageView copy = this.toolView.findViewById(R.id.broadcast_chat_copy_clipboard);
                            ImageView report = this.toolView.findViewById(R.id.broadcast_tool_report);


                            // Example: iconSize 108 and padding 12 give 96 px buttons with
                            // round(18.0) = 18 px padding on each side.
                            int iconSize = (this.iconSize - this.padding);
                            int padding = (int) Math.round(this.padding * 1.5);

                            reaction.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

                            translate.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

                            copy.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

                            report.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

                            reaction.setPadding(padding, padding, padding, padding);
                            translate.setPadding(padding, padding, padding, padding);
                            copy.setPadding(padding, padding, padding, padding);
                            report.setPadding(padding, padding, padding, padding);


                            reaction.setOnClickListener(new ReactionClickListener(this, 0));

                            // One TouchHandler instance, built with the layout and the screen
                            // size, is shared by the strip and all four buttons.
                            TouchHandler touchHandler = new TouchHandler(this, 0, groupLayout, size);
                            this.toolView.setOnTouchListener(touchHandler);
                            reaction.setOnTouchListener(touchHandler);
                            copy.setOnTouchListener(touchHandler);
                            translate.setOnTouchListener(touchHandler);
                            report.setOnTouchListener(touchHandler);

                            // Wires translate, copy and report for the current message; the
                            // reaction button is wired above.
                            this.setupBroadcastButtons(translate, copy, report);
                        }

                        if (mode == 'H') {
                            this.animateToolOut(groupLayout, size);
                        }

                        if (mode == 'S') {
                            this.animating = false;
                            groupLayout.addView(this.toolView);
                            // measure(0, 0) measures with unspecified bounds, which gives a height
                            // before any layout pass. That height lets the strip's bottom sit 10
                            // dp above y. The strip starts at the right screen edge and slides to
                            // x in 168 ms.
                            this.toolView.measure(0, 0);
                            this.toolView.setX(size.x);
                            int pad = AppUtils.dpToPx(ApplicationExt.getInstance().getApplicationContext(), 10);
                            this.toolView.setY(y - this.toolView.getMeasuredHeight() - pad);


                            new AnimatorBuilder(this.toolView)
                                    .setDuration(168)
                                    .addPropertyValue(View.X, x)
                                    .start();
                        }

                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Slides the strip to the right screen edge over 300 ms, and a type 0 AnimationListener
     * receives groupLayout. Requires toolView to be non-null.
     */
    public final void animateToolOut(final ViewGroup groupLayout, final Point size) {
        new AnimatorBuilder(this.toolView)
                .setDuration(300)
                .addPropertyValue(View.X, size.x)
                .addListener(new AnimationListener(this, groupLayout, 0))
                .start();
    }

    /**
     * The type 11 BackgroundTask is posted to the view, not run now; View.post on a detached view
     * waits until the view is attached. If inflation fails, the error is reported and null is
     * returned.
     */
    public final View createGridView() {
        try {
            View v = this.context.getViewFromLayout(R.layout.reaction_grid_view, null);
            v.post(new BackgroundTask(this,v, 11));
            return v;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        return null;
    }

    /**
     * Order matters: emojiItems must hold buildEmojiList's result before getBravoEmojis runs,
     * because that method sizes and fills its output from it. Outside mode 4 the top row is
     * rebuilt; in mode 4 the list is reordered by bravo history.
     */
    public final void populateGrid(View reactionDialog, GridView grid) {
        try {
            this.emojiItems = this.buildEmojiList();


            if (this.mode != 4) {
                this.fillReactionTop(reactionDialog, grid);
            } else if (this.mode == 4) {
                this.emojiItems = this.getBravoEmojis();
            }

            /*
             * load items into grid
             */
            adapter.setItems(this.emojiItems);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);

        }
    }

    @Override
    public final void loadPage(int page) {
        this.page = page;
    }


    /**
     * The spark animation is skipped when itemView is null or sits in LiveVideoBroadcastActivity.
     * The pick is saved to the bravo history in mode 4 and to the reaction history otherwise, then
     * passed to selectionListener with code 0. Any throwable is reported and not rethrown.
     */
    public static void selectEmoji(ReactionEmojiDialog dialog, ImageView itemView, String emojiName) {

        try {
            if (itemView != null && !(itemView.getContext() instanceof LiveVideoBroadcastActivity))
                dialog.showSparkButton(itemView);

            dialog.reactionDialog.dismiss();
            if (dialog.mode != 4) {
                dialog.saveReactionHistory(emojiName);
            } else {
                if (dialog.mode == 4) {
                    dialog.saveBravoHistory(emojiName);
                }
            }

            if (dialog.selectionListener != null) {
                dialog.selectionListener.onSuccesfull(emojiName, 0);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Same steps as saveReactionHistory, but with a 30-entry limit and the BRAVO_EMOJI_HISTORY
     * key.
     */
    public final synchronized void saveBravoHistory(String emojiName) {
        /*
         * save 30 emojis
         */
        String x = emojiName;
        String emoji = ((ImageLoader) mainActivity.services.preferences).getString("BRAVO_EMOJI_HISTORY");

        if (!AppUtils.isEmpty(emoji)) {

            if (emoji.contains(x)) {
                // remove this, then add this to the beginning
                String gong = x + ",";

                if (emoji.indexOf(gong) == -1)
                    gong = x;
                emoji = emoji.replace(gong, "");
            }

            if (!AppUtils.isEmpty(emoji)) {
                x = x + "," + emoji;
            }

            String[] split = x.split(",");
            if (split.length > 30) {

                /*
                 * remove last item
                 */
                int i = x.lastIndexOf(",");
                x = x.substring(0, i);
            }
        }

        ((ImageLoader) mainActivity.services.preferences).putString("BRAVO_EMOJI_HISTORY", x);
    }

    /**
     * Stores a comma-separated list, most recent first, under REACTION_EMOJI_HISTORY: the picked
     * name is removed from the old list and put in front. With no stored history the name alone is
     * saved.
     */
    public final synchronized void saveReactionHistory(String emojiName) {
        /*
         * save 20 emojis
         */
        String x = emojiName;
        String emoji = ((ImageLoader) mainActivity.services.preferences).getString("REACTION_EMOJI_HISTORY");

        if (!AppUtils.isEmpty(emoji)) {

            if (emoji.contains(x)) {
                // remove this, then add this to the beginning
                String gong = x + ",";

                // A name with no comma after it is the last entry, so the bare name is removed
                // instead. Example: history a,b,c with pick b removes "b," to leave a,c, and b,a,c
                // is stored.
                if (emoji.indexOf(gong) == -1)
                    gong = x;
                emoji = emoji.replace(gong, "");
            }

            if (!AppUtils.isEmpty(emoji)) {
                x = x + "," + emoji;
            }

            String[] split = x.split(",");
            // Each call adds at most one entry, so dropping only the last one keeps a full list at
            // 20; for example, 21 entries lose the oldest.
            if (split.length > 20) {

                /*
                 * remove last item
                 */
                int i = x.lastIndexOf(",");
                x = x.substring(0, i);
            }
        }


        ((ImageLoader) mainActivity.services.preferences).putString("REACTION_EMOJI_HISTORY", x);

    }

    /**
     * Returns an array as long as emojiItems. It holds the bravo history entries first, in order,
     * then the emojiItems entries not in the history, until full; history beyond the array length
     * is dropped. Example: emojiItems {p, q, r} with history r gives {r, p, q}.
     */
    public final String[] getBravoEmojis() {

        String[] history = null;
        String emoji = ((ImageLoader) mainActivity.services.preferences).getString("BRAVO_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(emoji)) {
            history = emoji.split(",");
        }

        String[] emojiItems = new String[this.emojiItems.length];

        int count = 0;
        if (history != null && history.length > 0) {
            for (String h : history) {
                if (count >= emojiItems.length)
                    break;
                emojiItems[count++] = h;
            }
        }

        for (String x : this.emojiItems) {
            if (count >= emojiItems.length)
                break;

            boolean skip = false;
            if (history != null && history.length > 0) {
                for (String h : history) {
                    if (x.equals(h)) {
                        skip = true;
                        break;
                    }
                }
            }

            if (!skip) {
                emojiItems[count] = x;
                count++;
            }


        }
        return emojiItems;
    }

    public final String[] buildEmojiList() {

        // In mode 4 the list is only the grp5 sticker group with group icons filtered out, and it
        // is built fresh on each call.
        if (this.mode == 4) {
            String me = ((ImageLoader) mainActivity.services.preferences).getString("STICKER_GROUP_ITEM_PREFIX_grp5");
            String[] candidates2 = me.split(",");
            return filterGroupIcons(candidates2);

        }

        // Other modes join five stored group strings in the order grp1, grp3, grp4, grp2, grp5 and
        // cache the filtered result.
        if (this.stickerGroupItems == null) {
            ImageLoader preferences = (ImageLoader) mainActivity.services.preferences;
            String me = preferences.getString("STICKER_GROUP_ITEM_PREFIX_grp1") +
                    preferences.getString("STICKER_GROUP_ITEM_PREFIX_grp3") +
                    preferences.getString("STICKER_GROUP_ITEM_PREFIX_grp4") +
                    preferences.getString("STICKER_GROUP_ITEM_PREFIX_grp2") +
                    preferences.getString("STICKER_GROUP_ITEM_PREFIX_grp5");
            String[] candidates = me == null ? null : me.split(",");
            this.stickerGroupItems = filterGroupIcons(candidates);
        }


        // The output is sized to the group list. The seven defaults come first, then every group
        // item that is not a default, in group order.
        String[] ss = new String[this.stickerGroupItems.length];

        // fill the array with the default emojis
        int count = 0;
        for (String x : this.defaultEmojis) {
            ss[count] = x;
            count++;
        }

        for (String x : this.stickerGroupItems) {
            boolean add = true;
            for (String y : this.defaultEmojis) {
                if (x.equals(y)) {
                    add = false;
                    break;
                }
            }
            if (add) {
                ss[count++] = x;
            }
        }


        String[] rec = null;
        String previousReactions = ((ImageLoader) this.mainActivity.services.preferences).getString("REACTION_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(previousReactions)) {

            rec = previousReactions.split(",");
        }

        // With reaction history, history entries come first in stored order, then items of ss not
        // in the history until the array is full, so the length stays ss.length. Example: ss {d1,
        // d2, s1} with history s1 gives {s1, d1, d2}.
        if (rec != null && rec.length > 0) {
            String[] array = new String[ss.length];

            int index = 0;
            for (String z : rec) {
                array[index++] = z;
            }

            for (String x : ss) {


                boolean add = true;
                for (String y : rec) {
                    if (x.equals(y)) {
                        add = false;
                        break;
                    }
                }

                if (add) {
                    if (index < array.length) {
                        array[index] = x;
                        index++;
                    }
                }
            }
            ss = array;
        }

        return ss;
    }

    /**
     * Acts only in LiveVideoBroadcastActivity with a message set; elsewhere the three buttons get
     * no click listener here. Without message text, translate and copy are hidden and report keeps
     * no listener.
     */
    public final void setupBroadcastButtons(ImageView translate, ImageView copy, ImageView report) {
        ChatMessage2 message = this.message;
        if (message != null) {
            BaseActivity act = this.context;
            if (act instanceof LiveVideoBroadcastActivity) {
                if (!AppUtils.isEmpty(message.getText())) {
                    LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) act;
                    // The chat kept with the author holds the translation setting for their messages.
                    Container member = app.util.DataCacheManager.getInstance().getChatData(this.message.getUserId(), false);
                    if (member != null && member.getSettings() != null && member.getSettings().isTranslationEnabled()) {
                        translate.setBackgroundResource(R.drawable.rounded_corners_layout_redbg);
                    }
                    // Translate and report listeners receive the activity, with types 0 and 1.
                    // Copy uses ReactionClickListener type 1, while the reaction button uses type
                    // 0.
                    translate.setOnClickListener(new ReactionMessageClickListener(this, activity, 0));
                    copy.setOnClickListener(new ReactionClickListener(this, 1));
                    report.setOnClickListener(new ReactionMessageClickListener(this, activity, 1));
                    return;
                }
                translate.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the top row with seven slots. Reaction history fills them first, then defaults not
     * already present: history a,b with neither a default gives a, b and the first five defaults.
     * A dimmed scroll-down icon follows.
     */
    public final void fillReactionTop(View view, GridView grid) {

        LinearLayout layout = view.findViewById(R.id.reaction_emoji_top);

        layout.removeAllViews();

        String[] reactions = null;
        String previousReactions = ((ImageLoader) this.mainActivity.services.preferences).getString("REACTION_EMOJI_HISTORY");
        if (!AppUtils.isEmpty(previousReactions)) {

            reactions = previousReactions.split(",");
        }

        String[] topReactions = new String[7];

        int count = 0;
        if (reactions != null && reactions.length > 0) {
            for (String z : reactions) {
                if (count >= topReactions.length)
                    break;
                topReactions[count++] = z;
            }
        }

        for (String x : this.defaultEmojis) {
            if (count >= topReactions.length)
                break;

            boolean add = true;
            for (String y : topReactions) {
                if (x.equals(y)) {
                    add = false;
                    break;
                }
            }

            if (add) {
                topReactions[count++] = x;
            }
        }

        for (String x : topReactions) {
            LottieAnimationView iconView = new LottieAnimationView(this.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
            params.gravity = Gravity.CENTER;
            params.weight = (float) (1.0);
            iconView.setLayoutParams(params);
            iconView.setPadding(this.padding, this.padding, this.padding,
                    this.padding);

            String emojiName = x;
            // Defaults already carry /stickers/grp1/ from computeSizes, so the URL is the stored
            // base URL, then /img, then that path.
            x = AppHelper.getStoredBaseUrl() + "/img" + x;


            ((ImageLoader) mainActivity.services.imageLoader).loadImage(x, iconView, -1);
            layout.addView(iconView);
            // The type 0 click receives the icon and the bare item name, not the URL.
            iconView.setOnClickListener(new ActionClickListener2(this, 0, iconView, emojiName));
        }

        /*
         * add scroll to bottom icon
         */
        LottieAnimationView iconView = new LottieAnimationView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
        params.gravity = Gravity.CENTER;
        params.weight = (float) (1.0);
        iconView.setLayoutParams(params);
        iconView.setPadding(this.padding, this.padding, this.padding,
                this.padding);

        iconView.setImageDrawable(this.context.getDrawable(R.drawable.icon_scroll_down));
        layout.addView(iconView);

        /*
         * make it a little dim
         */
        iconView.setColorFilter(ContextCompat.getColor(this.context, R.color.black50PercentColor), PorterDuff.Mode.SRC_ATOP);
        // The type 1 click receives the row and the grid.
        iconView.setOnClickListener(new ActionClickListener2(this, 1, layout, grid));
        layout.setVisibility(View.VISIBLE);

        layout.measure(0, 0);
    }

    /**
     * Builds a ScaleButton by hand over the tapped emoji and adds it, invisible, to the
     * coordinator view; nothing happens if that view is not a ViewGroup. A type 4 ActionRunnable,
     * posted with the item's screen location, takes over after layout.
     */
    public final void showSparkButton(final ImageView itemView) {
        // SETUP BUTTON
        View x = ActivityStack.getCoordinatorView();
        if (!(x instanceof ViewGroup))
            return;

        BaseActivity act = this.context;
        ScaleButton sparkButton = new ScaleButton(act);
        sparkButton.activeImageRes = -1;
        sparkButton.inactiveImageRes = -1;
        sparkButton.scaleFactor = 1.0f;
        sparkButton.checked = false;
        sparkButton.imageSize = itemView.getMeasuredHeight();
        sparkButton.primaryColor = ContextCompat.getColor(act, R.color.spark_primary_color);
        sparkButton.secondaryColor = ContextCompat.getColor(act, R.color.spark_secondary_color);
        float imageSize = sparkButton.imageSize;
        // Sizes scale with the item's measured height h: the circle is 1.4h, the dots 3h and the
        // maximum dot size 0.08h. For h = 100 these give 140, 300 and 8.
        sparkButton.circleSize = (int) (1.4f * imageSize);
        sparkButton.dotsSize = (int) (imageSize * 3.0f);

        LayoutInflater.from(sparkButton.getContext()).inflate(R.layout.spark_button_layout, sparkButton, true);
        CircleView circleView = (CircleView) sparkButton.findViewById(R.id.spark_button_circleview);
        sparkButton.circleView = circleView;
        circleView.startColor = sparkButton.secondaryColor;
        circleView.endColor = sparkButton.primaryColor;
        circleView.getLayoutParams().height = sparkButton.circleSize;
        sparkButton.circleView.getLayoutParams().width = sparkButton.circleSize;

        sparkButton.dotsView = (DotsView) sparkButton.findViewById(R.id.spark_button_dotsview);
        sparkButton.dotsView.getLayoutParams().width = sparkButton.dotsSize;
        sparkButton.dotsView.getLayoutParams().height = sparkButton.dotsSize;
        DotsView dotsView = sparkButton.dotsView;
        int secondaryColor = sparkButton.secondaryColor;
        int primaryColor = sparkButton.primaryColor;

        // lighter variants of both colors for the dots
        dotsView.secondaryColor = secondaryColor;
        // Each light variant multiplies the HSV value (brightness) of its base color by 1.1.
        float[] secondaryHsv = new float[3];
        Color.colorToHSV(secondaryColor, secondaryHsv);
        secondaryHsv[2] *= 1.1f;
        dotsView.secondaryColorLight = Color.HSVToColor(secondaryHsv);
        dotsView.primaryColor = primaryColor;
        float[] primaryHsv = new float[3];
        Color.colorToHSV(primaryColor, primaryHsv);
        primaryHsv[2] *= 1.1f;
        dotsView.primaryColorLight = Color.HSVToColor(primaryHsv);
        sparkButton.dotsView.setMaxDotSize((int) (sparkButton.imageSize * 0.08f));

        sparkButton.imageView = (ImageView) sparkButton.findViewById(R.id.spark_button_img);
        sparkButton.imageView.getLayoutParams().height = sparkButton.imageSize;
        sparkButton.imageView.getLayoutParams().width = sparkButton.imageSize;
        // Both image resources are set to -1 above, so neither branch runs; the image comes from
        // the tapped item below.
        if (sparkButton.inactiveImageRes != -1) {
            sparkButton.imageView.setImageResource(sparkButton.inactiveImageRes);
            sparkButton.imageView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        } else if (sparkButton.activeImageRes != -1) {
            sparkButton.imageView.setImageResource(sparkButton.activeImageRes);
            sparkButton.imageView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
        sparkButton.setOnTouchListener(new ViewTouchListener(sparkButton, 13));
        sparkButton.setOnClickListener(sparkButton);

        // show the selected emoji inside the spark button
        try {
            // Copies the tapped item's drawable and measured size. A failure here is reported and
            // the button is still added.
            sparkButton.imageView.setImageDrawable(itemView.getDrawable());
            sparkButton.imageView.getLayoutParams().width = itemView.getMeasuredWidth();
            sparkButton.imageView.getLayoutParams().height = itemView.getMeasuredHeight();
            View image = sparkButton.imageView;
            image.setLayoutParams(image.getLayoutParams());
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        Point location = AppUtils.getViewLocation(itemView);
        // Stays invisible until the posted runnable runs.
        sparkButton.setVisibility(View.INVISIBLE);

        ViewGroup holder = (ViewGroup) x;
        holder.addView(sparkButton);
        sparkButton.setEventListener(new ActionDispatcher(holder, sparkButton, 6));
        sparkButton.post(new ActionRunnable(4, sparkButton, location, itemView));
    }

    /**
     * Does nothing if the activity is finishing. Anchors the window's top-left corner at (x, y) on
     * every call; setup is true only for a newly created dialog.
     */
    public final void showDialog(int x, int y, boolean setup, int height) {
        try {
            if (this.context.isFinishing())
                return;

            WindowManager.LayoutParams layoutParams = this.reactionDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = x;
            layoutParams.y = y;


            this.reactionDialog.getWindow().setAttributes(layoutParams);


            if (setup) {
                WindowManager.LayoutParams params = this.reactionDialog.getWindow().getAttributes();
                params.windowAnimations = R.style.DialogAnimationThemeShorter;
                // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the views behind it,
                // and clearing FLAG_DIM_BEHIND leaves the background undimmed.
                this.reactionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                this.reactionDialog.getWindow().setFlags(0x00040000, 0x00040000);
                this.reactionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


                this.reactionDialog.getWindow().getDecorView().setOnTouchListener(new PopupTouchListener(this, 0));

            }

            // Every show sets the type 1 dismiss listener, replacing any listener set before.
            this.reactionDialog.setOnDismissListener(new DismissHandler(this, 1));
            this.reactionDialog.getWindow().setLayout(this.dialogWidth, height);
            this.reactionDialog.show();
            // The strip is shown after the window, with y moved down by iconSize − padding; for
            // example 108 − 12 = 96 px.
            this.updateToolView(y + this.iconSize - this.padding, x, 'S');

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);

        }

    }

}
