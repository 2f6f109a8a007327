/*
 * Shows the sticker list screen with a toolbar and an Up button. onCreate installs an
 * ActivityActionHandler as the listener on the shared StickerManager. It then asks the shared
 * ImageLoader to send a request for that manager, with 80 and true as arguments.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.storage.ImageLoader;
import app.ui.StickerManager;

public class StickerActivity extends BaseActivity {
	
	public MainActivity mainActivity = null;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        try {

	            setContentView(R.layout.activity_sticker);
	            mainActivity = (MainActivity)CallbackTask.getInstance().activity;
	            Toolbar toolbar = findViewById(R.id.stickerPageToolbar);
	            toolbar.setTitle(AppUtils.getString(R.string.sticker_list_title));
	            setSupportActionBar(toolbar);

	            if (getSupportActionBar() != null){
	                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	                getSupportActionBar().setDisplayShowHomeEnabled(true);
	            }

                StickerManager m = StickerManager.instance;
                // Replaces any earlier listener on the shared StickerManager, so results reach
                // this activity.
                m.listener = new ActivityActionHandler(this, 10);
                ImageLoader il = (ImageLoader) MainActivity.components.imageLoader;
                il.sendRequest(m, 80, true);

            } catch (Throwable t) {
	            CrashReporter.instance.reportException(t, true);
            }
	}


    @Override
    public final boolean onOptionsItemSelected(MenuItem option) {

        try {
            switch (option.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
            }
            return super.onOptionsItemSelected(option);
        } catch (Throwable e) {
            CrashReporter.instance.reportException(e, true);
        }
        return true;
    }
}
