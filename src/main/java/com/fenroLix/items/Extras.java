/*
 * Plain holder: strings start as "" and selected as false, so nothing is visible or ticked until
 * set.
 */
package com.fenroLix.items;

/**
 * An extra the client configuration offers. visible is "1" once the agrupation shows it, and
 * selected is what the user ticked.
 */
public class Extras {

	public String spec_key = "";
	public String spec_description = "";
	public String visible = "";
	public boolean selected = false;
}
