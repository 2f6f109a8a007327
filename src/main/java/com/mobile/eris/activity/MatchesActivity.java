/*
 * Opens a screen with its own toolbar and up arrow, and has a PickerPage built with 1 fill the
 * grid through showMatches. Pressing up finishes the activity.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;

import app.story.PickerPage;
import app.util.CrashReporter;

/**
 * The matches the app keeps (drawer nav_my_matches): a grid filled by PickerPage.showMatches.
 */
public class MatchesActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Any error while building the screen is reported, not thrown, so the activity stays open
        // even if the grid was never filled.
        try {
            setContentView(R.layout.activity_matches);
            setSupportActionBar((Toolbar) findViewById(R.id.matchesToolbar));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            new PickerPage(1).showMatches(this);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up only finishes; super still runs for every item and gives the result.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
