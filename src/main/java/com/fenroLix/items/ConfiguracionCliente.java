/*
 * Holds a customer configuration: three text fields that start empty, and extras and languages
 * lists created empty so callers can append at once.
 */
package com.fenroLix.items;

import java.util.ArrayList;

public class ConfiguracionCliente {
	
	public String codigo;
	public String descripcion;
	public String empresa;
	public ArrayList<Extras> listaExtras;
	public ArrayList<Lenguajes> listaLenguajes;

	
	public ConfiguracionCliente(){
		
		codigo="";
		descripcion="";
		empresa="";
		
		
		listaExtras = new ArrayList<Extras>();
		listaLenguajes = new ArrayList<Lenguajes>();

						
	}
	

}
