package com.fenroLix.items;

/**
 * An exclusion zone of an agrupation.
 */
public class Zone {

	public String zoneName = "";
	public String zoneId = "";
}
