/*
 * Updates a follow button and the follower and following counters after a follow or unfollow
 * request completes. Everything is read from the FormClickListener that sent the request: the
 * button in view, the Booking in source, the counters object in owner, and the following and
 * followers labels in extra and target. Mode 0 applies a follow and any other mode applies an
 * unfollow. The Boolean tag left on the button decides which request that listener sends on the
 * next click.
 */
package app.util;

import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.FollowSettings;

import app.chat.request.ActionCallback;
import app.util.AppGlobals.Resources2;

public final class FollowCallback implements ActionCallback{
    public final int mode;
    public final FormClickListener owner;

    public FollowCallback(FormClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onComplete() {
        switch(this.mode) {
            case 0:
                final FormClickListener form0 = owner;
                final TextView followView = (TextView)form0.view;
                final Booking booking = (Booking)form0.source;
                final FollowSettings stats = (FollowSettings)form0.owner;
                try {
                    // Without a relation object nothing changes: no flags, counts or labels.
                    if (booking.getRelation() != null) {
                        booking.getRelation().setFollowing(false);
                        booking.getRelation().setFollowed(true);
                        followView.setText("- " + Resources2.getString((BaseActivity)form0.context, R.string.relation_unfollow));
                        // FALSE makes the next click send an unfollow.
                        followView.setTag(Boolean.FALSE);
                        // A missing count is treated as 0 before incrementing, so null becomes 1.
                        if (stats.getFollowers() == null) {
                            stats.setFollowers(0);
                        }
                        stats.setFollowers(stats.getFollowers() + 1);
                        // This is checked after the flags above are set, so it sees the updated
                        // relation. Only in that case is the following count raised too.
                        if (booking.getRelation().isMutual()) {
                            if (stats.getFollowing() == null) {
                                stats.setFollowing(0);
                            }
                            stats.setFollowing(stats.getFollowing() + 1);
                            ((TextView)form0.extra).setText(stats.getFollowing().toString());
                        }
                        ((TextView)form0.target).setText(stats.getFollowers().toString());
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                final FormClickListener form1 = owner;
                final TextView followView1 = (TextView)form1.view;
                final Booking booking1 = (Booking)form1.source;
                final FollowSettings stats1 = (FollowSettings)form1.owner;
                try {
                    if (booking1.getRelation() != null) {
                        booking1.getRelation().setFollowed(false);
                        followView1.setText("+ " + Resources2.getString((BaseActivity)form1.context, R.string.relation_follow));
                        // TRUE makes the next click send a follow.
                        followView1.setTag(Boolean.TRUE);
                        if (stats1.getFollowers() == null) {
                            stats1.setFollowers(0);
                        }
                        stats1.setFollowers(stats1.getFollowers() - 1);
                        if (booking1.getRelation().isMutual()) {
                            if (stats1.getFollowing() == null) {
                                stats1.setFollowing(0);
                            }
                            // The following count only drops when the relation is mutual,
                            // mirroring the follow branch.
                            stats1.setFollowing(stats1.getFollowing() - 1);
                            if (stats1.getFollowing() < 0) {
                                stats1.setFollowing(0);
                            }
                            ((TextView)form1.extra).setText(stats1.getFollowing().toString());
                        }
                        // Counts are clamped at 0. A follower count of null or 0 becomes -1 and is
                        // reset to 0 before display.
                        if (stats1.getFollowers() < 0) {
                            stats1.setFollowers(0);
                        }
                        ((TextView)form1.target).setText(stats1.getFollowers().toString());
                    }
                }
                catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return;
        }
    }
}
