/*
 * Holds a customer record of five text fields, each starting as an empty string rather than null.
 */
package com.fenroLix.items;

public class Cliente {
	
	public String codigo;
	public String descripcion;
	public String nombre;
	public String empresa;
	public String cobro_tpv;
	

	
	public Cliente(){
		
		codigo="";
		descripcion="";
		nombre = "";
		empresa = "";
		cobro_tpv="";
		
		
			
	}
	

}
