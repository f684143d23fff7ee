/*
 * Part of the host stand-in: keeps Robolectric's activity shadow but lets the real ActivityGroup
 * run its LocalActivityManager (see RealTabHost).
 */
package apphost;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
