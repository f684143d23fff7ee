/*
 * Plain holder of three strings, with no behaviour.
 */
package com.fenroLix.items;

/**
 * Status reply of a service. Fields start empty so equals() on them is safe.
 */
public class Estado {

	public String codigo = "";
	public String codigo_estado = "";
	public String estado = "";
}
