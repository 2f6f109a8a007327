/*
 * Bridges a ContactShareController to two callbacks. A finished person list goes into the
 * controller's persons field and adapter, after which shortcuts are refreshed. Selection changes
 * are wrapped in a BackgroundTask of kind 10 and run on the activity's UI thread.
 */
package app.ui;

import app.audio.transcode.BackgroundTask;
import app.base2.SelectionCallback;
import app.util.AppGlobals;

import java.util.ArrayList;
import java.util.Set;

public final class WordListUpdater implements ListCallback, SelectionCallback {
   public final ContactShareController owner;

   public WordListUpdater(ContactShareController owner) {
      this.owner = owner;
   }

   @Override
   public void onClear() {
   }

   @Override
   public void onSelectionChanged(Set set) {
      this.owner.activity.runOnUiThread(new BackgroundTask(this, set, 10));
   }

   @Override
   public void onListReady(ArrayList list) {
      ContactShareController controller = this.owner;

      try {
         // The adapter receives the list as an array, and shortcuts are refreshed only after the
         // adapter has been notified.
         controller.persons = list;
         controller.adapter.setItems(list.toArray(), false);
         controller.adapter.notifyDataSetChanged();
         controller.updateShortcuts();
      } catch (Exception e) {
         AppGlobals.errorReporter.report(e, true);
      }

   }
}
