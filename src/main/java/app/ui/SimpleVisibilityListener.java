/*
 * Applies a stored visibility to a layout when an animation ends, so the change waits for the
 * animation. Mode 0 casts the target to LinearLayout and reports failures. Any other mode casts it
 * to RelativeLayout with no catch, so errors propagate to the animator.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppGlobals;

public final class SimpleVisibilityListener extends AnimatorListenerAdapter {
   public final int mode;
   public final ViewGroup target;
   public final int visibility;

   /**
    * Argument order is visibility, mode, target.
    */
   public SimpleVisibilityListener(int visibility, int mode, ViewGroup target) {
      this.mode = mode;
      this.target = target;
      this.visibility = visibility;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      switch(this.mode) {
      case 0:
         try {
            super.onAnimationEnd(animator);
            ((LinearLayout)this.target).setVisibility(this.visibility);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      default:
         super.onAnimationEnd(animator);
         ((RelativeLayout)this.target).setVisibility(this.visibility);
      }

   }
}
