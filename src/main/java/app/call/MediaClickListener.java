package app.call;

import android.view.View;

import com.giphy.sdk.core.models.Media;

import app.util.CrashReporter;
import chat.giphy.GifAdapter;
import chat.giphy.GiphyPanel;

/**
 * A tap on a GIF of the GIF panel (kind 19): it goes to the front of the GIF history and is sent
 * in the chat, or handed to the panel's listener when the panel was opened for someone else.
 */
public final class MediaClickListener implements View.OnClickListener {

    public final GifAdapter adapter;
    public final int kind;

    public MediaClickListener(GifAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            Media media = (Media) view.getTag();
            GifAdapter.saveToHistory(adapter, media);
            GiphyPanel panel = adapter.panel;
            if (panel.listener != null) {
                panel.listener.onGifSelected(media);
            } else {
                panel.host.sendGif(media);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
