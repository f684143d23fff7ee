/*
 * The start command's host part: under Robolectric it creates the launcher activity named in the
 * manifest against the backend stand-in, goes on as the user would (Continue), and prints what
 * each screen shows.
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.output=false
 */
package apphost;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host host = new Host();
		Activity activity = host.launch();
		host.waitFor("the version check", 15000, () -> continueButton(host.current()) != null);
		show(host.current());
		host.click(continueButton(host.current()));
		host.waitFor("the main screen", 15000, () -> host.current() != activity && !host.current().isFinishing()
				&& host.current().getClass().getSimpleName().equals("EligeDireccion"));
		show(host.current());
	}

	private static View continueButton(Activity activity) {
		View button = activity.findViewById(activity.getResources().getIdentifier("ButtonContinuar", "id",
				activity.getPackageName()));
		return button != null && button.getVisibility() == View.VISIBLE ? button : null;
	}

	private static void show(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText())
					.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
