/*
 * Builds the user settings screen inside the main activity and wires each entry to the screen that
 * edits it. loadSettings inflates the settings layout, swaps it in as the main activity's content
 * and fills seven labels with localized strings. It then attaches click listeners: six start the
 * user update screen with a tab index extra, and the seventh starts the search settings screen.
 * The remote callbacks do nothing, and any failure during setup goes to the shared exception
 * handler.
 */
package com.mobile.eris.common;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class SettingsLoader implements IRemoteExecutor {

	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	static SettingsLoader settingsLoader = new SettingsLoader();

	public static SettingsLoader getInstance() {
		return settingsLoader;
	}


	/**
	 * Tab positions sent as the "activeTabIndex" extra (account 0, profile 1, photos 2, filter 3,
	 * privacy 4, notifications 5). They are static and not final, and each listener reads the
	 * value when clicked, so a change made after loadSettings still takes effect.
	 */
	public static int photosTabIndex = 2;
	public static int accountTabIndex = 0;
    public static int profileTabIndex = 1;
	public static int filterTabIndex = 3;
    public static int privacyTabIndex = 4;
    public static int notificationsTabIndex = 5;

	/**
	 * Every Throwable is caught below, so callers never see the declared exception. A null main
	 * activity fails on the next call and ends up in the handler.
	 */
	public void loadSettings() throws Exception {
		try {

			final MainActivity mainActivity = ActivityUtil.getInstance().getMainActivity();
			View view = mainActivity.getViewFromLayout(R.layout.user_settings, null);
			// The view is placed as content with the settings menu title before the labels are
			// looked up in it.
			mainActivity.replaceContentView(view,R.string.left_menu_settings);


            TextView accountText = (TextView)view.findViewById(R.id.user_settings_edit_account);
            TextView profileText = (TextView)view.findViewById(R.id.user_settings_edit_profile);
            TextView photosText = (TextView)view.findViewById(R.id.user_settings_myphotos);
            TextView filterText = (TextView)view.findViewById(R.id.user_settings_message_filter);
            TextView privacyText = (TextView)view.findViewById(R.id.user_settings_privacy);
            TextView notificationsText = (TextView)view.findViewById(R.id.user_settings_notifications);
            TextView searchSettingsText = (TextView)view.findViewById(R.id.user_settings_search_settings);

			accountText.setText(StringUtil.getString(R.string.user_settings_edit_account));
            profileText.setText(StringUtil.getString(R.string.user_settings_edit_profile));
            photosText.setText(StringUtil.getString(R.string.user_settings_myphotos));
            filterText.setText(StringUtil.getString(R.string.user_settings_message_filter));
            privacyText.setText(StringUtil.getString(R.string.user_settings_privacy));
            notificationsText.setText(StringUtil.getString(R.string.user_settings_notifications));
            searchSettingsText.setText(StringUtil.getString(R.string.user_settings_search_settings));


            // One intent is shared by the six tab listeners. Each click overwrites
            // "activeTabIndex" before starting, so the last put wins: tapping profile after
            // account sends 1, not 0.
            final Intent updateUserIntent = new Intent(mainActivity, UpdateUserActivity.class);

            accountText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateUserIntent.putExtra("activeTabIndex", accountTabIndex);
                    mainActivity.startActivity(updateUserIntent);
                }
            });

            profileText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateUserIntent.putExtra("activeTabIndex", profileTabIndex);
                    mainActivity.startActivity(updateUserIntent);
                }
            });

            photosText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateUserIntent.putExtra("activeTabIndex", photosTabIndex);
                    mainActivity.startActivity(updateUserIntent);
                }
            });

            filterText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateUserIntent.putExtra("activeTabIndex", filterTabIndex);
                    mainActivity.startActivity(updateUserIntent);
                }
            });

            privacyText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                updateUserIntent.putExtra("activeTabIndex", privacyTabIndex);
                mainActivity.startActivity(updateUserIntent);
            }
		});

            notificationsText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateUserIntent.putExtra("activeTabIndex", notificationsTabIndex);
                    mainActivity.startActivity(updateUserIntent);
                }
            });

            // Unlike the tab entries, this builds a fresh intent on each click, always with
            // searchType "search".
            searchSettingsText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, SearchSettingsActivity.class);
                    intent.putExtra("searchType", "search");
                    mainActivity.startActivity(intent);
                }
            });

		} catch (Throwable t) {
			// Listeners attached before a failure stay attached. For example, if a label id is
			// missing from the layout, the labels set earlier keep working.
			ExceptionHandler.getInstance().handle(t);
		}
	}

	/**
	 * Returns null and starts no request. onPostExecute ignores any result, so this class's remote
	 * callbacks are inert.
	 */
	@Override
	public String onPreExecute(MainActivity mainActivity,int requestCode, Object... params)
			throws Exception {
		return null;
	}

	@Override
	public void onPostExecute(MainActivity mainActivity,int requestCode, RemoteResult remoteResult)
			throws Exception {

	}
}
