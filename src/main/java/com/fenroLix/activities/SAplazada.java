/*
 * Offers to retry booking a service after none could be assigned, using the details passed in the
 * intent extras. The retry button builds a Servicio_e from those extras and sends a new-service
 * request. handlerServicio reads the reply code, and when the request is admitted it stores the
 * new service id in the same extras and hands them to SCurso before finishing. Other codes and
 * failures leave this screen open with a toast.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Servicio;
import com.fenroLix.items.Servicio_e;
import com.gc.materialdesign.views.ButtonRectangle;

public class SAplazada extends Activity {
	private Context mContext;
	/**
	 * The extras bundle is reused: it is read to rebuild the request, and later gains the key "id"
	 * before being forwarded to SCurso.
	 */
	private Bundle mExtras;
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saplazada);

		mExtras = getIntent().getExtras();

		mContext = this;

		// Button
		ButtonRectangle btnReintentar = (ButtonRectangle) findViewById(R.id.ButtonLoginEnter);
		btnReintentar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				
				// Each press builds a new request from the extras, so every retry sends the same
				// details again.
				Servicio_e serv = new Servicio_e();
				XmlBuilder xmlb = new XmlBuilder();
				serv.setNombre(mExtras.getString("serv_nombre"));
				serv.setNum(mExtras.getString("numero"));
				serv.setPiso(mExtras.getString("piso"));
				serv.setLatitud(mExtras.getString("serv_latitud"));
				serv.setLongitud(mExtras.getString("serv_longitud"));
				serv.setTlf(mExtras.getString("serv_tlf"));
				serv.setPin(mExtras.getString("serv_pin"));
				
				

				// A new blocking dialog is created on each press; handlerServicio dismisses it
				// when the reply comes.
				pDialog = new ProgressDialog(mContext);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.book_new_service));
				pDialog.setIndeterminate(true);
				pDialog.show();

				ThreadConexion thread = new ThreadConexion(handlerServicio, xmlb.xmlNuevoServicio(serv), Tags.URL_Servicios);
				thread.start();
			}
		});
		ButtonRectangle btnCancelar = (ButtonRectangle) findViewById(R.id.ButtonLoginCancel);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Handler handlerServicio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();

			if (msg.what == Tags.CONEXION_CORRECTA) {
				XMLParser xmlp = new XMLParser();
				Servicio si = xmlp.parseaservicio(msg.obj.toString());

				if (si.codigo.equals(Tags.SOLICITUD_ADMITIDA)) {
					// SCurso reads "id" from these extras when it sends a cancel request.
					mExtras.putString("id", si.servicio_id);
					startActivityForResult(new Intent(mContext, SCurso.class).putExtras(mExtras), 0);

					// Finishing right after the start removes this screen from the back stack.
					finish();
				} else if (si.codigo.equals(Tags.SERVICIO_EXISTENTE_EN_PROCESO)) {
					Toast.makeText(mContext, getString(R.string.existing_service), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, getString(R.string.check_address_error), Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};
	
}
