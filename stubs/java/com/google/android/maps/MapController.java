/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps to the point at once; the real controller animates there.
		mapView.moveTo(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setSpan(latSpanE6, lonSpanE6);
	}
}
