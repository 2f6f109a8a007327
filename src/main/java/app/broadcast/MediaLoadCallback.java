/*
 * Receives the result of an asynchronous media load in one of two modes, chosen by the
 * constructor. Mode 0 fills two battle avatar images with loaded drawables and starts the battle
 * animation once both are set. Mode 1 saves downloaded video bytes to a cache file, passes on the
 * media URL, hides the GIF placeholder, and starts playback in the player view. It then completes
 * the progress dialog and shows the play icon. If saving fails, the work goes through onFailed
 * instead.
 */
package app.broadcast;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;

import java.io.File;

import app.base2.AsyncCallback;
import app.base2.TaskProgressDialog;
import app.call.CacheFileManager;
import app.util.AppUtils;
import app.util.CrashReporter;
import pl.droidsonroids.gif.GifImageView;

public final class MediaLoadCallback implements AsyncCallback {

    public final Object owner;
    public final int kind;

    public final ImageView imageView;
    public final Object secondaryView;
    public final Object primaryModel;
    public final Object secondaryModel;
    public final Object container;

    /**
     * For kind 1 the fields hold: secondaryView the message, primaryModel the GIF view, imageView
     * the play icon, secondaryModel the player view, and container the progress dialog, which may
     * be null.
     */
    public MediaLoadCallback(BroadcastChatAdapter adapter, final ChatMessage2 chatMessage, final GifImageView contentImage, final ImageView playIcon, final StyledPlayerView videoView, TaskProgressDialog dialog){
        kind = 1;
        owner = adapter;
        secondaryView = chatMessage;
        primaryModel = contentImage;
        imageView = playIcon;
        secondaryModel = videoView;
        container = dialog;
    }

    /**
     * For kind 0 the fields hold the two images, the Booking each image should show, and the
     * container the animation plays in.
     */
    public MediaLoadCallback(BroadcastBattleView owner, ImageView firstImage, Booking p1, ImageView secondImage, Booking p2, ViewGroup container){
        kind = 0;
        this.owner = owner;
        imageView = firstImage;
        primaryModel = p1;
        secondaryView = secondImage;
        secondaryModel = p2;
        this.container = container;
    }

    @Override
    public void onSuccesfull(Object... params) {
        ImageView animatedImageView;
        String videoUri;
        Drawable drawable, ownerDrawable;

        final ImageView imageView;
        final ImageView secondImage;

        switch(kind){
        case 0:
            imageView = this.imageView;
            try{
                drawable = (Drawable)params[0];
                ownerDrawable = imageView.getDrawable();
                secondImage = (ImageView)secondaryView;
                // Each call places one drawable. It goes into the first image if that image is
                // empty and tagged with the first Booking, otherwise into the second if that is
                // empty and tagged with the second. A drawable that matches neither is not set.
                if(ownerDrawable == null && primaryModel.equals(imageView.getTag())){
                    imageView.setImageDrawable(drawable);
                }else if(secondImage.getDrawable() == null && secondaryModel.equals(secondImage.getTag())){
                    secondImage.setImageDrawable(drawable);
                }
                // The animation starts only once both images have drawables, so with two loads it
                // runs on the second callback.
                if(imageView.getDrawable() != null && secondImage.getDrawable() != null){
                    ((BroadcastBattleView)owner).playActiveAnimation(((ViewGroup)container), imageView, secondImage);
                }
            }catch(Exception e){
                CrashReporter.instance.reportSafely(e, true);
            }
            break;

        default:
            imageView = this.imageView;
            ChatMessage2 model = (ChatMessage2)secondaryView;
            try{
                // params[0] holds the raw bytes. The file name is mediaType_personId_messageId_extension,
                // e.g. "v_7_12_mp4", so each message keeps its own file. A failure completes
                // the dialog and shows the icon, then returns.
                byte[] fileBytes = (byte[])params[0];
                // write to file
                File mediaFile = CacheFileManager.getFile(model.getMedia().getMediaType() + "_" + model.getPersonId() + "_" + model.getId() + "_" + model.getMedia().getExtension(), null);
                AppUtils.writeBytes(fileBytes, mediaFile);
                model.getMedia().setLocalFile(mediaFile);
                videoUri = model.getMedia().getUrl();
            }catch(Exception e){
                CrashReporter.instance.reportSafely(e, true);
                onFailed(params);
                return;
            }
            BroadcastChatAdapter owner = (BroadcastChatAdapter)this.owner;
            try{
                // The media URL, when present, is dispatched together with the message and sender
                // ids.
                if(videoUri != null){
                    owner.activity.broadcastController.messageHandler.dispatchCommand(model.getId(), model.getPersonId(), model.getMedia().getUrl(), 437);
                }
                if(primaryModel != null){
                    ((GifImageView)primaryModel).setVisibility(View.GONE);
                }
                // startPlayback reports whether playback began. On false, playback is stopped
                // again; on true, the play icon is tagged as started under the play key.
                animatedImageView = owner.startPlayback(model, imageView, (StyledPlayerView)secondaryModel) ? imageView : null;
                if(animatedImageView == null){
                    owner.stopVideoPlayback(model, imageView, false);
                }else{
                    imageView.setTag(R.id.broadcast_video_message_play, "videoStarted");
                }
                // The dialog is completed and the icon shown here too, the same steps onFailed
                // takes.
                if(container != null){
                    ((TaskProgressDialog)container).complete();
                }
                imageView.setVisibility(View.VISIBLE);
            }catch(Exception e){
                CrashReporter.instance.reportSafely(e, true);
            }
            break;
        }
    }

    private void notifyCallback(Object... params) {
    }

    @Override
    public void onFailed(Object... params) {
        // Kind 0 ignores failures. Kind 1 completes the dialog, if there is one, and shows the
        // play icon.
        switch(kind){
            case 0:
                break;
            default:
                try{
                    if(container != null){
                        ((TaskProgressDialog)container).complete();
                    }
                    imageView.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
