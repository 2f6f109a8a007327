/*
 * Handles five photo stack buttons chosen by mode. Modes 0 and 1 cast a positive vote with
 * applyVote(true, true, true), and modes 2 and 3 cast a negative one with applyVote(false, false,
 * true). Any other mode opens search settings for the photo stack. Each branch reports its own
 * failure.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.util.CrashReporter;

public final class PhotoStackClickListener implements View.OnClickListener {

    public final int mode;
    public final PhotoStackActivity activity;

    public PhotoStackClickListener(PhotoStackActivity activity, int controller) {
        this.mode = controller;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                PhotoStackActivity photoStackActivity = this.activity;
                try {
                    // The offset shared with the drag listeners is zeroed before a button vote, so
                    // no value left over from an earlier drag remains.
                    photoStackActivity.swipeOffset = 0;
                    photoStackActivity.applyVote(true, true, true);
                } catch (Throwable t0) {
                    CrashReporter.instance.reportSafely(t0, true);
                }
                break;
            }
            case 1: {
                PhotoStackActivity photoStackActivity = this.activity;
                try {
                    photoStackActivity.swipeOffset = 0;
                    photoStackActivity.applyVote(true, true, true);
                } catch (Throwable t0) {
                    CrashReporter.instance.reportSafely(t0, true);
                }
                break;
            }
            case 2: {
                PhotoStackActivity photoStackActivity = this.activity;
                try {
                    photoStackActivity.swipeOffset = 0;
                    // Modes 2 and 3 pass false for both of the first two flags, unlike the drag
                    // and animation votes, which pass true as the second flag.
                    photoStackActivity.applyVote(false, false, true);
                } catch (Throwable t0) {
                    CrashReporter.instance.reportSafely(t0, true);
                }
                break;
            }
            case 3: {
                PhotoStackActivity photoStackActivity = this.activity;
                try {
                    photoStackActivity.swipeOffset = 0;
                    photoStackActivity.applyVote(false, false, true);
                } catch (Throwable t0) {
                    CrashReporter.instance.reportSafely(t0, true);
                }
                break;
            }
            default: {
                PhotoStackActivity photoStackActivity = this.activity;
                try {
                    // The intent is built from the application context, and the searchType extra
                    // tells the settings screen which search it is editing.
                    Intent searchSettings = new Intent(photoStackActivity.getApplicationContext(), SearchSettingsActivity.class);
                    searchSettings.putExtra("searchType", "photoStack");
                    // The result comes back to the activity's onActivityResult with request code
                    // 17.
                    photoStackActivity.startActivityForResult(searchSettings, 17);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
        }
    }
}
