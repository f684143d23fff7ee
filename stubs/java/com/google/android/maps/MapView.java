/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * A plain map: no tiles, a flat projection of the shown span onto the view, its overlays drawn on
 * top. A tap becomes a GeoPoint offered to the overlays, top-most first, until one takes it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;
	private GeoPoint center = new GeoPoint(0, 0);
	private int latSpanE6 = 20000;
	private int lonSpanE6 = 20000;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * No effect here; the real MapView switches to satellite imagery.
	 */
	public void setSatellite(boolean on) {
	}

	/** Buttons that halve and double the span shown. */
	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSpan(latSpanE6 / 2, lonSpanE6 / 2);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					setSpan(latSpanE6 * 2, lonSpanE6 * 2);
				}
			});
		}
		return zoomControls;
	}

	void moveTo(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	void setSpan(int latSpan, int lonSpan) {
		// Spans are not snapped to the real map's discrete zoom levels.
		latSpanE6 = Math.max(latSpan, 100);
		lonSpanE6 = Math.max(lonSpan, 100);
		requestLayout();
		invalidate();
	}

	private int width() {
		return getWidth() > 0 ? getWidth() : 320;
	}

	private int height() {
		return getHeight() > 0 ? getHeight() : 320;
	}

	Point toPixels(GeoPoint p) {
		int x = width() / 2 + (int) ((long) (p.getLongitudeE6() - center.getLongitudeE6()) * width() / lonSpanE6);
		int y = height() / 2 - (int) ((long) (p.getLatitudeE6() - center.getLatitudeE6()) * height() / latSpanE6);
		return new Point(x, y);
	}

	GeoPoint fromPixels(float x, float y) {
		int lon = center.getLongitudeE6() + (int) ((x - width() / 2f) * lonSpanE6 / width());
		int lat = center.getLatitudeE6() - (int) ((y - height() / 2f) * latSpanE6 / height());
		return new GeoPoint(lat, lon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Only taps count; a drag does not pan the map as it does in the real MapView.
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint point = fromPixels(event.getX(), event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
				invalidate();
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int x = lp.x, y = lp.y;
			if (lp.mode == LayoutParams.MODE_MAP) {
				Point at = toPixels(lp.point);
				x += at.x;
				y += at.y;
			}
			// Alignment is ignored and the child's top-left corner sits at the point; the real
			// MapView places the child by its alignment.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, center, 0, 0, 0);
	}

	/** Places a child view at a point of the map (MODE_MAP) or of the view (MODE_VIEW). */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public int mode = MODE_VIEW;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			// Unlike the real class, passing a point leaves mode at MODE_VIEW, so layout ignores
			// the point until mode is set to MODE_MAP.
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
