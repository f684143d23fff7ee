/*
 * Part of the host stand-in: under Robolectric nothing plays Android's activity manager, so this
 * does its part for the app. It starts the launcher activity named in the manifest, starts each
 * activity the app asks for, hands a finished activity's result back to the one that asked for it
 * (for a start with FLAG_ACTIVITY_FORWARD_RESULT, to its starter's requester) and resumes what is
 * left on top; at the end of a run it ends what is still open. It also starts the backend stand-in
 * once per JVM and points the app at it.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import cabservice.DispatchServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

	private static DispatchServer backend;

	private static class Start {
		Activity source;
		Intent intent;
		int requestCode;
	}

	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity, resultTo;
		int requestCode;
		boolean resumed;
	}

	private static final List<Start> requested = new ArrayList<Start>();
	private final List<Entry> stack = new ArrayList<Entry>();
	/** Intents for other apps (browser, store, settings), in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/**
	 * The backend stand-in on loopback. The first call starts it and points the app's address
	 * setting at it; later ones start it afresh, from its data file, at the same address.
	 */
	public static synchronized DispatchServer backend(boolean fresh) {
		try {
			if (backend == null) {
				backend = new DispatchServer();
				System.setProperty("cabservice.url", backend.start(0));
			} else if (fresh) {
				backend.stop();
				backend = new DispatchServer();
				backend.start(Integer.parseInt(System.getProperty("cabservice.url").replaceAll(".*:", "")));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return backend;
	}

	public static DispatchServer backend() {
		return backend(false);
	}

	static void started(Activity source, Intent intent, int requestCode) {
		Start s = new Start();
		s.source = source;
		s.intent = intent;
		s.requestCode = requestCode;
		requested.add(s);
	}

	/** A host with the backend stand-in in its first state. */
	public Host() {
		backend(true);
		requested.clear();
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main, null, -1);
	}

	/** Starts an activity as if another app had sent the intent. */
	public Activity start(Intent intent) {
		Activity a = start(intent, null, -1);
		pump();
		return a;
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent, Activity resultTo, int requestCode) {
		Entry top = top();
		if (top != null && top.resumed) {
			// The covered activity is only paused, never stopped; on Android an activity hidden
			// under a full-screen one also gets onStop, then onRestart and onStart before it
			// resumes.
			top.controller.pause();
			top.resumed = false;
		}
		Entry e = new Entry();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			e.controller = Robolectric.buildActivity(type, intent);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		e.activity = e.controller.get();
		e.resultTo = resultTo;
		e.requestCode = requestCode;
		stack.add(e);
		e.controller.setup();
		e.resumed = true;
		return e.activity;
	}

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The activity the user sees. */
	public Activity current() {
		Entry top = top();
		return top == null ? null : top.activity;
	}

	/** Runs what is due on the main thread, then starts, finishes and resumes as the app asked. */
	public void pump() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			while (!requested.isEmpty()) {
				Start s = requested.remove(0);
				changed = true;
				if (s.source != null && !ours(s.source)) {
					continue; // a thread of an earlier run answering late
				}
				if (s.intent.getComponent() != null
						&& s.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					Entry from = entry(s.source);
					if ((s.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && from != null) {
						// the starter's requester gets the new activity's result, with its request code
						start(s.intent, from.resultTo, from.requestCode);
						from.resultTo = null;
					} else {
						start(s.intent, s.requestCode >= 0 ? s.source : null, s.requestCode);
					}
				} else {
					// The intent is only recorded. Unlike Android, nothing is started, the
					// activity on top is neither paused nor stopped, and a request code sent with
					// it never gets a result back.
					outside.add(s.intent);
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.activity.isFinishing()) {
					stack.remove(i);
					finish(e);
					changed = true;
				}
			}
			Entry top = top();
			if (top != null && !top.resumed) {
				top.controller.resume();
				top.resumed = true;
				changed = true;
			}
		}
	}

	private Entry entry(Activity activity) {
		for (Entry e : stack) {
			if (e.activity == activity) {
				return e;
			}
		}
		return null;
	}

	private boolean ours(Activity activity) {
		return entry(activity) != null || entry(activity.getParent()) != null;
	}

	private void close(Entry e) {
		if (e.resumed) {
			e.controller.pause();
		}
		e.controller.stop().destroy();
	}

	private void finish(Entry e) {
		// Unlike Android, the finished activity is stopped and destroyed before its requester gets
		// onActivityResult; on a device the requester gets the result and resumes first, and the
		// finished one is stopped after that.
		close(e);
		if (e.resultTo != null && !e.resultTo.isDestroyed()) {
			try {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(e.resultTo, e.requestCode, shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Ends every activity still open, top first (pause, stop, destroy), as Android does when the
	 * app's task goes, so that their own onPause and onDestroy stop what they set running.
	 */
	public void end() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
	}

	/** Pumps until the condition holds, letting the app's own threads and the backend answer. */
	public void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits until the activity on top is of the type given. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
		waitFor(type.getSimpleName(), timeoutMs, () -> type.isInstance(current()));
		return (T) current();
	}

	/** A tap on the view, then what it sets going. */
	public void click(View view) {
		view.performClick();
		pump();
	}
}
