/*
 * Serves as one callback object for three unrelated flows, holding two untyped fields whose real
 * types depend on which method fires. openPicker casts payload to UpdateUserActivity and view to
 * UserPhotosFragment. onConfirm casts view to DialogActionListener and payload to Integer.
 * onComplete casts view to TextView and payload to Album. The constructor arguments must match the
 * method that will be called; a mismatch throws ClassCastException, which each method catches and
 * reports through ErrorLogger instead of rethrowing.
 */
package com.mobile.eris.profile;

import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.Album;
import app.broadcast.BroadcastChatController;
import app.telbelor.edit.DialogActionListener;
import app.base2.ActionCallback;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

public final class UpdateUserCallback implements ActionCallback, app.chat.request.ActionCallback, PickerCallback {
    public final Object payload;
    public final Object view;

    public UpdateUserCallback(Object view, Object payload) {
        this.view = view;
        this.payload = payload;
    }

    /**
     * This pairing suits onComplete (a follow done): an Album as payload and the label to update as view.
     */
    public UpdateUserCallback(Album album, TextView textView) {
        this.payload = album;
        this.view = textView;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onEmpty() {
    }

    @Override // com.mobile.eris.activity.PickerCallback
    public final void openPicker() {
        try {
            ((UpdateUserActivity) this.payload).startActivityForResult(((UserPhotosFragment) this.view).getPhotoAdapter().buildPhotoIntent(false, false, false, false), 3);
        } catch (Throwable th) {
            ErrorLogger.instance.reportSafely(th, true);
        }
    }

    @Override
    public final void onConfirm() {
        DialogActionListener dialogActionListener = (DialogActionListener) this.view;
        try {
            // The count is subtracted before the image loader is started, so a failed cast or
            // subtraction skips the loader call entirely.
            BroadcastChatController.subtractCount(SessionState.DEFAULT.account.getUserId(), (Integer) this.payload);
            ((SendGiftDialog) dialogActionListener.owner).activity.getClass();
            ((ImageLoader) MainActivity.holder.imageLoader).execute((SendGiftDialog) dialogActionListener.owner, 15, true);
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onComplete() {
        TextView textView = (TextView) this.view;
        try {
            ((Album) this.payload).getUser().getRelation().setStatus(1);
            textView.setText("- " + AppUtils.getString(R.string.relation_unfollow));
            textView.setTag("noupdate");
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }
}
