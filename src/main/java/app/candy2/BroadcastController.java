/*
 * Builds and holds the helper objects behind one candy game in a live broadcast, and tears down
 * its views. The constructor creates each helper, gives it a back reference to this controller and
 * fills in its fixed settings, so the helpers reach one another through this object's final
 * fields. ControllerHolder creates a preview instance (isSecondary true) and a main one.
 * removeOverlays, stopAnimation and releaseViews then work through the holder's shared views and
 * current game, and only the main instance detaches the holder's root view.
 */
package app.candy2;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.base2.ActivityStack;

import app.broadcast.GameHelper;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.ThrottleState;

import app.call2.SwipeMove;

import app.call.PlayerPool;
import app.candy.CandyBoardAnimator;

import app.facefilter.LevelManager;

import app.game.BitmapCache;
import app.game.CandyGameState;
import app.game.CandyViewController;
import app.game.CanvasRenderer;
import app.game.DrawContext;
import app.game.GameStateSync;
import app.game.PaintSet;


import app.ui.BroadcastGameController;

import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.StoryElementCodec;

import game.board.BoardSnapshot;
import game.board.CandyType;
import game.board.LevelProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class BroadcastController {

    public final LiveVideoBroadcastActivity activity;
    public final ControllerHolder holder;
    public androidx.credentials.playservices.b credentialsClient;
    public boolean paused;
    public BoardSnapshot gameState;
    public LevelProgress gameTheme;
    /**
     * True for the preview instance, in which case releaseViews leaves the holder's root view
     * attached.
     */
    public final boolean isSecondary;

    public final CandyViewController presenter;
    public final BroadcastCandyDialog layoutHolder;
    public final CandyGameController overlay;
    public final BroadcastGameController renderer;
    public final GameStateSync candyTheme;
    public final SwipeMove colorPalette;
    public final BitmapCache backgroundHolder;
    public final CandyGameState gameBoard;
    public final DrawContext paintStyle;
    public final CandyBoardAnimator eventHub;
    public final StoryElementCodec audioHelper;

    public BroadcastController(ControllerHolder holder, boolean isSecondary, LiveVideoBroadcastActivity activity) {
        this.holder = holder;
        this.activity = activity;
        this.isSecondary = isSecondary;
        // Each helper below has its fields set directly, including a back reference to this
        // controller, before it is stored in its final field.
        CandyViewController configHolder = new CandyViewController();
        configHolder.lock = new Object();
        configHolder.controller = this;
        configHolder.renderer = new CanvasRenderer(this);
        this.presenter = configHolder;

        // The dialog gets its own LevelManager bound to the activity. It also gets a CandyConfig
        // whose seconds is 20, while repeat and enabled keep their false defaults.
        BroadcastCandyDialog dialog = new BroadcastCandyDialog();
        dialog.selectedIndex = -1;
        dialog.controller = this;
        LevelManager levelManager = new LevelManager();
        levelManager.activity = this.activity;
        dialog.levelStore = levelManager;
        CandyConfig config = new CandyConfig();
        config.seconds = 20;
        dialog.autoRestartConfig = config;
        this.layoutHolder = dialog;

        CandyGameController overlayHolder = new CandyGameController();
        overlayHolder.dialog = null;
        overlayHolder.broadcast = this;
        this.overlay = overlayHolder;

        BroadcastGameController rendererHolder = new BroadcastGameController();
        rendererHolder.game = this;
        this.renderer = rendererHolder;

        // Twenty fixed string keys, all starting with ca_, are set on the sync helper, and this
        // controller becomes its session.
        GameStateSync themeHolder = new GameStateSync();
        themeHolder.statKey1 = "ca_mtc";
        themeHolder.statKey2 = "ca_shc";
        themeHolder.statKey3 = "ca_svc";
        themeHolder.statKey4 = "ca_wrc";
        themeHolder.statKey5 = "ca_gmc";
        themeHolder.actionKey = "ca_pmc";
        themeHolder.statKey6 = "ca_bgc";
        themeHolder.statKey7 = "ca_kei";
        themeHolder.statKey8 = "ca_kcl";
        themeHolder.cardsKey = "ca_til";
        themeHolder.cardNamesKey = "ca_ttp";
        themeHolder.slotLevelsKey = "ca_nti";
        themeHolder.slotCountsKey = "ca_ati";
        themeHolder.multiplierKey = "ca_crl";
        themeHolder.turnKey = "ca_pti";
        themeHolder.typeKey = "ca_sco";
        themeHolder.indexKey = "ca_tsc";
        themeHolder.nameKey = "ca_lin";
        themeHolder.scoreKey = "ca_ssi";
        themeHolder.bonusKey = "ca_sdi";
        themeHolder.session = this;
        this.candyTheme = themeHolder;

        SwipeMove paletteHolder = new SwipeMove();
        // The palette holds this same list object, so the four special candy types added after the
        // assignment are still visible to it.
        ArrayList<CandyType> tiles = new ArrayList<>();
        paletteHolder.tile = tiles;
        paletteHolder.state = this;
        tiles.add(CandyType.COLOR_BOMB);
        tiles.add(CandyType.WRAPPED);
        tiles.add(CandyType.STRIPED_HORIZONTAL);
        tiles.add(CandyType.STRIPED_VERTICAL);
        this.colorPalette = paletteHolder;

        // The bitmap cache starts with an empty lastUsed map and img_pale_circle as its default
        // key.
        BitmapCache bitmapHolder = new BitmapCache();
        bitmapHolder.lastUsed = new HashMap<>();
        bitmapHolder.defaultKey = "img_pale_circle";
        bitmapHolder.session = this;
        this.backgroundHolder = bitmapHolder;

        // The board state gets two separate monitors, lock and renderLock; BoardTask takes
        // renderLock to mark the board stopped. Its caches start empty and it owns its own Random.
        CandyGameState gameHolder = new CandyGameState();
        gameHolder.lock = new Object();
        gameHolder.pendingList = new ArrayList<>();
        gameHolder.cache = new HashMap<>();
        gameHolder.renderLock = new Object();
        gameHolder.fontCache = new HashMap<>();
        gameHolder.colorCache = new HashMap<>();
        gameHolder.bitmapCache = new HashMap<>();
        gameHolder.controller = this;
        gameHolder.random = new Random();
        this.gameBoard = gameHolder;

        DrawContext paintStyleHolder = new DrawContext();
        // The outline colour is a light grey at alpha 200 of 255, about 78% opaque. Both outline
        // paints and the glow stroke share it. The fill and stroke colours below use alpha 220,
        // about 86%.
        int outlineColor = Color.argb(200, 240, 240, 240);
        paintStyleHolder.fillColor = Color.argb(220, 144, 255, 255);
        paintStyleHolder.strokeColor = Color.argb(220, 214, 255, 255);
        paintStyleHolder.titleFont = CandyGameState.TITLE_FONT;
        paintStyleHolder.titleSize = 28;
        paintStyleHolder.scoreFont = CandyGameState.SCORE_FONT;
        paintStyleHolder.scoreSize = 14;
        paintStyleHolder.comboFont = CandyGameState.COMBO_FONT;
        paintStyleHolder.comboSize = 10;
        paintStyleHolder.bonusFont = CandyGameState.BONUS_FONT;
        paintStyleHolder.bonusSize = 18;
        paintStyleHolder.hintFont = CandyGameState.HINT_FONT;
        paintStyleHolder.hintSize = 14;
        paintStyleHolder.timerFont = CandyGameState.TIMER_FONT;
        paintStyleHolder.timerSize = 21;
        paintStyleHolder.messageFont = CandyGameState.MESSAGE_FONT;
        Object lock = new Object();
        paintStyleHolder.lock = lock;
        paintStyleHolder.controller = this;
        // The draw context gets its own DataCacheManager pointing back at this controller, with a
        // fresh Random in its state field.
        DataCacheManager dataCacheHolder = new DataCacheManager();
        dataCacheHolder.timestamp = new Object();
        dataCacheHolder.store = this;
        dataCacheHolder.state = new Random();
        paintStyleHolder.dataCache = dataCacheHolder;
        paintStyleHolder.random = new Random();
        try {
            // Paints are built at most once. initialized is checked, then checked again under the
            // draw context's lock, and set true only after every paint is ready, so a failure part
            // way through leaves it false.
            if (!paintStyleHolder.initialized) {
                synchronized (lock) {
                    if (!paintStyleHolder.initialized) {
                        PaintSet set = new PaintSet();
                        paintStyleHolder.paints = set;
                        // One 16-pixel NORMAL blur filter is shared by the glow stroke, glow fill
                        // and highlight fill.
                        BlurMaskFilter blur = new BlurMaskFilter(16.0f, BlurMaskFilter.Blur.NORMAL);
                        Paint.Style stroke = Paint.Style.STROKE;
                        Paint.Style fill = Paint.Style.FILL;
                        set.outerPath = new Path();
                        set.innerPath = new Path();
                        set.glowPath = new Path();
                        set.outlinePaint = new Paint();
                        set.outlinePaint.setStyle(stroke);
                        set.outlinePaint.setColor(outlineColor);
                        set.innerOutlinePaint = new Paint();
                        set.innerOutlinePaint.setStyle(stroke);
                        set.innerOutlinePaint.setColor(outlineColor);
                        set.whiteFill = new Paint();
                        set.whiteFill.setColor(Color.WHITE);
                        set.whiteFill.setStyle(fill);
                        set.glowStroke = new Paint();
                        // Paint.set copies every attribute of whiteFill, so it must come before
                        // the colour, style, join, cap and mask overrides that follow. In the
                        // reverse order the copy would wipe those overrides out.
                        set.glowStroke.set(set.whiteFill);
                        set.glowStroke.setColor(outlineColor);
                        set.glowStroke.setStyle(stroke);
                        set.glowStroke.setStrokeJoin(Paint.Join.ROUND);
                        set.glowStroke.setStrokeCap(Paint.Cap.ROUND);
                        set.glowStroke.setMaskFilter(blur);
                        set.whiteStroke = new Paint();
                        set.whiteStroke.setColor(Color.WHITE);
                        set.whiteStroke.setStyle(stroke);
                        set.glowFill = new Paint();
                        // This uses the same copy-then-override order. glowFill takes
                        // whiteStroke's settings, then becomes a filled, blurred grey at alpha 96,
                        // about 38% opaque.
                        set.glowFill.set(set.whiteStroke);
                        set.glowFill.setStyle(fill);
                        set.glowFill.setColor(Color.argb(96, 224, 224, 224));
                        set.glowFill.setMaskFilter(blur);
                        set.highlightStroke = new Paint();
                        set.highlightStroke.setColor(Color.WHITE);
                        set.highlightStroke.setStyle(stroke);
                        set.highlightFill = new Paint();
                        set.highlightFill.set(set.highlightStroke);
                        set.highlightFill.setStyle(fill);
                        set.highlightFill.setColor(Color.argb(96, 224, 224, 224));
                        set.highlightFill.setMaskFilter(blur);
                        set.borderPaint = new Paint();
                        set.borderPaint.setColor(Color.WHITE);
                        set.borderPaint.setStyle(stroke);
                        set.bitmapPaint = new Paint();
                        // With dithering and bitmap filtering off, bitmaps drawn with this paint
                        // are scaled without smoothing.
                        set.bitmapPaint.setDither(false);
                        set.bitmapPaint.setFilterBitmap(false);
                        paintStyleHolder.initialized = true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while building paints is caught here, so construction goes on. paintStyle
            // is still assigned, with initialized left false.
            CrashReporter.instance.e(e, true);
        }
        this.paintStyle = paintStyleHolder;

        StoryElementCodec audioHolder = new StoryElementCodec();
        audioHolder.parent = this;
        // "audio" is the value of Context.AUDIO_SERVICE, so this fetches the platform
        // AudioManager.
        audioHolder.target = (AudioManager) this.activity.getSystemService("audio");
        audioHolder.parent = this;
        // The sound player pool has maxSize 16. Its context comes from ActivityStack's top
        // activity, not from this.activity.
        PlayerPool queue = new PlayerPool();
        queue.slots = new ArrayList<>();
        queue.maxSize = 16;
        queue.context = ActivityStack.getTopActivity();
        audioHolder.owner = queue;
        this.audioHelper = audioHolder;

        CandyBoardAnimator eventsHolder = new CandyBoardAnimator();
        eventsHolder.source = this;
        this.eventHub = eventsHolder;
    }

    /**
     * Clears game views from two containers: the holder's shared root view and this controller's
     * overlay game view. Both calls go through the current game's controls.extra, and the cast
     * throws if that is not a BroadcastGameAnimator.
     */
    public final void removeOverlays() {
        ControllerHolder holder = this.holder;
        BroadcastGameAnimator boardDrawer = (BroadcastGameAnimator)
                holder.viewFactory.currentGame.controls.extra;
        boardDrawer.clearGameViews((ViewGroup) holder.rootView);
        boardDrawer = (BroadcastGameAnimator)
                holder.viewFactory.currentGame.controls.extra;
        boardDrawer.clearGameViews(overlay.gameView);
    }

    /**
     * Marks the first queue in the current game's cache as no longer in progress, then resets the
     * helper if one is given. queues.get(0) throws if the list is empty.
     */
    public final void stopAnimation(GameHelper helper) {
        this.holder.viewFactory.currentGame.cache.queues.get(0).inProgress = false;
        if (helper != null) {
            helper.onReset();
        }
    }

    public final void releaseViews() {
        CandyViewController configHolder = this.presenter;
        // A preview controller only releases its presenter, because the root view belongs to the
        // holder and must stay in place.
        if (this.isSecondary) {
            configHolder.release();
            return;
        }
        ControllerHolder holder = this.holder;
        View layoutView = holder.rootView;
        // The root view is removed only while it is attached, since getParent() is null for a
        // detached view. The presenter is released either way.
        if (layoutView != null && layoutView.getParent() != null) {
            ((ViewGroup) holder.rootView.getParent()).removeView(holder.rootView);
        }
        configHolder.release();
    }
}
