/*
 * Grid adapter with two layouts chosen by mode. Mode 0 shows media files by path: each existing
 * file gets a preview view built by the host, cast to MediaViewHolder, plus a select button wired
 * to ClickDispatcher. Any other mode shows the account's own photos, with an add-photo cell first
 * that setItems inserts, photo sizes taken from the screen width and an approved or pending badge
 * read from the session account. Callers must set activity before the first getView, because it
 * creates the inflater, and must set host to the type the mode casts it to.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.BaseItemAdapter;
import app.base2.PrefsManager;
import app.base2.SessionState;
import app.broadcast.EffectsHelper;
import app.call.CacheFileManager;
import app.call.ClickDispatcher;
import app.call.MediaViewHolder;
import app.chat.image.FilterDialog;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.User;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.profile.ProfileViewClickListener;
import com.mobile.eris.profile.ProfileViewClickListener2;
import com.mobile.eris.profile.UserPhotosFragment;

import java.io.File;

public final class PhotoGridAdapter extends BaseItemAdapter {

    public final int mode;
    public Object host;
    public BaseActivity activity;

    public PhotoGridAdapter(Object[] args, int mode) {
        super(args);
        this.mode = mode;
    }
    @Override
    public void refresh(Object[] args) {
        super.refresh(args);
        // Mode 1 also refreshes the host's avatar after the base refresh, so host must already be
        // a UserPhotosFragment.
        if (mode == 1) {
            ((UserPhotosFragment) host).updateAvatarView();
        }
    }
    @Override
    public void setItems(Object[] args) {
        switch (this.mode) {
            case 1:
                // The first cell is reserved for the "add photo" entry
                int newLen = 1;
                // Example: three photos become [-1L, p0, p1, p2], and null args give just [-1L],
                // so the add cell always exists. Mode 1 assigns items directly and returns, so
                // super.setItems is never called for it.
                if (args != null) {
                    newLen = args.length + 1;
                }
                Object[] newArgs = new Object[newLen];
                newArgs[0] = -1L;
                int srcIdx = 0;
                for (int dstIdx = 1; dstIdx < newLen; dstIdx++) {
                    newArgs[dstIdx] = args[srcIdx++];
                }
                items = newArgs;
                return;
            default:
                break;
        }
        super.setItems(args);
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) inflater = LayoutInflater.from(activity);
        switch (this.mode) {
            case 0:
                ButtonHolder buttonHolder;
                View result2 = convertView;
                try {
                    // Recycled cells keep their ButtonHolder in the view tag. The preview
                    // container is emptied on every bind, so a reused cell never shows the
                    // previous file's preview.
                    if (result2 == null) {
                        result2 = inflater.inflate(R.layout.media_selection_grid_item, null);
                        buttonHolder = new ButtonHolder();
                        buttonHolder.container = result2.findViewById(R.id.media_selection_preview_layout);
                        buttonHolder.button = result2.findViewById(R.id.media_selection_select_button);
                        result2.setTag(buttonHolder);
                    } else {
                        buttonHolder = (ButtonHolder) result2.getTag();
                    }
                    buttonHolder.container.removeAllViews();
                    String path2 = (String) getItem(position);
                    File file = new File(path2);
                    // A missing file leaves the cell empty, but the cell is still returned.
                    if (file.exists()) {
                        // The file name up to its first dot is parsed as a long id, so 1234.jpg
                        // gives 1234. A non-numeric name throws, the error is reported, and the
                        // cell is returned without a preview.
                        String name2 = file.getName();
                        String substring = name2;
                        if (name2.indexOf(".") != -1) {
                            substring = name2.substring(0, name2.indexOf("."));
                        }
                        // The preview is loaded from the path with .jpg replaced by the cache
                        // media extension. That same path is handed to the button's click
                        // listener.
                        String path3 = path2.replaceAll(".jpg", CacheFileManager.mediaExtension);
                        View cameraLayout = ((MediaViewHolder) host).createCameraView(SessionState.DEFAULT.account.getUserId(), Long.parseLong(substring), CacheFileManager.loadPreview(path3));
                        buttonHolder.container.addView(cameraLayout);
                        buttonHolder.button.setTag(file);
                        buttonHolder.button.setOnClickListener(new ClickDispatcher(this, path3, 10));
                    }
                    return result2;
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return result2;
                }
        }
        Context ctx = activity;
        View result = inflater.inflate(R.layout.user_photo_item, null);
        ImageView ivPhoto = result.findViewById(R.id.user_photo);
        LabelWithCheckBox labelWithCheckBox = result.findViewById(R.id.user_photo_apply_filter);
        TextView tvPhotoStatus = result.findViewById(R.id.photo_status);
        ImageView ivMakeProfile = result.findViewById(R.id.user_photo_make_profile);
        ivMakeProfile.setVisibility(View.GONE);
        try {
            // Every other mode inflates a fresh item on each call and sizes it from the screen.
            // For a 1080 px wide screen where 10dp is 30 px: width = 540 - 30 = 510, photo height
            // = round(510 × 1.2) = 612, and the item height adds round(30 × 2.5) = 75, giving 687.
            int externalPadding = AppUtils.dpToPx(ivPhoto.getContext(), 10);
            int width = AppUtils.getScreenSize(ivPhoto.getContext()).x / 2 - externalPadding;
            int height = Math.round((float) width * 1.2f);
            ivPhoto.getLayoutParams().width = width;
            ivPhoto.getLayoutParams().height = height;
            ivPhoto.setLayoutParams(ivPhoto.getLayoutParams());
            height += (int) Math.round((double) externalPadding * 2.5d);
            result.setLayoutParams(new AbsListView.LayoutParams(width, height));
            tvPhotoStatus.getLayoutParams().width = width;
            // Position 0 holds the -1L placeholder from setItems. It becomes a square add-photo
            // button padded by 30% of the width (153 px for 510) and carries the beauty filter
            // checkbox. The checkbox state is read from prefs and mirrored into
            // FilterDialog.sDialogOpen.
            if (position == 0) {
                ivPhoto.setImageResource(R.drawable.icon_add_photo);
                ivPhoto.getLayoutParams().height = ivPhoto.getLayoutParams().width;
                ivPhoto.setLayoutParams(ivPhoto.getLayoutParams());
                int photoPadding = (int) Math.round((double) width * 0.3d);
                ivPhoto.setPadding(photoPadding, photoPadding, photoPadding, photoPadding);
                labelWithCheckBox.setVisibility(View.VISIBLE);
                FilterDialog.sDialogOpen = PrefsManager.getInstance().isBeautyFilterEnabled();
                labelWithCheckBox.bind("checkbox_beauty", AppUtils.getString(R.string.broadcast_beauty_filter), FilterDialog.sDialogOpen, true);
                labelWithCheckBox.setResultListener(new EffectsHelper(11));
                labelWithCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                ivPhoto.setOnClickListener(new ProfileViewClickListener2(this, 5));
                tvPhotoStatus.setVisibility(View.GONE);
            } else {
                labelWithCheckBox.setVisibility(View.GONE);
                tvPhotoStatus.setVisibility(View.VISIBLE);
                ProfilePhoto selectedPhoto = (ProfilePhoto) getItem(position);
                UserPhotosFragment photosFragment = (UserPhotosFragment) host;
                Long photoId = selectedPhoto.getId();
                // The fragment's photo list is refreshed from the session account on each bind,
                // before the status lookup.
                photosFragment.photos = SessionState.DEFAULT.account.getPhotos();
                boolean containsKey = false;
                boolean apv = false;
                // The first matching id with status A marks the photo approved and stops the scan.
                // A match with any other status marks it pending, unless a later match has status
                // A. No match, no photo list or no id leaves the state null, and the status text
                // is then left as inflated.
                if (photosFragment.photos == null || photoId == null) {
                    apv = false;
                } else {
                    for (ProfilePhoto p2 : photosFragment.photos) {
                        if (photoId.equals(p2.getId())) {
                            if ("A".equals(p2.getStatus())) {
                                containsKey = true;
                                break;
                            }
                            apv = true;
                        }
                    }
                }
                Boolean photoApproved;
                if (containsKey) {
                    photoApproved = true;
                } else if (apv) {
                    photoApproved = false;
                } else {
                    photoApproved = null;
                }
                // A User is built from the account plus this photo's id, since loadUserPhoto takes
                // a user rather than a photo.
                User photoUser = new User();
                photoUser.setId(SessionState.DEFAULT.account.getUserId());
                photoUser.setUserName(SessionState.DEFAULT.account.getUserName());
                photoUser.setGender(SessionState.DEFAULT.account.getGender());
                photoUser.setPhotoId(selectedPhoto.getId());
                // The make-profile marker, hidden above, is shown only for the account's current
                // profile photo.
                if (selectedPhoto.getId().equals(SessionState.DEFAULT.account.getProfilePhotoId())) {
                    ivMakeProfile.setVisibility(View.VISIBLE);
                }
                ((ImageLoader) MainActivity.services.imageLoader).loadUserPhoto(photoUser, "mobileApp=true", ivPhoto);
                ivPhoto.setOnClickListener(new ProfileViewClickListener(this, selectedPhoto, 2));
                if (photoApproved != null) {
                    if (photoApproved) {
                        tvPhotoStatus.setText(AppUtils.getString(R.string.photo_approved));
                        tvPhotoStatus.setBackground(ctx.getDrawable(R.drawable.rounded_corners_nextmatch_greenbg));
                    } else {
                        tvPhotoStatus.setText(AppUtils.getString(R.string.story_post_status_onapproval));
                        tvPhotoStatus.setBackground(ctx.getDrawable(R.drawable.rounded_corners_nextmatch_redbg));
                    }
                }
            }
        } catch (Throwable e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
        return result;
    }

}
