/*
 * Handles a click on a record in the top-list page. Kind picks the action: 0 opens the owner's
 * profile, 1 opens a chat with the owner, and 2 follows the owner. Any other kind behaves like 0.
 * Every branch hides the owner page's profile panel, and any exception is reported instead of
 * thrown.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Record;
import com.mobile.eris.profile.ProfileActions;

import java.util.HashMap;

import app.util.AppGlobals.AppContainer;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class FeedItemClickListener implements View.OnClickListener {

    public final TopListPage owner;
    public final int kind;
    public final Record item;

    public FeedItemClickListener(TopListPage owner, Record item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                try {
                    Intent intent = new Intent(owner.mainActivity, ProfileActivity.class);
                    // The profile id is the record id, and the owner object is placed in the
                    // app-wide sharedData map under PERSON at the same time.
                    intent.putExtra("PROFILE_ID", item.getRecordId());
                    ((HashMap) AppContainer.getInstance().sharedData).put("PERSON", item.getOwner());
                    // The intent is built with mainActivity as its context but started from
                    // listActivity.
                    owner.listActivity.startActivity(intent);
                    owner.hideProfile();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    Intent chatIntent = new Intent(owner.listActivity, ChatActivity.class);
                    // A chat is keyed by the owner's id, whereas the profile branch uses the
                    // record id.
                    chatIntent.putExtra("PROFILE_ID", item.getOwner().getId());
                    chatIntent.putExtra("SOURCE", "NOTIFIER");
                    owner.listActivity.startActivity(chatIntent);
                    owner.hideProfile();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);

                }
                break;
            case 2:
                try {
                    owner.hideProfile();
                    // owner.items keeps the ids already followed from this page, so a second click
                    // on the same owner shows a toast instead of following again. The id is added
                    // right after follow is called with a null callback, without waiting for a
                    // result.
                    if (!owner.items.contains(item.getOwner().getId())) {
                        ProfileActions.instance.follow(item.getOwner(), null);
                        owner.items.add(item.getOwner().getId());
                    } else {
                        owner.listActivity.showToast(UiUtils.getString(R.string.relation_already_following));
                    }
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                break;
            // Same steps as kind 0.
            default:
                try {
                    Intent intent = new Intent(owner.mainActivity, ProfileActivity.class);
                    intent.putExtra("PROFILE_ID", item.getRecordId());
                    ((HashMap) AppContainer.getInstance().sharedData).put("PERSON", item.getOwner());
                    owner.listActivity.startActivity(intent);
                    owner.hideProfile();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }

        }
    }
}
