/*
 * Plain holder; show stays "" and so isn't "1" until set.
 */
package com.fenroLix.items;

/**
 * An agrupation's flag for one extra: show is "1" when the extra is offered.
 */
public class ExtraOptions {

	public String name = "";
	public String show = "";
}
