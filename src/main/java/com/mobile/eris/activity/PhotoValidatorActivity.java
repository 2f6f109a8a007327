/*
 * Shows a sample gesture image for the signed-in account and a button to take a verification
 * photo, then reopens the user update screen with the resulting verification file id. Capture
 * results on request code 3 go to the FileUploader, built with ActivityActionHandler 8, and
 * results on request code 9 carry the file id. Network callbacks are empty.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ServerResponse;
import app.base2.ActivityStack;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.chat.request.ResponseHandler;
import app.chat.image.FileUploader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public class PhotoValidatorActivity extends BaseActivity implements ResponseHandler {

    public static final int defaultValue = 0;

    public MainActivity mainActivity;
    public FileUploader photoCaptureHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_photo_validator);

            // The payload must be a MainActivity, or the cast throws and the catch reports it.
            this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            Toolbar toolbar = (Toolbar) findViewById(R.id.photoValidatorToolbar);
            toolbar.setTitle(AppUtils.getString(R.string.photo_validator_title));
            this.setSupportActionBar(toolbar);

            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Created before any capture can start, since onActivityResult passes request code 3
            // results to it.
            photoCaptureHelper = new FileUploader(new ActivityActionHandler(this, 8));
            this.loadGestureImage();

        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }

    }

    public final void loadGestureImage() {

        try {

            ImageView imageView = (ImageView) findViewById(R.id.photo_validator_gesture);
            // The URL is built from the stored base URL and the account's url value; a null
            // account throws, and the button below then gets no listener.
            String imageUrl = AppHelper.getStoredBaseUrl() + "/img/gestures/" + 
                SessionState.instance.account.getUrl() + ".jpg";
            ((ImageLoader) MainActivity.services.taskService).loadImage(imageUrl, imageView);
            findViewById(R.id.photo_validator_take_photo).setOnClickListener(new ActivityActionClickListener(this, 7));

        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {

            int id = item.getItemId();
            if (id == android.R.id.home) {
                this.finish();
            }

        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }

        // Runs even after a failure, so the base class still sees the item.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public final void onPostExecute(MainActivity context, int command, ServerResponse response) {
    }

    @Override
    public final String onPreExecute(MainActivity context, int command, Object... params) {
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 3) {
                this.photoCaptureHelper.handleActivityResult(requestCode, resultCode, data);
            }

            else if (requestCode == 9 && data != null) {
                // Extras that are null would throw and be reported; the containsKey check keeps
                // getLong from returning its default of 0.
                if (data.getExtras().containsKey("VERIFICATION_FILE_ID")) {
                    this.openVerificationUpdate(new Long(data.getExtras().getLong("VERIFICATION_FILE_ID")));
                }
            }

        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    public final void openVerificationUpdate(Long fileId) {
        // Finishes any open UpdateUserActivity, so only the new one with the verification id is
        // left.
        BaseActivity activity = ActivityStack.findActivityByClass(UpdateUserActivity.class);
        if (activity != null) {
            activity.finish();
        }

        Intent intent = new Intent(this, UpdateUserActivity.class);
        intent.putExtra("activeTabIndex", 0);
        SessionState sessionState = SessionState.instance;

        // A reference of "FV" becomes "FP"; any other value, including null, becomes "SP".
        if ("FV".equals(sessionState.account.getReference())){
            sessionState.account.setReference("FP");
        }

        else {
            sessionState.account.setReference("SP");
        }

        ((ImageLoader) MainActivity.services.preferenceService).storeString("VERIFICATION_FILE_ID", String.valueOf(fileId));
        // The id is also stored as a string through the preference service, so it is kept apart
        // from this intent.
        intent.putExtra("VERIFICATION_FILE_ID", fileId);
        startActivity(intent);
        // Finishes the validator, so going back from the update screen does not return here.
        this.finish();
    }

}
