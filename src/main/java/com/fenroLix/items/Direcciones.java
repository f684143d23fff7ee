/*
 * Holds an address record, coordinates included, as eight text fields that all start as empty
 * strings, so none is null after construction.
 */
package com.fenroLix.items;

public class Direcciones {
	
	public String alias;
	public String nombre;
	public String numero;
	public String piso;
	public String latitud;
	public String longitud;
	public String datosExtra;
	public String location_id;
	
	
	
	public Direcciones(){
		
		alias="";
		nombre="";
		numero = "";
		piso= "";
		latitud= "";
		longitud= "";
		datosExtra= "";
		location_id = "";
	}

	
	
	

}
