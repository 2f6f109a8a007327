/*
 * Turns the bitmap loaded for one chat record into a long-lived dynamic launcher shortcut with a
 * conversation Person. The shortcut is added to the list passed in, and that list is then
 * published through ShortcutManagerCompat.
 */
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
      // Once the list holds five shortcuts, later bitmaps are ignored.
      if (list.size() >= 5) {
         return;
      }

      try {
         IconCompat icon = IconCompat.createWithAdaptiveBitmap(bitmap);
         // The booking id serves as both the Person key and the shortcut id. The short label is
         // the name truncated by AppUtils.truncate with limit 10; the long label is the full name.
         Person person = new Person.Builder().setName(record.getStatus().getName()).setKey(String.valueOf(record.getStatus().getBookingId())).build();
         // The VIEW intent carries the name in the NAME extra and sets no component or data here.
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.putExtra("NAME", record.getStatus().getName());
         list.add(new ShortcutInfoCompat.Builder(controller.activity, String.valueOf(record.getStatus().getBookingId()))
               .setShortLabel(AppUtils.truncate(10, record.getStatus().getName(), true)).setLongLabel(record.getStatus().getName()).setPerson(person)
               .setCategories(this.categories).setIcon(icon).setIntent(intent).setLongLived(true).build());
         // Publish the shortcuts gathered so far, on every addition, so shortcuts appear even if
         // some bitmaps never arrive; the return above keeps the list at five at most.
         ShortcutManagerCompat.addDynamicShortcuts(controller.activity, list);
      } catch (Exception e) {
         AppGlobals.errorReporter.report(e, true);
      }

   }
}
