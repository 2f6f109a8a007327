/*
 * Several callback roles live in one class: a word-game start/stop listener, a bitmap and confirm
 * callback, reset handling for candy-game types, a muxer sink over a ByteBufferWriter, a banner
 * builder and an extension-constructor loader. Each constructor sets handlerType together with
 * matching objects in payload and target, and every method casts those slots back to the types its
 * role expects. A mismatched pairing therefore fails with a ClassCastException or
 * NullPointerException at the first cast or dereference. onStart and onStop share one Handler
 * stored on the BroadcastWordGame target. start, writeSampleData, getVideoFrameCacheNumber and
 * stop all work on the same ByteBufferWriter.
 */
package app.broadcast.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import app.base2.ActionCallback;
import app.base2.AsyncCallback;
import app.broadcast.EffectsHelper;
import app.broadcast.GameHelper;
import app.galrovex.GalroVexController;
import app.candy.CandyBoardAnimator;
import app.candy2.BroadcastController;
import app.candy2.UiRunnable;
import app.game.CandyGameState;
import app.game.ResetListener;
import app.ui.drawing.LazyInitializer;
import app.telbelor.edit.TaskRunnable;
import app.util.CallbackTask;
import app.util.CrashReporter;
import com.google.android.exoplayer2.extractor.Extractor;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import encoder.EncoderCallback;
import app.broadcast2.ExecutorHolder;
import game.board.LevelProgress;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import media.MuxerSink;
import mode.StableMode;
import muxer.BitrateController;
import app.stream.ByteBufferWriter;
import query.ContextHolder;
import query.DefaultScheduler2;
import query.QueryTask;
import radialmenu.MenuListener;
import xyz.schwaab.avvylib.AvatarView;

// Behaviour depends on handlerType; payload and target hold the state of each type.
public final class MultiPurposeHandler implements BitmapCallback, ActionCallback, MenuListener, ResetListener, MuxerSink, EncoderCallback {
    /**
     * Only onReset branches on handlerType. Every other method assumes the instance was built with
     * the payload and target types it casts to.
     */
    public final int handlerType;
    public Object payload;
    public Object target;
    /** Type 13 (EffectsHelper.findNativeLibrary): the APK that holds the library; target is its entry. */
    public java.util.zip.ZipFile zipFile;

    /**
     * Wraps the handler and callback in a QueryTask, with the same callback passed twice, and
     * submits it to ExecutorHolder.executor inside a TaskRunnable of type 13. On success result
     * holds Unit.INSTANCE. If submit throws, the catch stores a.b.p(th) instead, and
     * Q1.i_2.a(result) is read back as the error.
     */
    public static void launchOnIo(MultiPurposeHandler multiPurposeHandler, Function1 callback, int i) {
        Object scheduler = DefaultScheduler2.shared;
        StableMode mode = StableMode.STABLE;
        // bit 2 of the flags selects the optimal mode
        StableMode optimal = (i & 2) != 0 ? StableMode.OPTIMAL : mode;
        EffectsHelper effectsHelper = new EffectsHelper(26);
        QueryTask queryTask = new QueryTask(multiPurposeHandler, callback, callback, optimal, effectsHelper);
        Object result;
        try {
            ExecutorHolder.executor.submit(new TaskRunnable(queryTask, 13));
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = a.b.p(th);
        }
        Throwable error = Q1.i_2.a(result);
        // When an error is read back, the callback still runs, with an empty string as its
        // argument, before the stack trace is printed.
        if (error != null) {
            callback.invoke("");
            error.printStackTrace();
        }
    }

    /**
     * Leaves payload and target null, so any method that dereferences them throws on this
     * instance.
     */
    public MultiPurposeHandler(int i) {
        this.handlerType = i;
    }

    /**
     * Stores the same three fields as the (payload, target, type) constructor, but takes target
     * first.
     */
    public MultiPurposeHandler(Object target, int handlerType2, Object payload, boolean z) {
        this.handlerType = handlerType2;
        this.target = target;
        this.payload = payload;
    }

    public MultiPurposeHandler(Object payload, Object target, int handlerType2) {
        this.handlerType = handlerType2;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Type 16: payload starts as an empty HashMap and target as an empty ArrayList.
     */
    public MultiPurposeHandler() {
        this.handlerType = 16;
        HashMap map = new HashMap<>();
        ArrayList list = new ArrayList<>();
        this.payload = map;
        this.target = list;
    }

    /**
     * Creates the game's Handler lazily, bound to the calling thread's Looper; a thread without a
     * Looper throws, and the exception is reported. It then posts GameActionRunnable type 4 with a
     * 3000 ms delay. onStop clears that same Handler, which cancels the post if it has not run
     * yet.
     */
    @Override
    public final void onStart() {
        BroadcastWordGame broadcastWordGame = (BroadcastWordGame) this.target;
        try {
            if (broadcastWordGame.handler == null) {
                broadcastWordGame.handler = new Handler();
            }
            broadcastWordGame.handler.postDelayed(new GameActionRunnable(this, 4), 3000L);
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }

    /**
     * The bitmap itself is not passed on. Its arrival only triggers onSuccesfull on the
     * AsyncCallback in payload, with the RelativeLayout held in target.
     */
    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        try {
            ((AsyncCallback) this.payload).onSuccesfull((RelativeLayout) this.target);
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }

    /**
     * Type 8: target is a Kotlin Lazy, so the LazyInitializer runs on first access to its value,
     * not in this constructor.
     */
    public MultiPurposeHandler(ContextHolder helper) {
        this.handlerType = 8;
        this.payload = helper;
        this.target = LazyKt.lazy(new LazyInitializer(this, 2));
    }

    /**
     * Type 12: the config object is built once here and reused by every showBanner call on this
     * instance, while each call creates a new r2.d.
     */
    public MultiPurposeHandler(Activity activity) {
        this.handlerType = 12;
        r2.c cookieBarConfig = new r2.c();
        cookieBarConfig.g = 2000L;
        cookieBarConfig.h = 48;
        this.payload = cookieBarConfig;
        this.target = activity;
    }

    /**
     * Type 11: the AtomicBoolean starts false and is set to true by createExtractor once the class
     * lookup throws ClassNotFoundException.
     */
    public MultiPurposeHandler(com.google.firebase.messaging.b extensionLoader) {
        this.handlerType = 11;
        this.payload = extensionLoader;
        this.target = new AtomicBoolean(false);
    }

    /**
     * Type 14: payload is set only when the activity is a ChatActivity; for any other activity it
     * stays null.
     */
    public MultiPurposeHandler(GalroVexController controller, BaseActivity activity) {
        this.handlerType = 14;
        this.target = controller;
        if (activity instanceof ChatActivity) {
            this.payload = (ChatActivity) activity;
        }
    }

    /**
     * Builds a new r2.d for the stored activity and tries to insert its popup view into the chosen
     * root. If the root already holds an earlier r2.b whose t flag is false, the new view is not
     * added here. Instead, a CallbackTask carrying the root and the new view is handed to that
     * earlier view's a method. The r2.d is returned on every path, including when its popup view
     * is null and nothing is inserted.
     */
    public final r2.d showBanner() {
        r2.c cookieBarConfig = (r2.c) this.payload;
        Activity activity = (Activity) this.target;
        r2.d cookieBar = new r2.d(activity, cookieBarConfig);
        r2.b popupView = cookieBar.a_4;
        if (popupView != null) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup rootContainer = (ViewGroup) rootView.findViewById(android.R.id.content);
            // A popup view that already has a parent is never added a second time.
            if (popupView.getParent() == null) {
                // Only bottom-aligned popups go into the content view; others go into the decor view
                if (popupView.h != 80) {
                    rootContainer = rootView;
                }
                if (popupView.getParent() == null) {
                    // The scan runs from the last child down to the first, so the most recently
                    // added r2.b with t still false is the one found.
                    for (int i = rootContainer.getChildCount() - 1; i >= 0; i--) {
                        View child = rootContainer.getChildAt(i);
                        if (child instanceof r2.b) {
                            r2.b prevCookie = (r2.b) child;
                            if (!prevCookie.t) {
                                // Before handing off, the lowest-index r2.b below position i whose
                                // t is still false is retired. Its t is set, its handler is
                                // cleared, its dismiss listener runs, and an r2.a_2 is posted 200
                                // ms later. The break limits this to one view per call.
                                for (int slideOutIndex = 0; slideOutIndex < i; slideOutIndex++) {
                                    View slideOutChild = rootContainer.getChildAt(slideOutIndex);
                                    if (slideOutChild instanceof r2.b) {
                                        r2.b slideOutCookie = (r2.b) slideOutChild;
                                        if (!slideOutCookie.t) {
                                            slideOutCookie.t = true;
                                            slideOutCookie.u.removeCallbacksAndMessages(null);
                                            r2.e_2 slideOutListener = slideOutCookie.s;
                                            if (slideOutListener != null) {
                                                slideOutListener.onDismiss();
                                            }
                                            slideOutCookie.u.postDelayed(new r2.a_2(slideOutCookie, 1), 200L);
                                            break;
                                        }
                                    }
                                }
                                r2.e_2 listener = prevCookie.s;
                                // Returning here skips the direct addView below, so the new view
                                // is not inserted twice.
                                prevCookie.a(new CallbackTask(25, listener, rootContainer, popupView, false));
                                return cookieBar;
                            }
                        }
                    }
                    // Reached only when the chosen root holds no r2.b with t false.
                    rootContainer.addView(popupView);
                }
            }
        }
        return cookieBar;
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Hands the edit text in payload to WordGameController.submitAnswer, together with the
     * controller in target.
     */
    @Override
    public final void onConfirm() {
        WordGameController.submitAnswer((WordGameController) this.target, (AppCompatEditText) this.payload);
    }

    /**
     * Removes every pending callback and message on the game's Handler, including the delayed task
     * from onStart. A null Handler is skipped.
     */
    @Override
    public final void onStop() {
        try {
            Handler handler = ((BroadcastWordGame) this.target).handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }

    @Override
    public final void onReset() {
        switch (this.handlerType) {
            case 3:
                {
                    // release runs on both paths, so the helper is released even when resetState
                    // throws. If release itself throws inside the catch, that exception propagates
                    // out of onReset.
                    GameHelper gameHelper = (GameHelper) this.payload;
                    CandyGameState gameManager = (CandyGameState) this.target;
                    try {
                        gameManager.resetState();
                        gameManager.release(gameHelper);
                    } catch (Exception e) {
                        gameManager.release(gameHelper);
                        CrashReporter.Companion.reportSafely(e, true);
                    }
                    return;
                }
            case 6:
                try {
                    CandyBoardAnimator candyBoardAnimator = (CandyBoardAnimator) this.target;
                    MultiPurposeHandler resetListener = (MultiPurposeHandler) this.payload;
                    // Each call counts one finished step, and the finishing UiRunnable type 5 is
                    // posted only when bitPosition equals bitEnd exactly. Example: with
                    // bitPosition 2 and bitEnd 3, this call makes it 3 and posts once; the next
                    // call makes it 4 and posts nothing.
                    candyBoardAnimator.bitPosition++;
                    boolean z = false;
                    if (candyBoardAnimator.bitPosition == candyBoardAnimator.bitEnd) {
                        z = true;
                    }
                    if (z) {
                        ((BroadcastController) candyBoardAnimator.source).activity.getMainHandler().post(new UiRunnable(candyBoardAnimator, resetListener, 5));
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.Companion.reportSafely(e2, true);
                    return;
                }
            default:
                {
                    // Stops the avatar animation inside the view, shows the view through
                    // showOnMainThread, then stores the view's tag as the controller's gameTheme.
                    // A tag that is not a LevelProgress throws ClassCastException, which is
                    // reported.
                    CandyBoardAnimator candyBoardAnimator2 = (CandyBoardAnimator) this.target;
                    View toAnimate = (View) this.payload;
                    try {
                        ((AvatarView) toAnimate.findViewById(R.id.broadcast_jblock_personview_profileimage)).setAnimating(false);
                        CandyBoardAnimator.showOnMainThread(candyBoardAnimator2, toAnimate);
                        ((BroadcastController) candyBoardAnimator2.source).gameTheme = (LevelProgress) toAnimate.getTag();
                    } catch (Exception e3) {
                        CrashReporter.Companion.reportSafely(e3, true);
                    }
                    return;
                }
        }
    }

    /**
     * Copies the booking's id, parent id, owner id, name, note and age (age converted with
     * String.valueOf) into a new ChatMessage2. The message and the three extra values are then
     * passed to the GalroVexController's gift loader.
     */
    public final void sendContact(Booking selectedBooking, String contactNumber, Integer gifUrl, String gifId) {
        ChatMessage2 chatMessage = new ChatMessage2();
        chatMessage.setBookingId(selectedBooking.getBookingId());
        chatMessage.setParentId(selectedBooking.getParentId());
        chatMessage.setOwnerId(selectedBooking.getOwnerId());
        chatMessage.setName(selectedBooking.getName());
        chatMessage.setNote(selectedBooking.getNote());
        chatMessage.setAge(String.valueOf(selectedBooking.getAge()));
        ((GalroVexController) this.target).getGifLoader().handleGiftAnimation(chatMessage, (Long) null, contactNumber, gifUrl, gifId, (String) null, -1);
    }

    /**
     * Samples arriving while the writer is not running are dropped. Track 100 goes to writeVideo
     * together with the isAudio flag, and any other index goes to writeAudio. Write errors are
     * only printed, so the caller never sees them.
     */
    @Override
    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, boolean isAudio) {
        ByteBufferWriter tsMuxer = (ByteBufferWriter) this.payload;
        try {
            if (tsMuxer.running) {
                if (100 == trackIndex) {
                    tsMuxer.writeVideo(byteBuf, bufferInfo, isAudio);
                } else {
                    tsMuxer.writeAudio(byteBuf, bufferInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Track 101 is audio (AAC), every other format is written to track 100
    @Override
    public int addTrack(MediaFormat mediaFormat) {
        // MediaFormat.getString returns null when the format has no mime key, so such a format
        // throws NullPointerException here.
        return !mediaFormat.getString("mime").contentEquals("audio/mp4a-latm") ? 100 : 101;
    }

    /**
     * The order matters. The writer is reset, marked running and its monitor begun before the
     * writer thread, GameActionRunnable type 18, starts. The thread is stored so that stop can
     * interrupt and join it.
     */
    @Override
    public void start(String path) {
        ByteBufferWriter tsMuxer = (ByteBufferWriter) this.payload;
        tsMuxer.reset();
        tsMuxer.running = true;
        tsMuxer.monitor.begin(path);
        Thread thread = new Thread(new GameActionRunnable(tsMuxer, 18));
        tsMuxer.thread = thread;
        thread.start();
    }

    /**
     * Clears running first so writeSampleData drops new samples. It then interrupts the thread and
     * joins it for up to 5000 ms, resets the writer and disables the BitrateController in target.
     * Each stage has its own catch, so a failure in one stage does not skip the later ones.
     */
    @Override
    public void stop() {
        try {
            ByteBufferWriter tsMuxer = (ByteBufferWriter) this.payload;
            try {
                tsMuxer.running = false;
                Thread thread = tsMuxer.thread;
                if (thread != null) {
                    try {
                        thread.interrupt();
                        tsMuxer.thread.join(5000L);
                        tsMuxer.thread = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tsMuxer.reset();
                Log.i("SrsTSMuxer", "SrsTSMuxer closed");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            BitrateController bitrateController = (BitrateController) this.target;
            try {
                bitrateController.setEnabled(false);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    @Override
    public void setVideoResolution(int width, int height) {
        BitrateController bitrateController = ((ByteBufferWriter) this.payload).monitor;
    }

    /**
     * Re-evaluates at most once per checkInterval milliseconds; between checks the last counter
     * value is returned unchanged. Example: if the last check was 150 ms ago, checkInterval is 100
     * and the monitor's stats report 70000 bytes sent, the counter becomes 40, the interval
     * becomes 100 and the clock restarts.
     */
    @Override
    public AtomicInteger getVideoFrameCacheNumber() {
        ByteBufferWriter tsMuxer = (ByteBufferWriter) this.payload;
        long currentTimeMillis = System.currentTimeMillis() - tsMuxer.lastCheckTime;
        long j = (long) tsMuxer.checkInterval;
        AtomicInteger atomicInteger = tsMuxer.counter;
        if (currentTimeMillis > j) {
            if (tsMuxer.monitor.stats.bytesSent() > 64000L) {
                atomicInteger.set(40);
                tsMuxer.checkInterval = 100;
            } else {
                atomicInteger.set(0);
            }
            tsMuxer.lastCheckTime = System.currentTimeMillis();
        }
        return atomicInteger;
    }

    /**
     * Synchronising on the AtomicBoolean serialises the constructor lookup between callers, and
     * once the flag is true every call returns null straight away. Lookup errors other than
     * ClassNotFoundException become a RuntimeException, and a failed construction becomes an
     * IllegalStateException. The objects are passed to the constructor as its arguments.
     */
    public Extractor createExtractor(Object... objects) {
        Constructor constructor;
        AtomicBoolean atomicBoolean = (AtomicBoolean) this.target;
        synchronized (atomicBoolean) {
            if (((AtomicBoolean) this.target).get()) {
                constructor = null;
            } else {
                try {
                    constructor = ((com.google.firebase.messaging.b) this.payload).a();
                } catch (ClassNotFoundException unused) {
                    // Extension is not available; remember it so loading is not retried
                    ((AtomicBoolean) this.target).set(true);
                    constructor = null;
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
        }
        // Construction happens outside the lock, so only the lookup is serialised.
        if (constructor == null) {
            return null;
        }
        try {
            return (Extractor) constructor.newInstance(objects);
        } catch (Exception e2) {
            throw new IllegalStateException("Unexpected error creating extractor", e2);
        }
    }
}
