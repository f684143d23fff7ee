/*
 * Follows an order from the waiting screen SCurso through Tcamino and TPuerta, and through the
 * cancel and no-free-taxi branches. asOther sends other customers' orders and cancels straight
 * through Connector, so backend state changes while the app keeps polling. RIDE gives these polled
 * transitions 30 s, longer than the WAIT used for plain screen changes. Tests read the service id
 * from the activity's intent extras so that they can act on that same service from outside the
 * app.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.Utils.XMLParser;
import com.fenroLix.Utils.XmlBuilder;
import com.fenroLix.activities.SAplazada;
import com.fenroLix.activities.SCurso;
import com.fenroLix.activities.ServiceWebView;
import com.fenroLix.activities.TCancelado;
import com.fenroLix.activities.TPuerta;
import com.fenroLix.activities.Tcamino;
import com.fenroLix.io.Connector;
import com.fenroLix.items.Servicio_e;

import org.junit.Test;

/** Waiting for a taxi, on its way, at the door, cancelled, retry. */
public class ServiceTest extends AppTest {

	private static final long RIDE = 30000;

	/** Ana orders a taxi to her first favourite, Calle Mayor 5. */
	private SCurso order() {
		// Confirming on the favourite's confirmation screen sends the order.
		favouriteConfirmation();
		click(R.id.ButtonLoginEnter);
		return host.waitFor(SCurso.class, WAIT);
	}

	/** What another customer's app sends: an order near Calle Mayor, or a cancel. */
	private static String asOther(String phone, String pin, String path, String id) throws Exception {
		// With an id, sends a standard request for that service to path, which is how cancels are
		// made; without one, sends a new order at fixed coordinates. Either way the raw reply XML
		// is returned.
		XmlBuilder xmlb = new XmlBuilder();
		if (id != null) {
			return Connector.getData(xmlb.xmlEstandar(phone, pin, id), path);
		}
		Servicio_e serv = new Servicio_e();
		serv.setTlf(phone);
		serv.setPin(pin);
		serv.setNombre("Calle Mayor, Madrid");
		serv.setLatitud("40.4155");
		serv.setLongitud("-3.7074");
		return Connector.getData(xmlb.xmlNuevoServicio(serv), path);
	}

	private String loadedUrl() {
		// The WebView is the first child of the content view, and its last loaded URL is what the
		// screen opened.
		WebView web = (WebView) ((ViewGroup) current().findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void taxiComesToTheDoor() {
		order();
		Tcamino onItsWay = host.waitFor(Tcamino.class, RIDE);
		// Licence, driver and distance come from the first on-its-way status.
		assertEquals("M-1001", text(R.id.licenciaTaxi));
		assertEquals("Luis Perez", text(R.id.driver_name));
		assertEquals("0.3 km", text(R.id.distanciaTaxi));

		click(R.id.ButtonShowMap);
		host.waitFor(ServiceWebView.class, WAIT);
		String id = onItsWay.getIntent().getStringExtra("id");
		// The map screen loads URL_VIEWSERVICE with the service id appended.
		assertEquals(Tags.URL_VIEWSERVICE + id, loadedUrl());
		// Closing the map must bring Tcamino back, because the next wait requires it to be
		// current.
		current().finish();
		host.pump();

		// A later poll must bring the distance down to 0.0 km and the time to 0 min.
		host.waitFor("the distance update", RIDE, () -> current() == onItsWay && text(R.id.distanciaTaxi).equals("0.0 km"));
		assertEquals("0 min", text(R.id.tiempoTaxi));
		TPuerta door = host.waitFor(TPuerta.class, RIDE);
		assertEquals("Toyota Prius", text(R.id.modeloTaxi));
		NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Arrival at the door posts exactly one notification, and its icon is set.
		assertEquals(1, shadowOf(notices).size());
		assertTrue(shadowOf(notices).getAllNotifications().get(0).icon != 0);
		click(R.id.ButtonLoginEnter);
		// Accepting on TPuerta ends it with RESULT_FINISH.
		assertEquals(Tags.RESULT_FINISH, shadowOf(door).getResultCode());
	}

	@Test
	public void ownCancelClosesWithoutTheCancelledScreen() {
		SCurso waiting = order();
		// Cancelling from the app asks first, with the ask_exit_service message.
		click(R.id.ButtonLoginCancel);
		assertEquals(string(R.string.ask_exit_service), shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		host.waitFor("the cancel", RIDE, waiting::isFinishing);
		// A cancel the app made itself closes SCurso without showing TCancelado.
		assertFalse(current() instanceof TCancelado);
	}

	@Test
	public void cancelledElsewhereShowsTheCancelledScreen() throws Exception {
		SCurso waiting = order();
		String id = waiting.getIntent().getStringExtra("id");
		// Cancels the same service from outside and checks the reply's codigo. The app only learns
		// of the cancel through its next poll, which leads to TCancelado.
		assertTrue(asOther("600111222", "1234", Tags.URL_Cancelar, id).contains("<codigo>004</codigo>"));
		TCancelado cancelled = host.waitFor(TCancelado.class, RIDE);
		click(R.id.ButtonLoginEnter);
		assertEquals(Tags.RESULT_FINISH, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void noFreeTaxiOffersToTryAgain() throws Exception {
		// Three other customers order at the same spot first, so the app's own order then lands on
		// SAplazada. The second customer's service id is kept for cancelling later.
		asOther("600333444", "5678", Tags.URL_Servicios, null);
		String beas = new XMLParser().parseaservicio(asOther("600444555", "1111", Tags.URL_Servicios, null)).servicio_id;
		asOther("600666777", "2222", Tags.URL_Servicios, null);
		// SCurso's first poll may already have replaced it with SAplazada
		favouriteConfirmation();
		click(R.id.ButtonLoginEnter);
		SAplazada retry = host.waitFor(SAplazada.class, RIDE);
		// The retry intent is kept so it can be replayed below.
		Intent retryIntent = retry.getIntent();

		// Bea cancels, so the retry finds her taxi
		asOther("600444555", "1111", Tags.URL_Cancelar, beas);
		click(R.id.ButtonLoginEnter);
		SCurso waiting = host.waitFor(SCurso.class, WAIT);
		// The retry creates a new service, so its id differs from the one in the retry intent.
		assertFalse(retryIntent.getStringExtra("id").equals(waiting.getIntent().getStringExtra("id")));

		// with that service under way, another retry is refused
		host.start(new Intent(retryIntent));
		// A copy of the old retry intent, retried while the new service is under way, must be
		// refused with the existing_service toast.
		click(R.id.ButtonLoginEnter);
		host.waitFor("the refusal", WAIT, () -> toasted(R.string.existing_service));
	}
}
