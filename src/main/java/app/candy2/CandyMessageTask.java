/*
 * Shows one message resource as a text animation over the owner's helper view. The text is centred
 * horizontally on the overlay game view's width, at the top. When withDetail is set, the formatted
 * level name is appended after a "<br/>". owner.game is cast to BroadcastController and
 * owner.helper to ViewGroup. The animator is locked while the animation starts, so calls from
 * different threads take turns.
 */
package app.candy2;

import app.broadcast.game.BroadcastGameAnimator;
import app.ui.BroadcastGameController;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.graphics.Point;
import android.view.ViewGroup;

public final class CandyMessageTask implements Runnable {
   public final BroadcastGameController owner;
   public final int messageRes;
   public final boolean withDetail;

   public CandyMessageTask(BroadcastGameController owner, int messageRes, boolean withDetail) {
      this.owner = owner;
      this.messageRes = messageRes;
      this.withDetail = withDetail;
   }

   @Override
   public final void run() {
      BroadcastGameController owner = this.owner;
      try {
         Point pos = new Point();
         // The width of the overlay's game view sets x, e.g. 500 for a 1000px view, while y stays
         // at the top edge.
         pos.x = ((BroadcastController)owner.game).overlay.gameView.getWidth() / 2;
         pos.y = 0;
         String message = AppUtils.getString(this.messageRes);
         String text = this.withDetail ? message + "<br/>" + BroadcastGameController.formatLevel(((BroadcastController)owner.game).gameState.name) : message;
         BroadcastGameAnimator animator = (BroadcastGameAnimator)((BroadcastController)owner.game).holder.viewFactory.currentGame.controls.extra;
         ViewGroup container = (ViewGroup)owner.helper;
         synchronized (animator) {
            animator.showTextAnimation(container, text, pos, 1003, 16);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }
}
