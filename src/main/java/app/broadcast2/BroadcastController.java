/*
 * Routes many unrelated callbacks of the live-broadcast screen through one class, which picks its
 * behaviour by kind and keeps its collaborators in untyped slots that each kind casts back. The
 * live chat helper (kind 0) queues incoming reactions, shows them against the matching chat
 * message, and opens the message menu. A game presenter (kind 3) builds game commands, sends them
 * through the panel's request manager and applies game state from the server. Kind 11 runs texture
 * frames through a FrameProcessor and hands the newest result to the texture interceptor. Other
 * kinds serve bitmap callbacks for profile pages and gift animations, the end of a chat media
 * upload and the block-game options slider. The singleton from getInstance tracks animation groups
 * by id, and connect must come before sendCompressed, which sends gzipped JSON over the signalling
 * socket.
 */
package app.broadcast2;

import callback.GameResponse;
import app.call.MediaStateListener;

import app.util.AppGlobals.AppState;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppHelper;
import app.util.AppGlobals.UiUtils;

import app.ui.ChatInputPanel;
import app.ui.ReactionEmojiDialog;

import app.call2.SignalSocket;
import app.call2.ResponseListener;
import app.call2.TaskCallback;

import app.broadcast.GameHelper;
import live.GameBoard;
import app.broadcast.BroadcastPanel;
import app.broadcast.ActionCallback;
import app.broadcast.MessageViewHolder;
import live.QueuedReaction;
import app.broadcast.ViewClickListener;
import live.ReactionQueue;
import app.broadcast.GridPoint;

import video.FrameProcessor;
import video.VideoFrame;

import gift.DeferredAction;
import gift.FlightState;
import app.galrovex.GalroVexController;

import app.broadcast.game.PieceTag;
import app.broadcast.game.BoardSettings;
import app.broadcast.game.BroadcastJBlockOptions;
import app.broadcast.game.BaseRequest;
import app.broadcast.game.GameBroadcastController;
import app.broadcast.game.RankEntry;
import app.broadcast.game.IntSetter;

import task.DispatchCallback;

import anim.DiamondFlyTask;
import android.animation.Animator;

import handler.ControllerHandler;

import app.media.FrameSize;

import effect.GiftEffect;

import listener.ReactionAnimationCallback;

import app.broadcast.game.LayoutCallback;

import app.storage.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.common.nativecall.YuvNative;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BitmapTransformer;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ListItemView;
import com.mobile.eris.profile.ProfileViewClickListener2;
import com.mobile.eris.profile.OtherProfilePage;
import com.mobile.eris.profile.ProfileRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.zip.GZIPOutputStream;

import net.ossrs.yasea.ITextureInterceptor;
import net.ossrs.yasea.TextureFrameInterceptor;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.Role;
import org.java_websocket.framing.BinaryFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.json.JSONException;
import org.json.JSONObject;

public final class BroadcastController implements MediaStateListener, BitmapCallback, IntSetter, ITextureInterceptor {

    /**
     * The singleton built lazily by getInstance; createAnimationGroup dereferences it, so that
     * method throws NullPointerException if getInstance has never run.
     */
    public static BroadcastController instance;
    public static BroadcastController sharedInstance;
    // selects which behaviour the shared callbacks run
    public final int kind;
    /**
     * General slots whose types depend on kind; for example, kind 11 keeps the processor in
     * source, the queue of processed frames in extra, the interceptor in target, and uses owner as
     * scratch for the newest frame.
     */
    public Object extra;
    public Object source;
    public Object owner;
    public Object target;
    // the roles' objects under the names their callers give them: the live chat's panel or a
    // game's GameHelper (helper), the reactions dialog or the socket (holder), the listeners
    // waiting for socket replies (dataSource), the purchases under way by id (entries)
    public Object helper;
    public Object holder;
    public Object dataSource;
    public Object entries;
    // the publisher's video session (kind 11), which the broadcaster and the face filters use
    public Object session;
    /**
     * Set only by the kind-0 and kind-3 constructors; other kinds leave these null.
     */
    public BroadcastPanel broadcast;
    public LiveVideoBroadcastActivity activity;

    /**
     * Leaves every slot null, so the caller must fill the slots its kind reads before any callback
     * runs, as getInstance does.
     */
    public BroadcastController(final int n) {
        kind = n;
    }

    /**
     * Generic form used by the typed constructors below; the order is owner, target, source, extra
     * and only then kind.
     */
    public BroadcastController(final Object owner, final Object target, final Object source, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.source = source;
        this.extra = extra;
    }

    /**
     * The chat helper of the live screen (kind 0): reactions queue up in owner and are shown on
     * the panel's chat (source) by the activity (target); holder is the message menu.
     */
    public BroadcastController(final BroadcastPanel panel) {
        this(new ReactionQueue(), panel.activity, panel, null, 0);
        this.helper = panel;
        this.broadcast = panel;
        this.activity = panel.activity;
        this.dataSource = panel.messageSender;
        // The menu dialog is created once per panel, and showMessageMenu reuses it for every
        // message.
        this.holder = new ReactionEmojiDialog(panel.activity);
    }

    /** The presenter of a game of the broadcast (kind 3): owner its GameHelper, extra the game. */
    public BroadcastController(final GameBroadcastController game, final GameHelper gameHelper, final LiveVideoBroadcastActivity activity, final BroadcastPanel host) {
        // Delegates with the GameHelper as owner, the activity as target, the panel as source and
        // the game as extra, so sendMessage and settleDiamonds find the panel in source.
        this(gameHelper, activity, host, game, 3);
        this.helper = gameHelper;
        this.dataSource = gameHelper;
        this.activity = activity;
        this.broadcast = host;
    }

    /**
     * Sets up the kind-11 video path: processed frames are collected in the extra deque, and
     * onTextureData drains it after each frame it hands to the processor.
     */
    public BroadcastController(final GridPoint streamSize) {
        this.kind = 11;
        this.extra = new ConcurrentLinkedDeque<>();
        // Kind 5 of DispatchCallback is the processor's callback; onTextureData reads the
        // processed frames from the extra deque.
        final DispatchCallback callback = new DispatchCallback(this, 5);
        final FrameProcessor processor = new FrameProcessor();
        processor.startTime = System.currentTimeMillis();
        processor.lock = new Object();
        processor.running = false;
        processor.callback = callback;
        this.source = processor;
        final int height = streamSize.y;
        // The processor is sized from the stream's x and y only when it has no frame size yet; an
        // existing size is kept.
        if (processor.frameSize == null) {
            final FrameSize frameSize = new FrameSize();
            processor.frameSize = frameSize;
            frameSize.height = height;
            frameSize.width = streamSize.x;
        }
    }

    /**
     * Needs extra to be a GameController and owner a GameHelper. The lists are reversed in place on
     * the session state, so a second call restores the earlier order.
     */
    public static void applyGameState(final BroadcastController controller, final GameResponse response) {
        // Both casts happen before the try, so a controller whose extra is not a GameController
        // throws ClassCastException to the caller instead of having it reported.
        final game.GameController gameController = (game.GameController)controller.extra;
        try {
            ((GameHelper)controller.owner).setCallbacks((HashMap)response.responses);
            final ArrayList items = gameController.session.state.items;
            // Empty or null lists are skipped; reversing a list of one element would change
            // nothing anyway.
            if (items != null && items.size() > 0) {
                Collections.reverse(items);
            }
            final ArrayList history = gameController.session.state.history;
            if (history != null && history.size() > 0) {
                Collections.reverse(history);
            }
            // The board's current position is set before either branch, so it holds whichever way
            // the state is drawn.
            gameController.session.board.setCurrent(gameController.session.state.current);
            // The outcome depends on the two flags: active false draws only the items and returns;
            // active true and finished false clears the board, replays the history and shows the
            // result; active and finished clears, replays the history and then draws the items.
            if (!((BaseRequest)response.game).active) {
                final GameBoard board = gameController.session.board;
                final ArrayList boardItems = gameController.session.state.items;
                synchronized (board) {
                    board.showItems(boardItems, "1");
                }
                return;
            }
            // Clearing first means that the history replay which follows starts from an empty
            // board and does not pile onto earlier pieces.
            gameController.session.board.clear();
            gameController.session.board.showHistory(gameController.session.state.history, false);
            if (!((BaseRequest)response.game).finished) {
                gameController.session.board.showResult();
            }
            else {
                final GameBoard board2 = gameController.session.board;
                final ArrayList boardItems2 = gameController.session.state.items;
                synchronized (board2) {
                    board2.showItems(boardItems2, "1");
                }
            }
        }
        catch (Exception ex) {
            ErrorReporter.instance.report(ex, true);
        }
    }

    /**
     * Each pending listener answers only once, because it is removed from the dataSource map as it
     * is called. An unknown profileId yields null, and the NullPointerException this causes is
     * caught and reported.
     */
    public static void handleProfileResponse(final BroadcastController controller, final String s) {
        try {
            final JSONObject jsonObject = new JSONObject(s);
            // getLong boxes to Long, so the map's keys must also be Long for the lookup to match;
            // an Integer key with the same number would not be found.
            final Long profileId = jsonObject.getLong("profileId");
            ((ResponseListener)((HashMap)controller.dataSource).remove(profileId)).onResponse(jsonObject);
        }
        catch (Exception ex) {
            ErrorReporter.instance.report(ex, true);
        }
    }

    /**
     * Copies every query parameter into the JSON as a string, then adds the id and the whole URL.
     * For example, "a?x=1&y=2" with id 5 gives x "1", y "2", profileId 5 and httpUrl "a?x=1&y=2".
     */
    public static void appendUrlParams(final String s, final JSONObject jsonObject, final Long n) throws JSONException {
        final int index = s.indexOf("?");
        if (index != -1) {
            // Pairs are split on "&" and then on "=", so each pair needs a value after "=". A
            // later pair with the same key overwrites an earlier one.
            final String[] split = s.substring(index + 1).split("&");
            final String[] array = split;
            for (int length = array.length, i = 0; i < length; ++i) {
                final String[] split2 = array[i].split("=");
                jsonObject.put(split2[0], split2[1]);
            }
        }
        // Written after the query loop, so a query parameter named profileId or httpUrl is
        // replaced by these values.
        jsonObject.put("profileId", n);
        jsonObject.put("httpUrl", s);
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized BroadcastController getInstance() {
        if (BroadcastController.instance == null) {
            final BroadcastController controller = new BroadcastController(0);
            // source and entries point to the same LongSparseArray of animation groups, keyed by
            // id, which cancelAnimations reads.
            controller.owner = new ArrayList<>();
            controller.entries = controller.source = new LongSparseArray<>();
            // A handler on the main looper, so the messages it receives run on the UI thread.
            controller.target = new ControllerHandler(controller, Looper.getMainLooper(), 1);
            BroadcastController.instance = controller;
        }
        return BroadcastController.instance;
    }

    @Override
    public void setProgress(final int f) {
        // Used by the block-game options dialog: owner is the dialog, target and source are its
        // two edit fields, and extra is the label under them.
        final BroadcastJBlockOptions dialog = (BroadcastJBlockOptions)this.owner;
        try {
            // The stored amount is shown doubled in both fields, while the label names the raw
            // amount; for example, 15 puts "30" in each field and 15 in the transfer text.
            dialog.amount = f;
            ((AppCompatEditText)this.target).setText((CharSequence)String.valueOf(Math.round(f * 2)));
            ((AppCompatEditText)this.source).setText((CharSequence)String.valueOf(Math.round(dialog.amount * 2.0f)));
            ((TextView)this.extra).setText((CharSequence)UiUtils.getString(dialog.activity, R.string.broadcast_jblock_diamond_transfer_def, String.valueOf(f)));
        }
        catch (Exception ex) {
            ErrorReporter.instance.report(ex, true);
        }
    }

    @Override
    public boolean canIntercept() {
        // Returns true only while the processor's state holds at least one overlay.
        return ((FrameProcessor)this.source).getState().overlays.size() > 0;
    }

    public synchronized void cancelAnimations(final long n) {
        // Looks up the group in the singleton's LongSparseArray; an id with no group is ignored.
        final TrackEntry group = (TrackEntry)((LongSparseArray)this.source).get(n);
        if (group == null) {
            return;
        }
        // Every animator in the group is cancelled before the group is dropped from the array, so
        // a cancelled id is not found again.
        for (final Animator animation : (ArrayList<Animator>)group.animations) {
            animation.cancel();
        }
        ((LongSparseArray)this.source).remove(n);
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        // Both bitmap entry points share onBitmap, so every kind behaves the same whichever of
        // them the loader calls.
        onBitmap(bitmap);
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        // Kinds 4 to 7 have their own branch; any other kind is treated as the profile-page
        // preview in the default branch.
        switch (this.kind) {
            default: {
                final OtherProfilePage profilePage = (OtherProfilePage)this.owner;
                final ImageViewObserver imageViewObserver = (ImageViewObserver)this.target;
                try {
                    // The tag is a once-only guard: the first bitmap marks the view as
                    // "mode-preview" and schedules the preview, and later bitmaps find the tag set
                    // and do nothing.
                    if (imageViewObserver.getTag() == null && profilePage.profileUser != null) {
                        imageViewObserver.setTag("mode-preview");
                        // The handler is created on the calling thread's looper and runs the
                        // ProfileRunnable (kind 4) one millisecond later, after the current
                        // callback returns.
                        new Handler().postDelayed((Runnable)new ProfileRunnable(this, 4), 1L);
                    }
                }
                catch (Exception ex) {
                    ErrorReporter.instance.report(ex, true);
                }
                return;
            }
            case 4: {
                // Adds the layout in source to the one in target, then defers the next step with
                // post so that it runs on a later pass of the view's message queue.
                final RelativeLayout relativeLayout = (RelativeLayout)this.source;
                ((RelativeLayout)this.target).addView((View)relativeLayout);
                relativeLayout.post((Runnable)new DeferredAction(this, 5));
                return;
            }
            case 5: {
                final ImageViewObserver imageViewObserver2 = (ImageViewObserver)this.source;
                final LayoutCallback layoutCallback = (LayoutCallback)this.target;
                try {
                    // Same once-only tag guard as the default branch: only the first bitmap is
                    // transformed and passed to the layout callback with the layout in extra.
                    if (imageViewObserver2.getTag() == null) {
                        imageViewObserver2.setTag("updated");
                        imageViewObserver2.setImageBitmap(BitmapTransformer.transform(((GalroVexController)this.owner).activity, bitmap));
                        layoutCallback.onSuccesfull((RelativeLayout)this.extra);
                    }
                }
                catch (Exception ex2) {
                    ErrorReporter.instance.report(ex2, true);
                }
                return;
            }
            case 6: {
                final View view = (View)this.target;
                final GalroVexController panel = (GalroVexController)this.owner;
                try {
                    view.setVisibility(View.VISIBLE);
                    final int[] array = new int[2];
                    ((TextView)this.source).getLocationOnScreen(array);
                    // The 10 dp offset moves the start point inside the source text view on both
                    // axes. For example, a view at (100, 400) with an offset of 30 px starts the
                    // flight at (130, 430).
                    final int offset = UiUtils.dpToPx(panel.activity, 10);
                    final Point start = new Point();
                    start.x = array[0] + offset;
                    start.y = array[1] + offset;
                    final Point end = new Point();
                    // The array is reused for the destination. The end point takes the offset on x
                    // only, so the flight lands 10 dp to the right of the diamond counter's top
                    // edge.
                    panel.activity.findViewById(R.id.broadcast_diamond_layout).getLocationOnScreen(array);
                    end.x = array[0] + offset;
                    end.y = array[1];
                    final GiftEffect effect = (GiftEffect)this.extra;
                    final FlightState state = new FlightState();
                    try {
                        view.setVisibility(View.VISIBLE);
                        // Translation is set to the start point before the flight is posted, so
                        // the first frame already draws the view there and not at its layout
                        // position.
                        view.setTranslationX(start.x);
                        view.setTranslationY(start.y);
                        // DiamondFlyTask runs after the view's next layout pass, with the gift
                        // effect from extra and a new FlightState.
                        view.post((Runnable)new DiamondFlyTask(panel, view, effect, end, state));
                    }
                    catch (Exception ex3) {
                        ErrorReporter.instance.report(ex3, true);
                    }
                }
                catch (Exception ex4) {
                    ErrorReporter.instance.report(ex4, true);
                }
                return;
            }
            case 7: {
                // Kind 7 adds the observer from target, with a round background, to the
                // LinearLayout in source.
                final Drawable drawable = ((OtherProfilePage)this.owner).activity.getDrawable(R.drawable.round_profile_page_img);
                final ImageViewObserver imageViewObserver3 = (ImageViewObserver)this.target;
                imageViewObserver3.setBackground(drawable);
                ((LinearLayout)this.source).addView((View)imageViewObserver3);
                final View view2 = (View)this.extra;
                // The view in extra is shown only when it is GONE, so an INVISIBLE view stays
                // invisible.
                if (view2.getVisibility() == View.GONE) {
                    view2.setVisibility(View.VISIBLE);
                }
                // A click on the new image runs ProfileViewClickListener2 (kind 3) with this
                // controller.
                imageViewObserver3.setOnClickListener((View.OnClickListener)new ProfileViewClickListener2(this, 3));
                return;
            }
        }
    }

    public void processNextReaction() {
        synchronized (this.owner) {
            // A reaction starts when the queue is non-empty and nothing is running, no start time
            // is set, or the last one started more than 5000 ms ago, so a reaction that never
            // clears busy blocks the queue for at most five seconds.
            if (!((ReactionQueue)this.owner).items.isEmpty() && (((ReactionQueue)this.owner).busy == 0 || ((ReactionQueue)this.owner).startedAt == null || DateUtils.now() - ((ReactionQueue)this.owner).startedAt > 5000L)) {
                ((ReactionQueue)this.owner).busy = 1;
                ((ReactionQueue)this.owner).startedAt = DateUtils.now();
                // busy and the start time are set before showReaction runs. showReaction clears
                // busy itself only when the target message is not found.
                final QueuedReaction queued = (QueuedReaction)((ReactionQueue)this.owner).items.poll();
                this.showReaction(queued.sender, queued.payload);
            }
        }
    }

    /**
     * flying chooses between the copy that flies across the chat and the one placed under the
     * message; only the placed copy dims the avatar.
     */
    public View createEmojiReactionView(final ChatMessage2 sender, final String emoji, final boolean flying) {
        final Integer value = R.layout.broadcast_reaction_emoji_view;
        final BaseActivity activity = (LiveVideoBroadcastActivity)this.target;
        final View viewFromLayout = activity.getViewFromLayout(value, null);
        final ImageView imageView = viewFromLayout.findViewById(R.id.broadcast_reaction_profile_img);
        final LottieAnimationView lottieAnimationView = viewFromLayout.findViewById(R.id.broadcast_reaction_emoji_img);
        // The emoji string is appended to the stored base URL after "/img", so it must begin with
        // its own path separator.
        final String string = AppHelper.getStoredBaseUrl() + "/img" + emoji;
        // Emoji flagged as large get 30 dp instead of 26 dp on each side.
        final int size = UiUtils.dpToPx(activity, (26 + (UiUtils.isLargeEmoji(emoji) ? 4 : 0)));
        lottieAnimationView.getLayoutParams().width = size;
        lottieAnimationView.getLayoutParams().height = size;
        ((BroadcastPanel)this.source).getClass();
        BroadcastPanel.loadAvatarImage(imageView, sender);
        ((MainActivity)AppState.getInstance().mainActivity).getClass();
        ((ImageLoader)MainActivity.services.imageLoader).load(string, lottieAnimationView, -1);
        // Every emoji reaction takes a 40 by 30 dp slot with a 7 dp gap on its right, whether
        // placed or flying.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 40), UiUtils.dpToPx(activity, 30));
        layoutParams.rightMargin = UiUtils.dpToPx(activity, 7);
        viewFromLayout.setLayoutParams(layoutParams);
        if (!flying) {
            imageView.setAlpha(0.6f);
        }
        return viewFromLayout;
    }

    public View createTextReactionView(final ChatMessage2 sender, final String text, final int n, final boolean flying) {
        // Placed text reactions are sized here, up to 60 dp wide and 30 dp high; flying ones keep
        // their layout's own size.
        final Integer value = flying ? R.layout.broadcast_reaction_text_flying : R.layout.broadcast_reaction_text_placed;
        final LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity)this.target;
        final View viewFromLayout = activity.getViewFromLayout(value, null);
        if (!flying) {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(activity, 30));
            layoutParams.rightMargin = UiUtils.dpToPx(activity, 7);
            final ConstraintLayout constraintLayout = (ConstraintLayout)viewFromLayout;
            constraintLayout.setMaxWidth(UiUtils.dpToPx(activity, 60));
            constraintLayout.setLayoutParams(layoutParams);
        }
        final ImageView imageView = viewFromLayout.findViewById(R.id.broadcast_reaction_profile_img);
        final TextView textView = viewFromLayout.findViewById(R.id.broadcast_reaction_text);
        textView.setText((CharSequence)text);
        ((BroadcastPanel)this.source).getClass();
        BroadcastPanel.loadAvatarImage(imageView, sender);
        final int color = activity.getResources().getColor(R.color.nearWhite);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        // n indexes GalroVexController.colors, so it must lie within that array; showReaction
        // draws it from 0 to 9.
        final int color2 = activity.getResources().getColor(GalroVexController.colors[n]);
        // The same colour is used twice, at alpha 220 and 180 out of 255, so the bubble fades a
        // little from right to left.
        final int[] colors = { ColorUtils.setAlphaComponent(color2, 220), ColorUtils.setAlphaComponent(color2, 180) };
        gradientDrawable.setColors(colors);
        // Shape 0 is GradientDrawable.RECTANGLE; with the 24 px corner radius and the 1 dp
        // near-white stroke it draws as a rounded pill.
        gradientDrawable.setShape(0);
        gradientDrawable.setStroke(UiUtils.dpToPx(activity, 1), color);
        gradientDrawable.setCornerRadius(24.0f);
        textView.setBackground((Drawable)gradientDrawable);
        // The placed copy scrolls its text as a single-line marquee, and setSelected(true) is what
        // starts a TextView marquee.
        if (!flying) {
            imageView.setAlpha(0.6f);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);
            textView.setSingleLine(true);
        }
        return viewFromLayout;
    }

    @Override
    public boolean hasPhotoOrScreenSharing() {
        return ((FrameProcessor)this.source).getState().hasSharing();
    }

    public void replaceHost(final String s, final String s2) {
        final int index = s2.indexOf(":");
        // String.replace swaps every occurrence of s's scheme text, not only the one at the start.
        final String replace = s.replace(s.substring(0, s.indexOf(":")), s2.substring(0, index));
        int i = replace.indexOf("//") + 2;
        int n = replace.indexOf(":", i);
        // The host ends at the first colon after "//", else at the first slash, else at the end of
        // the string.
        if (n == -1 && (n = replace.indexOf("/", i)) == -1) {
            n = replace.length();
        }
        this.target = replace.substring(0, n) + s2.substring(index);
    }

    /**
     * The group is not stored here; cancelAnimations finds only groups that have been put in the
     * singleton's array under an id.
     */
    public synchronized TrackEntry createAnimationGroup() {
        final TrackEntry group = new TrackEntry();
        group.animations = new ArrayList<>();
        BroadcastController.instance.getClass();
        group.createdAt = System.currentTimeMillis();
        return group;
    }

    /**
     * Kind 1 (the chat's voice or video upload ended): sends the message whatever b is. The
     * adapter is refreshed only while a chat screen is open.
     */
    @Override
    public void onMediaState(final boolean b) {
        final ChatInputPanel manager = (ChatInputPanel)this.owner;
        final ChatActivity chatActivity = manager.chatActivity;
        // chatActivity is null when no chat screen is open, and then only the message is created.
        if (chatActivity != null) {
            chatActivity.presenter.adapter.notifyDataSetChanged();
        }
        final Long id = (Long)this.source;
        manager.createMessage(id, manager.targetProfileId, null, (String)this.target, String.valueOf((Long)this.extra), 0);
    }

    /**
     * Finds the reacted-to message by its re_id, replaces this sender's earlier reaction of the
     * same type, and starts a flying copy toward the message. When the message is not in the
     * adapter, the reaction is dropped and the queue moves on.
     */
    public void showReaction(final ChatMessage2 sender, final String s) {
        try {
            // A missing or non-numeric re_id throws NumberFormatException, which is caught and
            // reported; in that case busy stays set until the five-second timeout in
            // processNextReaction.
            final Long messageId = Long.parseLong(UiUtils.getParam(0, s, "re_id"));
            final String emoji = UiUtils.getParam(0, s, "re_emj");
            final String typeText = UiUtils.getParam(0, s, "re_type");
            // re_type defaults to 0 (emoji); only type 1 reads re_text, so other types keep text
            // null.
            int reactionType = 0;
            if (!UiUtils.isEmpty(typeText)) {
                reactionType = Integer.parseInt(typeText);
            }
            String text = null;
            if (reactionType == 1) {
                text = UiUtils.getParam(0, s, "re_text");
            }
            boolean found = false;
            ChatMessage2 message = null;
            View messageView = null;
            // The adapter is scanned from its last item backwards. After a match, the grid's
            // visible rows are searched for the matching view, and messageView stays null when
            // that row is not on screen.
            for (int i = ((BroadcastPanel)this.source).chatAdapter.getCount() - 1; i >= 0; --i) {
                message = (ChatMessage2)((BroadcastPanel)this.source).chatAdapter.getItem(i);
                if (message.getId() != null && message.getId().equals(messageId)) {
                    found = true;
                    for (int j = 0; j < ((BroadcastPanel)this.source).chatGrid.getChildCount(); ++j) {
                        final MessageViewHolder holder = (MessageViewHolder)((BroadcastPanel)this.source).chatGrid.getChildAt(j).getTag();
                        if (holder.messageModel != null && holder.messageModel.getId() != null && holder.messageModel.getId().equals(messageId)) {
                            messageView = ((BroadcastPanel)this.source).chatGrid.getChildAt(j);
                            break;
                        }
                    }
                    break;
                }
            }
            if (found) {
                final boolean isEmoji = reactionType == 0;
                final Random random = new Random();
                // The same colour index goes to both the placed and the flying view so they match.
                // It must stay below GalroVexController.colors.length.
                final int n = random.nextInt(10);
                View placedView;
                if (isEmoji) {
                    placedView = this.createEmojiReactionView(sender, emoji, false);
                }
                else {
                    placedView = this.createTextReactionView(sender, text, n, false);
                }
                // New placed views go to the front of the list, so the list stays ordered from
                // newest to oldest.
                if (message.getReactions() == null) {
                    message.setReactions(new ArrayList<>());
                }
                final ListItemView reaction = new ListItemView(0);
                reaction.setListener(sender);
                reaction.setLabel(emoji);
                reaction.setView(placedView);
                reaction.setIndex(reactionType);
                placedView.setVisibility(View.INVISIBLE);
                ListItemView previous = null;
                for (final Object item : message.getReactions()) {
                    final ListItemView existing = (ListItemView)item;
                    // A sender keeps at most one reaction of each type per message: an earlier one
                    // with the same type index is removed before the new one is added.
                    if (sender.getSenderId().equals(existing.getListener().getSenderId()) && existing.getIndex() == reaction.getIndex()) {
                        previous = existing;
                        break;
                    }
                }
                if (previous != null) {
                    message.getReactions().remove(previous);
                }
                // The list is capped at ten: with ten entries the last (oldest) is dropped,
                // leaving nine, and the new reaction makes ten again.
                if (message.getReactions().size() > 9) {
                    message.getReactions().remove(message.getReactions().size() - 1);
                }
                message.getReactions().add(0, reaction);
                View flyingView;
                if (isEmoji) {
                    flyingView = this.createEmojiReactionView(sender, emoji, true);
                }
                else {
                    flyingView = this.createTextReactionView(sender, text, n, true);
                }
                ((BroadcastPanel)this.source).chatAdapter.notifyDataSetChanged();
                // Both copies start invisible; the placed one is passed to the animation callback
                // with the message view, and the flying one is animated toward the message within
                // the chat grid.
                flyingView.setVisibility(View.INVISIBLE);
                final BroadcastPanel screen = (BroadcastPanel)this.source;
                screen.effects.animate(flyingView, text, messageView, screen.chatGrid, false, isEmoji, new ReactionAnimationCallback(this, 1, placedView, messageView));
                // Clicking the placed view gets the sender, the type, the message view, the flying
                // view and the text.
                placedView.setOnClickListener((View.OnClickListener)new ViewClickListener(this, sender, isEmoji, messageView, flyingView, text));
                return;
            }
            // Message not found: busy is cleared here, under the same reentrant lock as
            // processNextReaction, so the next queued reaction starts at once.
            synchronized (this.owner) {
                ((ReactionQueue)this.owner).busy = 0;
                this.processNextReaction();
            }
        }
        catch (Exception ex2) {
            ErrorReporter.instance.report(ex2, true);
        }
    }

    /**
     * Sends a "bravo" game command; the game's item id is included only when a game is given.
     */
    public void sendReaction(final BaseRequest game, final String s) {
        final GameHelper gameApi = (GameHelper)this.owner;
        gameApi.getClass();
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (game != null) {
            hashMap.put("id", game.itemId);
        }
        hashMap.put("bravo", s);
        this.sendMessage(gameApi.buildGameMessage("bravo", hashMap, false, true));
    }

    @Override
    public void onTextureData(final ByteBuffer byteBuffer, final int height, final int width) {
        // Kind 11 path: the incoming RGBA texture is rotated through YuvNative, wrapped as a
        // format-4 frame and given to the processor, and the newest processed frame in the queue
        // is then applied.
        try {
            final VideoFrame frame = new VideoFrame();
            if (byteBuffer != null) {
                byteBuffer.rewind();
                frame.format = 4;
                // The flip and 180-degree rotation work on the given buffer with width and height
                // passed in both orders, before the buffer's array is taken as the frame data.
                YuvNative.getInstance().yuvlib_rotateFlipRGBA(byteBuffer, height, width, width, height, true, 180);
                // ByteBuffer.array() needs a buffer backed by an accessible array; otherwise it
                // throws, and the outer catch reports it.
                frame.data = byteBuffer.array();
            }
            frame.width = width;
            frame.height = height;
            frame.output = frame.data;
            frame.outputWidth = width;
            frame.outputHeight = height;
            ((FrameProcessor)this.source).process(frame);
            try {
                // keep only the newest processed frame
                this.owner = null;
                while (!((ConcurrentLinkedDeque)this.extra).isEmpty()) {
                    this.owner = (VideoFrame)((ConcurrentLinkedDeque)this.extra).poll();
                }
                // When no processed frame was queued, the interceptor gets a null frame of size 0
                // by 0.
                final VideoFrame latest = (VideoFrame)this.owner;
                if (latest != null) {
                    ((TextureFrameInterceptor)this.target).applyFrame(latest.result, latest.resultWidth, latest.resultHeight);
                    // A completion listener failing is reported on its own, and the next frame is
                    // still applied.
                    if (latest.completion != null) {
                        try {
                            latest.completion.listener.onFrameApplied(latest.completion.payload);
                        }
                        catch (Exception ex) {
                            ErrorReporter.instance.report(ex, false);
                        }
                    }
                }
                else {
                    ((TextureFrameInterceptor)this.target).applyFrame(null, 0, 0);
                }
            }
            catch (Exception ex2) {
                ErrorReporter.instance.report(ex2, false);
            }
        }
        catch (Exception ex3) {
            ErrorReporter.instance.report(ex3, true);
        }
    }

    /**
     * A null balance counts as too few diamonds. The toast names the diamonds the winner is due.
     */
    public void settleDiamonds(final BaseRequest game, final RankEntry result) {
        // Kind 3: source is the broadcast panel whose diamond balance pays the winner.
        final BroadcastPanel screen = (BroadcastPanel)this.source;
        // A null balance counts as too few diamonds. For example, a balance of 10 against 20
        // points shows the error toast and sends nothing.
        if (screen.broadcast.getDiamonds() == null || screen.broadcast.getDiamonds() < result.points) {
            final String message = UiUtils.formatString(R.string.broadcast_wordgame_error_enoughdiamond, String.valueOf(result.points));
            ((LiveVideoBroadcastActivity)this.target).showToast(message);
            return;
        }
        // Zero points pass the balance check but send nothing. With a balance of 50 and 20 points,
        // a "charge" of 20 goes to the winner, the entry is marked selected and the balance drops
        // to 30.
        if (result.points > 0) {
            final Long winnerId = result.account.getSenderId();
            final int diamonds = result.points;
            final GameHelper gameApi = (GameHelper)this.owner;
            gameApi.getClass();
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            if (game != null) {
                hashMap.put("id", game.itemId);
            }
            hashMap.put("diamond", diamonds);
            hashMap.put("winprofileid", winnerId);
            this.sendMessage(gameApi.buildGameMessage("charge", hashMap, false, false));
            result.selected = true;
            // The local balance is lowered at once, without waiting for a reply, and updateCounts
            // refreshes the shown totals.
            screen.broadcast.setDiamonds(screen.broadcast.getDiamonds() - result.points);
            screen.updateCounts();
        }
    }

    /**
     * Builds the "new" game command from the game's settings and sends it under the given id l,
     * not under the broadcast's id as sendMessage does.
     */
    public void reportGameStart(final Long l, final BaseRequest game) {
        final GameHelper gameApi = (GameHelper)this.owner;
        final GameBroadcastController controller = (GameBroadcastController)gameApi.owner;
        String request = null;
        try {
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("id", game.itemId);
            hashMap.put("time", game.bonusAmount);
            hashMap.put("inittime", game.baseScore);
            hashMap.put("diamond", game.bidAmount);
            hashMap.put("isover", game.active);
            hashMap.put("isfailed", game.finished);
            // Block games add their board fields; candy games let the candy theme add its own
            // state; other games send only the common fields.
            if (controller.isJBlockGame()) {
                final BoardSettings blockGame = (BoardSettings)game;
                hashMap.put("blockcount", blockGame.rows);
                hashMap.put("minscore", blockGame.columns);
                if (blockGame.words != null && blockGame.words.size() > 0) {
                    final StringBuilder sb = new StringBuilder();
                    final StringBuilder sb2 = new StringBuilder();
                    for (final PieceTag block : (ArrayList<PieceTag>)blockGame.words) {
                        sb.append(block.piece.name() + ",");
                        sb2.append(block.variant + ",");
                    }
                    // The trailing comma of each joined list is removed, so pieces A and B with
                    // variants 0 and 2 give "A,B" and "0,2". The two lists stay the same length
                    // and in the same order.
                    sb.deleteCharAt(sb.length() - 1);
                    sb2.deleteCharAt(sb2.length() - 1);
                    hashMap.put("blocktypes", sb.toString());
                    hashMap.put("blockdindexes", sb2.toString());
                }
                hashMap.put("bonusPer", blockGame.hintLimit);
                hashMap.put("timeoutPer", blockGame.timeLimit);
                hashMap.put("timeoutSec", blockGame.scoreLimit);
                hashMap.put("scoring", blockGame.title);
            }
            else if (controller.isCandyGame()) {
                controller.candyDialogHolder.getMainController().candyTheme.putState(hashMap);
            }
            // The device's language code is sent only when the locale has one.
            final String language = java.util.Locale.getDefault().getLanguage();
            if (!UiUtils.isEmpty(language)) {
                hashMap.put("gl", language);
            }
            request = gameApi.buildGameMessage("new", hashMap, false, false);
        }
        catch (Exception ex) {
            ErrorReporter.instance.report(ex, true);
        }
        // When building the command threw, the error has already been reported and nothing is
        // sent.
        if (request != null) {
            ((BroadcastPanel)this.source).requestManager.sendCommand(l, request, 447);
        }
    }

    /**
     * A null command is ignored; others go to the broadcast's own id with command code 447.
     */
    public void sendMessage(final String s) {
        if (s != null) {
            final BroadcastPanel screen = (BroadcastPanel)this.source;
            screen.requestManager.sendCommand(screen.broadcast.getId(), s, 447);
        }
    }

    public void enqueueReaction(final ChatMessage2 sender, final String payload) {
        final LinkedList items = ((ReactionQueue)this.owner).items;
        final QueuedReaction queued = new QueuedReaction();
        queued.sender = sender;
        queued.payload = payload;
        // The reaction is appended at the tail and processNextReaction polls from the head, so
        // reactions show in arrival order.
        items.add(queued);
        this.processNextReaction();
    }

    @Override
    public void setTextureFrameInterceptor(final TextureFrameInterceptor b) {
        // onTextureData hands each processed frame to the interceptor stored here.
        this.target = b;
    }

    /**
     * target must already hold the URL, as set by replaceHost. On any failure the error is
     * reported and holder keeps its previous value.
     */
    public synchronized void connect(final TaskCallback listener) {
        // java_websocket's connect() returns at once and opens the socket on its own thread. A bad
        // URI or a failure to start is reported, and holder then keeps its previous value.
        try {
            // The socket is given this controller and the listener, and t records the time of the
            // connection attempt.
            this.holder = new SignalSocket(this, new URI((String)this.target), new Draft_6455(), listener);
            ((SignalSocket)this.holder).t = System.currentTimeMillis();
            ((SignalSocket)this.holder).connect();
        }
        catch (Throwable t) {
            ErrorReporter.instance.report(t, true);
        }
    }

    /**
     * holder must hold the client created by connect. The whole JSON text is gzipped and sent as a
     * single frame. getBytes uses the platform default charset. IOException goes to the caller.
     */
    public void sendCompressed(final JSONObject jsonObject) throws IOException {
        ((SignalSocket)this.holder).t = System.currentTimeMillis() + 600L;
        // Pushes t 600 ms past the current time before sending.
        final WebSocketClient client = (SignalSocket)this.holder;
        final String string = jsonObject.toString();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(string.length());
        // The JSON text is gzipped in memory; the output stream starts at the size of the text.
        final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gzipOutputStream.write(string.getBytes());
        gzipOutputStream.close();
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        final WebSocket connection = client.getConnection();
        // Dereferences the connection, so a socket that has no connection throws
        // NullPointerException here.
        connection.getClass();
        final ByteBuffer wrap = ByteBuffer.wrap(byteArray);
        if (wrap == null) {
            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
        }
        final Draft draft = connection.getDraft();
        // RFC 6455 requires frames sent by a client to be masked, so masking follows the draft's
        // role.
        final boolean b = draft.getRole() == Role.CLIENT;
        draft.getClass();
        // The gzipped bytes go out as one binary frame built by hand, instead of through the
        // client's send methods.
        final FramedataImpl1 dataFrame = new BinaryFrame();
        dataFrame.setPayload(wrap);
        dataFrame.setTransferemasked(b);
        connection.sendFrame(Collections.<Framedata>singletonList(dataFrame));
    }

    /** The emoji reactions and actions of a chat message, next to its view. */
    public void showMessageMenu(final View view, final ChatMessage2 message, final boolean ownMessage, final int gravity) {
        final ReactionEmojiDialog dialog = (ReactionEmojiDialog) this.holder;
        // The menu is placed at the view's screen location, and the parent's height is passed
        // along with it.
        final Point location = UiUtils.getViewLocation(view);
        // mode 1: the live chat's row of reactions with its tools; a pick is sent as 448 (ActionCallback kind 1)
        dialog.show(location.x, location.y, ((View) view.getParent()).getHeight(), 1, message, new ActionCallback(this, message, 1));
    }

    public void show(final View view, final ChatMessage2 message, final boolean b, int n) {
        // Shows, through the panel held in helper, the profile view for the message; any error is
        // reported.
        final LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity)this.target;
        try {
            final Point screenSize = UiUtils.getScreenSize(activity);
            final Point location = UiUtils.getViewLocation(view);
            if (n == 80) {
                location.y += view.getHeight() + UiUtils.dpToPx(activity, 10);
            }
            else if (n == 48) {
                location.y -= UiUtils.dpToPx(activity, 50);
            }
            n = UiUtils.dpToPx(activity, 16);
            location.x = n;
            ((BroadcastPanel)this.helper).showProfileView(message);
        }
        catch (Exception ex) {
            ErrorReporter.instance.report(ex, true);
        }
    }
}
