/*
 * Static pass-through helpers that each forward one call to an Android framework object. They
 * cover ContentInfo.Builder constructors and setters, AudioManager's communication device,
 * PlaybackMetrics.Builder fields and OutcomeReceiver callbacks. The class keeps no state. A
 * builder comes from newContentInfoBuilder or newContentInfoBuilderFrom and is then handed to the
 * setters. toOutcomeReceiver casts an untyped object so the notify methods can deliver a result or
 * an error to it.
 */
package app.call;

import android.content.ClipData;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.metrics.PlaybackMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;

public abstract class AndroidApi {

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    /**
     * The cast throws ClassCastException when obj is not an OutcomeReceiver; null passes through
     * unchanged.
     */
    public static OutcomeReceiver toOutcomeReceiver(Object obj) {
        return (OutcomeReceiver) obj;
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    /**
     * The new builder starts from the fields of the given ContentInfo, so the setters below only
     * change what they are given.
     */
    public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo info) {
        return new ContentInfo.Builder(info);
    }

    public static void doNothing() {
        // Intentionally empty.
    }

    public static void setCommunicationDevice(AudioManager audioManager, AudioDeviceInfo device) {
        audioManager.setCommunicationDevice(device);
    }

    public static void setStreamSource(PlaybackMetrics.Builder playbackMetrics, int streamSource) {
        playbackMetrics.setStreamSource(streamSource);
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder playbackMetrics, long networkBytesRead) {
        playbackMetrics.setNetworkBytesRead(networkBytesRead);
    }

    public static void notifyResult(OutcomeReceiver receiver, Object result) {
        receiver.onResult(result);
    }

    public static void notifyError(OutcomeReceiver receiver, Throwable error) {
        receiver.onError(error);
    }

    /**
     * Void has no instances, so the result delivered here is null in practice.
     */
    public static void notifyVoidResult(OutcomeReceiver receiver, Void result) {
        receiver.onResult(result);
    }

    public static void setContentSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void setContentClip(ContentInfo.Builder builder, ClipData clip) {
        builder.setClip(clip);
    }

}
