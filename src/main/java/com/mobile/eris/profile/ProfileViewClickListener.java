/*
 * One click listener serves several profile views, and the type code decides how target and extra
 * are cast. Type 0 creates a PayoutFragment once, caches it on the AccountFragment, gives it the
 * extra and calls loadInfo. Type 1 highlights the tapped gift image and stores the matching gift
 * Photo on the SendGiftDialog. Type 2 opens the photo screen fullscreen at the tapped photo, and
 * any other type starts an image pick for a UserPhotosFragment. Each branch reports its exceptions
 * instead of passing them to the click dispatcher.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import app.base2.SessionState;
import app.util.AppGlobals.AppSession;
import app.util.AppGlobals.ErrorLogger;
import app.storage.ImageLoader;
import app.payout.PayoutFragment;
import app.ui.PhotoGridAdapter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.Photo;
import com.mobile.eris.model.ProfilePhoto;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generic click listener for profile user interface elements
 */
public final class ProfileViewClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;
    /**
     * The meaning of extra depends on the type: a ScreenshotResultCallback, a list of gift
     * ImageViews, a ProfilePhoto, or an ImageView.
     */
    public final Object extra;

    public ProfileViewClickListener(Object target, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                try {
                    AccountFragment fragment = (AccountFragment) target;
                    // The helper is created only on the first click and reused after that, so its
                    // host is set once, from the fragment at that moment.
                    if (fragment.photoHelper == null) {
                        UpdateUserActivity updateUserActivity = fragment.updateUserActivity;
                        PayoutFragment payoutFragment = new PayoutFragment();
                        payoutFragment.host = updateUserActivity;
                        fragment.photoHelper = payoutFragment;
                    }

                    PayoutFragment photoHelper = fragment.photoHelper;
                    photoHelper.profile = (ScreenshotResultCallback) extra;
                    photoHelper.loadInfo();
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
            case 1: {
                try {
                    // Every gift image is reset to white before the tapped one turns red, so only
                    // one image is highlighted at a time.
                    for (ImageView photo : (ArrayList<ImageView>) extra) {
                        photo.setBackgroundColor(Color.WHITE);
                    }
                    v.setBackgroundColor(Color.RED);
                    SessionState session = SessionState.instance;
                    if (session.settings.getGifts() != null) {
                        for (Object item : session.settings.getGifts()) {
                            Photo photo1 = (Photo) item;
                            // Each gift image view's ID must equal its gift's ID. The first match
                            // wins, and if nothing matches, the dialog's photo stays as it was.
                            if (photo1.getId().intValue() == v.getId()) {
                                ((SendGiftDialog) target).photo = photo1;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 2: {
                PhotoGridAdapter adapter = (PhotoGridAdapter) target;
                try {
                    // The intent is built with the MainActivity held in CallbackTask's payload. It
                    // is started from the adapter's UpdateUserActivity, which will receive the
                    // result.
                    MainActivity mainActivity = (MainActivity) app.util.CallbackTask.getInstance().payload;
                    Intent intent = new Intent(mainActivity, PhotoActivity.class);
                    intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");
                    intent.putExtra("currentPhoto", ((ProfilePhoto) extra).getPhotoId());

                    ((HashMap) AppSession.getInstance().sharedData).put("PERSON", SessionState.instance.currentUser);
                    ((UpdateUserActivity) adapter.activity).startActivityForResult(intent, 4);
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {
                try {
                    UserPhotosFragment fragment = (UserPhotosFragment) target;
                    ImageView imageView = (ImageView) extra;
                    // The callback gets this fragment and the tapped image view.
                    ScreenshotResultCallback callback = new ScreenshotResultCallback(fragment, imageView, 2);
                    try {
                        ((ImageLoader) MainActivity.services.imageLoader).pickImage(fragment, 140, true, callback);
                    } catch (Throwable ex) {
                        ErrorLogger.instance.reportSafely(ex, true);
                    }
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
            }
        }

    }
}
