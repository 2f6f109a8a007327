/*
 * Handles taps on a match row, with one listener for each tapped view. MatchesAdapter.getView
 * binds mode 0 to the message icon, 1 to the person area, 2 to the delete icon and 3 to the row
 * image. The modes open the chat screen, the profile screen, a delete confirmation or the
 * full-screen photo for the row's match entry. Each mode reports its own exceptions.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import app.util.AppGlobals.AppContainer;
import app.util.AppGlobals.ErrorReporter;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.MatchEntry;

import java.util.HashMap;

public final class MatchRowClickListener implements View.OnClickListener {
    public final int mode;
    public final MatchesAdapter owner;
    public final MatchEntry person;

    /**
     * The mode is the last argument, and the four listeners of one row share the same owner and
     * entry.
     */
    public MatchRowClickListener(MatchesAdapter owner, MatchEntry person, int i) {
        this.mode = i;
        this.owner = owner;
        this.person = person;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                final MatchesAdapter matchesAdapter = this.owner;
                final MatchEntry matchEntry = this.person;
                try {
                    final Intent intent = new Intent((matchesAdapter).activity, ChatActivity.class);
                    intent.putExtra("PROFILE_ID", matchEntry.getId());
                    intent.putExtra("SOURCE", "NOTIFIER");
                    (matchesAdapter).activity.startActivity(intent);
                } catch (Exception e3) {
                    ErrorReporter.instance.reportSafely(e3, true);
                }
                return;
            case 1:
                final MatchesAdapter matchesAdapter2 = this.owner;
                final MatchEntry person = this.person;
                try {
                    Intent intent2 = new Intent((matchesAdapter2).activity, ProfileActivity.class);
                    intent2.putExtra("PROFILE_ID", person.getId());
                    ((HashMap) AppContainer.getInstance().owner).put("PERSON", MatchesAdapter.buildPerson(person, false));
                    matchesAdapter2.activity.startActivity(intent2);
                } catch (Exception e4) {
                    ErrorReporter.instance.reportSafely(e4, true);
                }
                return;
            case 2:
                try {
                    MatchesAdapter.showDeleteConfirm(this.owner, this.person);
                } catch (Exception e5) {
                    ErrorReporter.instance.reportSafely(e5, true);
                }
                return;
            // Mode 3 and any unlisted value open the full-screen photo.
            default:
                final MatchesAdapter matchesAdapter3 = this.owner;
                final MatchEntry matchEntry3 = this.person;
                try {
                    MatchesAdapter.openPhotoFullscreen(matchesAdapter3, matchEntry3);
                } catch (Exception e6) {
                    ErrorReporter.instance.reportSafely(e6, true);
                }
        }
    }
}
