/*
 * Stops the recorder service's recording when the Android MediaProjection it is registered on
 * stops, so capture does not outlive the projection.
 */
package app.broadcast;

import android.media.projection.MediaProjection;

import com.mobile.eris.broadcast.BroadcastRecorderService;

final public class ProjectionStopCallback extends MediaProjection.Callback {
    public final BroadcastRecorderService service;

    public ProjectionStopCallback(BroadcastRecorderService broadcastRecorderService) {
        super();
        this.service = broadcastRecorderService;
    }

    @Override
    public final void onStop() {
        this.service.stopRecording();
    }
}
