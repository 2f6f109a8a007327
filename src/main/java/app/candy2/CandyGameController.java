/*
 * Drives the viewer-side candy game dialog of a broadcast. It builds the game view, opens the
 * dialog, starts a round from a copy of the main controller's request, runs a one-second timer,
 * and shows a result toast and sound when the round ends. showGameDialog either reshows an
 * existing hidden dialog, restarting only when the item id changed, or builds a new dialog and
 * then calls startGame. handleGameEvent sets the shared request's active flag so a round's result
 * is reported once. The gameView, timeView, dialog and popupDialog fields are shared with the
 * tasks created here; CandyToastTask fills popupDialog.
 */
package app.candy2;

import app.audio.transcode.AudioModeRunnable;
import app.base2.SwipeGestureDetector;
import app.broadcast.GameHelper;
import app.broadcast.GestureTouchListener;
import app.broadcast.game.BaseRequest;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.DialogSizer;
import app.call.ClickDispatcher;
import app.util3.AppUtils.CandyBitmaps;
import app.story.DeferredTask;
import app.ui.BroadcastGameController;
import app.ui.DialogDismissHandler;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;
import app.util2.IntArrays;
import game.board.LevelProgress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.game.candy.view.CandySurfaceView;
import com.mobile.eris.custom.FilterDialog;
import com.mobile.eris.profile.DialogDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public final class CandyGameController {
   /**
    * Static, so it is shared by every controller; setupSoundButton reads it to pick the icon and
    * copies it into audioHelper.groupChat.
    */
   public static boolean soundEnabled = true;
   public AlertDialog dialog;
   public BroadcastController broadcast;
   public ViewGroup gameView;
   /**
    * Holds the itemId of the request the current round started from. showGameDialog compares it to
    * decide whether reopening needs a new round, and restartGame clears it.
    */
   public Long lastGameId;
   public TextView timeView;
   /**
    * At most one timer is kept: startGame cancels the old one before assigning a new one, and
    * stopTimer cancels and nulls it.
    */
   public Timer timer;
   /**
    * Per-round progress, rebuilt empty by resetGameState at every startGame.
    */
   public LevelProgress gameState;
   /**
    * The result toast created by CandyToastTask; startGame and onBoardReset hide it.
    */
   public FilterDialog popupDialog;

   /**
    * Loads each help icon by its candy bitmap name into the help layout, then sizes the dialog
    * through DialogSizer when it is shown. The dialog is skipped when the activity is finishing.
    */
   public static void showHelpDialog(CandyGameController controller) {
      BroadcastController broadcastController = controller.broadcast;
      try {
         LiveVideoBroadcastActivity activity = broadcastController.activity;
         AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
         builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogDismissListener(8));
         View view = activity.getViewFromLayout(R.layout.broadcast_candy_help, null);
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_multi_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "multi"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_wrapped_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "jauneE"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_stripeh_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "orangeH"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_stripev_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "violetV"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_key_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blockerKey"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_blockera_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blocker1"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_blockerb_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blocker2"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_blockerc_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blocker3"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_blockerd_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blocker4"));
         ((ImageView)view.findViewById(R.id.broadcast_candy_help_blockere_icon)).setImageBitmap(CandyBitmaps.loadCandyBitmap(activity, "blocker5"));
         Point point = AppUtils.getScreenSize(activity);
         // Full screen width and 90% of the height; for a 1080x1920 screen this gives 1080 by
         // 1728.
         int width = Math.round((float)point.x * 1.0F);
         int height = Math.round((float)point.y * 0.9F);
         builder.setView(view);
         Dialog alertDialog = builder.create();
         Window window = alertDialog.getWindow();
         WindowManager.LayoutParams params = window.getAttributes();
         params.windowAnimations = R.style.DialogAnimationTheme;
         window.setAttributes(params);
         alertDialog.setOnShowListener(new DialogSizer(alertDialog, width, height, 1));
         if (!activity.isFinishing()) {
            alertDialog.show();
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Anchors a popup menu to the given view, with refresh and help items tinted in the same
    * colour. MenuClickListener handles item clicks.
    */
   public static void showGameMenu(CandyGameController controller, ImageView view) {
      try {
         PopupMenu popupMenu = ViewHelper.createPopupMenu(controller.broadcast.activity, view);
         popupMenu.getMenuInflater().inflate(R.menu.candygame_menu, popupMenu.getMenu());
         ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.action_candygame_refresh, R.drawable.icon_refresh, 8, R.color.monsoon);
         ViewHelper.setMenuItemIcon(popupMenu.getMenu(), R.id.action_candygame_help, R.drawable.icon_help, 8, R.color.monsoon);
         popupMenu.setOnMenuItemClickListener(new MenuClickListener(controller));
         popupMenu.show();
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Does nothing unless the game dialog is showing and the game view exists. The two out-of-move
    * hints are drawn at 12 size, 36dp from the top; every other message is drawn at 16 size in the
    * view's centre, e.g. (500, 400) for a 1000x800 view.
    */
   public final void showMessage(int resource, boolean win) {
      try {
         if (this.isDialogShowing() && this.gameView != null) {
            Point point = new Point();
            int textSize;
            if (resource != R.string.broadcast_candy_out_of_move_shuffling && resource != R.string.broadcast_candy_out_of_move_buthasmulti) {
               point.x = this.gameView.getWidth() / 2;
               point.y = this.gameView.getHeight() / 2;
               textSize = 16;
            } else {
               // out-of-move hints are shown smaller near the top
               point.x = this.gameView.getWidth() / 2;
               point.y = AppUtils.dpToPx(this.gameView.getContext(), 36);
               textSize = 12;
            }

            String message = AppUtils.getString(resource);
            // For a win, the formatted level name of the broadcast request is put on a second line
            // through the "<br/>" break.
            if (win) {
               String score = this.broadcast.gameState.name;
               message = message + "<br/>" + BroadcastGameController.formatLevel(score);
            }

            ((BroadcastGameAnimator)this.broadcast.holder.viewFactory.currentGame.controls.extra).showTextAnimation(this.gameView, message, point, 1002, textSize);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * The maps and the goal list start empty. movesLeft comes from broadcast.gameState, so that
    * request must already be set; startGame assigns it just before calling this.
    */
   public final void resetGameState() {
      this.gameState = new LevelProgress();
      this.gameState.collected = new HashMap<>();
      this.gameState.pending = new HashMap<>();
      this.gameState.goals = new ArrayList<>();
      this.gameState.movesLeft = this.broadcast.gameState.selection.moveCount;
   }

   /**
    * Broadcasters get a different layout and no close, menu, gesture or sound wiring; only the
    * player view gets them. timeView must be found here, because startGame sets its background.
    */
   public final void setupGameView(boolean broadcaster) {
      BroadcastController broadcastController = this.broadcast;
      try {
         this.gameView = (ViewGroup)broadcastController.activity.getLayoutInflater().inflate(broadcaster ? R.layout.broadcast_candy_view : R.layout.broadcast_candy_view_player, null);
         CandySurfaceView view = (CandySurfaceView)this.gameView.findViewById(R.id.candySurfaceView);
         this.timeView = (TextView)this.gameView.findViewById(R.id.broadcast_candy_time_view);
         view.setCandyHandler(broadcastController);
         if (!broadcaster) {
            this.gameView.findViewById(R.id.broadcast_candy_close_view).setOnClickListener(new ClickListener(this, 0));
            this.gameView.findViewById(R.id.broadcast_candy_menu_view).setOnClickListener(new ClickListener(this, 1));
            this.setupGestures();
            this.setupSoundButton();
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Needs gameView, so it runs only after setupGameView has inflated it. A swipe must cover at
    * least 8dp (16px at density 2) and at most 1000 on each axis. Touches on the game view are fed
    * to a GestureDetector that forwards swipes to GameHelper.
    */
   public final void setupGestures() {
      BroadcastController broadcastController = this.broadcast;
      int minDistance = AppUtils.dpToPx(broadcastController.activity, 8);
      GameHelper swipeListener = new GameHelper(this, 29);
      SwipeGestureDetector swipeDetector = new SwipeGestureDetector();
      swipeDetector.maxHorizontalDistance = 1000;
      swipeDetector.maxVerticalDistance = 1000;
      swipeDetector.swipeListener = swipeListener;
      swipeDetector.minHorizontalDistance = minDistance;
      swipeDetector.minVerticalDistance = minDistance;
      LiveVideoBroadcastActivity activity = broadcastController.activity;
      GestureDetector gestureDetector = new GestureDetector(activity, swipeDetector);
      this.gameView.setOnTouchListener(new GestureTouchListener(gestureDetector, 1));
   }

   /**
    * Only while the dialog is showing, this picks the toast and the sound from the result code and
    * centres the toast on the game view's on-screen position. For a view at (0, 300) measuring
    * 1080x900, the centre is (540, 750). AnimationCallback(0) is posted in every case, even when
    * nothing else runs.
    */
   public final void showGameResult(int result) {
      Dialog shownDialog = this.dialog;
      if (shownDialog != null && shownDialog.isShowing()) {
         Point location = AppUtils.getViewLocation(this.gameView);
         int left = location.x;
         int centerX = this.gameView.getMeasuredWidth() / 2 + left;
         int top = location.y;
         int centerY = this.gameView.getMeasuredHeight() / 2 + top;
         // pick icon, text, background and tint of the result toast
         int iconRes = 0;
         int backgroundRes;
         int textRes;
         int colorRes;
         // The codes are tested in the order 5, 2, 3, 4, 1, and the first one IntArrays.matches
         // accepts wins. A colorRes of 0 leaves the icon untinted, because CandyToastTask skips
         // the filter for 0.
         if (IntArrays.matches(5, result)) {
            iconRes = R.drawable.icon_close_red;
            textRes = R.string.broadcast_game_closed;
            backgroundRes = R.drawable.rounded_corners_admin_suspend_bg;
            colorRes = 0;
         } else if (IntArrays.matches(2, result)) {
            iconRes = R.drawable.icon_story_time;
            textRes = R.string.broadcast_candy_timeout;
            backgroundRes = R.drawable.rounded_corners_nextmatch_redbg;
            colorRes = R.color.yellowlight;
         } else if (IntArrays.matches(3, result)) {
            iconRes = R.drawable.icon_swipe;
            textRes = R.string.broadcast_candy_outofmove;
            backgroundRes = R.drawable.rounded_corners_stream_bluebg;
            colorRes = R.color.nearWhite;
         } else if (IntArrays.matches(4, result)) {
            iconRes = R.drawable.icon_msg_filter_stop;
            textRes = R.string.broadcast_candy_gamefinished;
            backgroundRes = R.drawable.rounded_corners_perm_block_bg;
            colorRes = 0;
         } else if (IntArrays.matches(1, result)) {
            iconRes = R.drawable.icon_wordgame_bravo_clapping;
            textRes = R.string.broadcast_jblock_gameoever_success;
            backgroundRes = R.drawable.rounded_corners_nextmatch_greenbg;
            colorRes = 0;
         } else {
            colorRes = 0;
            textRes = 0;
            backgroundRes = 0;
         }

         BroadcastController broadcastController = this.broadcast;
         // A code that matches none of the branches leaves all ids 0, so no toast is shown and no
         // sound is played.
         if (backgroundRes != 0 && iconRes != 0 && textRes != 0) {
            // The toast dialog is built on the UI thread, whichever thread reported the result.
            broadcastController.activity.runOnUiThread(new CandyToastTask(this, iconRes, colorRes, textRes, backgroundRes, centerX, centerY));
         }

         if (IntArrays.matches(5, result)) {
            broadcastController.audioHelper.playSound("game_end");
         } else if (IntArrays.matches(4, result)) {
            broadcastController.audioHelper.playSound("game_end");
         } else if (IntArrays.matches(3, result)) {
            broadcastController.audioHelper.playSound("game_failure");
         } else if (IntArrays.matches(2, result)) {
            broadcastController.audioHelper.playSound("game_looser");
         } else if (IntArrays.matches(1, result)) {
            broadcastController.audioHelper.playSound("game_completed");
         }
      }

      AppUtils.postToMain(new AnimationCallback(this, 0));
   }

   /**
    * Synchronized, so two concurrent reports cannot both pass the active check; the first report
    * sets active and shows the result. With a null request nothing happens. When the level is
    * already marked completed, only a code that IntArrays.matches accepts as 1 still gets through.
    */
   public final synchronized void handleGameEvent(int result) {
      try {
         BaseRequest request = this.broadcast.gameState;
         if (request != null && !request.active) {
            if (!IntArrays.matches(1, result)) {
               LevelProgress level = this.gameState;
               if (level != null && level.completed) {
                  return;
               }
            }

            this.broadcast.gameState.active = true;
            this.stopTimer();
            this.showGameResult(result);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * The size is in dp and converted first; for example, 24dp at density 2 asks for a 48px number
    * bitmap.
    */
   public final synchronized Bitmap getCandyBitmap(int num, int size) {
      int px = AppUtils.dpToPx(this.broadcast.activity, size);
      ImageLoader.getInstance();
      LiveVideoBroadcastActivity activity = this.broadcast.activity;
      return ImageLoader.renderNumberBitmap(3, num, px, activity, null);
   }

   /**
    * The icon reflects the static flag, and the same flag is copied into audioHelper.groupChat.
    * Clicks on the sound view go to ClickDispatcher action 27.
    */
   public final void setupSoundButton() {
      ImageView soundView = (ImageView)this.gameView.findViewById(R.id.broadcast_candy_sound_view);
      BroadcastController broadcastController = this.broadcast;
      Context context;
      int drawableRes;
      if (soundEnabled) {
         context = broadcastController.activity;
         drawableRes = R.drawable.icon_sound_on;
      } else {
         context = broadcastController.activity;
         drawableRes = R.drawable.icon_sound_off;
      }

      soundView.setImageDrawable(context.getDrawable(drawableRes));
      soundView.setOnClickListener(new ClickDispatcher(this, soundView, 27));
      broadcastController.audioHelper.groupChat = soundEnabled;
   }

   /**
    * The board view was reset (CandyViewController.stop): the result toast of the last game goes.
    */
   public final void onBoardReset(boolean secondary) {
      Dialog popup = this.popupDialog;
      // Only a secondary reset hides the toast. hide() keeps the dialog object, so later isShowing
      // checks on it still work.
      if (secondary && popup != null && popup.isShowing()) {
         popup.hide();
      }
   }

   public final boolean isDialogShowing() {
      Dialog gameDialog = this.dialog;
      return gameDialog != null && gameDialog.isShowing();
   }

   /**
    * lastGameId is cleared before any early return, so the next showGameDialog always starts a new
    * round. When whendead is set and the round is already active, only the "over" message is
    * shown. Otherwise a new round starts, and the message shows started or restarted with the
    * level name appended.
    */
   public final void restartGame(boolean whendead, boolean gestures) {
      try {
         this.lastGameId = null;
         if (!this.isDialogShowing()) {
            return;
         }

         BroadcastController controller = this.broadcast;
         if (whendead && controller.gameState.active) {
            if (this.gameView != null) {
               this.showMessage(R.string.broadcast_wordgame_over, false);
            }

            return;
         }

         this.startGame();
         controller.audioHelper.playSound("game_refresh");
         AppCompatDialog gameDialog = this.dialog;
         if (gameDialog != null) {
            // Dismissing fires the DialogDismissHandler registered in showGameDialog before the
            // dialog is shown again.
            gameDialog.dismiss();
            this.dialog.show();
            this.showMessage(gestures ? R.string.broadcast_game_started : R.string.broadcast_game_restarted, true);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   public final void showGameDialog() {
      BroadcastController broadcastController = this.broadcast;
      try {
         BaseRequest gameState = broadcastController.holder.getMainController().gameState;
         Dialog existingDialog = this.dialog;
         // An existing dialog is reused only while it is hidden; if none exists, or it is showing,
         // a new view and dialog are built.
         if (existingDialog != null && !existingDialog.isShowing()) {
            Long gameId = this.lastGameId;
            // A new round starts when no round has started yet or the main request's item changed.
            // For example, lastGameId 42 with itemId 42 just reshows the dialog.
            if (gameId == null || !gameId.equals(gameState.itemId)) {
               this.startGame();
            }

            this.dialog.show();
            return;
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(broadcastController.activity, R.style.TransparentPopupDialog3);
         this.setupGameView(false);
         builder.setView(this.gameView);
         AlertDialog createdDialog = this.dialog = builder.create();
         this.gameView.setTag(createdDialog);
         Window window = this.dialog.getWindow();
         // On a finishing activity the dialog is created but never shown, and no round starts.
         if (!broadcastController.activity.isFinishing()) {
            this.dialog.setOnDismissListener(new DialogDismissHandler(this, 9));
            this.dialog.show();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window height is the presenter height plus the top bar height plus 40dp. For
            // example, 900 + 120 + 80 (at density 2) gives 1100.
            params.height = broadcastController.presenter.height + this.gameView.findViewById(R.id.broadcast_candy_topbar).getLayoutParams().height + AppUtils.dpToPx(broadcastController.activity, 40);
            params.gravity = 81;
            window.setAttributes(params);
            this.startGame();
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Order matters. broadcast.gameState and lastGameId are set first, because resetGameState reads
    * the request's moveCount. Any old timer is cancelled before a new one ticks every second from
    * now. Then the presenter stops, play is unpaused and an old result toast is hidden.
    */
   public final void startGame() {
      BroadcastController broadcastController = this.broadcast;
      try {
         this.lastGameId = (broadcastController.gameState = broadcastController.holder.getMainController().gameState.copy()).itemId;
         broadcastController.removeOverlays();
         this.resetGameState();
         this.broadcast.activity.runOnUiThread(new AnimationCallback(this, 1));
         this.broadcast.activity.runOnUiThread(new AudioModeRunnable(6, this, true));
         this.stopTimer();
         this.stopTimer();
         this.timer = new Timer();
         this.timeView.setBackground(broadcastController.activity.getDrawable(R.drawable.rounded_background_timer1));
         this.timer.schedule(new DeferredTask(this, 8), 0L, 1000L);
         broadcastController.paused = false;
         broadcastController.presenter.stop();
         Dialog popup = this.popupDialog;
         if (popup != null && popup.isShowing()) {
            this.popupDialog.hide();
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Does nothing when no timer exists. Timer.cancel stops further runs, but a tick already
    * running is allowed to finish.
    */
   public final void stopTimer() {
      try {
         Timer currentTimer = this.timer;
         if (currentTimer != null) {
            currentTimer.cancel();
            this.timer = null;
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }
}
