/*
 * Polls the service status every four seconds and reports to the handler until a terminal state.
 * Each pass posts mData to Tags.URL_Estado. A server 500 or a terminal status code sends one
 * message and stops the loop. Listed error codes are simply polled again, and any other code
 * triggers a position request on alternate passes, sent as a POSICION message with the parsed
 * position in obj.
 */
package com.fenroLix.io;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.items.Estado;

public class ThreadCamino extends Thread {
	
	private Handler myHandler;
	private XMLParser xmlp;
	private String mData;

	public ThreadCamino(Context mContext, Handler handler, String data) {
		myHandler = handler;
		xmlp = new XMLParser();
		mData = data;
	}
	@Override
	public void run() {
		try {
			boolean comprueba = false;
			boolean camino = true;
			while (camino) {

				// The sleep comes before the request, so the first status arrives about four
				// seconds after start.
				Thread.sleep(4000);
				// comprueba flips each pass, starting true on the first. Positions are therefore
				// fetched on passes 1, 3, 5…, roughly every eight seconds.
				if(comprueba){
					comprueba = false;
				}else{
					comprueba = true;
				}
				String res_xml = Connector.getData(mData, Tags.URL_Estado);
				Estado es = null;
				
				// continue rechecks camino, now false, so the loop ends without parsing the reply.
				if (res_xml.equals("500")){
					Message msg = new Message();
	            	msg.what = Tags.SERVER_ERROR;
	            	myHandler.sendMessage(msg);
	            	camino = false;
	            	continue;
				}else{
					es = xmlp.parseaestado(res_xml);
				}
				
				
				// Both waiting states send TAXI_PUERTA, and CANCELADO and ERROR both send
				// T_CANCELADO. Each ends polling after its single message.
				if (es.codigo_estado.equals(Tags.ESPERANDOPASAJERO)){

	            	Message msg = new Message();
	            	msg.what = Tags.TAXI_PUERTA;
	            	camino = false;
	            	myHandler.sendMessage(msg);

				} else if (es.codigo_estado.equals(Tags.PASAJEROAUSENTE)) {

	            	Message msg = new Message();
	            	msg.what = Tags.TAXI_PUERTA;
	            	camino = false;
	            	myHandler.sendMessage(msg);

				} else if (es.codigo_estado.equals(Tags.CANCELADO)) {
	            	Message msg = new Message();
	            	msg.what = Tags.T_CANCELADO;
	            	camino = false;
					myHandler.sendMessage(msg);
	            	
				} else if (es.codigo_estado.equals(Tags.ERROR)) {
					
					Message msg = new Message();
	            	msg.what = Tags.T_CANCELADO;
	            	camino = false;
					myHandler.sendMessage(msg);

				} else if (es.codigo_estado.equals(Tags.FINALIZADO)) {
					
					Message msg = new Message();
	            	msg.what = Tags.FIN_SERVICIO;
	            	camino = false;
					myHandler.sendMessage(msg);
					
				} else if (es.codigo_estado.equals(Tags.SINTAXIS)) { 					
					
					Message msg = new Message();
	            	msg.what = Tags.SIN_TAXIS;
	            	camino = false;
					myHandler.sendMessage(msg);
				}else if (es.codigo_estado.equals(Tags.SOLICITUD_NO_ADMITIDA) || es.codigo_estado.equals(Tags.DATOS_DE_ENTRADA_INCORRECTOS)||es.codigo_estado.equals(Tags.ERROR_NO_ESPECIFICADO)||es.codigo_estado.equals(Tags.LOGIN_INCORRECTO)){ 					
					// Estados en los que no se consulta la posicion
				}else{
					if(comprueba){
						Message msg = new Message();
						String res_pos = Connector.getData(mData, Tags.URL_Posicion);
						msg.obj =  xmlp.parseaposicion(res_pos);
		            	msg.what = Tags.POSICION;
						myHandler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends polling and tells the handler the connection failed.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = Tags.CONEXION_ERROR;
			myHandler.sendMessage(msg);
		}
	}
}
