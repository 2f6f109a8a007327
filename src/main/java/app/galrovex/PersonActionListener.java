/*
 * Handles taps on a grid cell's ChatRecord according to a kind code. Kind 0 opens the person's
 * profile, kind 1 opens a gift-sending dialog for them, and the remaining kinds send a code-46
 * update for the record with "AC" (kind 2) or "RJ" (any other kind). Each branch reports its own
 * exceptions to CrashReporter and then breaks.
 */
package app.galrovex;

import android.content.Intent;
import android.view.View;

import app.storage.ImageLoader;
import app.ui.MultiGridAdapter;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.profile.SendGiftDialog;

import java.util.HashMap;

public final class PersonActionListener implements View.OnClickListener {
    public final int kind;
    public final ChatRecord person;

    public PersonActionListener(MultiGridAdapter multiGridAdapter, ChatRecord chatRecord, int kindValue) {
        this.kind = kindValue;
        this.target = multiGridAdapter;
        this.person = chatRecord;
    }

    @Override
    public void onClick(View view) {
        switch (kind){
            case 0:
                MultiGridAdapter adapter = target;
                ChatRecord chatRecord = person;
                try {
                    // Tapping your own record does nothing.
                    if (!(AppHelper.isCurrentUser(chatRecord.getStatus().getId())) )  {
                        Intent intent = new Intent(adapter.activity, ProfileActivity.class);
                        intent.putExtra("PROFILE_ID", chatRecord.getStatus().getId());
                        ((HashMap) CallbackTask.getInstance().owner).put("PERSON", chatRecord.getStatus());
                        adapter.activity.startActivity(intent);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 1:
                // Uses the status id as the recipient.
                try {
                    new SendGiftDialog(target.activity, person.getStatus().getId()).showDialog();
                } catch (Exception exception2) {
                    CrashReporter.instance.reportSafely(exception2, true);
                }
                break;
            case 2:
                try {
                    ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).helper.loader)
                    .request((GiftListFragment) target.target, 46, true, new Object[]{String.valueOf(person.getChatId()), "AC"});
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            // Every kind other than 0, 1 and 2 sends "RJ".
            default:
                try {
                    ((ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).helper.loader).request((GiftListFragment) target.target, 46, true, new Object[]{String.valueOf(person.getChatId()), "RJ"});
                } catch (Throwable e32) {
                    CrashReporter.instance.reportSafely(e32, true);
                }
                break;

        }
    }

    public final MultiGridAdapter target;
}
