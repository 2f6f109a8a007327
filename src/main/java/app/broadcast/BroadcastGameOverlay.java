/*
 * Builds and updates the game overlays drawn over a live broadcast, plus the broadcaster's
 * announcement banner. The overlays are four scroll containers keyed "0" to "3", placed inside the
 * stream view and filled with person views built from RankEntry objects. renderPersons is the
 * central path: on first use it creates all four containers, then finds the keyed one, drops stale
 * rows, and adds or updates person views. renderRound, renderWinners, renderList and showTopScores
 * call it with different keys, rectangles and matching modes. The Object-typed fields are cast
 * where used, so each must hold the type the running method expects.
 */
package app.broadcast;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.profile.UpdateUserFragment;

import app.audio.transcode.ActionRunnable;
import app.base2.AsyncCallback;
import app.base2.PrefsManager;
import app.base2.SessionState;
import app.broadcast.game.AvatarBackgroundTask;
import app.broadcast.game.BaseRequest;
import app.broadcast.game.Board;
import app.broadcast.game.BoardSettings;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.OverlayEmojiClickListener;
import app.broadcast.game.PuzzleQueueManager;
import app.broadcast.game.RankEntry;
import app.broadcast.game.ResizingLinearLayout;
import app.broadcast.game.RunnableTask;
import app.broadcast.game.UiTask;
import app.broadcast.game.ViewMoreIndicator;
import app.broadcast.game.WordGamePanel;
import app.call.ActionDispatcher;
import app.call.ClickDispatcher;
import app.effect.DispatchRunnable;
import app.payout.NoOpCallback;
import app.story.DeferredTask;
import app.story.StoryResultListener;
import app.ui.ActionClickListener5;
import app.ui.ChangeWatcher;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import animation.reaction.ViewTask;
import color.picker.ColorPickerDialog;
import game.board.BoardSnapshot;
import game.board.CandyCell;
import game.board.CandyKind;
import game.board.LevelProgress;
import radialmenu.MenuPresenter;
import radialmenu.RadialMenu;
import radialmenu.SubActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import xyz.schwaab.avvylib.AvatarView;

/**
 * renderRound, renderWinners and showTopScores are synchronized on the instance, and
 * advanceViewState locks the same overlay object, so these paths do not interleave. renderList,
 * renderPersons and the layout helpers take no lock of their own.
 */
public final class BroadcastGameOverlay {

    // Game controller; the announcement editor also keeps its background colour string here.
    public Object game;
    /**
     * Single announcement display view, inflated lazily by showAnnouncement and reused on later
     * calls. showAnnouncementEditor sets it back to null so the next showAnnouncement inflates a
     * fresh one.
     */
    public Object announcementView;
    public Object cachedData;
    // Reference point for the panel positions; the announcement editor also keeps its text colour string here.
    public Object screenPoint;
    // Announcement panel view, or the list handed to the gif animation.
    public Object rootView;
    /**
     * Becomes true the first time renderPersons creates the four stream containers.
     * refreshAnnouncements also reads it to choose whether the activate button or the disable
     * button is shown.
     */
    public boolean overlaysReady;
    /**
     * Cast to Animation and started on each person view newly added to the round container "2".
     */
    public Object animation;
    // Announcement rotation timer, or the announcement draft being edited.
    public Object timer;
    // The bravo menu's close timer (ActionDispatcher kind 27, its MenuListener), made when it first opens.
    public Object handler;
    /**
     * Host activity, used for inflation, resources, dp conversion, the main handler and the
     * broadcast controller that shows panels.
     */
    public LiveVideoBroadcastActivity activity;
    /**
     * Spinner position that refreshAnnouncements restores when it is not told to select the first
     * item. startTimer resets it to 0.
     */
    public int selectedIndex;

    /**
     * Linear scan that returns the first child accepted by isTimeView, or null when there is none.
     * addTimeView relies on the null result to add at most one time label per row.
     */
    public static View findTimeView(LinearLayout linearLayout) {
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            if (isTimeView(linearLayout.getChildAt(index))) {
                return linearLayout.getChildAt(index);
            }
        }
        return null;
    }

    /**
     * In a stream row the timer label is the only child whose tag is the string "time"; person
     * views carry a RankEntry tag. Loops call this check before casting a child's tag to
     * RankEntry.
     */
    public static boolean isTimeView(View view) {
        return view instanceof TextView && "time".equals(view.getTag());
    }

    /**
     * Matching children are collected first and removed afterwards, because removing inside the
     * index loop would shift later children down and skip one. For example, with tagged views at 0
     * and 1, removing 0 moves the second to index 0 while the loop moves on to index 1.
     */
    public static void removeAnnouncementViews(RelativeLayout relativeLayout) {
        ArrayList<View> viewsToRemove = null;
        for (int index = 0; index < relativeLayout.getChildCount(); index++) {
            if ("announcement_tag".equals(relativeLayout.getChildAt(index).getTag())) {
                if (viewsToRemove == null) {
                    viewsToRemove = new ArrayList<>();
                }
                viewsToRemove.add(relativeLayout.getChildAt(index));
            }
        }
        if (viewsToRemove != null) {
            for (View view : viewsToRemove) {
                relativeLayout.removeView(view);
            }
        }
    }

    /**
     * Keeps a person view when its RankEntry equals some entry in the list or belongs to the same
     * user id, and removes it otherwise. The labelled continue jumps to the next child as soon as
     * a match is found. The time label is skipped, so it survives. An empty list would remove
     * every person view, but renderPersons returns before calling this with an empty list.
     */
    public static void removeStaleEntries(FrameLayout frameLayout, List list) {
        // The scroll container's only child is the content LinearLayout added by
        // createStreamLayout, so index 0 is always that row.
        ViewGroup linearLayout = (LinearLayout) frameLayout.getChildAt(0);
        ArrayList<View> viewsToRemove = null;
        l1:
        for (int index = 0; index < linearLayout.getChildCount(); index++) {
            View child = linearLayout.getChildAt(index);
            if (isTimeView(child)) {
                continue;
            }
            for (RankEntry rankEntry : (List<RankEntry>) list) {
                RankEntry rankEntry2 = (RankEntry) child.getTag();
                if (rankEntry2.equals(rankEntry) || rankEntry2.account.getUserId().equals(rankEntry.account.getUserId())) {
                    continue l1;
                }
            }
            if (viewsToRemove == null) {
                viewsToRemove = new ArrayList<>();
            }
            viewsToRemove.add(child);
        }
        if (viewsToRemove != null) {
            for (View view : viewsToRemove) {
                linearLayout.removeView(view);
            }
        }
    }

    /**
     * The tag under broadcast_game_minscore holds which value the next call shows, and a missing
     * tag counts as "time". Trace: on the first call the tag is null, so "time" is used, the
     * entry's level is shown and "score" is stored. On the next call the reward is shown and
     * "time" is stored again, so each click or refresh alternates.
     */
    public static void updateSwitcherText(View view, RankEntry rankEntry, TextSwitcher textSwitcher) {
        String tag = (String) view.getTag(R.id.broadcast_game_minscore);
        if (tag == null) {
            tag = "time";
        }
        String score = "time".equals(tag) ? "score" : "time";
        if ("time".equals(tag)) {
            textSwitcher.setText(String.valueOf(rankEntry.level));
        } else {
            textSwitcher.setText(String.valueOf(rankEntry.reward));
        }
        view.setTag(R.id.broadcast_game_minscore, score);
    }

    /**
     * The getClass call throws NullPointerException if the overlay is null before anything is
     * scrolled. Each container type is scrolled fully in the direction passed to fullScroll, and
     * other FrameLayouts are left untouched. Failures are reported, not thrown.
     */
    public static void scrollToEnd(BroadcastGameOverlay broadcastGameOverlay, FrameLayout frameLayout) {
        broadcastGameOverlay.getClass();
        try {
            if (frameLayout instanceof HorizontalScrollView) {
                ((HorizontalScrollView) frameLayout).fullScroll(17);
            } else if (frameLayout instanceof ScrollView) {
                ((ScrollView) frameLayout).fullScroll(130);
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * Each reaction view counts its own sends. A missing tag becomes 1, then 2, then 3, and each
     * of those steps sends a reaction for the current round. Once the tag reads 3 the condition
     * fails and nothing is sent, but the menu is still dismissed on every click. Holding the
     * overlay's monitor keeps two quick taps from both reading the same count.
     */
    public static void advanceViewState(BroadcastGameOverlay broadcastGameOverlay, MenuPresenter menuPresenter, View view, String str) {
        synchronized (broadcastGameOverlay) {
            try {
                // The view's counter allows three reactions to be sent.
                if (view.getTag(R.id.broadcast_game_view) == null || ((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 1 || ((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 2) {
                    if (view.getTag(R.id.broadcast_game_view) == null) {
                        view.setTag(R.id.broadcast_game_view, 1);
                    } else if (((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 1) {
                        view.setTag(R.id.broadcast_game_view, 2);
                    } else if (((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 2) {
                        view.setTag(R.id.broadcast_game_view, 3);
                    }
                    ((GameBroadcastController) broadcastGameOverlay.game).presenter.sendReaction(broadcastGameOverlay.getCurrentRound(), str);
                }
                menuPresenter.dismiss(true);
            } catch (Exception ex) {
                ErrorReporter.instance.e(ex, true);
            }
        }
    }

    /**
     * The picker's value is read through its string form as an int colour, and the alpha byte is
     * masked off to build a #RRGGBB string. For example, -16776961 (0xFF0000FF) becomes "#0000FF".
     * isBackground chooses whether the background or the text colour string is replaced. The draft
     * and the preview are then refreshed from both strings. A value that does not parse is
     * reported, and the card keeps its old colour.
     */
    public static void applyCardColor(BroadcastGameOverlay broadcastGameOverlay, CardView cardView, Object obj, boolean isBackground) {
        broadcastGameOverlay.getClass();
        try {
            int color = Integer.parseInt(String.valueOf(obj));
            if (isBackground) {
                broadcastGameOverlay.game = String.format("#%06X", color & 0xffffff);
            } else {
                broadcastGameOverlay.screenPoint = String.format("#%06X", color & 0xffffff);
            }
            cardView.setCardBackgroundColor(color);
            broadcastGameOverlay.updateAnnouncementDraft(null);
            broadcastGameOverlay.applyAnnouncementColors();
        } catch (Exception e) {
            ErrorReporter.instance.e(e, true);
        }
    }

    /**
     * Opens the colour picker seeded with initialColor. The chosen value reaches callback2 through
     * a StoryResultListener of kind 2. Errors while building or showing the dialog are reported,
     * not thrown.
     */
    public static void showGameDialog(BroadcastGameOverlay broadcastGameOverlay, int initialColor, AsyncCallback callback2) {
        broadcastGameOverlay.getClass();
        try {
            new ColorPickerDialog(broadcastGameOverlay.activity, initialColor, new StoryResultListener(2, callback2)).show();
        } catch (Exception e) {
            ErrorReporter.instance.e(e, true);
        }
    }

    /**
     * The rotation timer is cancelled and cleared first because the timer field then switches role
     * to the draft ContactEntry. updateAnnouncementDraft casts that field to ContactEntry, so it
     * would fail if a Timer were still stored there.
     */
    public static void showAnnouncementEditor(BroadcastGameOverlay broadcastGameOverlay) {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = broadcastGameOverlay.activity;
        liveVideoBroadcastActivity.broadcastController.updateLayoutVisibility(true);
        if (broadcastGameOverlay.timer instanceof Timer) {
            ((Timer) broadcastGameOverlay.timer).cancel();
        }
        broadcastGameOverlay.timer = null;
        broadcastGameOverlay.updateAnnouncementDraft(null);
        // Clearing the cached display view makes the next showAnnouncement inflate a new banner
        // instead of reusing one attached elsewhere.
        broadcastGameOverlay.announcementView = null;
        View announcementEditorView = liveVideoBroadcastActivity.getViewFromLayout(R.layout.broadcast_announcement_new, null);
        AppCompatEditText appCompatEditText = announcementEditorView.findViewById(R.id.announcement_edit_text);
        RelativeLayout relativeLayout = announcementEditorView.findViewById(R.id.announcement_preview_layout);
        View announcementColorLayout = announcementEditorView.findViewById(R.id.announcement_color_layout);
        AppCompatButton appCompatButton = announcementEditorView.findViewById(R.id.announcement_save_text);
        TextView textView = announcementEditorView.findViewById(R.id.announcement_warning_msg);
        TextView textView2 = announcementEditorView.findViewById(R.id.announcement_condition_msg);
        SessionState session = SessionState.DEFAULT;
        // The session's announcement rule decides whether this user may post an announcement. An
        // empty rule skips every condition and goes straight to the editor.
        String str = session.settings.getAnnouncement();
        if (!UiUtils.isEmpty(str)) {
            String rule = str.trim();
            StringBuilder sb = new StringBuilder();
            // Each flag stays null when the rule does not contain that condition.
            Boolean vipMissing;
            // A rule containing "V1" requires VIP status. The flag is TRUE when the user lacks it
            // and FALSE when the user has it.
            if (rule.contains("V1")) {
                if (!session.user.isVip()) {
                    vipMissing = Boolean.TRUE;
                    sb.append(UiUtils.getString(R.string.broadcast_announcement_condition_vip) + "\n");
                } else {
                    vipMissing = Boolean.FALSE;
                }
            } else {
                vipMissing = null;
            }
            Boolean balanceMissing;
            // A rule with "E" followed by a number requires that balance, while "E0" means no
            // balance condition. The digits run from just after the first "E" up to the next comma
            // or the end of the rule. For example, in "V1,E500" the E is at index 3, the digits
            // start at 4, no comma follows, and the amount is 500. In "E200,V1" the digits stop at
            // the comma at index 4, giving 200.
            if (!rule.contains("E0") && rule.contains("E")) {
                int indexOf = rule.indexOf("E") + 1;
                int indexOf2 = rule.indexOf(",", indexOf);
                int requiredAmount = Integer.parseInt(rule.substring(indexOf, indexOf2 == -1 ? rule.length() : indexOf2));
                if (requiredAmount > 0) {
                    int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                    int diamondAmountInt = UpdateUserFragment.getInstance().getDiamondAmountInt();
                    // The balance condition fails only when both coins and diamonds are below the
                    // amount; either balance reaching it is enough.
                    if (coinAmount < requiredAmount && diamondAmountInt < requiredAmount) {
                        balanceMissing = Boolean.TRUE;
                        // When both conditions are unmet, the "or" line sits between the VIP
                        // message and the balance message.
                        if (vipMissing != null && vipMissing) {
                            sb.append(UiUtils.getString(R.string.verify_photo_or) + "\n");
                        }
                        sb.append(UiUtils.getString(R.string.broadcast_announcement_condition_balance, Integer.valueOf(requiredAmount)) + "\n");
                    } else {
                        balanceMissing = Boolean.FALSE;
                    }
                } else {
                    balanceMissing = null;
                }
            } else {
                balanceMissing = null;
            }
            // Posting is blocked only when every condition in the rule is unmet and at least one
            // condition is present. For example, V1 alone with a non-VIP user is blocked. V1 with
            // E500, a VIP user and a low balance is not blocked, because vipMissing is FALSE. A
            // rule with neither condition leaves both flags null and is not blocked.
            if ((vipMissing == null || vipMissing) && (balanceMissing == null || balanceMissing) && (vipMissing != null || balanceMissing != null)) {
                // The failure header goes in front of the collected condition lines, separated by
                // a blank line.
                sb.insert(0, UiUtils.getString(R.string.broadcast_announcement_condition_failed) + "\n\n");
                textView2.setText(sb.toString().trim());
                textView2.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                appCompatButton.setVisibility(View.GONE);
                announcementColorLayout.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                appCompatEditText.setVisibility(View.GONE);
                // Only the condition message is shown. The early return skips all editor wiring,
                // so no listeners are attached in this state.
                liveVideoBroadcastActivity.broadcastController.showPanelView(announcementEditorView, R.color.full_transparent, 0);
                return;
            }
        }
        textView2.setVisibility(View.GONE);
        // Posted to the edit text's queue so it runs after the view is attached and laid out.
        appCompatEditText.post(new DeferredAction(broadcastGameOverlay, appCompatEditText, 0));
        appCompatEditText.setHint(UiUtils.getString(R.string.broadcast_announcement_type, Integer.valueOf(140)));
        // The watcher gets the edit text, the overlay and the preview layout, so typing can update
        // the draft and the live preview.
        appCompatEditText.addTextChangedListener(new ChangeWatcher(1, appCompatEditText, broadcastGameOverlay, relativeLayout));
        CardView cardView = announcementEditorView.findViewById(R.id.announcement_bg_color);
        CardView cardView2 = announcementEditorView.findViewById(R.id.announcement_txt_color);
        // At this point game and screenPoint must hold colour strings. Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        int parseColor = Color.parseColor((String) broadcastGameOverlay.game);
        int parseColor2 = Color.parseColor((String) broadcastGameOverlay.screenPoint);
        cardView.setCardBackgroundColor(parseColor);
        cardView2.setCardBackgroundColor(parseColor2);
        // Each card's listener is seeded with its current colour. The last argument is 0 for the
        // background card and 1 for the text card.
        cardView.setOnClickListener(new CardClickListener(broadcastGameOverlay, parseColor, cardView, 0));
        cardView2.setOnClickListener(new CardClickListener(broadcastGameOverlay, parseColor2, cardView2, 1));
        // The save button's listener reads the edit text when clicked.
        appCompatButton.setOnClickListener(new DispatchClickListener(broadcastGameOverlay, appCompatEditText, 1));
        announcementEditorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        liveVideoBroadcastActivity.broadcastController.showPanelView(announcementEditorView, R.color.full_transparent, 0);
    }

    /**
     * Runs only for JBlock and Candy games. It advances the score/time switcher on every
     * RankEntry-tagged child of the winner row "3" and the round row "2". The instanceof test
     * skips the time label, whose tag is a String. Any exception is reported.
     */
    public static void updateReplyCounts(BroadcastGameOverlay broadcastGameOverlay) {
        GameBroadcastController gameBroadcastController = (GameBroadcastController) broadcastGameOverlay.game;
        try {
            if (gameBroadcastController.isJBlockGame() || gameBroadcastController.isCandyGame()) {
                ViewGroup winnerRow = broadcastGameOverlay.getWinnerRow();
                if (winnerRow != null) {
                    for (int index = 0; index < winnerRow.getChildCount(); index++) {
                        if (winnerRow.getChildAt(index).getTag() instanceof RankEntry) {
                            broadcastGameOverlay.toggleScoreText(winnerRow.getChildAt(index));
                        }
                    }
                }
                // The round container may be missing or empty, and in that case only the winner
                // row is updated.
                ViewGroup roundLayout = broadcastGameOverlay.findStreamLayout("2");
                ViewGroup roundRow;
                if (roundLayout != null && roundLayout.getChildCount() > 0) {
                    roundRow = (LinearLayout) roundLayout.getChildAt(0);
                } else {
                    roundRow = null;
                }
                if (roundRow != null) {
                    for (int index = 0; index < roundRow.getChildCount(); index++) {
                        if (roundRow.getChildAt(index).getTag() instanceof RankEntry) {
                            broadcastGameOverlay.toggleScoreText(roundRow.getChildAt(index));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * matchType 1 matches an equal RankEntry, and matchType 2 matches the same user id. Any other
     * value never matches. A null container, or no match, returns null. Time labels are skipped
     * before their String tag could be cast.
     */
    public static View findPersonView(FrameLayout frameLayout, RankEntry rankEntry, int matchType) {
        if (frameLayout != null) {
            ViewGroup linearLayout = (LinearLayout) frameLayout.getChildAt(0);
            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                View child = linearLayout.getChildAt(index);
                if (!isTimeView(child)) {
                    RankEntry rankEntry2 = (RankEntry) child.getTag();
                    if (rankEntry.equals(rankEntry2) && matchType == 1) {
                        return child;
                    }
                    if (rankEntry.account.getUserId().equals(rankEntry2.account.getUserId()) && matchType == 2) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the rectangle for the winner strip "3", bottom-aligned to the game container and
     * clamped above the bottom bar. A height of 0 means 150dp. Trace at 3x density: the container
     * is at y=1000 with height 300, and height is 450. That gives top=850 and bottom=1300. If
     * broadcast_bottom_layout starts at y=1200, the rectangle moves up to top=750 and bottom=1200.
     * The width is the container width plus 8dp, starting at x=0.
     */
    public Rect getContainerRect(int height) {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        if (height == 0) {
            height = UiUtils.dpToPx(liveVideoBroadcastActivity, 150);
        }
        ViewGroup linearLayout = (ViewGroup) ((GameBroadcastController) this.game).currentGame.gameView.findViewById(R.id.broadcast_game_container);
        Point containerPoint = UiUtils.getPosition(linearLayout);
        Point boardPoint = UiUtils.getPosition(liveVideoBroadcastActivity.findViewById(R.id.broadcast_bottom_layout));
        int margin = UiUtils.dpToPx(liveVideoBroadcastActivity, 8);
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = linearLayout.getWidth() + margin;
        rect.top = (linearLayout.getHeight() + containerPoint.y) - height;
        rect.bottom = rect.top + height;
        if (rect.bottom > boardPoint.y) {
            rect.top = boardPoint.y - height;
            rect.bottom = boardPoint.y;
        }
        return rect;
    }

    /**
     * Column "1" sits just left of screenPoint.x. It is 45dp wide, or 44dp for JBlock and Candy,
     * and ends 6dp before that x. Example at 3x with x=1080: width=135 and margin=18, so left=927
     * and right=1062. Its top is 32dp below the game view layout's screen y, and its bottom comes
     * from getBottomY.
     */
    public Rect getRightRect() {
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        Point point = UiUtils.getScreenPosition((LinearLayout) gameBroadcastController.currentGame.gameView.findViewById(R.id.broadcast_game_view_layout));
        int widthDp = !gameBroadcastController.isCandyGame() && !gameBroadcastController.isJBlockGame() ? 45 : 44;
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        int width = UiUtils.dpToPx(liveVideoBroadcastActivity, widthDp);
        int margin = UiUtils.dpToPx(liveVideoBroadcastActivity, 6);
        Rect rect = new Rect();
        rect.left = (((Point) this.screenPoint).x - width) - margin;
        rect.right = rect.left + width;
        rect.top = point.y + UiUtils.dpToPx(liveVideoBroadcastActivity, 32);
        rect.bottom = getBottomY();
        return rect;
    }

    /**
     * Only ScrollView and HorizontalScrollView children are considered, matched by the key stored
     * under broadcast_game_view by addStreamLayout. Returns null when no container has that key.
     * getStreamView caches its lookup, so calling it on each pass is cheap.
     */
    public FrameLayout findStreamLayout(String str) {
        for (int i = 0; i < getStreamView().getChildCount(); i++) {
            View childAt = getStreamView().getChildAt(i);
            if ((childAt instanceof ScrollView) || (childAt instanceof HorizontalScrollView)) {
                if (str.equals(childAt.getTag(R.id.broadcast_game_view))) {
                    return (FrameLayout) childAt;
                }
            }
        }
        return null;
    }

    /**
     * Same shape as getRightRect, used for column "0". The 8dp gap and 35dp top offset place it
     * 2dp further left and 3dp lower than column "1".
     */
    public Rect getBoardRect() {
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        Point point = UiUtils.getScreenPosition((LinearLayout) gameBroadcastController.currentGame.gameView.findViewById(R.id.broadcast_game_view_layout));
        int widthDp = !gameBroadcastController.isCandyGame() && !gameBroadcastController.isJBlockGame() ? 45 : 44;
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        int width = UiUtils.dpToPx(liveVideoBroadcastActivity, widthDp);
        Rect rect = new Rect();
        rect.left = (((Point) this.screenPoint).x - width) - UiUtils.dpToPx(liveVideoBroadcastActivity, 8);
        rect.right = rect.left + width;
        rect.top = point.y + UiUtils.dpToPx(liveVideoBroadcastActivity, 35);
        rect.bottom = getBottomY();
        return rect;
    }

    /**
     * Temporarily turns the matching person in column "0" into an animated avatar. The person is
     * found by user id. The old wrapper size is saved so AvatarBackgroundTask can restore the
     * wrapper, avatar and image. A Board entry gets a full 360-degree ring of 22 arches; other
     * entries keep the avatar's current arch settings.
     */
    public void highlightAvatar(RankEntry rankEntry) {
        AppCompatActivity appCompatActivity = this.activity;
        try {
            FrameLayout findStreamLayout = findStreamLayout("0");
            if (findStreamLayout != null) {
                View findPersonView = findPersonView(findStreamLayout, rankEntry, 2);
                if (findPersonView != null) {
                    int borderThickness = UiUtils.dpToPx(appCompatActivity, 4);
                    ViewGroup wrapperView = findPersonView.findViewById(R.id.broadcast_game_person_img_parent);
                    ImageView drawableView = findPersonView.findViewById(R.id.broadcast_game_person_img);
                    AvatarView mAvatarView = findPersonView.findViewById(R.id.broadcast_game_person_avatar_img);
                    int size = UiUtils.dpToPx(appCompatActivity, 37);
                    // The size is read before it is overwritten so the restore task can put it
                    // back.
                    int oldWidth = wrapperView.getLayoutParams().width;
                    int oldHeight = wrapperView.getLayoutParams().height;
                    wrapperView.getLayoutParams().width = size;
                    wrapperView.getLayoutParams().height = size;
                    wrapperView.setPadding(0, 0, 0, 0);
                    ((GameBroadcastController) this.game).currentGame.bindWord(mAvatarView, rankEntry.account);
                    mAvatarView.setVisibility(View.VISIBLE);
                    drawableView.setVisibility(View.GONE);
                    wrapperView.setBackground(null);
                    mAvatarView.setAnimating(true);
                    mAvatarView.setBorderThickness(borderThickness / 2);
                    mAvatarView.setHighlightedBorderThickness(borderThickness);
                    mAvatarView.setBorderColor(appCompatActivity.getResources().getColor(R.color.material_lime_accent_200));
                    mAvatarView.setBorderColorEnd(appCompatActivity.getResources().getColor(R.color.material_green_accent_700));
                    mAvatarView.setHighlightBorderColor(appCompatActivity.getResources().getColor(R.color.turquoiseColor));
                    mAvatarView.setHighlightBorderColorEnd(appCompatActivity.getResources().getColor(R.color.material_purple_accent_200));
                    mAvatarView.setDistanceToBorder(0);
                    if (rankEntry instanceof Board) {
                        mAvatarView.setTotalArchesDegreeArea(360);
                        mAvatarView.setNumberOfArches(22);
                    }
                    // Restores the original look after three seconds.
                    new Handler().postDelayed(new AvatarBackgroundTask(this, wrapperView, mAvatarView, drawableView, oldWidth, oldHeight, borderThickness), 3000L);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * Rebuilds the announcement list panel held in rootView. Saved announcements come from the
     * "LIVE_ANNOUNCEMENT" preference as '|'-separated entries. Entries the parser rejects are
     * skipped. Any exception while loading discards the whole list, so the panel falls back to the
     * empty state.
     */
    public void refreshAnnouncements(boolean selectFirst) {
        SearchableSpinner searchableSpinner = ((View) this.rootView).findViewById(R.id.announcement_list_spinner);
        ImageView imageView = ((View) this.rootView).findViewById(R.id.announcement_delete);
        ImageView imageView2 = ((View) this.rootView).findViewById(R.id.announcement_new);
        RelativeLayout relativeLayout = ((View) this.rootView).findViewById(R.id.announcement_preview_layout);
        AppCompatButton appCompatButton = ((View) this.rootView).findViewById(R.id.announcement_firstnew_btn);
        AppCompatButton appCompatButton2 = ((View) this.rootView).findViewById(R.id.announcement_activate_btn);
        AppCompatButton appCompatButton3 = ((View) this.rootView).findViewById(R.id.announcement_disable_btn);
        TextView textView = ((View) this.rootView).findViewById(R.id.announcement_info_text);
        ArrayList arrayList = null;
        try {
            String string = PrefsManager.getInstance().getString("LIVE_ANNOUNCEMENT");
            if (string != null) {
                // String.split takes a regular expression, so the pipe must be escaped. An
                // unescaped "|" would match the empty string and split between every character.
                String[] split = string.split("\\|");
                arrayList = new ArrayList();
                for (String str : split) {
                    ContactEntry parseAnnouncement = BroadcastAnnouncement.parseAnnouncement(str);
                    if (parseAnnouncement != null) {
                        arrayList.add(parseAnnouncement);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
            arrayList = null;
        }
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        if (arrayList != null && arrayList.size() > 0) {
            searchableSpinner.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            appCompatButton.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            // Activate and disable use listener kinds 2 and 3. Which one is visible depends on
            // overlaysReady below.
            appCompatButton2.setOnClickListener(new AnnouncementClickListener(this, 2));
            appCompatButton3.setOnClickListener(new AnnouncementClickListener(this, 3));
            if (!this.overlaysReady) {
                appCompatButton2.setVisibility(View.VISIBLE);
                appCompatButton3.setVisibility(View.GONE);
            } else {
                appCompatButton2.setVisibility(View.GONE);
                appCompatButton3.setVisibility(View.VISIBLE);
            }
            // The first announcement is previewed right away, before any spinner selection
            // arrives.
            showAnnouncement(relativeLayout, (ContactEntry) arrayList.get(0), false, null);
            SearchableSpinner searchableSpinner2 = ((View) this.rootView).findViewById(R.id.announcement_list_spinner);
            ArrayList arrayList2 = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                arrayList2.add(((ContactEntry) it.next()).label);
            }
            searchableSpinner2.setAdapter(new ArrayAdapter(liveVideoBroadcastActivity, android.R.layout.simple_spinner_item, arrayList2));
            searchableSpinner2.setTitle(UiUtils.getString(R.string.general_select));
            searchableSpinner2.setPositiveButton(UiUtils.getString(R.string.general_cancel));
            // The listener receives the parsed list, so a selected position maps straight to its
            // ContactEntry.
            searchableSpinner2.setOnItemSelectedListener(new AnnouncementSelectionListener(this, selectFirst, arrayList));
            // With selectFirst false, the stored selectedIndex is re-selected.
            searchableSpinner2.setSelection(selectFirst ? 0 : this.selectedIndex);
            imageView2.setOnClickListener(new AnnouncementClickListener(this, 4));
            imageView.setOnClickListener(new AnnouncementClickListener(this, 0));
        } else {
            searchableSpinner.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
            appCompatButton2.setVisibility(View.GONE);
            appCompatButton3.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            appCompatButton.setVisibility(View.VISIBLE);
            appCompatButton.setOnClickListener(new AnnouncementClickListener(this, 1));
        }
        ((View) this.rootView).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        liveVideoBroadcastActivity.broadcastController.showPanelView((View) this.rootView, R.color.full_transparent, 0);
    }

    /**
     * A single banner view is reused for every announcement. It is inflated and tagged
     * "announcement_tag" on first use, so removeAnnouncementViews can find it. It is given the
     * current colours. A non-null point offsets it vertically and enables the report button. Later
     * calls only look up its text view. Each call then sets the text, moves the banner into
     * relativeLayout, and either starts its marquee at once or slides it in.
     */
    public View showAnnouncement(RelativeLayout relativeLayout, ContactEntry contactEntry, boolean skipAnimation, Point point) {
        TextView textView;
        if (this.announcementView == null) {
            this.announcementView = this.activity.getViewFromLayout(R.layout.broadcast_announcement_display, null);
            ((View) this.announcementView).setTag("announcement_tag");
            ((View) this.announcementView).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            applyAnnouncementColors();
            View reportButton = ((View) this.announcementView).findViewById(R.id.announcement_report);
            TextView announcementTextView = ((View) this.announcementView).findViewById(R.id.announcement_text);
            textView = announcementTextView;
            if (point != null) {
                ((View) this.announcementView).setTranslationY(point.y);
                reportButton.setVisibility(View.VISIBLE);
                reportButton.setOnClickListener(new DispatchClickListener(this, announcementTextView, 0));
                ((View) this.announcementView).post(new ActionRunnable(this, 11, reportButton, announcementTextView));
            } else {
                reportButton.setVisibility(View.GONE);
            }
        } else {
            textView = ((View) this.announcementView).findViewById(R.id.announcement_text);
        }
        TextView textView3 = ((View) this.announcementView).findViewById(R.id.announcement_text);
        textView3.setText(contactEntry.label);
        // A marquee needs a single line and the selected state to scroll. The skip path selects
        // the text immediately.
        textView3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView3.setSingleLine(true);
        // Removes every tagged banner from the target layout, which includes this one if it is
        // already there.
        removeAnnouncementViews(relativeLayout);
        // A View can have only one parent, and addView throws IllegalStateException otherwise. The
        // banner is detached from whichever layout held it before.
        if (((View) this.announcementView).getParent() != null) {
            ((ViewGroup) ((View) this.announcementView).getParent()).removeView((View) this.announcementView);
        }
        relativeLayout.addView((View) this.announcementView);
        if (skipAnimation) {
            textView.setSelected(true);
        } else {
            // Slides the announcement in from the right edge.
            ((View) this.announcementView).setTranslationX(relativeLayout.getMeasuredWidth());
            View anchorView = (View) this.announcementView;
            AnimatorBuilder variable = new AnimatorBuilder(anchorView);
            variable.addPropertyValue(View.TRANSLATION_X, 0.0F);
            variable.setDuration(2000L);
            // The slide takes 2000ms, and DelayedHideListener receives the text view for when the
            // animation ends.
            variable.addListener(new DelayedHideListener(this, textView));
            variable.start();
        }
        return (View) this.announcementView;
    }

    /**
     * Shows a game image next to the winner strip. It anchors on the first child of the winner
     * row, at that person's image parent's screen y minus 5dp. Nothing happens when the row is
     * missing or empty, or when the game's stats are not active. The image is 38dp; the listener
     * also gets 1.2 times that, rounded. At 3x, 114 becomes 137. Binding the message to the
     * observer view triggers the listener once an image arrives.
     */
    public void showGameGif(ChatMessage2 chatMessage2, String str) {
        ViewGroup winnerRow = getWinnerRow();
        if (winnerRow != null) {
            View personView = null;
            if (winnerRow.getChildCount() > 0) {
                personView = winnerRow.getChildAt(0);
            }
            if (personView != null) {
                int personTopY = UiUtils.getScreenPosition(personView.findViewById(R.id.broadcast_game_person_img_parent)).y - UiUtils.dpToPx(this.activity, 5);
                GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
                WordGamePanel wordGamePanel = gameBroadcastController.currentGame;
                BroadcastGameAnimator broadcastGameAnimator = (BroadcastGameAnimator) wordGamePanel.controls.extra;
                ArrayList rootItems = (ArrayList) this.rootView;
                NoOpCallback noOpCallback = new NoOpCallback(6);
                AppCompatActivity appCompatActivity = broadcastGameAnimator.activity;
                try {
                    if (wordGamePanel.getStats().active) {
                        RelativeLayout widthRoot = (RelativeLayout) appCompatActivity.findViewById(R.id.broadcast_gif_animation_view);
                        ImageViewObserver observerImageView = new ImageViewObserver(appCompatActivity);
                        gameBroadcastController.currentGame.getClass();
                        // The view is tagged "game" and kept hidden until the listener places it.
                        observerImageView.setTag(99883322, "game");
                        observerImageView.setVisibility(View.GONE);
                        observerImageView.setOnClickListener(new ClickDispatcher(broadcastGameAnimator, chatMessage2, 21));
                        int iconSize = UiUtils.dpToPx(appCompatActivity, 38);
                        int imageViewSize = (int) Math.round(iconSize * 1.2);
                        observerImageView.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
                        observerImageView.setImageChangeListener(new WinnerGifListener(widthRoot, observerImageView, personTopY, imageViewSize, noOpCallback));
                        gameBroadcastController.currentGame.bindWord(observerImageView, chatMessage2);
                    }
                } catch (Exception ex) {
                    ErrorReporter.instance.e(ex, true);
                }
            }
        }
    }

    /**
     * Any running timer is stopped first, so only one rotation schedule exists. The task first
     * runs after 5 seconds and then every 5 seconds. java.util.Timer runs its tasks on its own
     * background thread, not the UI thread.
     */
    public void startTimer() {
        try {
            stopTimer();
            this.timer = new Timer();
            this.selectedIndex = 0;
            ((Timer) this.timer).schedule(new DeferredTask(this, 7), 5000L, 5000L);
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks. Clearing the field makes startTimer build
     * a fresh one.
     */
    public void stopTimer() {
        try {
            Timer timer = (Timer) this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * The timer field must not hold a Timer when this runs, because it is cast to ContactEntry;
     * the draft is created on first use. A null argument keeps the current label. Both colours are
     * copied on every call: imageUrl gets the background colour string and subtitle gets the text
     * colour string.
     */
    public void updateAnnouncementDraft(String str) {
        if (((ContactEntry) this.timer) == null) {
            this.timer = new ContactEntry();
        }
        if (str != null) {
            ((ContactEntry) this.timer).label = str;
        }
        ((ContactEntry) this.timer).imageUrl = (String) this.game;
        ((ContactEntry) this.timer).subtitle = (String) this.screenPoint;
    }

    /**
     * Needs announcementView to be set. The game field is parsed as the card background colour and
     * screenPoint as the text colour.
     */
    public void applyAnnouncementColors() {
        CardView cardView = (CardView) ((View) this.announcementView).findViewById(R.id.announcement_bg);
        TextView textView = (TextView) ((View) this.announcementView).findViewById(R.id.announcement_text);
        cardView.setCardBackgroundColor(Color.parseColor((String) this.game));
        textView.setTextColor(Color.parseColor((String) this.screenPoint));
    }

    /**
     * Moves the visible winner strip "3" to stay bottom-aligned as its height changes. It passes
     * the strip's current height into getContainerRect. An unmeasured height of 0 falls back to
     * the 150dp default there. The width is reset to the computed rectangle's width.
     */
    public void updateStreamHeight() {
        try {
            View findStreamLayout = findStreamLayout("3");
            if (findStreamLayout != null && findStreamLayout.getVisibility() == View.VISIBLE) {
                Rect containerRect = getContainerRect(findStreamLayout.getHeight());
                findStreamLayout.setY(containerRect.top);
                findStreamLayout.getLayoutParams().width = containerRect.right - containerRect.left;
                findStreamLayout.setLayoutParams(findStreamLayout.getLayoutParams());
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * Runs only for JBlock and Candy games. Each row gets 1 plus the number of listed entries with
     * a strictly higher level, so ties share a number. For example, levels 5, 8, 8 and 3 give 3,
     * 1, 1 and 4. Every child must carry a RankEntry tag.
     */
    public void updateCircleNumbers(LinearLayout linearLayout, List list) {
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        if (gameBroadcastController.isJBlockGame() || gameBroadcastController.isCandyGame()) {
            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                View childAt = linearLayout.getChildAt(index);
                TextView textView = childAt.findViewById(R.id.broadcast_game_circle_text);
                int level = ((RankEntry) childAt.getTag()).level;
                // Position among the listed entries, counting those with a higher level.
                int position = 1;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (level < ((RankEntry) it.next()).level) {
                        position++;
                    }
                }
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(position));
            }
        }
    }

    /**
     * Only JBlock and Candy games are handled. The reply text becomes the entry's level, and the
     * view is retagged so later lookups see the new entry. For JBlock, a level at or above the
     * round's column count gets border3, and a lower level gets border2. For Candy, border2 is
     * used only when no cell is a GOAL and at least one cell is blocking; a null goal list gets
     * border3.
     */
    public void updateReplyBackground(View view, RankEntry rankEntry) {
        Drawable drawable2;
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        if (gameBroadcastController.isJBlockGame() || gameBroadcastController.isCandyGame()) {
            TextView textView = view.findViewById(R.id.broadcast_game_person_reply);
            textView.setText(String.valueOf(rankEntry.level));
            view.setTag(rankEntry);
            if (gameBroadcastController.isJBlockGame()) {
                BoardSettings boardSettings = (BoardSettings) getCurrentRound();
                if (rankEntry.level >= boardSettings.columns) {
                    drawable2 = this.activity.getDrawable(R.drawable.rounded_background_border3);
                } else {
                    drawable2 = this.activity.getDrawable(R.drawable.rounded_background_border2);
                }
                textView.setBackground(drawable2);
            } else if (gameBroadcastController.isCandyGame()) {
                LevelProgress levelProgress = (LevelProgress) rankEntry;
                gameBroadcastController.candyDialogHolder.getMainController().getClass();
                boolean containsGoal = false;
                ArrayList goals = levelProgress.goals;
                int blockingCount = 0;
                if (goals != null) {
                    for (CandyCell candyCell : (ArrayList<CandyCell>) goals) {
                        if (CandyKind.GOAL.equals(candyCell.obstacle)) {
                            containsGoal = true;
                        }
                        if (candyCell.obstacle.isBlocking()) {
                            blockingCount++;
                        }
                    }
                }
                if (!containsGoal && blockingCount != 0) {
                    drawable2 = this.activity.getDrawable(R.drawable.rounded_background_border2);
                } else {
                    drawable2 = this.activity.getDrawable(R.drawable.rounded_background_border3);
                }
                textView.setBackground(drawable2);
            }
        }
    }

    /**
     * When someone appears in the round list, the same user's avatar in column "1" gets a badge.
     * The match is by user id. Their reply background is also refreshed and their border animation
     * started. Nothing happens if column "1" or that user's row is absent.
     */
    public void showPersonBadge(RankEntry rankEntry) {
        FrameLayout findStreamLayout = findStreamLayout("1");
        if (findStreamLayout != null) {
            View findPersonView = findPersonView(findStreamLayout, rankEntry, 2);
            if (findPersonView != null) {
                AvatarView avatarView = findPersonView.findViewById(R.id.broadcast_game_person_avatar_img);
                AppCompatActivity appCompatActivity = this.activity;
                avatarView.setBadgeColor(appCompatActivity.getResources().getColor(R.color.yellowGreenColor));
                avatarView.setBadgeStrokeColor(appCompatActivity.getResources().getColor(R.color.material_red_600));
                avatarView.setBadgeStrokeWidth(UiUtils.dpToPx(appCompatActivity, 2));
                avatarView.setShowBadge(true);
                updateReplyBackground(findPersonView, rankEntry);
                animateAvatarBorder(findPersonView);
            }
        }
    }

    /**
     * Updates the time label in the round container "2". Below 10 seconds its background switches
     * to the second timer drawable, and nothing in this method switches it back. A missing
     * container or label is ignored.
     */
    public void setTimerValue(int seconds) {
        ViewGroup findStreamLayout = findStreamLayout("2");
        if (findStreamLayout != null && findStreamLayout.getChildCount() > 0) {
            View findTimeView = findTimeView((LinearLayout) findStreamLayout.getChildAt(0));
            if (findTimeView != null) {
                ((TextView) findTimeView).setText(DateUtils.formatDuration(seconds));
                if (seconds < 10) {
                    findTimeView.setBackground(this.activity.getDrawable(R.drawable.rounded_background_timer2));
                }
            }
        }
    }

    /**
     * The key is stored under broadcast_game_view, which is where findStreamLayout and
     * removeStreamLayouts look. Strip "3" goes in at index 1. Other containers are inserted just
     * before broadcast_bottom_layout, or appended when that view is absent because the loop stops
     * at the child count. Later children of a ViewGroup are drawn on top by default, so this order
     * sets the overlap.
     */
    public void addStreamLayout(FrameLayout frameLayout, String str) {
        frameLayout.setTag(R.id.broadcast_game_view, str);
        if (str.equals("3")) {
            getStreamView().addView(frameLayout, 1);
            return;
        }
        // Insert right before the bottom layout.
        int i = 0;
        while (true) {
            if (i >= getStreamView().getChildCount() || getStreamView().getChildAt(i).getId() == R.id.broadcast_bottom_layout) {
                break;
            } else {
                i++;
            }
        }
        getStreamView().addView(frameLayout, i);
    }

    /**
     * Adds the label only if none exists, at index 0 so it starts as the top child. The initial
     * text is the current round's bonusAmount formatted as a duration, using the first timer
     * background.
     */
    public void addTimeView(LinearLayout linearLayout) {
        if (findTimeView(linearLayout) == null) {
            AppCompatActivity appCompatActivity2 = this.activity;
            TextView textView = new TextView(appCompatActivity2);
            textView.setBackground(appCompatActivity2.getResources().getDrawable(R.drawable.rounded_background_timer1));
            int verticalPadding = UiUtils.dpToPx(appCompatActivity2, 2);
            int horizontalPadding = UiUtils.dpToPx(appCompatActivity2, 5);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            textView.setTextColor(appCompatActivity2.getResources().getColor(R.color.nearWhite));
            textView.setText(DateUtils.formatDuration(getCurrentRound().bonusAmount));
            textView.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = UiUtils.dpToPx(appCompatActivity2, 5);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(layoutParams);
            textView.setTag("time");
            linearLayout.addView(textView, 0);
        }
    }

    /**
     * Turns on the avatar's border animation. A ViewTask of kind 25 is posted 2000ms later on the
     * activity's main handler. Errors, such as a view without an avatar, are reported.
     */
    public void animateAvatarBorder(View view) {
        try {
            AvatarView avatarView = view.findViewById(R.id.broadcast_game_person_avatar_img);
            avatarView.setAnimating(true);
            this.activity.getMainHandler().postDelayed(new ViewTask(avatarView, 25), 2000L);
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * Skips views that are not visible. The first time, the plain reply text is hidden and
     * replaced by a TextSwitcher with a time view and a score view, and its parent gets a click
     * listener. Every call then advances the switcher through updateSwitcherText. On later calls
     * the reply text is already gone, so only that advance runs.
     */
    public void toggleScoreText(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            TextView textView = view.findViewById(R.id.broadcast_game_person_reply);
            RankEntry rankEntry = (RankEntry) view.getTag();
            BaseRequest baseRequest = getCurrentRound();
            LinearLayout linearLayout = (LinearLayout) textView.getParent();
            // On first use the plain reply text is replaced by a switcher between score and time.
            if (textView.getVisibility() == View.VISIBLE) {
                textView.setVisibility(View.GONE);
                AppCompatActivity appCompatActivity = this.activity;
                TextSwitcher textSwitcher = new TextSwitcher(appCompatActivity);
                textSwitcher.setInAnimation(appCompatActivity, android.R.anim.slide_in_left);
                textSwitcher.setOutAnimation(appCompatActivity, android.R.anim.slide_out_right);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(appCompatActivity, 18));
                layoutParams.gravity = Gravity.CENTER;
                int horizontalPadding = UiUtils.dpToPx(appCompatActivity, 7);
                int maxWidth = UiUtils.dpToPx(appCompatActivity, 40);
                TextView scoreTextView = new TextView(appCompatActivity);
                TextView timeTextView = new TextView(appCompatActivity);
                scoreTextView.setMaxWidth(maxWidth);
                timeTextView.setMaxWidth(maxWidth);
                scoreTextView.setTextColor(appCompatActivity.getResources().getColor(R.color.nearWhite));
                timeTextView.setTextColor(appCompatActivity.getResources().getColor(R.color.nearWhite));
                scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
                scoreTextView.setMarqueeRepeatLimit(-1);
                timeTextView.setMarqueeRepeatLimit(-1);
                scoreTextView.setSingleLine(true);
                timeTextView.setSingleLine(true);
                scoreTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                timeTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                scoreTextView.setGravity(Gravity.CENTER);
                timeTextView.setGravity(Gravity.CENTER);
                scoreTextView.setLayoutParams(layoutParams);
                timeTextView.setLayoutParams(layoutParams);
                scoreTextView.setBackground(appCompatActivity.getDrawable(R.drawable.rounded_background_border3));
                GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
                if (gameBroadcastController.isJBlockGame()) {
                    // For JBlock, a level below the round's column count gives the score view
                    // border2 instead of border3.
                    if (rankEntry.level < ((BoardSettings) baseRequest).columns) {
                        scoreTextView.setBackground(appCompatActivity.getDrawable(R.drawable.rounded_background_border2));
                    }
                } else {
                    gameBroadcastController.isCandyGame();
                }
                timeTextView.setBackground(appCompatActivity.getDrawable(R.drawable.rounded_background_border1));
                // TextSwitcher.setText writes into the hidden child and then switches to it. That
                // is why alternating setText calls flip between these two views.
                textSwitcher.addView(timeTextView);
                textSwitcher.addView(scoreTextView);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.gravity = Gravity.CENTER;
                textSwitcher.setLayoutParams(layoutParams2);
                linearLayout.addView(textSwitcher, 0);
                // Clicking the row lets ActionClickListener5 drive the same switcher for this
                // entry.
                linearLayout.setOnClickListener(new ActionClickListener5(this, view, rankEntry, textSwitcher, linearLayout));
            }
            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                if (linearLayout.getChildAt(index) instanceof TextSwitcher) {
                    updateSwitcherText(view, rankEntry, (TextSwitcher) linearLayout.getChildAt(index));
                    return;
                }
            }
        }
    }

    /**
     * Removes every stream container with the given key, not just the first. Views are collected
     * before removal so the index loop does not skip neighbours.
     */
    public void removeStreamLayouts(String str) {
        ArrayList<View> viewsToRemove = null;
        for (int index = 0; index < getStreamView().getChildCount(); index++) {
            View childAt = getStreamView().getChildAt(index);
            if ((childAt instanceof ScrollView) || (childAt instanceof HorizontalScrollView)) {
                if (str.equals(childAt.getTag(R.id.broadcast_game_view))) {
                    if (viewsToRemove == null) {
                        viewsToRemove = new ArrayList<>();
                    }
                    viewsToRemove.add((FrameLayout) childAt);
                }
            }
        }
        if (viewsToRemove != null) {
            for (View view : viewsToRemove) {
                getStreamView().removeView(view);
            }
        }
    }

    /**
     * Creates all four containers hidden, so later lookups by key succeed. Round "2", column "1"
     * and column "0" go just before the bottom layout in that order; strip "3" goes to index 1.
     * Their rectangles come from screenPoint and the current game view, which must already be laid
     * out.
     */
    public void createStreamLayouts() {
        FrameLayout findStreamLayoutCreate = createStreamLayout(getPanelRect(), "2", true);
        findStreamLayoutCreate.setVisibility(View.GONE);
        addStreamLayout(findStreamLayoutCreate, "2");
        FrameLayout findStreamLayoutCreate2 = createStreamLayout(getRightRect(), "1", true);
        findStreamLayoutCreate2.setVisibility(View.GONE);
        addStreamLayout(findStreamLayoutCreate2, "1");
        FrameLayout findStreamLayoutCreate3 = createStreamLayout(getBoardRect(), "0", true);
        findStreamLayoutCreate3.setVisibility(View.GONE);
        addStreamLayout(findStreamLayoutCreate3, "0");
        FrameLayout findStreamLayoutCreate4 = createStreamLayout(getContainerRect(0), "3", false);
        findStreamLayoutCreate4.setVisibility(View.GONE);
        addStreamLayout(findStreamLayoutCreate4, "3");
    }

    /**
     * Inflates a person view and hides all of its parts. It then configures them by key: "2"
     * round, "1" right column, "3" winner strip, "0" board column, and null for a plain image of
     * the given width. All keys then share the same finish: the image is shown and bound to the
     * account, the view is tagged with the entry, and a ClickDispatcher of kind 22 is attached.
     * Other keys keep the layout's default sizes.
     */
    public View createPersonView(String str, RankEntry rankEntry, int width) {
        Drawable asset;
        AppCompatActivity activity = this.activity;
        View personView = activity.getLayoutInflater().inflate(R.layout.broadcast_game_person, null);
        ImageView imgCrown = personView.findViewById(R.id.broadcast_game_person_crown);
        View imgWrapper = personView.findViewById(R.id.broadcast_game_person_wrapper);
        View imgParent = personView.findViewById(R.id.broadcast_game_person_img_parent);
        AvatarView mAvatarView = personView.findViewById(R.id.broadcast_game_person_avatar_img);
        ImageView drawableView = personView.findViewById(R.id.broadcast_game_person_img);
        TextView memberTimeView = personView.findViewById(R.id.broadcast_game_member_time);
        TextView circleView = personView.findViewById(R.id.broadcast_game_circle_text);
        View trophyView = personView.findViewById(R.id.broadcast_game_trophy_wrapper);
        TextView winnerOrderView = personView.findViewById(R.id.broadcast_game_winner_order);
        View replyContainer = personView.findViewById(R.id.broadcast_game_person_reply_layout);
        TextView tryCountView = personView.findViewById(R.id.broadcast_game_person_trycount);
        FrameLayout tryCountContainer = personView.findViewById(R.id.broadcast_game_person_trycount_wrapper);
        TextView replyView = personView.findViewById(R.id.broadcast_game_person_reply);
        ImageView helpView = personView.findViewById(R.id.broadcast_game_person_help);
        RelativeLayout diamondContainer= personView.findViewById(R.id.broadcast_game_diamondcount_wrapper);
        TextView diamondTextView = personView.findViewById(R.id.broadcast_game_diamondcount);
        ViewGroup bravoContainer = personView.findViewById(R.id.broadcast_game_bravo_wrapper);
        View bravoShineView = personView.findViewById(R.id.broadcast_game_bravo_shining);
        ImageView cancelView = personView.findViewById(R.id.broadcast_game_person_cross);
        imgCrown.setVisibility(View.GONE);
        imgWrapper.setVisibility(View.GONE);
        imgParent.setVisibility(View.GONE);
        mAvatarView.setVisibility(View.GONE);
        drawableView.setVisibility(View.GONE);
        memberTimeView.setVisibility(View.GONE);
        trophyView.setVisibility(View.GONE);
        winnerOrderView.setVisibility(View.GONE);
        replyContainer.setVisibility(View.GONE);
        tryCountView.setVisibility(View.GONE);
        tryCountContainer.setVisibility(View.GONE);
        replyView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
        diamondContainer.setVisibility(View.GONE);
        diamondTextView.setVisibility(View.GONE);
        bravoContainer.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        imgParent.setBackground(null);
        FrameLayout.LayoutParams layoutParamsWrap = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        // Round rows get a golden ring and show the entry's reward. The parent is 37dp with 3dp
        // padding around a 34dp image.
        if ("2".equals(str)) {
            imgParent.setBackground(activity.getDrawable(R.drawable.icon_golden_circle2));
            replyView.setText(String.valueOf(rankEntry.reward));
            replyView.setBackground(activity.getDrawable(R.drawable.rounded_background_border1));
            int padding = UiUtils.dpToPx(activity, 3);
            int parentSize = UiUtils.dpToPx(activity, 37);
            int imageSize = UiUtils.dpToPx(activity, 34);
            imgParent.setPadding(padding, padding, padding, padding);
            imgParent.getLayoutParams().width = parentSize;
            imgParent.getLayoutParams().height = parentSize;
            drawableView.getLayoutParams().width = imageSize;
            drawableView.getLayoutParams().height = imageSize;
            layoutParamsWrap.topMargin = UiUtils.dpToPx(activity, 5);
        } else if ("1".equals(str)) {
            int borderThickness = UiUtils.dpToPx(activity, 4);
            mAvatarView.setAnimating(false);
            mAvatarView.setBorderThickness(borderThickness / 2);
            mAvatarView.setHighlightedBorderThickness(borderThickness);
            mAvatarView.setBorderColor(activity.getResources().getColor(R.color.yellow));
            mAvatarView.setBorderColorEnd(activity.getResources().getColor(R.color.material_red_500));
            mAvatarView.setHighlightBorderColor(activity.getResources().getColor(R.color.babyBlueColor));
            mAvatarView.setHighlightBorderColorEnd(activity.getResources().getColor(R.color.grassColor));
            mAvatarView.setDistanceToBorder(0);
            if (!gameBroadcastController.isJBlockGame() && !gameBroadcastController.isCandyGame()) {
                mAvatarView.setNumberOfArches(5);
                mAvatarView.setTotalArchesDegreeArea(80.0F);
            } else {
                // Arc length shows the progress, at least a quarter circle.
                int degrees;
                if (gameBroadcastController.isJBlockGame() && (rankEntry instanceof Board)) {
                    RankEntry board = (Board) rankEntry;
                    BoardSettings boardSettings = (BoardSettings) getCurrentRound();
                    // For JBlock the arc covers total/rows of a full turn in integer math, with at
                    // least 90 degrees. For example, total 3 of 8 rows gives 1080/8=135, and total
                    // 1 gives 45, which is raised to 90.
                    degrees = board.total * 360 / boardSettings.rows;
                    if (degrees < 90) {
                        degrees = 90;
                    }
                } else if (!gameBroadcastController.isCandyGame() || !(rankEntry instanceof LevelProgress)) {
                    degrees = 0;
                } else {
                    LevelProgress levelProgress = (LevelProgress) rankEntry;
                    BoardSnapshot boardSnapshot = (BoardSnapshot) getCurrentRound();
                    // For Candy the arc is score/moveCount of a full turn, rounded; Math.max keeps
                    // the divisor at least 1 when there are no moves. For example, score 5 of 20
                    // moves gives 90.
                    degrees = Math.round(levelProgress.score * 360.0F / Math.max(1, boardSnapshot.selection.moveCount));
                    if (degrees < 90) {
                        degrees = 90;
                    }
                }
                mAvatarView.setTotalArchesDegreeArea(degrees);
                // About one arch per 16 degrees: 90 gives 5 and 360 gives 22. An entry that is
                // neither a Board nor LevelProgress gets 0 degrees and no arches.
                mAvatarView.setNumberOfArches(degrees / 16);
                updateReplyBackground(personView, rankEntry);
            }
            replyContainer.setVisibility(View.VISIBLE);
            replyView.setVisibility(View.VISIBLE);
            layoutParamsWrap.topMargin = UiUtils.dpToPx(activity, 5);
            // From here the shared final steps show and bind the avatar instead of the plain
            // image.
            drawableView = mAvatarView;
        } else if ("3".equals(str)) {
            // In strip "3", rank 1 gets the winner ring and 10dp of extra wrapper width, and other
            // ranks get the wheat ring and 5dp. Points are shown as "+n".
            if (rankEntry.rank == 1) {
                asset = activity.getDrawable(R.drawable.icon_winner_circle);
            } else {
                asset = activity.getDrawable(R.drawable.icon_wheat_circle);
            }
            imgParent.setBackground(asset);
            imgParent.getLayoutParams().width += rankEntry.rank == 1 ? UiUtils.dpToPx(activity, 10) : UiUtils.dpToPx(activity, 5);
            diamondTextView.setText("+" + String.valueOf(rankEntry.points));
            // The winner gets a radial menu of seven reaction emojis opened around bravoContainer.
            // Menu order differs from variable order, because love is added before laugh and cry
            // before fear. The listener indices 0 to 6 follow the subActionButton variables, not
            // menu positions. Each listener gets the presenter and container to send a reaction
            // and dismiss the menu.
            if (rankEntry.rank == 1) {
                // The winner gets a radial menu of reaction emojis.
                int buttonSize = activity.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size);
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, 51);
                ImageView bravoAngry = new ImageView(activity);
                bravoAngry.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_angry));
                ImageView bravoShocked = new ImageView(activity);
                bravoShocked.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_shocked));
                ImageView bravoClapping = new ImageView(activity);
                bravoClapping.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_clapping));
                ImageView bravoLaugh = new ImageView(activity);
                bravoLaugh.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_laughemoji));
                ImageView bravoLove = new ImageView(activity);
                bravoLove.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_loveheart));
                ImageView bravoFear = new ImageView(activity);
                bravoFear.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_fearemoji));
                ImageView bravoCry = new ImageView(activity);
                bravoCry.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_cryemoji));
                SubActionButton subActionButton = new SubActionButton(activity, buttonParams, bravoAngry);
                SubActionButton subActionButton2 = new SubActionButton(activity, buttonParams, bravoShocked);
                SubActionButton subActionButton3 = new SubActionButton(activity, buttonParams, bravoClapping);
                SubActionButton subActionButton4 = new SubActionButton(activity, buttonParams, bravoLaugh);
                SubActionButton subActionButton5 = new SubActionButton(activity, buttonParams, bravoLove);
                SubActionButton subActionButton6 = new SubActionButton(activity, buttonParams, bravoFear);
                SubActionButton subActionButton7 = new SubActionButton(activity, buttonParams, bravoCry);
                int itemSize = UiUtils.dpToPx(activity, 40);
                int menuRadius = UiUtils.dpToPx(activity, 48);
                RadialMenu radialMenu = new RadialMenu(activity);
                radialMenu.addItem(subActionButton, itemSize, itemSize);
                radialMenu.addItem(subActionButton2, itemSize, itemSize);
                radialMenu.addItem(subActionButton3, itemSize, itemSize);
                radialMenu.addItem(subActionButton5, itemSize, itemSize);
                radialMenu.addItem(subActionButton4, itemSize, itemSize);
                radialMenu.addItem(subActionButton7, itemSize, itemSize);
                radialMenu.addItem(subActionButton6, itemSize, itemSize);
                radialMenu.animator = new ViewMoreIndicator((com.mobile.eris.activity.BaseActivity) activity, bravoContainer);
                radialMenu.startAngle = 260;
                radialMenu.sweepAngle = 570;
                radialMenu.radius = menuRadius;
                radialMenu.parentView = bravoContainer;
                MenuPresenter menuPresenter = radialMenu.open();
                menuPresenter.listener = new ActionDispatcher(this, 27, menuPresenter, false);
                subActionButton.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 0));
                subActionButton2.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 1));
                subActionButton3.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 2));
                subActionButton4.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 3));
                subActionButton5.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 4));
                subActionButton6.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 5));
                subActionButton7.setOnClickListener(new OverlayEmojiClickListener(this, menuPresenter, bravoContainer, 6));
                bravoContainer.setVisibility(View.VISIBLE);
                try {
                    View bravoFrame = bravoContainer.findViewById(R.id.broadcast_game_bravo_frame);
                    // Posted to the frame's queue so UiTask runs after the bravo frame is laid
                    // out. Errors are reported without stopping the row from being built.
                    bravoFrame.post(new UiTask(2, bravoShineView, this, bravoFrame));
                } catch (Exception ex) {
                    ErrorReporter.instance.e(ex, true);
                }
                imgCrown.setVisibility(View.VISIBLE);
            } else if (rankEntry.rank > 1) {
                // INVISIBLE keeps the crown's space, so rows without a crown stay aligned with the
                // winner's. A rank of 0 or below leaves it GONE.
                imgCrown.setVisibility(View.INVISIBLE);
            }
            if (gameBroadcastController.isJBlockGame() || gameBroadcastController.isCandyGame()) {
                replyView.setText(String.valueOf(rankEntry.reward));
                replyView.setBackground(activity.getDrawable(R.drawable.rounded_background_border1));
                ((RelativeLayout.LayoutParams) replyContainer.getLayoutParams()).topMargin = UiUtils.dpToPx(activity, 6);
                replyView.setVisibility(View.VISIBLE);
                replyContainer.setVisibility(View.VISIBLE);
            }
            // Shows the round's baseScore minus the absolute distance, in seconds. For example,
            // baseScore 30 and distance -12 give "18s".
            memberTimeView.setText((getCurrentRound().baseScore - Math.abs(rankEntry.distance)) + "s");
            diamondContainer.setVisibility(View.VISIBLE);
            diamondTextView.setVisibility(View.VISIBLE);
            memberTimeView.setVisibility(View.VISIBLE);
        } else if ("0".equals(str)) {
            diamondTextView.setText("+" + String.valueOf(rankEntry.points));
            imgParent.setBackground(activity.getDrawable(R.drawable.icon_game_winners_circle));
            layoutParamsWrap.bottomMargin = UiUtils.dpToPx(activity, 5);
            int padding = UiUtils.dpToPx(activity, 3);
            int parentSize = UiUtils.dpToPx(activity, 37);
            int imageSize = UiUtils.dpToPx(activity, 34);
            imgParent.setPadding(padding, padding, padding, padding);
            imgParent.getLayoutParams().width = parentSize;
            imgParent.getLayoutParams().height = parentSize;
            drawableView.getLayoutParams().width = imageSize;
            drawableView.getLayoutParams().height = imageSize;
            imgParent.setLayoutParams(imgParent.getLayoutParams());
            winnerOrderView.setVisibility(View.VISIBLE);
            diamondContainer.setVisibility(View.VISIBLE);
            diamondTextView.setVisibility(View.VISIBLE);
            trophyView.setVisibility(View.VISIBLE);
        } else {
            // With a null key the image is width pixels square and its parent is width plus 3dp,
            // with 3dp padding.
            if (str == null) {
                int padding = UiUtils.dpToPx(activity, 3);
                imgParent.setPadding(padding, padding, padding, padding);
                imgParent.getLayoutParams().width = width + padding;
                imgParent.getLayoutParams().height = width + padding;
                drawableView.getLayoutParams().width = width;
                drawableView.getLayoutParams().height = width;
            }
        }
        drawableView.setVisibility(View.VISIBLE);
        imgParent.setVisibility(View.VISIBLE);
        imgWrapper.setVisibility(View.VISIBLE);
        gameBroadcastController.currentGame.bindWord(drawableView, rankEntry.account);
        personView.setLayoutParams(layoutParamsWrap);
        personView.setTag(rankEntry);
        personView.setOnClickListener(new ClickDispatcher(this, rankEntry, 22));
        return personView;
    }

    /**
     * Builds an unattached scroll container sized by rect and placed at its top-left corner with
     * setX and setY. Vertical containers use ScrollView and the others HorizontalScrollView. Strip
     * "3" gets a plain LinearLayout sized exactly to the rectangle on the board background. The
     * others get a ResizingLinearLayout capped at the rectangle height, and "2" is also pinned to
     * the parent bottom with a 55dp margin.
     */
    public FrameLayout createStreamLayout(Rect rect, String str, boolean vertical) {
        FrameLayout scrollView;
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        AppCompatActivity appCompatActivity = this.activity;
        if (vertical) {
            scrollView = new ScrollView(appCompatActivity);
        } else {
            scrollView = new HorizontalScrollView(appCompatActivity);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout;
        if ("3".equals(str)) {
            contentLayout = new LinearLayout(appCompatActivity);
            scrollView.setBackground(appCompatActivity.getDrawable(R.drawable.icon_jblock_board));
            layoutParams2.width = width;
            layoutParams2.height = height;
            layoutParams.topMargin = UiUtils.dpToPx(appCompatActivity, 12);
            layoutParams.leftMargin = UiUtils.dpToPx(appCompatActivity, 30);
        } else {
            ResizingLinearLayout resizingLinearLayout = new ResizingLinearLayout(appCompatActivity);
            contentLayout = resizingLinearLayout;
            resizingLinearLayout.maxHeight = height;
            if ("2".equals(str)) {
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams2.bottomMargin = UiUtils.dpToPx(appCompatActivity, 55);
            } else if ("1".equals(str)) {
            }
        }
        if (vertical) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else if ("3".equals(str)) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        // 1 and 0 are LinearLayout.VERTICAL and HORIZONTAL.
        contentLayout.setOrientation(vertical ? 1 : 0);
        LayoutTransition layoutTransition = new LayoutTransition();
        // Type 4 is LayoutTransition.CHANGING, which is off by default. Enabling it animates
        // sibling moves when rows are added or removed. For "2" it is set on the scroll view, and
        // otherwise on the content row.
        layoutTransition.enableTransitionType(4);
        if ("2".equals(str)) {
            scrollView.setLayoutTransition(layoutTransition);
        } else {
            contentLayout.setLayoutTransition(layoutTransition);
        }
        contentLayout.setLayoutParams(layoutParams);
        scrollView.setLayoutParams(layoutParams2);
        scrollView.addView(contentLayout);
        scrollView.setX((float) rect.left);
        scrollView.setY((float) rect.top);
        return scrollView;
    }

    /**
     * Hides the round's time label and refreshes every row's reward text. The reward is computed
     * first, by the bonus rule for JBlock or the diamond rule for Candy, and then read from the
     * entry. The reply view and its parent are made visible. A DispatchRunnable of kind 21 is
     * posted, the same one renderPersons posts after filling "2".
     */
    public void updateReplyCountsOnStream() {
        FrameLayout findStreamLayout = findStreamLayout("2");
        if (findStreamLayout != null && findStreamLayout.getChildCount() > 0) {
            LinearLayout linearLayout = (LinearLayout) findStreamLayout.getChildAt(0);
            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                View childAt = linearLayout.getChildAt(index);
                if (isTimeView(childAt)) {
                    childAt.setVisibility(View.GONE);
                } else {
                    View findViewById = childAt.findViewById(R.id.broadcast_game_person_reply);
                    if (findViewById != null) {
                        RankEntry rankEntry = (RankEntry) childAt.getTag();
                        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
                        if (gameBroadcastController.isJBlockGame()) {
                            gameBroadcastController.currentGame.cache.computeBonusReward(rankEntry);
                        } else if (gameBroadcastController.isCandyGame()) {
                            gameBroadcastController.currentGame.cache.computeDiamondReward(rankEntry);
                        }
                        ((TextView) findViewById).setText(String.valueOf(rankEntry.reward));
                        findViewById.setVisibility(View.VISIBLE);
                        ((ViewGroup) findViewById.getParent()).setVisibility(View.VISIBLE);
                    }
                }
            }
            findStreamLayout.post(new DispatchRunnable(this, findStreamLayout, 21));
        }
    }

    /**
     * Only runs while isOnlyOtherGameActive holds. Rows are matched to the list by mode. Mode 2
     * always adds a new view. Mode 1 adds only when neither the same entry nor the same user is
     * shown. Mode 0 adds unless the exact entry is shown, so a changed entry for a shown user gets
     * a second view. removeStaleEntries keeps the old one because the user id still matches.
     * Errors are reported.
     */
    public void renderPersons(List list, String str, Rect rect, boolean vertical, boolean isTimerVisible, int mode) {
        try {
            if (((GameBroadcastController) this.game).isOnlyOtherGameActive()) {
                if (!this.overlaysReady) {
                    // All four containers are created together on first use, so later key lookups
                    // find them.
                    createStreamLayouts();
                    this.overlaysReady = true;
                }
                FrameLayout findStreamLayout = findStreamLayout(str);
                // A key that is missing, for example after removeStreamLayouts, is rebuilt from
                // the given rectangle.
                if (findStreamLayout == null) {
                    findStreamLayout = createStreamLayout(rect, str, vertical);
                    addStreamLayout(findStreamLayout, str);
                }
                findStreamLayout.setVisibility(View.VISIBLE);
                // A null or empty list clears the row, including any time label, and hides the
                // container.
                if (list == null || list.size() <= 0) {
                    ((LinearLayout) findStreamLayout.getChildAt(0)).removeAllViews();
                    findStreamLayout.setVisibility(View.GONE);
                    return;
                }
                removeStaleEntries(findStreamLayout, list);
                LinearLayout linearLayout = (LinearLayout) findStreamLayout.getChildAt(0);
                // The time label appears only in round "2", and only while the round is not active
                // and has a positive bonus amount.
                if (str.equals("2") && !getCurrentRound().active && getCurrentRound().bonusAmount > 0) {
                    addTimeView(linearLayout);
                }
                Iterator it = list.iterator();
                int position = 0;
                while (it.hasNext()) {
                    RankEntry rankEntry = (RankEntry) it.next();
                    // 1: the same entry is shown, 2: the same user is shown, 3: not shown.
                    int personViewType;
                    boolean addNew;
                    if (mode != 2) {
                        LinearLayout linearLayout2 = (LinearLayout) findStreamLayout.getChildAt(0);
                        int childIndex = 0;
                        while (true) {
                            if (childIndex >= linearLayout2.getChildCount()) {
                                personViewType = 3;
                                break;
                            }
                            View childAt = linearLayout2.getChildAt(childIndex);
                            if (!isTimeView(childAt)) {
                                RankEntry rankEntry2 = (RankEntry) childAt.getTag();
                                if (rankEntry.equals(rankEntry2)) {
                                    personViewType = 1;
                                    break;
                                }
                                if (rankEntry.account.getUserId().equals(rankEntry2.account.getUserId())) {
                                    personViewType = 2;
                                    break;
                                }
                            }
                            childIndex++;
                        }
                        if (mode == 1 && (personViewType == 1 || personViewType == 2) || mode == 0 && personViewType == 1) {
                            addNew = false;
                        } else {
                            addNew = true;
                        }
                    } else {
                        personViewType = -1;
                        addNew = true;
                    }
                    if (addNew) {
                        View personView = createPersonView(str, rankEntry, 0);
                        if (str.equals("3")) {
                            // In strip "3", a hidden call keeps the rows INVISIBLE so they hold
                            // their space, with the diamond count hidden too. A shown rank-1 entry
                            // starts the rotation timer.
                            personView.setVisibility(isTimerVisible ? View.INVISIBLE : View.VISIBLE);
                            if (isTimerVisible) {
                                personView.findViewById(R.id.broadcast_game_diamondcount).setVisibility(View.INVISIBLE);
                            } else if (rankEntry.rank == 1) {
                                startTimer();
                            }
                        }
                        // Each new view goes in at index 0, ahead of any time label, so new rows
                        // reverse the list order. For example, new entries A, B and C end up as C,
                        // B, A.
                        linearLayout.addView(personView, 0);
                        if (str.equals("2")) {
                            // A new round entry badges the same user in column "1" and plays the
                            // shared entry animation.
                            showPersonBadge(rankEntry);
                            personView.startAnimation((Animation) this.animation);
                        } else if (str.equals("1") && position == 0) {
                            animateAvatarBorder(personView);
                        }
                    } else if (personViewType >= 0 && (str.equals("1") || str.equals("2"))) {
                        View personView = findPersonView(findStreamLayout, rankEntry, personViewType);
                        if (personView != null) {
                            if (str.equals("1")) {
                                updateReplyBackground(personView, rankEntry);
                                // The first list item is moved to the top by removing and
                                // re-adding it at index 0. A DispatchRunnable of kind 22 is then
                                // posted for it.
                                if (position == 0) {
                                    linearLayout.removeView(personView);
                                    linearLayout.addView(personView, 0);
                                    personView.post(new DispatchRunnable(this, personView, 22));
                                }
                            } else if (str.equals("2")) {
                                // In round "2" the existing row is retagged so later clicks and
                                // toggles use the newer entry.
                                personView.setTag(rankEntry);
                            }
                        }
                    }
                    position++;
                }
                // After the loop, "2" posts a DispatchRunnable of kind 21. "0" numbers its rows 1
                // to n by child order. "1" recomputes its rank circles. Both "0" and "1" then
                // reset the row cap to the rectangle height. "3" gets nothing more here.
                if (!str.equals("0") && !str.equals("1")) {
                    if (str.equals("2")) {
                        findStreamLayout.post(new DispatchRunnable(this, findStreamLayout, 21));
                        return;
                    }
                } else {
                    if (str.equals("0")) {
                        int index = 0;
                        while (index < linearLayout.getChildCount()) {
                            ((TextView) linearLayout.getChildAt(index).findViewById(R.id.broadcast_game_winner_order)).setText(String.valueOf(index + 1));
                            index++;
                        }
                    } else if (str.equals("1")) {
                        updateCircleNumbers(linearLayout, list);
                    }
                    if (linearLayout instanceof ResizingLinearLayout) {
                        ((ResizingLinearLayout) linearLayout).maxHeight = rect.bottom - rect.top;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorReporter.instance.e(ex, true);
        }
    }

    /**
     * JBlock and Candy rounds match rows by user (mode 1), and other games by exact entry (mode
     * 0).
     */
    public synchronized void renderRound(ArrayList arrayList) {
        renderPersons(arrayList, "2", getPanelRect(), true, false, (((GameBroadcastController) this.game).isJBlockGame() || ((GameBroadcastController) this.game).isCandyGame()) ? 1 : 0);
    }

    /**
     * The hidden flag becomes renderPersons' timer flag for strip "3". A RunnableTask of kind 0 is
     * posted on the strip. A task of kind 1 is posted on the winner row only when the winners are
     * shown and the list is non-empty.
     */
    public synchronized void renderWinners(ArrayList arrayList, boolean hidden) {
        renderPersons(arrayList, "3", getContainerRect(0), false, hidden, 1);
        View findStreamLayout = findStreamLayout("3");
        if (findStreamLayout != null) {
            findStreamLayout.post(new RunnableTask(this, 0));
        }
        if (!hidden && arrayList != null && arrayList.size() > 0) {
            getWinnerRow().post(new RunnableTask(this, 1));
        }
    }

    /**
     * Shows up to the first 10 entries of the shared leaderboard in column "0", only while the
     * current game's stats are active. subList is a view backed by the leaderboard list.
     */
    public synchronized void showTopScores() {
        if (((GameBroadcastController) this.game).currentGame.getStats().active) {
            ArrayList arrayList = PuzzleQueueManager.leaderboard;
            int size = arrayList.size();
            if (size > 10) {
                size = 10;
            }
            renderList(arrayList.subList(0, size), "0");
        }
    }

    /**
     * Columns "0" and "1" share a screen area, so the other one is hidden first. Rows use mode 1
     * and the matching rectangle. Once the column is laid out, a DispatchRunnable of kind 23 runs
     * with the same list.
     */
    public void renderList(List list, String str) {
        View findStreamLayout = findStreamLayout(str.equals("0") ? "1" : "0");
        if (findStreamLayout != null) {
            findStreamLayout.setVisibility(View.GONE);
        }
        renderPersons(list, str, str.equals("0") ? getBoardRect() : getRightRect(), true, false, 1);
        View findStreamLayout2 = findStreamLayout(str);
        if (findStreamLayout2 != null) {
            findStreamLayout2.post(new DispatchRunnable(this, list, 23));
        }
    }

    /**
     * While the bottom-right bar is visible and the keyboard is hidden, the columns end at that
     * bar's screen y. Otherwise they end at the game view's bottom edge, taken as its top plus its
     * height.
     */
    public int getBottomY() {
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = this.activity;
        View findViewById = liveVideoBroadcastActivity.findViewById(R.id.broadcast_bottom_right_layout);
        if (findViewById.getVisibility() == View.VISIBLE && !liveVideoBroadcastActivity.isKeyboardVisible()) {
            return UiUtils.getScreenPosition(findViewById).y;
        }
        GameBroadcastController gameBroadcastController = (GameBroadcastController) this.game;
        return gameBroadcastController.currentGame.gameView.getTop() + gameBroadcastController.currentGame.gameView.getHeight();
    }

    /**
     * Asks the game handler each time instead of caching, so callers always see the current
     * round's data.
     */
    public BaseRequest getCurrentRound() {
        return ((GameBroadcastController) this.game).gameHandler.getGameData();
    }

    /**
     * The stream view lookup is cached on the game panel after the first call.
     */
    public ViewGroup getStreamView() {
        WordGamePanel panel = ((GameBroadcastController) this.game).currentGame;
        if (panel.gameContainer == null) {
            panel.gameContainer = (ViewGroup) panel.activity.findViewById(R.id.broadcast_stream_view);
        }
        return panel.gameContainer;
    }

    /**
     * The round column starts 90dp left of screenPoint.x, is 45dp wide, and runs from y=0 to 55dp
     * above screenPoint.y. Example at 3x with point (1080, 1800): left=810, right=945 and
     * bottom=1635.
     */
    public Rect getPanelRect() {
        Rect rect = new Rect();
        Point point = (Point) this.screenPoint;
        rect.left = point.x - UiUtils.dpToPx(this.activity, 90);
        rect.right = rect.left + UiUtils.dpToPx(this.activity, 45);
        rect.top = 0;
        rect.bottom = point.y - UiUtils.dpToPx(this.activity, 55);
        return rect;
    }

    /**
     * Returns the content row of strip "3", or null when the strip does not exist or has no child.
     */
    public LinearLayout getWinnerRow() {
        LinearLayout linearLayout;
        FrameLayout findStreamLayout = findStreamLayout("3");
        if (findStreamLayout != null && findStreamLayout.getChildCount() > 0) {
            linearLayout = (LinearLayout) findStreamLayout.getChildAt(0);
        } else {
            linearLayout = null;
        }
        return linearLayout;
    }
}
