/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the app calls. A session opens only for the user handed to
 * Session.setSignedInUser (by a test or a run); with none it closes as a failed log-in.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
