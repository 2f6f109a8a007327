/*
 * Receives the result of a GIF lookup for an ExternalMediaActivity. On success it hides the
 * progress bar, stores the first media item on the activity and loads its original GIF through
 * MainActivity's shared ImageLoader. It then fills the header with the person's name followed by
 * up to five of the GIF's tags in parentheses. Exceptions are sent to the crash reporter, and
 * onError only hides the progress bar.
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import com.giphy.sdk.core.models.Media;
import com.mobile.android.eris.R;

import java.util.List;

import chat.giphy.MediaCallback;
import media.ExceptionCallback;
import pl.droidsonroids.gif.GifImageView;
import app.storage.ImageLoader;
import app.util.CrashReporter;

public final class ExternalMediaCallback implements MediaCallback, ExceptionCallback {

    /**
     * Both fields are typed Object and cast when used: activity must be an ExternalMediaActivity,
     * and the name must be a String or null.
     */
    public final Object activity;
    public final Object personName;

    public ExternalMediaCallback(Object activity, Object name) {
        this.activity = activity;
        personName = name;
    }

    @Override
    public void onException(Exception e) {
        CrashReporter.instance.reportSafely(e, true);
    }

    @Override
    public void onMediasLoaded(List medias) {
        Media gif;
        String retrievedName;
        StringBuilder displayedName;
        ExternalMediaActivity externalMediaActivity = (ExternalMediaActivity) activity;
        try {
            externalMediaActivity.hideProgressBar();

            int index = 0;
            // An empty list throws here. The error is caught and reported, but by then the
            // progress bar has already been hidden.
            gif = (Media) medias.get(0);
            // The media and the gif view are stored on the activity before updateGifLayout and the
            // GIF load run.
            externalMediaActivity.media = gif;
            externalMediaActivity.gifView = (GifImageView) externalMediaActivity.findViewById(R.id.external_media_gif_view);
            externalMediaActivity.updateGifLayout();
            ((ImageLoader) MainActivity.instance.imageLoader).loadGif(gif.getImages().getOriginal().getGifUrl(), externalMediaActivity.gifView);
            TextView headerText = (TextView) externalMediaActivity.findViewById(R.id.external_media_person_name);
            displayedName = new StringBuilder();
            retrievedName = (String) personName;
            if (retrievedName != null) {
                displayedName.append(retrievedName);
            }
            if (gif.getTags() != null && gif.getTags().size() > 0) {
                displayedName.append("(");
                // The counter goes up after each tag is appended, and the loop stops once it
                // passes 4, so at most five tags are shown. For example, tags a to f with the name
                // Ann give "Ann(a,b,c,d,e)".
                for (String tag : gif.getTags()) {
                    displayedName.append(tag);
                    displayedName.append(",");
                    index++;
                    if (index > 4) {
                        break;
                    }
                }
                // This drops the trailing comma. At least one tag has been appended, because the
                // list size was checked to be above zero.
                displayedName.deleteCharAt(displayedName.length() - 1);
                displayedName.append(")");
            }

            headerText.setText(displayedName.toString());
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onError() {
        ((ExternalMediaActivity) activity).hideProgressBar();
    }
}
