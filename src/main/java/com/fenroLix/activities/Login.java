/*
 * Signs a customer in with a phone number and PIN, or hands off to sign-up, code confirmation or
 * Facebook login, and returns the customer's details to the calling activity. The login button
 * builds an XML request, shows a blocking progress dialog and starts a ThreadConexion, which
 * reports back through handlerConexion on the UI thread. On an accepted login the handler
 * schedules a PendingPaymentAlarm. If the checkbox is ticked, it also writes a freshly generated
 * key and the encrypted credentials to the app's files directory, then finishes with RESULT_OK.
 * Rejected or failed logins delete those credential files through borrarArchivos.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Cifrado;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.alarms.PendingPaymentAlarm;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Cliente;
import com.facebook.widget.LoginButton;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.views.CheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Login extends Activity{
	
	private Cifrado cifrado; 
	private XMLParser _xmlp;
	private XmlBuilder _xmlb;
//	Llaves
	private SecretKey newKey;
	private CheckBox cb;
	private String login, pass;
	private EditText phoneEdit,pinEdit;
	/**
	 * When true, the handler returns the result at once and skips the checkbox and key-file steps
	 * entirely.
	 */
	private boolean guardado = false;
	private ProgressDialog pDialog;
	private Context mContext;
	private int requestCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		mContext           = this;
		// The launching intent must carry extras, since getExtras() returns null without them and
		// the getInt call would then throw; the value is passed on to SignUp and ConfirmarAlta.
		requestCode 	   = getIntent().getExtras().getInt("requestCode");
		_xmlp = new XMLParser();	
		_xmlb = new XmlBuilder();
		setContentView(R.layout.login);
		phoneEdit = (EditText) findViewById(R.id.login_edit_phone);
		pinEdit = (EditText) findViewById(R.id.login_edit_pin);
		
		cb	= (CheckBox) findViewById(R.id.CheckBox01);
		
		TextView recuperar = (TextView)findViewById(R.id.RecoverPassword);
		recuperar.setMovementMethod(LinkMovementMethod.getInstance());
		recuperar.setText(Html.fromHtml(getResources()
				.getString(R.string.recover_password)));
		
		
		ButtonRectangle registrarse = (ButtonRectangle) findViewById(R.id.ButtonSignEnter);
		registrarse.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v){
				Intent j = new Intent(mContext,SignUp.class);
				Bundle res = new Bundle();
				res.putInt("requestCode", requestCode);
				// FLAG_ACTIVITY_FORWARD_RESULT makes SignUp reply directly to whoever started
				// Login, and finish() drops Login from the back stack so it does not receive that
				// result itself.
				startActivity(j.putExtras(res).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				finish();
			}
		});
		
		TextView codigo = (TextView) findViewById(R.id.ButtonCodeEnter);
		SpannableString str = new SpannableString(codigo.getText());
		// The underline spans the whole label, from 0 to its length, so the text reads as a link.
		str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		codigo.setText(str);
		codigo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v){
				Intent j = new Intent(mContext,ConfirmarAlta.class);
				Bundle res = new Bundle();
				res.putInt("requestCode", requestCode);
				startActivity(j.putExtras(res).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				finish();
			}
		});
		ButtonRectangle btnSiguiente = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);

		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setProgressBarIndeterminateVisibility(true);
				// Kept in fields rather than locals because handlerConexion reads them later, when
				// the response arrives, to build the result and the alarm.
				login = phoneEdit.getText().toString();
				pass = pinEdit.getText().toString();
				String data = _xmlb.xmlLoginCliente(login, pass);
				
				pDialog = new ProgressDialog(mContext);
				// Not cancelable, so the user cannot act until the handler dismisses it; every
				// message branch dismisses it first.
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.checking_login));
				pDialog.setIndeterminate(true);
				pDialog.show();				
				
				ThreadConexion thread = new ThreadConexion(handlerConexion,
						data, Tags.URL_Login);
				thread.start();
			}

		});

		LoginButton btnFacebook = (LoginButton) findViewById(R.id.loginButton1);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 300 is the only one onActivityResult handles.
				startActivityForResult(new Intent(mContext, FacebookLogin.class),300);
			}
		});
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may show toasts and finish the activity; msg.what selects success, server
	 * error or connection error.
	 */
	private Handler handlerConexion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA) {
				Cliente cl = _xmlp.parsealogin(msg.obj.toString());
				if (cl.codigo.equals(Tags.SOLICITUD_ADMITIDA)) {

					PendingPaymentAlarm alarm = new PendingPaymentAlarm(mContext,
						login,pass);
					// Scheduled with the login credentials before the save choice is made, so it
					// is set on every accepted login.
					alarm.setAlarm(15000L);
	
					if(guardado){
						Bundle res = new Bundle();
						res.putString("telefono", login);
						res.putString("pin", pass);
						res.putString("empresa", cl.empresa);
						res.putString("nombre", cl.nombre);
						Intent returnIntent = new Intent();
						returnIntent.putExtras(res);
						setResult(RESULT_OK, returnIntent);
						finish();	
					}else{
						// A ticked checkbox is the only path that writes credentials to disk; both
						// branches return the same four extras.
						if (cb.isChecked()) {
							//						Crear archivo de llaves
							try {
								File keyfile = new File(
										getFilesDir()+"/keystore");
								File direc = new File(
								getFilesDir()+"/");
								direc.mkdirs();
								keyfile.createNewFile();
								// Generates a DESede key, extracts its raw bytes through
								// DESedeKeySpec and writes them to the keystore file. If any step
								// throws, the trace is printed and the flow continues, with newKey
								// keeping whatever value it had.
								newKey = KeyGenerator.getInstance("DESede")
										.generateKey();
								SecretKeyFactory keyfactory = SecretKeyFactory
										.getInstance("DESede");
								DESedeKeySpec keyspec = (DESedeKeySpec) keyfactory
										.getKeySpec(newKey, DESedeKeySpec.class);
								byte[] rawkey = keyspec.getKey();
								FileOutputStream out = new FileOutputStream(keyfile);
								out.write(rawkey);
								out.close();
	
							} catch (Exception e) {
								e.printStackTrace();
							}
	
//							Crear archivo a encriptar.
							writeSettings(Tags.SETTINGS_D, login + "\n" + pass);
							cifrado = new Cifrado(newKey);
							try {
								cifrado.cifrar(new FileInputStream(
										getFilesDir()+"/" + Tags.SETTINGS_D),
										new FileOutputStream(
										getFilesDir()+"/ciphertext"));
	
								 File f = new File(getFilesDir()+"/" + Tags.SETTINGS_D);
								 f.delete();
								
							} catch (FileNotFoundException e) {
								Toast.makeText(mContext, "Exception", Toast.LENGTH_SHORT).show();
							}
							Bundle res = new Bundle();
							res.putString("telefono", login);
							res.putString("pin", pass);
							res.putString("empresa", cl.empresa);
							res.putString("nombre", cl.nombre);
							Intent returnIntent = new Intent();
							returnIntent.putExtras(res);
							setResult(RESULT_OK, returnIntent);
							finish();	
	
						}else{
							Bundle res = new Bundle();
							res.putString("telefono", login);
							res.putString("pin", pass);
							res.putString("empresa", cl.empresa);
							res.putString("nombre", cl.nombre);
							Intent returnIntent = new Intent();
							returnIntent.putExtras(res);
							setResult(RESULT_OK, returnIntent);
							finish();	
						}
					}
				} else {
					// A rejected login wipes the stored credentials but leaves the activity open
					// so the user can retry; the two error branches below also finish it.
					Toast.makeText(mContext, getString(R.string.fail_login),
							Toast.LENGTH_LONG).show();
					borrarArchivos();
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
				borrarArchivos();
				finish();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
				borrarArchivos();
				finish();
			}
		}
	};

	/**
	 * openFileOutput in MODE_PRIVATE replaces any existing file of that name. Failures are only
	 * printed, and the finally block closes both streams.
	 */
	private void writeSettings(String f, String d) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		// Write the string to the file system file.
		try {
			fOut = openFileOutput(f, MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(d);// Write the string to the file
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				osw.close();
				fOut.close();// Need to close streams even if Exception
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads at most 255 chars in a single read call and builds the String from the whole buffer,
	 * so a successful read always yields 255 chars. It returns null when the read throws.
	 */
	private String readSettings(String f) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		char[] inputBuffer = new char[255];
		String data = null;
		// Open the file and read the contents into a buffer.
		try {
			fIn = openFileInput(f);
			isr = new InputStreamReader(fIn);
			isr.read(inputBuffer);
			data = new String(inputBuffer);
			// data contains a string read from the file.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
				fIn.close(); // Need to close streams even if Exception
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * Deletes the key file, the plaintext settings file and the ciphertext file in turn.
	 * File.delete returns false rather than throwing when a file is absent, so missing files are
	 * harmless. The toast is shown in every case.
	 */
	private void borrarArchivos(){
		String directorio = getFilesDir().getAbsolutePath();
		// Borrar llave de cifrado de disco
		try{
			File f = new File(directorio+"/keystore");
			f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Borrar archivo en texto plano si es que existe
		try{
			File f = new File(directorio+"/"+Tags.SETTINGS_D);
			f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Borrar archivo cifrado
		try{
			File f = new File(directorio+"/ciphertext");
			f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
		Toast.makeText(mContext, getString(R.string.deleted_credentials), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onStart(){
	    super.onStart();
	}
	
	@Override
	public void onStop(){
	    super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Facebook request (300) is handled. On RESULT_OK its extras are copied into a
		// new intent and relayed to this activity's caller; any other result leaves Login open.
		switch (requestCode) {
		case(300):
			if(resultCode == RESULT_OK){
				Intent returnIntent = new Intent();
				returnIntent.putExtras(data.getExtras());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
