/*
 * Plain holder of a key and its description, both starting as "".
 */
package com.fenroLix.items;

/**
 * A driver language the client configuration offers.
 */
public class Lenguajes {

	public String lang_key = "";
	public String lang_description = "";
}
