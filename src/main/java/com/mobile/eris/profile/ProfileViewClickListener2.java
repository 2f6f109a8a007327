/*
 * Routes a view click to one of six actions by mode, with target holding the object the action
 * works on. Mode 0 confirms the choice in a MultipleAccountsDialog, mode 1 toggles slideshow
 * autoplay, mode 2 shows a PopupMenu and mode 3 moves the profile photo pager. Mode 4 closes a
 * RelationListActivity, and any other mode requests permissions from the top activity.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.RelationListActivity;

import app.base2.ActivityStack;
import app.broadcast2.BroadcastController;
import app.util.AppGlobals.ErrorLogger;

public final class ProfileViewClickListener2 implements View.OnClickListener {

    public final int mode;
    /**
     * Cast according to mode, so the object passed in must match the mode chosen at construction.
     */
    public final Object target;

    public ProfileViewClickListener2(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                MultipleAccountsDialog.confirmAccountChoice((MultipleAccountsDialog) target);
                return;
            case 1:
                try {
                    SlideshowController slideshowController = ((SlideshowController) target);
                    // Starting autoplay sets both positions to the page on screen, so the advance
                    // task counts from there.
                    if (!slideshowController.playing) {
                        try {
                            slideshowController.playing = true;
                            slideshowController.previousPosition = slideshowController.pager.getCurrentItem();
                            slideshowController.currentPosition = slideshowController.previousPosition;
                            slideshowController.playButton.setImageResource(R.drawable.icon_pause);
                            if (slideshowController.handler != null) {
                                // Posted with zero delay, so the first advance runs on the
                                // handler's next pass; with no handler, only the flag and the icon
                                // change.
                                slideshowController.handler.postDelayed(slideshowController.advanceTask, 0L);
                            }
                        } catch (Exception ex) {ErrorLogger.instance.logError(ex, true);}
                    } else {
                        // Autoplay is already running, so this press stops it.
                        slideshowController.stopAutoPlay();
                    }
                } catch (Exception ex) {ErrorLogger.instance.logError(ex, true);}
                return;
            case 2:
                try {
                    ((PopupMenu) target).show();
                } catch (Exception ex) {ErrorLogger.instance.logError(ex, true);}
                return;
            case 3: // jump the photo pager to the tapped photo
                // The tapped view must carry its photo index as an Integer tag under that key, and
                // the controller's owner must be an OtherProfilePage.
                try {
                    ((OtherProfilePage) ((BroadcastController) this.target).owner).photoPager.setCurrentItem((Integer) view.getTag(R.id.profile_other_photos_layout));
                } catch (Exception ex) {ErrorLogger.instance.logError(ex, true);}
                return;
            case 4:
                final RelationListActivity relationListActivity = (RelationListActivity) target;
                // There is no try here, so a target of another type throws to the caller.
                relationListActivity.finish();
                return;
            default:
                try {
                    // Asks for camera and storage access. The result goes to
                    // PrivacyResultListener in mode 3 with this listener attached.
                    ActivityStack.getTopActivity().requestPermission(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}, new PrivacyResultListener(this, 3));
                } catch (Throwable e) { ErrorLogger.instance.logError(e, true); }
        }
    }
}
