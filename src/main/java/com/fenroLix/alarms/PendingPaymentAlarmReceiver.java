/*
 * Reacts to a broadcast carrying one specific action by asking the server for the customer's
 * finished services, using the telefono and pin extras, and posts a notification when the returned
 * service can be paid. onReceive stores the context, extras, parser and notification manager in
 * fields and starts a ThreadConexion. The reply comes back through serviceHandler, which reads
 * those fields, so onReceive must have run before the handler gets a message. The handler parses
 * the first servicio element into a Servicio with its Taxi. It skips a service whose id matches
 * StaticValues.last_service_to_pay, and otherwise attaches an intent that opens
 * FinalizedServiceInfo with that service.
 */
package com.fenroLix.alarms;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.StaticValues;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLDOMParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.activities.FinalizedServiceInfo;
import com.fenroLix.io.ThreadConexion;
import com.fenroLix.items.Servicio;
import com.fenroLix.items.Taxi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PendingPaymentAlarmReceiver extends BroadcastReceiver {

    private Context mContext;
    private Intent mIntent;
    private NotificationManager mNotificationManager;
    private XMLDOMParser parser;
	private Bundle extras;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with any other action does nothing. So does one whose extras lack either the
        // telefono or the pin string.
        if(intent.getAction().equals("com.fenroLix.alarms.PendingPaymentAlrmReceiver")){

	        mContext = context;
	        mIntent = intent;
	        extras  = mIntent.getExtras();
	        parser = new XMLDOMParser();
	        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	
	        if(extras!=null){
	            String user = extras.getString("telefono");
	            String pin = extras.getString("pin");
	
	            if((user != null)&&(pin != null)){
	
	                XmlBuilder xmlb = new XmlBuilder();
	
	                // The request carries the configuration's language code and the numbers 1 and
	                // 0 as passed to xmlFinalizedServices. The thread delivers its result to
	                // serviceHandler.
	                ThreadConexion thread = new ThreadConexion(serviceHandler, xmlb.xmlFinalizedServices(user, pin, mContext.getResources().getConfiguration().locale.getLanguage(), 1, 0), Tags.URL_FinalizedServices);
	                thread.start();
	
	            }
	        }
        }
    }   

    /**
     * The no-argument Handler binds to the looper of the thread that creates the receiver, and
     * handleMessage runs there. Messages other than CONEXION_CORRECTA are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Tags.CONEXION_CORRECTA) {
                String xml = msg.obj.toString();
                NodeList nodeList;
                Element e;
                Servicio service = new Servicio();
                try {
                    Document doc = parser.getDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")));

                    nodeList = doc.getElementsByTagName("servicio");

                    // Solo se procesa el primer servicio
                    e = (Element) nodeList.item(0);
                    // A reply with no servicio element leaves e null, and nothing is built or
                    // notified.
                    if (e != null) {
                        service.servicio_id = parser.getValue(e, "servicio_id");
                        service.can_be_paid = Boolean.parseBoolean(parser.getValue(e, "can_be_paid"));
                        service.codigo_estado = parser.getValue(e, "codigo_estado");
                        service.estado = parser.getValue(e, "estado");
                        service.address = parser.getValue(e, "calle");
                        service.latitude = parser.getValue(e, "latitud");
                        service.longitude = parser.getValue(e, "longitud");

                        // fecha and hora are joined with a space and parsed as day/month/year
                        // hours:minutes, for example "05/03/2024 14:30". If they don't parse,
                        // started_at is left unassigned here.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                        try {
                            service.started_at = sdf.parse(parser.getValue(e, "fecha") + " " + parser.getValue(e, "hora"));
                        } catch (ParseException e1) {
                        }
                        // Float.parseFloat throws NumberFormatException on a non-numeric amount or
                        // tip. That exception isn't one the IOException handler catches, so it
                        // leaves handleMessage.
                        service.total_amount_without_tip = Float.parseFloat(parser.getValue(e, "total_amount_without_tip"));
                        service.tip = Float.parseFloat(parser.getValue(e, "tip"));
                        service.currency = parser.getValue(e, "currency");
                        Taxi taxi = new Taxi();
                        taxi.nombretaxista = parser.getValue(e, "usual_taxi_driver_name");
                        taxi.licencia = parser.getValue(e, "licencia");
                        taxi.telefonotaxi = parser.getValue(e, "telefono");
                        taxi.modelo = parser.getValue(e, "modelo");
                        taxi.avatar = parser.getValue(e, "avatar");
                        service.taxi = taxi;
                        try {
                            // A rate that isn't an integer leaves service.rate unassigned instead
                            // of abandoning the rest of the parse.
                            service.rate = Integer.parseInt(parser.getValue(e, "rate"));
                        } catch (NumberFormatException ex){
                        }
                        service.can_be_paid = Boolean.parseBoolean(parser.getValue(e, "can_be_paid"));

						// Notify only for a service not already notified, payable, and started
						// within the last day; one without a start time is not.
						if (!service.servicio_id.equals(StaticValues.last_service_to_pay)&&(service.can_be_paid) && service.started_at != null && service.started_at.after(new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS))) {
			                // The id is recorded before the notification is built, so a later
			                // alarm returning the same servicio_id fails the check above.
			                StaticValues.last_service_to_pay = service.servicio_id;
							NotificationCompat.Builder mBuilder =
								    new NotificationCompat.Builder(mContext)
				                            .setSmallIcon(com.gc.materialdesign.R.drawable.ic_launcher)
				                            .setContentTitle(mContext.getText(R.string.service_ready_to_pay))
				                            .setContentText(mContext.getText(R.string.select_payment_method));
		
				                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				                mBuilder.setSound(notification);
		
								Intent resultIntent = new Intent(mContext, FinalizedServiceInfo.class);
								// The whole Servicio travels as an extra, so putExtra can accept
								// it only if Servicio is Serializable or Parcelable.
								resultIntent.putExtra("service", service);
								
								
								TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
								// Adds the back stack for the Intent (but not the Intent itself)
								stackBuilder.addParentStack(FinalizedServiceInfo.class);
								
								// Adds the Intent that starts the Activity to the top of the stack
								stackBuilder.addNextIntent(resultIntent);
								// Request code 0 with FLAG_UPDATE_CURRENT makes every notification
								// share one PendingIntent whose extras are replaced each time.
								// Tapping an older notification therefore opens the most recently
								// stored service.
								PendingIntent resultPendingIntent =
								        stackBuilder.getPendingIntent(
								            0,
								            PendingIntent.FLAG_UPDATE_CURRENT
								        );
								mBuilder.setContentIntent(resultPendingIntent);

			                // servicio_id doubles as the notification id, so it must parse as a
			                // decimal int or parseInt throws. A later notify with the same id
			                // replaces the earlier notification.
			                mNotificationManager.notify(Integer.parseInt(service.servicio_id), mBuilder.build());
			            }
					}
                } catch (IOException e1) {
                    // Encoding or I/O failures while reading the reply are only logged, and no
                    // notification is posted.
                    e1.printStackTrace();
                }
            }
        }
    };

}
