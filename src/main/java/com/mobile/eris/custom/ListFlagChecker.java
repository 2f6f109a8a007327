/*
 * Creates the singleton lazily: getInstance builds it inside a lock with an empty cache. The first
 * hasListItem call scans the session settings, and every later call returns the stored answer
 * without rescanning. Setting cachedResult back to null forces a new scan.
 */
package com.mobile.eris.custom;

import java.util.List;

import app.base2.SessionState;
import com.mobile.eris.model.Entry;

// Lazily created singleton caching whether the "list" entry is enabled in the settings.

public final class ListFlagChecker {

	public ListFlagChecker() {
		
		
	}
	
	public static ListFlagChecker instance;
	
	
	
	@SuppressWarnings("unchecked")
	public final boolean hasListItem() {
		
		// The cache is set to false before the scan, so an empty or null entry list also gives a
		// cached false.
		if (cachedResult == null) { //set default outcome
			
			cachedResult = false;

			SessionState state = SessionState.DEFAULT;

			if (state.settings.getEntries() != null && 
					state.settings.getEntries().size() > 0) {

				for (Entry entry : (List<Entry>) state.settings.getEntries()) {

					// The loop does not stop at the first match. Any enabled entry with the key
					// "list" makes the result true.
					if ("list".equals(entry.getKey()) && entry.isEnabled()) {

						this.cachedResult = true;
					}
				}
			}
		}
		
		return this.cachedResult;
	}
	
	public static ListFlagChecker getInstance() {
		
		if (instance == null) {
			
			// The second null check inside the lock stops two threads that both passed the first
			// check from creating two instances.
			synchronized(ListFlagChecker.lock) {
				
				if (instance == null) {
					
					ListFlagChecker checker = new ListFlagChecker();
					
					checker.cachedResult = null;
					
					instance = checker;
				}
			}
		}
		
		return instance;
	}
	
	public static final Object lock = new Object();
	
	public Boolean cachedResult;
	
	
}
