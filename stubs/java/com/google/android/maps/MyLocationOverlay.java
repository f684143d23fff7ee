/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Draws the user's position. Enabled, it follows the GPS provider itself, and the task given to
 * runOnFirstFix runs at the first location received; it also takes the locations it is handed as a
 * LocationListener.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final MapView mapView;
	private final LocationManager locationManager;
	private boolean enabled;
	private Location lastFix;
	private Runnable firstFixTask;
	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			fix(location);
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		enabled = true;
		try {
			// Only the GPS provider is asked; the real overlay also registers for the network
			// provider.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void disableMyLocation() {
		enabled = false;
		locationManager.removeUpdates(fixes);
	}

	public boolean runOnFirstFix(Runnable task) {
		if (lastFix != null) {
			task.run();
			return true;
		}
		firstFixTask = task;
		return false;
	}

	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	public Location getLastFix() {
		return lastFix;
	}

	@Override
	public void onLocationChanged(Location location) {
		fix(location);
	}

	private void fix(Location location) {
		if (!enabled || location == null) {
			return;
		}
		lastFix = location;
		mapView.postInvalidate();
		if (firstFixTask != null) {
			Runnable task = firstFixTask;
			firstFixTask = null;
			task.run();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || lastFix == null) {
			return;
		}
		// Draws a fixed 8-pixel dot with no accuracy circle, unlike the real overlay.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		Point at = mapView.toPixels(getMyLocation());
		canvas.drawCircle(at.x, at.y, 8, paint);
	}
}
