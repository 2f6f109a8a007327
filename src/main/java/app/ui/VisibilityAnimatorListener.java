/*
 * At animation end, gives the parent list a 43 dp bottom padding, then applies the stored
 * visibility to the target layout. Mode 0 expects an AbsListView parent and a LinearLayout target
 * and reports errors. Other modes expect a RecyclerView and a RelativeLayout and have no catch.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppGlobals;
import app.util.AppUtils;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
   public final int mode;
   public final ViewGroup parent;
   public final ViewGroup target;
   public final int visibility;

   public VisibilityAnimatorListener(ViewGroup parent, ViewGroup target, int visibility, int mode) {
      this.mode = mode;
      this.parent = parent;
      this.target = target;
      this.visibility = visibility;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      switch(this.mode) {
      case 0: {
         try {
            // If the superclass call throws, the branch stops with padding and visibility
            // unchanged.
            super.onAnimationEnd(animator);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
            break;
         }

         View list = (AbsListView)this.parent;

         try {
            // A null parent skips the padding, but the visibility is still applied. Left, top and
            // right padding keep their current values.
            if (list != null) {
               int padding = AppUtils.dpToPx(list.getContext(), 43);
               list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), padding);
            }

            ((LinearLayout)this.target).setVisibility(this.visibility);
         } catch (Exception e) {
            AppGlobals.errorReporter.report(e, true);
         }
         break;
      }
      default: {
         super.onAnimationEnd(animator);
         View list = (RecyclerView)this.parent;
         if (list != null) {
            int padding = AppUtils.dpToPx(list.getContext(), 43);
            list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), padding);
         }

         ((RelativeLayout)this.target).setVisibility(this.visibility);
      }
      }

   }
}
