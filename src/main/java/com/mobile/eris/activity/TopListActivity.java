/*
 * Hosts the top list page in a single activity instance and manages a profile overlay inside it.
 * When it is created, it finishes any TopListActivity already on the activity stack. It then reads
 * the optional profile id, list type and period from the intent and builds a TopListPage, whose
 * view goes into the wrapper layout. Touches outside the overlay and the back button both close
 * the overlay before anything else happens.
 */
package com.mobile.eris.activity;

import app.broadcast.TopListPage;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.android.eris.R;

import app.base2.ActivityStack;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public class TopListActivity extends BaseActivity {

    /**
     * The page controller is created in onCreate. Touch and back handling read it, so it must be
     * set before they run.
     */
    public TopListPage topListController;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        try {
            TopListPage topList = topListController;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppCompatActivity activity = topList.listActivity;
                RelativeLayout profileLayout = activity.findViewById(R.id.broadcast_toplist_profilelayout);
                if (profileLayout.getVisibility() == View.VISIBLE) {
                    Point loc = AppUtils.getViewLocation(activity.findViewById(R.id.broadcast_toplist_profilelayout));
                    // A tap is inside only when it is at or right of the overlay's left edge and
                    // at least 80 dp below its top. With the top at y 400 px and a density of 2,
                    // 80 dp is 160 px, so a tap above y 560 px closes it. No right or bottom edge
                    // is checked.
                    if (!(event.getRawX() < loc.x || event.getRawY() < loc.y + AppUtils.dpToPx(activity, 80))) {
                        // tap within the profile layout keeps it open
                    } else {
                        topList.hideProfile();
                    }
                }
            }
            // The event always continues to normal dispatch, so the tap that closes the overlay
            // also reaches the view under it.
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            // If an error is thrown, the event is reported and not consumed.
            return false;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes the profile overlay first. Only when the overlay is not visible does it
        // leave the screen.
        RelativeLayout profileLayout = topListController.listActivity.findViewById(R.id.broadcast_toplist_profilelayout);
        if (profileLayout.getVisibility() == View.VISIBLE) {
            topListController.hideProfile();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            CallbackTask.getInstance();
            try {
                // A TopListActivity already in the stack is finished before this one sets up, so
                // at most one stays open. A failure here is reported with the false flag, and
                // creation still goes on.
                BaseActivity top = ActivityStack.findActivityByClass(TopListActivity.class);
                if (top != null) top.finish();
            } catch (Exception exc) {
                CrashReporter.instance.reportSafely(exc, false);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_top_list);

            CallbackTask.getInstance();
            Intent intent = getIntent();
            Long profileId = null;
            String listType = null;
            String toplistType = null;
            if (intent.getExtras() != null) {
                // getLong returns 0 when the key is absent, so 0 is mapped to null below to mean
                // there is no profile.
                profileId = getIntent().getExtras().getLong("PROFILE_ID");
                listType = getIntent().getExtras().getString("TOPLIST_TYPE");
                toplistType = getIntent().getExtras().getString("TOPLIST_PERIOD");
                if (profileId == 0L) {
                    profileId = null;
                }
            }

            topListController = new TopListPage(this, profileId, listType, toplistType);
            View view = topListController.createView();
            // The view is created before reload, so reloaded data has a view to fill. It is
            // attached to the wrapper afterwards.
            topListController.reload();
            RelativeLayout layout = findViewById(R.id.toplist_wrapper_layout);
            layout.addView(view);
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
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
            return true;
        }
    }
}
