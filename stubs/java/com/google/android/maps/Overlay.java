/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map that may take a tap. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when this overlay takes the tap, so the overlays below do not see it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
