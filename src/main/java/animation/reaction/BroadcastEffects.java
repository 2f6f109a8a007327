package animation.reaction;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.base2.AsyncCallback;
import app.broadcast.AnimationTask;
import app.broadcast.BroadcastPanel;
import app.broadcast.game.EmojiPuzzle;
import app.story.PositionRunnable;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.ui.CallbackDispatcher;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import java.io.File;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifImageView;

/**
 * The effects layer of the broadcast screen: gift and reaction animations over the live video.
 * Gifts wait in a queue and play one at a time; each view is removed when its animation ends, and
 * finish() starts the next one.
 */
public final class BroadcastEffects {
    /** Name colours of chat senders and seats, picked by the last digit of an id. */
    public static final int[] textColors = {R.color.coralColor, R.color.emeraldColor, R.color.blueberryColor,
            R.color.darkPink, R.color.colorBlue, R.color.brickRedColor, R.color.fadedGreenColor,
            R.color.babyBlueColor, R.color.dustColor, R.color.coolGrayColor};
    /** Lighter borders for the same ten slots. */
    public static final int[] lightColors = {R.color.buttermilkColor, R.color.creamColor, R.color.babyBlueColor,
            R.color.coralColor, R.color.emeraldColor, R.color.fadedGreenColor, R.color.aluminum,
            R.color.coolGrayColor, R.color.dustColor, R.color.bottomBarDarker};

    public final com.mobile.eris.activity.BaseActivity activity;
    public final Context context;
    public final View root;
    public Handler workHandler;
    public long startTime;
    public boolean playing;
    public MediaPlayer player;
    public final LinkedList<Runnable> queue = new LinkedList<>();
    private Handler mainHandler;

    public BroadcastEffects(com.mobile.eris.activity.BaseActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.root = activity.getWindow().getDecorView();
    }

    public final Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Removes the view from its parent and tells the callback. */
    public static void removeViewAndNotify(ViewGroup parent, View view, AsyncCallback callback) {
        if (parent != null && view != null) {
            view.clearAnimation();
            parent.removeView(view);
        }
        if (callback != null) {
            callback.onSuccesfull(view);
        }
    }

    public static void removeEffectView(ViewGroup parent, View view, AsyncCallback callback) {
        removeViewAndNotify(parent, view, callback);
    }

    /** Hides an effect's view once it is over, and takes it out of the parent when one is given. */
    public final void hideEffect(ViewGroup parent, View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /** The running effect is over: the next queued one starts. */
    public static void finish(BroadcastEffects effects) {
        if (effects != null) {
            effects.playing = false;
            effects.playNext(null, null);
        }
    }

    /** Drops the effects still waiting and ends the running one. */
    public static void flushQueue(BroadcastEffects effects) {
        if (effects != null) {
            synchronized (effects.queue) {
                effects.queue.clear();
            }
            effects.playing = false;
        }
    }

    public static void cancelPendingAnimations(RelativeLayout layout) {
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).clearAnimation();
            }
        }
    }

    /** Moves the view along x from start to end on a spring. */
    public static void springTranslateX(View view, float start, float end, float stiffness,
            DynamicAnimation.OnAnimationUpdateListener updateListener, DynamicAnimation.OnAnimationEndListener endListener) {
        view.setTranslationX(start);
        SpringAnimation spring = new SpringAnimation(view, DynamicAnimation.TRANSLATION_X, end);
        spring.getSpring().setStiffness(stiffness > 0 ? stiffness : SpringForce.STIFFNESS_LOW)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
        if (updateListener != null) {
            spring.addUpdateListener(updateListener);
        }
        if (endListener != null) {
            spring.addEndListener(endListener);
        }
        spring.start();
    }

    /**
     * Springs a view (its translation) from one point to another with the given damping and
     * stiffness (-1: the defaults). The callback hears when it arrives; after delay ms a view
     * marked for removal goes, and arrived then gets the spring state. The updater, when given,
     * moves the target along with a moving view.
     */
    public final void animateReaction(View view, Point from, Point to, AsyncCallback callback, Long delay, boolean remove,
            float dampingRatio, float stiffness, AsyncCallback arrived, SpringPositionUpdater updater) {
        try {
            SpringHolder holder = new SpringHolder();
            view.setTag(R.id.broadcast_reaction_layout, holder);
            view.post(new SpringStartTask(this, view, callback, delay, remove, holder, arrived, to, dampingRatio,
                    stiffness, updater, from));
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    public final void animateReactionSimple(View view, Point from, Point to, AsyncCallback callback, Long duration, boolean fade) {
        TranslateAnimation animation = new TranslateAnimation(from.x, to.x, from.y, to.y);
        animation.setDuration(duration == null ? 1000L : duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (fade) {
                    view.setAlpha(0f);
                }
                if (callback != null) {
                    callback.onSuccesfull(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * A reaction flies from the bottom of the chat onto its message (BroadcastController.showReaction);
     * the flying view goes when it arrives and the callback hears it. Without the message's row on
     * screen it ends at once.
     */
    public final void animate(View flying, String text, View messageView, ViewGroup chat, boolean remove, boolean emoji, AsyncCallback callback) {
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.broadcast_gif_animation_view);
        if (messageView == null || layer == null) {
            callback.onSuccesfull(flying);
            return;
        }
        layer.addView(flying);
        flying.setVisibility(View.VISIBLE);
        Point from = computeReactionPoint(flying, chat, layer, false, true);
        from.y += chat.getHeight() / 2;
        Point to = computeReactionPoint(flying, messageView, layer, false, false);
        animateReactionSimple(flying, from, to, new AsyncCallback() {
            @Override
            public void onSuccesfull(Object... results) {
                layer.removeView(flying);
                callback.onSuccesfull(flying);
            }

            @Override
            public void onFailed(Object... results) {
                onSuccesfull(results);
            }
        }, 800L, false);
    }

    /** The point at the centre (or the top-left corner) of target, relative to the anchor. */
    public final Point computeReactionPoint(View source, View target, View anchor, boolean animated, boolean centered) {
        int[] t = new int[2];
        int[] a = new int[2];
        target.getLocationOnScreen(t);
        if (anchor != null) {
            anchor.getLocationOnScreen(a);
        }
        Point point = new Point(t[0] - a[0], t[1] - a[1]);
        if (centered) {
            point.x += (target.getWidth() - (source == null ? 0 : source.getWidth())) / 2;
            point.y += (target.getHeight() - (source == null ? 0 : source.getHeight())) / 2;
        }
        return point;
    }

    /**
     * Queues a received gift; gifts play one at a time. A face-flying gift (its message carries
     * f_info) flies from one guest's face to the other's; an animated gift (SVGA, Lottie JSON, a
     * confetti or sticker burst) plays over the live; any other gift shows its sender, the gift
     * picture and the count, which counts up to the number of gifts.
     */
    public final void handleGiftAnimation(ChatMessage2 message, Long recipientId, String giftImageUrl, int price,
            String count, String giftMessage, int giftType) {
        synchronized (queue) {
            queue.add(() -> showGift(message, giftImageUrl, price, count, giftMessage, giftType));
        }
        activity.runOnUiThread(() -> playNext(null, null));
    }

    private void showGift(ChatMessage2 message, String giftImageUrl, int price, String count, String giftMessage, int giftType) {
        try {
            startTime = System.currentTimeMillis();
            String url = giftImageUrl;
            if (url != null && url.indexOf('@') > 0) {
                url = url.substring(0, url.indexOf('@'));
            }
            if (giftMessage != null && giftMessage.contains("f_info") && activity instanceof LiveVideoBroadcastActivity) {
                BroadcastPanel panel = ((LiveVideoBroadcastActivity) activity).broadcastController;
                if (panel.faceFlyAnimator == null) {
                    FaceFlyAnimator flyAnimator = new FaceFlyAnimator();
                    flyAnimator.activity = panel.activity;
                    flyAnimator.dataManager = panel;
                    flyAnimator.defaultSize = AppUtils.dpToPx(activity, 60);
                    flyAnimator.pendingData = new Object();
                    panel.faceFlyAnimator = flyAnimator;
                }
                // When the flight can't start (a guest gone, no asset), the next gift plays.
                panel.faceFlyAnimator.startFlyingAnimation(giftMessage, url,
                        new CallbackDispatcher(new AnimationTask(this, message, giftMessage, url, -1), 25));
                getMainHandler().postDelayed(() -> finish(this), 4000L);
                return;
            }
            if (url != null && (giftType == 0 || giftType == 1 || url.contains("_confetto") || url.contains("omix_"))) {
                int mode = url.contains("_confetto") ? 2 : url.contains("omix_") ? 3 : 0;
                new UiDispatchTask(this, giftImageUrl(url), mode).run();
                return;
            }
            RelativeLayout parent = activity.findViewById(R.id.broadcast_gif_animation_view);
            RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.broadcast_gift_sender, parent, false);
            layout.setVisibility(View.INVISIBLE);
            layout.setTag("giftSender");
            TextView name = layout.findViewById(R.id.broadcast_profile_name);
            ImageView avatar = layout.findViewById(R.id.broadcast_profile_image);
            GifImageView gif = layout.findViewById(R.id.broadcast_gift_image);
            ImageView countView = layout.findViewById(R.id.broadcast_gift_count);
            ImageLoader loader = (ImageLoader) MainActivity.services.imageLoader;
            loader.loadImage(AppHelper.getServerUrl() + "/image?fileId=" + message.getFileId() + "&personId="
                    + message.getPersonId() + "&smallImage=true&circle=true", avatar, "circle");
            int gifts = AppUtils.isNumeric(count) ? Integer.parseInt(count) : 1;
            // The sender shows once the gift's picture is in.
            loader.loadImage(giftImageUrl(url), new DrawableLoadCallback(gifts, this, countView, avatar, layout, parent, name,
                    message, price, 0L, gif));
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            finish(this);
        }
    }

    /** A gift picture's address: the server's for its own gifts, as is for others. */
    private static String giftImageUrl(String url) {
        return url == null || url.startsWith("http") || url.startsWith("file:") ? url : AppHelper.getServerUrl() + "/img" + url;
    }

    /**
     * The gift's sender joins the effects layer, above the senders already showing, and slides
     * in after delay ms; its count then counts up to multiplier, the number of gifts.
     */
    public final void placeGiftSender(RelativeLayout layout, RelativeLayout parentLayout, TextView textView, ImageView imageView,
            GifImageView gifView, ImageView badgeView, ChatMessage2 model, Long delay, Integer count, int multiplier) {
        try {
            textView.setText(model.getName());
            if (layout.getParent() == null) {
                parentLayout.addView(layout);
            }
            Point screen = AppUtils.getScreenSize(activity);
            int step = AppUtils.dpToPx(activity, 65);
            float y = Math.max(screen.x, screen.y) / 2f - step;
            for (int i = 0; i < parentLayout.getChildCount(); i++) {
                View child = parentLayout.getChildAt(i);
                if (child != layout && "giftSender".equals(child.getTag()) && child.getY() == y) {
                    y -= step;
                }
            }
            layout.setY(y);
            ReactionEntranceRunnable entrance = new ReactionEntranceRunnable(this, null, layout, parentLayout, imageView,
                    gifView, badgeView, model, multiplier, count, count != null && count > 0);
            getMainHandler().postDelayed(entrance, delay == null ? 0L : delay);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            finish(this);
        }
    }

    /**
     * The gift count of a sender starts at 1 and zooms out; each zoom counts one more gift
     * (GiftSenderAnimationListener) up to multiplier.
     */
    public static void showGiftZoomOut(BroadcastEffects effects, RelativeLayout parentLayout, RelativeLayout layout, ImageView imageView,
            GifImageView gifView, ImageView badgeView, ChatMessage2 model, Point startPoint, Point endPoint, int multiplier) {
        imageView.setTag(R.id.broadcast_giftsender_linear, 1);
        imageView.setImageBitmap(com.mobile.eris.activity.ImageLoader.renderNumberBitmap(1, 1,
                AppUtils.dpToPx(effects.activity, 25), effects.activity, "M"));
        Animation animation = AnimationUtils.loadAnimation(effects.activity, R.anim.live_stream_gift_diamond_zoom_out);
        animation.setAnimationListener(new GiftSenderAnimationListener(effects, parentLayout, imageView, layout, gifView,
                badgeView, model, startPoint, endPoint, multiplier, animation));
        imageView.startAnimation(animation);
    }

    /** The diamonds a gift brings rise from the middle of the screen and fade. */
    public final void showDiamondIncrement(int diamonds) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            TextView amount = new TextView(activity);
            amount.setText("+ " + diamonds);
            amount.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            amount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_blue, 0, 0, 0);
            Point screen = AppUtils.getScreenSize(activity);
            amount.setX(screen.x / 2f);
            amount.setY(screen.y / 3f);
            layer.addView(amount);
            amount.animate().translationYBy(-screen.y / 4f).alpha(0f).setDuration(1500L)
                    .withEndAction(() -> removeViewAndNotify(layer, amount, null)).start();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /** Starts the next queued effect when none is running. */
    public final void playNext(Long id, GifImageView gifView, ImageView... views) {
        Runnable next;
        synchronized (queue) {
            if (playing || queue.isEmpty()) {
                return;
            }
            playing = true;
            next = queue.poll();
        }
        next.run();
    }

    /** Plays a gift's sound from the app's files (an asset name), once or on a loop. */
    public final void playGiftSound(Long id, String fileName, boolean loop) {
        try {
            releasePlayers();
            File file = new File(activity.getFilesDir(), fileName);
            if (!file.exists()) {
                return;
            }
            player = new MediaPlayer();
            player.setDataSource(file.getPath());
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }

    /**
     * Sizes a gift GIF (its drawable's width and height) to at most 70% of the screen each way,
     * keeping its aspect; "giftc" centres it across, "gifcc" both ways, any other type up and down.
     */
    public static void sizeGifView(BroadcastEffects effects, GifImageView view, int width, int height, String gifType) {
        if (width == 0 || height == 0) {
            return;
        }
        Point screen = AppUtils.getScreenSize(effects.activity);
        int newWidth = width;
        int newHeight = height;
        if (width > screen.x * .7f) {
            newWidth = Math.round(screen.x * .7f);
            newHeight = newWidth * height / width;
        }
        if (newHeight > screen.y * .7f) {
            newHeight = Math.round(screen.y * .7f);
            newWidth = width * newHeight / height;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
        if (!"giftc".equals(gifType)) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
        if ("giftc".equals(gifType) || "gifcc".equals(gifType)) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        view.setLayoutParams(params);
    }

    /** A private message went from a viewer card: the card's message box closes. */
    public final void onMessageSent(ViewGroup messageView) {
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    public final void releasePlayers(Long... ids) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    public final void release() {
        flushQueue(this);
        releasePlayers();
        getMainHandler().removeCallbacksAndMessages(null);
    }

    /** The banner of a viewer who just joined. */
    public static void showNewJoiner(BroadcastEffects effects, ChatMessage2 message) {
        showBanner(effects, message.getName());
    }

    /** The welcome banner of a group broadcast. */
    public static void showGroupWelcome(BroadcastEffects effects, Participant participant) {
        showBanner(effects, participant.getName());
    }

    private static void showBanner(BroadcastEffects effects, String text) {
        RelativeLayout parent = effects.activity.findViewById(R.id.broadcast_gif_animation_view);
        if (parent == null || text == null) {
            return;
        }
        TextView banner = new TextView(effects.activity);
        banner.setText(text);
        parent.addView(banner);
        springTranslateX(banner, -AppUtils.getScreenSize(effects.activity).x, 0f, 100f, null,
                (animation, canceled, value, velocity) -> effects.getMainHandler().postDelayed(
                        () -> removeViewAndNotify(parent, banner, null), 2000L));
    }

    /**
     * A word game result over the game view: the picture (a trophy, or a face for a wrong try)
     * grows in the middle of the effects layer with the winner's column under it, and the
     * callback hears when it has gone again (PositionRunnable kind 9, then AnimationCallback 9).
     */
    public final void showWinnerTrophy(View anchor, int drawableId, View winner, AsyncCallback callback) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            RelativeLayout group = new RelativeLayout(activity);
            RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            groupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            group.setLayoutParams(groupParams);
            group.setVisibility(View.INVISIBLE);
            group.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            ImageView picture = new ImageView(activity);
            picture.setId(View.generateViewId());
            int size = AppUtils.getScreenSize(activity).x / 3;
            RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(size, size);
            pictureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            picture.setLayoutParams(pictureParams);
            picture.setImageDrawable(activity.getDrawable(drawableId));
            group.addView(picture);
            if (winner != null) {
                RelativeLayout.LayoutParams winnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                winnerParams.addRule(RelativeLayout.BELOW, picture.getId());
                winnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                group.addView(winner, winnerParams);
            }
            layer.addView(group);
            group.post(new PositionRunnable(this, layer, group, winner, callback, 9));
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            if (callback != null) {
                callback.onSuccesfull();
            }
        }
    }

    /**
     * How close a word game answer came: the coloured answer and its share of right letters (or,
     * for a puzzle, of pieces in place) pop up at x, y and leave after two seconds.
     */
    public final void showSimilarity(EmojiPuzzle puzzle, String answer, SpannableString label, int similarity,
            int x, int y, int width, int[] anchor, AsyncCallback callback) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            TextView popup = new TextView(activity);
            popup.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            popup.setBackground(activity.getDrawable(R.drawable.rounded_background_timer1));
            popup.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            int percent = label != null ? similarity : EmojiPuzzle.calcSolvedPercent(answer);
            popup.setText(TextUtils.concat(label != null ? label : "", " %" + percent));
            popup.setMaxWidth(width);
            popup.setX(x - width / 2f);
            popup.setY(y);
            layer.addView(popup);
            popup.animate().alpha(0f).setStartDelay(2000L).setDuration(300L)
                    .withEndAction(() -> removeViewAndNotify(layer, popup, callback)).start();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /**
     * The diamonds a word game winner gets rise from the winner's count and fade; the callback
     * then books them (the share is what the host keeps).
     */
    public final void showWordgameDiamond(View member, TextView countView, int diamonds, int share, Point position, AsyncCallback callback) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            TextView flying = new TextView(activity);
            flying.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            flying.setText("+" + (diamonds - share));
            flying.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            flying.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_blue, 0, 0, 0);
            flying.setX(position.x);
            flying.setY(position.y);
            layer.addView(flying);
            flying.animate().translationYBy(-AppUtils.dpToPx(activity, 60)).alpha(0f).setDuration(1200L)
                    .withEndAction(() -> removeViewAndNotify(layer, flying, callback)).start();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            if (callback != null) {
                callback.onSuccesfull();
            }
        }
    }

    /** A burst of diamonds at a word game member's picture; the callback hears when it is over. */
    public final void showRewardAt(ChatMessage2 player, Point location, AsyncCallback callback) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            ImageView burst = new ImageView(activity);
            burst.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            int size = AppUtils.dpToPx(activity, 30);
            burst.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            burst.setImageDrawable(activity.getDrawable(R.drawable.icon_diamond_blue));
            burst.setX(location.x);
            burst.setY(location.y);
            layer.addView(burst);
            burst.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(800L)
                    .withEndAction(() -> removeViewAndNotify(layer, burst, callback)).start();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            if (callback != null) {
                callback.onSuccesfull();
            }
        }
    }

    /**
     * A word game's word at the point: the letters whose flag is set show, the others are masked;
     * size is the text size (sp). The callback gets the text view once it is shown.
     */
    public final void showWordgameText(Point point, String label, int[] flags, int size, AsyncCallback callback) {
        try {
            RelativeLayout layer = activity.findViewById(R.id.broadcast_gif_animation_view);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < label.length(); i++) {
                text.append(flags == null || i >= flags.length || flags[i] != 0 ? label.charAt(i) : '_');
            }
            TextView word = new TextView(activity);
            word.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            word.setText(text);
            word.setTextSize(size);
            word.setTextColor(activity.getResources().getColor(R.color.nearWhite));
            word.setX(point.x);
            word.setY(point.y);
            layer.addView(word);
            if (callback != null) {
                callback.onSuccesfull(word);
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /** A word game (or its puzzle) has started: the effects' clock starts again with it. */
    public final void updateConfigTimer(boolean puzzle) {
        startTime = System.currentTimeMillis();
    }

    /** The reaction rows of a word game stack around a point, alternating above and below it. */
    public static void stackViews(BroadcastEffects effects, java.util.ArrayList views, Point point, int itemSize, boolean shifted) {
        app.broadcast.game.BroadcastGameAnimator.layoutGameViews(null, views, point, itemSize, shifted);
    }

    /**
     * The reaction rows of a word game fade with age (the newest is opaque); once the round is
     * over they all go.
     */
    public static void animateWordgameReplies(BroadcastEffects effects, java.util.ArrayList views,
            app.broadcast.game.GameState state, int position, boolean adding) {
        for (int i = 0; i < views.size(); i++) {
            View row = (View) views.get(i);
            if (state != null && state.finished) {
                if (row.getParent() instanceof ViewGroup) {
                    removeViewAndNotify((ViewGroup) row.getParent(), row, null);
                }
            } else {
                row.animate().alpha(Math.max(0.3f, 1f - 0.15f * (views.size() - 1 - i))).setDuration(300L).start();
            }
        }
        if (state != null && state.finished) {
            views.clear();
        }
    }

    /** A reaction image without a game: it shows where it is in the container. */
    public static void showImage(RelativeLayout container, View image, AsyncCallback callback) {
        if (image.getParent() == null) {
            container.addView(image);
        }
        image.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onSuccesfull(image);
        }
    }

    /** The falling drops over an image are done: the image goes too. */
    public final void onDropsFinished(AsyncCallback callback, View image) {
        if (image != null && image.getParent() instanceof ViewGroup) {
            removeViewAndNotify((ViewGroup) image.getParent(), image, callback);
        } else if (callback != null) {
            callback.onSuccesfull();
        }
    }

    /**
     * Whether a sender's count is done: the sender was taken off, or its count passed the number
     * of gifts. Then, after two seconds, the sender slides back out from end to start and goes,
     * and the next gift plays.
     */
    public static boolean tickGiftCount(BroadcastEffects effects, RelativeLayout layout, ImageView image, GifImageView gif,
            ImageView badge, ChatMessage2 message, Point start, Point end, int count) {
        if (layout.getParent() == null) {
            return true;
        }
        Object counted = image.getTag(R.id.broadcast_giftsender_linear);
        if (!(counted instanceof Integer) || (Integer) counted <= count) {
            return false;
        }
        if (!"leaving".equals(layout.getTag(R.id.broadcast_gift_count))) {
            layout.setTag(R.id.broadcast_gift_count, "leaving");
            effects.getMainHandler().postDelayed(() -> effects.animateReaction(layout, end, start, null, 1L, true, -1f, -1f,
                    new CallbackDispatcher(new AnimationTask(effects, message, layout, null, -1), 25), null), 2000L);
        }
        return true;
    }

    /** A gift GIF's layout joins the effects layer. */
    public static void showGifLayout(ViewGroup host, RelativeLayout layout, AsyncCallback callback) {
        if (layout.getParent() == null) {
            host.addView(layout);
        }
        if (callback != null) {
            callback.onSuccesfull(layout);
        }
    }

    /** A gift GIF slides in from the left over the live, stays three seconds and goes. */
    public static void slideInGif(BroadcastEffects effects, GifImageView image, RelativeLayout layout, String url) {
        image.setVisibility(View.VISIBLE);
        Point from = new Point(-AppUtils.getScreenSize(effects.activity).x, 0);
        effects.animateReactionSimple(image, from, new Point(0, 0), null, 600L, false);
        effects.getMainHandler().postDelayed(() -> {
            if (layout.getParent() instanceof ViewGroup) {
                removeViewAndNotify((ViewGroup) layout.getParent(), layout, null);
            }
            finish(effects);
        }, 3000L);
    }

    /**
     * A next match is made: one side's round avatar (tag "streamer" for the broadcaster, "joiner"
     * for the guest), size px wide, goes to the callback, which shows the two as a banner.
     */
    public final void showAvatarBadge(Participant person, boolean streamer, int size, AsyncCallback callback) {
        ImageView avatar = new ImageView(activity);
        avatar.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        avatar.setTag(streamer ? "streamer" : "joiner");
        ((ImageLoader) MainActivity.services.imageLoader).loadImage(AppHelper.getServerUrl() + "/image?personId="
                + person.getProfileId() + "&smallImage=true&circle=true", avatar, "circle");
        callback.onSuccesfull(avatar);
    }
}
