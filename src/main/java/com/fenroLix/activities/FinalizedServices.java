/*
 * Lists the signed-in user's finished services page by page. onResume reads the phone, pin and
 * company from the application; when all three are set, it clears the list and requests the first
 * page, and otherwise it starts Login with request 103. Each request sends an XML query built from
 * the phone, pin, device language, a page size of 10 and the current row count on a
 * ThreadConexion. servicesHandler then parses the reply into Servicio objects, appends them and
 * rebuilds the adapter. Scrolling to the bottom fetches the next page, and tapping a row opens
 * FinalizedServiceInfo.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.MyApp;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLDOMParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.adapters.FinalizedServiceAdapter;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Servicio;
import com.fenroLix.items.Taxi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FinalizedServices extends Activity {
	
	private String tel;
	private String empresa;
	private String pin;
	private ListView lv;
	private XMLDOMParser parser;
	/**
	 * Holds the accumulated rows. It is replaced by an empty list on each successful onResume, and
	 * its size is sent with every request.
	 */
	private ArrayList<Servicio> services;
	private ProgressDialog pDialog;
	private FinalizedServiceAdapter adapter;
	private XmlBuilder xmlb;
	/**
	 * loading blocks a second request while one is in flight, until its reply arrives. loaded is
	 * the size of the last page received; it starts at 0, so scrolling cannot fetch until the first
	 * page arrives.
	 */
	protected boolean loading = false;
	protected int loaded;
	private Context mContext;
			
	public void onCreate(Bundle savedInstanceState) {
		        
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.finalized_services);

		lv = (ListView) findViewById(R.id.lista);
		parser = new XMLDOMParser();  	
		mContext = this;
		xmlb = new XmlBuilder();   
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {   	
            	
            	// Positions index straight into services, from which the adapter is always built.
            	Servicio servicio = services.get(position);
            	Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(getApplicationContext(), FinalizedServiceInfo.class);
                Bundle res = new Bundle();
                // This activity's onActivityResult has no case for 104, so the detail screen's
                // result causes no action here.
                res.putInt("requestCode", 104);
                res.putParcelable("service", servicio);
                i.putExtras(res);
                startActivityForResult(i, 104);
            }
        });
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView arg0, int arg1) {
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	           
	            // onScroll fires on every scroll step, so load() decides whether a new page is
	            // actually requested.
	            if(load(firstVisibleItem, visibleItemCount, totalItemCount)) {
	                new loadMoreListView().execute();                       
	            }
	        }
		});
	        
	} 
	
	@Override
	protected void onResume() {
        // Credentials are reread on every resume, so coming back to this screen reloads the list
        // from the start.
        tel = ((MyApp)getApplication()).getTel();
        pin = ((MyApp)getApplication()).getPin();
        empresa = ((MyApp)getApplication()).getEmpresa();
        
        if(tel != null && pin != null && empresa != null) {
        	services = new ArrayList<Servicio>();
        	new loadMoreListView().execute();
        } else {
        	Bundle res = new Bundle();
	        res.putInt("requestCode", 103);
	        startActivityForResult(new Intent(mContext, Login.class).putExtras(res), 103);
        }
		
        super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 103: {
			if(resultCode == Activity.RESULT_OK) {
				// The credentials from the login result are kept here and handed to the host
				// activity through setCredentials.
				Bundle res = data.getExtras();
		        
				tel = res.getString("telefono");
				pin = res.getString("pin");
				empresa = res.getString("empresa");
				
				//EligeDireccion es el padre del tabhost, que a su vez contiene esta actividad.	        	        
		        EligeDireccion parentActivity = (EligeDireccion) getParent();
		        
		        parentActivity.setCredentials(res);		        
	        }
	        else if(resultCode == Activity.RESULT_CANCELED) {
	        	//EligeDireccion es el padre del tabhost, que a su vez contiene esta actividad.
	        	EligeDireccion parentActivity = (EligeDireccion) getParent();
	        	// A cancelled login switches the host to the map tab instead of leaving this empty
	        	// list shown.
	        	parentActivity.switchTab(EligeDireccion.TAB_MAP);
	        }	        
			
			break;
		}

		default:
			break;
		}
    }	
		
	/**
	 * Returns true only when the last row is fully on screen, the previous page was not empty, and
	 * no request is pending. For example, first=5, visible=6 and total=11 pass the first test if
	 * child 5's bottom is within the list height; then, with loaded=10 and loading false, the
	 * result is true.
	 */
	protected boolean load(int first, int visible, int total) {
		boolean lastInScreen = ((first+visible) == total) && lv.getChildAt(visible-1)!=null
                && (lv.getChildAt(visible-1).getBottom() <= lv.getHeight());
        boolean moreRows = loaded>0;
        return moreRows && lastInScreen && !loading;
	}

	// An async task that requests the next page of finalized services; the handler appends them below the current content
    private class loadMoreListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        	// The dialog cannot be cancelled, so the user waits for the reply or an error.
        	pDialog = new ProgressDialog(FinalizedServices.this);
			pDialog.setMessage(getString(R.string.checking_login));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The work only posts a network thread from the UI thread, so onPostExecute runs
            // before the reply arrives; servicesHandler also dismisses the dialog.
            runOnUiThread(new Runnable() {
                public void run() {
                	// Set before the thread starts, so further scroll events cannot start a second
                	// request.
                	loading = true;
                	
            		   
            		// The last two arguments are the page size 10 and services.size(), which grows
            		// as pages are appended, for example 0, then 10, then 20.
            		ThreadConexion thread = new ThreadConexion(servicesHandler, xmlb.xmlFinalizedServices(tel, pin, mContext.getResources().getConfiguration().locale.getLanguage(), 10, services.size()), Tags.URL_FinalizedServices);
            		thread.start();            		
                    
                }

            });
            return null;
        }
        protected void onPostExecute(Void args) {
        	pDialog.dismiss();
        }
    }
    
    /**
     * Created on the main thread as a field, so replies from ThreadConexion are handled on that
     * thread, where views and services can be changed.
     */
    private Handler  servicesHandler = new Handler(){
    	public void handleMessage(Message mess){
    		pDialog.dismiss();
    		loading = false;
    		if(mess.what == Tags.CONEXION_CORRECTA){
    			String xml = mess.obj.toString();
    			    			
    			ArrayList<Servicio> aux = new ArrayList<Servicio>();
				
				try {
					Document doc = parser.getDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));
					// Each <servicio> element becomes one Servicio; fields read from missing tags
					// take whatever parser.getValue returns.
					NodeList root = doc.getElementsByTagName("servicio");
										
					for(int i = 0; i<root.getLength(); i++) {
						Element e = (Element)root.item(i);
						
						Servicio service = new Servicio();
						
						service.servicio_id = parser.getValue(e, "servicio_id");
						service.codigo_estado = parser.getValue(e, "codigo_estado");
						service.estado = parser.getValue(e, "estado");
						service.address = parser.getValue(e, "calle");
						service.latitude = parser.getValue(e, "latitud");
						service.longitude = parser.getValue(e, "longitud");
						
						// The "fecha" and "hora" values are joined as "dd/MM/yyyy HH:mm". If
						// parsing fails, started_at is left as it was.
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
	            		try {
	            			service.started_at = sdf.parse(parser.getValue(e, "fecha") + " " + parser.getValue(e, "hora"));
	            		} catch (ParseException e1) {	            			
	            		}
	            		
	            		// An unparseable amount, tip or rate leaves that field at its default
	            		// instead of dropping the row.
	            		try {         	            		
	         	         service.total_amount_without_tip = Float.parseFloat(parser.getValue(e, "total_amount_without_tip"));
	         	        } catch (NumberFormatException e1) {	         	        	
	         	        }
	            		
	            		try {         	            		
		         	         service.tip = Float.parseFloat(parser.getValue(e, "tip"));
		         	    } catch (NumberFormatException e1) {	         	        	
		         	    }
	                    
	                    service.currency = parser.getValue(e, "currency");
	                    service.locale = parser.getValue(e, "locale");
	                    
	                    // A Taxi is attached to every row, even one with empty fields; the detail
	                    // screen then uses hasInfo() to decide whether to show it.
	                    Taxi taxi = new Taxi();
	                    taxi.nombretaxista = parser.getValue(e, "usual_taxi_driver_name");
	         			taxi.licencia =  parser.getValue(e, "licencia");	         			
	         			taxi.telefonotaxi = parser.getValue(e, "telefono");
	         			taxi.modelo = parser.getValue(e, "modelo");
	         			taxi.avatar = parser.getValue(e, "avatar");
	         			service.taxi = taxi;
                       
	         			try {            	    
	            	         service.rate = Integer.parseInt(parser.getValue(e, "rate"));
	            	    } catch (NumberFormatException e1) {
	            	    }
                       
	                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
	                    // other value gives false.
	                    service.can_be_paid = Boolean.parseBoolean(parser.getValue(e, "can_be_paid"));

                        aux.add(service);
					}
				} catch (IOException e) {					
					e.printStackTrace();							
				}
    			    	
    			// An empty page sets loaded to 0, which stops scroll loading until the next
    			// resume.
    			loaded = aux.size();
    			int itemsAtArrayWas = services.size();
    			services.addAll(aux);     			    			
    			
    			//save index so we can scroll to the last index of the previous collection 
			    int currentPosition = lv.getFirstVisiblePosition();
			     
			    // Replacing the adapter resets the scroll position, so the list is moved back to
			    // the row after the old first visible one, for example row 5 when row 4 was at the
			    // top.
			    adapter = new FinalizedServiceAdapter(mContext, services);
			    lv.setAdapter(adapter);
			     
			    if(itemsAtArrayWas != 0){
			       //+1 to scroll to the next item
			       lv.setSelectionFromTop(currentPosition + 1, 0); 
			    }		        	

    		} else if(mess.what == Tags.SERVER_ERROR){
    			// A server error also stops scroll loading. A connection error leaves loaded as it
    			// was, so a later scroll can retry.
    			loaded = 0;
    			Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
    		} else{
    			Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
    		}
    	}
    };	
}
