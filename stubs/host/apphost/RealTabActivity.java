/*
 * Part of the host stand-in: lets the real TabActivity run (see RealTabHost).
 */
package apphost;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
