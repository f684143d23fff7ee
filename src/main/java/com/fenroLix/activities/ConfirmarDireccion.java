/*
 * Lets a customer confirm one of the addresses carried as XML in the launching intent, choose
 * optional settings and send a new service request. onCreate parses the addresses and sends a
 * client configuration request. When that reply is admitted, its handler sends an agrupation info
 * request, and that second handler decides which option buttons, zone spinner and extras are
 * shown. The option dialogs store the chosen schedule, extras, passenger index and language index
 * in fields that the submit button reads when it builds a Servicio_e and sends it. The service
 * reply either closes the screen or opens SCurso, whose result is passed back before this screen
 * finishes; each request replaces pDialog, and each handler dismisses it first.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Agrupacion;
import com.fenroLix.items.Agrupaciones;
import com.fenroLix.items.ConfiguracionCliente;
import com.fenroLix.items.Direccion;
import com.fenroLix.items.Direcciones;
import com.fenroLix.items.Extras;
import com.fenroLix.items.Servicio;
import com.fenroLix.items.Servicio_e;
import com.fenroLix.items.Taxi;
import com.fenroLix.items.Zone;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Expects intent extras "telefono", "pin", "empresa" and "xml" (the address reply to parse), and
 * optionally "taxi", "extra", "numero" and "piso"; the same Bundle is later extended and forwarded
 * to SCurso.
 */
public class ConfirmarDireccion extends Activity{

	private XMLParser xmlp;
	private ListView lista;
	private EditText etDatosExtra;
	private EditText etViajeroNombre;
	private EditText etViajeroTelefono;
	private LinearLayout layout_viajero;
	private LinearLayout layout_viajero_telefono;
	
	private Context mContext;
	private ProgressDialog pDialog;
	private Servicio_e serv;
	/**
	 * Index into the parsed address list used on submit; onCreate sets it to 0 and nothing here
	 * changes it, so the first address is the one sent.
	 */
	int location;
	private Bundle mBundle;
	private String tel;
	private String pin;
	private String empresa;
	/**
	 * Client configuration from the first reply; it holds the extras and languages lists that
	 * later steps index into, and stays null until that reply arrives.
	 */
	private ConfiguracionCliente config;
	private Agrupacion ag;
	/**
	 * First agrupation from the second reply, or null; null means every option button and every
	 * extra is offered.
	 */
	private Agrupaciones agr;
	/**
	 * Requested service time as "yyyy-MM-dd HH:mm"; it is empty until the schedule dialog is
	 * submitted, null after that dialog is cancelled, and sent as is in every case.
	 */
	private String fechaServicio = "";	
	
	private ButtonRectangle btnSchedule;
	private ButtonRectangle btnExtras;
	private ButtonRectangle btnPassengers;
	private ButtonRectangle btnLanguages;
	private TextView zonesText;
	private Spinner zonesSpinner;
	/**
	 * Zone picked in the spinner; null means the "any" entry was chosen or there are no zones, and
	 * then no zone is sent.
	 */
	private Zone selectedZone;	
	
	private Dialog scheduleDialog;
	private Dialog extrasDialog;
	private Dialog languageDialog;	
	private Dialog passengersDialog;
	/**
	 * Extras objects whose visible flag is "1", rebuilt on each agrupation reply; the extras
	 * dialog toggles their selected flags in place, and the whole array is attached to the
	 * request.
	 */
	private Object[] extras_data;
	
	private LinearLayout taxiLayout;
	private Taxi mTaxi;
	
	/**
	 * currentLanguage indexes config.listaLenguajes and currentPassengers indexes passengers; both
	 * are reset to 0 on each agrupation reply.
	 */
	private int currentLanguage = 0;
	private int currentPassengers = 0;
	
	/**
	 * Runs on the main thread with the configuration reply; only an admitted code triggers the
	 * agrupation request, so handlerAgrupacion can rely on config being set.
	 */
	private Handler handlerConfiguracionCliente = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog shown before the request is dismissed whatever the outcome.
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA){
				XMLParser xmlp = new XMLParser();
				config = xmlp.parseaConfiguracionCliente(msg.obj.toString());
				if (config.codigo.equals(Tags.SOLICITUD_ADMITIDA)){
					xmlb = new XmlBuilder();
					// pDialog is replaced here so that handlerAgrupacion dismisses this new dialog
					// rather than the one just closed.
					pDialog = new ProgressDialog(mContext);
					pDialog.setCancelable(false);
					pDialog.setMessage(getString(R.string.checking_login));
					pDialog.setIndeterminate(true);
					pDialog.show();
					ThreadConexion thread_agr = new ThreadConexion(handlerAgrupacion, xmlb.xmlAgrupacionInfo(tel, pin, Tags.AgrupationPermalink), Tags.URL_AgrupationInfo);
					thread_agr.start();	
					
				}else {
                    Toast.makeText(mContext, getString(R.string.fav_error), Toast.LENGTH_LONG).show();
				}
			}else {
				if (msg.what == Tags.SERVER_ERROR)
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				else
                    Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};		
	
	/**
	 * Applies the agrupation reply: clears earlier choices, sets which option buttons show, fills
	 * the zone spinner and rebuilds extras_data from config.listaExtras.
	 */
	private Handler handlerAgrupacion = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA){
				XMLParser xmlp = new XMLParser();
				ag = xmlp.parseaAgrupaciones(msg.obj.toString());
				// Only a reply code of "007" is applied; any other code shows the server error
				// toast and leaves the previous option state untouched.
				if (ag.codigo.equals("007")){
					agr = ag.lista.get(0);
					// Clears the selections made in the extras dialog on the previous array before
					// that array is replaced.
					if (extras_data != null)
						for (int x=0;x<extras_data.length;x++) {
							Extras ext = (Extras)extras_data[x];
							ext.selected = false;
						}
					currentPassengers = 0;
					currentLanguage = 0;
												
					if (agr != null){
					    int x;
						boolean showExtrasButton = false;
						// Each agrupation extra is matched by name, ignoring case, against the
						// spec_key of each config extra, and its show flag is copied into visible;
						// one shown match is enough to reveal the Extras button. Config extras
						// with no match keep their earlier visible value, and selected is cleared
						// only when the agrupation lists at least one extra.
						for (x=0;x<agr.listaExtras.size();x++) {
							int y;
							for (y=0;y<config.listaExtras.size();y++) {
								if (agr.listaExtras.get(x).name.equalsIgnoreCase(config.listaExtras.get(y).spec_key)){
									if (agr.listaExtras.get(x).show.equalsIgnoreCase("1")){
										showExtrasButton = true;
									}							
									config.listaExtras.get(y).visible = agr.listaExtras.get(x).show;
								}
								config.listaExtras.get(y).selected = false;
							}
						}
						if (showExtrasButton)
							btnExtras.setVisibility(View.VISIBLE);
						else
							btnExtras.setVisibility(View.GONE);
						
						if (agr.show_extra_passengers.equals("0")){
							btnPassengers.setVisibility(View.GONE);
						}
						else {
							btnPassengers.setVisibility(View.VISIBLE);
						}
						
						if (agr.show_special_languages.equals("0")){
							btnLanguages.setVisibility(View.GONE);
						}
						else {
							btnLanguages.setVisibility(View.VISIBLE);
						}
						
						// The spinner appears only with two or more zones, and its entries come
						// from getZonesAdapter, so zones [A, B] list "any", A, B. With one zone or
						// none, selectedZone is cleared and no zone is sent.
						if (agr.zones.size() > 1){
							// Creating adapter for spinner							
							final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getZonesAdapter(agr.zones));
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							zonesSpinner.setAdapter(dataAdapter);							
							zonesSpinner.setVisibility(View.VISIBLE);
							zonesText.setVisibility(View.VISIBLE);
						}
						else {
							selectedZone = null;
							zonesSpinner.setVisibility(View.GONE);
							zonesText.setVisibility(View.GONE);
						}
					}
					else {
						// Without an agrupation, every option button is shown and every config
						// extra is marked visible and unselected.
						btnSchedule.setVisibility(View.VISIBLE);
						btnLanguages.setVisibility(View.VISIBLE);
						btnExtras.setVisibility(View.VISIBLE);
						btnPassengers.setVisibility(View.VISIBLE);
						
						zonesSpinner.setVisibility(View.GONE);
						zonesText.setVisibility(View.GONE);
						selectedZone = null;
						int x;
						for (x=0;x<config.listaExtras.size();x++) {
							config.listaExtras.get(x).visible = "1";	
							config.listaExtras.get(x).selected = false;
						}
					}
					// Only extras flagged visible "1" go into the array that the dialog and the
					// request use.
					ArrayList<Extras> arrList = new ArrayList<Extras>();
					int x;
					for (x=0;x<config.listaExtras.size();x++) {
						if (config.listaExtras.get(x).visible.equalsIgnoreCase("1"))
							arrList.add(config.listaExtras.get(x));
						
					}
					extras_data = arrList.toArray();
				}else {
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				}
			}else {
				if (msg.what == Tags.SERVER_ERROR)
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				else
                    Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};		
	
	/**
	 * Handles the new service reply; the submit button sets xmlp before it starts the request, so
	 * xmlp is non-null here.
	 */
	private Handler handlerServicio = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA){
				Servicio si = xmlp.parseaservicio(msg.obj.toString());
				if (si.codigo.equals(Tags.SOLICITUD_ADMITIDA)){					
					// State "13" is answered with the scheduled-service toast and closes the
					// screen; any other admitted state opens SCurso with the service id added to
					// mBundle.
					if (si.estado.equals("13")){
                        Toast.makeText(mContext, getString(R.string.service_scheduled), Toast.LENGTH_LONG).show();
						finish();						
					}
					else{					
						mBundle.putString("id", si.servicio_id );									
					
						startActivityForResult(new Intent(mContext,SCurso.class).putExtras(mBundle), 0);
					}
				}
				else {
                    // A refused request shows the server's own description text.
                    Toast.makeText(mContext, si.description, Toast.LENGTH_LONG).show();
				}
			}
			else {
				if (msg.what == Tags.SERVER_ERROR)
                    Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
				else
                    Toast.makeText(mContext,getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private XmlBuilder xmlb;
	
	/**
	 * Builds the spinner labels with a leading "any" entry, so spinner position i corresponds to
	 * zones.get(i - 1); plus signs in zone names become spaces. An empty zone list yields just the
	 * "any" entry.
	 */
	private ArrayList<String> getZonesAdapter(ArrayList<Zone> zones){
		ArrayList<String> res = new ArrayList<String>();
		if (zones.size()>0){
            res.add(getString(R.string.agrupacion_cualquiera));			
			for (int i=1;i<=zones.size();i++){
				String aux = zones.get(i-1).zoneName.replace('+', ' ');
				res.add(aux);
			}
			return res;
		}
		else{
            res.add(getString(R.string.agrupacion_cualquiera));
			return res;
		}
}
	
	public void funcionclick(View v)
{
          Log.e("LLAMADAS", "he pinchado");
          Log.e("LLAMADAS", "he pinchado");
}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmar_direccion);
		mContext = this;
		location = 0;
		// The launching extras are kept in mBundle, which the submit button extends with the serv_
		// values and the service id before passing it on.
		mBundle = getIntent().getExtras();
		tel = mBundle.getString("telefono");
		pin = mBundle.getString("pin");
		empresa = mBundle.getString("empresa");		

        mTaxi = mBundle.getParcelable("taxi");
		taxiLayout = (LinearLayout)findViewById(R.id.taxiLayout);
		if (mTaxi != null){
			RoundedImageView rIV = (RoundedImageView)findViewById(R.id.avatar);
			TextView licTV = (TextView)findViewById(R.id.licenciaTexto);
			TextView nombreTV = (TextView)findViewById(R.id.nombreTexto);
			
			licTV.setText(mTaxi.licencia);
			nombreTV.setText(mTaxi.nombretaxista);
			// The avatar is downloaded only when a non-empty value is given; otherwise the image
			// view keeps its layout default.
			if (!mTaxi.avatar.equals("")){				
				new DownloadImageTask(rIV)
				.execute(mTaxi.avatar); 					
			}
			taxiLayout.setVisibility(View.VISIBLE);
		}
		else
			taxiLayout.setVisibility(View.GONE);			

		lista = (ListView) findViewById(R.id.ListViewDirecciones);
		lista.setOnItemClickListener(listenerClick);
		
		etDatosExtra = (EditText) findViewById(R.id.datosExtra);
		String extra =mBundle.getString("extra");
		if ( extra != null)
			etDatosExtra.setText(extra);		
		
		layout_viajero = (LinearLayout)findViewById(R.id.layout_viajero);
		layout_viajero_telefono = (LinearLayout)findViewById(R.id.layout_viajero_telefono);
		
		// When empresa is "false" or "0", the traveller name and phone fields stay hidden and
		// their EditTexts are never looked up; the submit button tests the same condition, so it
		// never reads them in that case.
		if (empresa.equalsIgnoreCase("false") || empresa.equalsIgnoreCase("0")){
			layout_viajero.setVisibility(View.GONE);
			layout_viajero_telefono.setVisibility(View.GONE);
		}
		else{
			etViajeroNombre = (EditText)findViewById(R.id.edit_viajero);
			etViajeroTelefono = (EditText)findViewById(R.id.edit_viajero_telefono);
		}
		
		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginExit);
		String r = mBundle.getString("xml");
		
		XMLParser _xmlp = new XMLParser();
		final Direccion di = _xmlp.parseadirecciones(r);
		// With an empty reply code nothing below runs: no button gets a listener and no request is
		// sent.
		if (!di.codigo.equals("")){
			// Only a completed-validation code fills the list; a list with no names shows a single
			// placeholder row.
			if (di.codigo.equals(Tags.PETICION_VALIDACION_DIRECCIONES_COMPLETADA)){
				ArrayList<String> aux = getListaDirecciones(di.lista);
				if (aux.size() > 0){	
					lista.setAdapter(new ArrayAdapter<String>(this, R.layout.direccion_row,aux)); 
				}
				else{
                    lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,new String[]{getString(R.string.check_address_no_address)}));
				}
			}
			lista.setItemsCanFocus(false);
			lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  
			// The first row starts checked, matching location 0.
			lista.setItemChecked(0, true);	
			
			ButtonRectangle btnSiguiente  = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);		
			// Builds the request from the chosen address, the typed fields and the option fields,
			// stores the address data in mBundle for SCurso, then sends it; nothing is sent when
			// the address list is empty.
			btnSiguiente.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setProgressBarIndeterminateVisibility(true);
					if (!di.lista.isEmpty()){						
						Direcciones dir = di.lista.get(location);
						if (dir != null){
							xmlp = new XMLParser();
							
					        xmlb = new XmlBuilder();
							
					        serv = new Servicio_e();
					        serv.setNombre(dir.nombre);
							serv.setNum(mBundle.getString("numero"));
							serv.setPiso(mBundle.getString("piso"));
							serv.setLatitud(dir.latitud);
							serv.setLongitud(dir.longitud);
							serv.setTlf(tel);
							serv.setPin(pin);
							
							if (empresa.equalsIgnoreCase("false") || empresa.equalsIgnoreCase("0")){
								serv.setViajeroNombre("");
								serv.setViajeroTelefono("");
							}
							else{
								serv.setViajeroNombre(etViajeroNombre.getText().toString());
								serv.setViajeroTelefono(etViajeroTelefono.getText().toString());
							}
							serv.setDatosExtra(etDatosExtra.getText().toString().trim());
							
							// Shares the same Extras objects that the extras dialog edits, so
							// their selected flags travel with the request.
							serv.extras = extras_data;
							
							// The passenger count is sent unless the agrupation hides that option;
							// when no choice was made, index 0 sends "1".
							if (agr == null || (agr != null && !agr.show_extra_passengers.equalsIgnoreCase("0") ))
								serv.setPassengers(passengers[currentPassengers]);
														
							// This needs the client configuration to be loaded, because
							// currentLanguage indexes config.listaLenguajes; without a "004" reply no
							// language is set. A lang_key not listed here sets no language.
							if (config != null && config.codigo.equals(Tags.SOLICITUD_ADMITIDA) && (agr == null || (agr != null && !agr.show_special_languages.equalsIgnoreCase("0") ))){
								if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_ingles"))
									serv.setIngles("1");
								else if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_frances"))
									serv.setFrances("1");
								else if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_aleman"))
									serv.setAleman("1");
								else if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_italiano"))
									serv.setItaliano("1");
								else if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_ruso"))
									serv.setRuso("1");
								else if (config.listaLenguajes.get(currentLanguage).lang_key.equalsIgnoreCase("idioma_portugues"))
									serv.setPortugues("1");
							}
							
							// A zone id is sent only when the agrupation has zones and a concrete
							// zone, not "any", was picked.
							if (agr != null){
								if (agr.zones.size()>0){
									if (selectedZone != null)
										serv.setZone(selectedZone.zoneId);
								}																					
							}
							
							serv.setFechaServicio(fechaServicio);
							
							// A taxi preset in the intent is requested as the preferred one.
							if (mTaxi != null)
								serv.setPreferredTaxi(mTaxi.codigo);
							
							mBundle.putString("serv_nombre", dir.nombre);
							mBundle.putString("serv_latitud", dir.latitud);
							mBundle.putString("serv_longitud", dir.longitud);
							mBundle.putString("serv_tlf", tel);
							mBundle.putString("serv_pin", pin);
							// Replacing pDialog lets handlerServicio dismiss this dialog.
							pDialog = new ProgressDialog(mContext);
							pDialog.setCancelable(false);
                            pDialog.setMessage(getString(R.string.validating_address));
							pDialog.setIndeterminate(true);
							pDialog.show();
							ThreadConexion thread = new ThreadConexion(handlerServicio, xmlb.xmlNuevoServicio(serv), Tags.URL_Servicios);
							thread.start();
						}
					}
					
				}
			});	
						
			 // These views are assigned after the configuration thread starts. The handlers run on
			 // the main thread only after onCreate returns, so the views exist by the time a reply
			 // is handled.
			 zonesText = (TextView) findViewById(R.id.textZones);
			 zonesSpinner = (Spinner) findViewById(R.id.spinnerZones);
			 
			 zonesSpinner.setOnItemSelectedListener(new ZonesSpinnerListener());			
		
			xmlb = new XmlBuilder();		
			pDialog = new ProgressDialog(mContext);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.checking_login));
			pDialog.setIndeterminate(true);
			pDialog.show();
			// Sends the phone, the pin and the device language code; the reply goes to
			// handlerConfiguracionCliente.
			ThreadConexion thread = new ThreadConexion(handlerConfiguracionCliente, xmlb.xmlConfiguracionCliente(tel, pin, mContext.getResources().getConfiguration().locale.getLanguage()), Tags.URL_ConfiguracionCliente);
			thread.start();	
			
			
			btnSchedule = (ButtonRectangle) findViewById(R.id.ButtonSchedule);
			// Scheduling is not offered when a specific taxi was chosen.
			if (mTaxi != null)		
				btnSchedule.setVisibility(View.GONE);
			else
				btnSchedule.setVisibility(View.VISIBLE);
			btnSchedule.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					scheduleDialog = new Dialog(mContext);
					scheduleDialog.setTitle(R.string.schedule_button);
					LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View view = li.inflate(R.layout.schedule_dialog, null);
			        scheduleDialog.setContentView(view);
			        scheduleDialog.setCancelable(true);
			        
			        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);	
			        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
			        
			        // Preloads the pickers with an earlier choice; the initial empty value fails
			        // to parse, the exception is caught and the pickers keep their defaults.
			        if (fechaServicio != null){
			            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			            Date date = null;
						try {
							date = format.parse(fechaServicio);
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							
							int year = cal.get(Calendar.YEAR);
							int month = cal.get(Calendar.MONTH);
							int day = cal.get(Calendar.DAY_OF_MONTH);
							int hour = cal.get(Calendar.HOUR_OF_DAY); 
					        int min = cal.get(Calendar.MINUTE); 
					        
					        datePicker.updateDate(year, month, day); 
							timePicker.setCurrentHour(hour); 
							timePicker.setCurrentMinute(min);
						} catch (ParseException e) {
							e.printStackTrace();
						}				        
			        }
			        
					ButtonRectangle btnSubmitSchedule  = (ButtonRectangle) view.findViewById(R.id.ButtonSubmitSchedule);
					btnSubmitSchedule.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							scheduleDialog.dismiss();
							
							int day = datePicker.getDayOfMonth(); 
							// DatePicker months start at 0, as GregorianCalendar expects, so the
							// value is passed on unchanged; month 0 is formatted as "01".
							int month = datePicker.getMonth(); 
							int year = datePicker.getYear();
							
							int hours = timePicker.getCurrentHour();
							int minutes = timePicker.getCurrentMinute();
							
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							fechaServicio = sdf.format(new GregorianCalendar(year, month, day, hours, minutes).getTime());	
							
							btnSchedule.setText(fechaServicio);
						}
					});
					
					ButtonRectangle btnCancelSchedule  = (ButtonRectangle) view.findViewById(R.id.ButtonCancelSchedule);
					btnCancelSchedule.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							scheduleDialog.dismiss();
							// Cancelling sets the schedule to null and restores the default button
							// label.
							fechaServicio = null;
							btnSchedule.setText(getResources().getString(R.string.schedule_button));
						}
					});
					
					scheduleDialog.show();
				}
			});

			btnExtras = (ButtonRectangle) findViewById(R.id.ButtonExtras);
			btnExtras.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					extrasDialog = new Dialog(mContext);
					extrasDialog.setTitle("Extras");
					LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View view = li.inflate(R.layout.extras_dialog, null);
			        extrasDialog.setContentView(view);
			        extrasDialog.setCancelable(true);
			        
					ButtonRectangle btnSubmitExtras  = (ButtonRectangle) view.findViewById(R.id.ButtonSubmitExtras);
					btnSubmitExtras.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							extrasDialog.dismiss();
						}
					});
					
					// The adapter wraps extras_data itself, so ticking a box changes the Extras
					// objects that the submit button sends.
					ExtrasAdapter adapter = new ExtrasAdapter(mContext, R.layout.extras_item, extras_data);        
			        ListView listView = (ListView) view.findViewById(R.id.listView);
			        listView.setAdapter(adapter);					
			        
					extrasDialog.show();
				}
			});			
						
			btnLanguages = (ButtonRectangle) findViewById(R.id.ButtonLanguages);
			btnLanguages.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					languageDialog = new Dialog(mContext);
					languageDialog.setTitle("Select Language");
					LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View view = li.inflate(R.layout.language_dialog, null);
			        languageDialog.setContentView(view);
			        languageDialog.setCancelable(true);
			        
					final AbstractWheel languageWheel = (AbstractWheel) view.findViewById(R.id.languageWheel);
					
					ButtonRectangle btnSubmitSchedule  = (ButtonRectangle) view.findViewById(R.id.ButtonSubmitSchedule);
					btnSubmitSchedule.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							languageDialog.dismiss();													
							
							// Stores the wheel index, which the submit button maps through
							// config.listaLenguajes to a language flag.
							currentLanguage = languageWheel.getCurrentItem();
							btnLanguages.setText(config.listaLenguajes.get(languageWheel.getCurrentItem()).lang_description);
						}
					});
					
					languageDialog.show();
					languageWheel.setVisibleItems(3);
					// The adapter reads config.listaLenguajes, so the language dialog needs the
					// configuration reply to have arrived.
					languageWheel.setViewAdapter(new LanguageAdapter(mContext));
					languageWheel.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
						}
					});
					languageWheel.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
						}
					});
					// Set after the adapter so the wheel reopens on the last confirmed choice.
					languageWheel.setCurrentItem(currentLanguage);
				}
			});
			

			btnPassengers = (ButtonRectangle) findViewById(R.id.ButtonPassengers);
			btnPassengers.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					passengersDialog = new Dialog(mContext);
					passengersDialog.setTitle("Passengers");
					LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View view = li.inflate(R.layout.passengers_dialog, null);
			        passengersDialog.setContentView(view);
			        passengersDialog.setCancelable(true);
			        
					final AbstractWheel passengersWheel = (AbstractWheel) view.findViewById(R.id.passengersWheel);
					
					ButtonRectangle btnSubmitPassengers  = (ButtonRectangle) view.findViewById(R.id.ButtonSubmitPassengers);
					btnSubmitPassengers.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {					
							passengersDialog.dismiss();													
							
							currentPassengers = passengersWheel.getCurrentItem();
							// Wheel index 2 stores currentPassengers 2 and shows "3 Passengers".
							btnPassengers.setText(passengers[passengersWheel.getCurrentItem()] + " Passengers");
						}
					});
					
					passengersDialog.show();
					passengersWheel.setVisibleItems(3);
					passengersWheel.setViewAdapter(new PassengersAdapter(mContext));
					passengersWheel.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
						}
					});
					passengersWheel.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}
						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
						}
					});
					passengersWheel.setCurrentItem(currentPassengers);
				}
			});			
			
			// The language and passenger buttons start hidden; handlerAgrupacion reveals them when
			// the agrupation allows it or when there is no agrupation.
			btnLanguages.setVisibility(View.GONE);
			btnPassengers.setVisibility(View.GONE);
			
			btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});					
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Passes SCurso's result code back to the caller and closes, so leaving SCurso also
            // leaves this screen.
            setResult(resultCode);
            finish();
    }
    
	/**
	 * Names are added in list order, so a row position equals the index in the parsed address
	 * list.
	 */
	private ArrayList<String> getListaDirecciones(ArrayList<Direcciones> lista){
		ArrayList<String> resultado = new ArrayList<String>();
		for(int i=0;i<lista.size();i++){
			resultado.add(lista.get(i).nombre);
		}
		return resultado;
	}
	
	AdapterView.OnItemClickListener listenerClick = new AdapterView.OnItemClickListener(){
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
    		Log.e("LLAMADAS", "he pinchado");
                    
    	}
    };

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Maps the spinner position to selectedZone: position 0 is the "any" entry and clears it, and
	 * position i picks agr.zones.get(i - 1). The spinner gets an adapter only when agr has two or
	 * more zones, so agr is set by then.
	 */
	public class ZonesSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener
	{		
		public void onItemSelected(AdapterView<?> p, View v, int zona, long id)
		{
			if (zonesSpinner != null){
				int i = zonesSpinner.getSelectedItemPosition();
				if (i != AdapterView.INVALID_POSITION){
					if (agr.zones.size()>0){
						if (i == 0)
							selectedZone = null;
						else
							selectedZone = agr.zones.get(i-1);
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			
		}	
    	
	}
	
	//-------------------------------------------------------------------------//
		
	private class LanguageAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected LanguageAdapter(Context context) {
			// Each wheel row uses language_item, with its text in language_name.
			super(context, R.layout.language_item, NO_RESOURCE);
			setItemTextResource(R.id.language_name);
		}
	
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			// The flag drawable is looked up by a resource name equal to the language's lang_key.
			int resourceID=view.getResources().getIdentifier(config.listaLenguajes.get(index).lang_key,"drawable", mContext.getPackageName());
			img.setImageResource(resourceID);
			TextView tv = (TextView) view.findViewById(R.id.language_name);
			tv.setText(config.listaLenguajes.get(index).lang_description);
			return view;
		}
		
		@Override
		public int getItemsCount() {
			// One wheel row per configured language, so config must already be loaded.
			return config.listaLenguajes.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return config.listaLenguajes.get(index).lang_description;
		}
	}
	
	//-------------------------------------------------------------------------//
	
	private class PassengersAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected PassengersAdapter(Context context) {
			super(context, R.layout.passenger_item, NO_RESOURCE);
			setItemTextResource(R.id.passenger_name);
		}
	
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
		
		@Override
		public int getItemsCount() {
			// A wheel index maps straight to passengers[index].
			return passengers.length;
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return passengers[index];
		}
	}
	
	/**
	 * Eight passenger counts, "1" to "8", offered by the wheel; currentPassengers indexes this
	 * array.
	 */
	private String[] passengers = new String[]{"1","2","3","4","5","6","7","8"};
	
	private boolean scrolling = false;
	
	/**
	 * Shows each Extras in extras_data as a checkbox row; the check listener writes straight into
	 * the Extras object at that position.
	 */
	public class ExtrasAdapter extends ArrayAdapter<Object>  {
		Context context;
		int layoutResourceId; 
		Object data[] = null;
		
		public ExtrasAdapter(Context context, int layoutResourceId, Object[] extras_data) {
			super(context, layoutResourceId, extras_data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = extras_data;		
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ExtrasHolder holder = null;
			
			if (row == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				
				holder = new ExtrasHolder();				
				row.setTag(holder);
			}
			else {
				holder = (ExtrasHolder)row.getTag();
			}
			
			Extras extra = (Extras)data[position];
			
			// The check listener is replaced on every bind with the current position, so a
			// recycled row updates the extra it now shows rather than the one it showed before.
			CheckBox checkBox = (CheckBox)row.findViewById(R.id.checkBox);
			
			checkBox.setOncheckListener(new CheckBox.OnCheckListener() {
	            public void onCheck(boolean checked) {
            		Extras extra = (Extras)data[position];
            		extra.selected = checked;
	            }
	        });
			
			holder.checkBox = checkBox;
			holder.checkBoxText = (TextView)row.findViewById(R.id.checkBoxText);
			
			holder.checkBoxText.setText(extra.spec_description);
			// The box reflects the stored selected flag, so reopening the dialog keeps earlier
			// choices until the next agrupation reply clears them.
			holder.checkBox.setChecked(extra.selected);
			
			return row;
			
		}
		
		/**
		 * Holds the row's checkbox and label; both are refreshed on every bind.
		 */
		class ExtrasHolder {
			CheckBox checkBox;
			TextView checkBoxText;			
		}
	}
	
}
