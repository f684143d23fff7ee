/*
 * Part of the host stand-in: Robolectric is the app's host, and this shadow of Instrumentation
 * notes which activity (a tab's child included) starts each activity, so that Host can hand it its
 * result as Android would.
 */
package apphost;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

	@Implementation
	@Override
	protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
			Activity target, Intent intent, int requestCode, Bundle options) {
		// Android would launch the activity here; instead the start waits in Host's list until
		// Host.pump runs it.
		Host.started(target, intent, requestCode);
		return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
	}
}
