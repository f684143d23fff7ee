/*
 * Shows taxis as map markers and one detail balloon for the tapped taxi, and reports the selection
 * to a PulsadoListener. addOverlay adds markers, repopulates, and auto-taps the one whose licence
 * matches the licence given at construction. onTap marks the item pressed, creates the balloon
 * once and reuses it, places it above the marker, wires its close region and pans the map. A close
 * tap hides the balloon and reports null.
 */
package com.fenroLix.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Log;
import com.fenroLix.Views.BalloonOverlayView;
import com.fenroLix.items.Taxi;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class HelloItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem>  implements BalloonOverlayView.BalloonButtonListener{

	/**
	 * Backing list for the ItemizedOverlay; createItem and size read it, and populate must run
	 * after each change so the base class sees the items.
	 */
	private ArrayList<OverlayTaxi> mOverlays = new ArrayList<OverlayTaxi>();
    private String mLicencia="";
    private String licenciaMostrada="";
    private BalloonOverlayView balloonView;
	private View clickRegion;
	private int viewOffsetWidth;
	private int viewOffsetHeight;
	private MapView mMapView;
	private MapController mMapController;
	private PulsadoListener mPulsadoListener;

	public String getLicenciaMostrada() {
		return licenciaMostrada;
	}

	public void setLicenciaMostrada(String licenciaMostrada) {
		this.licenciaMostrada = licenciaMostrada;
	}
    
	
	public void setPulsadoListener(PulsadoListener listener){
		this.mPulsadoListener = listener;
	}
	
    /**
     * Leaves the map view and controller null; onTap needs both, so tapping requires the
     * four-argument constructor.
     */
    public HelloItemizedOverlay(Drawable defaultMarker) {
        super(boundCenterBottom(defaultMarker));    
    }
    
    public HelloItemizedOverlay(Drawable defaultMarker, Context context, MapView mapa, String licencia) {
        super(boundCenterBottom(defaultMarker));            
        mMapView = mapa;
        this.viewOffsetWidth = defaultMarker.getIntrinsicWidth() / 2;
        this.viewOffsetHeight = defaultMarker.getIntrinsicHeight();
        this.mMapController = mMapView.getController();
        mLicencia = licencia;
    }
    
    /**
     * The item must carry a Taxi. When its licence equals the constructor's, the new item (index
     * size minus one) is tapped at once, so the listener must already be set.
     */
    public void addOverlay(OverlayTaxi overlay) {
    	overlay.setMarker(boundCenterBottom(overlay.getMarker(0)));
        mOverlays.add(overlay);        
        populate();
        
        if (overlay.getTaxi().licencia.equals(mLicencia)){   
        	this.onTap(mOverlays.size()-1);        	
		}       
    }

    public void removeAll() {
        // Removing the list from itself empties it. The balloon's close button holds an index
        // into it, so the balloon goes too.
        mOverlays.removeAll(mOverlays);
        populate();
        hideBalloon();
    }
    
    @Override
    protected OverlayTaxi createItem(int i) {
      return mOverlays.get(i);
    }

    @Override
    public int size() {
      return mOverlays.size();
    }
    
    public String getLicenciadePuntos(int pos){
    	
	    return mOverlays.get(pos).getTaxi().licencia;
    }
    
    public void setItemPulsado(int index){
        
    	mOverlays.get(index).getTaxi().setItemPulsado(true);
          
    }
    
    
    public void setItemNoPulsado(int index){
        
    	mOverlays.get(index).getTaxi().setItemPulsado(false);
          
    }
    
    public boolean getItemPulsado(int index){
        
       return mOverlays.get(index).getTaxi().getItemPulsado();
          
    }
    
	public void setBalloonBottomOffset(int offset) {
		viewOffsetWidth = offset;
	}
    
	protected void onBalloonTap(int index) {
		
		// The balloon keeps its layout slot but is hidden, and the listener
		// is told that nothing is selected.
		balloonView.setVisibility(View.INVISIBLE);
		setItemNoPulsado(index);
		mPulsadoListener.setPulsado(null);
		
	}
	
	@Override
	protected final boolean onTap(int index) {

		setItemPulsado(index);
		
		boolean isRecycled;
		GeoPoint point = createItem(index).getPoint();
		// The balloon is built once and reused; isRecycled records whether it is already a child
		// of the map view, so addView below runs only the first time.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mMapView.getContext(),
					viewOffsetWidth, mMapController);
			clickRegion = balloonView.findViewById(R.id.closeButton);
			isRecycled = false;
		} 
		else {
			isRecycled = true;
		}
		
		String licencia = getLicenciadePuntos(index);
		setLicenciaMostrada(licencia);

		// Hidden while its data and position are replaced; other overlays of this class on the
		// same map hide their own balloons.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mMapView.getOverlays();
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		balloonView.setData(createItem(index));
		balloonView.setBalloonButtonListener(this);
		
		int balloonHeight = balloonView.getHeight();
		
		// Fallback height when the balloon has not been laid out yet
    	if (balloonHeight == 0){	 
    		balloonHeight=426;    			
    	}	
    	
		// The x offset is -viewOffsetWidth + 2: a 40-pixel-wide marker gives 20, so the offset is
		// -18. The y offset lifts the balloon by its height less 2.
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				point,
				-viewOffsetWidth + 2, -balloonHeight + 2,
				-1);
		

		params.mode = MapView.LayoutParams.MODE_MAP;
		balloonView.setLayoutParams(params);

		setBalloonTouchListener(index);

        // When the item is pressed, the balloon is shown and the taxi reported; otherwise it stays
        // invisible and the listener gets null.
        if (getItemPulsado(index)){
	       
		     balloonView.setVisibility(View.VISIBLE);
		     mPulsadoListener.setPulsado(mOverlays.get(index).getTaxi());
        }
        
        else{
        	
        	 balloonView.setVisibility(View.INVISIBLE);
        	 mPulsadoListener.setPulsado(null);
        	
        }
        
		if (!isRecycled) {
			mMapView.addView(balloonView, params);
		}

		// Pans the map to centre the tapped point; returning true tells the framework the tap was
		// handled.
		this.mMapController.animateTo(point);
		return true;
	}
	

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	private void hideOtherBalloons(java.util.List<Overlay> overlays) {
		
		for (Overlay overlay : overlays) {
			if (overlay instanceof HelloItemizedOverlay<?> && overlay != this) {
				((HelloItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}
	
	private void setBalloonTouchListener(final int thisIndex) {
		try {
			// Only attach the listener when onBalloonTap is declared by this exact class
			@SuppressWarnings("rawtypes")
			Class c = this.getClass();
			c.getDeclaredMethod("onBalloonTap", new Class[] { int.class });

			// Press feedback is drawn on the background of the balloon_main_layout view two
			// parents up from the close region. An up event also closes the balloon through
			// onBalloonTap; actions other than down and up return false.
			clickRegion.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					View l =  ((View) v.getParent().getParent()).findViewById(R.id.balloon_main_layout);
					Drawable d = l.getBackground();

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						int[] states = {android.R.attr.state_pressed};
						
						if (d != null && d.setState(states)) {
							d.invalidateSelf();
						}						
						
						return true;
					} 
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						int newStates[] = {};
						
						if (d != null && d.setState(newStates)) {
							d.invalidateSelf();
						}
						onBalloonTap(thisIndex);
						return true;
					} 
					else {return false;}
				}
			});
		} 
		catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay","setBalloonTouchListener reflection SecurityException");
		} 
		catch (NoSuchMethodException e) {
		}
	}
	
	
	/**
	 * Called by the balloon, which receives this overlay as its listener in onTap; the taxi goes
	 * to the listener unchanged.
	 */
	@Override
	public void callTaxi(Taxi taxi) {
		
		mPulsadoListener.setCallTaxi(taxi);
		
	}
	
	/**
	 * Receives call requests and selection changes (a Taxi, or null when nothing is selected); it
	 * must be set before any tap.
	 */
	public interface PulsadoListener{
		public void setCallTaxi(Taxi infopasada);

		public void setPulsado(Taxi infopasada);
	}

}
