/*
 * Drives a contact grid used for picking people. setupGrid builds the adapter with tick icons and
 * wires the click and selection listeners. filterContacts rebuilds the grid from the persons list
 * by a name query. updateBottomBar reflects the selection in a send bar and caps it at ten.
 * updateShortcuts starts circular image loads for up to five persons, each carrying a
 * ShortcutBitmapCallback, while the static helpers rewrite a ChatRecord before dispatching it
 * (fillShareFields) and build the bar's name label (joinNames); activity and grid must be set
 * before setupGrid, which must run before filterContacts or updateBottomBar because both read the
 * adapter it creates.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.base2.BaseGridController;
import app.base2.BaseItemAdapter;
import app.base2.SelectionManager;
import app.call.ClickDispatcher;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Contact picker for sharing with selected people.
 */
public final class ContactShareController extends BaseGridController implements ResponseHandler {

    /**
     * Context for dimensions, drawables, toasts and the bottom-bar views, read by setupGrid,
     * updateShortcuts and updateBottomBar.
     */
    public ContactListActivity activity;
    public GridView grid;
    /**
     * Unfiltered person list; filterContacts and updateShortcuts cast each element to ChatRecord.
     */
    public ArrayList persons;
    public boolean loading;
    /** Picking contacts to hand back to the caller (a contact card) rather than to share with. */
    public boolean selectionMode;

    /**
     * Rewrites the record in place and then hands it on. Extra-url G with a title gets a tag
     * appended first. Only A and V keep a chat id, copied from the extra id, and every other kind
     * clears both ids. The title then goes through two key lookups, ending tagged with the
     * sender's name as returned by shortenName with limit 10.
     */
    public static void fillShareFields(ChatRecord target) {
        String title;
        if ("G".equals(target.getExtraUrl()) && AppUtils.hasText(target.getTitle())) {
            ChatInputPanel input = ChatInputPanel.getInstance();
            input.getClass();
            target.setTitle(ChatInputPanel.appendTag(null, "sb_da", target.getTitle()));
        }
        if ("A".equals(target.getExtraUrl()) || "V".equals(target.getExtraUrl())) {
            target.setChatId(target.getExtraId());
        } else {
            target.setChatId(null);
            target.setExtraId(null);
        }
        // The name is taken before the title changes, and getStatus() must not be null here.
        String name = AppUtils.shortenName(10, target.getStatus().getName(), true);
        ChatInputPanel input2 = ChatInputPanel.getInstance();
        input2.getClass();
        // An empty title becomes null instead of being passed to getStringByKey with sb_gt.
        target.setTitle(!AppUtils.isEmpty(title = target.getTitle()) ? AppUtils.getStringByKey(title, "sb_gt") : null);
        ChatInputPanel input3 = ChatInputPanel.getInstance();
        input3.getClass();
        // Looks up the current title under sb_fn and appends the shortened name under the same
        // sb_fn tag.
        target.setTitle(ChatInputPanel.appendTag(AppUtils.getStringByKey(target.getTitle(), "sb_fn"), "sb_fn", name));
        // Dispatch happens only after every field is rewritten, and the same record is then queued
        // in the cache with a false flag.
        ChatInputPanel.getInstance().dispatchMessage(target);
        DataCacheManager.getInstance().enqueue(target, false);
    }

    @Override
    public final void onScrollStateChanged(int state) {}

    @Override
    public final void loadPage(int offset) {}

    @Override
    public final void onScrolled(int dx, int dy) {}

    /**
     * Non-ChatRecord elements are skipped. Example: with toArray order A, B, the loop emits "B, A,
     * " and the trim below gives "B, A". An empty set yields an empty string.
     */
    public static String joinNames(Set items) {
        StringBuilder sb = new StringBuilder();
        Object[] parts = items.toArray();
        // walks the selection from last to first
        for (int i = parts.length - 1; i >= 0; i--) {
            Object part = parts[i];
            if (part instanceof ChatRecord) {
                sb.append(AppUtils.shortenName(10, ((ChatRecord)part).getStatus().getName(), true) + ", ");
            }
        }
        String result = sb.toString();
        // Only the final two-character separator is removed; a string with no entries stays empty.
        if (result != null && result.endsWith(", ")) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    /**
     * Each load gets a ShortcutBitmapCallback holding its person together with the one
     * PHOTO_SHARING category set and the one shortcut list that all callbacks share.
     */
    public final void updateShortcuts() {
        ContactListActivity activity = this.activity;
        try {
            // Removal runs even when persons is null or empty, so in that case no dynamic
            // shortcuts remain.
            ShortcutManagerCompat.removeAllDynamicShortcuts(activity);
            if (this.persons != null && this.persons.size() > 0) {
                ArrayList shortcuts = new ArrayList<>();
                HashSet<String> categories = new HashSet<String>();
                categories.add("PHOTO_SHARING");
                int count = 0;
                // at most five people get a shortcut
                for (Object item : this.persons) {
                    ChatRecord chatRecord = (ChatRecord)item;
                    // Each person gets a new 200 by 200 dp image view as the load target; it is
                    // not added to any layout here.
                    ImageViewObserver iv = new ImageViewObserver(activity);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 200), AppUtils.dpToPx(activity, 200)));
                    iv.setId(R.id.notification_image_person);
                    iv.setImageChangeListener(new ShortcutBitmapCallback(this, chatRecord, categories, shortcuts));
                    // The loader is reached through MainActivity's static imageHolder. Casting
                    // CallbackTask's payload to MainActivity throws if it holds another type, and
                    // the catch below reports that.
                    MainActivity activity2 = (MainActivity)CallbackTask.getInstance().payload;
                    activity2.getClass();
                    ((ImageLoader)MainActivity.imageHolder.loader).loadImage(chatRecord.getStatus(), "smallImage=true&circle=true", iv, "circle");
                    // count rises after the load starts, so the fifth person is loaded before the
                    // loop stops.
                    if (++count >= 5) break;
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a bad cast, is reported and ends the remaining loads.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestKey, ServerResponse serverResponse) {}

    @Override
    public final String onPreExecute(MainActivity activity, int requestKey, Object... params) {
        return null;
    }

    /**
     * Builds a ContactListAdapter holding read and unread tick spans and attaches it to the grid.
     */
    public final void setupGrid() {
        ContactListAdapter adapter = new ContactListAdapter(null);
        ContactListActivity activity = this.activity;
        adapter.activity = activity;
        // The bounds run from -13dp to 3dp vertically, so each tick is 16dp tall, 14dp wide and
        // reaches 13dp above its origin.
        int bottomPadding = AppUtils.dpToPx(activity, 3);
        int rightPadding = AppUtils.dpToPx(activity, 14);
        int topPadding = AppUtils.dpToPx(activity, -13);
        Drawable readDrawable = activity.getDrawable(R.drawable.icon_double_tick_read);
        Drawable unreadDrawable = activity.getDrawable(R.drawable.icon_double_tick_unread);
        readDrawable.setBounds(0, topPadding, rightPadding, bottomPadding);
        unreadDrawable.setBounds(0, topPadding, rightPadding, bottomPadding);
        adapter.checkedSpan = new ImageSpan(readDrawable);
        adapter.uncheckedSpan = new ImageSpan(unreadDrawable);
        this.adapter = adapter;
        // attachGrid runs while a listener that does nothing is set; the ItemClickListener in mode
        // 1 replaces it once attachGrid returns.
        this.grid.setOnItemClickListener(new EmptyItemClickListener(0));
        this.attachGrid(this.grid);
        this.grid.setOnItemClickListener(new ItemClickListener(this, 1));
        // Selection changes go to a WordListUpdater for this controller; the adapter's
        // selectionManager must already exist.
        this.adapter.selectionManager.listener = new WordListUpdater(this);
    }

    /** Sets the send bar state from checked items; trims the selection past ten. */
    public final void updateBottomBar(Set checked) {
        try {
            ContactListActivity activity = this.activity;
            // Above ten, only the item at the last array position is deselected, and which item
            // that is depends on the set's iteration order. Example: an eleventh pick shows the
            // toast and toggles one item off.
            if (checked.size() > 10) {
                activity.showToast(AppUtils.formatString(R.string.contact_share_max_people, Integer.valueOf(10)));
                SelectionManager selection = this.adapter.selectionManager;
                Object[] items = checked.toArray();
                Object lastItem = items[checked.size() - 1];
                // selectedItems maps an item to its view; with no recorded view the toggle is
                // skipped.
                View lastView = (View)selection.selectedItems.get(lastItem);
                if (lastView != null) {
                    selection.toggleSelection(lastView, lastItem);
                }
            }
            View bottomLayout = activity.findViewById(R.id.contact_list_bottom_layout);
            View sendButton = activity.findViewById(R.id.contact_list_bottom_send);
            TextView bottomText = activity.findViewById(R.id.contact_list_bottom_text);
            View countLayout = activity.findViewById(R.id.contact_list_bottom_count_layout);
            TextView countText = activity.findViewById(R.id.contact_list_bottom_count_text);
            // No selection hides the bar, the button and the count, and leaves the name text as it
            // was.
            if (checked.size() <= 0) {
                bottomLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
            } else {
                countText.setText(String.valueOf(checked.size()));
                bottomLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                bottomText.setText(ContactShareController.joinNames(checked));
                // The tag marks the button as wired, so ClickDispatcher mode 9 is attached only
                // once. It keeps the set object passed on that first call.
                if (sendButton.getTag() == null) {
                    sendButton.setTag("onclick");
                    sendButton.setOnClickListener(new ClickDispatcher(this, checked, 9));
                }
            }
        }
        catch (Exception e) {
            // Errors, including missing views, are reported instead of being thrown.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /** Shows only the people whose name contains the query; an empty query shows all. */
    public final void filterContacts(String query) {
        // A null person list does nothing. The name and the query are both lowercased before
        // comparing.
        if (this.persons != null) {
            // Example: query "AN" against name "Dana" compares "dana" with "an" and matches; a
            // null or empty query skips the test.
            ArrayList matches = new ArrayList<>();
            for (Object item : this.persons) {
                ChatRecord person = (ChatRecord)item;
                if (!AppUtils.isEmpty(query) && !person.getStatus().getName().toLowerCase().contains(query.toLowerCase())) {
                    continue;
                }
                matches.add(person);
            }
            BaseItemAdapter adapter = this.adapter;
            adapter.getClass();
            try {
                // Clearing has its own try, so a failure there is reported and the matches are
                // still added.
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            // The adapter is reattached before the matches are added, and the grid is then
            // notified again.
            this.grid.setAdapter(this.adapter);
            this.adapter.addItems(matches.toArray(), false);
            this.adapter.notifyDataSetChanged();
        }
    }
}
