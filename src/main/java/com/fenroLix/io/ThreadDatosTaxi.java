/*
 * Polls the service status until a taxi is assigned, then fetches the taxi's details and returns
 * them through the handler. Each request is built from the telefono, pin and id extras and posted
 * to Tags.URL_Estado. Assigned-type states trigger a second request to Tags.URL_Confirmar. Its
 * details are written into the Bundle passed to the constructor, which is then sent as msg.obj
 * with TAXI_CONFIRMADO.
 */
package com.fenroLix.io;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.items.Estado;
import com.fenroLix.items.Taxi;

public class ThreadDatosTaxi extends Thread {
	
	private Handler myHandler;
	private XMLParser xmlp;
	private XmlBuilder xmlb;
	private Bundle mExtras;

	public ThreadDatosTaxi(Context mContext, Handler handler,Bundle extras) {
		myHandler = handler;
		xmlp = new XMLParser();
		xmlb = new XmlBuilder();
		mExtras = extras;
	}
	@Override
	public void run() {
		Message msg = new Message();
		boolean buscando = true;
		
		
		while (buscando) {
			try {
			
			
				// Unlike ThreadCamino there is no sleep before the first request, so the first
				// status is fetched immediately.
				String xml_res = Connector.getData(xmlb.xmlEstandar(mExtras.getString("telefono"),mExtras.getString("pin"), mExtras.getString("id")), Tags.URL_Estado);
				Estado es = new Estado();
				if (xml_res.equals("500")){
	            	msg.what = Tags.SERVER_ERROR;
	            	myHandler.sendMessage(msg);
	            	buscando = false;
				}else{
	            	es = xmlp.parseaestado(xml_res);
				}
				// These two checks stand apart from the else-if chain below. A SINTAXIS or
				// CANCELADO code therefore also reaches that chain's final else and sleeps four
				// seconds before the loop ends.
				if (es.codigo_estado.equals(Tags.SINTAXIS)){ 					
					msg.what = Tags.NO_TAXIS;
					buscando = false;
					myHandler.sendMessage(msg);
				}
				 
				if (es.codigo_estado.equals(Tags.CANCELADO)) {
					msg.what = Tags.T_CANCELADO;
					buscando= false;
					myHandler.sendMessage(msg);
				}
				
				if (es.codigo_estado.equals(Tags.ERROR)) {
					msg.what = Tags.T_CANCELADO;
					buscando= false;
					myHandler.sendMessage(msg);
				}  else if (es.codigo_estado.equals(Tags.ENPROCESO)){
						 
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					 
				} else if (es.codigo_estado.equals(Tags.SOLICITUD_NO_ADMITIDA) || es.codigo_estado.equals(Tags.DATOS_DE_ENTRADA_INCORRECTOS)||es.codigo_estado.equals(Tags.ERROR_NO_ESPECIFICADO)||es.codigo_estado.equals(Tags.LOGIN_INCORRECTO)){
					// Estados en los que se vuelve a consultar sin esperar
				} else if(es.codigo_estado.equals(Tags.ATENDIDO) || es.codigo_estado.equals(Tags.CONFIRMADO) || es.codigo_estado.equals(Tags.VIAJECURSO)|| es.codigo_estado.equals(Tags.ESPERANDOPASAJERO) || es.codigo_estado.equals(Tags.PASAJEROAUSENTE)){
					// Confirmation is requested with the same telefono, pin and id as the status
					// poll.
					String xml_res_ocupado = Connector.getData(xmlb.xmlEstandar(mExtras.getString("telefono"), mExtras.getString("pin"), mExtras.getString("id")), Tags.URL_Confirmar);
					Taxi ta = xmlp.parseataxi(xml_res_ocupado);
					// Any codigo other than SERVICIO_CONFIRMADO ends the search with
					// CONEXION_ERROR instead of retrying.
					if (ta.codigo.equals(Tags.SERVICIO_CONFIRMADO)){
						// The constructor's Bundle is modified in place, so the caller's own
						// extras object gains these taxi fields.
						mExtras.putString("modelo", ta.modelo);
						mExtras.putString("licencia", ta.licencia);
						mExtras.putString("telefonotaxi", ta.telefonotaxi);
						mExtras.putString("distancia", ta.distancia);
						mExtras.putString("tiempo", ta.tiempo);
						mExtras.putString("avatar", ta.avatar);
						mExtras.putString("nombretaxista", ta.nombretaxista);
						buscando= false;
						msg.what = Tags.TAXI_CONFIRMADO;
						msg.obj = mExtras;
						myHandler.sendMessage(msg);
					}else{
						buscando= false;
						msg.what = Tags.CONEXION_ERROR;
						myHandler.sendMessage(msg);
					}
				}	else if (es.codigo_estado.equals(Tags.FINALIZADO)) {
					msg.what = Tags.FIN_SERVICIO;
					buscando=false;
					myHandler.sendMessage(msg);
				} else {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Any exception ends the loop and tells the handler the connection failed.
				msg.what = Tags.CONEXION_ERROR;
				myHandler.sendMessage(msg);
				break;
			}
		}
	}
}
