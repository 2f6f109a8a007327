/*
 * Runs one of many unrelated jobs chosen by an action code, casting its untyped target to whatever
 * that case expects. Some cases are single UI steps, such as game countdown ticks, word-game point
 * sharing, popup window flags, saving a drawing or refreshing a crop preview. Cases 11 and 15 and
 * the default run loops meant for a worker thread: a render loop that posts queued tasks back to
 * the main thread as new instances with action 10, a socket writer, and a buffer writer. Nearly
 * every case catches its own failures and reports them through CrashReporter.
 */
package app.broadcast.game;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import animation.reaction.DeferredRunnable;
import app.broadcast.AnimationTask;
import app.call.CacheFileManager;
import app.call.PlayerPool;
import app.call.PlayerSlot;
import app.candy.CandyBoardAnimator;
import app.candy2.BroadcastController;
import app.candy2.CandyGameController;
import app.base2.AsyncCallback;
import app.game.BitmapCache;
import app.game.CanvasRenderer;
import app.game.PendingTask;
import app.net.SocketConnection;
import app.story.DeferredTask;
import app.story.UiUpdateTask;
import app.stream.ByteBufferWriter;
import app.ui.BroadcastGameController;
import app.ui.DialogClickHandler;
import app.ui.DismissAnimationListener;
import app.ui.ShowHandler;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.StoryElementCodec;
import game.board.CandyKind;
import game.board.CellState;
import radialmenu.MenuPresenter;
import drawing.DrawingController;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CropClickListener;
import com.mobile.eris.activity.ExternalMediaCallback;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.TelbeLorEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLException;

public final class GameActionRunnable implements Runnable {

    /**
     * The type depends on action: for example a CanvasRenderer for 11, a SocketConnection for 15
     * and a ByteBufferWriter for the default. Case 1 casts outside any try block, so a wrong type
     * there propagates out of run().
     */
    public final Object target;
    /**
     * Values 0 to 17 select their own case; every other value, negative ones included, falls to
     * the default buffer writer loop.
     */
    public final int action;

    public GameActionRunnable(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }


    /**
     * Fixes the action at 15 so run() becomes the writer loop for the given connection.
     */
    public GameActionRunnable(final SocketConnection connection, final SocketConnection conn2) {
        this.action = 15;
        this.target = connection;
    }


    /**
     * Center-crops the bitmap held in the callback to the preview ImageView's current size and
     * writes it to the listener's file. It then records that file on the activity's media item,
     * shows the image, dismisses any dialog kept in the listener view's tag and starts background
     * processing. Each of the first three stages returns after reporting a failure, so nothing
     * later runs; for example a failed file write leaves the old source file and image in place.
     */
    private void updatePreview() {
        final ExternalMediaCallback callback = (ExternalMediaCallback) ((AnimationTask) this.target).extraTwo;
        final ActivityActionHandler handler = (ActivityActionHandler) callback.activity;
        final CropClickListener listener;
        try {
            listener = (CropClickListener) handler.target;
        }
        catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        final TelbeLorEditActivity activity = listener.activity;
        final ImageView view;
        final Bitmap bitmap;
        try {
            view = (ImageView) listener.activity.findViewById(R.id.telbelor_preview_image);
            bitmap = ImageLoader.getInstance().centerCropBitmap((Bitmap) callback.personName, view.getHeight(), view.getWidth(), false);
        }
        catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        final File file = listener.file;
        try {
            ImageLoader.writeBitmapToFile(bitmap, file);
            activity.mediaItem.sourceFile = file;
            view.setImageBitmap(bitmap);
        }
        catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        final View view2 = listener.view;
        try {
            if (view2.getTag() != null) {
                ((AlertDialog) view2.getTag()).dismiss();
            }
            activity.processInBackground();
        }
        catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }


    /**
     * Closes the connection's socket if one exists; close errors go to the connection's own
     * handleException, not to CrashReporter.
     */
    public void closeSocket() {
        final SocketConnection obj = (SocketConnection)this.target;
        try {
            if (obj.socket != null) {
                obj.socket.close();
            }
        }
        catch (Exception ex) {
            obj.handleException(ex);
        }
    }

    /**
     * Sends queued buffers in order and flushes after each write. The loop ends in two ways. If
     * Thread.interrupted() reports an interrupt between buffers, it returns at once, and that call
     * also clears the flag. If the interrupt lands while blocked in take(), the buffers still
     * queued are written out and the flag is set again. An IOException from a write is not caught
     * here and reaches case 15.
     */
    public void writeQueuedBuffers() throws IOException {
        final SocketConnection obj = (SocketConnection)this.target;
        while (true) {
            try {
                if (!Thread.interrupted()) {
                    // take() blocks until a buffer arrives. The write below starts at index 0 of
                    // the backing array and runs up to limit, ignoring position, and array() needs
                    // a heap buffer.
                    final ByteBuffer byteBuffer = ((SocketConnection)this.target).outgoing.queue.take();
                    ((SocketConnection)this.target).output.write(byteBuffer.array(), 0, byteBuffer.limit());
                    obj.output.flush();
                    continue;
                }
            }
            catch (InterruptedException ex) {
                // Flush whatever is still queued before restoring the interrupt flag
                final Iterator<ByteBuffer> iterator = ((SocketConnection)this.target).outgoing.queue.iterator();
                while (iterator.hasNext()) {
                    final ByteBuffer leftover = iterator.next();
                    obj.output.write(leftover.array(), 0, leftover.limit());
                    obj.output.flush();
                }
                Thread.currentThread().interrupt();
            }
            return;
        }
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Runs a particle animation on the deferred ImageView with mode 3 and the stored x,
            // passing true for the boolean argument when the game state is not the host view.
            case 0: {
                final DeferredRunnable deferredRunnable = (DeferredRunnable)this.target;
                final JBlockEffects jBlockEffects = (JBlockEffects)deferredRunnable.owner;
                try {
                    jBlockEffects.particleLayer.animateImage((ImageView)deferredRunnable.target, 3, deferredRunnable.x, !jBlockEffects.gameState.isHostView, new DismissAnimationListener(this, 16));
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Shows the TextView held by the DeferredAction behind the animator; this case has no
            // exception handling.
            case 1: {
                ((TextView)((DeferredAction)((CandyBoardAnimator)((UiUpdateTask)this.target).target).source).view).setVisibility(View.VISIBLE);
                return;
            }
            // Display tick for JBlockView: it shows the remaining bonusAmount without changing it,
            // and switches to the second timer background once the value drops below 10. When the
            // value is negative or the game is active, it stops the countdown and ends the game
            // instead. Example: 9 shows the formatted 9 with the new background, while -1 calls
            // endGame(true). Cell timers update in both branches.
            case 2: {
                final JBlockView jBlockView = ((DelayedUiTask)this.target).owner;
                try {
                    final BaseRequest currentState = jBlockView.gameState;
                    final int bonusAmount = currentState.bonusAmount;
                    if (bonusAmount >= 0 && !currentState.active) {
                        jBlockView.timeView.setText(DateUtils.formatDuration(bonusAmount));
                        if (jBlockView.gameState.bonusAmount < 10) {
                            jBlockView.timeView.setBackground(jBlockView.activity.getDrawable(R.drawable.rounded_background_timer2));
                        }
                    }
                    else {
                        jBlockView.stopCountdown();
                        jBlockView.endGame(true);
                    }
                    JBlockView.updateCellTimers(jBlockView);
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Decrementing tick for JBlockView: while the game is not active and time remains, it
            // takes one off bonusAmount, shows it, copies it into the current game state and
            // returns. Only when the game is active or the counter is already 0 does it stop the
            // drop timer and end the game. Example: 1 becomes 0 and is shown; the next tick sees 0
            // and ends the game.
            case 3: {
                final JBlockView jBlockView = ((DelayedUiTask)this.target).owner;
                try {
                    final BaseRequest currentState = jBlockView.gameState;
                    if (!currentState.active) {
                        final int bonusAmount = currentState.bonusAmount;
                        if (bonusAmount > 0) {
                            final int remaining = currentState.bonusAmount = bonusAmount - 1;
                            jBlockView.gameTimeView.setText(DateUtils.formatDuration(remaining));
                            jBlockView.gameHost.controller.currentGame.state.setTimerValue(jBlockView.gameState.bonusAmount);
                            return;
                        }
                    }
                    jBlockView.stopDropTimer();
                    jBlockView.gameHost.controller.endGame();
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Logs event 222 before dismissing the menu, so the event is logged even if the
            // dismiss fails.
            case 4: {
                try {
                    AppUtils.logEvent(222);
                    ((MenuPresenter)((MultiPurposeHandler)this.target).payload).dismiss(true);
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Scores a word-game round while holding the game's lock: it finds waiting entries
            // that solved the puzzle, shares gameState.diamond among them by level and hands the
            // remaining winners to processNextQueued.
            case 5: {
                final BroadcastWordGame broadcastWordGame = ((WordGameTimer)this.target).game;
                synchronized (broadcastWordGame) {
                    try {
                        final ArrayList<QuestionEntry> list = new ArrayList<QuestionEntry>();
                        for (int i = 0; i < broadcastWordGame.waitingQueue.size(); ++i) {
                            final QuestionEntry item = (QuestionEntry)broadcastWordGame.waitingQueue.get(i);
                            final String name = item.name;
                            // The assignment in the condition sets selected on every waiting
                            // entry, to true or false, not only on solvers.
                            if (item.selected = EmojiPuzzle.isSolvedInOrder(name)) {
                                list.add(item);
                            }
                        }
                        // With no solvers or a pendingCount of 0, the round moves on through
                        // nextFromQueue instead.
                        if (list.size() > 0 && broadcastWordGame.pendingCount > 0) {
                            // Share the letter budget among the first five solvers by level gap, then spread the rest evenly
                            final int totalLetters = broadcastWordGame.gameState.diamond;
                            // maxLevel comes only from the first five solvers. If all of them are
                            // level 0, the division below uses 1 as its divisor.
                            int maxLevel = 0;
                            int assignedTotal = 0;
                            final ArrayList<QuestionEntry> overflow = new ArrayList<QuestionEntry>();
                            for (int j = 0; j < list.size(); ++j) {
                                if (j < 5 && maxLevel < list.get(j).level) {
                                    maxLevel = list.get(j).level;
                                }
                            }
                            int remaining = totalLetters;
                            for (int k = 0; k < list.size(); ++k) {
                                final QuestionEntry questionEntry = list.get(k);
                                questionEntry.points = 0;
                                int levelGap;
                                if ((levelGap = maxLevel - questionEntry.level) < 0) {
                                    levelGap = 1;
                                }
                                // Integer division happens before Math.round, so the share is the
                                // truncated value. Example with diamond 100 and solver levels 3,
                                // 1, 0: maxLevel is 3. Gap 0 gives 0, which is raised to 1,
                                // leaving 99. Then 2*99/3 = 66, leaving 33. Then 3*33/3 = 33, for
                                // a total of exactly 100.
                                int round = Math.round(levelGap * remaining / Math.max(maxLevel, 1));
                                if (round == 0) {
                                    round = 1;
                                }
                                assignedTotal += round;
                                // assignedTotal counts every computed share, rejected ones
                                // included. Entries from the sixth on, and entries whose share
                                // pushes the total past diamond, keep 0 points and are dropped
                                // from the list below.
                                if (round <= 0 || assignedTotal > broadcastWordGame.gameState.diamond || k >= 5) {
                                    overflow.add(questionEntry);
                                }
                                else {
                                    questionEntry.points = round;
                                    remaining -= round;
                                }
                            }
                            final Iterator<QuestionEntry> iterator = overflow.iterator();
                            while (iterator.hasNext()) {
                                list.remove(iterator.next());
                            }
                            // If every solver was dropped, neither processNextQueued nor
                            // nextFromQueue runs for this round.
                            if (list.size() > 0) {
                                int assignedPoints = 0;
                                final Iterator<QuestionEntry> iterator2 = list.iterator();
                                while (iterator2.hasNext()) {
                                    assignedPoints += iterator2.next().points;
                                }
                                // Example: diamond 10 and two level-0 solvers get 1 point each,
                                // leaving 8; the share is 8 / 2 = 4, so each ends with 5. The
                                // share is also integer division, so a remainder smaller than the
                                // list size stays unassigned.
                                final int leftover = broadcastWordGame.gameState.diamond - assignedPoints;
                                if (leftover > 0) {
                                    final int share = Math.round(leftover / list.size());
                                    if (share > 0) {
                                        final Iterator<QuestionEntry> iterator3 = list.iterator();
                                        while (iterator3.hasNext()) {
                                            iterator3.next().points += share;
                                        }
                                    }
                                }
                                broadcastWordGame.processNextQueued(list);
                            }
                        }
                        else {
                            broadcastWordGame.nextFromQueue();
                        }
                    }
                    catch (Exception ex) {
                        CrashReporter.instance.reportSafely(ex, true);
                    }
                }
                return;
            }
            // Display tick for CandyGameController, like case 2, except that the counter goes down
            // by one only when this broadcast's game state does not equal the main controller's.
            // When they are equal, this tick only shows the value. A negative count or an active
            // game sends event 2 and stops the timer.
            case 6: {
                final CandyGameController candyGameController = (CandyGameController)((DeferredTask)this.target).target;
                try {
                    final BaseRequest currentState = candyGameController.broadcast.gameState;
                    final int bonusAmount = currentState.bonusAmount;
                    if (bonusAmount >= 0 && !currentState.active) {
                        candyGameController.timeView.setText(DateUtils.formatDuration(bonusAmount));
                        final BroadcastController broadcast = candyGameController.broadcast;
                        if (broadcast.gameState.bonusAmount < 10) {
                            candyGameController.timeView.setBackground(broadcast.activity.getDrawable(R.drawable.rounded_background_timer2));
                        }
                        final BroadcastController current = candyGameController.broadcast;
                        if (!current.gameState.equals(current.holder.getMainController().gameState)) {
                            candyGameController.broadcast.gameState.bonusAmount--;
                        }
                    }
                    else {
                        candyGameController.handleGameEvent(2);
                        candyGameController.stopTimer();
                    }
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 7: {
                final ShowHandler showHandler = (ShowHandler)this.target;
                // Standard WindowManager flag values: 131080 is FLAG_NOT_FOCUSABLE |
                // FLAG_ALT_FOCUSABLE_IM. With FLAG_WATCH_OUTSIDE_TOUCH, outside touches arrive as
                // ACTION_OUTSIDE.
                try {
                    // Let the popup take focus and input while outside touches still pass through
                    ((CandyGameController)showHandler.target).popupDialog.getWindow().clearFlags(131080);
                    ((CandyGameController)showHandler.target).popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    ((CandyGameController)showHandler.target).popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Reports success to the UiTask's AsyncCallback with a null result.
            case 8: {
                try {
                    ((AsyncCallback)((UiTask)this.target).extra).onSuccesfull(null);
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Same decrementing tick as case 3, for BroadcastGameController: reaching 0 or an
            // active game stops its timer and ends the game through the holder's view factory.
            case 9: {
                final BroadcastGameController broadcastGameController = (BroadcastGameController)((DeferredTask)this.target).target;
                try {
                    final BaseRequest currentState = ((BroadcastController)broadcastGameController.game).gameState;
                    if (!currentState.active) {
                        final int bonusAmount = currentState.bonusAmount;
                        if (bonusAmount > 0) {
                            final int remaining = currentState.bonusAmount = bonusAmount - 1;
                            ((TextView)broadcastGameController.timeView).setText(DateUtils.formatDuration(remaining));
                            final BroadcastController game = (BroadcastController)broadcastGameController.game;
                            game.holder.viewFactory.currentGame.state.setTimerValue(game.gameState.bonusAmount);
                            return;
                        }
                    }
                    broadcastGameController.stopTimer();
                    ((BroadcastController)broadcastGameController.game).holder.viewFactory.endGame();
                }
                catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Runs one PendingTask; case 11 posts these to the main thread with this action.
            case 10: {
                try {
                    ((PendingTask)this.target).execute();
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 11: {
                // Render loop: draw frames and hand queued tasks to the main thread while running
                try {
                    // Each pass checks running first, so clearing it stops the loop after the
                    // current pass; rendering and the task hand-off both hold the renderer lock.
                    while (true) {
                        final CanvasRenderer canvasRenderer = (CanvasRenderer)this.target;
                        if (!canvasRenderer.running) {
                            return;
                        }
                        synchronized (canvasRenderer.lock) {
                            final Surface surface = ((CanvasRenderer)this.target).surface;
                            // Frames are skipped while the surface is missing or invalid, but
                            // queued tasks are still handed off. A render failure is reported with
                            // false and the loop keeps going.
                            if (surface != null && surface.isValid()) {
                                try {
                                    CanvasRenderer.renderFrame((CanvasRenderer)this.target);
                                }
                                catch (Exception ex) {
                                    CrashReporter.instance.reportSafely(ex, false);
                                }
                            }
                            final MenuPresenter queue = ((CanvasRenderer)this.target).queue;
                            try {
                                // Tasks are held back while the queue is animated. Each one is
                                // posted as a new instance with action 10 and removed through the
                                // iterator, so it is posted once.
                                if (!queue.animated) {
                                    final ArrayList pending = (ArrayList)queue.animator;
                                    if (!pending.isEmpty()) {
                                        final Iterator iterator = pending.iterator();
                                        while (iterator.hasNext()) {
                                            final PendingTask pendingTask = (PendingTask)iterator.next();
                                            AppUtils.postToMainThread(new GameActionRunnable(pendingTask, 10));
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) {
                                CrashReporter.instance.reportSafely(ex, true);
                            }
                        }
                        synchronized (((CanvasRenderer)this.target).interruptLock) {
                            final long now = System.currentTimeMillis();
                            final CanvasRenderer renderer = (CanvasRenderer)this.target;
                            // Sleeps 30 ms only when more than 300 ms have passed since
                            // lastFrameTime and the render thread is not interrupted; otherwise
                            // the next pass starts at once. An InterruptedException from the sleep
                            // reaches the outer catch and ends the loop.
                            if (now - renderer.lastFrameTime > 300L) {
                                final Thread renderThread = renderer.renderThread;
                                if (renderThread != null && !renderThread.isInterrupted()) {
                                    Thread.sleep(30L);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            case 12: {
                final CellState cellState = (CellState)this.target;
                try {
                    // If onReset() throws, effect stays non-null.
                    cellState.effect.onReset();
                    cellState.effect = null;
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Preloads bitmaps for each CandyKind: its image, its particles, and the bomb and
            // success frames, which are requested again on every pass. One try covers the whole
            // loop, so a failure skips the remaining kinds.
            case 13: {
                final BitmapCache bitmapCache = (BitmapCache)this.target;
                try {
                    final CandyKind[] values = CandyKind.values();
                    for (int i = 0; i < values.length; ++i) {
                        bitmapCache.loadBitmap(values[i].imageName);
                        bitmapCache.getParticles(values[i]);
                        bitmapCache.getBombFrames();
                        bitmapCache.getSuccessKeyFrames();
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Releases every player slot, then clears the list; if a release throws, clear() is
            // skipped and all slots stay in the list.
            case 14: {
                final ArrayList<PlayerSlot> slots = ((PlayerPool)((StoryElementCodec)this.target).owner).slots;
                try {
                    final Iterator<PlayerSlot> iterator = slots.iterator();
                    while (iterator.hasNext()) {
                        PlayerPool.releasePlayer(iterator.next());
                    }
                    slots.clear();
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            // Writer-thread body for a connection. An SSLException gets handleSslError before
            // onWriteError, other IOExceptions get only onWriteError, and any other exception is
            // reported. The finally block closes the socket and clears writerThread whatever
            // happened.
            case 15: {
                final SocketConnection obj = (SocketConnection)this.target;
                try {
                    AppUtils.logEvent(291);
                    try {
                        this.writeQueuedBuffers();
                    }
                    catch (Exception ex) {
                        if (ex instanceof IOException) {
                            if (ex instanceof SSLException) {
                                obj.handleSslError();
                            }
                            obj.outgoing.onWriteError();
                        }
                        else {
                            CrashReporter.instance.reportSafely(ex, true);
                        }
                    }
                    finally {
                        this.closeSocket();
                        obj.writerThread = null;
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            }
            // Saves the drawing canvas as a PNG into the cache file named by the dialog's
            // argument, adds it to the gallery and shows a toast. The try-with-resources closes
            // the stream before the gallery call. PNG is lossless, so the quality value 100 has no
            // effect.
            case 16: {
                final DrawingController drawingController = (DrawingController)((DialogClickHandler)this.target).target;
                final String s = (String)((DialogClickHandler)this.target).arg;
                final BaseActivity activity = drawingController.activity;
                try {
                    final File file = CacheFileManager.getCacheFile(s);
                    drawingController.canvas.setDrawingCacheEnabled(true);
                    final Bitmap mainbitmap = drawingController.canvas.getMainbitmap();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        mainbitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    }
                    AppUtils.addToGallery(activity, file, "P");
                    activity.showToast(AppUtils.getString(R.string.photo_gallery_downloaded));
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            case 17: {
                this.updatePreview();
                return;
            }
            // Any other action runs the ByteBufferWriter loop: it names the thread, polls and
            // writes every queued buffer, then waits on the writer lock before checking running
            // again.
            default: {
                try {
                    app.security.AppUtils.setThreadName(2053);
                    final ByteBufferWriter writer = (ByteBufferWriter)this.target;
                    while (writer.running) {
                        try {
                            while (!((ConcurrentLinkedQueue)writer.queueHolder.queue).isEmpty()) {
                                final ByteBuffer byteBuffer = (ByteBuffer)((ConcurrentLinkedQueue)writer.queueHolder.queue).poll();
                                ByteBufferWriter.writeBuffer(writer, byteBuffer);
                            }
                            synchronized (writer.lock) {
                                try {
                                    // Waits at most 10 ms, so a notify on lock wakes the writer
                                    // early. The loop ends when running is false or a write fails.
                                    writer.lock.wait(10L);
                                }
                                catch (InterruptedException e) {
                                    // An interrupted wait sets the writer thread's interrupt flag
                                    // again and the loop carries on.
                                    writer.thread.interrupt();
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // Samples are dropped from here on, as nothing drains the queue.
                            writer.running = false;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
