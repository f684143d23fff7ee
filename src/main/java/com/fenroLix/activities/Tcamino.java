/*
 * Follows a taxi on its way to the customer. It shows the driver details and the starting distance
 * and time from the extras, then starts ThreadCamino with XML built from phone, pin, service id
 * and language. handlerCamino updates distance and time on POSICION messages, and on the other
 * states it opens TPuerta or TCancelado or closes with a toast. The exit button and the back key
 * both go through cancelarServicio, which asks for confirmation and sends the cancel request.
 * handlerCancelar sets yocancel on success, so a later T_CANCELADO message closes this screen
 * without opening TCancelado; the map button opens ServiceWebView with the same extras.
 */
package com.fenroLix.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.DownloadImageTask;
import com.fenroLix.Utils.RoundedImageView;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.ThreadCamino;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Posicion;
import com.gc.materialdesign.views.ButtonRectangle;

@SuppressLint("HandlerLeak")
public class Tcamino extends Activity {

	private XmlBuilder xmlb;
	private Bundle mExtras;
	private TextView distancia;
	private TextView tiempo;
	private Context mContext;
	/**
	 * Created only by cancelarServicio and null until then, hence the null check in handlerCamino.
	 */
	private ProgressDialog pDialog;
	/**
	 * True once this user's own cancel request succeeded; read only in the T_CANCELADO branch.
	 */
	private boolean yocancel;
	private RoundedImageView avatar;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tcamino);
		// Expected keys include telefono, pin, id, the driver fields, distancia, tiempo and
		// avatar; the whole bundle is forwarded to TPuerta, TCancelado and ServiceWebView.
		mExtras	= getIntent().getExtras();
		xmlb = new XmlBuilder();
		mContext = this;
		yocancel = false;

		((TextView) findViewById(R.id.licenciaTaxi)).setText(mExtras.getString("licencia"));
		((TextView) findViewById(R.id.telefonoTaxi)).setText(mExtras.getString("telefonotaxi"));
		((TextView) findViewById(R.id.modeloTaxi)).setText(mExtras.getString("modelo"));
		((TextView) findViewById(R.id.driver_name)).setText(mExtras.getString("nombretaxista"));
		distancia	 = (TextView) findViewById(R.id.distanciaTaxi);
		tiempo	 = (TextView) findViewById(R.id.tiempoTaxi);
		distancia.setText(mExtras.getString("distancia"));
		tiempo.setText(mExtras.getString("tiempo"));
		avatar = (RoundedImageView) findViewById(R.id.user_image);
        // The "avatar" extra must be present; an empty string skips the download.
        if (!mExtras.getString("avatar").equals("")) {
        	new DownloadImageTask(avatar).execute(mExtras.getString("avatar"));
        }
        
		// Follow the taxi on its way to the pickup point
		ThreadCamino thread = new ThreadCamino(mContext, handlerCamino, xmlb.
			xmlServicioWithLocale(
				mExtras.getString("telefono"), 
				mExtras.getString("pin"),
				mExtras.getString("id"),
				mContext.getResources().getConfiguration().locale.getLanguage()
			));
		thread.start();
		
		
		ButtonRectangle btnSalir = (ButtonRectangle) findViewById(R.id.ButtonLoginExit);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelarServicio();
			}
		});
		
		ButtonRectangle btnMap = (ButtonRectangle) findViewById(R.id.ButtonShowMap);
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, ServiceWebView.class).putExtras(mExtras));
			}
		});
	}
	
	
	/**
	 * Dismisses any cancel dialog on each message, whatever its kind. Every branch except POSICION
	 * and the final fallback finishes this screen; an exception, e.g. a POSICION message whose obj
	 * is not a Posicion, is only printed.
	 */
	private Handler handlerCamino = new Handler(){
        public void handleMessage(android.os.Message msg) {

        	if(pDialog != null)pDialog.dismiss();
        	try{
	            
	        	
	            if (msg.what == Tags.TAXI_PUERTA){
	            	
	        		startActivityForResult(new Intent(mContext, TPuerta.class).putExtras(mExtras),0);
	        		finish();
	            }else if (msg.what == Tags.POSICION){
	        		distancia.setText(((Posicion) msg.obj).distancia);
	           	 	tiempo.setText(((Posicion) msg.obj).tiempo);
	            }else if (msg.what == Tags.T_CANCELADO){
	            	// The if guards only the start: finish runs either way, so after this user's
	            	// own cancel the screen closes without the cancelled notice.
	            	if(!yocancel)
	            	startActivityForResult(new Intent(mContext, TCancelado.class).putExtras(mExtras),0);
	        		finish();
	            }else if (msg.what == Tags.FIN_SERVICIO){
	            	Toast.makeText(mContext, getString(R.string.taxi_on_the_door_sectext), Toast.LENGTH_LONG).show();
	        		finish();
	            }else if (msg.what == Tags.SIN_TAXIS){
	            	Toast.makeText(mContext, getString(R.string.delayed_request_sectext), Toast.LENGTH_LONG).show();
	        		finish();
	            }else if (msg.what == Tags.SERVER_ERROR){
	            	Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
	        		finish();
	            }else if (msg.what == Tags.CONEXION_ERROR){
	            	Toast.makeText(mContext, "Error de conexión", Toast.LENGTH_LONG).show();
	        		finish();
	            } else{
	            	Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
	            }
			}catch(Exception e){
				e.printStackTrace();
			}
			
        }
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Back is consumed (true is returned) and asks to cancel the service instead of leaving; other
	 * keys get the default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            res = true;
            cancelarServicio();
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
	
	/**
	 * Asks for confirmation first. Yes shows a non-cancellable dialog and sends telefono, pin and
	 * id to Tags.URL_Cancelar, with the answer going to handlerCancelar; No does nothing and
	 * tracking goes on.
	 */
	private void cancelarServicio() {

		new AlertDialog.Builder(mContext)
		.setTitle(R.string.title_warning)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.ask_exit_service)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// handlerCancelar never dismisses this dialog; the next message handled by
				// handlerCamino does.
				pDialog = new ProgressDialog(mContext);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.checking_login));
				pDialog.setIndeterminate(true);
				pDialog.show();
				try {
					xmlb = new XmlBuilder();
				ThreadConexion thread = new ThreadConexion(handlerCancelar,
						xmlb.xmlEstandar(
								mExtras.getString("telefono"), 
								mExtras.getString("pin"),
								mExtras.getString("id")), Tags.URL_Cancelar);
				thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}


	/**
	 * Only records success or shows a toast on failure; it neither finishes the screen nor
	 * dismisses the dialog, leaving both to handlerCamino.
	 */
	private  Handler handlerCancelar = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Tags.CONEXION_CORRECTA){
				yocancel=true;
			} else if (msg.what == Tags.SERVER_ERROR){
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		}
	};
}
