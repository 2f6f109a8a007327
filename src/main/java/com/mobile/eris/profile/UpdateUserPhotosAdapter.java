/*
 * Drives the grid of the user's own photos, with a fixed "add photo" tile at position 0 followed
 * by each photo the fragment supplies. setObjects shifts the given array right by one and puts -1L
 * in slot 0, so getView treats position 0 as the add tile and every later position as a FileData.
 * Tapping the add tile requests storage and camera permissions and then starts the fragment's
 * image picker through UpdateUserActivity, while tapping a photo opens PhotoActivity full screen.
 * Approval labels come from the fragment's isPhotoApproved, and the profile badge shows when a
 * photo's id equals the current user's profile photo id.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.FileData;
import com.mobile.eris.model.Person;

public class UpdateUserPhotosAdapter extends ListAdapter {

    UpdateUserPhotosFragment updateUserPhotosFragment;
    UpdateUserActivity updateUserActivity;

    public UpdateUserPhotosAdapter(MainActivity mainActivity, UpdateUserPhotosFragment updateUserPhotosFragment, Object[] objects) {
        super(mainActivity, objects);
        this.updateUserPhotosFragment = updateUserPhotosFragment;
        // Looked up once at construction, so both click handlers start activities on whichever
        // UpdateUserActivity was on the stack at that moment.
        updateUserActivity = (UpdateUserActivity) ActivityStateManager.getInstance().getActivityFromStack(UpdateUserActivity.class);
    }

    @Override
    public void setObjects(Object[] objects) {
        // first slot is the "add photo" placeholder
        int objectLength = objects != null ? objects.length + 1 : 1;
        // One extra slot for the add tile: 3 photos give an array of 4, and a null input gives an
        // array of 1 holding only the placeholder.
        Object[] objs = new Object[objectLength];
        // Only a marker; getView decides by position, never by this value.
        objs[0] = -1L;
        // The photo at adapter position p is objects[p - 1].
        for(int i = 1; i < objs.length; i++)
            objs[i] = objects[i - 1];
        this.objects = objs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates and sizes a fresh item.
        View view = inflater.inflate(R.layout.user_photo_item, null);
        final ImageView userPhoto = (ImageView)view.findViewById(R.id.user_photo);
        TextView photoStatus = (TextView)view.findViewById(R.id.photo_status);
        ImageView imageUseAsProfilePhoto = (ImageView)view.findViewById(R.id.user_photo_make_profile);
        // Hidden by default and made visible only for the photo that is the current profile photo.
        imageUseAsProfilePhoto.setVisibility(View.GONE);

        try{
            int padding = ScreenUtil.getPixel(userPhoto.getContext(), 10);
            Point screenSize = ScreenUtil.getScreenSize(userPhoto.getContext());
            // Lays tiles out two per row: for a screen width of 1080 and a padding of 30, each
            // photo is 1080 / 2 - 30 = 510 pixels square.
            int imageSize = screenSize.x / 2 - padding;
            userPhoto.getLayoutParams().width = imageSize;
            userPhoto.getLayoutParams().height = imageSize;

            // The grid cell is the tile plus one padding, 540 pixels square for the numbers above.
            int total = padding + imageSize;
            view.setLayoutParams(new AbsListView.LayoutParams(total, total));

            photoStatus.getLayoutParams().width = imageSize;

            if(position == 0){
                userPhoto.setImageResource(R.drawable.icon_add_photo);

                // Insets the add icon by 30% of the tile on every side: a 510 tile gives
                // round(153.0) = 153 pixels.
                final double add_userphoto_padding_multiplier = 0.3;
                double imageSizeDouble = imageSize;
                double paddingDouble = imageSizeDouble * add_userphoto_padding_multiplier;
                int paddingInt = (int)Math.round(paddingDouble);
                userPhoto.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);

                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
                            // Permissions are requested through the current activity, but the
                            // picker is started on the UpdateUserActivity captured in the
                            // constructor.
                            ActivityStateManager.getInstance().getCurrentActivity().requestPermission(permissions, new BaseActivity.IPermissionRequest() {
                                @Override
                                public void onPermissionGranted() {
                                    try {
                                        // The picker is fetched through the activity's fragment,
                                        // and its result comes back to that activity under
                                        // PICK_IMAGE_MULTIPLE.
                                        updateUserActivity.startActivityForResult(updateUserActivity.getUpdateUserPhotosFragment().getImagePicker().getPickImageIntent(false, false, false, false), ActivityRequests.PICK_IMAGE_MULTIPLE);
                                    }catch (Throwable tt) {
                                        ExceptionHandler.getInstance().handle(tt);
                                    }
                                }

                                @Override
                                public void onPermissionDenied() {
                                }
                            });
                        }catch (Throwable tt){
                            ExceptionHandler.getInstance().handle(tt);
                        }
                    }
                });

                photoStatus.setVisibility(View.GONE);
            }else{
                photoStatus.setVisibility(View.VISIBLE);
                // The cast relies on setObjects having put a FileData in every slot after 0.
                final FileData fileData = (FileData)getItem(position);
                Boolean isPhotoApproved = updateUserPhotosFragment.isPhotoApproved(fileData.getId());
                // Built only to pass to downloadImage: it copies the current user's id, avatar and
                // sex and carries this photo's id in the profile-photo field.
                Person person = new Person();
                person.setId(UserData.getInstance().getUser().getId());
                person.setAvatarId(UserData.getInstance().getUser().getAvatarId());
                person.setSex(UserData.getInstance().getUser().getSex());
                person.setProfilePhotoId(fileData.getId());
                if(fileData.getId().equals(UserData.getInstance().getUser().getProfilePhotoId()))
                    imageUseAsProfilePhoto.setVisibility(View.VISIBLE);

                mainActivity.getDelegator().getClient().downloadImage(person, "smallImage=true", userPhoto);
                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, PhotoActivity.class);
                        intent.putExtra("actionType", GlobalParams.ACTION_SHOW_PHOTOS_FULLSCREEN);
                        intent.putExtra("currentPhoto", fileData.getId());
                        // The current user is stored under GlobalParams.PERSON just before the
                        // full-screen intent is started.
                        ActivityUtil.getInstance().getGlobalParams().put(GlobalParams.PERSON, UserData.getInstance().getUser());
                        updateUserActivity.startActivityForResult(intent, ActivityRequests.FULLSCREEN_PHOTO_REQUESTCODE);

                    }
                });

                // Null means the id was not found in the user's photo list, so the label keeps its
                // layout text and background.
                if(isPhotoApproved != null){
                    if(isPhotoApproved){
                        photoStatus.setText(StringUtil.getString(R.string.photo_approved));
                        photoStatus.setBackgroundColor(mainActivity.getResources().getColor(R.color.material_colorPrimaryStart));
                    }else{
                        photoStatus.setText(StringUtil.getString(R.string.photo_waiting_approve));
                        photoStatus.setBackgroundColor(mainActivity.getResources().getColor(R.color.primary_darker));
                    }
                }
            }
        }catch (Throwable t) {
            // Any failure is handed to the handler, and the view is still returned, possibly only
            // partly set up.
            ExceptionHandler.getInstance().handle(t);
        }

        return view;
    }
}
