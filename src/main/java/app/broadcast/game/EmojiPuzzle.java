/*
 * Runs the picture-puzzle round of a broadcast word game. A source image is cut into a
 * rows-by-columns grid of tiles: for hint "E" it is an emoji drawn into a bitmap, for hint "P" a
 * photo. The tiles are shown as a board of hidden and revealed tiles, and in a dialog where a
 * player drags shuffled pieces onto empty slots. Progress travels as comma-separated index
 * strings: the game state's category lists revealed piece indices, slotPieces maps each slot to
 * the piece placed there (-1 when empty), and submitted answers repeat that mapping.
 * updateGridSize must allocate slotPieces before refreshPuzzle or updateBoard use it, and
 * refreshPuzzle records the id and difficulty that isStale compares against. Submitted answers
 * appear as pie-chart avatars scored by how many positions hold their own piece, and the top three
 * go on a podium.
 */
package app.broadcast.game;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.FilterItemClickListener;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.MediaItem2;

import animation.reaction.BroadcastEffects;
import app.base2.AsyncCallback;

import app.broadcast.DragTouchListener;
import app.broadcast.GameHelper;
import app.broadcast.PuzzleImageListener;
import app.call.ClickDispatcher;
import app.call.MediaRequester;
import app.call.ResultCallback;
import app.call.SortComparator;
import app.effect.DispatchRunnable;
import app.storage.ImageLoader;
import app.ui.TouchDispatcher;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.base2.SessionState;
import tooltip.BannerPlacement;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public final class EmojiPuzzle {

   /**
    * Game controller whose gameState record supplies the hint type ("E" or "P"), puzzle id, input,
    * maxScore difficulty, letters and the category string of revealed piece indices.
    */
   public WordGameController gameState;
   public LiveVideoBroadcastActivity activity;
   /**
    * Built in the constructor; loadPuzzleImage and uploadPhoto ask it for the local image file
    * named by the photo's id.
    */
   public CallbackTask fileCache;

   public AlertDialog dialog;
   /**
    * Draggable piece views of the dialog's tray, each tagged under tagKey with the flat grid index
    * of its tile; showPuzzleDialog appends and shuffles them, and refreshPuzzle clears them.
    */
   public ArrayList pieceViews;
   public ArrayList tileViews;

   /**
    * Id of the puzzle last seen by refreshPuzzle; a matching id with a dialog already made means
    * the dialog is only refreshed and reshown instead of rebuilt.
    */
   public Long lastPuzzleId;
   public RelativeLayout emojiContainer;
   public AppCompatButton sendButton;
   public FlexboxLayout piecesLayout;
   /**
    * Tag key for the flat tile index on slots and pieces. It is unboxed when passed to
    * View.setTag(int, Object), so it must be set, to a resource id as that method requires, before
    * any grid is built.
    */
   public Integer tagKey;
   /**
    * Vertical pixel offset that findDropTarget subtracts from the drop point.
    */
   public int touchOffsetY;
   /**
    * Set by showTouchHint from the stored setting; true when the hand icon for the touch point is
    * the "above" one.
    */
   public boolean touchPointAbove;

   /**
    * Slot-to-piece map for the dialog: entry i holds the index of the piece placed in slot i, or
    * -1 when empty. Its length is rows*columns, as allocated by updateGridSize.
    */
   public int[] slotPieces;
   /**
    * Input and difficulty (maxScore) captured by refreshPuzzle. isStale compares the live game
    * state against them, and updateGridSize resets them to null and -1 to force staleness.
    */
   public String cachedPuzzleId;
   public int cachedDifficulty;
   /**
    * Tiles split from the first non-answer preview bitmap and cached; answerBitmaps does the same
    * for answer previews. Neither is split again while it is non-null.
    */
   public Bitmap[][] pieceBitmaps;
   /**
    * Guard used by showNextAnswer so that only one answer entry is popped while another is being
    * shown.
    */
   public boolean loading;
   /**
    * Placeholder image shown on any slot or board tile that has no piece.
    */
   public Drawable backgroundDrawable;

   /**
    * Tiles of the board image made by buildGrid; applyPieces draws revealed tiles from it by row
    * and column.
    */
   public Bitmap[][] gridBitmaps;
   public int selectedTile;
   public int tileCount;
   public boolean loaded;

   /**
    * Shared by every instance. updateGridSize rewrites them from the difficulty, and every grid
    * loop, index conversion and piece count in this class reads them.
    */
   public static int rows = 3, columns = 3;

   /**
    * Full-size puzzle photo, decoded or fetched once and then scaled down for each request in
    * loadPuzzleImage.
    */
   public Bitmap photoBitmap;
   public Bitmap[][] answerBitmaps;
   /**
    * Photo whose id names the local image file; when it is null, loadPuzzleImage fetches the
    * puzzle image by URL instead.
    */
   public MediaItem2 photo;

   /**
    * The puzzle of a word game. Its photos (a host's own puzzle pictures) come through fileCache,
    * the store of the puzzle photo list (CallbackTask with the broadcast screen as owner).
    */
   public EmojiPuzzle(WordGameController game) {
      this.gameState = game;
      this.activity = game.activity;
      this.fileCache = new CallbackTask(12, game.activity, null, game, false);
      // Both lists start empty, so refreshPuzzle can clear them and showPuzzleDialog can append
      // pieces without null checks.
      this.pieceViews = new ArrayList();
      this.tileViews = new ArrayList();
   }

   // Lays out the hidden puzzle tiles on the broadcast board and shows the already revealed ones.
   public static void buildGrid(EmojiPuzzle holder, Bitmap bitmap) {
      // Locks on the holder so two board builds cannot interleave their writes to gridBitmaps and
      // letterLayout; showNextAnswer synchronizes on the same monitor.
      synchronized (holder) {
         holder.backgroundDrawable = holder.activity.getDrawable(R.drawable.icon_puzzle_background);
         // gridBitmaps is replaced by the new split, and applyPieces reads it at the end of this
         // block.
         holder.gridBitmaps = com.mobile.eris.activity.ImageLoader.getInstance().splitBitmap(bitmap, rows, columns);
         // The old board is removed first, so letterLayout keeps a single child: the vertical
         // layout that applyPieces looks up at index 0.
         holder.gameState.letterLayout.removeAllViews();

         // One LayoutTransition is shared by the column and every row, so view changes in any of
         // them are animated.
         LayoutTransition transition = new LayoutTransition();
         LinearLayout layout = new LinearLayout(holder.activity);
         layout.setOrientation(LinearLayout.VERTICAL);
         layout.setLayoutTransition(transition);

         // Flat index counted row by row: on a 3x3 grid the tile at row 1, column 2 gets 1*3+2 =
         // 5.
         int tagIndex = 0;
         for (int i = 0; i < rows; ++i) {
            LinearLayout subLayout = new LinearLayout(holder.activity);
            subLayout.setLayoutTransition(transition);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < columns; ++j) {
               Bitmap subBitmap = holder.gridBitmaps[i][j];
               ImageView tile = new ImageView(holder.activity);
               tile.setLayoutParams(new LinearLayout.LayoutParams(subBitmap.getWidth(), subBitmap.getHeight()));
               // Every tile starts hidden behind the placeholder; applyPieces later swaps in the
               // real tile for each revealed index.
               tile.setImageDrawable(holder.backgroundDrawable);
               // The plain tag keeps the tile's bitmap and the keyed tag keeps its flat index, so
               // a click listener can read both.
               tile.setTag(subBitmap);
               tile.setTag(holder.tagKey, tagIndex);
               subLayout.addView(tile);
               tile.setOnClickListener(new WordgameClickListener(holder, tile, 0));

               ++tagIndex;
            }
            layout.addView(subLayout);
         }

         holder.gameState.letterLayout.addView(layout);
         // Revealed positions map to their own index and all others to -1, so only revealed tiles
         // get their image.
         int[] pieces = holder.buildSlotIndices();
         holder.applyPieces(holder.gameState.letterLayout, pieces);
      }
   }

   /**
    * Slides a player's answer marker (slice) in from beyond the left edge to just left of the
    * answered indicator. The slice must hold the pie as its first child, the order
    * createAnswerView uses.
    */
   public static void animateAnswerIn(EmojiPuzzle holder, Stack<QuestionEntry> stack,
      QuestionEntry entry, RelativeLayout slice, int[] pieces) {
      BroadcastEffects broadcastEffects = holder.activity.broadcastController.effects;
      ResultCallback callback = new ResultCallback(holder, pieces, 16);
      StackCallback stackCallback = new StackCallback(holder, stack, entry);

      AppCompatActivity theActivity = broadcastEffects.activity;

      try {
          // The slice is added beneath the overlay's existing children only when the effects
          // activity is a LiveVideoBroadcastActivity; otherwise the method returns without
          // animating.
          if (theActivity instanceof LiveVideoBroadcastActivity) {
             ((RelativeLayout) theActivity.findViewById(R.id.broadcast_gif_animation_view)).addView(slice, 0);
         } else {
             return;
         }

          View selector = theActivity.findViewById(R.id.broadcast_wordgame_answered);
          if (selector == null)
             return;

          // The screen location of the answered indicator anchors both the start point and the end
          // point.
          Point point = AppUtils.getViewLocation(selector);
          Point startPoint = new Point();
          int margin = AppUtils.dpToPx(theActivity, 24);

         FilterItemClickListener pieChart = (FilterItemClickListener) slice.getChildAt(0);

          int dpToPx = pieChart.getSize();
          // Starting at minus the pie size puts it fully past the left edge. For example, with a
          // 150 px pie and the indicator at y 400 with height 100, the start is (-150, 400 + 50 -
          // 75 = 375).
          startPoint.x = -dpToPx;
          startPoint.y = point.y + selector.getMeasuredHeight() / 2 - dpToPx / 2;

          Point targetPoint = new Point();
          // The pie stops one margin left of the indicator at the same height: with the indicator
          // at x 900 and a 72 px margin (24 dp at density 3), target x is 900 - 150 - 72 = 678.
          targetPoint.x = point.x - dpToPx - margin;
          targetPoint.y = startPoint.y;
          ResultCallback callback1 = new ResultCallback(pieChart, 11, callback);

          // Runs for 2000 ms. stackCallback carries the stack and the entry, and callback1 wraps
          // the pie together with the pieces callback.
          broadcastEffects.animateReaction(slice, startPoint, targetPoint,
             stackCallback, 2000L, true, 0.75F, 200.0F, callback1, null);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Builds the solving dialog: a grid of empty slots laid out like the board, plus a tray of
    * shuffled, draggable pieces cut from the same bitmap. It stores emojiContainer, sendButton,
    * piecesLayout and dialog on the holder; updateBoard, clearTileTags and findDropTarget rely on
    * these.
    */
   public static void showPuzzleDialog(EmojiPuzzle holder, Bitmap bitmap) {
      LiveVideoBroadcastActivity activity = holder.activity;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
      View dialogView = activity.getViewFromLayout(R.layout.broadcast_wordgame_puzzle_dialog, null);

      holder.emojiContainer = (RelativeLayout) dialogView.findViewById(R.id.broadcast_wordgame_puzzle_emoji);
      holder.sendButton = (AppCompatButton) dialogView.findViewById(R.id.broadcast_wordgame_puzzle_send);
      holder.piecesLayout = (FlexboxLayout) dialogView.findViewById(R.id.broadcast_wordgame_puzzle_pieces);

      // While replies are pending, the dialog's wait-time text is registered under key 1 in
      // waitTimeViews.
      if (holder.gameState.pendingCount > 0) {
         TextView text = (TextView) dialogView.findViewById(R.id.broadcast_wordgame_puzzle_solve_waittime_text);
         holder.gameState.waitTimeViews.put(1, text);
      }

      Bitmap[][] bitmaps = com.mobile.eris.activity.ImageLoader.getInstance().splitBitmap(bitmap, rows, columns);

      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(LinearLayout.VERTICAL);
      Drawable background = activity.getDrawable(R.drawable.icon_puzzle_background);
      int margin = AppUtils.dpToPx(activity, 3);

      // Slots and pieces share the flat index of their tile, which is how updateBoard matches a
      // piece view to the slot it sits in.
      int tagIndex = 0;
      for (int i = 0; i < rows; ++i) {
         LinearLayout subLayout = new LinearLayout(activity);
         subLayout.setOrientation(LinearLayout.HORIZONTAL);

         for (int j = 0; j < columns; ++j) {
            Bitmap subBitmap = bitmaps[i][j];
            ImageView emoji = new ImageView(activity);
            emoji.setLayoutParams(new LinearLayout.LayoutParams(subBitmap.getWidth(), subBitmap.getHeight()));
            emoji.setImageDrawable(background);
            emoji.setTag(subBitmap);
            emoji.setTag(holder.tagKey, tagIndex);
            subLayout.addView(emoji);

            // Each tile also yields a tray piece that shows the real image, with 3 dp margins.
            ImageView piece = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(subBitmap.getWidth(), subBitmap.getHeight());
            params.setMargins(margin, margin, margin, margin);
            piece.setLayoutParams(params);
            piece.setImageBitmap(subBitmap);
            piece.setTag(holder.tagKey, tagIndex);

            // Pieces are appended here, not cleared; refreshPuzzle clears pieceViews when a new
            // puzzle starts.
            holder.pieceViews.add(piece);
            piece.setOnTouchListener(new TouchDispatcher(holder, 10));

            ++tagIndex;
         }
         layout.addView(subLayout);
      }

      // The slot grid becomes the container's first child, which findDropTarget, clearTileTags and
      // updateBoard read. The drag listener goes on the container's parent, the same view
      // findDropTarget measures against.
      holder.emojiContainer.addView(layout);

      ((ViewGroup) holder.emojiContainer.getParent()).setOnDragListener(new PuzzleDragListener(holder));

      View cancelView = dialogView.findViewById(R.id.broadcast_wordgame_puzzle_cancel);
      // Cancel and send share ButtonClickListener and are told apart by mode 0 and mode 1.
      cancelView.setOnClickListener(new ButtonClickListener(holder, 0));

      ImageView touchPoint = (ImageView) dialogView.findViewById(R.id.broadcast_wordgame_puzzle_touch_point);
      // Picks the hand icon from the saved setting without showing its tooltip.
      holder.showTouchHint(touchPoint, false);
      touchPoint.setOnClickListener(new WordgameClickListener(holder, touchPoint, 1));

      View clearView = dialogView.findViewById(R.id.broadcast_wordgame_puzzle_clear);
      clearView.setOnClickListener(new ClearConfirmListener(holder));
      holder.sendButton.setOnClickListener(new ButtonClickListener(holder, 1));

      // Shuffling changes only the tray order; each piece keeps its index tag, so answers are
      // unaffected.
      Collections.shuffle(holder.pieceViews);
      for (ImageView piece : (ArrayList<ImageView>) holder.pieceViews) {
         holder.piecesLayout.addView(piece);
      }

      // Runs after emojiContainer, piecesLayout and sendButton are set, because updateBoard uses
      // all three.
      holder.updateBoard();

      dialogView.setOnTouchListener(new DragTouchListener(2, holder, false));

      builder.setView(dialogView);
      holder.dialog = builder.create();
      // Anchored at the bottom centre with no dimming behind it.
      WindowManager.LayoutParams layoutParams = holder.dialog.getWindow().getAttributes();
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      holder.dialog.getWindow().setAttributes(layoutParams);
      holder.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      WindowManager.LayoutParams layoutParams1 = holder.dialog.getWindow().getAttributes();
      layoutParams1.windowAnimations = R.style.DialogAnimationTheme;
      // Posted to the view's queue, so the runnable runs after show() has attached the view rather
      // than now.
      dialogView.post(new DispatchRunnable(holder, dialogView, 28));
      holder.dialog.show();
      AppHelper.showTooltip((View) holder.piecesLayout, AppUtils.getString(R.string.broadcast_wordgame_solvepuzzle_info), BannerPlacement.TOP);
   }

   /**
    * Draws an arrangement as one tiled image, sets it as the left compound drawable of text, and
    * clears the text. Each grid cell gets the tile named at that position of answer, or a blank
    * tile for -1 or a missing entry. Example on 3x3: answer "8,-1" puts tile 8 in the top-left
    * cell and leaves the other eight cells blank.
    */
   public static void setPreviewDrawable(EmojiPuzzle holder, TextView text, String answer, boolean isAnswer, Bitmap baseBitmap) {
      text.setText((CharSequence) null);
      text.setMaxWidth(Integer.MAX_VALUE);

      // Non-answer previews get 3 dp margins; setting the same params object again makes the view
      // apply them.
      if (!isAnswer) {
         int margin = AppUtils.dpToPx(holder.activity, 3);
         if (text.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(margin, margin, margin, margin);
         } else if (text.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(margin, margin, margin, margin);
         }

         text.setLayoutParams(text.getLayoutParams());
      }

      // Split once per kind and cached; later calls reuse these tiles even if baseBitmap differs.
      if (holder.pieceBitmaps == null && !isAnswer) {
         holder.pieceBitmaps = com.mobile.eris.activity.ImageLoader.getInstance().splitBitmap(baseBitmap, rows, columns);
      }

      if (holder.answerBitmaps == null && isAnswer) {
         holder.answerBitmaps = com.mobile.eris.activity.ImageLoader.getInstance().splitBitmap(baseBitmap, rows, columns);
      }

      Bitmap[][] sourceBitmaps = isAnswer ? holder.answerBitmaps : holder.pieceBitmaps;

      // Tiles are treated as square: the first tile's width sets the size of blank tiles and the
      // merged height.
      int tileWidth = sourceBitmaps[0][0].getWidth();
      Bitmap[][] tileBitmaps = (Bitmap[][]) Array.newInstance(Bitmap.class, rows, columns);
      // The merged size is rows and columns times that width; both come out equal on the square
      // grids that updateGridSize sets.
      int totalWidth = rows * tileWidth;
      int totalHeight = columns * tileWidth;
      int tagIndex = 0;

      for (int i = 0; i < tileBitmaps.length; ++i) {
         for (int j = 0; j < tileBitmaps[0].length; ++j) {
            Bitmap tileBitmap = findBitmapAt(sourceBitmaps, answer, tagIndex);
            if (tileBitmap == null) {
               tileBitmap = Bitmap.createBitmap(tileWidth, tileWidth, Bitmap.Config.ARGB_8888);
            }

            tileBitmaps[i][j] = tileBitmap;
            ++tagIndex;
         }
      }

      Bitmap mergedBitmap = com.mobile.eris.activity.ImageLoader.getInstance().mergeTiles(tileBitmaps, totalWidth, totalHeight);
      text.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(mergedBitmap), null, null, null);
   }

   /**
    * Returns the source tile named at position index of answer. It returns null when answer is
    * empty, has no such position, names a negative index, or names one beyond the grid. The named
    * index counts tiles row by row, so on a 3x3 grid the value 5 gives bitmaps[1][2]. A
    * non-numeric entry at that position throws from parseInt.
    */
   public static Bitmap findBitmapAt(Bitmap[][] bitmaps, String answer, int index) {
      Bitmap result = null;

      if (!AppUtils.isEmpty(answer)) {
         String[] parts = answer.split(",");
         if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; ++i) {
               if (index != i) {
                  continue;
               }

               int target = Integer.parseInt(parts[index]);
               if (target < 0) {
                  break;
               }

               int counter = 0;
               for (int j = 0; j < bitmaps.length; ++j) {
                  for (int k = 0; k < bitmaps[0].length; ++k) {
                     if (counter == target) {
                        result = bitmaps[j][k];
                        return result;
                     }
                     ++counter;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Converts a flat index to a point with the row in x and the column in y. It works on index+1:
    * the quotient by rows counts full rows, and a remainder moves into the next row with that
    * remainder as the 1-based column. Example with rows 3: index 4 becomes 5, and 5/3 is 1
    * remainder 2, so row 2 and column 2, then (1, 1) after subtracting one from each. Index 2
    * becomes 3 with remainder 0, giving row 1, column 3, so (0, 2).
    */
   public static Point indexToPoint(int index) {
      ++index;
      int d = rows;
      int row = index / d;
      int f = index - row * d;
      if (f != 0) {
         row += 1;
         d = f;
      }

      if (row > 0) row -= 1;
      if (d > 0) d -= 1;

      Point resultPoint = new Point();
      resultPoint.x = row;
      resultPoint.y = d;
      return resultPoint;
   }

   /**
    * Percentage of positions whose entry equals its own index, compared as strings. Integer
    * division happens before Math.round, so "0,2,1" has 1 of 3 correct and gives 100/3 = 33. Null
    * or empty input returns 0.
    */
   public static int calcSolvedPercent(String pieces) {
      int correctPieces = 0, numPieces = 0;
      if (!AppUtils.isEmpty(pieces)) {
         String[] parts = pieces.split(",");
         if (parts != null && parts.length > 0) {
            numPieces = parts.length;
            for (int i = 0; i < parts.length; ++i) {
               if (String.valueOf(i).equals(parts[i])) {
                  ++correctPieces;
               }
            }
         }
      }

      if (numPieces == 0) {
         return 0;
      }

      return Math.round(correctPieces * 100 / numPieces);
   }

   /**
    * True only when every entry equals its position, such as "0,1,2"; any -1 or swapped piece
    * fails, and null or empty input is false. Only the entries present are checked, not the grid
    * size.
    */
   public static boolean isSolvedInOrder(String pieces) {
      if (!AppUtils.isEmpty(pieces)) {
         String[] parts = pieces.split(",");
         if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; ++i) {
               if (!String.valueOf(i).equals(parts[i])) {
                  return false;
               }
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Loads the player's small circular avatar into avatar. The URL is built from the stored base
    * address and the player's file, avatar, person and sex fields. The load goes through the image
    * loader of the current activity, which the cast requires to be a MainActivity.
    */
   public static void loadAvatar(ImageView avatar, ChatMessage2 player) {
      String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + player.getFileId() + "&avatarId="
         + player.getAvatarId() + "&personId=" + player.getPersonId() + "&sex=" + player.getSex()
         + "&smallImage=true&circle=true";

      MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
      ((ImageLoader) mainActivity.appServices.imageLoader).loadImage(url, avatar, "circle");
   }

   /**
    * Rebuilds or reshows the puzzle for the current game state. A photo puzzle waits until
    * photoBitmap exists. For the same puzzle id with a dialog already made, the dialog is
    * refreshed and shown again. Otherwise the slot map is emptied, the piece lists are cleared,
    * the stale snapshot is taken and a new image load starts. slotPieces must already be
    * allocated.
    */
   public final void refreshPuzzle() {
      BroadcastWordGame gameState = this.gameState;
      try {
         if ("P".equals(gameState.gameState.hint) && photoBitmap == null) {
            return;
         }

         boolean changed = true;
         if (lastPuzzleId != null && lastPuzzleId.equals(gameState.gameState.id)) {
            changed = false;
         }

         // Recorded before branching, so the next call with this id takes the reshow path once a
         // dialog exists.
         lastPuzzleId = gameState.gameState.id;
         if (!changed && dialog != null) {
            updateBoard();
            dialog.show();
         } else {
            for (int i = 0; i < slotPieces.length; ++i) {
               slotPieces[i] = -1;
            }

            pieceViews.clear();
            tileViews.clear();

            // Snapshot for isStale: from here on, updateBoard and submitAnswer treat the puzzle as
            // current until its input or maxScore changes.
            cachedPuzzleId = gameState.gameState.input;
            cachedDifficulty = gameState.gameState.maxScore;

            // Board image size: 120 dp for an emoji (capped by scaleDp), 144 dp for a photo, and 0
            // for any other hint, for which loadPuzzleImage does nothing.
            int hintSize = 0;
            if ("E".equals(gameState.gameState.hint)) {
               hintSize = scaleDp(120);
            } else if ("P".equals(gameState.gameState.hint)) {
               hintSize = AppUtils.dpToPx(activity, 144);
            }

            loadPuzzleImage(hintSize, new ImageLoadCallback(this, 0));
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   // UPDATE GRID
   public final void updateBoard() {
      // Redraws the dialog from slotPieces. Filled slots copy the image of the piece placed there
      // and empty ones show the placeholder. Tray pieces get a border by state and are regrouped,
      // and send appears only when every slot is filled. Needs the dialog fields that
      // showPuzzleDialog sets.
      BroadcastWordGame gameState = this.gameState;
      int pieces;

      // A finished or changed puzzle is locked: a tooltip tells which case applies, send is
      // hidden, and the slots are left as they are.
      if (gameState.isGameOver() || isStale()) {
         String txt = AppUtils.getString(gameState.isGameOver() ? R.string.broadcast_wordgame_over : R.string.broadcast_wordgame_changed);
         AppHelper.showTooltip((View) this.piecesLayout, txt, BannerPlacement.TOP);
         this.sendButton.setVisibility(View.INVISIBLE);
      } else {
         String[] letters;
         if (gameState.gameState.category != null) {
            letters = gameState.gameState.category.split(",");

            // Revealed pieces are forced into their own slots: category "4,0" sets slotPieces[4] =
            // 4 and slotPieces[0] = 0, overwriting whatever the player had placed there.
            for (String s : letters) {
               pieces = Integer.parseInt(s);
               this.slotPieces[pieces] = pieces;
            }
         }

         LinearLayout gridGroup = (LinearLayout) this.emojiContainer.getChildAt(0);
         LinearLayout screen;

         for (pieces = 0; pieces < rows; ++pieces) {
            screen = (LinearLayout) gridGroup.getChildAt(pieces);

            for (int n = 0; n < columns; ++n) {
               ImageView slot = (ImageView) screen.getChildAt(n);
               if (slot != null) {
                  // Drops the highlight marker that clearTileTags would otherwise act on.
                  slot.setTag(R.id.broadcast_wordgame_puzzle_view, null);
                  int index = (Integer) slot.getTag(this.tagKey);
                  // The placed piece is found by its index tag among pieceViews, and its drawable
                  // is copied so the slot shows the same tile image.
                  if (this.slotPieces[index] != -1) {
                     Iterator iterator = this.pieceViews.iterator();

                     while (iterator.hasNext()) {
                        ImageView piece = (ImageView) iterator.next();
                        if ((Integer) piece.getTag(this.tagKey) == this.slotPieces[index]) {
                           slot.setImageDrawable(piece.getDrawable());
                        }
                     }
                  } else {
                     slot.setImageDrawable(this.backgroundDrawable);
                  }
               }
            }
         }

         // Border per piece: a placed and revealed piece gets the default border, a piece placed
         // by the player gets the used border, and an unplaced piece gets the not-used border.
         Iterator iterator = this.pieceViews.iterator();

         ImageView btn;
         while (iterator.hasNext()) {
            btn = (ImageView) iterator.next();
            pieces = (Integer) btn.getTag(this.tagKey);
            if (this.containsSlot(pieces)) {
               if (this.isAnswered(pieces)) {
                  btn.setBackground(this.activity.getDrawable(R.drawable.background_border_emoji_puzzle_default));
               } else {
                  btn.setBackground(this.activity.getDrawable(R.drawable.background_border_emoji_puzzle_used));
               }
            } else {
               btn.setBackground(this.activity.getDrawable(R.drawable.background_border_emoji_puzzle_notused));
            }
         }

         if (this.piecesLayout != null) {
            // The tray is rebuilt in three passes: revealed pieces first, then placed ones, then
            // unplaced ones. The three tests exclude each other and cover every piece, so none is
            // lost or repeated when the layout is emptied and refilled.
            ArrayList views = new ArrayList<>();
            int n;

            for (n = 0; n < this.piecesLayout.getChildCount(); ++n) {
               btn = (ImageView) this.piecesLayout.getChildAt(n);
               pieces = (Integer) btn.getTag(this.tagKey);
               if (this.isAnswered(pieces)) {
                  views.add(btn);
               }
            }

            for (n = 0; n < this.piecesLayout.getChildCount(); ++n) {
               btn = (ImageView) this.piecesLayout.getChildAt(n);
               pieces = (Integer) btn.getTag(this.tagKey);
               if (this.containsSlot(pieces) && !this.isAnswered(pieces)) {
                  views.add(btn);
               }
            }

            for (n = 0; n < this.piecesLayout.getChildCount(); ++n) {
               btn = (ImageView) this.piecesLayout.getChildAt(n);
               pieces = (Integer) btn.getTag(this.tagKey);
               if (!this.containsSlot(pieces) && !this.isAnswered(pieces)) {
                  views.add(btn);
               }
            }

            this.piecesLayout.removeAllViews();
            iterator = views.iterator();

            while (iterator.hasNext()) {
               btn = (ImageView) iterator.next();
               this.piecesLayout.addView(btn);
            }
         }

         int[] slots = this.slotPieces;
         pieces = slots.length;

         // Any empty slot hides send; on 3x3 with eight pieces placed it stays hidden.
         for (int n = 0; n < pieces; ++n) {
            int piece = slots[n];
            if (piece == -1) {
               this.sendButton.setVisibility(View.INVISIBLE);
               return;
            }
         }

         this.sendButton.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Shows the next queued answer entry. Synchronized on this, and guarded by loading so that only
    * one entry is taken while another is shown; the flag is set here and not cleared by this
    * method. The popped entry is built as a non-final, unsolved answer view, and the stack is
    * passed along in its callback.
    */
   public final synchronized void showNextAnswer(Stack<QuestionEntry> stack) {
      try {
         if (!loading && !stack.isEmpty()) {
            loading = true;

            QuestionEntry answer = stack.pop();
            createAnswerView(answer, false, false, new StackCallback(this, answer, stack));
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * True when the live puzzle differs from the snapshot refreshPuzzle took: a non-null input that
    * differs from cachedPuzzleId, or a different maxScore. A null input is judged by difficulty
    * alone. Right after updateGridSize resets the cache, cachedDifficulty is -1, so any maxScore
    * from 0 to 3 reads as stale.
    */
   public final boolean isStale() {
      BroadcastWordGame gameState = this.gameState;
      String input = gameState.gameState.input;
      if (input != null && !input.equals(this.cachedPuzzleId)) {
         return true;
      }

      return gameState.gameState.maxScore != this.cachedDifficulty;
   }

   /**
    * Sizes and fills the winners' podium beside the board from the answer list. It scores each
    * tagged answer row, sorts the scores, and shows the avatars of up to three winners; with two
    * or fewer rows the podium is hidden.
    */
   public final void updatePodium() {
      LiveVideoBroadcastActivity activity = this.activity;
      BroadcastWordGame gameState = this.gameState;

      try {
         if (gameState.rootLayout != null) {
            RelativeLayout layout1 = (RelativeLayout) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_podium_layout);
            LinearLayout layout = (LinearLayout) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_puzzle_answer_layout);
            if (layout.getChildCount() > 2) {
               Map answerMap = new HashMap<>();

               // Get points for all submitted answers
               for (int idx = 0; idx < layout.getChildCount(); idx++) {
                  LinearLayout view1 = (LinearLayout) layout.getChildAt(idx);
                  if (view1.getTag() != null) {
                     QuestionEntry questionEntry = (QuestionEntry) view1.getTag();
                     int points;
                     // A row carrying a precomputed score under the answer-layout id uses that
                     // score. Otherwise the score counts the positions that hold their own piece,
                     // so "0,2,1,3" scores 2.
                     if (view1.getTag(R.id.broadcast_wordgame_puzzle_answer_layout) == null) {
                        int[] answers = parseIndices(questionEntry.name);
                        points = 0;
                        for (int i = 0; i < answers.length; i++) {
                           if (answers[i] == i) points++;
                        }
                     } else {
                        points = (Integer) view1.getTag(R.id.broadcast_wordgame_puzzle_answer_layout);
                     }
                     // Keyed by entry, so rows whose entries are equal keep only one score.
                     answerMap.put(questionEntry, points);
                  }
               }

               // Sort answers by points
               ArrayList entries = new ArrayList(answerMap.entrySet());
               Collections.sort(entries, new SortComparator(12));

               // Choose winners
               QuestionEntry winner1 = null, winner2 = null, winner3 = null;
               if (entries.size() > 0) winner1 = (QuestionEntry) ((Map.Entry) entries.get(0)).getKey();
               if (entries.size() > 1) winner2 = (QuestionEntry) ((Map.Entry) entries.get(1)).getKey();
               if (entries.size() > 2) winner3 = (QuestionEntry) ((Map.Entry) entries.get(2)).getKey();

               // The podium takes half the space left beside the board, minus 15 dp: a 1080 px
               // parent and a 600 px board give 240 px minus 15 dp. Its height is taken from the
               // board's measured width.
               int podiumWidth = Math.round((((View) gameState.letterLayout.getParent()).getMeasuredWidth()
                  - gameState.letterLayout.getMeasuredWidth()) / 2) - AppUtils.dpToPx(activity, 15);
               int boardHeight = gameState.letterLayout.getMeasuredWidth();
               layout1.getLayoutParams().width = podiumWidth;
               layout1.getLayoutParams().height = boardHeight;

               ImageView avatar1 = (ImageView) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_winner1);
               ImageView avatar2 = (ImageView) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_winner2);
               ImageView avatar3 = (ImageView) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_winner3);

               RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) avatar1.getLayoutParams();
               RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) avatar2.getLayoutParams();
               RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) avatar3.getLayoutParams();

               if (winner1 != null) {
                  loadAvatar(avatar1, winner1.player);
                  avatar1.setVisibility(View.VISIBLE);
               } else {
                  avatar1.setVisibility(View.GONE);
               }

               if (winner2 != null) {
                  loadAvatar(avatar2, winner2.player);
                  avatar2.setVisibility(View.VISIBLE);
               } else {
                  avatar2.setVisibility(View.GONE);
               }

               if (winner3 != null) {
                  loadAvatar(avatar3, winner3.player);
                  avatar3.setVisibility(View.VISIBLE);
               } else {
                  avatar3.setVisibility(View.GONE);
               }

               ImageView podium = (ImageView) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_podium_image);
               podium.getLayoutParams().width = podiumWidth;
               // The podium image fills the bottom half of that height.
               podium.getLayoutParams().height = boardHeight / 2;
               ((RelativeLayout.LayoutParams) podium.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

               // Avatars are a third of the podium width and sit just above its lower half. With a
               // 210 px podium and a 600 px board, each avatar is 70 px with a base top of 300 -
               // 70 = 230 px. First place sits in the middle third and highest, second on the
               // left, and third on the right and lowest.
               int avatarSize = podiumWidth / 3;
               int top = boardHeight / 2 - avatarSize;
               params1.topMargin = AppUtils.dpToPx(activity, 2) + top;
               params2.topMargin = AppUtils.dpToPx(activity, 10) + top;
               params3.topMargin = top + AppUtils.dpToPx(activity, 15);

               params1.leftMargin = podiumWidth / 3;
               params2.leftMargin = 0;
               params3.leftMargin = podiumWidth * 2 / 3;

               params1.width = avatarSize;
               params1.height = avatarSize;
               params2.width = avatarSize;
               params2.height = avatarSize;
               params3.width = avatarSize;
               params3.height = avatarSize;

               layout1.setVisibility(View.VISIBLE);
            } else {
               layout1.setVisibility(View.GONE);
            }

         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Starts a small preview image load of input into holder: 50 dp for an emoji (capped), 60 dp
    * for a photo, otherwise 0. It returns whether input is in solved order. The return is computed
    * at once from the string, not from the image, which for a fetched photo arrives later.
    */
   public final boolean showAnswerPreview(TextView holder, String input, boolean text) {
      BroadcastWordGame gameState = this.gameState;
      loadPuzzleImage(
         "E".equals(gameState.gameState.hint) ? scaleDp(50) :
            "P".equals(gameState.gameState.hint) ? AppUtils.dpToPx(activity, 60) :
               0, new app.broadcast.ResultCallback(this, holder, input, text)
      );
      return isSolvedInOrder(input);
   }

   /**
    * Shows an arrangement as a popup image; when empty is set, the solved arrangement is shown
    * instead. Emoji puzzles use 170 dp (capped) and pass the text flag; photos use 200 dp.
    */
   public final void showSolution(String solution, boolean empty) {
      BroadcastWordGame gameState = this.gameState;
      boolean text = false;
      int maxWidth = 0;

      try {
         if (empty) {
            int length = rows * columns;
            String str = "";

            // Builds the solved order: on 3x3 this gives "0,1,2,3,4,5,6,7,8" once the trailing
            // comma is cut.
            for (int i = 0; i < length; i++) {
               str = str + i + ",";
            }

            solution = str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
         }

         if ("E".equals(gameState.gameState.hint)) {
            maxWidth = scaleDp(170);
            text = true;
         } else if ("P".equals(gameState.gameState.hint)) {
            maxWidth = AppUtils.dpToPx(activity, 200);
         }

         loadPuzzleImage(maxWidth, new PopupImageCallback(this, solution, text));
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Adds a player's latest answer at the top of the answer list while the game runs, replacing
    * that player's earlier rows and any untagged rows, then re-scores the podium.
    */
   public final void addAnswerRow(QuestionEntry entry) {
      BroadcastWordGame gameState = this.gameState;
      try {
         if (!gameState.isGameOver() && gameState.rootLayout != null) {
            LinearLayout view = (LinearLayout) gameState.rootLayout.findViewById(R.id.broadcast_wordgame_puzzle_answer_layout);
            ((View) view.getParent()).setVisibility(View.VISIBLE);

            // Remove other answers for same player
            if (view.getChildCount() > 0) {
               // Rows are collected first and removed afterwards, so removal doesn't shift child
               // indexes during the scan; players are matched by person id.
               ArrayList items = new ArrayList<>();
               for (int i = 0; i < view.getChildCount(); ++i) {
                  LinearLayout layout1 = (LinearLayout) view.getChildAt(i);
                  if (layout1.getTag() == null || (entry != null && ((QuestionEntry) layout1.getTag()).player.getPersonId().equals(entry.player.getPersonId()))) {
                     items.add(layout1);
                  }
               }
               if (items.size() > 0) {
                  for (LinearLayout item : (ArrayList<LinearLayout>) items) {
                     view.removeView(item);
                  }
               }
            }

            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            container.setTag(entry);
            // Inserted at index 0 so the newest answer comes first; its tag is the entry, which
            // updatePodium scores.
            view.addView(container, 0);

            // Built as a final answer view, which is the smaller 40 dp size, in unsolved form.
            createAnswerView(entry, true, false, new LayoutCallback(container, 1));
            updatePodium();
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Draws an arrangement onto the board held in the container's first child. Position i maps to a
    * cell through indexToPoint. A -1 shows the placeholder; any other index shows that index's
    * tile from gridBitmaps. Cells beyond the laid-out rows or columns are skipped. The result is
    * true unless a -1 was drawn, so it is also true when the container is null or empty or an
    * exception was reported.
    */
   public final boolean applyPieces(ViewGroup slotPieces, int[] pieces) {
      boolean isEmpty = true;

      try {
         if (slotPieces != null && slotPieces.getChildCount() > 0) {
            if (slotPieces.getChildAt(0) instanceof LinearLayout) {
               LinearLayout screen = (LinearLayout) slotPieces.getChildAt(0);

               for (int i = 0; i < pieces.length; ++i) {
                  Point coord = indexToPoint(i);
                  int n = coord.x;
                  int m = coord.y;
                  if (n < screen.getChildCount()) {
                     LinearLayout row = (LinearLayout) screen.getChildAt(n);
                     if (m < row.getChildCount()) {
                        ImageView slot = (ImageView) row.getChildAt(m);
                        int index = pieces[i];
                        if (index == -1) {
                           slot.setImageDrawable(this.backgroundDrawable);
                           isEmpty = false;
                        } else {
                           Point index2 = indexToPoint(index);
                           int row2 = index2.x;
                           int column = index2.y;
                           slot.setImageBitmap(this.gridBitmaps[row2][column]);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return isEmpty;
   }

   /**
    * Builds a slot map that holds only revealed pieces, each in its own slot. Example on 3x3 with
    * category "4,0": [0, -1, -1, -1, 4, -1, -1, -1, -1]. Its length follows slotPieces, and a
    * non-numeric category entry throws from parseInt.
    */
   public final int[] buildSlotIndices() {
      int[] finalIndices = new int[slotPieces.length];
      ArrayList answers = new ArrayList<>();
      BroadcastWordGame gameState = this.gameState;

      if (!AppUtils.isEmpty(gameState.gameState.category)) {
         String[] categories = gameState.gameState.category.split(",");

         for (String s : categories) {
            answers.add(Integer.parseInt(s));
         }
      }

      for (int i = 0; i < finalIndices.length; i++) {
         if (answers.contains(i)) {
            finalIndices[i] = i;
         } else {
            finalIndices[i] = -1;
         }
      }

      return finalIndices;
   }

   /**
    * Builds one answer marker: a pie of unanswered, answered or wrong, and correct positions, with
    * the player's circular avatar inside and a percentage badge. The marker starts invisible and
    * is handed with callback to the avatar's image-change listener; clicks go to a ClickDispatcher
    * holding the entry. If answer.name doesn't parse, the exception is reported and nothing is
    * built.
    */
   public final void createAnswerView(QuestionEntry answer, boolean finalAnswer, boolean solved, AsyncCallback callback) {
      LiveVideoBroadcastActivity activity = this.activity;
      try {
         // Final answers are smaller: a 40 dp pie with an 8 dp inset and 12 dp of extra room,
         // against 60 dp, 10 dp and 10 dp.
         int size = finalAnswer ? 40 : 60;
         int padding = finalAnswer ? 8 : 10;
         int width = AppUtils.dpToPx(activity, size);
         int layoutSize = width + AppUtils.dpToPx(activity, finalAnswer ? 12 : 10);

         RelativeLayout layout2 = new RelativeLayout(activity);
         layout2.setLayoutParams(new RelativeLayout.LayoutParams(layoutSize, layoutSize));
         layout2.setTag(R.layout.broadcast_wordgame_view, "wordgame");
         layout2.setVisibility(View.INVISIBLE);

         int[] answers = parseIndices(answer.name);
         int numChoices = answers.length;
         int nCorrect = 0;

         int nAnswered = 0;
         // Counts on "0,2,-1,3": 3 answered (all but the -1) and 2 correct (positions 0 and 3), so
         // 1 is wrong.
         for (int i = 0; i < answers.length; i++) {
            if (answers[i] != -1) {
               nAnswered++;
            }
            if (answers[i] == i) {
               nCorrect++;
            }
         }

         FilterItemClickListener pie = new FilterItemClickListener(activity);
         layout2.addView(pie);

         pie.setSize(width);
         pie.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
         pie.slices.clear();
         pie.offset = 0.0F;

         int nWrong = nAnswered - nCorrect;

         // Red is the unanswered share. Solved views split the answered share into yellow wrong
         // and green correct; otherwise yellow covers everything answered. For the example: red 1,
         // then yellow 3, or yellow 1 and green 2.
         pie.addSlice(Color.RED, "ALL", numChoices - nAnswered);
         if (solved) {
            pie.addSlice(Color.YELLOW, "COMPLETED", nWrong);
            pie.addSlice(Color.GREEN, "CORRECT", nCorrect);
         } else {
            pie.addSlice(Color.YELLOW, "COMPLETED", nAnswered);
         }

         int selectedItem;
         // Selected slice: more than half correct (for solved views) or answered (otherwise) picks
         // 0; if not, solved final views pick 2 and all others pick 1. In the example, 3 answered
         // of 4 is more than 2, so 0; solved, 2 correct is not, so 2.
         if (finalAnswer) {
            if (solved) {
               selectedItem = nCorrect > numChoices / 2 ? 0 : 2;
            } else {
               selectedItem = nAnswered > numChoices / 2 ? 0 : 1;
            }
            pie.setCurrentItem(selectedItem);
         } else {
            selectedItem = nAnswered > numChoices / 2 ? 0 : 1;
         }
         pie.setSelectedIndex(selectedItem);

         ImageViewObserver avatar = new ImageViewObserver(activity);
         layout2.addView(avatar);

         TextView text = new TextView(activity);
         text.setBackground(activity.getDrawable(solved ? R.drawable.circle_background_cyan : R.drawable.circle_background_yellow));
         int textPadding = AppUtils.dpToPx(activity, finalAnswer ? 3 : 4);
         text.setPadding(textPadding, textPadding * 2, textPadding, textPadding * 2);
         // The badge shows the correct share when solved and the answered share otherwise, with
         // integer division before rounding: 3 of 4 answered gives 75. A badge of 100 gets text
         // one sp smaller.
         int percent = Math.round((solved ? nCorrect : nAnswered) * 100 / numChoices);
         text.setText(String.valueOf(percent));

         RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         text.setLayoutParams(textParams);
         text.setTextSize(TypedValue.COMPLEX_UNIT_SP, percent == 100 ? (finalAnswer ? 8 : 9) : (finalAnswer ? 9 : 10));
         text.setTextColor(activity.getResources().getColor(R.color.yellowlight));
         layout2.addView(text);

         // The avatar fits inside the pie: 60 - 10 = 50 dp, or 40 - 8 = 32 dp for final views.
         int avatarSize = AppUtils.dpToPx(activity, size) - AppUtils.dpToPx(activity, padding);
         RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
         avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
         avatar.setLayoutParams(avatarParams);

         String url = AppHelper.getStoredBaseUrl() + "/image?fileId=" + answer.player.getFileId() + "&avatarId="
            + answer.player.getAvatarId() + "&personId=" + answer.player.getPersonId() + "&sex="
            + answer.player.getSex() + "&smallImage=true&circle=true";

         RelativeLayout.LayoutParams pieParams = new RelativeLayout.LayoutParams(width, width);
         pieParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
         pie.setLayoutParams(pieParams);

         avatar.setImageChangeListener(new MultiPurposeHandler(callback, layout2, 0));
         layout2.setOnClickListener(new ClickDispatcher(this, answer, 24));

         MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
         ((ImageLoader) mainActivity.appServices.imageLoader).loadImage(url, avatar, "circle");
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Produces the puzzle source image at the given size and hands it to callback. Emoji puzzles
    * are drawn at once. Photo puzzles use the cached bitmap, decode the local file of photo, or
    * fetch by URL; the last case answers later through PuzzleImageListener. For any other hint the
    * callback is never called.
    */
   public final void loadPuzzleImage(int maxWidth, AsyncCallback callback) {
      LiveVideoBroadcastActivity activity = this.activity;
      BroadcastWordGame gameState = this.gameState;

      try {
         if ("E".equals(gameState.gameState.hint)) {
            // Render the emoji text into a bitmap
            String emoji = (String) gameState.gameState.letters.get(0);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(maxWidth);
            paint.setColor(Color.RED);
            paint.setTextAlign(Paint.Align.LEFT);
            // ascent is negative, so its negation is the baseline's distance from the top. The
            // bitmap is the measured text width by ascent plus descent, each rounded by adding
            // 0.5.
            float baseline = -paint.ascent();
            Bitmap b = Bitmap.createBitmap((int) (paint.measureText(emoji) + 0.5F),
               (int) (paint.descent() + baseline + 0.5F), Bitmap.Config.ARGB_8888);
            new Canvas(b).drawText(emoji, 0.0F, baseline, paint);
            callback.onSuccesfull(new Object[]{b});
         } else if ("P".equals(gameState.gameState.hint)) {
            MediaItem2 item = this.photo;
            if (item != null) {
               // Decoded only once; later calls scale the cached bitmap.
               if (this.photoBitmap == null) {
                  this.photoBitmap = BitmapFactory.decodeFile(this.fileCache.getImageFile(String.valueOf(item.getId())).getAbsolutePath());
               }

               // Each request is scaled down to maxWidth from the cached full-size bitmap.
               Bitmap b = com.mobile.eris.activity.ImageLoader.getInstance().limitSize(this.photoBitmap, maxWidth, false, false);
               callback.onSuccesfull(b);
            } else if (this.photoBitmap == null) {
               // With no local photo and nothing cached, the image is fetched by game input and
               // broadcaster id into an off-screen 200 dp view. The listener is given this holder,
               // the size and the callback to finish the request.
               String imageURL = SessionState.DEFAULT.settings.getBaseUrl() + "/image?fileId=" + gameState.gameState.input
                  + "&personId=" + activity.broadcastController.broadcast.getUserId() + "&game=true";

               ImageViewObserver ogPhoto = new ImageViewObserver(activity);
               int size = AppUtils.dpToPx(activity, 200);
               ogPhoto.setLayoutParams(new ViewGroup.LayoutParams(size, size));

               PuzzleImageListener imageListener = new PuzzleImageListener();
               imageListener.holder = this;
               imageListener.size = maxWidth;
               imageListener.callback = callback;
               ogPhoto.setImageChangeListener(imageListener);

               MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
               ((ImageLoader) mainActivity.appServices.imageLoader).loadImage(imageURL, ogPhoto, "loadAsBitmap");
            } else {
               Bitmap b = com.mobile.eris.activity.ImageLoader.getInstance().limitSize(this.photoBitmap, maxWidth, false, false);
               callback.onSuccesfull(b);
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * True when some slot holds piece index, found by a linear scan of slotPieces. Pieces are
    * tagged 0 and up, so a slot's -1 never matches a piece.
    */
   public final boolean containsSlot(int index) {
      int[] pieces = slotPieces;

      for (int i : pieces) {
         if (i == index) return true;
      }

      return false;
   }

   /**
    * True when index appears in the comma-separated category of revealed pieces, compared as
    * strings; a null category reveals nothing. The string is split again on every call.
    */
   public final boolean isAnswered(int index) {
      BroadcastWordGame gameState = this.gameState;
      if (gameState.gameState.category != null) {
         String[] parts = gameState.gameState.category.split(",");
         String indexString = String.valueOf(index);
         for (String s : parts) {
            if (indexString.equals(s)) return true;
         }
      }

      return false;
   }

   // Reveals the given piece index, or a random hidden one for -1.
   public final void addAnswerIndex(int index) {
      // Works on the revealed list as strings, then writes it back to category joined by commas.
      ArrayList categories = new ArrayList();
      ArrayList<String> choices = new ArrayList<>();
      BroadcastWordGame gameState = this.gameState;
      String[] parts;

      if (gameState.gameState.category != null) {
         parts = gameState.gameState.category.split(",");
         if (parts != null) {
            for (String s : parts) {
               categories.add(s);
            }
         }
      }

      // For -1, a random hidden index is chosen from all rows*columns indices, and if every piece
      // is revealed nothing is added. Example on 3x3 with "2,5": the candidates are 0, 1, 3, 4, 6,
      // 7 and 8, and one of them is appended, such as "2,5,7".
      if (index == -1) {
         int n = 0;
         for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
               String index1 = String.valueOf(n);
               if (!categories.contains(index1)) {
                  choices.add(index1);
               }
               n++;
            }
         }

         if (choices.size() > 0) {
            categories.add(String.valueOf(choices.get(new Random().nextInt(choices.size()))));
         }
      } else {
         String indexString = String.valueOf(index);
         // An index that is already revealed is not added twice.
         if (!categories.contains(indexString)) {
            categories.add(indexString);
         }
      }

      // Rebuilt in list order with the trailing comma cut, so new entries always go at the end.
      gameState.gameState.category = "";
      for (Object cat : categories) {
         gameState.gameState.category += cat + ",";
      }

      if (gameState.gameState.category.endsWith(",")) {
         gameState.gameState.category = gameState.gameState.category.substring(0, gameState.gameState.category.length() - 1);
      }
   }

   /**
    * Sets the hand icon and touchPointAbove from the saved setting. When durationed is set, it
    * also shows a four-second tooltip chosen by the same setting.
    */
   public final void showTouchHint(ImageView touchPoint, boolean durationed) {
      try {
         MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().currentActivity;
         // Only the exact string "true" selects the above mode; any other value, including null,
         // selects the centre mode.
         boolean touchPointAbove = "true".equals(((ImageLoader) mainActivity.appServices.settings).getSetting("PUZZLE_TOUCH_POINT_ABOVE"));

         Context themedContext = this.activity;
         try {
            if (touchPointAbove) {
               this.touchPointAbove = true;
               touchPoint.setImageDrawable(themedContext.getDrawable(R.drawable.icon_jblock_white_hand));
            } else {
               this.touchPointAbove = false;
               touchPoint.setImageDrawable(themedContext.getDrawable(R.drawable.icon_hand_down));
            }

            if (durationed) {
               AppHelper.showTooltipWithStyle(piecesLayout,
                  AppUtils.getString(touchPointAbove ? R.string.game_puzzle_touch_above : R.string.game_puzzle_touch_center),
                  BannerPlacement.TOP, 4000, R.style.ToolTipLayoutHoianStyle2);

            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   // Sends the current arrangement of pieces as the player's answer.
   public final void submitAnswer(boolean closeDialog) {
      // Sends the player's arrangement while the game runs and the puzzle is current; otherwise
      // shows the same over or changed tooltip as updateBoard. The answer is slotPieces joined by
      // commas with -1 kept for empty slots: [0, 1, -1] sends "0,1,-1" with solved false. Closing
      // sends kind "RC" and dismisses the dialog first; otherwise the kind is "RU".
      WordGameController gameState = this.gameState;
      try {
         if (!gameState.isGameOver() && !isStale()) {
            if (closeDialog) {
               dialog.dismiss();
            }

            String answer = "";
            boolean solved = true;
            for (int i = 0; i < slotPieces.length; i++) {
               // Solved requires every slot i to hold piece i.
               if (i != slotPieces[i]) {
                  solved = false;
               }
               answer = answer + slotPieces[i] + ",";
            }

            gameState.sendReplyOrUpdate(answer.endsWith(",") ? answer.substring(0, answer.length() - 1) : answer,
               closeDialog ? "RC" : "RU", solved);
            return;
         }

         String txt = AppUtils.getString(gameState.isGameOver() ? R.string.broadcast_wordgame_over : R.string.broadcast_wordgame_changed);
         AppHelper.showTooltip((View) piecesLayout, txt, BannerPlacement.TOP);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Sets the shared grid size from the difficulty: 0 to 3 give square grids from 3x3 up to 6x6,
    * and other values keep the current size. The slot map is reallocated when it is missing, stale
    * or the wrong length, and the snapshot is cleared so isStale stays true until refreshPuzzle
    * records a new one. A new array holds zeros, not -1; refreshPuzzle's rebuild path fills it
    * with -1.
    */
   public final void updateGridSize() {
      BroadcastWordGame gameState = this.gameState;
      int size = gameState.gameState.maxScore;
      if (size == 0) {
         rows = 3;
         columns = 3;
      } else if (size == 1) {
         rows = 4;
         columns = 4;
      } else if (size == 2) {
         rows = 5;
         columns = 5;
      } else if (size == 3) {
         rows = 6;
         columns = 6;
      }

      if (this.slotPieces == null || this.isStale() || this.slotPieces.length != rows * columns) {
         this.slotPieces = new int[rows * columns];
         this.cachedPuzzleId = null;
         this.cachedDifficulty = -1;
      }
   }

   /**
    * Undoes slot highlighting. Each slot whose view tag is "1" gets back the drawable kept under
    * its pieces tag, loses its background colour, and loses the marker. Needs the slot grid that
    * showPuzzleDialog builds.
    */
   public final void clearTileTags() {
      LinearLayout gridGroup = (LinearLayout) this.emojiContainer.getChildAt(0);

      for (int i = 0; i < rows; i++) {
         LinearLayout screen = (LinearLayout) gridGroup.getChildAt(i);

         for (int n = 0; n < columns; n++) {
            ImageView slot = (ImageView) screen.getChildAt(n);
            if ("1".equals(slot.getTag(R.id.broadcast_wordgame_puzzle_view))) {
               slot.setImageDrawable((Drawable) slot.getTag(R.id.broadcast_wordgame_puzzle_pieces));
               slot.setBackgroundColor(Color.TRANSPARENT);
               slot.setTag(R.id.broadcast_wordgame_puzzle_view, null);
            }
         }
      }

   }

   /**
    * Finds the slot under a dragged piece. Drag coordinates are relative to the view that receives
    * the event, the container's parent where the listener sits, so slot locations are shifted by
    * that parent's location. The point tested is the event point plus half the piece size, raised
    * by touchOffsetY.
    */
   public final ImageView findDropTarget(ImageView piece, DragEvent event) {
      LinearLayout screen = (LinearLayout) this.emojiContainer.getChildAt(0);
      Point puzzleViewPoint = AppUtils.getViewLocation(((ViewGroup) this.emojiContainer.getParent()));
      Point eventPoint = new Point();
      eventPoint.x = (int) event.getX();
      eventPoint.y = (int) event.getY();
      ImageView slot = null;
      int x = eventPoint.x + piece.getWidth() / 2;
      int y = eventPoint.y + piece.getHeight() / 2 - this.touchOffsetY;

      for (int i = 0; i < rows; i++) {
         LinearLayout row = (LinearLayout) screen.getChildAt(i);

         for (int j = 0; j < columns; j++) {
            ImageView imageSlot = (ImageView) row.getChildAt(j);
            Point slotPoint = AppUtils.getViewLocation(imageSlot);
            // A slot accepts points from half a slot past its left or top edge to half a slot past
            // its right or bottom edge: a 100 px slot at x 200 takes x from 250 to 350. Where
            // windows touch, the later slot in row order wins; with no match the result is null.
            if (x - imageSlot.getWidth() / 2 >= slotPoint.x - puzzleViewPoint.x
               && x <= slotPoint.x + imageSlot.getWidth() + imageSlot.getWidth() / 2 - puzzleViewPoint.x
               && y - imageSlot.getHeight() / 2 >= slotPoint.y - puzzleViewPoint.y
               && y <= slotPoint.y + imageSlot.getHeight() + imageSlot.getHeight() / 2 - puzzleViewPoint.y) {
               slot = imageSlot;
            }
         }
      }

      return slot;
   }

   /**
    * Uploads the local file of photo with a short tagged text naming the photo id and whether it
    * is approved. It goes under media type "BGP" with the account's user id and a fresh unique id,
    * and the result goes to callbackHandler through GameHelper.
    */
   public final void uploadPhoto(AsyncCallback callbackHandler) {
      MediaItem2 photo = this.photo;
      CallbackTask fileCache = this.fileCache;
      try {
         File imageFile = fileCache.getImageFile(String.valueOf(photo.getId()));
         String text = "<photoId>" + photo.getId() + "</photoId>";
         String prefix = text + "<approved>";
         // Approved only when an expiration is set and still in the future; a null expiration
         // means false.
         boolean approved = photo.getExpiration() != null && photo.getExpiration() - DateUtils.currentTimeMillis() > 0L;
         text = prefix + approved + "</approved>";
         MediaRequester requester = new MediaRequester();
         GameHelper uploadCallback = new GameHelper(callbackHandler, 24);
         Long userId = SessionState.DEFAULT.account.getUserId();
         String filePath = imageFile.getAbsolutePath();
         Long uniqueId = DateUtils.generateUniqueId();
         requester.requestMedia(uploadCallback, userId, filePath, "BGP", uniqueId, null, text);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Converts dp to px, clamped to 255 px on Android 10 and lower, where 120 dp at density 3 gives
    * 360 px and becomes 255. It sizes the emoji images, and loadPuzzleImage uses the value as the
    * text size it draws with.
    */
   public final int scaleDp(int n) {
      int px = AppUtils.dpToPx(this.activity, n);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && px > 255) {
         return 255;
      }
      return px;
   }

   /**
    * Parses a comma-separated index list into ints, keeping -1 entries; null input returns null.
    * On a bad entry the exception is reported and the partly filled array is still returned, with
    * that entry and later ones left at 0, so "3,x,1" gives [3, 0, 0].
    */
   public static int[] parseIndices(String pieces) {
      int[] intPieces = null;

      try {
         if (pieces != null) {
            String[] stringPieces = pieces.split(",");
            if (stringPieces.length > 0) {
               intPieces = new int[stringPieces.length];
               for (int i = 0; i < intPieces.length; i++) {
                  intPieces[i] = Integer.parseInt(stringPieces[i]);
               }
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return intPieces;
   }
}
