/*
 * Runs ThreadDatosTaxi and ThreadCamino against the backend and records the first Message.what
 * each one sends to a Handler on the main looper, keyed by service id. Every thread gets its own
 * recorder, and each test waits until every key has an entry before comparing codes with the Tags
 * constants. One service is created fresh so that the waiting thread also meets a live service;
 * the rest use fixed ids, including one the customer does not have.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apphost.Host;

import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.io.Connector;
import com.fenroLix.io.ThreadCamino;
import com.fenroLix.io.ThreadDatosTaxi;
import com.fenroLix.items.Servicio_e;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The status codes each polling thread maps to its screen's messages. */
public class PollingTest extends AppTest {

	// Ana's services in the stand-in's data: 1 finished, 3 cancelled, 5 without taxi; 999 is none
	private static final String[][] CASES = {{"1", "8"}, {"3", "4"}, {"5", "9"}, {"999", "5"}};

	/**
	 * Ordered map from service id to the first code that id's thread reported; it is written only
	 * by the recorders on the main looper.
	 */
	private final Map<String, Integer> got = new LinkedHashMap<String, Integer>();

	private Handler recorder(String id) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only the first message per id is kept, so later status messages from the same
				// thread cannot overwrite the first reported status.
				if (!got.containsKey(id)) {
					got.put(id, msg.what);
				}
			}
		};
	}

	@Test
	public void waitingThreadMapsEachFinalStatus() throws Exception {
		Servicio_e serv = new Servicio_e();
		serv.setTlf("600111222");
		serv.setPin("1234");
		serv.setNombre("Calle Mayor, Madrid");
		serv.setLatitud("40.4155");
		serv.setLongitud("-3.7074");
		// Orders a new service and reads its id from the reply, so one thread polls a service that
		// is still live.
		String active = new XMLParser().parseaservicio(Connector.getData(new XmlBuilder().xmlNuevoServicio(serv), Tags.URL_Servicios)).servicio_id;
		for (String[] c : CASES) {
			start(c[0]);
		}
		start(active);
		// Waits up to 30 s for the four fixed cases plus the live service.
		host.waitFor("every answer", 30000, () -> got.size() == CASES.length + 1);
		assertEquals(Integer.valueOf(Tags.FIN_SERVICIO), got.get("1"));
		assertEquals(Integer.valueOf(Tags.T_CANCELADO), got.get("3"));
		assertEquals(Integer.valueOf(Tags.NO_TAXIS), got.get("5"));
		// An id the customer does not have is reported as cancelled, the same as 3.
		assertEquals(Integer.valueOf(Tags.T_CANCELADO), got.get("999"));
		assertEquals(Integer.valueOf(Tags.TAXI_CONFIRMADO), got.get(active));
	}

	private void start(String id) {
		// The customer's phone and pin and the polled id all travel in the extras bundle.
		Bundle extras = new Bundle();
		extras.putString("telefono", "600111222");
		extras.putString("pin", "1234");
		extras.putString("id", id);
		new ThreadDatosTaxi(app(), recorder(id), extras).start();
	}

	@Test
	public void lostConnectionEndsBothThreadsWithAnError() {
		// With the backend stopped, the first message from both threads must be CONEXION_ERROR.
		Host.backend().stop();
		start("1");
		// ThreadCamino is given an already built standard request rather than a bundle.
		new ThreadCamino(app(), recorder("following"), new XmlBuilder().xmlEstandar("600111222", "1234", "1")).start();
		host.waitFor("both errors", 30000, () -> got.size() == 2);
		assertEquals(Integer.valueOf(Tags.CONEXION_ERROR), got.get("1"));
		assertEquals(Integer.valueOf(Tags.CONEXION_ERROR), got.get("following"));
	}

	@Test
	public void followingThreadMapsEachFinalStatus() {
		for (String[] c : CASES) {
			new ThreadCamino(app(), recorder(c[0]), new XmlBuilder().xmlEstandar("600111222", "1234", c[0])).start();
		}
		host.waitFor("every answer", 30000, () -> got.size() == CASES.length);
		assertEquals(Integer.valueOf(Tags.FIN_SERVICIO), got.get("1"));
		assertEquals(Integer.valueOf(Tags.T_CANCELADO), got.get("3"));
		// For service 5 the following thread reports SIN_TAXIS, where the waiting thread reported
		// NO_TAXIS.
		assertEquals(Integer.valueOf(Tags.SIN_TAXIS), got.get("5"));
		assertEquals(Integer.valueOf(Tags.T_CANCELADO), got.get("999"));
	}
}
