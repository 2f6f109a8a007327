/*
 * Shows a grid of broadcast groups and lets the user change which groups it lists. onCreate turns
 * intent extras into searchParams and passes them to searchLoader.setupGroupGrid. The options menu
 * later refills the same map and calls setupGroupGrid again, while the details item opens a search
 * dialog prefilled from searchText. Server responses delivered to this handler are ignored.
 */
package com.mobile.eris.activity;

import app.chat.request.ResponseHandler;
import app.broadcast.ProfileListTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.android.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ServerResponse;

import java.util.HashMap;
import java.util.Locale;

/** 
 * Application activity for displaying group listing for broadcast chatting. 
 */
public class GroupListActivity extends BaseActivity implements ResponseHandler {
	
	public final ProfileListTask searchLoader = new ProfileListTask();
	/**
	 * Holds the search criteria. It is cleared before each new search, so keys from one search
	 * type never carry into the next.
	 */
	public final HashMap searchParams = new HashMap();
	public String searchText;
    
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try{
			
			this.setContentView(R.layout.activity_group_list);
			CallbackTask.getInstance();
			
			final Toolbar toolbar = (Toolbar) findViewById(R.id.groupListToolbar);
			super.setSupportActionBar(toolbar);
			
			final ActionBar actionBar = super.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
			}
			
			((FloatingActionButton) findViewById(R.id.group_creator_button)).setOnClickListener(new GroupClickListener(this, 0));
		}
		catch(final Throwable ex){
			CrashReporter.instance.reportSafely(ex, true);
			// If layout or toolbar setup fails, the search setup is skipped, since the views it
			// uses may be missing.
			return;
		}
		
		try {
			this.searchParams.clear();
			
			// Bundle.getLong returns 0 for an absent key, so a missing id fails the > 0 tests
			// below. Null extras throw here and are reported.
			final Long profileId = super.getIntent().getExtras().getLong("PROFILE_ID");
			final Long groupId = super.getIntent().getExtras().getLong("GROUP_ID");
			final boolean userGroups = "true".equals(super.getIntent().getExtras().getString("USER_GROUPS"));
			
			// The extras are checked in this order: MEMBER_GROUPS, USER_GROUPS, a positive
			// PROFILE_ID, then a positive GROUP_ID. For example, PROFILE_ID 42 with no flags gives
			// searchType "owner" and profileId "42". If none apply, the map stays empty.
			if("true".equals(super.getIntent().getExtras().getString("MEMBER_GROUPS"))){
				this.searchParams.put("searchType", "member_groups");
				this.searchParams.put("profileId", String.valueOf(profileId));
			}
			else if(userGroups){
				this.searchParams.put("searchType", "user_groups");
				this.searchParams.put("profileId", String.valueOf(profileId));
			}
			else if(profileId.intValue() > 0){
				this.searchParams.put("searchType", "owner");
				this.searchParams.put("profileId", String.valueOf(profileId));
			}
			else if(groupId.intValue() > 0){
				this.searchParams.put("searchType", "group");
				this.searchParams.put("groupId", String.valueOf(groupId));
			}
			
			this.searchLoader.setupGroupGrid(this, this.searchParams);
			
			// GroupClickListener actions 1, 2 and 3 tell it which header control was tapped.
			findViewById(R.id.broadcast_groups_mygroups)
				.setOnClickListener(new GroupClickListener(this, 1));
			
			findViewById(R.id.broadcast_group_search_all).setOnClickListener(
				new GroupClickListener(this, 2));
			
			findViewById(R.id.broadcast_group_title_wrapper)
				.setOnClickListener(new GroupClickListener(this, 3));
		} 
		catch (final Throwable ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		
		try {
			this.getMenuInflater().inflate(R.menu.broadcast_grouplist_menu, menu);
			
			// On API 28 (P) and above the menu also shows dividers between its groups.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				menu.setGroupDividerEnabled(true);
			}
			
			final String guysString = AppUtils.getString(this, R.string.broadcast_tabs_guys);
			final ApplicationExt application = ApplicationExt.getInstance();
			// The locale is filled lazily from the system default and kept on the application for
			// later calls.
			if (application.locale == null) {
				try {
					application.locale = Locale.getDefault();
				}
				catch (final Exception ex) {
					CrashReporter.instance.reportSafely(ex, true);
				}
			}
			final Locale locale = application.locale;
			// This title-cases the label with that locale, so "GUYS" becomes "G" + "uys" = "Guys".
			// An empty string throws at substring, and the titles and icons after it are skipped.
			final String guysTitle = guysString.substring(0, 1)
				.toUpperCase(locale) + guysString.substring(1).toLowerCase(locale);
			menu.findItem(R.id.broadcast_group_search_guys).setTitle(guysTitle);
			
			final String girlsString = AppUtils.getString(this, R.string.broadcast_tabs_girls);
			final String girlsTitle = girlsString.substring(0, 1)
				.toUpperCase(locale) + girlsString.substring(1).toLowerCase(locale);
			menu.findItem(R.id.broadcast_group_search_girls).setTitle(girlsTitle);
			
			ViewHelper.setMenuItemIcon(menu, R.id.broadcast_group_search_guys, R.drawable.icon_gender_male, 8, -1);
			ViewHelper.setMenuItemIcon(menu, R.id.broadcast_group_search_girls, R.drawable.icon_gender_female, 8, -1);
			ViewHelper.setMenuItemIcon(menu, R.id.broadcast_group_search_details, R.drawable.icon_search, 8, R.color.monsoon);
			ViewHelper.setMenuItemIcon(menu, R.id.broadcast_group_search_new, R.drawable.icon_story_time, 8, R.color.monsoon);
			
			// True is returned on success and on failure alike, so the menu shows even if
			// labelling stopped part way.
			return true;
		} 
		catch (final Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
		
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		
		try {
			if (item.getItemId() == android.R.id.home) {
				// Home finishes the activity, but the code below still runs.
				super.finish();
			}
		} 
		catch (final Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
			return true;
		}
		
		final HashMap params = this.searchParams;
		
		try {
			// The map is cleared for every item, including Home and the details item, so the
			// previous criteria are dropped before the switch.
			params.clear();
			
			switch (item.getItemId()) {
			case R.id.broadcast_group_search_new:
				// "new" needs no extra key, while the gender searches add "M" or "F".
				params.put("searchType", "new");
				this.searchLoader.setupGroupGrid(this, params);
				break;
			case R.id.broadcast_group_search_guys:
				params.put("searchType", "gender");
				params.put("gender", "M");
				this.searchLoader.setupGroupGrid(this, params);
				break;
			case R.id.broadcast_group_search_girls:
				params.put("searchType", "gender");
				params.put("gender", "F");
				this.searchLoader.setupGroupGrid(this, params);
				break;
			case R.id.broadcast_group_search_details:
				showSearchDialog();
				break;
			}
			return super.onOptionsItemSelected(item);
		} 
		catch (final Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
		
		return true;
	}
	
	@Override
	public final String onPreExecute(final MainActivity mainActivity, final int taskType, Object... parameter) {
		// Nothing is prepared before requests, and onPostExecute ignores responses.
		return null;
	}

	@Override
	public final void onPostExecute(final MainActivity mainActivity, final int taskType, final ServerResponse response) {
		;
	}
	
	public final void showSearchDialog() {
		
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialog);
			final View dialogView = super.getLayoutInflater().inflate(R.layout.broadcast_group_search_details, null);
			
			// Confirm runs MultiDialogConfirmListener with action 1 on the inflated view; cancel
			// uses DialogDismissListener 3.
			builder.setPositiveButton(AppUtils.getString(R.string.left_menu_search),
				new MultiDialogConfirmListener(this, dialogView, 1))
				.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DialogDismissListener(3));
			
			final EditText profileText = (EditText) dialogView.findViewById(R.id.broadcast_group_name_for_search);
			profileText.setText(this.searchText);
			builder.setView(dialogView);
			final Dialog searchDialog = builder.create();
			
			// Showing a dialog on a finishing activity can fail with a window token error, so it
			// is skipped.
			if (!this.isFinishing()) {
				searchDialog.show();
			}
		} 
		catch (final Throwable ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
}
