/*
 * Map item that pairs a point with a Taxi and draws the same free-taxi image whatever state bitset
 * it is asked for; isFree likewise always returns true. The three-string constructor leaves the
 * taxi null until setTaxi, yet HelloItemizedOverlay.addOverlay reads the taxi's licence.
 */
package com.fenroLix.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.Wellanor.landg.customer.R;
import com.fenroLix.items.Taxi;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class OverlayTaxi extends OverlayItem {

	private final Drawable drawableFree;
	private Taxi taxi;
	
	public Taxi getTaxi() {
		return taxi;
	}
	
	public void setTaxi(Taxi taxi) {
		this.taxi = taxi;
	}

	public boolean isFree() {
		return true;
	}
	
	public OverlayTaxi(Context context, GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	
		
		drawableFree = context.getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
	}

	public OverlayTaxi(Context context, GeoPoint point, String title, String snippet, Taxi taxi) {
		super(point, title, snippet);
		
		this.taxi = taxi;
			
		drawableFree = context.getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
	}
	
	
	@Override
	public Drawable getMarker(int stateBitset) {
		return drawableFree;
	}
}
