/*
 * Signs the user in through a Facebook session, sends the Facebook id, email and name to the
 * server, and returns the phone, pin, company and name to the calling activity as a result.
 * onCreate opens or restores the session; once it is open, SessionStatusCallback or onCreate
 * itself calls requestUserData, whose Graph "me" callback calls loginToFenrolix. That method
 * closes the Facebook session and starts a ThreadConexion whose reply reaches handlerConexion. If
 * the server reports an unregistered Facebook user, the handler keeps the country and timezone
 * lists it sent and shows signupForm, which posts a create-user request to the same URL and the
 * same handler. Almost every failure shows a toast and finishes.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.FBResponse;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class FacebookLogin extends Activity{
	private Context mContext;
	private XMLParser _xmlp;
	private XmlBuilder _xmlb;
	private ProgressDialog pDialog;
	private String selectedCountry;
	private String selectedTimezone;
	private List<HashMap<String, String>> countries;
	private List<HashMap<String, String>> timezones;
	/**
	 * One shared instance, so onStart, onStop and loginToFenrolix add and remove the very same
	 * object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set by loginToFenrolix and read again by the signup button, so a signup request always
	 * reuses the values from the last login attempt.
	 */
	private String fb_uid, email, name;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		_xmlp = new XMLParser();
		_xmlb = new XmlBuilder();
		
		Session session = new Session(this);
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		openRequest.setCallback(statusCallback);
		openRequest.setPermissions(Arrays.asList("email"));
		// A saved session from onSaveInstanceState replaces the fresh one; the openRequest, which
		// asks only for the email permission, is still used below if the restored session is not
		// yet open.
		if (savedInstanceState != null) {
			session = Session.restoreSession(this, null, statusCallback,
					savedInstanceState);
		}
		Session.setActiveSession(session);
		// A new or cached-token session is opened for read, and its outcome arrives through
		// statusCallback; a session that is already open goes straight to requestUserData.
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) ||
				session.getState().equals(SessionState.CREATED)) {
			session.openForRead(openRequest);
		}
		else if (session.getState().isOpened()) {
			requestUserData(session);
		}
	}

	private Handler handlerConexion = new Handler() {
		public void handleMessage(Message msg) {
			// pDialog is always shown before a ThreadConexion starts, so every reply dismisses it
			// first.
			pDialog.dismiss();
			// Mensaje que se entrega al encolar los datos correctamente
			if (msg.what == Tags.CONEXION_CORRECTA) {
				FBResponse response = _xmlp.parseaFB(msg.obj.toString());
				// On success the server's phone and generated password go back to the caller as
				// the "telefono" and "pin" extras.
				if(response.codigo.equals(Tags.SOLICITUD_ADMITIDA)){ //OK: parseado devolvio los datos correctos
					Bundle extras = new Bundle();
					extras.putString("telefono", response.telephone);
					extras.putString("pin", response.generated_password);
					extras.putString("empresa", response.empresa);
					extras.putString("nombre", response.nombre);
					Intent intent = new Intent();
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
				}else if(response.codigo.equals(Tags.LOGIN_INCORRECTO)){//KO: unregistered Facebook user. Requires signup
					// These lists must be stored before signupForm, because its loops and spinner
					// listeners index into them.
					countries = response.countries;
					timezones = response.timezones;
					signupForm();
				}else if(response.codigo.equals(Tags.ERROR_NO_ESPECIFICADO)){ //phone already exists
					// This branch does not finish, so the signup form stays open and the user can
					// enter another phone.
					Toast.makeText(mContext, response.descripcion, Toast.LENGTH_LONG).show();
				}else{//KO: en otro caso
					Toast.makeText(mContext, getString(R.string.fail_login), Toast.LENGTH_LONG).show();
					finish();
				}
			} else if (msg.what == Tags.SERVER_ERROR) { // Error del servidor
				Toast.makeText(mContext, getString(R.string.server_error),Toast.LENGTH_LONG).show();
				finish();
			} else { // Error de conexion
				Toast.makeText(mContext, getString(R.string.connection_error),Toast.LENGTH_LONG).show();
				finish();
			}
		}

	};

	private void loginToFenrolix(String fb_uid, String email, String name){
		// Cerramos la sesion de Facebook antes del login en el servidor
		Session session = Session.getActiveSession();
		// The callback is removed before closing, so the CLOSED state that follows does not reach
		// SessionStatusCallback, which would toast and finish the activity.
		if (session != null) {
			session.removeCallback(statusCallback);
			session.closeAndClearTokenInformation();
		}
		this.fb_uid = fb_uid;
		this.email = email;
		this.name = name;
		// The login request also carries the device locale's language code.
		String data = _xmlb.xmlFBLogin(fb_uid, email, mContext.getResources().getConfiguration().locale.getLanguage());
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(false);
		pDialog.setMessage(getString(R.string.checking_login));
		pDialog.setIndeterminate(true);
		pDialog.show();
		ThreadConexion thread = new ThreadConexion(handlerConexion, data,
				Tags.URL_FBLoginOrCreate);
		thread.start();
	}

	private void signupForm(){
		this.setContentView(R.layout.fb_signup);
		Spinner countriesSpinner = (Spinner)findViewById(R.id.signup_select_country);
		Spinner timezonesSpinner = (Spinner)findViewById(R.id.signup_select_timezone);

		List<String> countries_values = new ArrayList<String>();
        // The default is the last country whose "name" equals the locale's display country, and 0
        // when none matches.
        int default_country = 0;
		for (int i=0; i<countries.size(); i++) {
			String country_name = countries.get(i).get("name");
            if(country_name.equals(mContext.getResources().getConfiguration().locale.getDisplayCountry())){
                default_country = i;
            }
			countries_values.add(country_name);
		}
		ArrayAdapter<String> countriesAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries_values);
		countriesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countriesSpinner.setAdapter(countriesAdp);
        countriesSpinner.setSelection(default_country);
		countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				selectedCountry = countries.get(pos).get("id");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		List<String> timezones_values = new ArrayList<String>();
        // -1 means no match yet; only the first matching timezone is kept, and Math.max below
        // falls back to index 0.
        int default_timezone = -1;
        // getRawOffset leaves out daylight saving, so the label is built from the standard offset.
        long offsetInMillis = TimeZone.getDefault().getRawOffset();
        String offset;
        // Example: +5:30 is 19800000 ms, so hours 5 and minutes 30 give "(GMT+05:30)"; -3:00 is
        // -10800000 ms, and %03d prints -3 as "-03", giving "(GMT-03:00)". Math.abs keeps the
        // minutes positive because Java's remainder takes the sign of the dividend.
        if( offsetInMillis / 3600000 >= 0 )
            offset = String.format("(GMT+%02d:%02d)", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        else
            offset = String.format("(GMT%03d:%02d)", offsetInMillis / 3600000, Math.abs((offsetInMillis / 60000) % 60));
		for (int i=0; i<timezones.size(); i++) {
            // A timezone is matched only if its name contains that exact label text.
            if(default_timezone == -1 && timezones.get(i).get("name").contains(offset))
                default_timezone = i;
			timezones_values.add(timezones.get(i).get("name"));
		}
		ArrayAdapter<String> timezonesAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timezones_values);
		timezonesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timezonesSpinner.setAdapter(timezonesAdp);
        timezonesSpinner.setSelection(Math.max(default_timezone, 0));
		timezonesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				selectedTimezone = timezones.get(pos).get("id");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		ButtonRectangle btnSiguiente = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setProgressBarIndeterminateVisibility(true);				
				EditText phoneEdit = (EditText)findViewById(R.id.signup_edit_phone);
				// The request is built from the stored Facebook fields, the typed phone and the
				// ids stored by the spinner listeners, which stay null until a selection event
				// fires.
				String data = _xmlb.xmlFBCreateUser(fb_uid, email, phoneEdit.getText().toString(), selectedTimezone, selectedCountry, name);
				pDialog = new ProgressDialog(mContext);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.checking_login));
				pDialog.setIndeterminate(true);
				pDialog.show();
				ThreadConexion thread = new ThreadConexion(handlerConexion, data,
						Tags.URL_FBLoginOrCreate);
				thread.start();				
			}
		});
		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginExit);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pDialog is not null here, since the form is only reached after loginToFenrolix
				// created it.
				pDialog.dismiss();
				finish();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The callback is registered only while the activity is started, and unregistered in
		// onStop.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result of the Facebook login screen is passed to the session so that it can finish
		// opening, which in turn fires statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// The saved session is what onCreate restores when it gets a non-null bundle.
		Session.saveSession(session, outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, final SessionState state, final Exception exception) {
			try {
				// An opened state leads to the user data request; a closed state, including the
				// user declining, and any exception both toast and finish.
				if (state.isOpened()) { 
					requestUserData(session);
				} else if (state.isClosed()) { // Error/usuario no acepta
					Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
					if (pDialog != null)
						pDialog.dismiss();
					finish();				
				}
			} catch (Exception e) {
				Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				finish();
			} 
		}
	}

	public void requestUserData(Session session) {				
		Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user,Response response) {
				if (user !=  null) {
					Object email = user.getProperty("email");
					Object name = user.getProperty("name");
					// Both email and name must be present and non-empty; otherwise the activity
					// finishes without contacting the server.
					if((email != null) && (!email.toString().equals(""))){
						if((name != null) && (!name.toString().equals(""))){
							loginToFenrolix(user.getId(), email.toString(), name.toString());
						}else{
							Toast.makeText(mContext, "Name from Facebook needed to signup", Toast.LENGTH_SHORT).show();
							finish();	
						}
					}else{
						Toast.makeText(mContext, "Email from Facebook needed to signup", Toast.LENGTH_SHORT).show();
						finish();	
					}
				} else {
					Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
		Bundle params = request.getParameters();
		// The "fields" parameter limits the Graph reply to email, name and id.
		params.putString("fields", "email,name,id");
		request.setParameters(params);
		
		request.executeAsync();
		
	}	
}
