/*
 * Pairs a broadcast with the id of the view that shows it and a flag for whether that view is full
 * screen, and only stores and returns these three values.
 */
package com.mobile.eris.broadcast;

import com.mobile.eris.model.Broadcast;

public class BroadcastJoinedView {
	int viewId;
	boolean fullScreen;
	Broadcast broadcast;
	public int getViewId() {
		return viewId;
	}
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	public boolean isFullScreen() {
		return fullScreen;
	}
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
	public Broadcast getBroadcast() {
		return broadcast;
	}
	public void setBroadcast(Broadcast broadcast) {
		this.broadcast = broadcast;
	}
	
	
}
