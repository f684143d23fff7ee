/*
 * Waits on a requested service while ThreadDatosTaxi, started in onCreate with the intent extras,
 * reports its state to handlerTaxi. Some reports move on to the next screen: SAplazada when there
 * are no taxis, Tcamino once a taxi is confirmed, and TCancelado on cancellation. Others show a
 * toast, and most of them finish this screen. The back key and the exit button both go through
 * cancelarServicio, which asks for confirmation and sends a cancel request to handlerCancelar. A
 * successful cancel sets yocancel, so the later cancellation report closes the screen without
 * showing TCancelado.
 */
package com.fenroLix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.io.ThreadDatosTaxi;
import com.gc.materialdesign.views.ButtonRectangle;

public class SCurso extends Activity {
	private Context mContext;
	private Bundle mExtras;
	private ProgressDialog pDialog;
	XMLParser xmlp;
	/**
	 * True only after the server has accepted the user's own cancel request.
	 */
	private boolean yocancel;
	XmlBuilder xmlb;
	private ThreadDatosTaxi	mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scurso);

		mExtras = getIntent().getExtras();

		mContext = this;
		
		yocancel = false;

		// The thread gets the extras so it can ask about this service; its reports arrive in
		// handlerTaxi.
		mThread = new ThreadDatosTaxi(mContext, handlerTaxi, mExtras);
		mThread.start();

		// Button
		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginCancel);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelarServicio();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Handler handlerTaxi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pDialog stays null until a cancel is confirmed, and handlerCancelar never dismisses
			// it, so it closes here on the next status report.
			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (msg.what == Tags.NO_TAXIS) {
				// Passes the same extras on, so SAplazada can rebuild the booking request from
				// them.
				startActivityForResult(new Intent(mContext, SAplazada.class).putExtras(mExtras), 0);
				finish();
			} else if (msg.what == Tags.TAXI_CONFIRMADO) {
				// Cambio de pantalla si estado s2
				startActivityForResult(new Intent(mContext, Tcamino.class).putExtras((Bundle) msg.obj), 0);
				finish();
			} else if (msg.what == Tags.T_CANCELADO) {
				// Cancelacion
				if(!yocancel){
					// Skipped when yocancel is set, since the user already chose to cancel.
					startActivityForResult(new Intent(mContext, TCancelado.class).putExtras(mExtras), 0);
				}
				finish();
			} else if (msg.what == Tags.FIN_SERVICIO) {
				Toast.makeText(mContext,
						getString(R.string.taxi_on_the_door_sectext),
						Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
				finish();
			} else if (msg.what == Tags.CONEXION_ERROR) {
				Toast.makeText(mContext, "Error de conexi\ufffdn",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				// Any other code only shows a toast and keeps waiting for the next report.
				Toast.makeText(mContext, getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean response;

		// Back never leaves directly; it always asks whether to cancel the service first.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			cancelarServicio();
			response = true;
		} else {
			response = super.onKeyDown(keyCode, event);
		}

		return response;
	}

	private Handler handlerCancelar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Tags.CONEXION_CORRECTA) {
				// Only sets the flag; the screen closes when the status thread reports the
				// cancellation.
				yocancel = true;
			} else if (msg.what == Tags.SERVER_ERROR) {
				Toast.makeText(mContext, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private void cancelarServicio() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.title_warning)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.ask_exit_service)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								pDialog = new ProgressDialog(mContext);
								pDialog.setCancelable(false);
								pDialog.setMessage(
										getString(R.string.checking_login));
								pDialog.setIndeterminate(true);
								pDialog.show();

								try {
									xmlb = new XmlBuilder();
									// The cancel request uses "telefono", "pin" and "id" from the
									// extras; SAplazada puts "id" there after a successful
									// booking.
									ThreadConexion thread = new ThreadConexion(
											handlerCancelar, xmlb.xmlEstandar(
													mExtras.getString("telefono"),
													mExtras.getString("pin"), 
													mExtras.getString("id")),
													Tags.URL_Cancelar);
									thread.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
							}
						});
		builder.create().show();
	}
	
}
