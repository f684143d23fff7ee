/*
 * Part of the host stand-in: ActivityThread can't launch an embedded activity under Robolectric,
 * so this shadow of LocalActivityManager does it. A tab's activity is created as a child of the
 * TabActivity (getParent() answers it), its window's decor goes into the tab, and it is paused,
 * resumed and destroyed with its parent, as on a device.
 */
package apphost;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	@RealObject
	private LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private final Set<String> resumed = new HashSet<String>();
	private boolean parentResumed;
	private String currentId;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		// An id already in use gets its old child back whatever the intent says; Android's
		// LocalActivityManager destroys that child and starts it again when the new intent
		// differs.
		if (!id.equals(currentId)) {
			pause(currentId);
		}
		if (child == null) {
			try {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				child = Robolectric.buildActivity(type, intent).create();
				// mParent is set only after create() has run, so getParent() is null inside the
				// child's onCreate; on a device the parent is attached before onCreate.
				Activity parent = (Activity) field(real, "mParent");
				set(child.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
				set(child.get(), "mEmbeddedID", id);
				child.start().postCreate(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			children.put(id, child);
		}
		currentId = id;
		if (parentResumed) {
			resume(id);
		}
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected void dispatchResume() {
		parentResumed = true;
		resume(currentId);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		parentResumed = false;
		pause(currentId);
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
	}

	private void resume(String id) {
		if (id != null && children.containsKey(id) && resumed.add(id)) {
			children.get(id).resume();
		}
	}

	private void pause(String id) {
		if (id != null && resumed.remove(id)) {
			children.get(id).pause();
		}
	}

	private static Object field(Object target, String name) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Activity target, String name, Object value) throws ReflectiveOperationException {
		Field f = Activity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
