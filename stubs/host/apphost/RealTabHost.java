/*
 * Part of the host stand-in: Robolectric's own TabHost shadow only records tabs. Registering this
 * empty shadow lets the real TabHost run, so a tab's intent starts its activity as a child of the
 * TabActivity, as on a device.
 */
package apphost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
