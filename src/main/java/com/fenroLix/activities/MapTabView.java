/*
 * Shows a map tab where the user's position comes from GPS or from a tap on the map, and turns
 * that position into an address and a list of nearby taxis. The GPS toggle drives the search:
 * checking it starts a timed location search, unchecking it stops the search and the timer, and
 * onResume and onPause check and uncheck it. An accurate fix or a map tap leads to
 * finalizarIntent, which starts an address lookup thread when the "tab_selected" preference is
 * "tab_dir_aqui" and credentials exist. The reply reaches handlerDatosGPS, is kept in
 * xmlSeleccionado and may start a taxi query whose reply handlerTaxis draws. The confirm button
 * and setCallTaxi hand xmlSeleccionado to ConfirmarDireccion, or open Login when credentials are
 * missing.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.io.ThreadDireccionGPS;
import com.fenroLix.io.ThreadTimer;
import com.fenroLix.items.Direccion;
import com.fenroLix.items.Direcciones;
import com.fenroLix.items.Taxi;
import com.fenroLix.map.HelloItemizedOverlay;
import com.fenroLix.map.OverlayTaxi;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MapTabView extends MapActivity implements HelloItemizedOverlay.PulsadoListener{
	/**
	 * Search limit passed to ThreadTimer together with handlerTimer.
	 */
	final private static int MAX_TIME = 300000;
	/**
	 * Zero minimum time and distance ask requestLocationUpdates to deliver GPS updates as often as
	 * the provider produces them.
	 */
	final private static int MIN_DISTANCE_GPS = 0;
	final private static int MIN_DISTANCE_NETWORK = MIN_DISTANCE_GPS;
	final private static int MIN_TIME_GPS = 0;
    final private static int MIN_TIME_NETWORK = MIN_TIME_GPS;
	/**
	 * A fix whose reported accuracy in metres is at most this ends the search: a 1200 m fix is
	 * accepted, a 3000 m fix is not.
	 */
	final private static int MIN_ACCURACY = 2500;
	private final static int MENU_BORRAR_CREDENCIALES = 1;
    private static final int MENU_INICIAR = MENU_BORRAR_CREDENCIALES + 1;
    private static final int MENU_DETENER = MENU_INICIAR + 1;
    private ToggleButton botonGPS;
    private ProgressBar mProgressBar;
	private MapView mapView;
	private ZoomControls mZoom;
	private LocationOverlay myLocationOverlay;
	private ButtonRectangle manual;
	private TextView tvPrecision;
	private Context mContext;
	private LinearLayout linearLayout;
	private LocationManager lm;
	/**
	 * After onCreate this is the same list object as mapView.getOverlays(), so adding to either
	 * one changes the map.
	 */
	static List<Overlay> mapOverlays;
	ItemizedOverlay itemizedoverlay;
	/**
	 * Zero marks an accepted fix; otherwise it holds the Tags code set by the timer or provider
	 * callbacks, and finalizarIntent branches on it. As an int field it starts at 0.
	 */
	private int mEstado;
	private ThreadTimer mTimer;
	private ProgressDialog pDialog;
	/**
	 * Decimal-degree strings of the chosen position, set by the first fix and by map taps; the
	 * address and taxi requests read them.
	 */
	private String latitudmanual = "";
	private String longitudmanual = "";
	/**
	 * Empty means no address reply yet; both confirm paths show a toast instead of continuing
	 * while it is empty, and onPause clears it.
	 */
	private String xmlSeleccionado = "";
	private boolean mostrarBotonConfirmar = false;
	private ArrayList<Taxi> taxis;
	private HelloItemizedOverlay<Object> helloitemizedoverlay;
	private Taxi mTaxi;
	/**
	 * The activity itself, used as the listener inside the anonymous handlers, where this refers
	 * to the handler.
	 */
	private MapTabView instance;
	private XMLParser xmlp;
	private XmlBuilder xmlb;
	private String tel;
	private String pin;
	private String empresa;
	Drawable drawable;
	
	
	/**
	 * On timeout the GPS search stops, as unchecking the toggle does, and the GPS error is shown.
	 */
	private Handler handlerTimer = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == Tags.GPS_TIEMPO_EXPIRADO){
        		mEstado = Tags.GPS_TIEMPO_EXPIRADO;
    			//Si se ha superado el tiempo dejo de intentar obtener GPS
    			botonGPS.setChecked(false);
    			Toast.makeText(mContext, getString(R.string.gps_error), Toast.LENGTH_LONG).show();
	        }
        }
	};
	
    /**
     * Each successful reply replaces the taxi layer: the old overlay is removed, a new one is
     * built and filled from the parsed taxis, and it is put back only when it is not empty, so a
     * reply with no taxis leaves no taxi layer.
     */
    private Handler handlerTaxis = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == Tags.CONEXION_CORRECTA) {
        		//Borro todos los taxis previamente añadidos y los sustituyo por la nueva llamada
        	 	mapView.getOverlays().remove(helloitemizedoverlay);
        	 	Drawable drawable = getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
        	 	// The listener is set to instance because inside this Handler this refers to the
        	 	// handler, not the activity.
        	 	helloitemizedoverlay = new HelloItemizedOverlay<Object>(drawable, getApplicationContext(), mapView, "");
        	 	helloitemizedoverlay.setPulsadoListener(instance);
        	 	mapView.postInvalidate();
        	 	
        	 	//Se obtienen los taxis
        	 	String xml = msg.obj.toString();
            	XMLParser parser = new XMLParser();
            	taxis = parser.parseaTaxis(xml);
            	
            	// The bounds start at the opposite extremes so the first taxi sets each one; a
            	// single taxi at latitude 10 makes both lat_mayor and lat_menor equal 10.
            	float longi_mayor = -180;
            	float longi_menor = 180;
            	float lat_mayor = -90;
            	float lat_menor = 90;
            	
            	for (Taxi taxi: taxis){ 
            		
            		//Se calculan los límites de las posiciones de los taxis
            		if (taxi.getLongitud()>=longi_mayor) longi_mayor = taxi.getLongitud();
            		if (taxi.getLongitud()<longi_menor) longi_menor = taxi.getLongitud();
            		if (taxi.getLatitud()>=lat_mayor) lat_mayor = taxi.getLatitud();
            		if (taxi.getLatitud()<lat_menor) lat_menor = taxi.getLatitud();
            		
            		// GeoPoint takes microdegrees: latitude 40.5 becomes 40500000, and the int
            		// cast truncates toward zero.
            		GeoPoint geopoint = new GeoPoint((int) (taxi.getLatitud() * 1E6), (int) (taxi.getLongitud()  * 1E6));
            		OverlayTaxi overlayitem = new OverlayTaxi(mContext, geopoint, "", "", taxi);
            		helloitemizedoverlay.addOverlay(overlayitem);
            		
            		//El último taxi en recibir pulsación abre el cuadro de informacion de taxi
            		if (taxi.getItemPulsado()){
            			// This runs before the overlay is added to the map at the end of the loop.
            			helloitemizedoverlay.onTap(geopoint, mapView);
            		}	
            	}
            	
            	//Solo anyado los overlays si existe algun taxi disponible
            	if (helloitemizedoverlay.size()>0){
            		mapView.getOverlays().add(helloitemizedoverlay);
            	}
        	}else if (msg.what == Tags.SERVER_ERROR){
            	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
        	}
        }
	};

	
	/**
	 * Replies are handled only while the default preference "tab_selected" equals "tab_dir_aqui";
	 * at any other value a successful reply is dropped with no message.
	 */
	private Handler handlerDatosGPS = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == Tags.CONEXION_CORRECTA) {
        		String tab_selected = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("tab_selected", "");
        		if (tab_selected.equals("tab_dir_aqui")) {
        			String string = msg.obj.toString();
                	try {
						// Turns each char into one ISO-8859-1 byte and decodes the bytes again
						// with the platform default charset, which is UTF-8 on Android. This
						// rebuilds UTF-8 text that had been read as Latin-1. If the charset is
						// unsupported, the string is left as it was.
						byte dataUTF8[] = string.getBytes("ISO-8859-1");
						string = new String(dataUTF8);
					} catch (UnsupportedEncodingException e) {	
						e.printStackTrace();
					}
                	// Stored before display so the confirm button and setCallTaxi can send it. It
                	// is also saved under "nombre" in the "posicionok" preferences.
                	xmlSeleccionado = string;        		 	
        			muestraDireccionEnMapa(string);
        			
        			//METEMOS LA DIRECCION OBTENIDA EN EL SHARE PREFS posicionok
					SharedPreferences settings = getSharedPreferences("posicionok", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("nombre", string);			
					editor.commit();
        		}
            }else if (msg.what == Tags.SERVER_ERROR){
            	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
        	}
        }
	};
	
	
	/**
	 * Copies each entry's nombre in list order; an empty list gives an empty result.
	 */
	private ArrayList<String> getListaDirecciones(ArrayList<Direcciones> lista){
		ArrayList<String> resultado = new ArrayList<String>();
		for (int i = 0; i < lista.size(); i++) {
			resultado.add(lista.get(i).nombre);
		}
		return resultado;
	}
	
	
	/**
	 * Acts only when the parsed code is PETICION_VALIDACION_DIRECCIONES_COMPLETADA. It shows the
	 * first address name and, under the direct-selection policy, asks for taxis near the stored
	 * coordinates, with the reply going to handlerTaxis.
	 */
	public void muestraDireccionEnMapa(String xml){
		XMLParser parser = new XMLParser();
		Direccion direccion = parser.parseadirecciones(xml);
    	
    	if (direccion.codigo.equals(Tags.PETICION_VALIDACION_DIRECCIONES_COMPLETADA)){
			ArrayList<String> aux = getListaDirecciones(direccion.lista);
			
			if (aux.size()>0)
    			tvPrecision.setText(aux.get(0));
			
			if (direccion.search_policy.equals(Tags.SEARCH_POLICY_DIRECT_SELECTION)){
				this.xmlb = new XmlBuilder();
    			// The request uses latitudmanual and longitudmanual, not coordinates from the
    			// parsed address; "25" is passed as it stands.
    			String xmlReqTaxis = xmlb.xmlTaxisByPosition(this.tel, this.pin, this.latitudmanual, this.longitudmanual, "25");
    			ThreadConexion thread = new ThreadConexion(this.handlerTaxis, xmlReqTaxis, Tags.URL_NearestTaxis);
    			thread.start();
			}
		}
		
	}
	
	/**
	 * A null location takes the finalizarIntent branch that ignores mEstado, so the lookup starts
	 * even when an error state was recorded.
	 */
	public void obtenerDireccionPrecisionInicial(){
		this.finalizarIntent(null);
	}
	
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.maptabview);
        // Both fields hold this activity for use by the anonymous listeners and handlers below.
        mContext = this;
        instance = this;
        mProgressBar = (ProgressBar)findViewById(R.id.progressbarGPS);
        tvPrecision = (TextView)findViewById(R.id.tvPrecision);
        linearLayout = (LinearLayout)findViewById(R.id.zoomview);
        manual = (ButtonRectangle)findViewById(R.id.confirma_posicion);
        
        // Hidden until an accurate fix or a map tap has chosen a position.
        manual.setVisibility(View.GONE);
				 
        this.xmlSeleccionado = "";
        tvPrecision.setTextColor(Color.WHITE);
        manual.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Credentials are read again from the application on every click, and all three
            	// must be non-null to continue.
            	tel = ((MyApp) mContext.getApplicationContext()).getTel();
       		 	pin = ((MyApp) mContext.getApplicationContext()).getPin();
       		 	empresa = ((MyApp) mContext.getApplicationContext()).getEmpresa();
                if (tel != null && pin != null && empresa != null) {
                	if (xmlSeleccionado.equals("")){
        			   Toast.makeText(mContext, R.string.gps_searching_location, Toast.LENGTH_LONG).show();
        		   	}else{
        		   		Bundle mBundle = new Bundle();
        		   		mBundle.putString("xml", xmlSeleccionado);
        		   		mBundle.putString("numero", "");
        		   		mBundle.putString("piso", "");
        		   		mBundle.putString("telefono",tel);
        		   		mBundle.putString("pin",pin);
        		   		mBundle.putString("empresa",empresa);
        				// Request code 0 has no case in onActivityResult, so its result is
        				// ignored.
        				startActivityForResult(new Intent(mContext, ConfirmarDireccion.class).putExtras(mBundle), 0);
           		   	}
                	
                }else{
                	Bundle res = new Bundle();
                	res.putInt("requestCode", 105);
                	// 105 matches the case in onActivityResult that stores the returned
                	// credentials.
                	startActivityForResult(new Intent(mContext, Login.class).putExtras(res), 105);
                }
            }
        });
       
        
        // SE DEFINE EL MAPA
        mapView = (MapView)findViewById(R.id.mapview);
        // These zoom controls are moved into linearLayout further down.
        mZoom = (ZoomControls)mapView.getZoomControls();
        
    	mapView.setSatellite(false);
    	myLocationOverlay = new LocationOverlay(this, mapView);
    	mapView.getOverlays().add(myLocationOverlay);
        mapOverlays = mapView.getOverlays();
        
        drawable = getResources().getDrawable(R.drawable.marcador_google_maps);
        // Starts with one marker at a fixed point. A tap anywhere on the map reaches this
        // overlay's onTap(GeoPoint, MapView), which replaces that marker with one at the tapped
        // point.
        itemizedoverlay = new ItemizedOverlay(drawable, this);
        
        GeoPoint point = new GeoPoint(19240000,-99120000);
        OverlayItem overlayitem = new OverlayItem(point, "Prueba", "Prueba");
        itemizedoverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedoverlay);
        
    	// Built here with this activity as its listener; only handlerTaxis puts a taxi overlay on
    	// the map.
    	Drawable drawable = getResources().getDrawable(R.drawable.ic_taxi_free_map_search);
    	helloitemizedoverlay = new HelloItemizedOverlay<Object>(drawable, getApplicationContext(), mapView, "");
    	helloitemizedoverlay.setPulsadoListener(instance);
        
    	//Listener para recibir solo la posición del usuario
    	myLocationOverlay.runOnFirstFix(new Runnable(){
    		// The runnable runs once, after the overlay's first fix, and uses that fix for both
    		// the view and the first address lookup.
    		public void run() {
    			
    			GeoPoint point = myLocationOverlay.getMyLocation();
    			Location location = myLocationOverlay.getLastFix();
    			// Doubles the accuracy, divides by 111111.111 and scales to microdegrees: a 50 m
    			// accuracy gives 100 / 111111.111 ≈ 0.0009, so radio is 900 for both spans.
    			int radio = (int)((2*location.getAccuracy() / 111111.111) * 1E6);
    	        
    	        mapView.getController().zoomToSpan(radio, radio);
    			mapView.getController().animateTo(point);
    			
    			//METODO PARA OBTENER LA DIRECCION SIN MOVIMIENTO EN EL MAPA, SOLO SI UTILIZAMOS AQUI
    			latitudmanual = Double.toString(location.getLatitude());
    			longitudmanual = Double.toString(location.getLongitude());
    			obtenerDireccionPrecisionInicial();
    		}	
    	});
        
    	linearLayout.addView(mZoom);
        
    	// Se reservan los servicios de localización
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        botonGPS = (ToggleButton) findViewById(R.id.button_toggle_gps);
        
        // The toggle is the only switch for the search. Lifecycle methods and callbacks start or
        // stop it through setChecked, which fires this listener only when the state actually
        // changes.
        botonGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	iniciarBusqueda();
		        }else{
		        	detenerBusqueda();
		        }	
			}
		});
    }
    
    
    /**
     * Each call creates and starts a new ThreadTimer, and mTimer keeps only the latest one.
     */
    public void iniciarBusqueda() {
    	mProgressBar.setVisibility(View.VISIBLE);
    	tvPrecision.setText(getResources().getString(R.string.info_manual_mapa) + "\n" + 
    			getResources().getString(R.string.gps_searching_location));
    	mTimer = new ThreadTimer(MAX_TIME, handlerTimer);
		mTimer.start();
		myLocationOverlay.enableMyLocation();
		// The overlay is also registered with the LocationManager, so its onLocationChanged
		// receives these GPS updates in addition to those from enableMyLocation.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_GPS, MIN_DISTANCE_GPS, myLocationOverlay);
	}
    
    /**
     * Needs iniciarBusqueda to have run first, because kill calls mTimer, which is only assigned
     * there.
     */
    public void detenerBusqueda() {
    	this.kill();
    	myLocationOverlay.disableMyLocation();
		lm.removeUpdates(myLocationOverlay);	
		mProgressBar.setVisibility(View.GONE);
		tvPrecision.setText(getResources().getString(R.string.info_manual_mapa) + "\n" + 
				getResources().getString(R.string.gps_searching_cancelled));
    }
    
    
    @Override
    protected void onResume() {
    	// Coming to the front checks the toggle, which starts a new search unless it is already
    	// checked.
    	botonGPS.setChecked(true);
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Unchecking stops GPS and the timer. Clearing the address keeps an old address from being
    	// confirmed when the activity returns.
    	botonGPS.setChecked(false);
    	xmlSeleccionado = "";
    	manual.setVisibility(View.GONE);
    	super.onPause();
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    public void kill(){
    	// Stops the latest timer so it no longer triggers handlerTimer's timeout.
    	mTimer.kill();
    }

    
    /**
     * The null branch and the mEstado 0 branch start the same lookup, and both use latitudmanual
     * and longitudmanual rather than loc. Any other state only shows a message for its code, and
     * codes not listed get the connection error.
     */
    private void finalizarIntent(Location loc){
    	if (loc==null){
    		String tab_selected = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("tab_selected", "");
    		if (tab_selected.equals("tab_dir_aqui")) {
	   	   		tel = ((MyApp) mContext.getApplicationContext()).getTel();
	   		 	pin = ((MyApp) mContext.getApplicationContext()).getPin();
	   		 	if (tel != null && pin != null) {
	   		 		// En lugar de tomar la posición en un Location, es más seguro las coordenadas del marcador
	   		 		ThreadDireccionGPS thread = new ThreadDireccionGPS(handlerDatosGPS, tel, pin, null, latitudmanual, longitudmanual);
	   		 		thread.start();	
	   		 	}
    		}
        }else if (mEstado==0){
        	
        	String tab_selected = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("tab_selected", "");
    		if (tab_selected.equals("tab_dir_aqui")) {
	   	   		tel = ((MyApp) mContext.getApplicationContext()).getTel();
	   		 	pin = ((MyApp) mContext.getApplicationContext()).getPin();
	   		 	if (tel != null && pin != null) {
	   		 		// En lugar de tomar la posición en un Location, es más seguro las coordenadas del marcador
	   		 		ThreadDireccionGPS thread = new ThreadDireccionGPS(handlerDatosGPS, tel, pin, null, latitudmanual, longitudmanual);
	   		 		thread.start();	
	   		 	}
    		}
        }else if (mEstado == Tags.SERVER_ERROR){
        	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
        }else if (mEstado == Tags.GPS_SENAL_INSUFICIENTE || mEstado == Tags.GPS_TIEMPO_EXPIRADO){
        	Toast.makeText(mContext, getString(R.string.gps_error), Toast.LENGTH_LONG).show();
        }else if (mEstado == Tags.GPS_PROVIDER_DISABLED){
        	avisoGPSDesactivado();
        }else if (mEstado == Tags.GPS_PROVIDER_OUT_OF_SERVICE){
        	 Toast.makeText(mContext, getString(R.string.gps_out_of_service), Toast.LENGTH_LONG).show();
        }else{
        	Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Yes opens the system location settings; No stops the search.
     */
    private void avisoGPSDesactivado(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
		.setTitle(R.string.ask_gps)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.ask_gps_act)
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Abre los ajustes de localización del sistema
						startActivity(new Intent(
								"android.settings.LOCATION_SOURCE_SETTINGS"));
					}
				})
		.setNegativeButton(android.R.string.no,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						detenerBusqueda();
						
					}
				});
			
			// Shown from both finalizarIntent and onProviderDisabled, so each of these calls can
			// open its own dialog.
			builder.create().show();
   }
    
    /**
     * GPS and its time limit are stopped so that neither a later fix nor the timeout replaces the
     * tapped marker before the address lookup.
     */
    private void marcarEnMapa(){
    	this.kill();
    	myLocationOverlay.disableMyLocation();
		lm.removeUpdates(myLocationOverlay);
		finalizarIntent(null);
		manual.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Receives updates from the base overlay and from the LocationManager registration in
     * iniciarBusqueda, so both feed the same accuracy check.
     */
    private class LocationOverlay extends MyLocationOverlay {
    	private Double latitud = 0.0, longitud = 0.0;
    	
		public LocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Rebuilt on every update to show the required and the current accuracy; the int cast
			// truncates, so 36.8 m is shown as 36.
			String msg = getResources().getString(R.string.gps_searching_location) 
				+ " " + getResources().getString(R.string.gps_min_accuracy) + ": " + MIN_ACCURACY + " m. " + 
				getResources().getString(R.string.gps_current_accuracy) + ": " + (int)location.getAccuracy() + " m.";
        	tvPrecision.setText(getResources().getString(R.string.info_manual_mapa) + "\n" + msg);
    		if (location != null) {
    			int latitud = (int) (location.getLatitude() * 1E6);
    			int longitud = (int) (location.getLongitude() * 1E6);
        		GeoPoint point = new GeoPoint(latitud, longitud);
        		mapView.getController().animateTo(point);
        		// An accepted fix stops the timer and sets mEstado to 0, so finalizarIntent takes
        		// the lookup branch; it also shows the confirm button. For example, a 30 m fix
        		// passes against 2500.
        		if (location.getAccuracy() <= MIN_ACCURACY) {
        			mTimer.kill();
        			mEstado = 0;
        			finalizarIntent(location);
        			manual.setVisibility(View.VISIBLE);
        		}
    		}
    		// The base call keeps the overlay's own location and dot up to date.
    		super.onLocationChanged(location);
    	}

		@Override
		public void onProviderDisabled(String provider) {
			// Only the GPS provider matters; unchecking the toggle stops the search and the timer.
			if(provider.equals(LocationManager.GPS_PROVIDER)){
				mEstado = Tags.GPS_PROVIDER_DISABLED;
				avisoGPSDesactivado();
				botonGPS.setChecked(false);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(provider.equals(LocationManager.GPS_PROVIDER)){
				mEstado = Tags.GPS_PROVIDER_DISABLED;
				// Rechecking the toggle starts a fresh search when GPS comes back.
				botonGPS.setChecked(true);
			}
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only OUT_OF_SERVICE is recorded; any other status leaves mEstado unchanged.
			if (status==LocationProvider.OUT_OF_SERVICE){
				mEstado = Tags.GPS_PROVIDER_OUT_OF_SERVICE;
			}
		}
    	
    }
	/**
	 * Holds the single marker for a tapped position: each map tap clears the list and adds one new
	 * marker.
	 */
	private class ItemizedOverlay extends com.google.android.maps.ItemizedOverlay {

	    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	    
	    Context mContext;
	    
	    public ItemizedOverlay(Drawable defaultMarker) {
	      // boundCenterBottom anchors the bottom centre of the marker image at its point.
	      super(boundCenterBottom(defaultMarker));
	    }

	    public ItemizedOverlay(Drawable defaultMarker, Context context) {
	      super(boundCenterBottom(defaultMarker));
	      mContext = context;
	    }

	    @Override
	    protected OverlayItem createItem(int i) {
	      return mOverlays.get(i);
	    }

	    public void addOverlay(OverlayItem overlay) {
	      mOverlays.add(overlay);
	      // populate must run after each change so the base class reads size and createItem again.
	      populate();
	    }

	    @Override
	    public int size() {  
	      return mOverlays.size();
	    }

	  @Override
	    protected boolean onTap(int index) {
	      // Shows the item's title and snippet. It uses the context from the two-argument
	      // constructor, which is the one onCreate calls.
	      OverlayItem item = mOverlays.get(index);
	      AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	      dialog.setTitle(item.getTitle());
	      dialog.setMessage(item.getSnippet());
	      dialog.show();
	      return true;
	    }
	  	//Se detecta la pulsación sobre el MapView
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			// Clears the list before adding, so only the new marker stays on the map.
			OverlayItem overlayitem = new OverlayItem(point, "Prueba", "Prueba");
			this.mOverlays.clear();
		    this.addOverlay(overlayitem);
			// Microdegrees divided by 1E6 give degrees as a string: 40500000 becomes "40.5".
			latitudmanual = ""+(point.getLatitudeE6()/1E6);
		    longitudmanual = ""+(point.getLongitudeE6()/1E6);
		    // Stops GPS and the timer before the lookup, so a later fix cannot move the chosen
		    // point.
		    marcarEnMapa();
		    return true;
		}
	  
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	      // Drawing happens only in the non-shadow pass, so the markers have no shadow.
	      if (!shadow) {
	        super.draw(canvas, mapView, false);
	      }
	    }

	  }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 105 is handled. RESULT_OK needs the returned extras, and both outcomes cast
		// getParent to EligeDireccion, so this activity must be hosted by one.
		switch (requestCode) {
		case 105: //Vuelta del login
		 	if (resultCode == Activity.RESULT_OK){
				Bundle res = data.getExtras();
				this.tel = res.getString("telefono");
        		this.pin = res.getString("pin");
        		this.empresa = res.getString("empresa");
        		EligeDireccion parentActivity = (EligeDireccion) this.getParent();
    			// The parent receives the same bundle with telefono, pin and empresa.
    			parentActivity.setCredentials(res);
			} else if (resultCode == Activity.RESULT_CANCELED){
				EligeDireccion parentActivity = (EligeDireccion) this.getParent();
    			// A cancelled login moves the parent to the map tab.
    			parentActivity.switchTab(EligeDireccion.TAB_MAP);
			}

		default: break;
		}
	}

	public void setPulsado(Taxi taxi) {
		// Records the taxi that was tapped, overwriting any earlier one.
		this.mTaxi = taxi;
	}

	/**
	 * Follows the same flow as the confirm button, but also adds the chosen taxi as a Parcelable
	 * under "taxi".
	 */
	public void setCallTaxi(Taxi taxi) {
		this.mTaxi = taxi;
		
		this.tel = ((MyApp) mContext.getApplicationContext()).getTel();
		this.pin = ((MyApp) mContext.getApplicationContext()).getPin();
		this.empresa = ((MyApp) mContext.getApplicationContext()).getEmpresa();
		
		if (this.tel != null && this.pin != null && this.empresa != null) {
			
			if (this.xmlSeleccionado.equals("")){
			   Toast.makeText(this.mContext, R.string.gps_searching_location, Toast.LENGTH_LONG).show();
		   	}else{
		   		Bundle mBundle = new Bundle();
		   		mBundle.putString("xml", this.xmlSeleccionado);
		   		mBundle.putString("numero", "");
		   		mBundle.putString("piso", "");
		   		mBundle.putString("telefono",this.tel);
		   		mBundle.putString("pin",this.pin);
		   		mBundle.putString("empresa",this.empresa);
		   		mBundle.putParcelable("taxi", taxi);
				startActivityForResult(new Intent(this.mContext, ConfirmarDireccion.class).putExtras(mBundle), 0);
		   	}
        	
        }else{
        	// Sin credenciales se va al login
        	Bundle res = new Bundle();
        	// 105 brings the login result back to the onActivityResult case that stores the
        	// credentials.
        	res.putInt("requestCode", 105);
        	startActivityForResult(new Intent(this.mContext, Login.class).putExtras(res), 105);
        }

		
	}
	
}
