/*
 * Holds one taxi's display data as text, plus a pressed flag that the map overlay sets and reads,
 * and sends it as a Parcelable. Only the eight text fields from codigo to nombretaxista go through
 * the Parcel, in the same order on write and read; the pressed flag, coordinates and rating do
 * not.
 */
package com.fenroLix.items;

import android.os.Parcel;
import android.os.Parcelable;

public class Taxi implements Parcelable
{

	private boolean itemPulsado = false;

	public String codigo;
	public String licencia;
	public String telefonotaxi;
	public String modelo;
	public String distancia;
	public String tiempo;
	public String avatar;
	public String nombretaxista;
	public String latitude;
	public String longitude;
	public Float rating;

	/**
	 * True when at least one of the eight text fields is non-empty; coordinates and rating are
	 * ignored. Each field must be non-null, which the no-argument constructor ensures.
	 */
	public boolean hasInfo(){
		return (!codigo.equals("") || !licencia.equals("") || !telefonotaxi.equals("") || !modelo.equals("") || 
				!distancia.equals("") || !tiempo.equals("") || !avatar.equals("") || !nombretaxista.equals("")); 
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(codigo);
		out.writeString(licencia);
		out.writeString(telefonotaxi);
		out.writeString(modelo);
		out.writeString(distancia);
		out.writeString(tiempo);
		out.writeString(avatar);
		out.writeString(nombretaxista);
		
	}
 
	public static final Parcelable.Creator<Taxi> CREATOR = new Parcelable.Creator<Taxi>() {
		public Taxi createFromParcel(Parcel in) {
			return new Taxi(in);
		}
 
		public Taxi[] newArray(int size) {
			return new Taxi[size];
		}
	};
 
	 public Taxi(Parcel in) {
		 codigo = in.readString();
		 licencia = in.readString();
		 telefonotaxi = in.readString();	
		 modelo = in.readString();	
		 distancia = in.readString();	
		 tiempo = in.readString();
		 avatar = in.readString();
		 nombretaxista = in.readString();
		
		
	}
	
	 public Taxi(){
			
			this.codigo="";
			this.licencia="";
			this.telefonotaxi="";
			this.modelo="";
			this.distancia="";
			this.tiempo="";
			this.avatar = "";
			this.nombretaxista = "";
			this.latitude="";
			this.longitude="";
			this.rating=0F;
					
		}

	public boolean getItemPulsado() {
		return itemPulsado;
	}

	public void setItemPulsado(boolean itemPulsado) {
		this.itemPulsado = itemPulsado;
	}

	/**
	 * Parses the latitude text: any failure, such as empty text or "abc", yields 0, while "40.41"
	 * yields 40.41f.
	 */
	public float getLatitud(){
		float lat=0;
			try{
				lat = Float.parseFloat(latitude);
			}
			catch (Exception e){
				
			}
		
		return lat;
		
	}
	/**
	 * Same parsing and 0 fallback as getLatitud, applied to the longitude text.
	 */
	public float getLongitud(){
		float lon=0;
			try{
				lon = Float.parseFloat(longitude);
			}
			catch (Exception e){
				
			}
		
		return lon;
		
	}
	

}
