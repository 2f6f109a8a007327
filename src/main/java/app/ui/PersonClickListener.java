/*
 * Opens a chat or a profile for one person when a view is clicked, starting the screen from the
 * host's activity.
 */
package app.ui;

import android.view.View;

import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Booking;

import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.HashMap;

// Kind 0 opens a chat with the person; any other kind opens the person's profile.
public final class PersonClickListener implements View.OnClickListener {
    public final int kind;
    public final PersonHost host;
    public final Booking person;

    public PersonClickListener(PersonHost host, Booking person, int kind) {
        this.kind = kind; this.host = host; this.person = person;
    }

    @Override
    public final void onClick(View v) {
        PersonHost host = this.host;
        switch (kind) {
            case 0:
                try {
                    // The chat is keyed by the person's booking id and tagged as coming from the
                    // notifier.
                    android.content.Intent chat = new android.content.Intent(host.activity, com.mobile.eris.activity.ChatActivity.class);
                    chat.putExtra("PROFILE_ID", person.getBookingId());
                    chat.putExtra("SOURCE", "NOTIFIER");
                    host.activity.startActivity(chat);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                Booking person = this.person;
                try {
                    // The intent is built from host.context but started from host.activity.
                    android.content.Intent chat2 = new android.content.Intent(host.context, ProfileActivity.class);
                    chat2.putExtra("PROFILE_ID", person.getBookingId());
                    ((HashMap)CallbackTask.getInstance().owner).put("PERSON", person);
                    host.activity.startActivity(chat2);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
