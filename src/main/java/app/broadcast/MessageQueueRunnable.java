/*
 * Runs one of two jobs for a BroadcastChatController, chosen by mode. Mode 0 is the body of the
 * controller's worker thread: it drains pendingQueue in arrival order and hands each message to
 * the UI thread as a DeferredAction. Any other mode scrolls the chat to its last message.
 */
package app.broadcast;

import com.mobile.eris.model.ChatMessage2;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class MessageQueueRunnable implements Runnable {
    public final int mode;
    public final BroadcastChatController queueOwner;

    public MessageQueueRunnable(BroadcastChatController queueOwner, int i) {
        this.mode = i;
        this.queueOwner = queueOwner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppUtils.prepareWorker(167);
                // Takes the oldest pending message, at most one per second, to the UI thread. The
                // loop ends when threadRunning turns false or the worker is interrupted.
                while (this.queueOwner.threadRunning) {
                    if (this.queueOwner.worker.isInterrupted()) {
                        return;
                    }
                    try {
                        if (!this.queueOwner.pendingQueue.isEmpty()) {
                            // Index 0 is the oldest message, so messages appear in the order they
                            // were queued; null entries are dropped.
                            ChatMessage2 msg = (ChatMessage2) this.queueOwner.pendingQueue.remove(0);
                            if (msg != null) {
                                this.queueOwner.activity.runOnUiThread(new DeferredAction(this, msg, 1));
                            }
                        }
                        // Skips the sleep once interrupted, so the next loop check returns at
                        // once.
                        if (!this.queueOwner.worker.isInterrupted()) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, false);
                    }
                }
                return;
            default:
                this.queueOwner.scrollToLast(true, true, false);
                return;
        }
    }
}
