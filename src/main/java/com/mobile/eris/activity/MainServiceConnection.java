/*
 * Connects MainActivity to a bound service that exposes a WebSocket. When the service connects,
 * the binder is cast to WebSocketBinder and its socket is handed to activity.attachSocket. When it
 * disconnects, the activity's socket is disconnected and cleared and its bound flag is reset; a
 * dead binding only resets the flag. The activity's bound and webSocket fields are the state these
 * callbacks share.
 */
package com.mobile.eris.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.chat.messaging.WebSocketBinder;
import app.util.CrashReporter;

import com.mobile.eris.socket.WebSocket;

public final class MainServiceConnection implements ServiceConnection {

   public final MainActivity activity;

   @Override
   public final void onBindingDied(ComponentName name) {
      this.activity.bound = false;
   }

   @Override
   public final void onNullBinding(ComponentName name) {
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      try {
         // A binder that is not a WebSocketBinder makes this cast throw; the error is reported and
         // no socket is attached.
         WebSocketBinder mBinder = (WebSocketBinder)binder;
         MainActivity mainActivity = this.activity;
         WebSocket webSocket = mBinder.socket;
         mainActivity.attachSocket(webSocket);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      WebSocket socket = this.activity.webSocket;
      // The field can already be null, for example after an earlier disconnect cleared it, so the
      // check avoids a NullPointerException.
      if(socket != null) {
         socket.disconnect();
         this.activity.webSocket = null;
      }

      this.activity.bound = false;
   }

   public MainServiceConnection(MainActivity activity) {
      this.activity = activity;
   }
}
