/*
 * Lists the friends, following or followers (loadType 0, 1 or 2) of a profile through
 * RelationListPresenter and shows the count in the toolbar title. Only one such screen is kept:
 * onCreate finishes an earlier instance before building its own. On finish, the current count is
 * written back into a FollowSettings: the own account's for source "U", or the open
 * ProfileActivity's profile for "P". The matching screen's counters are then refreshed.
 * adjustCount can only lower the count, never below zero.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.story.PickerPage;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.FollowSettings;
import com.mobile.eris.profile.RelationListPresenter;

import java.util.ArrayList;

public class RelationListActivity extends BaseActivity {

   public static final int UNSET = 0;
   public String subtitle;
   public Long profileId;
   public int loadType;
   public int count;
   public String source;
   public RelationListPresenter relationPresenter;
   public AlertDialog dialog;

   public MainActivity mainActivity = null;
   public Toolbar toolbar;
   public boolean finished;

   @Override
   public final void finish() {
      try {
         // The write-back runs only while finished is false.
         if(!finished) {
            FollowSettings settings;
            if("U".equals(source)) {
               settings = SessionState.DEFAULT.account.getProfile();
            } else if("P".equals(source)) {
               BaseActivity basePage = ActivityStack.findActivityByClass(ProfileActivity.class);
               if(basePage != null) {
                  // A ProfileActivity without a loaded profile throws here; the catch reports it
                  // and super.finish still runs.
                  settings = ((ProfileActivity)basePage).profile.profileUser.getProfile();
               } else {
                  settings = null;
               }
            } else {
               settings = null;
            }

            if(settings != null) {
               // Any other loadType leaves the settings unchanged, but the owning screen is still
               // refreshed.
               if(this.loadType == 0) {
                  settings.updateFriends(count);
               } else if(this.loadType == 1) {
                  settings.updateFollowing(count);
               } else if(this.loadType == 2) {
                  settings.updateFollowers(count);
               }

               if("U".equals(this.source)) {
                  this.mainActivity.updateFollowLayout();
               } else if("P".equals(this.source)) {
                  BaseActivity basePage = ActivityStack.findActivityByClass(ProfileActivity.class);
                  if(basePage != null) {
                     ((ProfileActivity)basePage).profile.addCounterView();
                  }
               }
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      // super.finish sits outside the try, so the activity closes even when the write-back fails.
      super.finish();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      try {
         CallbackTask.getInstance();

         try {
            // The earlier instance is found before super.onCreate; its own finish runs first and
            // writes its count back.
            BaseActivity previous = ActivityStack.findActivityByClass(RelationListActivity.class);
            if(previous != null) {
               previous.finish();
            }
         } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
         }

         super.onCreate(savedInstanceState);
         this.setContentView(R.layout.activity_relation_list);
         this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
         this.toolbar = (Toolbar)this.findViewById(R.id.relationListToolbar);
         // Missing extras give 0 for the id, the load type and the count.
         this.profileId = this.getIntent().getExtras().getLong("PROFILE_ID");
         this.loadType = this.getIntent().getExtras().getInt("LOAD_TYPE");
         this.count = this.getIntent().getExtras().getInt("DATA");
         this.source = this.getIntent().getExtras().getString("source");
         this.updateTitle();
         this.setSupportActionBar(this.toolbar);
         if(this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
         }

         this.relationPresenter = new RelationListPresenter();
         this.relationPresenter.selectedIds = new ArrayList<>();
         app.story.DelegatingCallback callback = null;
         // Only source "S" passes the picker's pending callback to the presenter; every other
         // source passes null.
         if("S".equals(this.source)) {
            callback = PickerPage.pendingCallback;
         }

         this.relationPresenter.setup(this, this.profileId, this.loadType, callback);
         this.findViewById(R.id.action_toolbar_search_icon).setOnClickListener(new RelationClickListener(this, 0));
      } catch (Throwable e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      try {
         int itemId = item.getItemId();
         if(itemId == android.R.id.home) {
            // Calling this.finish makes home go through the count write-back before the superclass
            // is called.
            this.finish();
         }

         return super.onOptionsItemSelected(item);
      } catch (Throwable e) {
         CrashReporter.instance.reportSafely(e, true);
         return true;
      }
   }

   public final void updateTitle() {
      // For example, loadType 1 with count 12 gives the "following" string followed by " (12)"; an
      // unknown loadType gives just " (12)".
      String title = this.loadType == 0?AppUtils.getString(this, R.string.relation_friends):(this.loadType == 1?AppUtils.getString(this, R.string.relation_following):(this.loadType == 2?AppUtils.getString(this, R.string.relation_followers):""));
      StringBuilder builder = new StringBuilder(title);
      builder.append(" (");
      builder.append(this.count);
      builder.append(")");
      this.toolbar.setTitle(builder.toString());
   }

   public final void adjustCount(int adjustment) {
      // Positive adjustments are ignored. A count of 2 with an adjustment of -3 is clamped to 0
      // before the title is rebuilt.
      if(adjustment <= 0) {
         this.count += adjustment;
         if(this.count < 0) {
            this.count = 0;
         }

         this.updateTitle();
      }

   }
}
