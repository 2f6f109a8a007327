/*
 * Animates a game board onto a broadcast screen. buildBoard makes one image view per cell of an
 * 8x8 piece list, and addCellView and animateView fly each view from a random point outside the
 * root view to its grid slot. createPersonView then builds a score badge that flies to the cell
 * picked by movesLeft, and animateToCorner can later move it to the top right. The class also
 * makes shimmering confetti, reads bits and Exp-Golomb codes from a ByteBuffer, and sends a buy
 * notice on confirm; each method casts source to the type it needs.
 */
package app.candy;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base2.ActionCallback;
import app.broadcast.AnimationTask;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.MultiPurposeHandler;
import app.broadcast.game.ViewTranslateRunnable;
import app.broadcast.game.WordGameController;
import app.candy2.BroadcastController;
import app.candy2.UiRunnable;
import app.game.BitmapCache;
import app.game.CandyViewController;
import app.game.ResetListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.github.jinatonic.confetti.confetto.ShimmeringConfetto;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;


import game.board.CandyCell;
import game.board.CandyKind;
import game.board.LevelProgress;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

import xyz.schwaab.avvylib.AvatarView;

public final class CandyBoardAnimator implements ActionCallback, ConfettoGenerator {
    /**
     * Holds a list of bitmaps for confetti, a BroadcastController for board animation, a
     * ByteBuffer for bit reading, or a WordGameController for onConfirm; calling a method meant
     * for another kind throws ClassCastException.
     */
    public Object source;
    /**
     * Next bit to read in readBits; also the first shimmer colour and the index sent by onConfirm.
     */
    public int bitPosition;
    /**
     * Last readable bit index, inclusive; also the second shimmer colour and the price sent by
     * onConfirm.
     */
    public int bitEnd;

    public CandyBoardAnimator(Object source, int bitPosition, int bitEnd) {
        this.source = source;
        this.bitPosition = bitPosition;
        this.bitEnd = bitEnd;
    }

    /**
     * Posting to the main looper makes the UiRunnable (mode 4) run on the UI thread whatever
     * thread calls this.
     */
    public static void showOnMainThread(CandyBoardAnimator animator, View view) {
        new Handler(Looper.getMainLooper()).post(new UiRunnable(animator, view, 4));
    }

    @Override
    public Confetto generateConfetto(Random random) {
        // The source list must hold a Bitmap at index 0, or this throws; bitPosition and bitEnd
        // are the colours the confetto shimmers between, one wave a second.
        ArrayList bitmaps = (ArrayList) source;
        return new ShimmeringConfetto((Bitmap) bitmaps.get(0), bitPosition, bitEnd, 1000L, random);
    }

    public void addCellView(ImageView ciView, int x, int y, MultiPurposeHandler mph) {
        // Failures are reported and swallowed, so one bad cell does not stop buildBoard's loop.
        try {
            Point randomPoint = computeAnchorPoint();

            Point endPoint = new Point();
            endPoint.x = x;
            endPoint.y = y;

            BroadcastController host = (BroadcastController) source;
            host.holder.viewFactory.currentGame.getItemsLayout().addView(ciView);

            // Wraps the caller's handler in one with code 6, which animateView hands to the
            // translation as its completion listener.
            MultiPurposeHandler mph2 = new MultiPurposeHandler(this, 6, mph, false);
            // Cells take 400 ms and slow down as they near their slot.
            animateView(ciView, randomPoint, endPoint, 400, new DecelerateInterpolator(), mph2);

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public androidx.credentials.playservices.b buildBoard(LevelProgress levelProgress, MultiPurposeHandler mph) {
        BroadcastController controller = (BroadcastController) source;
        androidx.credentials.playservices.b animatedView = null;
        // Any exception, such as IndexOutOfBoundsException when pieces holds fewer than 64
        // entries, is reported and leaves the result null, even if some cells were already added.
        try {
            // Without a game state, a game view or any pieces, nothing is drawn and null is
            // returned.
            if (controller.gameState != null && controller.overlay.gameView != null) {
                if (controller.gameState.pieces != null && !controller.gameState.pieces.isEmpty()) {
                    bitPosition = 0;
                    bitEnd = 64;

                    CandyViewController candyVC = controller.presenter;
                    int itemSize = candyVC.cellSize;
                    // spacing is the pixel gap between cells.
                    int itemEdgeMargin = candyVC.spacing;
                    // Column stride for wide obstacles; a width of 800 gives 100 px per column.
                    int wideMultiplier = candyVC.width / 8;

                    Point point2 = AppUtils.getBoardOrigin(controller.overlay.gameView);

                    // One params object serves every cell because it only carries the size;
                    // positions come from setX and setY in animateView.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);

                    for (int i = 0; i < 8; i++) {
                        for (int j = 0; j < 8; j++) {
                            // pieces is row-major: row i, column j is entry i * 8 + j, so row 2,
                            // column 3 is entry 19.
                            CandyCell candyCell = (CandyCell) controller.gameState.pieces.get(i * 8 + j);
                            ImageView ciView = new ImageView(controller.activity);
                            ciView.setLayoutParams(params);
                            BitmapCache bitmapCache = controller.backgroundHolder;
                            CandyKind type = candyCell.obstacle;
                            Bitmap cellBitmap = bitmapCache.loadBitmap(type.imageName);
                            ciView.setImageBitmap(cellBitmap);
                            ciView.setTag("candy-cell-animation");

                            int x;
                            int y;
                            // Wide obstacles sit on the width/8 grid, with the margin added only
                            // on the first row; other cells step by cellSize + spacing after a
                            // leading margin, so cellSize 90, spacing 10 and column 3 give x = 3 *
                            // 100 + 10 = 310.
                            if (candyCell.obstacle.isWide()) {
                                x = j * wideMultiplier;
                                y = i * wideMultiplier + (i == 0 ? itemEdgeMargin : 0);
                            } else {
                                x = j * (itemSize + itemEdgeMargin) + itemEdgeMargin;
                                y = itemEdgeMargin + ((itemSize + itemEdgeMargin) * i);
                            }

                            addCellView(ciView, point2.x + x, point2.y + y, mph);
                        }
                    }

                    // movesLeft is treated as a cell index: 19 gives row 2 and column 3. With
                    // cellSize 90 and spacing 10 the badge anchors at (310, 210) from the board
                    // origin, the normal-grid corner of that cell.
                    int handNumber = levelProgress.movesLeft;
                    Point point = new Point();
                    int row = handNumber / 8;
                    int col = handNumber - row * 8;
                    point.x = row;
                    point.y = col;
                    animatedView = createPersonView(levelProgress, point2.x + col * (itemSize + itemEdgeMargin) + itemEdgeMargin, point2.y + row * (itemSize + itemEdgeMargin) + itemEdgeMargin);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        return animatedView;
    }

    /**
     * Returns null if building the view throws, and in that case nothing is added to the layout.
     * Otherwise the view starts invisible in the items layout, and an AnimationTask flies it from
     * a random anchor to just above and left of (x, y).
     */
    public androidx.credentials.playservices.b createPersonView(LevelProgress levelProgress, int x, int y) {
        BroadcastController host = (BroadcastController) source;
        View view = null;
        try {
            LiveVideoBroadcastActivity activity = host.activity;
            View personView = activity.getLayoutInflater().inflate(R.layout.broadcast_jblock_personview, null);

            ImageView imageView = personView.findViewById(R.id.broadcast_jblock_personview_topimage);
            ImageView imageView2 = personView.findViewById(R.id.broadcast_jblock_personview_bottomimage);
            AvatarView avatarView = personView.findViewById(R.id.broadcast_jblock_personview_profileimage);

            avatarView.setAnimating(true);
            Drawable drawable = activity.getDrawable(R.drawable.icon_jblock_score);

            int numberTextMarginLeftInPx = AppUtils.dpToPx(activity, 15);
            int circlePersonViewWidth = AppUtils.dpToPx(activity, 55);
            int circlePersonViewHeight = AppUtils.dpToPx(activity, 25);
            // The top image is a badge built from the star count, sized 55 by 25 dp, with a 15 dp
            // left margin passed for its number.
            Bitmap bitmap = ImageLoader.getInstance().compositeBadge(activity, drawable, levelProgress.stars,
                    circlePersonViewWidth, circlePersonViewHeight, numberTextMarginLeftInPx);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(circlePersonViewWidth, circlePersonViewHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(params);

            host.holder.viewFactory.currentGame.bindWord(avatarView, levelProgress.account);

            int circlePersonViewTopImageTop = AppUtils.dpToPx(activity, 55);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(circlePersonViewTopImageTop, circlePersonViewTopImageTop);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params2.addRule(RelativeLayout.BELOW, R.id.broadcast_jblock_personview_topimage);
            params2.setMargins(0, 0, 0, 0);
            avatarView.setLayoutParams(params2);

            // The arc span is the score as a share of the selection's move count, in degrees, with
            // a floor of 90. Score 30 of 40 gives 270 and 16 arches; score 5 of 40 gives 45,
            // raised to 90, and 5 arches. A move count of 0 throws, and the method returns null.
            int avatarProgress = levelProgress.score * 360 / host.gameState.selection.moveCount;
            if (avatarProgress < 90) {
                avatarProgress = 90;
            }
            avatarView.setTotalArchesDegreeArea(avatarProgress);
            avatarView.setNumberOfArches(avatarProgress / 16);

            Bitmap scoreBitmap = host.overlay.getCandyBitmap(levelProgress.score, 10);
            imageView2.setBackground(activity.getDrawable(R.drawable.rounded_background_border1));
            imageView2.setImageBitmap(scoreBitmap);
            imageView2.setVisibility(View.VISIBLE);
            personView.setTag(levelProgress);
            view = personView;
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
            return null;
        }

        view.setVisibility(View.INVISIBLE);
        view.setTag(99883322, "game");

        host.holder.viewFactory.currentGame.getItemsLayout().addView(view);

        Point randomPoint = computeAnchorPoint();

        Point targetPoint = new Point();

        int handIndicatorNumberTextMargin = levelProgress.stars;

        // This bitmap is only measured: half its height lifts the target further above y.
        Bitmap scoreBitmap = ImageLoader.getInstance().renderNumberBitmap(1, handIndicatorNumberTextMargin,
                AppUtils.dpToPx(host.activity, 27), host.activity, "P");

        // Measuring with unspecified specs gives a size before layout, which the target
        // calculation needs.
        view.measure(0, 0);
        // The view's bottom-right corner goes to (x, y) less half the bitmap height, so x 310 with
        // a 150 px wide view gives 160. Negative results are clamped to 0, which keeps the view at
        // the left or top edge.
        targetPoint.x = x - view.getMeasuredWidth();
        targetPoint.y = y - scoreBitmap.getHeight() / 2 - view.getMeasuredHeight();
        if (targetPoint.x < 0) {
            targetPoint.x = 0;
        }
        if (targetPoint.y < 0) {
            targetPoint.y = 0;
        }

        // Posting defers the flight until the view's message queue runs, after the view has been
        // attached.
        view.post(new AnimationTask(this, view, randomPoint, targetPoint));

        // The returned object holds the same two Point instances that were given to the posted
        // task.
        return new androidx.credentials.playservices.b(this, view, randomPoint, targetPoint);
    }

    /**
     * Mutates both Points in place: the old target becomes the start, and the new target is the
     * screen's right edge less the view width and 5 dp, level with the board origin's top. The
     * flight takes 500 ms with no interpolator, and its completion handler uses code 7 and carries
     * the view.
     */
    public void animateToCorner(View view, Point randomPoint, Point targetPoint) {
        BroadcastController controller = (BroadcastController) source;
        try {
            randomPoint.x = targetPoint.x;
            randomPoint.y = targetPoint.y;

            // Before layout getWidth is 0, so this target would leave the view running past the
            // right edge.
            targetPoint.x = AppUtils.getScreenSize(controller.activity).x - view.getWidth() - AppUtils.dpToPx(controller.activity, 5);
            targetPoint.y = AppUtils.getBoardOrigin(controller.overlay.gameView).y;

            animateView(view, randomPoint, targetPoint, 500, null, new MultiPurposeHandler(this, 7, view, false));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * True only when the next bit is 1; advances the cursor by one.
     */
    public boolean readBit() {
        return readBits(1) == 1L;
    }

    // Reads count bits, most significant first, starting at bitPosition.
    public long readBits(int count) {
        // Only the cursor is checked: this throws once bitPosition has passed bitEnd, not when
        // count bits would run beyond it.
        if ((bitEnd - bitPosition) + 1 <= 0) {
            throw new IllegalStateException("No more bits to read");
        }
        ByteBuffer byteBuffer = (ByteBuffer) source;
        // An absolute get leaves the buffer's position alone; adding 256 turns a signed byte into
        // 0..255.
        int i = byteBuffer.get(bitPosition / 8);
        if (i < 0) {
            i += 256;
        }
        int j = bitPosition;
        // k is how many bits remain in the current byte; shifting left by the bit offset and
        // masking with 0xFF drops the bits already read.
        int k = 8 - j % 8;
        i <<= j % 8;
        long l;
        if (count <= k) {
            // For byte 180 (10110100) with bitPosition 3 and count 2: k is 5, the shift and mask
            // give 10100000, and shifting right by 6 leaves 10. So 2 is returned and the cursor
            // moves to 5.
            l = (0xFF & i) >> k - count + j % 8;
            bitPosition = j + count;
        } else {
            // When count spans bytes, the rest of this byte becomes the high bits and a recursive
            // read supplies the low ones; both calls advance the cursor.
            l = readBits(k) << count - k;

            long l1 = readBits(count - k);
            l += l1;
        }
        ((Buffer) byteBuffer).position((int) Math.ceil(bitPosition / 8.0D));
        return l;
    }

    /**
     * Picks a point outside the root view on both axes, with x left or right of it and y above or
     * below it. Each side's value is drawn first and a random draw then picks one, so flying views
     * enter from one of the four corner regions.
     */
    public Point computeAnchorPoint() {
        BroadcastController controller = (BroadcastController) source;
        Point point = AppUtils.getScreenSize(controller.activity);
        View view = controller.holder.rootView;
        Point point1 = AppUtils.getViewLocation(view);

        int left = AppHelper.randomInRange(0, point1.x);
        int right = AppHelper.randomInRange(point1.x + view.getWidth(), point.x);

        int top = AppHelper.randomInRange(0, point1.y);
        int bottom = AppHelper.randomInRange(point1.y + view.getHeight(), point.y);

        Point threadPoint = new Point();
        threadPoint.x = AppHelper.randomInRange(0, 2) != 0
                ? right
                : left;
        threadPoint.y = AppHelper.randomInRange(0, 2) != 0
                ? bottom
                : top;

        return threadPoint;
    }

    @Override
    public void onConfirm() {
        // Here source must be a WordGameController.
        BroadcastWordGame game = (WordGameController) source;
        // Sends one notice with action buy, notify all, the settings owner's game id, bitPosition
        // as the index and bitEnd as the price.
        game.controller.messageHandler.sendNotice(
                new StringBuffer(
                        "<wg_action>buy</wg_action><wg_notify>all</wg_notify>")
                        .append("<wg_id>" + ((WordGameController) game.settingsHolder.owner)
                        .gameState.id + "</wg_id>")
                        .append("<wg_index>" + bitPosition + "</wg_index>")
                        .append("<wg_price>" + bitEnd + "</wg_price>")
                        .toString()
        );
    }

    /**
     * Puts the view at the start point at once, then posts a ViewTranslateRunnable (mode 1) that
     * moves it to the target over the given time. The interpolator may be null, and the reset
     * listener is passed on to the runnable; errors are reported and swallowed.
     */
    public void animateView(View view, Point point, Point targetPoint, int milliseconds, DecelerateInterpolator decelerateInterpolator, ResetListener resetListener) {
        try {
            view.setX(point.x);
            view.setY(point.y);
            view.post(new ViewTranslateRunnable(this, view, targetPoint, decelerateInterpolator, milliseconds, resetListener, 1));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    // Unsigned Exp-Golomb code: leading zero bits give the length of the suffix.
    public int readExpGolomb() {
        // readBit also consumes the terminating 1 after the leading zeros, so readBits starts at
        // the suffix.
        int j = 0;
        while (!readBit()) {
            j++;
        }
        int i = 0;
        if (j > 0) {
            // Bits 00101 give j = 2 and suffix 01, so 1 + 4 - 1 = 4, and a lone 1 gives 0. At j of
            // 31 or more the int shift wraps, and running out of bits throws IllegalStateException
            // from readBits.
            i = (int) (i + readBits(j) + (1 << j) - 1);
        }
        return i;
    }

    /**
     * Leaves source null and both ints 0; methods that dereference source throw
     * NullPointerException until it is set.
     */
    public CandyBoardAnimator() {}
}
