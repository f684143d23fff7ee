/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook), a sign-in service that is not rebuilt.
 * Only the members the app calls. A session opens only for the user handed to
 * Session.setSignedInUser (by a test or a run); with none it closes as a failed log-in.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The "log in with Facebook" button; the app sets its click action. */
public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
