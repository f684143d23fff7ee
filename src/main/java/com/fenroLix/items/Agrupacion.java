/*
 * Plain holder: the code starts as "" and the list empty, so a reader may leave either unset.
 */
package com.fenroLix.items;

import java.util.ArrayList;

/**
 * Reply of /agrupations/info: its code and the agrupations listed.
 */
public class Agrupacion {

	public String codigo = "";
	public ArrayList<Agrupaciones> lista = new ArrayList<Agrupaciones>();
}
