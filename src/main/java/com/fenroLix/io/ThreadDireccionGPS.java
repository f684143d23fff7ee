/*
 * Only builds the request body with XmlBuilder and the path; sending and reporting are inherited.
 */
package com.fenroLix.io;

import android.location.Location;
import android.os.Handler;

import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XmlBuilder;

/**
 * Looks up the address at a position through /direcciones/buscar_gps; the reply reaches the
 * handler as ThreadConexion sends it. The fix, when given, supplies the precision.
 */
public class ThreadDireccionGPS extends ThreadConexion {

	public ThreadDireccionGPS(Handler handler, String tel, String pin, Location location,
			String latitud, String longitud) {
		// The accuracy goes out as String.valueOf of a float, so 3000 m becomes "3000.0". Without
		// a fix the precision is "". Latitude and longitude are sent as given.
		super(handler, new XmlBuilder().xmlBuscarGPS(tel, pin, latitud, longitud,
				location == null ? "" : String.valueOf(location.getAccuracy())),
				Tags.URL_BuscarGPS);
	}
}
