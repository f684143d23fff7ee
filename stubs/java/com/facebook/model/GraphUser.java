/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the app calls. A session opens only for the user handed to
 * Session.setSignedInUser (by a test or a run); with none it closes as a failed log-in.
 */
package com.facebook.model;

/** A Facebook user: its id and its profile properties (email, name). */
public interface GraphUser {
	String getId();

	Object getProperty(String name);
}
