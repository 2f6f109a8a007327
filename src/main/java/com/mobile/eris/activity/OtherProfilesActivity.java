/*
 * Opens a screen with its own toolbar and up arrow, and has a ProfileListTask built with 2 set up
 * the grid for the profile id taken from the intent. Pressing up finishes the activity.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;

import app.broadcast.ProfileListTask;
import app.util.CrashReporter;

/**
 * The other profiles of a user (extra PROFILE_ID): a grid filled by ProfileListTask's other
 * profiles mode (request 95), with their count.
 */
public class OtherProfilesActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Setup errors are reported rather than thrown, leaving the activity open with whatever
        // was already built.
        try {
            setContentView(R.layout.activity_other_profiles);
            setSupportActionBar((Toolbar) findViewById(R.id.otherProfilesToolbar));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // A missing PROFILE_ID extra gives 0L, which is passed on unchanged.
            new ProfileListTask(2).setupProfilesGrid(this, getIntent().getLongExtra("PROFILE_ID", 0L));
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
