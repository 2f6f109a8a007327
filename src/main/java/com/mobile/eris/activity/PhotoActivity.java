/*
 * Shows a person's photos full screen in a swipeable pager, with share, download and an options
 * menu, or, for the reload action, refetches the account's photos and closes. onCreate reads the
 * action, the starting photo id and a next-match flag from the intent extras, and takes the shown
 * person from the shared CallbackTask owner map. Pages are loaded through loadPhoto, which records
 * each page's view in photoViews by position; onPageChanged keeps currentPosition and
 * currentPhotoId in step with the pager. Menu actions go through onPreExecute and onPostExecute:
 * deleting (token 9) or making a profile photo (token 10) triggers a reload (token 11), whose
 * reply replaces the account's photo list in the session and finishes the activity.
 */
package com.mobile.eris.activity;

import app.broadcast.NextMatchController;
import app.call.CacheFileManager;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.ViewHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.github.chrisbanes.photoview.PhotoView;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.CommentBarController;
import com.mobile.eris.profile.PhotoPagerAdapter;
import com.mobile.eris.profile.SlideshowController;
import com.mobile.eris.social.SocialNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Acts as its own ResponseHandler; the token numbers tie each built URL to the branch that handles
 * its reply.
 */
public class PhotoActivity extends BaseActivity implements ResponseHandler {

    public PopupMenu optionsMenu;
    /**
     * Sentinel page index; onPageChanged hides the share, download and counter controls when it
     * receives this value.
     */
    public final int unsetPosition = -1;
    public int currentPosition;
    /**
     * Set from the intent and then kept in step with the visible page by onPageChanged; the remove
     * and make-profile URLs use it.
     */
    public Long currentPhotoId = null;
    /**
     * True when the intent's "nextmatchScreenshot" extra is the string "true"; switches loadPhoto
     * to the next-match image and hides owner actions.
     */
    public boolean fromNextMatch;
    public MainActivity mainActivity;
    public Booking person;
    /**
     * Maps a page position to its PhotoView; saveOrSharePhoto looks up currentPosition here to
     * find the image to write.
     */
    public final HashMap photoViews = new java.util.HashMap<>();
    public String actionType;

    @Override
    public final void finish() {
        try {
            super.finish();
            // Cleared after super.finish so no page views stay referenced once the activity is
            // closing.
            photoViews.clear();

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getExtras is expected to be present; if it is null the call throws, and the catch
            // reports it and skips setup.
            actionType = getIntent().getExtras().getString("actionType");
            // Bundle.getLong returns 0 when the key is absent, and 0 is treated below as "no
            // starting photo".
            currentPhotoId = getIntent().getExtras().getLong("currentPhoto");
            String nextmatchScreenshot = getIntent().getExtras().getString("nextmatchScreenshot");
            fromNextMatch = "true".equals(nextmatchScreenshot);
            mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            // The CallbackTask owner must be a HashMap holding the Booking to display under
            // "PERSON".
            person = ((Booking) ((HashMap) CallbackTask.getInstance().owner).get("PERSON"));

            setupFullscreenView();

            changeStatusBarColor(R.color.black);
            changeNavigationBarColor(R.color.black);

        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final void setupFullscreenView() {
        try {
            // Only the two fullscreen actions build the pager; the reload action shows no layout
            // and just fetches photos.
            if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(actionType) || "ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(actionType)) {
                setContentView(R.layout.activity_photo_fullscreen);

                CustomViewPager viewPager = findViewById(R.id.view_pager_photo_fullscreen);
                PhotoPageChangeListener onPageChangeListener = new PhotoPageChangeListener(this);

                PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(null, null, person, "photoPage");
                viewPager.setAdapter(photoPagerAdapter);

                viewPager.setPageTransformer(true, new CustomViewPager.RotatePageTransformer());
                viewPager.addOnPageChangeListener(onPageChangeListener);

                int photoPosition = 0;
                // A starting page is searched for only when a non-zero photo id was given and the
                // person has a photo array.
                if (currentPhotoId != null && currentPhotoId != 0 && person.getPhotos() != null) {
                    // Index of the current photo, or the photo count when it is not found
                    int i = 0;
                    // Counts photos before the first one whose id equals currentPhotoId; with no
                    // match the count equals the array length.
                    for (ProfilePhoto photo : person.getPhotos()) {
                        if (currentPhotoId.equals(photo.getId())) {
                            break;
                        }
                        i++;
                    }
                    // The slideshow controller is given the pager, the photo count and the play
                    // button frame.
                    SlideshowController slideshowController = new SlideshowController(this,
                            viewPager, person.getPhotos().length,
                            (FrameLayout) findViewById(R.id.slide_show_play));
                    // E.g. ids [5, 8, 12] with currentPhotoId 8 give position 1; an id not in the
                    // list gives 3.
                    photoPosition = i;
                }

                viewPager.setCurrentItem(photoPosition);

                ImageView btnBack = findViewById(R.id.imageViewPhotoBack);
                // PhotoClickListener codes used in this class: 0 opens the menu, 1 is back, 2 is
                // share and 3 is download.
                btnBack.setOnClickListener(new PhotoClickListener(this, 1));

                setupPopupMenu();

                findViewById(R.id.photos_share).setOnClickListener(new PhotoClickListener(this, 2));

                findViewById(R.id.photos_download).setOnClickListener(new PhotoClickListener(this, 3));
            } else if ("ACTION_RELOAD_USER_PHOTOS".equals(actionType)) {
                // Reload branch: the reply to token 11 updates the session and finishes the
                // activity.
                reloadUserPhotos();
            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final void setupPopupMenu() {

        ImageView autoComplete = findViewById(R.id.photos_menu);
        // Owner actions apply only to the signed-in account's own photos and not when viewing a
        // next-match screenshot.
        final boolean isMyProfile = person.getId().equals(SessionState.instance.account.getId())
                && fromNextMatch == false;
        optionsMenu = ViewHelper.createPopupMenu(this, autoComplete);
        optionsMenu.inflate(R.menu.photos_top_menu);

        MenuItem approveMyMatch = optionsMenu.getMenu().findItem(R.id.action_make_profile);
        MenuItem deleteMyMatch = optionsMenu.getMenu().findItem(R.id.action_delete);
        MenuItem reportAbuse = optionsMenu.getMenu().findItem(R.id.photo_action_report_abuse);
        // Own photos show make-profile and delete and hide report; anyone else's photos show only
        // report.
        if (isMyProfile) {
            approveMyMatch.setVisible(true);
            deleteMyMatch.setVisible(true);
            reportAbuse.setVisible(false);
        } else {
            approveMyMatch.setVisible(false);
            deleteMyMatch.setVisible(false);
            reportAbuse.setVisible(true);

            // Optional icons are turned on only when the menu is a MenuBuilder; the warning icon
            // is scaled to 8 dp first.
            if(optionsMenu.getMenu() instanceof MenuBuilder){
                MenuBuilder menuBuilder = (MenuBuilder) optionsMenu.getMenu();
                menuBuilder.setOptionalIconsVisible(true);
                int menuIconSize = AppUtils.dpToPx(this, 8);
                reportAbuse.setIcon(com.mobile.eris.activity.ImageLoader.scaleDrawable(this, menuIconSize,
                        getDrawable(R.drawable.icon_warning)));
            }
        }

        // Icons are set for all three items whatever their visibility, so hidden items carry icons
        // too.
        ViewHelper.setMenuItemIcon(optionsMenu.getMenu(), R.id.action_make_profile, R.drawable.icon_profile_photo, 8, -1);
        ViewHelper.setMenuItemIcon(optionsMenu.getMenu(), R.id.action_delete, R.drawable.icon_remove, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(optionsMenu.getMenu(), R.id.photo_action_report_abuse, R.drawable.icon_warning, 8, -1);
        // The same activity is passed twice to the menu item listener.
        PhotoMenuItemListener photoMenuItemListener = new PhotoMenuItemListener(this, this);
        optionsMenu.setOnMenuItemClickListener(photoMenuItemListener);
        PhotoClickListener viewMenu = new PhotoClickListener(this, 0);
        autoComplete.setOnClickListener(viewMenu);
    }

    @Override
    public final String onPreExecute(MainActivity activity, int token, Object... params) {
        // Token 9 removes the current photo; its id is sent in fileIds followed by a "|"
        // separator.
        if (token == 9) {
            StringBuilder url = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_photo_removephoto, new Object[0], url,
                    "?fileIds=");
            url.append(currentPhotoId).append("|");
            return url.toString();
        }else if (token == 10) {
            StringBuilder url = new StringBuilder();
            // Token 10 makes the current photo the account's profile photo, using the session
            // account id rather than the shown person's.
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_photo_makeprofilephoto, new Object[0], url,
                    "?profileId=");
            url.append(SessionState.instance.account.getId())
                    .append("&fileId=").append(currentPhotoId);
            return url.toString();
        }else if (token == 11) {

            StringBuilder url = new StringBuilder();
            // Token 11 loads photos: params[0] is the profile id and params[1] the album id, with
            // photo type fixed to "P".
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_photo_loadphotos, new Object[0], url,
                    "?profileId=");
            url.append(params[0])
                    .append("&albumId=").append(params[1])
                    .append("&photoType=").append("P");
            return url.toString();
        }
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int token, ServerResponse response) {
        try {
            // Replies that are not successful are ignored, so the screen stays as it is.
            if (response.isSuccess()) {
                if (token == 9) {
                    // A successful delete or profile-photo change both refetch the photo list
                    // through token 11.
                    reloadUserPhotos();
                } else if (token == 10) {
                    reloadUserPhotos();
                } else if (token == 11) {
                    // The session's photo list and profile photo id are cleared before parsing, so
                    // stale values never survive the reload.
                    SessionState.instance.account.setPhotos(null);
                    SessionState.instance.account.setProfilePhotoId(null);
                    ProfilePhoto[] profilePhotos = app.security.AppUtils.parsePhotos(response.getJson());
                    if (profilePhotos != null && profilePhotos.length > 0) {
                        for (ProfilePhoto profilePhoto : profilePhotos) {
                            // The loop does not stop at a match, so the last photo with type "P"
                            // and status "A" becomes the profile photo.
                            if ("P".equals(profilePhoto.getType()) && "A".equals(profilePhoto.getStatus())) {
                                SessionState.instance.account.setProfilePhotoId(profilePhoto.getId());
                            }
                        }
                        SessionState.instance.account.setPhotos(profilePhotos);
                    } else
                        SessionState.instance.account.setPhotoCount(0);

                    // Finishing closes the screen after every successful reload, including the
                    // reload-only action.
                    finish();
                }

            }
        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Requests the signed-in account's photos with token 11 so the reply reaches this activity's
     * onPostExecute.
     */
    public final void reloadUserPhotos() {
        ((ImageLoader) MainActivity.services.imageLoader).
                loadUserPhotos(this, 11, true, String.valueOf(SessionState.instance.account.getId()), null);
    }

    /**
     * The flag means "hide": true hides share, download and the counter, false shows them.
     */
    public final void setControlsVisible(boolean hide) {
        findViewById(R.id.photos_share).setVisibility(hide ? View.GONE : View.VISIBLE);
        findViewById(R.id.photos_download).setVisibility(hide ? View.GONE : View.VISIBLE);
        findViewById(R.id.textViewFullscreenPhotosCount).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public static void saveOrSharePhoto(PhotoActivity photoActivity, boolean share) {
        try {
            // photoViews is keyed by boxed position, so currentPosition boxes to the same Integer
            // key that loadPhoto stored.
            ImageView imageView = (ImageView) photoActivity.photoViews.get(photoActivity.currentPosition);
            if (imageView != null && imageView.getDrawable() != null) {
                // The drawable must be a BitmapDrawable; another type throws and is reported by
                // the catch.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                String filename;
                // The tag loadPhoto sets holds the photo id, so files are named by photo id;
                // untagged views fall back to the current time in milliseconds.
                if (imageView.getTag(R.id.photos_share) != null)
                    filename = String.valueOf(imageView.getTag(R.id.photos_share));
                else
                    filename = String.valueOf(DateUtils.currentTimeMillis());
                File f = CacheFileManager.getFile(filename);
                if (!f.exists())
                    f.createNewFile();
                // The bitmap is written as PNG, which is lossless, so the quality of 100 has no
                // effect; the stream closes even if compress fails.
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                String albumName = "P";
                if (share) {
                    String type = "image/*";
                    SocialNetwork.getInstance().shareContent(photoActivity, null, Intent.EXTRA_STREAM, f.getAbsolutePath(), type);
                } else {
                    // Downloading saves the cached file to the gallery under album "P" and
                    // confirms with a toast.
                    AppUtils.saveToGallery(photoActivity, f, albumName);
                    photoActivity.showToast(AppUtils.getString(R.string.photo_gallery_downloaded));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void loadPhoto(PhotoView photoView, int position) {
        try {
            // The next-match image is chosen by currentPhotoId, not by position, and is stored
            // in photoViews.
            if (fromNextMatch) {
                // In next-match mode every page shows the image file for currentPhotoId,
                // regardless of position.
                photoViews.put(position, photoView);
                ((ImageLoader) MainActivity.services.imageLoader).loadImage(NextMatchController.getNextmatchImageFile(currentPhotoId).getAbsolutePath(), photoView, "loadAsBitmap");
            } else if (photoView != null && person != null && person.getPhotos() != null) {
                // Positions past the end of the photo array, and null entries, leave the view
                // empty and unrecorded.
                if (position >= person.getPhotos().length)
                    return;
                ProfilePhoto photo = person.getPhotos()[position];
                if (photo == null)
                    return;
                // The photo id tag is what saveOrSharePhoto later uses as the file name.
                photoView.setTag(R.id.photos_share, photo.getId());

                photoViews.put(position, photoView);

                // Attachments load from the plain image endpoint by file id; profile photos use
                // the profile image endpoint with avatar, person and sex parameters.
                if ("ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(actionType)) {
                    ((ImageLoader) MainActivity.services.imageLoader).
                            loadImage(AppHelper.getStoredBaseUrl() + "/image?fileId=" + photo.getId(), photoView, "loadAsBitmap");
                } else {
                    String url = AppHelper.getStoredBaseUrl() + AppUtils.getString(R.string.server_image_profile) +
                            "?fileId=" + photo.getId() +
                            "&avatarId=" + person.getAvatarId() + "&personId=" + person.getId() +
                            "&sex=" + person.getSex() + "&";
                    ((ImageLoader) MainActivity.services.imageLoader).
                            loadImage(url, photoView, "loadAsBitmap");
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void onPageChanged(int position) {
        try {
            // Stored first so share and download act on this page even when the branches below do
            // nothing.
            currentPosition = position;
            // The counter uses lastPhotoIndex for its total, e.g. position 2 with lastPhotoIndex 4
            // shows "3 / 5".
            if (person.getLastPhotoIndex() != null && person.getPhotos() != null
                    && position < person.getPhotos().length) {
                ((TextView) findViewById(R.id.textViewFullscreenPhotosCount))
                        .setText(((position + 1) + " / " + (person.getLastPhotoIndex().intValue() + 1)));

                // Keeps currentPhotoId on the visible photo, so delete and make-profile requests
                // target it.
                currentPhotoId = person.getPhotos()[position].getId();

                // Comments are bound only for profile photos with a positive id, outside
                // next-match mode.
                if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(actionType) &&
                        currentPhotoId != null && currentPhotoId.intValue() > 0 &&
                        fromNextMatch == false) {
                        CommentBarController.sharedInstance.bind(this, findViewById(R.id.comments_frame),
                                person.getId(), currentPhotoId);
                        findViewById(R.id.slide_show_play).setVisibility(View.VISIBLE);
                }
                if ("ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(actionType)) {
                        findViewById(R.id.slide_show_play).setVisibility(View.VISIBLE);
                }
            }
            else if ("ACTION_SHOW_PHOTOS_FULLSCREEN".equals(actionType) ||
                    "ACTION_SHOW_ATTACHMENTS_FULLSCREEN".equals(actionType)) {
                findViewById(R.id.comments_frame).setVisibility(View.GONE);
                findViewById(R.id.slide_show_play).setVisibility(View.GONE);
            }

            // Only the -1 sentinel hides the controls; any real page shows them again.
            if (unsetPosition == position)
                setControlsVisible(true);
            else
                setControlsVisible(false);

        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
