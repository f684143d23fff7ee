/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** A marked point with a title and a snippet. */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The item's own marker, or null to use the overlay's default one. */
	public Drawable getMarker(int stateBitset) {
		// stateBitset is ignored; the real item also sets the marker's drawable state from it.
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
