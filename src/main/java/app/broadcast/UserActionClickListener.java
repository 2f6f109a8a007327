/*
 * Click handler for a people grid item whose action is chosen by mode: 0 rejects the item's player
 * request through the adapter's loader, 1 accepts it, and any other mode opens the person's
 * profile screen.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ChatMessage2;

import java.util.HashMap;

import app.util.CallbackTask;
import app.util.CrashReporter;

public final class UserActionClickListener implements View.OnClickListener {
    public final int mode;
    public final PeopleGridAdapter owner;
    public final ChatMessage2 item;

    public UserActionClickListener(PeopleGridAdapter adapter, ChatMessage2 item, int mode) {
        this.mode = mode;
        this.owner = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        PeopleGridAdapter adapter;
        switch (mode) {
            case 0:
                try {
                    // Rejecting needs only the item, while accepting below also passes the
                    // adapter's activity.
                    owner.loader.rejectPlayer(item);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                try {
                    PeopleGridAdapter adapter2 = owner;
                    adapter2.loader.acceptPlayer(adapter2.activity, item);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                ChatMessage2 item = this.item;
                adapter = owner;
                try {
                    Intent intent = new Intent(adapter.activity, ProfileActivity.class);
                    // The profile screen gets the id as an extra, while the converted stream info
                    // travels through the shared data map under PERSON; the map must be a HashMap
                    // or the cast throws and is reported.
                    intent.putExtra("PROFILE_ID", item.getId());
                    ((HashMap) CallbackTask.getInstance().sharedData).put("PERSON", BroadcastPanel.convertToStreamInfo(item));
                    // The activity starts after the shared data is stored, so the entry is already
                    // there when the screen opens.
                    adapter.activity.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
