/*
 * Screen for creating or editing a broadcast group. onCreate takes the group from the "GROUP"
 * entry of the shared CallbackTask owner map, and bindGroup fills the name field, four setting
 * checkboxes and the photo. Each edit goes through saveGroupField, which checks the name and sends
 * request 99. onPreExecute builds the URL for save (99) or delete (100). onPostExecute either
 * replaces group with the server's parsed copy and refreshes the status texts, or closes the
 * screen after a delete. The group photo is picked through a FileUploader, which receives activity
 * results for request code 3.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.chat.image.FileUploader;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements ResponseHandler 
{
	public static final int DEFAULT_MODE = 0;
	
	public MainActivity mainActivity = null;
	public TextWithLabel groupNameField;
	public UserInfo group = null;
	/**
	 * Created once in bindGroup and reused on every later bind.
	 */
	public FileUploader uploader = null;
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 3 is passed to the uploader; other results are ignored here.
		if (requestCode == 3) 
		{
			try
			{
				uploader.handleActivityResult(requestCode, resultCode, data);  
			}
			catch (Exception e)
			{
				CrashReporter.instance.reportSafely(e, true);
			}
		}
	}	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        try
        {
        	setContentView(R.layout.activity_group);
        	mainActivity = (MainActivity)CallbackTask.getInstance().payload;
        	
        	// Create the toolbar
        	Toolbar myToolbar = (Toolbar) findViewById(R.id.groupToolbar);
        	myToolbar.setTitle(AppUtils.getString(R.string.broadcast_group_createnew));
        	setSupportActionBar(myToolbar);
        	
        	if (getSupportActionBar() != null) 
        	{
        	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        	   getSupportActionBar().setDisplayShowHomeEnabled(true);
        	}
        	
        	// If the map has no "GROUP" entry, group is null, and bindGroup switches to create
        	// mode.
        	HashMap<String, Object> owner = (HashMap<String, Object>) CallbackTask.getInstance().owner;
			UserInfo group = (UserInfo)owner.get("GROUP");
			bindGroup(group);
        	
        }
        catch (Throwable e)
        {
        	CrashReporter.instance.reportSafely(e, true);
        }
    }
	
	
	public final void bindGroup(UserInfo group)
	{
		// A new UserInfo has no user id. So updateStatusViews hides the delete button, and the
		// first successful save later shows the "created" toast.
		if (group == null) 
		{
			this.group = new UserInfo();
		}
		else 		
		{
			this.group = group;
		}
		
		updateStatusViews();		
		
		if (uploader == null)
		{
			uploader = new FileUploader(new GroupActivityCallbacks(this));
		}
		
		// The name field gets its own callback instance, while all four checkboxes share a second
		// one.
		GroupActivityCallbacks callback = new GroupActivityCallbacks(this);
		GroupActivityCallbacks checkBoxCallback = new GroupActivityCallbacks(this);

		// A name waiting for approval is shown instead of the approved one
		String pendingName = this.group.getPendingName();
		String groupName = AppUtils.isEmpty(pendingName) ? this.group.getName() : pendingName;
		
		groupNameField = (TextWithLabel)findViewById(R.id.broadcast_group_name);
		groupNameField.setValues(AppUtils.getString(R.string.broadcast_group_name), groupName).registerOnclickListener("text_name", callback);
		
		LabelWithCheckBox visibleOnLiveStream = (LabelWithCheckBox)findViewById(R.id.broadcast_group_visibleonlivestream);
		visibleOnLiveStream.bind("checkbox_broadcast_group_visibleonlivestream", AppUtils.getString(R.string.broadcast_group_visibleonlivestream), this.group.isVisibleOnLiveStream(), true);
		visibleOnLiveStream.setResultListener(checkBoxCallback);
		
		LabelWithCheckBox membersVisible = (LabelWithCheckBox)findViewById(R.id.broadcast_group_membersvisible);
		membersVisible.bind("checkbox_broadcast_group_membersvisible", AppUtils.getString(R.string.broadcast_group_membersvisible), this.group.isMembersVisible(), true);
		membersVisible.setResultListener(checkBoxCallback);
		
		LabelWithCheckBox membersCanBroadcast = (LabelWithCheckBox)findViewById(R.id.broadcast_group_memberscanbroadcast);
		membersCanBroadcast.bind("checkbox_broadcast_group_memberscanbroadcast", AppUtils.getString(R.string.broadcast_group_memberscanbroadcast), this.group.isMembersCanBroadcast(), true);
		membersCanBroadcast.setResultListener(checkBoxCallback);
		
		LabelWithCheckBox publicLiveStream = (LabelWithCheckBox)findViewById(R.id.broadcast_group_publiclivestream);
		publicLiveStream.bind("checkbox_broadcast_group_publiclivestream", AppUtils.getString(R.string.broadcast_group_publiclivestream), this.group.isPublicLiveStream(), true);
		publicLiveStream.setResultListener(checkBoxCallback);
		
		// Action 3 on the add-photo area starts the photo selection handled through the uploader.
		findViewById(R.id.broadcast_group_addphoto_layout).setOnClickListener(new ActivityActionClickListener(this, 3));
		
		loadGroupPhoto();
	}
	
	public final void loadGroupPhoto()
	{
		try
		{
			// A picture waiting for approval wins over the approved one, just as for the name.
			// Example URL: base + "/image?fileId=42&smallImage=true".
			Long pictureId = group.getPendingPictureId() != null ? group.getPendingPictureId() : group.getPictureId();
			if (pictureId != null) 
			{
				String downloadPictureUrl = AppHelper.getStoredBaseUrl() + "/image?fileId=" + pictureId + "&smallImage=true";
				ImageView groupImageView = (ImageView)findViewById(R.id.broadcast_group_photo);
				((ImageLoader) MainActivity.session.controller).loadImage(downloadPictureUrl, groupImageView);
				groupImageView.setVisibility(View.VISIBLE);
			} 
		}
		catch (Exception e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
	}
	
	public final void updateStatusViews()
	{
		AppCompatButton deleteButton = (AppCompatButton)findViewById(R.id.broadcast_group_delete);
		TextView nameStatusText = (TextView)findViewById(R.id.broadcast_group_name_status);
		TextView addPhotoStatusView = (TextView)findViewById(R.id.broadcast_group_addphoto_status);
		
		// Both status texts are first reset to the salmon "define" prompt, because this method
		// runs again after each save and must not keep an earlier state.
		nameStatusText.setTextColor(getResources().getColor(R.color.salmonColor));
		addPhotoStatusView.setTextColor(getResources().getColor(R.color.salmonColor));

		nameStatusText.setText(AppUtils.getString(R.string.broadcast_group_definename));
		addPhotoStatusView.setText(AppUtils.getString(R.string.broadcast_group_definephoto));

		// A group without a user id has not been saved yet, so it cannot be deleted.
		if (group == null || group.getUserId() == null)
    	{
    		deleteButton.setVisibility(View.GONE);
    	} 
    	else  
    	{
    		// A pending value shows "waiting approval" in the default colour. The green "approved"
    		// text appears only when nothing is pending and an approved value exists.
    		if (!AppUtils.isEmpty(group.getPendingName())) 
    		{
    			nameStatusText.setText(AppUtils.getString(R.string.broadcast_group_status_waitingapproval));
    		} 
    		else if(!AppUtils.isEmpty(group.getName()))
    		{
    			nameStatusText.setTextColor(getResources().getColor(R.color.emeraldColor));
    			nameStatusText.setText(AppUtils.getString(R.string.broadcast_group_status_approved));
    		}
    		
    		if (group.getPendingPictureId() != null)
    		{
    			addPhotoStatusView.setText(AppUtils.getString(R.string.broadcast_group_status_waitingapproval));
    		} 
    		else if(group.getPictureId() != null)
    		{
    			addPhotoStatusView.setTextColor(getResources().getColor(R.color.emeraldColor));
    			addPhotoStatusView.setText(AppUtils.getString(R.string.broadcast_group_status_approved));
    		}
    		
    		deleteButton.setVisibility(View.VISIBLE);
    		deleteButton.setOnClickListener(new GroupDeleteClickListener(this));
    		 
    	}
	}
	
	public final boolean validateNameField(String buttonSettingKey)
	{
		// The setting key is the text after the last underscore: "text_name" gives "name", and
		// "checkbox_broadcast_group_membersvisible" gives "membersvisible".
		String settingKey = buttonSettingKey.substring(buttonSettingKey.lastIndexOf("_") + 1);
		TextWithLabel groupName = (TextWithLabel)findViewById(R.id.broadcast_group_name);
		String groupNameText = null;
		if (groupName.getTextView().getText() != null) 
		{
			groupNameText = groupName.getTextView().getText().toString();
		}
		// The name itself can always be sent. Any other setting is refused with a toast while the
		// name field is empty, so a group cannot be created without a name.
		if ("name".equals(settingKey) || !AppUtils.isEmpty(groupNameText)) 
		{
			return true;
		}
		else 
		{
			showToast(R.string.broadcast_group_definename);
			return false;
		}
	}
	
	/**
	 * Returns whether the text was accepted unchanged. Example: a 60-character name is cut to its
	 * first 50 characters, written back into the field, announced with a toast and still sent, but
	 * the method returns false.
	 */
	public static boolean saveGroupField(GroupActivity c, String buttonSettingKey, String text)
	{
		if(!c.validateNameField(buttonSettingKey))
		{
			return false;
		}
		boolean accepted = false;
		String settingKey = null;
		try
		{
			settingKey = buttonSettingKey.substring(buttonSettingKey.lastIndexOf("_") + 1);
			
			// A too long name is shortened and saved, but the input is reported as not accepted
			if("name".equals(settingKey) && text != null && text.length() > 50)
			{
				text = text.substring(0, 50);
				c.groupNameField.getTextView().setText(text);

				c.showToast(AppUtils.getString(R.string.broadcast_group_useshortname));
			}
			else
			{
				accepted = true;
			}
		}
		catch (Throwable e)
		{
			CrashReporter.instance.reportSafely(e, true);
			// If the key or the text handling throws, the method returns true without sending
			// anything.
			return true;
		}
		// Request id 99 sends the key and value through onPreExecute and onPostExecute below.
		try
		{
			((ImageLoader) MainActivity.session.controller).sendRequest(c, 99, true, settingKey, text);
		}
		catch (Throwable e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
		return accepted;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = true;
		
		try
		{
			// Home finishes the screen, and the superclass handler still runs afterwards; ret is
			// the value it returns.
			switch (item.getItemId()) 
	        {
	        case android.R.id.home:
	        	super.finish();
	        	break;
	        }
			
			ret = super.onOptionsItemSelected(item);
		}
		catch (Throwable e)
		{
			CrashReporter.instance.reportSafely(e, true);
		}
		
		return ret;
	}
	
	@Override
	public final String onPreExecute(MainActivity c, int id, Object... params)
	{
		String url = null;
		if (id == 99)
		{
			final StringBuilder sb = new StringBuilder();
			// save address followed by the groupId parameter name
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_group_save, new Object[0], sb, "?groupId=");
			// Any "&" in the value becomes "^" so it cannot split the query. String.valueOf also
			// lets Boolean checkbox values through. Example: "...?groupId=7&name=name&value=Tom ^
			// Jerry".
			url = sb.append(group.getUserId()).append("&name=").append(params[0]).append("&value=").append(String.valueOf(params[1]).replace("&", "^")).toString();
		} 
		else if(id == 100)
		{
			// Without a saved id no delete URL is built, and the method returns null.
			if (group != null && group.getUserId() != null) 
			{
				final StringBuilder sb = new StringBuilder();
				androidx.datastore.preferences.protobuf.a_2.x(R.string.server_group_delete, new Object[0], sb, "?groupId=");
				sb.append(group.getUserId());
				url = sb.toString();
			}
		}
		return url;
	}

	@Override
	public final void onPostExecute(MainActivity c, int id, ServerResponse response) throws JSONException 
	{
		if (response != null && response.isSuccess()) 
		{
			if (id == 99) 
			{
				// Only a JSONObject in "data" updates the screen; any other result is ignored.
				Object result = response.getJson().get("data");
				if (result instanceof JSONObject) 
				{
					// The previous value is kept so the "created" toast appears only on the first
					// save of a new group.
					UserInfo oldValue = group;
					group = app.security.AppUtils.parseGroup((JSONObject) result);
					updateStatusViews();
				 
					if (oldValue == null || oldValue.getUserId() == null) 
					{
						showToast(AppUtils.getString(R.string.broadcast_group_status_created));
					}
				}
			} 
			else if(id == 100)
			{
				// A successful delete closes the screen. Failed responses of either kind are
				// ignored.
				super.finish();
			}
		}
	}
}
