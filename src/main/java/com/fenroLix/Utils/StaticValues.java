package com.fenroLix.Utils;

/**
 * Values shared across the app's components for the life of the process.
 */
public class StaticValues {

	/** Id of the last service whose payment notice was posted, so it is posted once. */
	public static String last_service_to_pay = "";
}
