/*
 * Part of the host stand-in: lets the real TabHost.TabSpec run (see RealTabHost).
 */
package apphost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
