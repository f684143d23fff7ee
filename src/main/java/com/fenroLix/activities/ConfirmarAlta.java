/*
 * Confirms a customer's sign-up by sending the phone number and the code the user typed, then
 * opens Login. onCreate reads the phone, pin, company and requestCode from the launching intent's
 * extras, and hides the phone field when a phone number was passed in. Each tap builds an XML
 * request, shows a progress dialog that cannot be cancelled, and starts a ThreadConexion to
 * Tags.URL_ConfirmarCliente. handlerConexion closes that dialog and reads the reply. Private
 * helpers also write and read text files in the app's private storage and delete stored credential
 * files.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Estandar;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Clase para acceder con el código que nos introduce el usuario
 *
 */
public class ConfirmarAlta extends Activity {

	/**
	 * Comes from the extras, or from the phone field when that field is shown.
	 */
	private String tel;

	private String pin;

	private String empresa;

	/**
	 * Handed on to Login in its extras.
	 */
	private int requestCode;

	private EditText tel_edit;

	private ProgressDialog pDialog;

	private Context mContext;

	private EditText codigo;

	private Bundle mBundle;

	private XmlBuilder _xmlb;

	private XMLParser _xmlp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		_xmlp = new XMLParser();
		_xmlb = new XmlBuilder();

		setContentView(R.layout.confirmar_alta);

		// The launching intent must carry extras, because getExtras returns null when there are
		// none and the reads below would then fail.
		mBundle = getIntent().getExtras();

		tel = mBundle.getString("telefono");
		pin = mBundle.getString("pin");
		empresa = mBundle.getString("empresa");
		requestCode = mBundle.getInt("requestCode");

		final LinearLayout telLayout = (LinearLayout) findViewById(R.id.telephoneLayout);
		if (tel != null && !tel.equals(""))
			telLayout.setVisibility(View.GONE);

		codigo = (EditText) findViewById(R.id.edit_codigo);
		tel_edit = (EditText) findViewById(R.id.edit_telefono);

		ButtonRectangle btnSiguiente = (ButtonRectangle) findViewById(R.id.ButtonConfirmarAlta);
		btnSiguiente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setProgressBarIndeterminateVisibility(true);

				// While the phone field is shown, every tap reads the phone as typed now.
				if (telLayout.getVisibility() == View.VISIBLE)
					tel = tel_edit.getText().toString();

				// A null or empty phone only shows the phone hint, and no request is sent; the
				// code field itself is not checked here.
				if ((tel != null) && (!tel.equals(""))) {

					String data = _xmlb.xmlConfirmacionCliente(tel, codigo
							.getText().toString());

					// Because the dialog cannot be cancelled, the user cannot tap again until
					// handlerConexion dismisses it.
					pDialog = new ProgressDialog(mContext);
					pDialog.setCancelable(false);
					pDialog.setMessage(getString(R.string.checking_login));
					pDialog.setIndeterminate(true);
					pDialog.show();

					ThreadConexion thread = new ThreadConexion(handlerConexion,
							data, Tags.URL_ConfirmarCliente);
					thread.start();

				} else {
					Toast.makeText(mContext,
							getString(R.string.login_hint_phone),
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}



	/**
	 * Recibe la respuesta de la confirmación y abre el login
	 */
	private Handler handlerConexion = new Handler() {

		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch runs, so every reply, including errors,
			// unblocks the screen.
			pDialog.dismiss();
			if (msg.what == Tags.CONEXION_CORRECTA) {
				Estandar cl = _xmlp.parseaestandar(msg.obj.toString());

				// Only the code Tags.SOLICITUD_ADMITIDA counts as success; any other code is shown
				// as a failed login.
				if (cl.codigo.equals(Tags.SOLICITUD_ADMITIDA)) {
					Bundle res = new Bundle();
					res.putInt("requestCode", requestCode);
					// The caller's requestCode is passed on in the extras, and Login's result
					// goes on to the caller with its own request code.
					startActivity(
							new Intent(mContext, Login.class).putExtras(res)
									.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));

					// Finishing means Back from Login does not come back to this screen.
					finish();
				} else {
					Toast.makeText(mContext,
							getString(R.string.fail_login),
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Este método sirve para escribir los datos dentro del archivo
	 */
	private void writeSettings(String file, String data) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			// MODE_PRIVATE replaces any earlier content of the file. Errors are printed and not
			// passed on to the caller.
			fOut = openFileOutput(file, MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);

			osw.write(data);
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				osw.close();
				fOut.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	@SuppressWarnings("null")
	/**
	 * Este método sirve para leer los datos del archivo
	 */
	private String readSettings(String file) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		char[] inputBuffer = new char[255];
		String data = null;

		try {
			fIn = openFileInput(file);
			isr = new InputStreamReader(fIn);

			isr.read(inputBuffer);
			data = new String(inputBuffer);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
				fIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Returns null when opening or reading the file fails.
		return data;
	}

	/**
	 * Método para elimiar o borrar archivos
	 */
	private void borrarArchivos() {

		// Each deletion has its own try, so a failure on one file does not stop the others.
		// File.delete returns false for a missing file, and the toast is shown in every case.
		String directorio = getFilesDir().getAbsolutePath();

		try {
			File f = new File(directorio + "/" + "keystore");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File f = new File(directorio + "/" + Tags.SETTINGS_D);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File f = new File(directorio + "/" + "ciphertext");
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Toast.makeText(mContext,
				getString(R.string.deleted_credentials), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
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
