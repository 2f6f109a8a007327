/*
 * Abstract holder for a call's broadcast session, id, remote label and name, and video renderer.
 */
package app.chat.image2;

import app.broadcast.BroadcastAnnouncement;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public abstract class CallState {
 public BroadcastAnnouncement session;
 public Long callId;
 public String remoteLabel;
 public String remoteName;
 public CustomSurfaceViewRenderer renderer;
}
