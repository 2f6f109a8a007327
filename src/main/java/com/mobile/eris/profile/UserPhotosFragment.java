/*
 * Runs the photo tab of the user edit screen. It lists the account's photos in a grid, loads them
 * from the server, shows the avatar area or an avatar picker, and asks for camera and storage
 * permission. onCreateView fills the grid from the photos cached on the account and starts request
 * 11. onPostExecute then stores the parsed photos on the account, refreshes the grid and updates
 * the avatar view. onPreExecute builds the request URL for each operation code from string
 * resources and the passed params.
 */
package com.mobile.eris.profile;

import app.ui.ActionClickListener2;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;

import java.net.URLEncoder;

import org.json.JSONException;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.chat.image.FileUploader;
import app.storage.ImageLoader;
import app.ui.PhotoGridAdapter;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.LocationHelper;
import app.util.AppHelper;
import lombok.SneakyThrows;

public class UserPhotosFragment extends UpdateUserFragment
{
    /**
     * Passed to the FileUploader that getPhotoAdapter creates and caches. If getPhotoAdapter runs
     * before onCreateView sets this field, the cached uploader keeps a null grid adapter.
     */
    public PhotoGridAdapter gridAdapter = null;
    public View rootView = null;
    public FileUploader photoAdapter;
    public ProfilePhoto[] photos;
    /**
     * Taken in onCreateView from the payload of the CallbackTask singleton.
     */
    public MainActivity hostActivity;

    public static void showAvatarDialog(UserPhotosFragment fragment, ImageView target, String[] avatars)
    {
        try
        {
            String baseUrl = AppHelper.getImageBaseUrl();
            LayoutInflater layoutInflater = fragment.updateUserActivity.getLayoutInflater();
            Dialog dialog = null;
            View avatarList = layoutInflater.inflate(R.layout.photos_avatar_list, null);
            ScrollView scrollView = (ScrollView) avatarList.findViewById(R.id.photos_avatar_list_scroll);
            Point screenSize = AppUtils.getScreenSize(fragment.updateUserActivity);
            LinearLayout avatarLayout = (LinearLayout) avatarList.findViewById(R.id.photos_avatar_list_layout);
            // The scroll area is 80% of the screen height, for example a 1600 px screen gives 1280
            // px.
            int height = Math.round(screenSize.y * 0.8F);
            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.updateUserActivity, R.style.RoundedDialogAnySize);
            builder.setView(avatarList);
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new app.broadcast.DismissListener(0));

            // While the activity is finishing, no dialog is shown and dialog stays null. The
            // avatar views are still built and receive that null dialog.
            if (!fragment.updateUserActivity.isFinishing())
            {
                dialog = builder.create();
                dialog.show();
            }

            int size = AppUtils.dpToPx(fragment.updateUserActivity, 120);
            int margin = AppUtils.dpToPx(fragment.updateUserActivity, 8);

            for (String avatar : avatars)
            {
                ImageView avatarView = new ImageView(fragment.updateUserActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin * 2, margin, margin);
                avatarView.setLayoutParams(params);
                // The tag is the file name without folder or extension, for example
                // "img/av/cat.png" gives "cat". A path without a dot makes substring throw, which
                // ends the loop through the catch.
                avatarView.setTag(avatar.substring(avatar.lastIndexOf("/") + 1, avatar.lastIndexOf(".")));

                // relative avatar paths are completed with the base url
                if (!avatar.startsWith("http"))
                {
                    avatar = baseUrl + avatar;
                }

                ((ImageLoader) MainActivity.services.imageLoader).loadUrl(avatar, avatarView, "loadAsBitmap");
                // Tapping an avatar passes action 20 to ActionClickListener2, together with this
                // view, the dialog and the target image.
                avatarView.setOnClickListener(new ActionClickListener2(20, avatarView, dialog, target, false));
                avatarLayout.addView(avatarView);
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void requestPhotoPermissions()
    {
        try
        {
            UpdateUserActivity activity = getUpdateUserActivity();

            // Permission is asked only on tab 2, only while an account is signed in, and only
            // while it has no photos. The result goes to UpdateUserCallback.
            if ((activity != null) && (activity.activeTabIndex == 2) && (SessionState.DEFAULT.account != null) && (SessionState.DEFAULT.account.getChildren() == null || SessionState.DEFAULT.account.getChildren().length == 0))
            {
                activity.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new UpdateUserCallback(this, activity));
            }
        }
        catch (Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final FileUploader getPhotoAdapter()
    {
        // Created on first use and reused after that.
        if (photoAdapter == null)
        {
            photoAdapter = new FileUploader(this.gridAdapter, null);
        }

        return photoAdapter;
    }

    public final void updateAvatarView()
    {
        try
        {
            View avatarLayout = this.rootView.findViewById(R.id.photos_avatar_layout);
            Booking user = SessionState.DEFAULT.account;

            // When the account has photos, the avatar area is hidden. Otherwise the account image
            // is loaded, and a tap on the area goes to ProfileViewClickListener with code 3.
            if ((user.getChildren() != null && user.getChildren().length != 0))
            {
                avatarLayout.setVisibility(View.GONE);
            }
            else
            {
                ImageView avatarPhoto = (ImageView) this.rootView.findViewById(R.id.photos_avatar_photo);
                ((ImageLoader) MainActivity.services.imageLoader).loadObject(user, "mobileApp=true", avatarPhoto, "loadAsBitmap");
                avatarLayout.setOnClickListener(new ProfileViewClickListener(this, avatarPhoto, 3));
                avatarLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            this.rootView = inflator.inflate(R.layout.update_user_photos_fragment, container, false);
            this.hostActivity = (MainActivity) CallbackTask.getInstance().payload;
            SessionState state = SessionState.DEFAULT;
            // The grid starts with the photos cached on the account, which may be null, and is
            // refilled when request 11 returns.
            PhotoGridAdapter adapter = new PhotoGridAdapter(state.account.getChildren(), 1);
            adapter.host = this;
            adapter.activity = (UpdateUserActivity) ActivityStack.findActivityByClass(UpdateUserActivity.class);
            this.gridAdapter = adapter;

            GridView gridView = (GridView) this.rootView.findViewById(R.id.gridViewUserPhotos);
            gridView.setAdapter(gridAdapter);
            // photos stays null until request 11 succeeds. The request below passes the account id
            // and a null album id.
            this.photos = null;

            ((ImageLoader) MainActivity.services.imageLoader).executeRequest(this, 11, true, String.valueOf(state.account.getId()), null);

            this.requestPhotoPermissions();
        }
        catch (Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

        return this.rootView;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int operation, ServerResponse response) throws JSONException
    {
        // Failed responses are ignored for every operation.
        if (!response.isSuccessful())
        {
            return;
        }

        if (operation == 11)
        {
            this.photos = app.security.AppUtils.parseProfileFiles(response.getJson());

            // A null result leaves the cached photos and level untouched, but the avatar
            // view is still refreshed below.
            if (this.photos != null)
            {
                SessionState.DEFAULT.account.setChildren(this.photos);
                // The level is set to the photo count, for example 3 photos give level 3.
                SessionState.DEFAULT.account.setLevel(photos.length);
                this.gridAdapter.setParams(this.photos);
                this.gridAdapter.notifyDataSetChanged();
            }

            updateAvatarView();
        }
        else if (operation == 140)
        {
            // Expects the reply's data to be a comma-separated list of avatar paths. The first
            // request argument must be the AsyncCallback that receives the split array.
            String images = response.getJson().getString("data");
            AsyncCallback callback = (AsyncCallback) response.getArgs()[0];
            callback.onSuccesfull(images.split(","));
        }
    }

    @Override
    @SneakyThrows
    public final String onPreExecute(MainActivity activity, int operation, Object... params)
    {
        if (operation == 55)
        {
            return AppUtils.getString(R.string.server_photo_load_facebook_photos);
        }
        else if (operation == 56)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils.getString(R.string.server_photo_add_remove_facebook_photo));
            // These params are appended without URL encoding.
            builder.append("?opType=").append(params[0]);
            builder.append("&linkId=").append(params[1]);
            return builder.toString();
        }
        else if (operation == 11)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils.getString(R.string.server_photo_loadphotos));
            // params[0] is the profile id and params[1] the album id. A null album id is written
            // as the text null.
            builder.append("?profileId=").append(params[0]);
            builder.append("&albumId=").append(params[1]);
            builder.append("&photoType=P");

            return builder.toString();
        }
        else if (operation == 140)
        {
            return AppUtils.getString(R.string.server_photo_loadavatars);
        }
        else if (operation == 71)
        {
            try {
            StringBuilder loadPhotoUrl = new StringBuilder();
            loadPhotoUrl.append(AppUtils.getString(R.string.server_photo_savefacebookphotos));
            // Each field is URL-encoded as UTF-8. String.valueOf turns a null param into the text
            // null before encoding.
            loadPhotoUrl.append("?email=").append(URLEncoder.encode(String.valueOf(params[0]), "UTF-8"));
            loadPhotoUrl.append("&name=").append(URLEncoder.encode(String.valueOf(params[1]), "UTF-8"));
            loadPhotoUrl.append("&password=").append(URLEncoder.encode(String.valueOf(params[2]), "UTF-8"));
            loadPhotoUrl.append("&birthdate=").append(URLEncoder.encode(String.valueOf(params[3]), "UTF-8"));
            loadPhotoUrl.append("&sex=").append(URLEncoder.encode(String.valueOf(params[4]), "UTF-8"));
            loadPhotoUrl.append("&about=").append(URLEncoder.encode(String.valueOf(params[5]), "UTF-8"));

            String facebookPhotos = (String) params[6];
            // Encode photos in case photo url also params with special char like ? & ,
            if (!AppUtils.isNullOrEmpty(facebookPhotos))
                facebookPhotos = URLEncoder.encode(facebookPhotos, "UTF-8");

            loadPhotoUrl.append("&photos=").append(facebookPhotos);
            loadPhotoUrl.append("&loginType=").append("facebook");
            loadPhotoUrl.append("&site=").append(AppUtils.getString(R.string.server_base_url));
            loadPhotoUrl.append("&lang=").append(ApplicationExt.getInstance().language);

            loadPhotoUrl.append(((LocationHelper) MainActivity.services.locationHelper).buildLocationParams());

            return loadPhotoUrl.toString();
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this catch is not expected
                // to run. It rethrows as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        // Any other operation code gets no URL.
        return null;
    }
}
