/*
 * Updates the shown user's relation locally once a profile action finishes, with the mode choosing
 * the update. Mode 0 marks the user blocked and clears both follow flags, mode 1 unblocks, and
 * mode 2 unblocks and sets followed. Any other mode only clears followed. The first three modes
 * then refresh the block and unblock menu items. When the relation is null nothing changes, and
 * any exception, such as a missing profile, is reported.
 */
package com.mobile.eris.activity;

import com.mobile.eris.profile.ProfileActions;

import app.chat.request.ActionCallback;
import app.util.CrashReporter;

public final class ProfileActionCallback implements ActionCallback {
    public final int mode;
    public final ProfileActivity activity;

    public ProfileActionCallback(ProfileActivity activity, int controller) {
        this.mode = controller;
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        ProfileActivity profileActivity = activity;
        switch (mode) {
            case 0: {
                try {
                    // The relation is fetched again on each access, and a null relation skips the
                    // update and the menu refresh.
                    if (profileActivity.profile.profileUser.getRelation() != null) {
                        profileActivity.profile.profileUser.getRelation().setBlocked(true);
                        profileActivity.profile.profileUser.getRelation().setFollowed(false);
                        profileActivity.profile.profileUser.getRelation().setFollowing(false);
                        // The menu refresh runs after the flags are set, so the visible block or
                        // unblock item matches the new state.
                        ProfileActions.updateBlockVisibility(profileActivity.blockItem,
                                profileActivity.unblockItem, profileActivity.profile.profileUser.getRelation());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 1: {
                try {
                    if (profileActivity.profile.profileUser.getRelation() != null) {
                        profileActivity.profile.profileUser.getRelation().setBlocked(false);
                        ProfileActions.updateBlockVisibility(profileActivity.blockItem,
                                profileActivity.unblockItem, profileActivity.profile.profileUser.getRelation());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            case 2: {
                try {
                    if (profileActivity.profile.profileUser.getRelation() != null) {
                        profileActivity.profile.profileUser.getRelation().setBlocked(false);
                        profileActivity.profile.profileUser.getRelation().setFollowed(true);
                        ProfileActions.updateBlockVisibility(profileActivity.blockItem, profileActivity.unblockItem,
                                profileActivity.profile.profileUser.getRelation());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default: {
                try {
                    // This branch does not refresh the block menu items, because the blocked flag
                    // is not changed here.
                    if (profileActivity.profile.profileUser.getRelation() != null) {
                        profileActivity.profile.profileUser.getRelation().setFollowed(false);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }
}
