/*
 * Runs customer sign-up in two server round trips. onCreate shows a blocking progress dialog and
 * starts a ThreadConexionGET on Tags.URL_SignUp. handlerForm parses the reply into the countries
 * and timezones lists, and only then calls signupForm, which builds the layout, fills both
 * spinners and preselects entries that match the device locale and time zone. On submit the form
 * checks that both confirmation pairs match, builds the request with xmlCreateUser and sends it on
 * a ThreadConexion to the same URL, and handlerAlta handles the answer. The typed phone and
 * password wait in login and pass until that reply, then go to ConfirmarAlta with requestCode when
 * the server admits the request.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.io.ThreadConexionGET;
import com.fenroLix.items.Cliente;
import com.fenroLix.items.SignValuesResponse;
import com.facebook.widget.LoginButton;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class SignUp extends Activity {
	
	private Context mContext;
	private XmlBuilder _xmlb;
	private XMLParser _xmlp;
	private ProgressDialog pDialog;
	/**
	 * Phone number and password typed at the last submit; handlerAlta passes them to ConfirmarAlta
	 * as "telefono" and "pin".
	 */
	private String login;
	private String pass;
	/**
	 * Each entry maps "name" (shown in a spinner) to "id" (sent to the server); handlerForm fills
	 * both lists before signupForm reads them, and spinner positions index them directly.
	 */
	private List<HashMap<String, String>> countries ;
	private List<HashMap<String, String>> timezones ;
	/**
	 * Server ids of the current spinner picks, written only by the spinner listeners; null until a
	 * listener fires.
	 */
	private String selectedCountry;
	private String selectedTimezone;
	private CheckBox chk_es_empresa;
	private EditText edit_nombre;
	private EditText edit_telefono;
	private EditText edit_contrasena;
	private EditText edit_contrasena_confirmation;
	private EditText edit_email;
	private EditText edit_email_confirmation;
	private int requestCode;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The launching intent must carry extras, since getExtras is dereferenced; a missing
		// "requestCode" key reads as 0.
		requestCode = getIntent().getExtras().getInt("requestCode");
		_xmlp = new XMLParser();
		_xmlb = new XmlBuilder();
		// Not cancellable, so the screen waits for handlerForm, which dismisses it whatever the
		// reply.
		pDialog = new ProgressDialog(mContext);
   	 	pDialog.setCancelable(false);
   	 	pDialog.setMessage(getString(R.string.checking_login));
   	 	pDialog.setIndeterminate(true);
   	 	pDialog.show();
		// Load the countries and timezones for the form
		ThreadConexionGET thread = new ThreadConexionGET(handlerForm, "", Tags.URL_SignUp);
		thread.start();
	}
	
	/**
	 * Must run only after handlerForm has set countries and timezones, and on the main thread;
	 * both hold because handlerForm, created on that thread, is its caller.
	 */
	private void signupForm(){
		setContentView(R.layout.sign);
		// Countries spinner setup
		Spinner countriesSpinner=(Spinner) findViewById(R.id.spPaises);
        List<String> countries_values = new ArrayList<String>();
        int i;
        int default_country = 0;
        for (i=0; i<countries.size(); i++) {
        	String country_name = countries.get(i).get("name");
        	// Exact, case-sensitive match against the locale's country name as the device displays
        	// it, e.g. "United Kingdom" for en_GB; the last match wins, and with none the first
        	// country stays selected.
        	if (country_name.equals(mContext.getResources().getConfiguration().locale.getDisplayCountry())) {
        		default_country=i;
        	}
        	countries_values.add(country_name);
        }
        ArrayAdapter<String> countriesAdp = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, countries_values);
        countriesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countriesSpinner.setAdapter(countriesAdp);
        countriesSpinner.setSelection(default_country);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// countries_values was built in the same order as countries, so pos picks the
				// matching "id".
				selectedCountry = countries.get(pos).get("id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        // Timezones spinner
        Spinner timezonesSpinner=(Spinner) findViewById(R.id.signup_select_timezone);
        List<String> timezones_values = new ArrayList<String>();
        int default_timezone = -1;
        TimeZone tz = TimeZone.getDefault();
        // Raw offset in milliseconds, without daylight saving, so in summer the match still uses
        // the standard offset.
        long tz_offset = tz.getRawOffset();
        // Device offset as shown in the timezone names, e.g. "(GMT+01:00)"
        String gmt_offset = "";
        if ((tz_offset/3600000)>=0) {
        	// E.g. 3,600,000 ms gives 1 hour and 0 minutes, so "(GMT+01:00)".
        	gmt_offset = String.format("(GMT+%02d:%02d)",
                Math.abs((tz.getRawOffset()/3600000)),
                Math.abs((tz.getRawOffset()/60000) % 60)
            );
        } else {
        	// %03d keeps the minus sign inside its width: -16,200,000 ms gives -4 hours (division
        	// truncates) and -270 minutes, whose %60 is -30, made positive by abs, so
        	// "(GMT-04:30)".
        	gmt_offset = String.format("(GMT%03d:%02d)",
                (tz.getRawOffset()/3600000),
                Math.abs((tz.getRawOffset()/60000) % 60)
            );
        }
        
        
        for (i=0; i<timezones.size(); i++) {
        	// Only the first name containing the offset text is kept, since default_timezone is no
        	// longer -1 after a match; with no match the selection below falls back to index 0.
        	if (default_timezone==-1 && timezones.get(i).get("name").contains(gmt_offset)) {
            	default_timezone = i;            	
            }
        	timezones_values.add(timezones.get(i).get("name"));
        }
        ArrayAdapter<String> timezonesAdp = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, timezones_values);
        timezonesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timezonesSpinner.setAdapter(timezonesAdp);
        timezonesSpinner.setSelection(Math.max(default_timezone, 0));
        timezonesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				selectedTimezone = timezones.get(pos).get("id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
        
        // Edittexts
        chk_es_empresa = (CheckBox) findViewById(R.id.chk_es_empresa);
        edit_nombre = (EditText) findViewById(R.id.edit_nombre);
        // The phone number, later used as the login, is read from the view with id edit_codigo.
        edit_telefono = (EditText) findViewById(R.id.edit_codigo);
        edit_contrasena = (EditText) findViewById(R.id.edit_contrasena);
        edit_contrasena_confirmation = (EditText) findViewById(R.id.edit_contrasena_confirmation);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_email_confirmation = (EditText) findViewById(R.id.edit_email_confirmation);
		
        
        
		TextView tt12 = (TextView) findViewById(R.id.tt12);
	    tt12.setText(Html.fromHtml(this.getResources().getString(R.string.condiciones)));
		tt12.setMovementMethod(LinkMovementMethod.getInstance()); // if you want to open the links in a browser

		ButtonRectangle btnSiguiente = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SignUp.this.setProgressBarIndeterminateVisibility(true);
				
				// Validando datos
				String empresa;
				if (chk_es_empresa.isChecked()) {
					empresa = "true";
				} else {
					empresa = "false";
				}
				String nombre = edit_nombre.getText().toString();
				String telefono = edit_telefono.getText().toString();
				String contrasena = edit_contrasena.getText().toString();
				String contrasena_confirmation = edit_contrasena_confirmation.getText().toString();
				String email = edit_email.getText().toString();
				String email_confirmation = edit_email_confirmation.getText().toString();
				
				// Stored on every submit, even one that then fails validation; handlerAlta reads
				// them only once a reply arrives.
				login=telefono;
				pass=contrasena;
				
				// Passwords are compared before emails, so when both pairs differ only the
				// password error shows; both comparisons are exact.
				if (contrasena.equals(contrasena_confirmation)) { 
				
					if (email.equals(email_confirmation)) {						
						String data;
						
						// Sends both the password and its confirmation, plus the device language
						// code such as "en", and the company flag as the text "true" or "false".
						data = _xmlb.xmlCreateUser(empresa, selectedCountry, 
									selectedTimezone, nombre, telefono, contrasena, 
									contrasena_confirmation, email, 
									mContext.getResources().getConfiguration().locale.getLanguage());
						
						
						// A fresh dialog takes the field so that handlerAlta dismisses this one;
						// the first was already dismissed by handlerForm.
						pDialog = new ProgressDialog(mContext);
					   	 pDialog.setCancelable(false);
					   	 pDialog.setMessage(getString(R.string.checking_login));
					   	 pDialog.setIndeterminate(true);
					   	 pDialog.show();
					   	 
						ThreadConexion thread = new ThreadConexion(handlerAlta, data, Tags.URL_SignUp);
						thread.start();
					} else {
						Toast.makeText(mContext, getString(R.string.error_emails), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.error_contrasenas), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
			LoginButton btnFacebook = (LoginButton) findViewById(R.id.loginButton1);
			btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FacebookLogin's result goes on to this screen's caller.
				startActivity(new Intent(mContext, FacebookLogin.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				// Finishing at once takes this screen off the stack, so the result forwarded from
				// FacebookLogin skips it.
				finish();
		
				}
			});
		
	}
	
	

	/**
	 * Receives the form-data reply on the main thread and dismisses the first dialog on every
	 * path. Any exception while parsing or building the form is only printed and the screen stays
	 * open; a server error or any other code shows a toast and closes the screen.
	 */
	private Handler handlerForm = new Handler() {
		public void handleMessage(android.os.Message msg) {
        	pDialog.dismiss();
            if (msg.what == Tags.CONEXION_CORRECTA){
            	try {
            		String res_xml = msg.obj.toString();
					SignValuesResponse response = _xmlp.parseaSignValues(res_xml);
					countries = response.countries;
					timezones = response.timezones;
					signupForm();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }else if (msg.what == Tags.SERVER_ERROR){
            	 Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            	 finish();
            } else {
            	 Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            	 finish();
            }
        }
	};
	
		/**
		 * Handles the sign-up reply. SOLICITUD_ADMITIDA opens ConfirmarAlta and closes this
		 * screen; ERROR_NO_ESPECIFICADO shows the server's description and keeps the form open for
		 * another try; any other code, a server error or a connection failure shows a toast and
		 * closes it.
		 */
		private Handler handlerAlta = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	pDialog.dismiss();
            if (msg.what == Tags.CONEXION_CORRECTA){
            	Cliente cl = _xmlp.parsealogin(msg.obj.toString());
            	if(cl.codigo.equals(Tags.SOLICITUD_ADMITIDA)){
            		Bundle extras = new Bundle();
            		extras.putString("telefono",login);
		        	extras.putString("pin",pass);
		        	// The company flag comes from the server reply, not from the checkbox.
		        	extras.putString("empresa", cl.empresa);
		        	extras.putInt("requestCode", requestCode);
	        		// requestCode is forwarded so ConfirmarAlta receives the value this screen was
	        		// started with, and its result goes on to this screen's caller.
	        		startActivity(new Intent(mContext, ConfirmarAlta.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
	        		finish();
            	}else if(cl.codigo.equals(Tags.ERROR_NO_ESPECIFICADO)){
            		Toast.makeText(mContext, cl.descripcion, Toast.LENGTH_LONG).show();
            	}else{
            		Toast.makeText(mContext, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
            		finish();
            	}
            }else if (msg.what == Tags.SERVER_ERROR){
           	 	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
           	 	finish();
            } else {
           	 	Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
           	 	finish();
            }
        }
	};
	
	
	
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	    
	}
	
 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	  
	}
}
