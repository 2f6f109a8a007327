package app.broadcast;

import android.os.Binder;

import com.mobile.eris.broadcast.BroadcasterService;

/**
 * The binder BroadcasterService hands to the live screen that binds it (BroadcastServiceConnection).
 */
public final class BroadcasterBinder extends Binder {
    public final BroadcasterService service;

    public BroadcasterBinder(BroadcasterService service) {
        this.service = service;
    }
}
