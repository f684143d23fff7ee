/*
 * Plain holder; both strings start as "", never null.
 */
package com.fenroLix.items;

/**
 * A reply that carries only a code and its description.
 */
public class Estandar {

	public String codigo = "";
	public String descripcion = "";
}
