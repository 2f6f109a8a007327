/*
 * Hosts the photo-editing tab: a grid of the user's photos backed by UpdateUserPhotosAdapter and a
 * Facebook photo section backed by FacebookPhotosListAdapter. onCreateView builds the adapter from
 * the cached user photos and starts async LOAD_FACEBOOK_PHOTOS and LOAD_PHOTOS calls. It also
 * wires Facebook login to a SAVE_FACEBOOK_PHOTOS call and may open the image picker at once. As
 * the remote executor, onPreExecute turns each action type and its arguments into a request URL,
 * and onPostExecute applies the JSON result to the grids and to UserData. Adding or removing a
 * Facebook photo refreshes that list and then reloads the user's photos.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.SettingsLoader;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.img.ImagePicker;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.PersonLink;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;
import com.mobile.eris.social.Facebook;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateUserPhotosFragment extends UpdateUserFragment implements IRemoteExecutor {

	UpdateUserPhotosAdapter updateUserPhotosAdapter = null;
	FacebookPhotosListAdapter facebookPhotosListAdapter;
	ImagePicker imagePicker;
	GridView userPhotosGrid;
	Facebook facebook;
	MainActivity mainActivity;
	/**
	 * The inflated root; onPostExecute finds the Facebook frame and grid through it.
	 */
	View viewGroup = null;
	/**
	 * The last photo array seen; it is overwritten both by each isPhotoApproved call and by a
	 * LOAD_PHOTOS result.
	 */
	FileData[] profilePhotos;

	public UpdateUserPhotosFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			viewGroup = inflater.inflate(R.layout.update_user_photos_fragment, container, false);
			mainActivity = ActivityUtil.getInstance().getMainActivity();

			updateUserPhotosAdapter = new UpdateUserPhotosAdapter(mainActivity, this, UserData.getInstance().getUser().getProfilePhotos());
			imagePicker = null;
			userPhotosGrid = (GridView) viewGroup.findViewById(R.id.gridViewUserPhotos);
			userPhotosGrid.setAdapter(updateUserPhotosAdapter);

			// This call and the LOAD_PHOTOS call below run asynchronously, and nothing here fixes
			// which result arrives first.
			mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_FACEBOOK_PHOTOS);

			facebook = new Facebook();
			facebook.initSocialMediaIntegration(updateUserActivity, false, viewGroup, new Facebook.FacebookData() {
				@Override
				public void onSuccess(String userEmail, String userFullname, String userPassword, String userBirthdate, String userGender, String userAbout, String resultJsonString) {
					try {
						// Passes the seven values in the order onPreExecute reads them for
						// SAVE_FACEBOOK_PHOTOS, ending with the result JSON as objects[6].
						ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCall(UpdateUserPhotosFragment.this, RemoteActionTypes.SAVE_FACEBOOK_PHOTOS, userEmail, userFullname, userPassword, userBirthdate, userGender, userAbout, resultJsonString);
						((Button)viewGroup.findViewById(R.id.facebook_fetch_photos)).setEnabled(true);
					} catch (Throwable t) {
						ExceptionHandler.getInstance().handle(t);
					}
				}
			});

			profilePhotos = null;
			// The grid first shows the cached photos; the LOAD_PHOTOS result later replaces them
			// through onPostExecute.
			loadUserPhotos();
			checkForNewPhotoUpload();
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
		return viewGroup;
	}

	/**
	 * Opens the picker unprompted only when the activity is found, the photos tab is active, and a
	 * loaded user has a null or empty photo list.
	 */
	private void checkForNewPhotoUpload(){
		try{
			boolean canUpload = false;
			final UpdateUserActivity updateUserActivity = getUpdateUserActivity();
			if(updateUserActivity != null){
				if(updateUserActivity.getActiveTabIndex() == SettingsLoader.photosTabIndex){
					if(UserData.getInstance().getUser() != null && (UserData.getInstance().getUser().getProfilePhotos() == null || UserData.getInstance().getUser().getProfilePhotos().length == 0))
						canUpload = true;
				}

				if(canUpload) {
					String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
					updateUserActivity.requestPermission(permissions, new BaseActivity.IPermissionRequest() {
						@Override
						public void onPermissionGranted() {
							try {
								// getImagePicker binds the picker to the adapter created in the
								// latest onCreateView.
								updateUserActivity.startActivityForResult(getImagePicker().getPickImageIntent(false, false, false, false), ActivityRequests.PICK_IMAGE_MULTIPLE);
							}catch (Throwable tt) {
								ExceptionHandler.getInstance().handle(tt);
							}
						}

						@Override
						public void onPermissionDenied() {
						}
					});
				}
			}
		}catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}

	/**
	 * Created lazily and bound to the adapter present at the first call. A later onCreateView
	 * builds a new adapter and clears this picker so it is rebuilt for that adapter.
	 */
	public ImagePicker getImagePicker() {
		if (imagePicker == null)
			imagePicker = new ImagePicker(updateUserPhotosAdapter);

		return imagePicker;
	}

	public UpdateUserPhotosAdapter getUpdateUserPhotosAdapter() {
		return updateUserPhotosAdapter;
	}

	/**
	 * Sends op "add" with the link id; onPreExecute writes these as opType and linkId.
	 */
	public void addFacebookPhotoToProfile(PersonLink personLink) {
		try {
			mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.ADD_REMOVE_FACEBOOK_PHOTO, "add", personLink.getId().toString());
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}

	public void removeFacebookPhoto(PersonLink personLink) {
		try {
			// Same action as adding, with op "remove".
			mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.ADD_REMOVE_FACEBOOK_PHOTO, "remove", personLink.getId().toString());
		} catch (Throwable t) {
			ExceptionHandler.getInstance().handle(t);
		}
	}

	public void loadUserPhotos() throws Exception {
		// albumId is passed as null, which the string concatenation in onPreExecute writes as
		// "albumId=null".
		mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.LOAD_PHOTOS, String.valueOf(UserData.getInstance().getUser().getId()), null);
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * Gives true if a matching entry has status "A", false if the id matches only other statuses,
	 * and null if nothing matches, the id is null or the user has no photos. With duplicate ids,
	 * any "A" entry returns true even after a pending match.
	 */
	public Boolean isPhotoApproved(Long id) {
		Boolean photoPending = false;
		Boolean result = null;
		// Reads the current list from UserData on every call rather than reusing the field.
		this.profilePhotos = UserData.getInstance().getUser().getProfilePhotos();
		if(profilePhotos != null && id != null){
			for(FileData fileData: profilePhotos){
				if(id.equals(fileData.getId())) {
					if ("A".equals(fileData.getStatus()))
						return true;
					photoPending = true;
				}
			}
		}

		if(photoPending){
			result = false;
		}

		return result;
	}

	@Override
	public String onPreExecute(MainActivity mainActivity, int actionType, Object... objects) throws Exception {
		// Builds the request URL for each action type; any other type gets null.
		if (actionType == RemoteActionTypes.LOAD_FACEBOOK_PHOTOS)
			return StringUtil.getString(R.string.server_photo_load_facebook_photos);

		if (actionType == RemoteActionTypes.ADD_REMOVE_FACEBOOK_PHOTO) {
			String url = StringUtil.getString(R.string.server_photo_add_remove_facebook_photo);
			url += "?opType=" + objects[0] + "&linkId=" + objects[1];
			return url;
		}

		if (actionType == RemoteActionTypes.LOAD_PHOTOS) {
			String url = StringUtil.getString(R.string.server_photo_loadphotos);
			url += "?profileId=" + objects[0] + "&albumId=" + objects[1] + "&photoType=P";
			return url;
		}

		if (actionType == RemoteActionTypes.SAVE_FACEBOOK_PHOTOS) {
			String url = StringUtil.getString(R.string.server_photo_savefacebookphotos);
			// objects[6] is the Facebook result JSON; it is URL-encoded only when non-empty,
			// otherwise it is appended unchanged.
			String photos = (String)objects[6];
			if(!StringUtil.isEmpty(photos))
				photos = URLEncoder.encode(photos, "UTF-8");
			// The location parameters are appended exactly as buildLocationParams returns them,
			// with no separator added here.
			url += "?email=" + encodeParam(objects[0]) + "&name=" + encodeParam(objects[1]) + "&password=" + encodeParam(objects[2]) + "&birthdate=" + encodeParam(objects[3]) + "&sex=" + encodeParam(objects[4]) + "&about=" + encodeParam(objects[5]) + "&photos=" + photos + "&loginType=" + "facebook" + "&site=" + StringUtil.getString(R.string.server_base_url) + "&lang=" + ApplicationExt.getLang() + ActivityUtil.getInstance().getMainActivity().getDelegator().getGeo().buildLocationParams();
			return url;
		}

		return null;
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before it is encoded.
	 */
	private static String encodeParam(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	public void onPostExecute(MainActivity mainActivity, int actionType, RemoteResult remoteResult) throws Exception {
		// Results that are not successful are ignored, and no view changes.
		if (remoteResult.isSuccessful()) {
			if (actionType == RemoteActionTypes.LOAD_FACEBOOK_PHOTOS || actionType == RemoteActionTypes.SAVE_FACEBOOK_PHOTOS) {
				PersonLink[] facebookPhotos = JSONToModel.getInstance().toPersonLinks(remoteResult.getJson());

				// The Facebook frame is shown only when at least one photo is parsed and is hidden
				// otherwise.
				if(facebookPhotos != null && facebookPhotos.length > 0) {
					viewGroup.findViewById(R.id.facebook_photos_frame).setVisibility(View.VISIBLE);
					GridView photoListView = (GridView) viewGroup.findViewById(R.id.grid_facebook_photos);
					facebookPhotosListAdapter = new FacebookPhotosListAdapter(mainActivity, this, facebookPhotos);
					photoListView.setAdapter(facebookPhotosListAdapter);
				}else{
					viewGroup.findViewById(R.id.facebook_photos_frame).setVisibility(View.GONE);
				}
			} else if (actionType == RemoteActionTypes.ADD_REMOVE_FACEBOOK_PHOTO) {
				PersonLink[] facebookPhotos = JSONToModel.getInstance().toPersonLinks(remoteResult.getJson());
				View facebookPhotosFrame = viewGroup.findViewById(R.id.facebook_photos_frame);
				if(facebookPhotos == null || facebookPhotos.length == 0)
					facebookPhotosFrame.setVisibility(View.GONE);
				// Relies on facebookPhotosListAdapter having been built by an earlier LOAD or SAVE
				// result that had photos.
				facebookPhotosListAdapter.setObjects(facebookPhotos);
				facebookPhotosListAdapter.notifyDataSetChanged();
				// Reloads the user's own photos so the grid reflects the added or removed Facebook
				// photo.
				loadUserPhotos();
			} else if (actionType == RemoteActionTypes.LOAD_PHOTOS) {
				profilePhotos = JSONToModel.getInstance().toFiles(remoteResult.getJson());
				// A null or empty result leaves UserData and the grid as they were.
				if(profilePhotos != null && profilePhotos.length > 0) {
					UserData.getInstance().getUser().setProfilePhotos(profilePhotos);
					UserData.getInstance().getUser().setPhotoCount(profilePhotos.length);
					// setObjects puts the add tile back at slot 0 ahead of the new photos.
					updateUserPhotosAdapter.setObjects(profilePhotos);
					updateUserPhotosAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
