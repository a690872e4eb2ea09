package com.calvolia.mip.adapter.sso.activesession;

import java.util.HashMap;

/**
 * Registry of the sessions of logged-in users.
 */
public class ActiveSession {
	/**
	 * Login type codes that pick the session map. Any other value matches no map.
	 */
	public static final int MIP_LOGIN = 0;
	public static final int WEB_LOGIN = 1;
	public static final int WAP_LOGIN = 2;

	/**
	 * Every access goes through static synchronized methods, so the class lock guards all four
	 * maps.
	 */
	private static volatile HashMap<String, MipSession> webactiveSessions = new HashMap<String, MipSession>();

	private static volatile HashMap<String, MipSession> wapactiveSessions = new HashMap<String, MipSession>();

	private static volatile HashMap<String, MipSession> mipactiveSessions = new HashMap<String, MipSession>();

	/**
	 * Maps a user to that user's latest session id across all login types. Registering again for
	 * the same user overwrites the earlier id.
	 */
	private static volatile HashMap<String, String> activeSession = new HashMap<String, String>();

	/**
	 * Checks whether the session id is registered for the given login type.
	 */
	public static synchronized boolean isSSOSessionExists(String SSOsession,
			int LoginType) {
		// Unknown login types return false.
		if (MIP_LOGIN == LoginType) {
			return mipactiveSessions.containsKey(SSOsession);
		}

		if (WAP_LOGIN == LoginType) {
			return wapactiveSessions.containsKey(SSOsession);
		}

		if (WEB_LOGIN == LoginType) {
			return webactiveSessions.containsKey(SSOsession);
		}

		return false;
	}

	/**
	 * Returns the session object registered for the given login type.
	 */
	public static synchronized MipSession getMipSession(String SSOsession,
			int LoginType) {
		// Unknown login types return null.
		MipSession session = null;
		if (MIP_LOGIN == LoginType) {
			session = mipactiveSessions.get(SSOsession);
		}
		if (WEB_LOGIN == LoginType) {
			session = webactiveSessions.get(SSOsession);
		}
		if (WAP_LOGIN == LoginType) {
			session = wapactiveSessions.get(SSOsession);
		}
		return session;
	}

	/**
	 * Registers a session id.
	 */
	public static synchronized void registerSession(String SSOsession,
			MipSession Mipsession, int LoginType) {

		// An unknown type stores nothing in the type maps but still records the user mapping
		// below. Mipsession must not be null because getUser is called on it.
		switch (LoginType) {
		case MIP_LOGIN:
			mipactiveSessions.put(SSOsession, Mipsession);
			break;
		case WEB_LOGIN:
			webactiveSessions.put(SSOsession, Mipsession);
			break;
		case WAP_LOGIN:
			wapactiveSessions.put(SSOsession, Mipsession);
			break;
		}

		// maps the user to the session id
		activeSession.put(Mipsession.getUser(), SSOsession);
	}

	/**
	 * Removes a session id.
	 */
	public static synchronized void unregisterSession(String SSOsession,
			int LoginType) {
		// Read before the switch so the user is still known after the removal. The map of the
		// given login type is consulted.
		MipSession Mipsession = getMipSession(SSOsession, LoginType);
		switch (LoginType) {
		case MIP_LOGIN:
			mipactiveSessions.remove(SSOsession);
			break;
		case WEB_LOGIN:
			webactiveSessions.remove(SSOsession);
			break;
		case WAP_LOGIN:
			wapactiveSessions.remove(SSOsession);
			break;
		}

		if (Mipsession != null) {
			activeSession.remove(Mipsession.getUser());
		}
	}

	/**
	 * Checks whether the user has an active session.
	 */
	public static synchronized boolean isUserActive(String mipUserId) {
		if (activeSession.containsKey(mipUserId)) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * Returns the session id of the user.
	 */
	public static synchronized String getSession(String mipUserId) {
		return activeSession.get(mipUserId);
	}	
}
