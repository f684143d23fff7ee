/*
 * Holds one service record (amounts, status, start time, an optional taxi and a location) and
 * moves it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must list the fields in the same order, because a Parcel is read back by position. locale() and
 * currency() turn the stored text into Locale and Currency objects.
 */
package com.fenroLix.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenroLix.Utils.Log;

import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class Servicio implements Parcelable{
	
	public String codigo = "";
	public String servicio_id = "";
	public String codigo_cobro = "";
	public String description = "";
	public String estado = "";
	public String codigo_estado = "";
	public Date started_at = null;

	public float total_amount_without_tip = 0F;
	public float tip = 0F;
	public String currency = "Û";
	public Taxi taxi = null;
	public int rate = 0;
	public boolean can_be_paid = false;
	public String address = "";
	public String latitude = "";
	public String longitude = "";
	public String locale = "";

	public Servicio() {
	}
	
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
  
		out.writeString(codigo);
		out.writeString(servicio_id);
		out.writeString(codigo_cobro);
		out.writeString(description);
		out.writeString(estado);
		out.writeString(codigo_estado);
		// The date travels as a serialized Date, so an unset date arrives unset.
		out.writeSerializable(started_at);
		out.writeFloat(total_amount_without_tip);
		out.writeFloat(tip);
		out.writeString(currency);
		// A null taxi is written as null and read back as null; otherwise the taxi's own
		// writeToParcel decides what travels.
		out.writeParcelable(taxi, flags);
		out.writeInt(rate);
		// The flag travels as one byte, 1 for true and 0 for false, and reading treats any nonzero
		// byte as true.
		out.writeByte((byte) (can_be_paid ? 1 : 0));
		out.writeString(address);
		out.writeString(latitude);
		out.writeString(longitude);
		out.writeString(locale);
	}
 
	public static final Parcelable.Creator<Servicio> CREATOR = new Parcelable.Creator<Servicio>() {
		public Servicio createFromParcel(Parcel in) {
			return new Servicio(in);
		}
 
		public Servicio[] newArray(int size) {
			return new Servicio[size];
		}
	};
 
	 public Servicio(Parcel in) {
		codigo = in.readString();
		servicio_id = in.readString();
		codigo_cobro = in.readString();
		description = in.readString();
		estado = in.readString();
		codigo_estado = in.readString();
		started_at = (Date) in.readSerializable();
		total_amount_without_tip = in.readFloat();
		tip = in.readFloat();
		currency = in.readString();
		taxi = in.readParcelable(getClass().getClassLoader());
		rate = in.readInt();
		can_be_paid = in.readByte() != 0;
		address = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		locale = in.readString();
	}
	
	
	public Locale locale()
	{
		// The stored string becomes the language part only: "es" gives a Locale with language es
		// and no country.
		return new Locale(locale);
	}
	
	public Currency currency()
	{
		Currency c;
		try
		{
			// The currency field is read as an ISO 4217 code such as "EUR"; a code the JDK rejects
			// is logged and replaced by the currency of the device's default locale.
			c = Currency.getInstance(currency);
		}
		catch (IllegalArgumentException exc)
		{   
		   Log.e("Error retriving locale: "+currency);
		   c = Currency.getInstance(Locale.getDefault());
		} 
		
		return c;
	}
}
