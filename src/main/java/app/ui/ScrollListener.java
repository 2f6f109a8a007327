/*
 * Hides or shows the emoticon group layout as its grid scrolls. Each event is compared with the
 * first visible position and top offset stored from the last handled event.
 */
package app.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import app.util.AppGlobals;
import app.util.DateUtils;

public final class ScrollListener implements AbsListView.OnScrollListener {
   public int firstVisible;
   public int lastTop;
   public final EmoticonPanel owner;
   public final View view;

   public ScrollListener(EmoticonPanel owner, View view) {
      this.owner = owner;
      this.view = view;
   }

   @Override
   public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      EmoticonPanel panel = this.owner;

      try {
         // Events within 500 ms of the panel's lastTime, or with nothing visible, return early
         // without updating the stored position. The next comparison then spans the skipped
         // events.
         if (DateUtils.currentTimeMillis() - panel.lastTime <= 500L || visibleItemCount <= 0) {
            return;
         }

         int top = listView.getChildAt(0).getTop();
         int numColumns = ((GridView)listView).getNumColumns();
         int previousFirst = this.firstVisible;
         // Hide the panel when scrolling down before the last row, show it when scrolling up
         if ((firstVisibleItem - previousFirst > 0 || firstVisibleItem == previousFirst && this.lastTop > top) && (visibleItemCount + firstVisibleItem) / numColumns < totalItemCount / numColumns) {
            EmoticonPanel.animateGroupLayout(this.view, listView, 8);
         }

         previousFirst = this.firstVisible;
         if (previousFirst - firstVisibleItem > 0 || firstVisibleItem == previousFirst && this.lastTop < top) {
            EmoticonPanel.animateGroupLayout(this.view, listView, 0);
         }

         this.firstVisible = firstVisibleItem;
         this.lastTop = top;
      } catch (Exception e) {
         AppGlobals.errorReporter.report(e, true);
      }
   }

   @Override
   public final void onScrollStateChanged(AbsListView listView, int scrollState) {
   }
}
