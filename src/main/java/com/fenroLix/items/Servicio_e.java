/*
 * Gathers every field of a service request before it is sent. Strings default to "", the language
 * flags to "0" and zone to null. extras and preferred_taxi_permalink are public and set directly,
 * the permalink also through setPreferredTaxi. The application id, platform version and device
 * model aren't stored; each getter reads Fenrolix's static values. The tests expect these values
 * as elements of the sent request, such as idioma_ingles and preferred_taxi_permalink.
 */
package com.fenroLix.items;

import com.fenroLix.activities.Fenrolix;

/**
 * A new service as the customer asks for it. Languages are "1" when asked for, and zone stays null
 * unless an exclusion zone is chosen.
 */
public class Servicio_e {

	/**
	 * Has no element type fixed here and stays null until assigned.
	 */
	public Object[] extras;
	public String preferred_taxi_permalink = "";

	private String tlf = "";
	private String pin = "";
	private String nombre = "";
	private String num = "";
	private String piso = "";
	private String latitud = "";
	private String longitud = "";
	private String datosExtra = "";
	private String viajeroNombre = "";
	private String viajeroTelefono = "";
	private String fechaServicio = "";
	private String passengers = "";
	private String zone;
	/**
	 * Each flag starts as "0"; with only English picked, the tests expect idioma_ingles 1 and
	 * idioma_frances 0.
	 */
	private String ingles = "0";
	private String frances = "0";
	private String aleman = "0";
	private String italiano = "0";
	private String ruso = "0";
	private String portugues = "0";

	/**
	 * Read from Fenrolix on every call, so every instance reports the same values.
	 */
	public int getAplicacionId() { return Fenrolix.TIPO_APLICACION; }
	public String getVersionPlataforma() { return Fenrolix.VERSION_PLATAFORMA; }
	public String getModeloDispositivo() { return Fenrolix.MODELO_DISPOSITIVO; }

	public String getTlf() { return tlf; }
	public void setTlf(String tlf) { this.tlf = tlf; }
	public String getPin() { return pin; }
	public void setPin(String pin) { this.pin = pin; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
	public String getPiso() { return piso; }
	public void setPiso(String piso) { this.piso = piso; }
	public String getLatitud() { return latitud; }
	public void setLatitud(String latitud) { this.latitud = latitud; }
	public String getLongitud() { return longitud; }
	public void setLongitud(String longitud) { this.longitud = longitud; }
	public String getDatosExtra() { return datosExtra; }
	public void setDatosExtra(String datosExtra) { this.datosExtra = datosExtra; }
	/**
	 * The traveller's name and phone have setters only; nothing in this class reads them back.
	 */
	public void setViajeroNombre(String viajeroNombre) { this.viajeroNombre = viajeroNombre; }
	public void setViajeroTelefono(String viajeroTelefono) { this.viajeroTelefono = viajeroTelefono; }
	public String getFechaServicio() { return fechaServicio; }
	public void setFechaServicio(String fechaServicio) { this.fechaServicio = fechaServicio; }
	public String getPassengers() { return passengers; }
	public void setPassengers(String passengers) { this.passengers = passengers; }
	public String getZone() { return zone; }
	public void setZone(String zone) { this.zone = zone; }
	/**
	 * Writes the same field as the public preferred_taxi_permalink, so the later write by either
	 * path wins.
	 */
	public void setPreferredTaxi(String permalink) { this.preferred_taxi_permalink = permalink; }

	public String getIngles() { return ingles; }
	public void setIngles(String ingles) { this.ingles = ingles; }
	public String getFrances() { return frances; }
	public void setFrances(String frances) { this.frances = frances; }
	public String getAleman() { return aleman; }
	public void setAleman(String aleman) { this.aleman = aleman; }
	public String getItaliano() { return italiano; }
	public void setItaliano(String italiano) { this.italiano = italiano; }
	public String getRuso() { return ruso; }
	public void setRuso(String ruso) { this.ruso = ruso; }
	public String getPortugues() { return portugues; }
	public void setPortugues(String portugues) { this.portugues = portugues; }
}
