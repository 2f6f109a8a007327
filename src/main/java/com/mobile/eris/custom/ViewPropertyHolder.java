/*
 * Gives its subclasses one backing object whose type depends on the constructor used: a
 * TrackOutput, a case-insensitive TreeMap of strings, or a WeakReference to a view. getProperty
 * and setProperty cast the backing object to the map, so they only work on holders built with the
 * no-argument constructor. interpolate is the shared linear mapping the frame updaters use.
 */
package com.mobile.eris.custom;

import android.view.View;

import com.google.android.exoplayer2.extractor.TrackOutput;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public abstract class ViewPropertyHolder {

	public final Object backing;

	public ViewPropertyHolder(TrackOutput output) {
		this.backing = output;
	}

	public ViewPropertyHolder() {
		this.backing = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	}

	public ViewPropertyHolder(View view) {
		this.backing = new WeakReference<>(view);
	}

	public static float interpolate(float min, float max, float fraction) {
		// Equal to min + fraction·(max − min). For min 10, max 50 and fraction 0.25: 50 − 0.75·40
		// = 20.
		return max - (1 - fraction)*(max - min);
	}

	public String getProperty(String key)  {

		@SuppressWarnings("unchecked")
		String value = ((TreeMap<String, String>)backing).get(key);

		// Lookups ignore letter case, and a missing key returns an empty string instead of null.
		return value == null ? "" : value;
	}

	public void setProperty(String key, String value) {

		@SuppressWarnings("unchecked")
		TreeMap<String, String> ref = (TreeMap<String, String>) backing;

		ref.put(key, value);
	}
}
