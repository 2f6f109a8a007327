/*
 * Completes the binding between a live video activity and its broadcast service. When the service
 * connects, its binder service is stored on the activity unless one is already set. A
 * `BroadcastStateHandler` is then built around that service, with a `Handler` and a
 * `BroadcastTaskRunnable`, and stored as the activity's `serviceConnection`.
 */
package com.mobile.eris.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.broadcast.BroadcastStateHandler;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.BroadcasterBinder;

public final class BroadcastServiceConnection implements ServiceConnection
{
    public final LiveVideoBroadcastActivity activity;
    
    public BroadcastServiceConnection(final LiveVideoBroadcastActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        BroadcasterBinder binder =  (BroadcasterBinder) service;
        
        // An existing `secondaryBroadcaster` is kept, and the binder's service is used only when
        // none is set. If both are null, nothing below runs.
        if ((activity.secondaryBroadcaster = activity.secondaryBroadcaster == null ?
                binder.service : activity.secondaryBroadcaster) != null)
        {
            // Every field of the handler is filled before it is put on the activity, so the
            // activity never sees a half-built handler.
            BroadcastStateHandler stateHandler = new BroadcastStateHandler();
            stateHandler.handler = new Handler();
            stateHandler.timeoutTask = new BroadcastTaskRunnable(stateHandler, 10);
            stateHandler.service = activity.secondaryBroadcaster;
            stateHandler.activity = activity;
            activity.serviceConnection = stateHandler;

            // Only broadcast type 1 gets the activity's broadcaster set as the service helper.
            if (activity.broadcastType == 1)
            {
                activity.secondaryBroadcaster.serviceHelper = activity.getBroadcaster();
            }
        }
    }

    /**
     * Disconnection clears nothing, so the activity keeps its service and handler references.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
    }
}
