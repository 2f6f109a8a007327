package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.Person;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.util.AppGlobals;
import app.util.AppUtils;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.ChatRecord;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One instance per contact. All instances share the shortcuts list, which is published as a batch.
 */
public final class ShortcutBitmapCallback implements BitmapCallback {
   public final ContactShareController owner;
   public final ChatRecord item;
   public final HashSet categories;
   public final ArrayList shortcuts;

   public ShortcutBitmapCallback(ContactShareController owner, ChatRecord item, HashSet categories, ArrayList shortcuts) {
      this.owner = owner;
      this.item = item;
      this.categories = categories;
      this.shortcuts = shortcuts;
   }

   @Override
   public final void onBitmapReady(Bitmap bitmap) {
      ContactShareController controller = this.owner;
      ArrayList list = this.shortcuts;
      ChatRecord record = this.item;

      try {
         IconCompat icon = IconCompat.createWithAdaptiveBitmap(bitmap);
         // The shortcut id and the person key are both the booking id, so each contact maps to one
         // shortcut.
         Person person = new Person.Builder().setName(record.getStatus().getName()).setKey(String.valueOf(record.getStatus().getBookingId())).build();
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.putExtra("NAME", record.getStatus().getName());
         list.add(new ShortcutInfoCompat.Builder(controller.activity, String.valueOf(record.getStatus().getBookingId()))
               .setShortLabel(AppUtils.truncate(10, record.getStatus().getName(), true)).setLongLabel(record.getStatus().getName()).setPerson(person)
               .setCategories(this.categories).setIcon(icon).setIntent(intent).setLongLived(true).build());
         // Publish once every person has a shortcut or the limit of five is reached
         if (list.size() == controller.persons.size() || list.size() == 5) {
            // Publishing fires only when the size equals one of these exactly. With more than five
            // persons, later additions are published only if the list reaches the persons count.
            ShortcutManagerCompat.addDynamicShortcuts(controller.activity, list);
         }
      } catch (Exception e) {
         AppGlobals.errorReporter.report(e, true);
      }

   }
}
