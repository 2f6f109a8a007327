/*
 * Lists the files passed in the "files" extra in a photo grid and lets the user delete them all.
 * The extra is a '|'-separated list split into selectedFiles. populateGrid builds a fresh
 * PhotoGridAdapter from that array, and the delete-all menu action removes each cached file,
 * clears the array and rebuilds the grid.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import app.call.CacheFileManager;
import app.call.MediaViewHolder;
import app.ui.PhotoGridAdapter;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;
import com.mobile.android.eris.R;

import java.util.HashMap;
import java.util.Map;

public class MediaSelectionActivity extends BaseActivity {

    public String[] selectedFiles;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_media_selection);
            Toolbar toolbar = findViewById(R.id.mediaSelectorPageToolbar);
            toolbar.setTitle(AppUtils.getString(R.string.mediaselection_videoselection));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            String params = getIntent().getExtras().getString("files");
            if (!AppUtils.isEmpty(params)) {
                // The bar is escaped because split takes a regex in which a lone | means
                // alternation; "a.mp4|b.mp4" gives two entries. An empty value leaves
                // selectedFiles null.
                selectedFiles = params.split("\\|");
            }
            populateGrid();
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mediaselector_top_menu, menu);
        ViewHelper.setMenuItemIcon(menu, R.id.action_delete_all, R.drawable.icon_remove, 8, R.color.monsoon);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            boolean result = false;
            // Home finishes the activity but still falls through to the super call below.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            if (R.id.action_delete_all == item.getItemId()) {
                if (selectedFiles != null && selectedFiles.length > 0) {
                    for (String file : selectedFiles) {
                        CacheFileManager.deleteCached(file);
                    }
                    selectedFiles = null;
                }
                // The grid is rebuilt even when there was nothing to delete, and after a deletion
                // the adapter gets a null array.
                populateGrid();
            }
            result = super.onOptionsItemSelected(item);
            return result;
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Reached only when something above throws; the item is then reported as handled.
        return true;
    }

    public final void populateGrid() {
        final GridView photosView = findViewById(R.id.media_selection_grid);
        final Object files = CallbackTask.getInstance().payload;
        // A new adapter on each call means the grid reflects selectedFiles as it is at that
        // moment.
        final PhotoGridAdapter photoAdapter = new PhotoGridAdapter(selectedFiles, 0);
        final Map<String, Bitmap> cache = new HashMap<>();
        final Map<String, Object> handler = new HashMap<>();
        photoAdapter.host = new MediaViewHolder();
        photoAdapter.activity = this;
        photosView.setAdapter(photoAdapter);
    }
}
