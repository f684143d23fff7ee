/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the app calls. A session opens only for the user handed to
 * Session.setSignedInUser (by a test or a run); with none it closes as a failed log-in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	private static Session activeSession;
	private static GraphUser signedInUser;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private GraphUser user;

	public Session(Context context) {
	}

	/** The user whose log-in the next session opening accepts; null refuses every log-in. */
	public static void setSignedInUser(GraphUser user) {
		signedInUser = user;
	}

	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		// This always gives a new session in CREATED; the SDK rebuilds one saved in the bundle, or
		// gives null when there is none.
		Session session = new Session(context);
		session.addCallback(callback);
		return session;
	}

	/**
	 * This writes nothing, so a bundle never holds a session to restore.
	 */
	public static void saveSession(Session session, Bundle bundle) {
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public SessionState getState() {
		return state;
	}

	GraphUser getUser() {
		return user;
	}

	/** Opening completes on the main thread, as the log-in dialog would return there. */
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				user = signedInUser;
				if (user != null) {
					setState(SessionState.OPENED, null);
				} else {
					setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log-in refused"));
				}
			}
		});
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void closeAndClearTokenInformation() {
		user = null;
		setState(SessionState.CLOSED, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// This always gives false; the SDK finishes an opening here from the log-in activity's
		// result, while this session opens through its own posted task.
		return false;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
