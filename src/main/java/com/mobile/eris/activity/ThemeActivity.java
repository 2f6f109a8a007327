/*
 * Shows a two-column grid of themes and returns the user to the main screen when a theme change
 * has been flagged. The flag comes in as the "themeChanged" string extra. On finish it causes
 * MainActivity to be relaunched with the same extra, so the main screen can rebuild under the new
 * theme.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.android.eris.R;

import app.theme.ThemeResolver;
import app.util.AppUtils;
import app.util.CrashReporter;

public class ThemeActivity extends BaseActivity {

    /**
     * It is true only when the launching intent carried "themeChanged" equal to "true". A missing
     * extra leaves it false.
     */
    public boolean themeChanged;

    @Override
    public final void finish() {
        super.finish();
        // The relaunch happens after super.finish(). Clear-top removes activities above any
        // existing MainActivity, and new-task lets the start run from a finishing activity.
        if (themeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("themeChanged", "true");
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_theme);

            Toolbar toolbar = findViewById(R.id.themeToolbar);
            toolbar.setTitle(AppUtils.getStringRes(R.string.theme_title));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            themeChanged = "true".equals(getIntent().getStringExtra("themeChanged"));

            RecyclerView recyclerView = findViewById(R.id.theme_recyclerview);
            // The adapter gets the current theme so it can mark it in the grid.
            ThemeListAdapter adapter = new ThemeListAdapter(this, ThemeResolver.getCurrentTheme());
            GridLayoutManager lm = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            // Home finishes the screen but still falls through to the default handling. A
            // throwable counts the item as handled.
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
            return true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Zero resources for both transitions turn off the window animation when the screen is
        // paused.
        overridePendingTransition(0, 0);
    }
}
