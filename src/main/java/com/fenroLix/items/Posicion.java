/*
 * Plain holder; the three strings start as "", never null.
 */
package com.fenroLix.items;

/**
 * The taxi's remaining distance and time to the pick-up point.
 */
public class Posicion {

	public String codigo = "";
	public String distancia = "";
	public String tiempo = "";
}
