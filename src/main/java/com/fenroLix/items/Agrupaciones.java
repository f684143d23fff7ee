/*
 * Holds a grouping record: a location id, a name, two display flags that start as "1", and extras
 * and zones lists that start empty, ready for appending.
 */
package com.fenroLix.items;

import java.util.ArrayList;

public class Agrupaciones {
	
	public String location_id;
	public String show_extra_passengers;
	public String show_special_languages;
	public ArrayList<ExtraOptions> listaExtras;
	public String nombre;
	public ArrayList<Zone> zones;
	
	
	public Agrupaciones(){
		location_id="";
		nombre="";
		show_extra_passengers="1";
		show_special_languages="1";
		listaExtras = new ArrayList<ExtraOptions>();
		zones = new ArrayList<Zone>(); 
		
	}
	
}
