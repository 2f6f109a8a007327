/*
 * Lists the members or join requests of one group. The caller must put the group in the shared map
 * under "GROUP" and set the LOAD_TYPE extra before starting this screen. Those two values set the
 * toolbar title and go to memberLoader.initGrid along with loadParams. The menu opens a name
 * search dialog prefilled from searchText.
 */
package com.mobile.eris.activity;

import app.chat.request.ResponseHandler;
import app.broadcast.GroupLoadTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserInfo;

import java.util.HashMap;

/** 
 * Application activity for listing the members or join requests of a group. 
 */
public class GroupMembersActivity extends BaseActivity implements ResponseHandler {
	
	public GroupLoadTask memberLoader;
	public final HashMap loadParams = new HashMap();
	public Toolbar toolbar;
	public UserInfo group;
	public String searchText;
	public String loadType;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			this.setContentView(R.layout.activity_group_members);
			CallbackTask.getInstance();
			
			this.toolbar = (Toolbar) findViewById(R.id.groupMembersToolbar);
			
			this.loadType = super.getIntent().getExtras().getString("LOAD_TYPE");
			// For "R" or "M", a missing group makes updateTitleCount throw, and the rest of setup
			// is skipped.
			this.group = (UserInfo) ((HashMap) CallbackTask.getInstance().sharedObjects).get("GROUP");
			
			// This must run after the toolbar is found, since setTitleWithCount writes to it.
			this.updateTitleCount();
			
			super.setSupportActionBar(this.toolbar);
			final ActionBar actionBar = super.getSupportActionBar();
			
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
			
			// The loader is built with 0 and no scroll listener before initGrid reads the stored
			// group, type and params.
			this.memberLoader = new GroupLoadTask(0);
			this.memberLoader.scrollListener = null;
			this.memberLoader.initGrid(this, this.group, this.loadType, this.loadParams);
		} 
		catch (final Throwable error) {
			CrashReporter.instance.reportSafely(error, true);
		}
	}
	
	@Override
	public final String onPreExecute(final MainActivity mainActivity, final int taskType, final Object... parameter) {
		final String message = null;
		return message;
	}

	@Override
	public final void onPostExecute(final MainActivity mainActivity, final int taskType, final ServerResponse response) {
		;
	}
	
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.group_memberlist_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		
		try {
			if (item.getItemId() == android.R.id.home) {
				super.finish();
			}
			
			if(item.getItemId() == R.id.group_memberlist_search_details) {
				showSearchDialog();
			}
			return super.onOptionsItemSelected(item);
		} 
		catch (final Exception ex) {
			CrashReporter.instance.reportSafely(ex, true);
			return true;
		}
	}
	
	public final void showSearchDialog() {
		
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialog);
			final View dialogView = getLayoutInflater().inflate(R.layout.group_memberlist_search_details, null);
			
			// Confirm uses MultiDialogConfirmListener action 2; cancel uses DialogDismissListener
			// 4.
			builder.setPositiveButton(AppUtils.getString(R.string.left_menu_search),
					new MultiDialogConfirmListener(this, dialogView, 2))
					.setNegativeButton(AppUtils.getString(R.string.general_cancel), 
							new DialogDismissListener(4));
			
			final EditText profileText = (EditText) dialogView.findViewById(R.id.group_member_name_for_search);
			profileText.setText(this.searchText);
			builder.setView(dialogView);
			final Dialog searchDialog = builder.create();
			
			// The dialog is skipped on a finishing activity, where showing it can fail.
			if (!this.isFinishing()) {
				searchDialog.show();
			}
		} 
		catch (final Throwable ex) {
			CrashReporter.instance.reportSafely(ex, true);
		}
	}
	
	/**
	 * For "R" the count is the group's request count, for "M" its member count. Any other load type keeps 0 and
	 * leaves the title unchanged.
	 */
	public final void updateTitleCount(){
		
		int count = 0;
		
		if("R".equals(this.loadType)){
			count = this.group.getRequestCount();
		}
		else if("M".equals(this.loadType)){
			count = this.group.getMemberCount();
		}
		setTitleWithCount(count);
	}
	
	/**
	 * For example, type "R" with count 3 gives the requests label followed by " (3)"; other types
	 * leave the title as it is.
	 */
	public final void setTitleWithCount(final int count){

		if("R".equals(this.loadType)){
			this.toolbar.setTitle(AppUtils.getString(R.string.broadcast_group_requests) + " (" + count + ")");
		}
		else if("M".equals(this.loadType)){
			this.toolbar.setTitle(AppUtils.getString(R.string.broadcast_group_members) + " (" + count + ")");
		}
	}
}
