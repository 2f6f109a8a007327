/*
 * Routes a click to one of three screens, chosen by `id` and using `statusCode` as that screen's
 * value. Id 0 is the info screen, where `statusCode` picks a follow-up validation screen. Id 1 is
 * the photo pager, where `statusCode` indexes into the pager's photo URLs. Any other id is the
 * word game grid, where `statusCode` is the row that was clicked. Every branch reports exceptions
 * through `CrashReporter` instead of letting them escape the click.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import com.mobile.android.eris.R;

import app.base2.SessionState;
import com.mobile.eris.profile.PhotoPagerAdapter;
import app.dialogs.DialogManager;
import app.broadcast.game.ScoreEntry;
import app.broadcast.game.WordGameController;
import app.broadcast.game.WordGameGridTask;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Click handler shared by several screens; {@code id} picks the screen and {@code statusCode} carries its value.
 */
public final class ActionClickListener implements View.OnClickListener
{
    /**
     * The runtime type must match `id`: `InfoActivity` for 0, `PhotoPagerAdapter` for 1, and
     * `WordGameGridTask` otherwise; any other type throws `ClassCastException` from `onClick`.
     */
    public final Object target;
    
    /**
     * `statusCode` is a validation code, a photo index or a grid row, depending on `id`.
     */
    public final int statusCode,
            id;
    
    /** @param id - 0 for the info screen, 1 for the photo pager, anything else for the word game */
    public ActionClickListener(final Object target, final int statusCode, final int id)
    {
        this.id = id;
        this.target = target;
        this.statusCode = statusCode;
    }

    @Override
    public final void onClick(View v)
    {
        switch (id)
        {
            case 0 :
                InfoActivity activity = (InfoActivity) target;
                try
                {
                    // The info screen is closed before any redirect, so it also closes when
                    // `statusCode` is neither 1011 nor 1010.
                    activity.finishWithRedirect(false);

                    if (statusCode == 1011)
                    {
                        activity.startActivity(new Intent(activity, PhoneValidatorActivity.class));
                    }
                    else if (statusCode == 1010)
                    {
                        SessionState h = SessionState.DEFAULT;
                        // A null photo array and an empty one both count as "no photos", so the
                        // user is asked to add a photo before photo validation can start.
                        if (h.account.getPhotos() == null || h.account.getPhotos().length == 0)
                        {
                            DialogManager.instance.showProfilePhotoDialog();
                        }
                        else
                        {
                            activity.startActivity(new Intent(activity, PhotoValidatorActivity.class));
                        }
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
            
            case 1 :
                PhotoPagerAdapter adapter = (PhotoPagerAdapter) target;
                try
                {
                    Intent intent = new Intent(adapter.activity, PhotoActivity.class);
                    intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");
                    // `statusCode` is used as the list index: 2 opens the third URL. An index out
                    // of range throws, and the catch reports it without opening `PhotoActivity`.
                    intent.putExtra("currentPhoto", (Serializable) adapter.photoUrls.get(statusCode));
                    ((HashMap) CallbackTask.getInstance().attributes).put("PERSON", adapter.profile);
                    // The profile is handed over through the shared attributes map under "PERSON",
                    // put there just before the activity starts, instead of in the intent.
                    adapter.activity.startActivity(intent);
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
            
            default :
                // The cast and field read sit outside the try, so a wrong target type throws from
                // the click instead of being reported.
                WordGameController controller = ((WordGameGridTask) target).host;
                try
                {
                    boolean isAnimating = false;
                    // `isAnimating` is true only if some purchase entry has a row equal to
                    // `statusCode`. For example, purchases on rows 2 and 5 with a click on row 5
                    // give true; a null or empty list gives false.
                    if (controller.gameState.purchases != null && controller.gameState.purchases.size() > 0)
                    {
                        for (Object entry : controller.gameState.purchases)
                        {
                            if (((ScoreEntry) entry).row == statusCode)
                            {
                                isAnimating = true;
                                break;
                            }
                        }
                    }
                    // Buying needs no purchase on the row and a viewer (the host sees the buyers); a finished
                    // game only shows a snackbar.
                    if (!isAnimating && !controller.microphoneOn)
                    {
                        // This branch is reached only when the row has no purchase and the
                        // microphone is off.
                        if (!controller.isGameOver())
                        {
                            controller.confirmBuyLetter(statusCode);
                        }
                        else
                        {
                            controller.activity.showSnackBar(AppUtils.getString(R.string.broadcast_wordgame_over));
                        }
                    }
                    else
                    {
                        // The buyers dialog gets `isAnimating`, so it knows whether the row
                        // already has a purchase or was opened only because the microphone is on.
                        WordGameController.showBuyersDialog(controller, statusCode, isAnimating);
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
        }
    }
}
