/*
 * Runs a live-broadcast guessing round in which viewers' answers are scored against a hidden word
 * or, when gameMode.loaded is set, against an emoji picture puzzle handled by EmojiPuzzle. Shared
 * state sits in gameState: the solution in input, the masked display string in answer, the
 * per-letter lists letters and maskedLetters, the answer history and the letter purchases. Waiting
 * answers sit in waitingQueue and are taken from index 0 by advanceTurn or nextFromQueue.
 * processAnswer then scores each one, records it with addToHistory and shows it through
 * addAnswerView and refreshQueue. Letters open through autoRevealLetter, revealLetter and
 * syncLetters, handleBuy marks bought letters, and endGame stops both timers, reveals whatever is
 * left and clears both queues.
 */
package app.broadcast.game;

import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastPanel;
import app.broadcast.FaceCallback;
import app.base2.SessionState;
import app.story.PositionRunnable;
import app.story.TaskCallback;
import app.ui.ActionClickListener2;
import app.ui.AnimationUpdater;
import app.ui.VisibilityRestorer;
import app.payout.NoOpCallback;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.RegexPatterns;

import app.call.MediaViewHolder;
import app.call.ResultCallback;
import app.call.SortComparator;
import animation.reaction.BroadcastEffects;
import animation.reaction.ReactionClickListener;
import listeners.AvatarImageListener;
import observers.BuyerImageListener;
import radialmenu.MenuPresenter;
import radialmenu.RadialMenu;
import radialmenu.SubActionButton;
import helpers.ValueUtils;
import tooltip.BannerPlacement;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.WordAnimatorListener;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;
import com.mobile.eris.profile.DialogDismissListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Concrete subclasses supply sendBravo and onQueueItem. showImageOverlay casts this object to
 * WordGameController, so that call only works on instances of that type. The listener, callback
 * and runnable objects built here all receive this game as their first argument.
 */
public abstract class BroadcastWordGame {
    public BroadcastPanel controller;
    public AudioManager audioManager;
    public Handler handler;
    public LiveVideoBroadcastActivity activity;
    public boolean microphoneOn;
    public boolean soundEnabled;
    public int pendingCount;
    /**
     * Despite the Stack type it is used first in, first out: advanceTurn and nextFromQueue take
     * element 0, the oldest one. refreshQueue draws one card per element, and endGame clears it.
     */
    public Stack waitingQueue;
    /**
     * In puzzle mode these entries wait here until advanceTurn hands each one, in order, to
     * gameMode.addAnswerRow and empties the stack; endGame drops any that are left.
     */
    public Stack pendingAnswers;

    /**
     * Holds one entry per person, kept by addWinner with summed points and re-sorted after each
     * add. refreshWinners draws it, and layoutPanel widens the game view's right margin while it
     * is non-empty.
     */
    public ArrayList winners;
    public RelativeLayout rootLayout;
    public AlertDialog confirmDialog;
    public TextView scoreView;
    public TextView hintView;
    public TextView countView;
    /**
     * Each letter cell is a TextView whose tag is its letter index as a string, such as "3".
     * revealLetterAt, refreshBoughtLetters and handleBuy find cells by comparing
     * String.valueOf(index) with that tag.
     */
    public FlexboxLayout letterLayout;
    public RelativeLayout slotLayout;
    public int[] positions;
    public boolean ended;
    public boolean animating;
    /**
     * Set when advanceTurn starts scoring a waiting answer, and cleared by nextFromQueue once the
     * queue has run dry.
     */
    public boolean dequeuing;
    public String status;
    /**
     * Built lazily by refreshQueue. Its single child is a vertical LinearLayout holding one card
     * per waiting answer, and refreshQueue detaches it from the animation layer when there is
     * nothing to show.
     */
    public ScrollView queueScroll;
    /**
     * Passed to AvatarImageListener by showImageOverlay, and cleared when a rank-0 winner card
     * opens its bravo menu.
     */
    public ArrayList animationQueue;
    public CallbackTask settingsHolder;
    public GameState gameState;
    public EmojiPuzzle gameMode;
    public Point screenSize;
    public com.mobile.eris.custom.FilterDialog bannerView;
    /**
     * Only key 0 is used: it holds the countdown label made by addWaitTimeView, which
     * resetWaitTimeView removes again.
     */
    public HashMap waitTimeViews;
    /**
     * Sound players are addressed by integer tags: playSound is called with 9992 for the end
     * sound, 9993 for an opened letter and 9997 for a bought one. cancelMessages releases tags
     * 9991 to 9997.
     */
    public MediaViewHolder messageManager;

    /**
     * Created by startTurnTimer to run for secondsLeft seconds. cancelTurnTimer stops it but keeps
     * the reference.
     */
    public WordGameTimer turnTimer;
    /**
     * cancelPauseTimer stops it and sets it to null, so a second cancel does nothing.
     */
    public WordGameTimer pauseTimer;
    public int counter;
    public static long lastWarningTime = 0;
    /** The last game or round number handed out; GameState ids and the host's rounds count on. */
    public static long timestamp = 0;
    /**
     * Wall-clock milliseconds taken when startTurnTimer starts the turn timer.
     */
    public Long turnStartTime;
    /**
     * Set by every playSound call and read by restoreMicrophone, which clears it once ten seconds
     * have passed.
     */
    public Long muteStartTime;

    /**
     * The handler posts to the main looper. The screen size is read once here and reused by
     * refreshQueue to place the queue column. The microphone flag passed in sets the sound volume,
     * the blocked-letter tooltip and the winners-column padding, and it gates restoreMicrophone.
     */
    public BroadcastWordGame(BroadcastPanel controller, boolean microphoneOn) {
        this.controller = controller;
        this.microphoneOn = microphoneOn;
        this.activity = controller.activity;
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        this.waitingQueue = new Stack();
        this.pendingAnswers = new Stack();
        this.winners = new ArrayList();
        this.animationQueue = new ArrayList();
        this.waitTimeViews = new HashMap();
        this.messageManager = new MediaViewHolder();
        this.screenSize = AppUtils.getScreenSize(activity);
        // the colours a letter cell flashes through while its letter is revealed (AnimationUpdater kind 4)
        this.positions = new int[]{R.color.material_red_600, R.color.material_green_600, R.color.material_cyan_400,
                R.color.material_deep_orange_500, R.color.material_purple_accent_200};
    }

    /**
     * Called by onEmojiSelected with the emoji text of the pressed bravo button, at most three
     * times per tagged view.
     */
    public abstract void sendBravo(String text);
    public abstract void onQueueItem(QuestionEntry entry, int point);

    /**
     * Builds the small circular avatar URL from the stored base URL and the sender's file id,
     * avatar id, person id and sex. It then asks the image loader of the MainActivity kept as the
     * CallbackTask singleton's payload to fill imageView. The payload must be a MainActivity, or
     * the cast throws ClassCastException. showImageOverlay and handleBuy build the same URL
     * inline.
     */
    public static void loadAvatar(ImageView imageView, ChatMessage2 chatMessage2) {
        String downloadUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + chatMessage2.getFileId() + "&avatarId=" +
                chatMessage2.getAvatarId() + "&personId=" + chatMessage2.getPersonId() + "&sex=" +
                chatMessage2.getSex() + "&smallImage=true&circle=true";

        MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
        ((ImageLoader) activity.services.imageLoader).load(downloadUrl, imageView, "circle");
    }

    /**
     * Keeps the length and the spaces of value, so word breaks stay visible: "ab c" becomes "**
     * *". A null value returns null.
     */
    public static String maskText(String value) {

        String result = value;

        if (value != null) {

            // Replace every character except spaces with '*'.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                char chr = value.charAt(i);
                if (chr != ' ') {
                    buffer.append('*');
                } else {
                    buffer.append(chr);
                }
            }

            result = buffer.toString();
        }

        return result;
    }

    /**
     * Turns the per-letter mask back into one string that is as long as all letters joined
     * together, which buildMaskedLetters relies on when it slices the string again. With letters
     * ["a","bc","d"] and maskedLetters ["a","*","d"], the result is "a**d". letters must have at
     * least as many elements as maskedLetters.
     */
    public static String joinMasked(ArrayList letters, ArrayList maskedLetters) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < maskedLetters.size(); i++) {
            String part = (String) maskedLetters.get(i);
            if (part.equals(String.valueOf('*'))) {
                // A hidden letter becomes as many '*' as it has characters.
                String letter = (String) letters.get(i);
                for (int k = 0; k < letter.length(); k++) {
                    buffer.append('*');
                }
            } else {
                buffer.append(part);
            }
        }
        return buffer.toString();
    }

    /**
     * Flies a black cross over the newest member card, which is the first child of the members row
     * because addMemberView inserts at index 0. The cross is half the screen width, centred in the
     * shared animation layer, and added at index 0 so it sits below overlays already there.
     * PositionRunnable is posted so it runs after the cross is laid out, and it receives
     * TaskCallback kind 9 with the entry. Nothing happens while rootLayout is null or when the
     * effects activity is not a LiveVideoBroadcastActivity.
     */
    public static void showCrossAnimation(BroadcastWordGame game, QuestionEntry entry) {
        View root = game.rootLayout;
        if (root != null) {
            View child = ((LinearLayout) root.findViewById(R.id.broadcast_wordgame_members_layout)).getChildAt(0);
            BroadcastEffects effects = game.controller.effects;
            TaskCallback callback = new TaskCallback(game, 9, child, entry);
            BaseActivity effectActivity = effects.activity;
            try {
                if (effectActivity instanceof LiveVideoBroadcastActivity) {
                    RelativeLayout layout = effectActivity.findViewById(R.id.broadcast_gif_animation_view);
                    ImageView crossView = new ImageView(effectActivity);
                    // The "wordgame" tag under the broadcast_wordgame_view key marks overlays that
                    // belong to this game. showImageOverlay, refreshQueue and handleBuy set the
                    // same tag on their own overlays.
                    crossView.setTag(R.layout.broadcast_wordgame_view, "wordgame");
                    crossView.setImageDrawable(effectActivity.getDrawable(R.drawable.icon_cross_black));
                    int size = AppUtils.getScreenSize(effectActivity).x / 2;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    crossView.setLayoutParams(params);
                    layout.addView(crossView, 0);
                    crossView.post(new PositionRunnable(effects, child, crossView, layout, callback));
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * Shows a popup with the guessed text, anchored under the members row. In letter mode the text
     * is coloured by colorizeAnswer and paired with similarityPercent; in puzzle mode the label
     * stays null and the similarity stays 0. The info counter is hidden while the popup shows, and
     * VisibilityRestorer puts back the visibility read before hiding it, so a counter that was
     * GONE stays GONE.
     */
    public static void showLetterPopup(BroadcastWordGame game, QuestionEntry entry){
        try {
            if(game.rootLayout != null){
                LinearLayout membersLayout = game.rootLayout.findViewById(R.id.broadcast_wordgame_members_layout);

                int[] memberCoord = new int[2];
                int[] buttonCoord = new int[2];

                LinearLayout view = game.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);
                membersLayout.getLocationOnScreen(memberCoord);
                view.getLocationOnScreen(buttonCoord);

                int similarity = 0;
                // x is the horizontal centre of the game view on screen, and y is the bottom edge
                // of the members row moved up 12dp. Example: with the row top at 300px, a row
                // height of 120px and density 3, y = 300 + 120 - 36 = 384.
                int x = buttonCoord[0] + (view.getMeasuredWidth() / 2);
                int y = memberCoord[1] + membersLayout.getMeasuredHeight() - AppUtils.dpToPx(game.activity, 12);

                SpannableString label;

                if(game.gameMode.loaded) {
                    label = null;
                } else {
                    label = game.colorizeAnswer(entry.name);
                    similarity = game.similarityPercent(entry);
                }

                final TextView countView = game.rootLayout.findViewById(R.id.broadcast_wordgame_info);
                final int visibility = countView.getVisibility();
                countView.setVisibility(View.INVISIBLE);

                game.controller.effects.showSimilarity(game.gameMode, entry.name, label, similarity, x, y, view.getMeasuredWidth(), buttonCoord, new VisibilityRestorer(countView, visibility, 1));
            }
        }catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Builds a vertical column with a diamond badge reading "+points" above a 50dp avatar of the
     * winner, horizontally centred and 20dp from the top. It hands the column to the effects
     * trophy animation anchored on the game view, and TaskCallback kind 8 carries the entry and
     * callback onward. rootLayout must be set, because the view layout is looked up on it without
     * a check.
     */
    public static void showWinnerTrophy(BroadcastWordGame game, QuestionEntry entry, ResultCallback callback) {
        LiveVideoBroadcastActivity activity = game.activity;
        ImageView faceImageView = new ImageView(activity);
        int avatarSize = AppUtils.dpToPx(activity, 50);

        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(activity, 20), 0, 0);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        parent.setLayoutParams(params);

        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(layoutParams);
        int padding = AppUtils.dpToPx(activity, 2);
        wrapper.setPadding(padding * 2, padding, padding * 2, padding);
        wrapper.setBackground(activity.getDrawable(R.drawable.rounded_corners_game_diamond));
        wrapper.setGravity(Gravity.CENTER);

        ImageView diamondIcon = new ImageView(activity);
        int diamondIconSize = AppUtils.dpToPx(activity, 20);
        diamondIcon.setLayoutParams(new LinearLayout.LayoutParams(diamondIconSize, diamondIconSize));
        diamondIcon.setImageDrawable(activity.getDrawable(R.drawable.icon_diamond_blue));

        View counterView = activity.getLayoutInflater().inflate(R.layout.broadcast_wordgame_diamond, null);
        TextView diamondText = counterView.findViewById(R.id.broadcast_wordgame_diamondcount);
        diamondText.setText("+" + String.valueOf(entry.points));
        diamondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        diamondText.setTypeface(null, Typeface.BOLD);
        diamondText.setVisibility(View.VISIBLE);

        wrapper.addView(diamondIcon);
        wrapper.addView(counterView);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        faceImageView.setLayoutParams(imageParams);
        // The margin is set after setLayoutParams, but the view holds this same params object, so
        // the 4dp top gap still applies at the next layout pass.
        imageParams.setMargins(0, AppUtils.dpToPx(activity, 4), 0, 0);
        loadAvatar(faceImageView, entry.player);

        parent.addView(wrapper);
        parent.addView(faceImageView);

        LinearLayout viewLayout = game.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);

        game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_winner_trophy, parent, new TaskCallback(game, 8, entry, callback));
    }

    /**
     * Animates a diamond reward out of the newest member card. It returns quietly when rootLayout
     * is null or the members row is empty, and it reports any exception instead of throwing it.
     * FaceCallback receives the computed share together with the label view and the caller's
     * callback.
     */
    public static void showDiamondReward(BroadcastWordGame game, QuestionEntry entry, ResultCallback callback) {
        try {
            if (game.rootLayout == null) return;

            View view = null;
            LinearLayout membersLayout = game.rootLayout.findViewById(R.id.broadcast_wordgame_members_layout);

            if(membersLayout.getChildCount() > 0) {
                view = membersLayout.getChildAt(0);
            }

            if (view == null) return;

            // The label shows entry.points, and the effect gets both that and the share from
            // calculateDiamonds.
            int diamonds = calculateDiamonds(entry.points);
            // Example: with a diamond percent of 30 and 250 points, the label reads "+250" while
            // the effect and FaceCallback get 75.
            TextView diamondView = view.findViewById(R.id.broadcast_wordgame_diamondcount);
            diamondView.setText("+" + String.valueOf(entry.points));

            Point position = AppUtils.getLocationOnScreen(diamondView);

            game.controller.effects.showWordgameDiamond(view, diamondView, entry.points, diamonds, position, new FaceCallback(game, entry, diamonds, diamondView, callback));

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Picks a failure emoji by entry.rank: ranks 1 to 4 use the four "failed" icons, rank 5 uses
     * the loser icon, and any other value shows nothing. The trophy animation runs with no overlay
     * view and with MultiCallbackListener kind 9.
     */
    public static void showEmojiReaction(BroadcastWordGame game, QuestionEntry entry){
        MultiCallbackListener callback = new MultiCallbackListener(game, 9);

        LinearLayout viewLayout = game.rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);

        int count = entry.rank;
        if (count == 1) {
            game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_emoji_failed1, null, callback);
        } else if (count == 2) {
            game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_emoji_failed2, null, callback);
        } else if (count == 3) {
            game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_emoji_failed3, null, callback);
        } else if (count == 4) {
            game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_emoji_failed4, null, callback);
        } else if (count == 5) {
            game.controller.effects.showWinnerTrophy(viewLayout, R.drawable.icon_emoji_looser, null, callback);
        }
    }

    /**
     * The tag count is read and written while holding the game's lock. Trace: with no tag it sends
     * and stores 1, at 1 it sends and stores 2, at 2 it sends and stores 3, and at 3 it sends
     * nothing. The presenter is dismissed on every tap, whether the tap was counted or not.
     * Because the count lives on the view passed in, callers that share one view share one count.
     */
    public static void onEmojiSelected(BroadcastWordGame game, MenuPresenter presenter, View view, String emoji) {
        synchronized (game) {
            try {
                // A button sends its emoji at most three times.
                if (view.getTag(R.id.broadcast_game_view) == null
                        || ((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 1
                        || ((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 2) {
                    if (view.getTag(R.id.broadcast_game_view) == null) {
                        view.setTag(R.id.broadcast_game_view, Integer.valueOf(1));
                    } else if (((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 1) {
                        view.setTag(R.id.broadcast_game_view, Integer.valueOf(2));
                    } else if (((Integer) view.getTag(R.id.broadcast_game_view)).intValue() == 2) {
                        view.setTag(R.id.broadcast_game_view, Integer.valueOf(3));
                    }
                    game.sendBravo(emoji);
                }
                presenter.dismiss(true);
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * Sends nothing until a game state exists. The message is the current diamond count followed
     * by an image path for the mode: 120 diamonds in letter mode give "120@/wordgame_gift.png". It
     * goes out through the request manager under the broadcast's id.
     */
    public static void sendGiftMessage(BroadcastWordGame game) {
        if (game.gameState != null) {
            String message = new StringBuilder().append(game.gameState.diamond)
                    .append(game.gameMode.loaded ? "@/puzzle_gift.png" : "@/wordgame_gift.png").toString();
            BroadcastChatController chatController = game.controller;
            chatController.requestManager.sendGiftCount(chatController.broadcast.getId(), null, message, 1, 4, null);
        }
    }

    /**
     * Splits the seconds into minutes and seconds and zero-pads the seconds: 605 gives 10 minutes
     * and 5 seconds, so "10:05". Minute values below ten go through ValueUtils.appendIntToString
     * with "0".
     */
    public static String formatTime(int secondsLeft) {

        int remainingMin = secondsLeft / 60;
        int remainingSec = secondsLeft - (60 * remainingMin);
        String minString;

        if (remainingMin < 10) {
            minString = ValueUtils.appendIntToString(remainingMin, "0");
        } else {
            minString = String.valueOf(remainingMin);
        }

        if (remainingSec < 10) {
            return minString + ":0" + remainingSec;
        }

        return minString + ":" + remainingSec;
    }

    /**
     * Returns the share of amount given by the session's diamond percent. percent times amount is
     * divided by 100 in integer arithmetic, which drops any remainder: 30 percent of 250 is 7500 /
     * 100 = 75. 10 percent of 5 is 50 / 100 = 0, which is lifted to 1. A percent of zero or below
     * gives 0.
     */
    public static int calculateDiamonds(int amount) {
        Integer percent = SessionState.DEFAULT.settings.getDiamondPercent();
        if (percent.intValue() > 0) {
            int round = Math.round(percent.intValue() * amount / 100);
            return round <= 0 ? 1 : round;
        }
        return 0;
    }

    /**
     * gameState.input holds the solution and gameState.answer the masked display string, so equal
     * values mean every letter has been opened. The game also counts as over with no state or with
     * finished set. The comparison here is case-sensitive.
     */
    public final boolean isGameOver() {
        return gameState == null ||
                gameState.finished ||
                gameState.input.equals(gameState.answer);
    }

    /**
     * Order matters. The timers stop first, revealRemaining shows the word before the result text,
     * and finished is set before refreshQueue so the queue is drawn for a finished game. On
     * failure the end sound plays and refreshQueue runs with remove=true, which writes each
     * waiting entry's answer onto its card. Puzzle mode also posts WordGameRefreshRunnable kind 1
     * after 300 ms. Both queues are cleared last.
     */
    public final void endGame(boolean success) {
        try {
            cancelTurnTimer();
            cancelPauseTimer();
            revealRemaining();

            showResultText(success);

            if (!success) {
                playSound("end", 9992);
            }

            gameState.finished = true;

            if (!success) {
                refreshQueue(false, true);
            }

            if (gameMode.loaded) {
                new Handler(Looper.getMainLooper()).postDelayed(new WordGameRefreshRunnable(this, 1), 300L);
            }

            waitingQueue.clear();
            pendingAnswers.clear();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Opens one random hidden letter. It returns false only when this opened the last letter and
     * ended the game through endGame(false); otherwise it returns true, also after an exception.
     * In puzzle mode a forced call returns true at once. A forced call respects maxOpenLetters,
     * while an unforced one opens a letter regardless of that limit.
     */
    public final boolean autoRevealLetter(boolean forced) {
        try {
            if (gameState == null) return false;
            if (gameMode != null && gameMode.loaded && forced) return true;

            // Opened letters equal non-space letters minus hidden ones. Example: 8 elements with
            // one space give 7 letters, and 4 hidden means 3 opened, so with maxOpenLetters at 3
            // canOpen is false.
            int letterCount = gameState.letters.size() - AppUtils.countOccurrences(" ", gameState.letters);
            int hidden = AppUtils.countOccurrences(String.valueOf('*'), gameState.maskedLetters);

            boolean canOpen = (letterCount - hidden) < gameState.maxOpenLetters;

            ImageView imageView = rootLayout.findViewById(R.id.broadcast_wordgame_openletter);

            // With the microphone on, the first time the limit is reached the open-letter icon
            // switches to the blocked image and a tooltip appears. The "text-blocked" tag stops
            // this from repeating.
            if (!canOpen && microphoneOn && imageView.getTag() == null) {
                imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_integrated_text_blocked));
                imageView.setTag("text-blocked");
                AppHelper.showTooltip(imageView, AppUtils.getString(R.string.broadcast_wordgame_diamond_manual_letter), BannerPlacement.TOP);
            }

            if (hidden > 0 && (canOpen || !forced)) {
                // index runs from 1 to hidden, and the loop stops at the index-th '*' cell. With
                // hidden 3 and index 2, it reveals the letter under the second masked cell.
                // revealLetter then opens every cell holding that same letter.
                Random rand = new Random();
                int index = rand.nextInt(hidden) + 1;
                int counter = 0;

                for (int i = 0; i < gameState.maskedLetters.size(); i++) {
                    if (((String) gameState.maskedLetters.get(i)).equals(String.valueOf('*'))) {
                        counter++;
                    }

                    if (counter == index) {
                        revealLetter((String) gameState.letters.get(i), true);
                        break;
                    }
                }

                // The sound plays whenever a letter was picked, forced or not.
                playSound("openletter", 9993);
            }

            // After the reveal, a case-insensitive match of solution and display string means the
            // word is complete, so the game ends with the failure result.
            if (gameState.input.equalsIgnoreCase(gameState.answer)) {
                endGame(false);
                return false;
            }
            return true;

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

        return true;
    }

    /**
     * Does nothing without a state. While the display string still differs from the solution, each
     * masked cell is revealed without the diamond charge; in puzzle mode each masked cell first
     * adds rows × columns answer indexes of -1. Afterwards answer equals input and maskedLetters
     * refers to the letters list itself, so both fields share one list from then on.
     */
    public final void revealRemaining() {
        if (gameState == null) return;

        boolean reveal = !gameState.input.equals(gameState.answer);

        if (reveal) {
            for (int i = 0; i < gameState.maskedLetters.size(); i++) {
                if (((String) gameState.maskedLetters.get(i)).equals(String.valueOf('*'))) {
                    if (gameMode.loaded) {
                        int all = EmojiPuzzle.rows * EmojiPuzzle.columns;
                        for (int m = 0; m < all; m++) {
                            gameMode.addAnswerIndex(-1);
                        }
                    }
                    revealLetterAt(i, (String) gameState.letters.get(i), false);
                }
            }
        }

        gameState.answer = gameState.input;
        gameState.maskedLetters = gameState.letters;
    }

    /**
     * Opens every position whose letter equals the given one exactly, then rebuilds answer with
     * joinMasked. Example: letters [b,a,n,a,n,a] and letter "a" open positions 1, 3 and 5, giving
     * "*a*a*a" if nothing else was open. In puzzle mode maskedLetters is left alone and each match
     * adds an answer index of -1 instead. animated is passed on as revealLetterAt's freeBonus
     * flag, which also decides the diamond charge.
     */
    public final void revealLetter(String letter, boolean animated) {
        if (gameState == null) return;

        for (int i = 0; i < gameState.letters.size(); i++) {
            if (((String) gameState.letters.get(i)).equals(letter)) {
                if (gameMode.loaded) {
                    gameMode.addAnswerIndex(-1);
                } else {
                    gameState.maskedLetters.set(i, letter);
                }
                revealLetterAt(i, letter, animated);
            }
        }

        gameState.answer = joinMasked(gameState.letters, gameState.maskedLetters);
    }

    /**
     * Asks for confirmation before opening the letter at index. In letter mode only a still-masked
     * cell gets a dialog; in puzzle mode any index does. OK hands the index to
     * OpenLetterClickListener, and Cancel closes through DialogDismissListener kind 6. An index
     * outside the list is caught and reported.
     */
    public final void confirmRevealLetter(int index) {
        try {
            boolean enabled = gameMode.loaded || ((String) gameState.maskedLetters.get(index)).equals(String.valueOf('*'));
            if (!enabled) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.general_confirmation));

            String message = gameMode.loaded ?
                    AppUtils.getString(R.string.broadcast_wordgame_puzzle_confirm_open_piece) :
                    AppUtils.getString(R.string.broadcast_wordgame_confirm_open_letter);

            builder.setMessage(message);
            builder.setPositiveButton(R.string.general_okay, new OpenLetterClickListener(this, index));
            builder.setNegativeButton(R.string.general_cancel, new DialogDismissListener(6));

            builder.create().show();

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Stays silent unless soundEnabled is set. The file is the app asset game/wordgame_<name>.mp3.
     * It plays at volume 0.2 while the microphone is on and with a null volume otherwise. Every
     * call restarts the ten-second window that restoreMicrophone checks. The tag names the player
     * slot that cancelMessages later releases.
     */
    public final void playSound(String soundName, Integer tag) {
        if (soundEnabled) {
            String url = ValueUtils.concatThree("asset:///game/wordgame_", soundName, ".mp3");
            Float volume = microphoneOn ? Float.valueOf(0.2f) : null;
            muteStartTime = DateUtils.currentTimeMillis();
            messageManager.playVideo(tag, url, volume, new PlayerStateListener(this, tag), null);
        }
    }

    /**
     * Removes the countdown label while it is still attached, then raises the queue column by
     * adding 25dp to its bottom margin. Each call adds another 25dp; refreshQueue sets the margins
     * again with setMargins the next time it draws the queue.
     */
    public final void resetWaitTimeView(){
        AppCompatActivity activity = this.activity;

        if (waitTimeViews.get(0) != null &&
                ((TextView) waitTimeViews.get(0)).getParent() != null) {

            RelativeLayout parent = activity.findViewById(R.id.broadcast_gif_animation_view);
            controller.effects.removeViewAndNotify(parent, (View) waitTimeViews.get(0), null);
        }

        if (this.queueScroll != null &&
                this.queueScroll.getLayoutParams() != null && this.queueScroll.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.queueScroll.getLayoutParams();
            params.bottomMargin += AppUtils.dpToPx(activity, 25);
            this.queueScroll.setLayoutParams(params);
        }
    }

    /**
     * In puzzle mode the buffered rows go to the puzzle first, in stack order. The queue is then
     * redrawn. The oldest waiting answer is scored only when one exists and the puzzle countdown
     * is 0 or lower. dequeuing is set before processAnswer runs and stays set until nextFromQueue
     * finds the queue empty.
     */
    public final void advanceTurn(){
        if (gameMode.loaded) {
            if (!pendingAnswers.isEmpty()) {
                for (int i = 0; i < pendingAnswers.size(); i++) {
                    gameMode.addAnswerRow((QuestionEntry) pendingAnswers.get(i));
                }
                pendingAnswers.clear();
            }
        }

        refreshQueue(false, false);

        if (waitingQueue.isEmpty() || gameState.countdown > 0) return;

        dequeuing = true;
        QuestionEntry entry = (QuestionEntry) waitingQueue.remove(0);
        processAnswer(entry);
    }

    /**
     * Stretches the panel to the screen width, centred, and places its top just under the
     * controller's top counters. The game view keeps a 46dp right margin while there are winners,
     * next to the winners column, and 8dp otherwise. topY is 0dp, so the offset is the counter
     * height alone.
     */
    public final void layoutPanel() {
        boolean isWinner = winners.size() > 0;
        LiveVideoBroadcastActivity activity = this.activity;

        int screenWidth = AppUtils.getScreenSize(activity).x;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rootLayout.setLayoutParams(params);

        View view = rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);
        RelativeLayout.LayoutParams viewLp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        if (isWinner) {
            viewLp.rightMargin = AppUtils.dpToPx(activity, 46);
        } else {
            viewLp.rightMargin = AppUtils.dpToPx(activity, 8);
        }

        view.setLayoutParams(viewLp);

        int topY = AppUtils.dpToPx(activity, 0);
        this.rootLayout.setY(controller.getTopCountsHeight() + topY);
    }

    /**
     * Shows a clickable avatar overlay of the sender carrying text, but only once the game is over
     * and the effects activity is a LiveVideoBroadcastActivity. The vertical offset is the top of
     * the newest member's image minus 2dp. The overlay starts GONE, and AvatarImageListener
     * receives the base size, a 1.2× size and the animation queue. Example at density 2: 38dp is
     * 76px, and the large size rounds 91.2 to 91.
     */
    public final void showImageOverlay(ChatMessage2 chatMessage, String text) {
        View root = rootLayout;
        if (root == null) return;

        LinearLayout layout = root.findViewById(R.id.broadcast_wordgame_members_layout);
        View childView = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;

        if (childView == null) return;

        int offset = AppUtils.getLocationOnScreen(childView.findViewById(R.id.broadcast_wordgame_member_img_parent)).y
                - AppUtils.dpToPx(activity, 2);

        BroadcastEffects effects = controller.effects;
        ArrayList queue = animationQueue;
        NoOpCallback callback2 = new NoOpCallback(7);
        AppCompatActivity effectActivity = effects.activity;
        try {
            if (effectActivity instanceof LiveVideoBroadcastActivity && isGameOver()) {
                RelativeLayout animationLayout = effectActivity.findViewById(R.id.broadcast_gif_animation_view);
                ImageViewObserver observer = new ImageViewObserver(effectActivity);
                observer.setTag(R.layout.broadcast_wordgame_view, "wordgame");
                observer.setVisibility(View.GONE);
                observer.setOnClickListener(new ReactionClickListener(effects, chatMessage, 1));
                int size = AppUtils.dpToPx(effectActivity, 38);
                int largeSize = (int) Math.round(size * 1.2);
                observer.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                String downloadUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + chatMessage.getFileId() + "&avatarId=" +
                        chatMessage.getAvatarId() + "&personId=" + chatMessage.getPersonId() + "&sex=" +
                        chatMessage.getSex() + "&smallImage=true&circle=true";
                observer.setImageChangeListener(new AvatarImageListener(effects, (WordGameController) this, animationLayout, observer,
                        size, offset, largeSize, callback2, queue, text, 1));
                MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                ((ImageLoader) mainActivity.services.imageLoader).load(downloadUrl, observer, "circle");
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Skips a finished game. The timer runs for secondsLeft converted to milliseconds, so 45 gives
     * 45000, as WordGameTimer kind 1. The start time is kept in turnStartTime.
     */
    public final void startTurnTimer() {
        if (isGameOver()) return;

        turnStartTime = DateUtils.currentTimeMillis();
        turnTimer = new WordGameTimer(this, gameState.secondsLeft * 1000, 1);
        turnTimer.start();
    }

    /**
     * Releases every sound player tag from 9991 to 9997 in one go.
     */
    public final void cancelMessages(){
        messageManager.releasePlayer(9991);
        messageManager.releasePlayer(9992);
        messageManager.releasePlayer(9993);
        messageManager.releasePlayer(9997);
        messageManager.releasePlayer(9994);
        messageManager.releasePlayer(9995);
        messageManager.releasePlayer(9996);
    }

    public final void cancelTurnTimer() {
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void cancelPauseTimer() {
        try {
            if (pauseTimer != null) {
                pauseTimer.cancel();
                pauseTimer = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Rebuilds the per-letter mask from the answer string: each letter takes the next
     * letter.length() characters, and any '*' among them hides the whole letter. Example: letters
     * ["a","bc","d"] and answer "a*cd" give ["a","*","d"]. answer must be at least as long as all
     * letters together, or substring throws. A null letters list gives an empty list.
     */
    public final ArrayList buildMaskedLetters() {
        ArrayList list = new ArrayList<>();
        if (gameState.letters != null) {
            int offset = 0;
            for (int i = 0; i < gameState.letters.size(); i++) {
                String letter = (String) gameState.letters.get(i);
                if (gameState.answer.substring(offset, letter.length() + offset).contains(String.valueOf('*'))) {
                    list.add(String.valueOf('*'));
                } else {
                    list.add(letter);
                }
                offset += letter.length();
            }
        }
        return list;
    }

    /**
     * Marks every purchased letter in the letter row, where each purchase's row holds the letter
     * index. It does nothing without purchases or without a letter row, and it reports errors.
     * Once a cell has shown its real letter it carries the "userbought" tag, and the placeholder
     * is written only to untagged cells, so this method does not overwrite a letter already shown.
     */
    public final void refreshBoughtLetters() {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            if (gameState.purchases == null ||
                gameState.purchases.size() <= 0 ||
                letterLayout == null) return;

            ArrayList<ScoreEntry> list = gameState.purchases;
            for (ScoreEntry entry: list) {
                for (int i = 0; i < letterLayout.getChildCount(); i++) {
                    View child = letterLayout.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView textView = (TextView) child;
                        if (String.valueOf(entry.row).equals(textView.getTag())) {
                            textView.setTextColor(activity.getResources().getColor(R.color.material_brown_800));
                            textView.setBackground(activity.getDrawable(R.drawable.rounded_corners_wordgame_bought));
                            // Others only see a placeholder while the bought letter is still hidden.
                            boolean masked = !SessionState.DEFAULT.account.getUserId().equals(entry.player.getPersonId()) &&
                                ((String) gameState.maskedLetters.get(i)).equals(String.valueOf('*'));

                            if (masked) {
                                if (textView.getTag(R.id.broadcast_wordgame_buyer_price) == null) {
                                    textView.setText(Html.fromHtml("\ud83d\udcb0"));
                                }
                            } else {
                                textView.setText(Html.fromHtml(((String) gameState.letters.get(entry.row)).toUpperCase()));
                                textView.setTag(R.id.broadcast_wordgame_buyer_price, "userbought");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Draws the waiting answers as a column of cards at the bottom of the animation layer. It
     * tears the column down on reset, on an empty queue, or when the game is over and remove is
     * false. Otherwise it keeps the cards of entries still waiting, drops the others and inflates
     * new ones. remove=true also writes each entry's answer on its card through bindQueueItem. It
     * is synchronized on the game, like processAnswer and nextFromQueue.
     */
    public final synchronized void refreshQueue(boolean reset, boolean remove){
        try {
            RelativeLayout child = this.activity.findViewById(R.id.broadcast_gif_animation_view);

            // Teardown empties the inner list, removes the ScrollView through the effects helper
            // and resets the countdown label. queueScroll itself is kept for reuse.
            if(reset || (isGameOver() && !remove) || this.waitingQueue == null || this.waitingQueue.isEmpty()) {

                if(this.queueScroll != null) {
                    if(this.queueScroll.getChildCount() > 0) {
                        LinearLayout childQueue = (LinearLayout) this.queueScroll.getChildAt(0);
                        if(childQueue != null){
                            childQueue.removeAllViews();
                        }
                    }
                    this.queueScroll.removeAllViews();
                    if(this.queueScroll.getParent() != null){
                        this.controller.effects.removeViewAndNotify(child, this.queueScroll, null);
                    }
                }

                this.resetWaitTimeView();
            } else {

                if (this.queueScroll == null) {
                    this.queueScroll = new ScrollView(this.activity);
                    this.queueScroll.setTag(R.layout.broadcast_wordgame_view, "wordgame");

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    this.queueScroll.setLayoutParams(layoutParams);
                    this.queueScroll.setVerticalScrollBarEnabled(false);
                    this.queueScroll.setHorizontalScrollBarEnabled(false);

                    LayoutTransition layoutTransition = new LayoutTransition();
                    // Type 4 is LayoutTransition.CHANGING, so cards animate their moves when
                    // others are added to or removed from the column.
                    layoutTransition.enableTransitionType(4);
                    this.queueScroll.setLayoutTransition(layoutTransition);
                }

                if (this.queueScroll.getParent() == null) {
                    child.addView(this.queueScroll);
                }

                // rightPad is used as the left margin, which puts the column 90dp in from the
                // right screen edge: 1080 - 270 = 810px at density 3. The bottom margin is 85dp
                // during a puzzle countdown and 50dp otherwise. The countdown label is placed 25dp
                // below that.
                int rightPad = this.screenSize.x - AppUtils.dpToPx(this.activity, 90);
                int topPad;
                if (gameMode.loaded && gameState.countdown > 0) {
                    topPad = AppUtils.dpToPx(this.activity, 85);
                } else {
                    topPad = AppUtils.dpToPx(this.activity, 50);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.queueScroll.getLayoutParams();
                lp.setMargins(rightPad, 0, 0, topPad);
                this.queueScroll.setLayoutParams(lp);

                // The countdown label and the inner vertical list are created only when the
                // ScrollView is empty, that is, the first time or after a teardown.
                if(this.queueScroll.getChildCount() == 0) {
                    addWaitTimeView(child, rightPad, topPad - AppUtils.dpToPx(this.activity, 25));

                    LinearLayout childWrapper = new LinearLayout(this.activity);
                    childWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    childWrapper.setOrientation(LinearLayout.VERTICAL);
                    this.queueScroll.addView(childWrapper);
                }

                LinearLayout queue = (LinearLayout) this.queueScroll.getChildAt(0);

                int size = AppUtils.dpToPx(this.activity, 40);
                int margin = AppUtils.dpToPx(this.activity, 6);

                if(queue.getChildCount() > 0) {
                    ArrayList waitCards = new ArrayList();

                    // The first pass drops cards whose tagged entry is no longer waiting. Cards
                    // are collected first and removed afterwards, so child indexes don't shift
                    // during the loop.
                    for(int j = 0; j < queue.getChildCount(); ++j) {
                        View child2 = queue.getChildAt(j);
                        boolean between = false;
                        if(child2.getTag() != null) {
                            for(int k = this.waitingQueue.size() - 1; k >= 0; --k) {
                                QuestionEntry child1 = (QuestionEntry)this.waitingQueue.get(k);
                                if(child2.getTag().equals(child1)) {
                                    between = true;
                                    break;
                                }
                            }
                        }
                        if(!between) {
                            waitCards.add(child2);
                        }
                    }

                    Iterator iterator = waitCards.iterator();
                    while (iterator.hasNext()) {
                        View msg = (View) iterator.next();
                        queue.removeView(msg);
                    }
                }

                // The second pass reuses a card whose tag equals the entry, or else inflates one
                // tagged with it. New cards go in at index 0, so later queue entries end up above
                // earlier ones. The count badge shows entry.rank, and the current user's own card
                // gets a red badge.
                for(int i = 0; i < this.waitingQueue.size(); ++i) {
                    QuestionEntry item = (QuestionEntry)this.waitingQueue.get(i);
                    View child3 = null;

                    if(queue.getChildCount() > 0) {
                        for(int l = 0; l < queue.getChildCount(); ++l) {
                            View candidate = queue.getChildAt(l);
                            if(item.equals(candidate.getTag())) {
                                child3 = candidate;
                                break;
                            }
                        }
                    }

                    if(child3 != null) {
                        if(remove) {
                            bindQueueItem(child3, item);
                        }
                    } else {
                        final View child4 = this.activity.getLayoutInflater().inflate(R.layout.broadcast_wordgame_queue_item, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = margin;
                        child4.setLayoutParams(layoutParams);
                        child4.setTag(item);
                        final ImageView imageView = (ImageView) child4.findViewById(R.id.broadcast_wordgame_queue_image);
                        ChatMessage2 chat = item.player;

                        loadAvatar(imageView, chat);
                        TextView countView = (TextView) child4.findViewById(R.id.broadcast_wordgame_member_trycount);
                        countView.setText(String.valueOf(item.rank));
                        countView.setVisibility(View.VISIBLE);

                        if (SessionState.DEFAULT.account.getUserId().equals(item.player.getPersonId())) {
                            child4.findViewById(R.id.broadcast_wordgame_member_trycount_wrapper).setBackground(activity.getDrawable(R.drawable.circle_background_red));
                        }

                        if (remove) {
                            bindQueueItem(child4, item);
                        }

                        queue.addView(child4, 0);
                        child4.setOnClickListener(new AnswerClickListener(this, item, 2));
                    }
                }

                // A WordGameRefreshRunnable kind 2 is posted to run 500 ms after every
                // non-teardown redraw.
                this.queueScroll.postDelayed(new WordGameRefreshRunnable(this, 2), 500L);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Shows the entry's answer on a queue card as a single scrolling line. The badge is green when
     * the answer is right and orange otherwise. In puzzle mode EmojiPuzzle's preview decides; in
     * letter mode a case-insensitive match with the solution decides, and the text is coloured by
     * colorizeAnswer.
     */
    public final void bindQueueItem(View child, QuestionEntry entry) {
        TextView textView = child.findViewById(R.id.broadcast_wordgame_queue_answer);
        textView.setText(entry.name);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
        textView.setSingleLine(true);
        textView.setVisibility(View.VISIBLE);

        boolean isCorrect;
        if (gameMode.loaded) {
            isCorrect = gameMode.showAnswerPreview(textView, entry.name, true);
        } else {
            textView.setText(colorizeAnswer(entry.name));
            isCorrect = gameState.input.equalsIgnoreCase(entry.name);
        }

        View wrapper = child.findViewById(R.id.broadcast_wordgame_queue_wrapper);

        if (isCorrect) {
            wrapper.setBackground(activity.getDrawable(R.drawable.icon_green_circle));
        } else {
            wrapper.setBackground(activity.getDrawable(R.drawable.icon_orange_circle));
        }
    }

    /**
     * Adds a win to the scoreboard, one row per person id. A second win by the same person adds to
     * the stored entry and drops the new one: 30 points and then 20 leave one entry with 50. The
     * list is re-sorted with SortComparator kind 13 after every call.
     */
    public final void addWinner(QuestionEntry entry) {
        boolean isMerged = false;
        entry.points = entry.points;

        for (Object object : winners) {
            QuestionEntry item = (QuestionEntry) object;

            if (item.player.getPersonId().equals(entry.player.getPersonId())) {
                item.points += entry.points;
                entry = item;
                isMerged = true;
                break;
            }
        }

        if (!isMerged) {
            winners.add(entry);
        }

        Collections.sort(winners, new SortComparator(13));
    }

    /**
     * Scores one answer. Entries already evaluated keep their selected flag; the others are
     * checked with EmojiPuzzle.isSolvedInOrder in puzzle mode or by a case-insensitive match with
     * the solution. A right answer finishes the game before the card is drawn, so
     * refreshQueue(false, true) then shows the answers on the remaining cards. A wrong answer at
     * rank 5 or higher is marked verified, and addMemberView shows a cross for it whenever the
     * card is drawn visible.
     */
    public final synchronized void processAnswer(QuestionEntry entry){
        try {
            if (isGameOver() || gameState == null || rootLayout == null) return;

            String userWord = entry.name;
            String correctWord = gameState.input;

            if (!entry.evaluated) {
                entry.selected = gameMode.loaded
                        ? EmojiPuzzle.isSolvedInOrder(userWord)
                        : userWord.equalsIgnoreCase(correctWord);
            }

            if (!entry.selected && entry.rank >= 5) {
                entry.verified = true;
            }

            if (entry.selected) {
                gameState.finished = true;
            }

            addToHistory(entry);
            // The card is added hidden with rank 0 and no caller callback.
            addAnswerView(entry, 0, null);

            if (!entry.selected) {
                refreshQueue(false, false);
                return;
            }

            refreshQueue(false, true);

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * History is kept newest first, with at most one entry per person: older entries for the same
     * person id are removed before the new one goes to index 0. A null list is replaced by a new
     * list.
     */
    public final void addToHistory(QuestionEntry entry) {
        try {
            ArrayList historyMembers = gameState.answerHistory;
            if (historyMembers == null) {
                gameState.answerHistory = new ArrayList<QuestionEntry>();
            } else if (historyMembers.size() > 0){
                Iterator iterator = gameState.answerHistory.iterator();
                for (; iterator.hasNext();) {
                    QuestionEntry child = (QuestionEntry) iterator.next();
                    if (child.player.getPersonId().equals(entry.player.getPersonId())){
                        iterator.remove();
                    }
                }
            }

            gameState.answerHistory.add(0, entry);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Draws one member card at the front of container and returns true when entry.selected is set.
     * The card replaces any card for the same person, whose tag is the person id as a string.
     * Winner cards get a 50dp ring (the winner ring for rank 0, wheat for other ranks) and a
     * points label. A visible winner card also marks the game finished.
     */
    public final boolean addMemberView(LinearLayout container, QuestionEntry entry, boolean hide, int rank, FaceCallback faceCallback) {

        boolean isWinner = false;

        LiveVideoBroadcastActivity activity = this.activity;
        View child = activity.getLayoutInflater().inflate(R.layout.broadcast_wordgame_member, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = AppUtils.dpToPx(activity, 5);
        child.setLayoutParams(layoutParams);

        if(hide){
            child.setVisibility(View.INVISIBLE);
        } else {
            child.setVisibility(View.VISIBLE);

            if(entry.verified) {
                child.findViewById(R.id.broadcast_wordgame_member_cross).setVisibility(View.VISIBLE);
            }
        }

        View sameChat = null;
        for(int i = 0; i < container.getChildCount(); ++i) {
            if(String.valueOf(entry.player.getPersonId()).equals(container.getChildAt(i).getTag())) {
                sameChat = container.getChildAt(i);
                break;
            }
        }

        if (sameChat != null) {
            container.removeView(sameChat);
        }

        // Keeps the row at seven cards at most: if more than six remain after the replacement, the
        // one at index 6 goes before the new card is added at index 0. Example: seven cards, drop
        // index 6, add one, and there are seven again.
        if (container.getChildCount() > 6) {
            container.removeViewAt(6);
        }

        ChatMessage2 chatMessage = entry.player;
        ImageView facePlaceHolder = child.findViewById(R.id.broadcast_wordgame_member_img);
        loadAvatar(facePlaceHolder, chatMessage);

        TextView diamondView = child.findViewById(R.id.broadcast_wordgame_diamondcount);
        TextView answerView = child.findViewById(R.id.broadcast_wordgame_member_answer);
        TextView tryView = child.findViewById(R.id.broadcast_wordgame_member_trycount);

        // Puzzle cards show EmojiPuzzle's preview of the answer and, when level is above 0, a
        // seconds label such as "12s". Letter cards show the coloured guess instead.
        if(gameMode.loaded){
            gameMode.showAnswerPreview(answerView, entry.name, false);

            if(entry.level > 0) {
                TextView speedView = child.findViewById(R.id.broadcast_wordgame_member_speed);
                speedView.setText(entry.level + "s");
                speedView.setVisibility(View.VISIBLE);
            }
        }else {
            answerView.setText(colorizeAnswer(entry.name));
        }

        answerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        answerView.setSelected(true);
        answerView.setSingleLine(true);

        tryView.setText(String.valueOf(entry.rank));

        ImageView helpView = child.findViewById(R.id.broadcast_wordgame_member_help);

        // In puzzle mode the help button shows the zoom icon, and both it and the answer text get
        // AnswerClickListener, with kinds 3 and 4. In letter mode it shows the help icon and gets
        // ActionClickListener2 kind 22 together with the answer view.
        if(this.gameMode.loaded) {
            helpView.setImageDrawable(activity.getDrawable(R.drawable.icon_zoom_left));
            helpView.setOnClickListener(new AnswerClickListener(this, entry, 3));
            answerView.setOnClickListener(new AnswerClickListener(this, entry, 4));
        } else{
            helpView.setImageDrawable(activity.getDrawable(R.drawable.icon_help));
            helpView.setOnClickListener(new ActionClickListener2(this, 22, entry, answerView));
        }

        child.setTag(String.valueOf(entry.player.getPersonId()));

        View wrapperParent = null;

        if (entry.selected){
            isWinner = true;
            Drawable background = this.activity.getDrawable(rank == 0 ? R.drawable.icon_winner_circle : R.drawable.icon_wheat_circle);
            wrapperParent = (View)facePlaceHolder.getParent();
            wrapperParent.setBackground(background);

            int size = AppUtils.dpToPx(activity, 50);
            wrapperParent.getLayoutParams().width = size;
            wrapperParent.setLayoutParams(wrapperParent.getLayoutParams());

            diamondView.setText("+" + String.valueOf(entry.points));

            if (!hide) {
                diamondView.setVisibility(View.VISIBLE);
                gameState.finished = true;
            }

            // Only the rank-0 winner gets the crown and, while rootLayout exists, a radial menu of
            // seven bravo emoji that opens at once around bravoWrapper. The order of the addItem
            // calls sets the positions around the ring, placing button 4 before 3 and 6 before 5.
            // Each click listener still keeps its button's own index from 0 to 6.
            if(rank == 0){
                if(rootLayout != null){
                    FrameLayout bravoWrapper = child.findViewById(R.id.broadcast_wordgame_queue_bravo);
                    bravoWrapper.setVisibility(View.VISIBLE);

                    animationQueue.clear();
                    int btnSize = activity.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.TOP | Gravity.LEFT);

                    ImageView icon0 = new ImageView(activity);
                    icon0.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_angry));
                    ImageView icon1 = new ImageView(activity);
                    icon1.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_shocked));
                    ImageView icon2 = new ImageView(activity);
                    icon2.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_clapping));
                    ImageView icon3 = new ImageView(activity);
                    icon3.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_laughemoji));
                    ImageView icon4 = new ImageView(activity);
                    icon4.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_loveheart));
                    ImageView icon5 = new ImageView(activity);
                    icon5.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_fearemoji));
                    ImageView icon6 = new ImageView(activity);
                    icon6.setImageDrawable(activity.getDrawable(R.drawable.icon_wordgame_bravo_cryemoji));

                    SubActionButton btn0 = new SubActionButton(activity, params, icon0);
                    SubActionButton btn1 = new SubActionButton(activity, params, icon1);
                    SubActionButton btn2 = new SubActionButton(activity, params, icon2);
                    SubActionButton btn3 = new SubActionButton(activity, params, icon3);
                    SubActionButton btn4 = new SubActionButton(activity, params, icon4);
                    SubActionButton btn5 = new SubActionButton(activity, params, icon5);
                    SubActionButton btn6 = new SubActionButton(activity, params, icon6);

                    int btnMarginSize = AppUtils.dpToPx(activity, 40);
                    int radius = AppUtils.dpToPx(activity, 48);

                    RadialMenu menu = new RadialMenu(activity);
                    menu.addItem(btn0, btnMarginSize, btnMarginSize);
                    menu.addItem(btn1, btnMarginSize, btnMarginSize);
                    menu.addItem(btn2, btnMarginSize, btnMarginSize);
                    menu.addItem(btn4, btnMarginSize, btnMarginSize);
                    menu.addItem(btn3, btnMarginSize, btnMarginSize);
                    menu.addItem(btn6, btnMarginSize, btnMarginSize);
                    menu.addItem(btn5, btnMarginSize, btnMarginSize);
                    menu.animator = new ViewMoreIndicator(activity, bravoWrapper);

                    menu.startAngle = 260;
                    menu.sweepAngle = 570;
                    menu.radius = radius;
                    menu.parentView = bravoWrapper;

                    MenuPresenter presenter = menu.open();
                    presenter.listener = new MultiPurposeHandler(this, 2, presenter, false);

                    btn0.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 0));
                    btn1.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 1));
                    btn2.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 2));
                    btn3.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 3));
                    btn4.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 4));
                    btn5.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 5));
                    btn6.setOnClickListener(new EmojiClickListener(this, presenter, bravoWrapper, 6));
                }

                child.findViewById(R.id.broadcast_wordgame_member_crown).setVisibility(View.VISIBLE);
            }

        } else {
            isWinner = false;
        }

        child.setOnClickListener(new AnswerClickListener(this, entry, 0));

        container.addView(child, 0);

        // When the first card lands in an empty row, WordGameRefreshRunnable kind 0 is posted on
        // the root.
        if(container.getChildCount() == 1) {
            this.rootLayout.post(new WordGameRefreshRunnable(this, 0));
        }

        // DeferredAction runs after this card's layout pass. It receives the FaceCallback, the
        // winner ring view (null for other cards) and the rank.
        child.post(new DeferredAction(this, faceCallback, wrapperParent, rank));

        return isWinner;
    }

    /**
     * Puzzle mode places pieces at the indexes from buildSlotIndices and, when applyPieces reports
     * the puzzle complete, marks it solved the same way revealRemaining does. Letter mode animates
     * the cell tagged with index: its text turns white, a 0-to-10 animation over 1.5 s drives
     * AnimationUpdater kind 4, and WordAnimatorListener receives the letter value.
     */
    public final void revealLetterAt(int index, String value, boolean freeBonus) {
        if (gameState == null) return;
        if (gameMode.loaded){
            int[] indices = gameMode.buildSlotIndices();
            if (gameMode.applyPieces(letterLayout, indices)) {
                gameState.answer = gameState.input;
                gameState.maskedLetters = gameState.letters;
            }
            return;
        }

        for (int i = 0; i < letterLayout.getChildCount(); i++){

            View child = letterLayout.getChildAt(i);

            if (child instanceof TextView){

                TextView textView = (TextView) child;

                if (String.valueOf(index).equals(textView.getTag())){

                    ValueAnimator animator = ValueAnimator.ofInt(0, 10);
                    animator.setDuration(1500L);

                    textView.setTextColor(activity.getResources().getColor(R.color.white));
                    animator.addUpdateListener(new AnimationUpdater(this, textView, 4));
                    animator.addListener(new WordAnimatorListener(this, 1, textView, value));
                    animator.start();

                    // The 20-diamond charge applies only while it leaves more than 50. 100
                    // diamonds become 80 and the score label updates, but 70 would drop to 50, so
                    // it is left unchanged. autoRevealLetter reaches this with true through
                    // revealLetter; revealRemaining and syncLetters pass false.
                    if (freeBonus){

                        int score = gameState.diamond - 20;
                        if (score > 50) {
                            gameState.diamond = score;
                            this.scoreView.setText(String.valueOf(score));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the entry's member card hidden. AnswerResultCallback wraps the caller's callback and is
     * passed to addMemberView inside a FaceCallback. With rootLayout null nothing is drawn, and
     * the callback is not passed on.
     */
    public final void addAnswerView(QuestionEntry entry, int rank, ResultCallback callback) {

        AnswerResultCallback runnable = new AnswerResultCallback(this, entry, rank, callback);

        if (rootLayout != null) {
            LinearLayout membersContainer = rootLayout.findViewById(R.id.broadcast_wordgame_members_layout);
            try {
                addMemberView(membersContainer, entry, true, rank, new FaceCallback(this, membersContainer, entry, rank, runnable));
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * Opens letters that are hidden in text but shown in other, comparing position by position
     * after RegexPatterns.splitLetters. Example: "*a*" against "ba*" opens "b", and with it every
     * other "b". Nothing happens when either string is null or the split lengths differ. It opens
     * letters without animation and without the diamond charge.
     */
    public final void syncLetters(String text, String other) {

        if (text != null && other != null) {

            try {
                ArrayList masked = RegexPatterns.splitLetters(text);
                ArrayList letters = RegexPatterns.splitLetters(other);

                if (masked.size() == letters.size()) {

                    for (int i = 0; i < masked.size(); i++) {
                        String letter = (String) masked.get(i);
                        String chars = (String) letters.get(i);
                        if (letter.equals(String.valueOf('*')) && !chars.equals(String.valueOf('*'))) {
                            revealLetter(chars, false);
                        }
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }

    /**
     * Acts only with the microphone flag on. Example: a sound started at 1000 ms and a check at
     * 12000 ms is 11000 ms later, so a muted microphone is unmuted with a toast. muteStartTime is
     * cleared either way, so the toast shows at most once per sound.
     */
    public final void restoreMicrophone() {
        AudioManager audioManager = this.audioManager;
        try {
            // Unmute the microphone once a sound started more than ten seconds ago.
            if (microphoneOn && muteStartTime != null && DateUtils.currentTimeMillis() - muteStartTime > 10000L) {
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                    activity.showToast("Microphone unmuted");
                }
                muteStartTime = null;
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Takes the entry picked by ValueUtils.getFromEndArray(1, …) out of findQueueItems and out of
     * waitingQueue, then shows it with a rank equal to how many items remain. Example with three
     * items: ranks 2, 1 and then 0, so the last entry shown gets rank 0. ResultCallback kind 18
     * holds the list, and the queue cards show answers only once the list is empty.
     */
    public final void processNextQueued(ArrayList findQueueItems) {
        ResultCallback callback = new ResultCallback(this, findQueueItems, 18);

        QuestionEntry entry = (QuestionEntry) ValueUtils.getFromEndArray(1, findQueueItems);
        waitingQueue.remove(entry);
        findQueueItems.remove(entry);

        addToHistory(entry);
        addAnswerView(entry, findQueueItems.size(), callback);
        refreshQueue(false, findQueueItems.size() == 0);
    }

    /**
     * Redraws the members row from history. History is newest first, so the loop walks from the
     * end and each card goes in at index 0, leaving the newest card in front. It returns true when
     * any card is a winner. Cards are drawn visible, so a winner card also marks the game
     * finished.
     */
    public final boolean rebuildMembers(){
        boolean hasWinner = false;
        try {
            if (rootLayout == null) return false;

            LinearLayout membersLayout = rootLayout.findViewById(R.id.broadcast_wordgame_members_layout);
            membersLayout.removeAllViews();

            ArrayList answerEntries = gameState.answerHistory;
            if (answerEntries == null || answerEntries.size() <= 0) return false;

            int total = 0;
            if (gameMode.loaded) {
                int counter = gameState.answerHistory.size() - 1;
                while (counter >= 0) {
                    QuestionEntry entry = (QuestionEntry)gameState.answerHistory.get(counter);
                    if (entry.selected) {
                        total++;
                    }
                    counter--;
                }
            }

            // Puzzle-mode ranks: with total solved entries, the oldest solved gets total - 1 and
            // the newest gets 0, so three solved entries give 2, 1 and 0. Unsolved entries reuse
            // the last rank assigned, starting at 0. In letter mode every rank is 0.
            int current = 1;
            int rank = 0;
            for(int i = gameState.answerHistory.size() - 1; i >= 0; i--){

                QuestionEntry answerEntry = (QuestionEntry) gameState.answerHistory.get(i);

                if(gameMode.loaded && answerEntry.selected) {
                    rank = (total - current);
                    if (rank < 0) {
                        rank = 0;
                    }
                    current++;
                }

                if (addMemberView(membersLayout, answerEntry, false, rank, null))
                {
                    hasWinner = true;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return hasWinner;
    }

    /**
     * Works only during a puzzle countdown. It makes a hidden timer label tagged "waittime",
     * stores it under key 0 and removes older labels with that tag from parent. The label is
     * anchored at the bottom, 2dp to the right of the queue column's left edge, with topPad as its
     * bottom margin.
     */
    public final void addWaitTimeView(RelativeLayout parent, int rightPad, int topPad) {
        if (gameMode.loaded && gameState.countdown > 0) {
            final AppCompatActivity activity = this.activity;

            TextView textView = new TextView(activity);
            textView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_background_timer1));

            int verticalPadding = AppUtils.dpToPx(activity, 2);
            int horizontalPadding = AppUtils.dpToPx(activity, 5);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            textView.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            textView.setVisibility(View.GONE);
            textView.setTag("waittime");

            waitTimeViews.put(0, textView);

            ArrayList<View> remove = new ArrayList<>();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if ("waittime".equals(parent.getChildAt(i).getTag())) {
                    remove.add(parent.getChildAt(i));
                }
            }

            for (View view : remove) {
                parent.removeView(view);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(AppUtils.dpToPx(activity, 2) + rightPad, 0, 0, topPad);
            textView.setLayoutParams(params);
            parent.addView(textView);
        }
    }

    /**
     * Hides the answer link and writes the success text in light green, or the failure text in
     * red, into the info line. Without rootLayout nothing changes.
     */
    public final void showResultText(boolean success) {
        try {
            if (rootLayout == null) return;

            View linkLayout = rootLayout.findViewById(R.id.broadcast_wordgame_answerlink);
            linkLayout.setVisibility(View.GONE);

            TextView infoText = rootLayout.findViewById(R.id.broadcast_wordgame_info);
            AppCompatActivity activity = this.activity;

            try {
                if (success) {
                    infoText.setTextColor(activity.getResources().getColor(R.color.material_light_green_200));
                    infoText.setText(AppUtils.getString(R.string.broadcast_roulette_success));
                } else {
                    infoText.setTextColor(activity.getResources().getColor(R.color.material_red_400));
                    infoText.setText(AppUtils.getString(R.string.broadcast_roulette_result_fail));
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Fills the info line with the queue length, or with the current user's place in the queue as
     * place/length. With five waiting and the user's entry at index 2, it shows "3/5". A user with
     * several entries gets the place of the last one. An empty queue leaves the line blank, and a
     * finished game leaves it untouched.
     */
    public final void updateProgressText() {
        try {
            if (isGameOver()) return;

            if (rootLayout == null) return;

            TextView infoText = rootLayout.findViewById(R.id.broadcast_wordgame_info);
            infoText.setTextColor(activity.getResources().getColor(R.color.buttermilkColor));

            infoText.setText("");
            Stack queue = this.waitingQueue;

            int count = queue.size();
            if (count > 0) {
                int position = -1;

                for (int i = 0; i < count; i++) {
                    QuestionEntry entry = (QuestionEntry)queue.get(i);
                    if (SessionState.DEFAULT.account.getUserId().equals(entry.player.getPersonId())) {
                        position = i;
                    }
                }

                if (position < 0) {
                    infoText.setText(String.valueOf(count));
                } else{
                    infoText.setText((position + 1) + "/" + count);
                }
            }

        }catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Applies a letter purchase announced in a chat message, and ignores messages without a game
     * id or with a different one. Purchases are kept one per person and letter index, so a repeat
     * purchase updates the existing ScoreEntry, whose row holds the index and column the price.
     * The price is added to the broadcast's diamond total (200 plus 30 gives 230) and deducted
     * from the buyer's count when the buyer is the current user. wg_index and wg_price must parse
     * as integers; a parse failure is not caught here.
     */
    public final void handleBuy(ChatMessage2 chatMessage2, String text) {

        String buyGameId = AppUtils.extractParam(0, text, "wg_id");

        if (!AppUtils.isEmpty(buyGameId) && Long.valueOf(Long.parseLong(buyGameId)).equals(gameState.id)) {

            int letterIndex = Integer.parseInt(AppUtils.extractParam(0, text, "wg_index"));
            int price = Integer.parseInt(AppUtils.extractParam(0, text, "wg_price"));
            ScoreEntry buyResult = null;

            // Looks for an earlier purchase by the same person for the same letter index.
            if (gameState.purchases != null && gameState.purchases.size() > 0) {

                Iterator iterator = gameState.purchases.iterator();
                while (iterator.hasNext()) {
                    ScoreEntry entry = (ScoreEntry) iterator.next();

                    if (chatMessage2.getPersonId().equals(entry.player.getPersonId()) && entry.row == letterIndex){
                        buyResult = entry;
                        break;
                    }
                }
            }

            if(gameState.purchases == null) {
                gameState.purchases = new ArrayList();
            }

            if (buyResult == null) {
                buyResult = new ScoreEntry();
                gameState.purchases.add(buyResult);
            }

            buyResult.player = chatMessage2;
            buyResult.row = letterIndex;
            buyResult.column = price;

            refreshBoughtLetters();

            // The sound and the buyer animation run only for the first cell tagged with the bought
            // index, then the loop stops. The buyer card goes in at index 0 of the animation
            // layer, starts invisible, and is handed to BuyerImageListener together with that
            // cell.
            for (int i = 0; i < letterLayout.getChildCount(); i++){

                View view = letterLayout.getChildAt(i);

                if (view instanceof TextView){

                    TextView textView = (TextView) view;

                    if (String.valueOf(buyResult.row).equals(textView.getTag())) {

                        playSound("buyletter", 9997);

                        BroadcastEffects effects = controller.effects;
                        ChatMessage2 buyer = buyResult.player;
                        int buyPrice = buyResult.column;
                        NoOpCallback callback = new NoOpCallback(8);
                        BaseActivity effectActivity = effects.activity;
                        try {
                            if (effectActivity instanceof LiveVideoBroadcastActivity) {
                                ViewGroup animationLayout = effectActivity.findViewById(R.id.broadcast_gif_animation_view);
                                View buyerView = effectActivity.getLayoutInflater()
                                        .inflate(R.layout.broadcast_wordgame_buyingperson, null);
                                buyerView.setOnClickListener(new ReactionClickListener(effects, buyer, 0));
                                buyerView.setVisibility(View.INVISIBLE);
                                buyerView.setTag(R.layout.broadcast_wordgame_view, "wordgame");
                                ((TextView) buyerView.findViewById(R.id.broadcast_wordgame_buyer_price))
                                        .setText("+" + String.valueOf(buyPrice));
                                ImageViewObserver observer = buyerView.findViewById(R.id.broadcast_wordgame_buyer_img);
                                animationLayout.addView(buyerView, 0);
                                String downloadUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + buyer.getFileId()
                                        + "&avatarId=" + buyer.getAvatarId() + "&personId=" + buyer.getPersonId()
                                        + "&sex=" + buyer.getSex() + "&smallImage=true&circle=true";
                                observer.setImageChangeListener(new BuyerImageListener(effects, buyerView, textView, callback, 6));
                                MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                                ((ImageLoader) mainActivity.services.imageLoader).load(downloadUrl, observer, "circle");
                            }
                        } catch (Exception ex) {
                            CrashReporter.instance.reportSafely(ex, true);
                        }
                        break;
                    }
                }
            }

            // A missing total is set to 0 first, so the addition below never unboxes null.
            if(controller.broadcast.getDiamonds() == null) {
                controller.broadcast.setDiamonds(0);
            }

            Participant broadcast = controller.broadcast;
            broadcast.setDiamonds(broadcast.getDiamonds().intValue() + price);
            controller.updateCounts();

            if (SessionState.DEFAULT.account.getUserId().equals(chatMessage2.getPersonId())) {
                BroadcastChatController.subtractCount(chatMessage2.getPersonId(), price);
            }
        }
    }

    /**
     * Updates the info line, then scores the oldest waiting answer or, with none left, clears
     * dequeuing. It shares the game's lock with processAnswer, which it calls directly.
     */
    public final synchronized void nextFromQueue() {
        updateProgressText();

        if (this.waitingQueue.isEmpty()) {
            dequeuing = false;
        } else {
            this.processAnswer((QuestionEntry)this.waitingQueue.remove(0));
        }
    }

    /**
     * Shows the winners column while there are winners, sized to the panel height minus 20dp. It
     * stretches the column down to 10dp above the bottom-right controls when those are visible,
     * the keyboard is hidden, and the new height is not smaller than the game view. Example at
     * density 3: controls at 1500px and a column top at 400px give 1500 - 400 - 30 = 1070.
     * reset=true resizes without rebuilding rows, and layoutPanel runs at the end unless
     * rootLayout is null or an exception occurs.
     */
    public final void refreshWinners(boolean reset){

        LiveVideoBroadcastActivity activity = this.activity;

        try {
            if (rootLayout == null) return;
            View scrollParent = rootLayout.findViewById(R.id.broadcast_wordgame_winners_scroll);
            ArrayList sortedWinners = winners;

            if(sortedWinners.size() > 0) {
                scrollParent.setVisibility(View.VISIBLE);
                scrollParent.getLayoutParams().height = rootLayout.getMeasuredHeight() - AppUtils.dpToPx(activity, 20);

                View bottomRightLayout = activity.findViewById(R.id.broadcast_bottom_right_layout);

                if (microphoneOn) {
                    scrollParent.setPadding(0, AppUtils.dpToPx(activity, 10), 0, 0);
                }

                if (bottomRightLayout.getVisibility() == View.VISIBLE && !activity.isKeyboardVisible()) {

                    int[] coord = new int[2];

                    bottomRightLayout.getLocationOnScreen(coord);
                    int bottomTop = coord[1];
                    scrollParent.getLocationOnScreen(coord);

                    int newHeight = bottomTop - coord[1] - AppUtils.dpToPx(activity, 10);

                    LinearLayout bottomLayout = rootLayout.findViewById(R.id.broadcast_wordgame_view_layout);

                    if (newHeight >= bottomLayout.getMeasuredHeight()) {
                        scrollParent.getLayoutParams().height = newHeight;
                        scrollParent.setLayoutParams(scrollParent.getLayoutParams());
                    }
                }

                if (!reset) {

                    LinearLayout mainLayout = rootLayout.findViewById(R.id.broadcast_wordgame_winners_layout);
                    mainLayout.removeAllViews();

                    int width = AppUtils.dpToPx(activity, 40);
                    int height = AppUtils.dpToPx(activity, 50);
                    int margin = AppUtils.dpToPx(activity, 5);

                    Iterator iterator = sortedWinners.iterator();
                    int index = 0;

                    // Rows are numbered from 1 in list order, and the check after each add stops
                    // the loop at seven rows. Points of 10000 or more use 8sp text; smaller values
                    // use 9sp.
                    while (iterator.hasNext()) {

                        QuestionEntry entry = (QuestionEntry) iterator.next();
                        View child = activity.getLayoutInflater().inflate(R.layout.broadcast_wordgame_winners_item, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        layoutParams.topMargin = margin;
                        child.setLayoutParams(layoutParams);

                        ImageView awardView = child.findViewById(R.id.broadcast_wordgame_winner_image);
                        ChatMessage2 chat = entry.player;
                        loadAvatar(awardView, chat);

                        TextView awardText = child.findViewById(R.id.broadcast_wordgame_diamondcount);
                        TextView countView = child.findViewById(R.id.broadcast_wordgame_winner_order);

                        awardText.setText("+" + entry.points);
                        index++;
                        countView.setText(String.valueOf(index));

                        if (entry.points >= 10000) {
                            awardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                        } else {
                            awardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                        }

                        awardText.setVisibility(View.VISIBLE);
                        child.setOnClickListener(new AnswerClickListener(this, entry, 1));
                        mainLayout.addView(child);

                        if(index > 6){
                            break;
                        }
                    }
                }

            } else {
                scrollParent.setVisibility(View.GONE);
            }

            this.layoutPanel();
		} catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
	}

    /**
     * Colours each letter of a guess against the solution: green when the same letter sits at the
     * same index, yellow when it occurs elsewhere, red otherwise. A second pass turns yellow back
     * to red when the letter is not among the solution letters at non-green positions. Example
     * with solution "cat" and guess "act": "a" and "c" start yellow and "t" green; the pending
     * letters are "c" and "a", so both stay yellow. On an exception it reports the error and
     * returns whatever was built so far.
     */
    public final SpannableString colorizeAnswer(String answer) {
        SpannableString spannableString = null;

        try {
            spannableString = new SpannableString(answer);

            ArrayList letters = RegexPatterns.splitLetters(answer);
            TreeMap<Integer, Integer> letterColors = new TreeMap<Integer, Integer>();
            ArrayList<String> pendingLetters = new ArrayList<String>();
            int offset = 0;

            for (int i = 0; i < letters.size(); i++) {
                letterColors.put(i, R.color.material_red_500);

                for (int j = 0; j < gameState.letters.size(); j++) {
                    if (((String) letters.get(i)).equalsIgnoreCase((String) gameState.letters.get(j))) {

                        if (i == j) { // Same position, so correct.
                            letterColors.put(i, R.color.yellowGreenColor);
                            break;
                        } else {
                            letterColors.put(i, R.color.material_yellow_accent_400);
                        }
                    }
                }

                // pendingLetters collects the solution letter at each index the guess did not get
                // right; indexes past the end of the solution add nothing.
                if (letterColors.get(i) != R.color.yellowGreenColor && i < gameState.letters.size()) {
                    pendingLetters.add((String) gameState.letters.get(i));
                }
            }

            // TreeMap keys come out in ascending order, so offset moves through the guess from
            // left to right, advancing by each letter's length because a letter can span several
            // characters.
            for (int position: letterColors.keySet()) {
                if (letterColors.get(position) == R.color.material_yellow_accent_400 &&
                        !containsIgnoreCase(pendingLetters, (String) letters.get(position))) {
                    letterColors.put(position, R.color.material_red_500);
                }

                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(letterColors.get(position))),
                        offset,
                        offset + ((String) letters.get(position)).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                offset += ((String) letters.get(position)).length();
            }

        }catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }

        return spannableString;
    }

    /**
     * Skips null items and ignores case when matching.
     */
    private static boolean containsIgnoreCase(ArrayList<String> list, String value) {
        for (String item : list) {
            if (item != null && item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns how close a guess is to the solution as a whole percent: (longer length - edit
     * distance) / longer length. Example: "horse" and "house" differ by one edit, so (5 - 1) / 5 =
     * 0.8 gives 80. Two empty strings give 100. The longer string is moved into lower first, so
     * the cost row only needs the shorter length plus one.
     */
    public final int similarityPercent(QuestionEntry answerEntry) {

        String lower = gameState.input;
        String upper = answerEntry.name;

        if (lower.length() < upper.length()) {
            String temp = lower;
            lower = upper;
            upper = temp;
        }

        int longer = lower.length();

        double similarity = 1.0;

        if (longer != 0) {
            String str1 = lower.toLowerCase();
            String str2 = upper.toLowerCase();

            // Edit distance between both words, kept in a single row.
            final int[] costs = new int[str2.length() + 1];
            for (int i = 0; i <= str1.length(); i++) {
                int lastValue = i;

                for (int j = 0; j <= str2.length(); j++) {
                    // costs[j-1] still holds the previous row's diagonal, costs[j] the cell above,
                    // and lastValue the cell to the left in the current row. A matching character
                    // copies the diagonal; a mismatch takes the smallest of the three plus one.
                    // The finished left cell is then written into costs[j-1], and the new value
                    // becomes the next left cell.
                    if (i == 0) costs[j] = j;
                    else {
                        if (j > 0) {
                            int newValue = costs[j - 1];
                            if (str1.charAt(i - 1) != str2.charAt(j - 1))
                                newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;

                            costs[j - 1] = lastValue;
                            lastValue = newValue;
                        }
                    }
                }
                // The last column is written after the inner loop, because the loop itself only
                // writes up to costs[j-1].
                if (i > 0) costs[str2.length()] = lastValue;
            }

            // Example: "cat" against "" gives longer 3 and distance 3, so the similarity is 0 and
            // the result is 0.
            similarity = (longer - costs[str2.length()]) / (double)longer;
            if(similarity < 0.0){
                similarity = 0.0;
            }
        }

        return (int) Math.round(similarity * 100);
    }
}
