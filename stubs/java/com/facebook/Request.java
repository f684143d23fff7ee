/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the app calls. A session opens only for the user handed to
 * Session.setSignedInUser (by a test or a run); with none it closes as a failed log-in.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	/** Asks for the session's own user. */
	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the main thread: the user of an open session, else null. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The parameters are never sent anywhere: the answer is the user the session
				// holds, with an empty Response, where the SDK queries the Graph API.
				GraphUser user = session.getState().isOpened() ? session.getUser() : null;
				callback.onCompleted(user, new Response());
			}
		});
	}
}
