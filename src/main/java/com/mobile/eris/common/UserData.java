package com.mobile.eris.common;

import com.mobile.eris.model.Counter;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.SearchCriteria;
import com.mobile.eris.model.Server;

/**
 * What the old code keeps of the session: the logged-in user (set by SessionManager on login and
 * updated from each reply's "state"), the server configuration (ConfigLoader), the badge
 * counters (CounterManager) and the session id sent back as the JSESSIONID cookie.
 */
public class UserData {

	static UserData instance = new UserData();

	Person user;
	Server server;
	Counter counter;
	String sessionId;
	SearchCriteria defaultSearchCriteria;
	boolean useDefaultSearch;

	public static UserData getInstance() {
		return instance;
	}

	public Person getUser() {
		return user;
	}

	public void setUser(Person user) {
		this.user = user;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public Counter getCounter() {
		return counter;
	}

	public void setCounter(Counter counter) {
		this.counter = counter;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The search filters used when the user has none of his own, or when a list asks for the
	 * default search: criteria for the user's country, created on first use.
	 */
	public SearchCriteria getDefaultSearchCriteria() {
		if (defaultSearchCriteria == null) {
			defaultSearchCriteria = new SearchCriteria(user != null ? user.getCountryCode() : null);
		}
		return defaultSearchCriteria;
	}

	public boolean isUseDefaultSearch() {
		return useDefaultSearch;
	}

	public void setUseDefaultSearch(boolean useDefaultSearch) {
		this.useDefaultSearch = useDefaultSearch;
	}
}
