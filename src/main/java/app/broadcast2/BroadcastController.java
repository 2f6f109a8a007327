package app.broadcast2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ListItemView;
import com.mobile.eris.profile.OtherProfilePage;
import com.mobile.eris.profile.ProfileRunnable;

import net.ossrs.yasea.ITextureInterceptor;
import net.ossrs.yasea.TextureFrameInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

import app.broadcast.BroadcastPanel;
import app.broadcast.GameHelper;
import app.broadcast.game.GameBroadcastController;
import app.call2.ResponseListener;
import app.call2.SignalSocket;
import app.call2.TaskCallback;
import app.effect.EffectType;
import app.effect.FrameSink;
import app.effect.LiveSession;
import app.effect.SessionHandle;
import app.ui.ReactionEmojiDialog;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.broadcast.GridPoint;

/**
 * One class for several roles, chosen by the constructor and kind, which fill the untyped fields:
 * the chat's reaction and message-menu helper of the live screen (kind 0: helper the panel,
 * holder the emoji dialog), the shared socket of the media server's API (kind 2: helper the key,
 * holder the socket, dataSource the listeners waiting for replies), the camera frame interceptor
 * of the publisher (kind 11: helper its LiveSession), a game's presenter (kind 3) and the loaders
 * of a profile page's pictures (kinds 7 and 8).
 */
public final class BroadcastController implements ITextureInterceptor, BitmapCallback, app.call.MediaStateListener, app.broadcast.game.IntSetter {
    public static BroadcastController instance;
    public static BroadcastController sharedInstance;

    public final int kind;
    public Object owner;
    public Object target;
    public Object source;
    public Object extra;
    public Object helper;
    public Object holder;
    public Object dataSource;
    public Object session;
    public Object entries;
    public BroadcastPanel broadcast;
    public LiveVideoBroadcastActivity activity;
    private final LinkedList<Object[]> reactions = new LinkedList<>();
    private boolean reactionShowing;

    public BroadcastController(int kind) {
        this.kind = kind;
    }

    public BroadcastController(Object owner, Object target, Object source, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.source = source;
        this.extra = extra;
    }

    /** The chat helper of the live screen (kind 0). */
    public BroadcastController(BroadcastPanel panel) {
        this.kind = 0;
        this.helper = panel;
        this.broadcast = panel;
        this.activity = panel.activity;
        this.dataSource = panel.messageSender;
        this.holder = new ReactionEmojiDialog(panel.activity);
    }

    /** The presenter of a game of the broadcast (kind 3). */
    public BroadcastController(GameBroadcastController game, GameHelper gameHelper, LiveVideoBroadcastActivity activity, BroadcastPanel host) {
        this.kind = 3;
        this.owner = game;
        this.helper = gameHelper;
        this.dataSource = gameHelper;
        this.activity = activity;
        this.broadcast = host;
    }

    /** The publisher's camera frame interceptor (kind 11), for frames of the given size. */
    public BroadcastController(GridPoint frameSize) {
        this.kind = 11;
        this.source = frameSize;
    }

    /** The shared instance, which keeps the gift purchases under way by broadcast id. */
    public static synchronized BroadcastController getInstance() {
        if (instance == null) {
            BroadcastController controller = new BroadcastController(0);
            controller.entries = new LongSparseArray<>();
            instance = controller;
        }
        return instance;
    }

    /**
     * Copies each query pair of s into jsonObject as a string. "x?a=1&b=2" puts a = "1" and b =
     * "2". Every pair must contain '=', "a=b=c" keeps only "b", and values are not URL-decoded.
     * profileId and httpUrl are put last, so they overwrite query keys with the same names.
     */
    public static void appendUrlParams(final String s, final JSONObject jsonObject, final Long n) throws JSONException {
        final int index = s.indexOf("?");
        if (index != -1) {
            final String[] split = s.substring(index + 1).split("&");
            final String[] array = split;
            for (int length = array.length, i = 0; i < length; ++i) {
                final String[] split2 = array[i].split("=");
                jsonObject.put(split2[0], split2[1]);
            }
        }
        jsonObject.put("profileId", (Object)n);
        jsonObject.put("httpUrl", (Object)s);
    }

    /** A reply on the socket goes to the listener that waits under its profileId, once. */
    public static void handleProfileResponse(final BroadcastController controller, final String s) {
        try {
            final JSONObject jsonObject = new JSONObject(s);
            // getLong autoboxes to Long, which matches Long keys in the owner map. The entry is
            // removed, so each callback fires at most once. An unknown id ends in the catch and is
            // reported.
            final Long profileId = jsonObject.getLong("profileId");
            ((ResponseListener)((HashMap)controller.dataSource).remove(profileId)).onResponse(jsonObject);
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /** The socket URL: the request's host with the scheme and port of the API key's address. */
    public void replaceHost(final String s, final String s2) {
        final int index = s2.indexOf(":");
        final String replace = s.replace(s.substring(0, s.indexOf(":")), s2.substring(0, index));
        int i = replace.indexOf("//") + 2;
        int n = replace.indexOf(":", i);
        if (n == -1 && (n = replace.indexOf("/", i)) == -1) {
            n = replace.length();
        }
        this.target = replace.substring(0, n) + s2.substring(index);
    }

    /**
     * target must already hold the URL, as set by replaceHost. On any failure the error is
     * reported and holder keeps its previous value.
     */
    public synchronized void connect(final TaskCallback listener) {
        try {
            SignalSocket socket = new SignalSocket(this, new URI((String) this.target), new u2.b(), listener);
            this.holder = socket;
            socket.connect();
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /**
     * holder must hold the socket made by connect. The whole JSON text is gzipped and sent as a
     * single frame. IOException goes to the caller.
     */
    public void sendCompressed(final JSONObject jsonObject) throws IOException {
        final String string = jsonObject.toString();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(string.length());
        final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gzipOutputStream.write(string.getBytes());
        gzipOutputStream.close();
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        ((SignalSocket) this.holder).send(byteArray);
    }

    /**
     * A reaction to a chat message arrived (448: re_id, re_emj, re_text, re_type): it is shown
     * on that message, one at a time.
     */
    public void enqueueReaction(final ChatMessage2 sender, final String payload) {
        synchronized (reactions) {
            reactions.add(new Object[]{sender, payload});
        }
        activity.runOnUiThread(this::showNextReaction);
    }

    private void showNextReaction() {
        Object[] next;
        synchronized (reactions) {
            if (reactionShowing || reactions.isEmpty()) {
                return;
            }
            next = reactions.poll();
            reactionShowing = true;
        }
        try {
            showReaction((ChatMessage2) next[0], (String) next[1]);
        } finally {
            new Handler().postDelayed(() -> {
                reactionShowing = false;
                showNextReaction();
            }, 1500L);
        }
    }

    private void showReaction(final ChatMessage2 sender, final String s) {
        try {
            final Long messageId = Long.parseLong(AppUtils.getTagValue(0, s, "re_id"));
            final String emoji = AppUtils.getTagValue(0, s, "re_emj");
            final String typeText = AppUtils.getTagValue(0, s, "re_type");
            final String text = "1".equals(typeText) ? AppUtils.getTagValue(0, s, "re_text") : emoji;
            final BroadcastPanel panel = (BroadcastPanel) this.helper;
            // Searches from the newest message backwards; a reaction to a message no longer in
            // the chat is dropped.
            for (int i = panel.chatAdapter.getCount() - 1; i >= 0; --i) {
                final ChatMessage2 message = (ChatMessage2) panel.chatAdapter.getItem(i);
                if (message.getId() != null && message.getId().equals(messageId)) {
                    if (message.getReactions() == null) {
                        message.setReactions(new ArrayList<>());
                    }
                    final int type = "1".equals(typeText) ? 1 : 0;
                    // A sender keeps one reaction per type on a message; the earlier one goes.
                    for (final ListItemView existing : message.getReactions()) {
                        if (existing.getListener() != null && sender.getSenderId() != null
                                && sender.getSenderId().equals(existing.getListener().getSenderId()) && existing.getIndex() == type) {
                            message.getReactions().remove(existing);
                            break;
                        }
                    }
                    // Each message keeps at most 10 reactions, newest first.
                    if (message.getReactions().size() > 9) {
                        message.getReactions().remove(message.getReactions().size() - 1);
                    }
                    final TextView view = new TextView(activity);
                    view.setText(text);
                    final ListItemView reaction = new ListItemView();
                    reaction.setListener(sender);
                    reaction.setLabel(text);
                    reaction.setIndex(type);
                    reaction.setView(view);
                    message.getReactions().add(0, reaction);
                    panel.chatAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /** The card of the message's sender, next to the view (80 below it, 48 above). */
    public void show(final View view, final ChatMessage2 message, final boolean ownMessage, final int gravity) {
        ((BroadcastPanel) this.helper).showProfileView(message);
    }

    /** The emoji reactions and actions of a chat message, next to its view. */
    public void showMessageMenu(final View view, final ChatMessage2 message, final boolean ownMessage, final int gravity) {
        final ReactionEmojiDialog dialog = (ReactionEmojiDialog) this.holder;
        dialog.message = message;
        final Point location = AppUtils.getViewLocation(view);
        dialog.showDialog(location.x, location.y, true, view.getHeight());
    }

    @Override
    public boolean canIntercept() {
        // Frames are intercepted only while an effect is on.
        final LiveSession liveSession = (LiveSession) this.helper;
        return liveSession != null && liveSession.effectsEnabled;
    }

    @Override
    public boolean hasPhotoOrScreenSharing() {
        final LiveSession liveSession = (LiveSession) this.helper;
        final SessionHandle handle = liveSession == null ? null : liveSession.getHandle();
        return handle != null && (handle.isActive(EffectType.PHOTO) || handle.isActive(EffectType.SCREEN_SHARING));
    }

    @Override
    public void onTextureData(final ByteBuffer rgba, final int height, final int width) {
        final LiveSession liveSession = (LiveSession) this.helper;
        if (liveSession != null && rgba != null) {
            final FrameSink frame = new FrameSink();
            final byte[] data = new byte[rgba.remaining()];
            rgba.get(data);
            frame.data = data;
            frame.width = width;
            frame.height = height;
            LiveSession.process(liveSession, frame);
        }
    }

    @Override
    public void setTextureFrameInterceptor(final TextureFrameInterceptor interceptor) {
        this.target = interceptor;
    }

    /** A profile page's picture (kinds 7 and 8) or a captured camera picture arrived. */
    @Override
    public void onBitmap(final Bitmap bitmap) {
        onBitmapReady(bitmap);
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        switch (this.kind) {
            case 7: {
                final Drawable drawable = ((OtherProfilePage)this.owner).activity.getDrawable(R.drawable.round_profile_page_img);
                final ImageViewObserver imageViewObserver3 = (ImageViewObserver)this.target;
                imageViewObserver3.setBackground(drawable);
                imageViewObserver3.setOnClickListener(new com.mobile.eris.profile.ProfileViewClickListener2(this, 3));
                ((LinearLayout)this.source).addView((View)imageViewObserver3);
                final View view2 = (View)this.extra;
                // 8 is View.GONE and 0 is View.VISIBLE.
                if (view2.getVisibility() == 8) {
                    view2.setVisibility(0);
                }
                                return;
            }
            case 8: {
                final ImageViewObserver imageViewObserver = (ImageViewObserver)this.target;
                try {
                    // The tag is a run-once guard. It is set before posting, so later bitmaps skip
                    // this.
                    if (imageViewObserver.getTag() == null) {
                        imageViewObserver.setTag((Object)"mode-preview");
                        new Handler().postDelayed((Runnable)new ProfileRunnable(this, 4), 1L);
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            default:
        }
    }

    /**
     * Kind 1 (chat): the upload of a voice or video message has ended (owner the input panel,
     * target the media type, source the message id, extra the duration); an uploaded one is sent.
     */
    @Override
    public void onMediaState(boolean uploaded) {
        if (kind == 1 && uploaded) {
            app.ui.ChatInputPanel panel = (app.ui.ChatInputPanel) owner;
            panel.createMessage((Long) source, panel.targetProfileId, null, (String) target, String.valueOf(extra), 2);
        }
    }

    // ---- the game presenter (kind 3): the broadcast's block and candy game messages (447) ----

    /** A new round starts: its settings go to the broadcast ("new"). */
    public void reportGameStart(Long targetId, app.broadcast.game.BaseRequest round) {
        app.broadcast.game.GameBroadcastController games = (app.broadcast.game.GameBroadcastController) owner;
        HashMap<String, Object> params = new HashMap<>();
        if (round instanceof game.board.BoardSnapshot) {
            games.candyDialogHolder.getMainController().candyTheme.putState(params);
        } else {
            params.put("id", round.itemId);
        }
        String message = ((GameHelper) helper).buildGameMessage("new", params, false, false);
        broadcast.requestManager.sendCommand(targetId, message, 447);
    }

    /**
     * Pays a winner the diamonds the round won them ("charge"), if the host has that many; the
     * entry is marked paid and the host's count goes down.
     */
    public void settleDiamonds(app.broadcast.game.BaseRequest round, app.broadcast.game.RankEntry winner) {
        com.mobile.eris.model.Participant host = broadcast.broadcast;
        if (host.getDiamonds() == null || host.getDiamonds() < winner.points) {
            activity.showToast(AppUtils.getString(R.string.broadcast_wordgame_error_enoughdiamond, String.valueOf(winner.points)));
            return;
        }
        if (winner.points > 0) {
            HashMap<String, Object> params = new HashMap<>();
            if (round != null) params.put("id", round.itemId);
            params.put("diamond", winner.points);
            params.put("winprofileid", winner.account.getSenderId());
            sendMessage(((GameHelper) helper).buildGameMessage("charge", params, false, false));
            winner.selected = true;
            host.setDiamonds(host.getDiamonds() - winner.points);
        }
    }

    /** A bravo (emoji) on the running round's panel ("bravo"; GameBroadcastController.handleAction shows it). */
    public void sendReaction(app.broadcast.game.BaseRequest round, String bravo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", round.itemId);
        params.put("bravo", bravo);
        sendMessage(((GameHelper) helper).buildGameMessage("bravo", params, false, false));
    }

    /** Sends a game message to the broadcast (447); null is not sent. */
    public void sendMessage(String message) {
        if (message != null) broadcast.requestManager.sendCommand(broadcast.broadcast.getProfileId(), message, 447);
    }

    /**
     * Kind 10: the number of blocks typed in the block game's definition; its time and minimum
     * score follow it (twice the blocks) unless the host typed them.
     */
    @Override
    public void setProgress(int blocks) {
        if (kind == 10) {
            app.broadcast.game.BroadcastJBlockOptions options = (app.broadcast.game.BroadcastJBlockOptions) owner;
            if (options.timeoutPercent <= 0) {
                ((TextView) target).setText(String.valueOf(blocks * 2));
            }
            if (options.timeoutSeconds <= 0) {
                ((TextView) source).setText(String.valueOf(Math.round(blocks * 2f)));
            }
        }
    }
}
