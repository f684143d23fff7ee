/*
 * Plain holder: both strings start as "" and the list empty, never null.
 */
package com.fenroLix.items;

import java.util.ArrayList;

/**
 * Reply of an address search or the favourites list.
 */
public class Direccion {

	public String codigo = "";
	public String search_policy = "";
	public ArrayList<Direcciones> lista = new ArrayList<Direcciones>();
}
