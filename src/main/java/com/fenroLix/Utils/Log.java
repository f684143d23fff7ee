/*
 * Wraps android.util.Log under the one tag Fenrolix; join concatenates the parts with no
 * separator, so callers add their own spaces.
 */
package com.fenroLix.Utils;

import com.Wellanor.landg.customer.BuildConfig;

/**
 * Joins its parts into one message. Errors are always logged; verbose lines only in debug builds.
 */
public class Log {

	private static final String TAG = "Fenrolix";

	public static void e(String... parts) {
		android.util.Log.e(TAG, join(parts));
	}

	public static void v(String... parts) {
		// BuildConfig.DEBUG is a compile-time constant, so release builds skip the join as well.
		if (BuildConfig.DEBUG) {
			android.util.Log.v(TAG, join(parts));
		}
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
