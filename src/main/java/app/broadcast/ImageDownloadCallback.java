/*
 * On success, writes the downloaded bytes to a cache file named prefix_id_suffix, with a .jpeg
 * extension in jpeg mode, and passes it to the panel's sendMessageWithFile. In jpeg mode the file
 * goes in the fourth argument and the token is then set on the item's attachment. Otherwise the
 * file goes in the third argument and command 437 is sent to the sender with the token. The
 * panel's layoutHelper is created first if it is missing. Failures are reported, and onFailed does
 * nothing.
 */
package app.broadcast;

import app.base2.AsyncCallback;
import app.call.CacheFileManager;
import app.call.MediaViewHolder;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.model.ChatMessage2;

import java.io.File;

/**
 * Stores downloaded broadcast file bytes in the cache and sends the message with that file.
 */
public final class ImageDownloadCallback implements AsyncCallback {

    public final BroadcastPanel owner;
    public final boolean jpeg;

    public final String prefix;
    public final ChatMessage2 item;
    public final String suffix;
    public final String tag;
    public final String token;

    public ImageDownloadCallback(BroadcastPanel owner, boolean jpeg, String prefix, ChatMessage2 item, String suffix, String tag, String token)
    {
        this.owner = owner;
        this.jpeg = jpeg;
        this.prefix = prefix;
        this.item = item;
        this.suffix = suffix;
        this.tag = tag;
        this.token = token;
    }

    @Override
    public void onSuccesfull(Object... result)
    {
        BroadcastPanel owner = this.owner;
        ChatMessage2 item = this.item;
        File file = null;
        try
        {
            byte[] imageBytes = (byte[])result[0];
            String extension = jpeg ? ".jpeg" : null;
            // Example: prefix "img", message id 42 and suffix "a" give the name img_42_a.
            file = CacheFileManager.createCacheFile(prefix + "_" + item.getId() + "_" + suffix, extension);

            AppUtils.writeToFile(imageBytes, file);

            if (owner.layoutHelper == null)
            {
                owner.layoutHelper = new MediaViewHolder();
            }
            if (jpeg)
            {
                owner.sendMessageWithFile(item, prefix, null, file, tag, suffix, true);
                item.getAttachment().setToken(token);
            }
            else
            {
                owner.sendMessageWithFile(item, prefix, file, null, tag, suffix, true);
                owner.requestManager.sendCommand(item.getSenderId(), token, 437);

            }
        }
        catch (Exception e)
        {
            CrashReporter.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... result)
    {
        // Empty on purpose.
    }
}
