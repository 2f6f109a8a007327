/*
 * Opens the relation list for an account when clicked, passing a list kind and the matching count
 * from the stats object.
 */
package app.util;

import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.FollowSettings;

public final class CountClickListener implements View.OnClickListener {
    /**
     * Mode 0 opens kind 0 with the following count and mode 1 opens kind 1 with the friends count.
     * Any other value opens kind 2 with the followers count.
     */
    public final int mode;
    public final BaseActivity activity;
    public final Booking account;
    public final String label;
    public final FollowSettings stats;


    public CountClickListener(BaseActivity activity, Booking account, String label, FollowSettings stats, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = account;
        this.label = label;
        this.stats = stats;
    }


    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                // Counts are read at click time, not at construction, so any change to stats in
                // between is passed on. The count is unboxed to int, so it must not be null.
                final int countFollowing = this.stats.getFollowing();
                ViewHelper.openRelationList(activity, this.account, this.label, 0, countFollowing);
                return;
            case 1:
                final int countFriends = this.stats.getFriends();
                ViewHelper.openRelationList(activity, this.account, this.label, 1, countFriends);
                return;
            default:
                final int countFollowers = this.stats.getFollowers();
                ViewHelper.openRelationList(activity, this.account, this.label, 2, countFollowers);
        }
    }
}
