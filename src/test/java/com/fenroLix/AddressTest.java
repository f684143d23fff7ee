/*
 * Each test starts the app through AppTest's helpers and follows one way of choosing a pick-up
 * point: a favourite, a typed address, a GPS fix or a tap on the map, and the option dialogs. Each
 * path ends at the confirmation screen or at the in-progress screen SCurso. Positions go in
 * through Robolectric's ShadowLocationManager, and touches as MotionEvents dispatched to the
 * MapView. Where an order is sent, the test fetches the request the backend received, using the id
 * in SCurso's intent, and checks its XML elements. The expected addresses, licence and ids come
 * from the backend the host provides.
 */
package com.fenroLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import antistatic.spinnerwheel.AbstractWheel;

import apphost.Host;

import com.Wellanor.landg.customer.R;
import com.fenroLix.Utils.Tags;
import com.fenroLix.activities.ConfirmarDireccion;
import com.fenroLix.activities.SCurso;
import com.google.android.maps.MapView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Favourites, typed address, map, confirm and order a taxi. */
public class AddressTest extends AppTest {

	/**
	 * The shadow of the app's LocationManager, through which the tests enable providers and inject
	 * fixes.
	 */
	private ShadowLocationManager gps() {
		return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
	}

	private void fix(double lat, double lon, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		// Wall time and elapsed-realtime are both set to now, so the fix carries current
		// timestamps.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps().simulateLocation(location);
		host.pump();
	}

	/** A finger's tap on the map, dy pixels above its centre. */
	private void tapMap(int dy) {
		MapView map = view(R.id.mapview);
		// dy 10 puts the tap 10 px above the map's centre; dy 0 taps the centre itself.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f - dy;
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The release comes at the same point 50 ms after the press, so there is no movement
		// between them.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.pump();
	}

	private String firstAddress() {
		ListView list = view(R.id.ListViewDirecciones);
		// The item's toString is the text the assertions compare with the expected address.
		return list.getAdapter().getItem(0).toString();
	}

	@Test
	public void favouriteIsLookedUpByItsPosition() {
		favouriteConfirmation();
		host.pump();
		// The confirmation lists the address found at the favourite's position.
		assertEquals("Calle Mayor, Madrid", firstAddress());
		// Finishing the confirmation goes back to the main screen, which must still show the
		// chosen favourite and its extra data.
		current().finish();
		host.pump();
		assertEquals("Home", ((Spinner) view(R.id.spinnerDirFavoritas)).getSelectedItem());
		assertEquals("Ring twice", text(R.id.etExtraData));
	}

	@Test
	public void typedAddressAsksToLogInFirst() {
		// start() returns the main screen, which is handed on so the address is typed in its tab.
		typeAddressLoggedOut(start());
		type(R.id.login_edit_phone, "600111222");
		type(R.id.login_edit_pin, "1234");
		click(R.id.ButtonLoginEnter);
		// Logging in from that Login screen goes straight on to the confirmation, carrying the
		// typed address and its extra data.
		confirmOpened();
		assertEquals("Gran Via 28, Madrid", firstAddress());
		assertEquals("Blue door", text(R.id.datosExtra));
		// The log-in is also stored on MyApp.
		assertEquals("600111222", app().getTel());
	}

	/** Logged in, the map gets a rough GPS fix and shows the address found there. */
	private void mapWithFix(double lat, double lon, String address) {
		logIn("600111222", "1234", false);
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Accuracy 3000 m goes to the lookup as precision "3000.0".
		fix(lat, lon, 3000);
		host.waitFor("the address", WAIT, () -> text(R.id.tvPrecision).equals(address));
	}

	@Test
	public void gpsFixShowsTheAddressAndTheNearestTaxis() {
		mapWithFix(40.418, -3.706, "Gran Via, Madrid");
		MapView map = view(R.id.mapview);
		host.waitFor("the taxis", WAIT, () -> map.getOverlays().size() == 3);

		// The tap opens a balloon, read as the map's first child, for the taxi with the expected
		// licence.
		tapMap(10);
		View balloon = map.getChildAt(0);
		assertTrue(balloon.isShown());
		assertEquals("M-1001", ((TextView) balloon.findViewById(R.id.licenciaTexto)).getText().toString());
		host.click(balloon.findViewById(R.id.btn_call_taxi));
		confirmOpened();
		// 0 is View.VISIBLE and 8 is View.GONE: ordering a chosen taxi shows the taxi panel and
		// hides scheduling.
		assertEquals(0, view(R.id.taxiLayout).getVisibility());
		assertEquals(8, view(R.id.ButtonSchedule).getVisibility());
		click(R.id.ButtonLoginEnter);
		String id = host.waitFor(SCurso.class, WAIT).getIntent().getStringExtra("id");
		// The request the backend stored under SCurso's id must name the chosen taxi's permalink.
		assertTrue(Host.backend().request(Integer.parseInt(id)).contains("<preferred_taxi_permalink>tx01</preferred_taxi_permalink>"));
	}

	@Test
	public void tapOnTheMapMovesThePickUpPoint() {
		mapWithFix(40.4155, -3.7074, "Calle Mayor, Madrid");
		// The confirm-position button is hidden until a tap moves the point.
		assertFalse(shown(R.id.confirma_posicion));
		tapMap(0);
		assertTrue(shown(R.id.confirma_posicion));
		click(R.id.confirma_posicion);
		host.waitFor(ConfirmarDireccion.class, WAIT);
		assertEquals("Calle Mayor, Madrid", firstAddress());
	}

	/** Opens one of the screen's option dialogs and returns it. */
	private Dialog open(int button) {
		click(button);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the wheel's item showing the text, as often as it takes to reach it. */
	private void pick(AbstractWheel wheel, String text) {
		// Up to ten rounds. Each round scans the visible children for the text and, failing that,
		// taps the last child before the next scan. Ten rounds without a match fail the test.
		for (int tries = 0; tries < 10; tries++) {
			for (int i = 0; i < wheel.getChildCount(); i++) {
				// Language wheels label their items with language_name, the passenger wheel with
				// passenger_name.
				TextView item = wheel.getChildAt(i).findViewById(R.id.language_name) != null
						? (TextView) wheel.getChildAt(i).findViewById(R.id.language_name)
						: (TextView) wheel.getChildAt(i).findViewById(R.id.passenger_name);
				if (item.getText().toString().equals(text)) {
					wheel.getChildAt(i).performClick();
					return;
				}
			}
			wheel.getChildAt(wheel.getChildCount() - 1).performClick();
		}
		throw new AssertionError(text + " is not on the wheel");
	}

	@Test
	public void chosenOptionsGoOutWithTheNewService() {
		favouriteConfirmation();
		assertTrue(shown(R.id.ButtonExtras) && shown(R.id.ButtonLanguages) && shown(R.id.spinnerZones));

		Dialog extras = open(R.id.ButtonExtras);
		ListView list = extras.findViewById(R.id.listView);
		// populateItems lays out the list's children, so getChildAt works inside the dialog.
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount()); // big_boot is not shown by the agrupation
		// Ticks the first shown extra, which the request must carry as pet true while wheelchair
		// stays false.
		list.getChildAt(0).findViewById(R.id.checkBox).performClick();
		extras.findViewById(R.id.ButtonSubmitExtras).performClick();

		Dialog passengers = open(R.id.ButtonPassengers);
		pick(passengers.findViewById(R.id.passengersWheel), "3");
		passengers.findViewById(R.id.ButtonSubmitPassengers).performClick();
		assertEquals("3 Passengers", text(R.id.ButtonPassengers));

		Dialog languages = open(R.id.ButtonLanguages);
		pick(languages.findViewById(R.id.languageWheel), "English");
		languages.findViewById(R.id.ButtonSubmitSchedule).performClick();
		assertEquals("English", text(R.id.ButtonLanguages));

		Spinner zones = view(R.id.spinnerZones);
		// The zone at index 1 is picked and must go out as zona_exclusion_id 1.
		assertEquals("Airport T4", zones.getAdapter().getItem(1));
		zones.setSelection(1);
		host.pump();

		click(R.id.ButtonLoginEnter);
		SCurso waiting = host.waitFor(SCurso.class, WAIT);
		String id = waiting.getIntent().getStringExtra("id");
		String sent = Host.backend().request(Integer.parseInt(id));
		// Every listed element must appear in the request; a failure message prints the whole
		// request.
		for (String element : new String[] {"<pet>true</pet>", "<wheelchair>false</wheelchair>", "<passengers>3</passengers>",
				"<idioma_ingles>1</idioma_ingles>", "<idioma_frances>0</idioma_frances>", "<zona_exclusion_id>1</zona_exclusion_id>",
				"<nombre>Calle Mayor, Madrid</nombre>", "<latitud>40.415500</latitud>"}) {
			assertTrue(element + " in " + sent, sent.contains(element));
		}
	}

	@Test
	public void scheduledServiceOnlySaysSo() {
		ConfirmarDireccion confirm = favouriteConfirmation();
		Dialog schedule = open(R.id.ButtonSchedule);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) schedule.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		// DatePicker months are 0-based like Calendar.MONTH, so tomorrow's fields pass straight
		// through.
		schedule.findViewById(R.id.ButtonSubmitSchedule).performClick();
		// The button's text must begin with the chosen date in yyyy-MM-dd form.
		assertTrue(text(R.id.ButtonSchedule).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
		// The intent is kept so the confirmation can be started again for the next two orders.
		Intent again = confirm.getIntent();
		click(R.id.ButtonLoginEnter);
		// A scheduled order finishes the confirmation instead of opening SCurso.
		host.waitFor("the scheduled service", WAIT, confirm::isFinishing);
		assertTrue(toasted(R.string.service_scheduled));

		// an order while another service is on its way shows the server's description
		host.start(new Intent(again));
		confirmOpened();
		click(R.id.ButtonLoginEnter);
		// The first immediate order goes through to SCurso.
		host.waitFor(SCurso.class, WAIT);
		host.start(new Intent(again));
		confirmOpened();
		click(R.id.ButtonLoginEnter);
		// The second order, sent while that service runs, must show the server's refusal as a
		// toast.
		host.waitFor("the refusal", WAIT, () -> ShadowToast.showedToast("You already have a service in progress"));
	}

	@Test
	public void searchTimesOutWithTheGpsError() {
		logIn("600111222", "1234", false);
		ToggleButton search = view(R.id.button_toggle_gps);
		// Searching is already on once the logged-in main screen shows.
		assertTrue(search.isChecked());
		int before = Host.backend().requests(Tags.URL_BuscarGPS);
		// Moves the main looper's clock five minutes ahead with no fix supplied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		host.waitFor("the timeout", WAIT, () -> toasted(R.string.gps_error));
		assertFalse(search.isChecked());
		// The timeout sends no address lookup, so the count equals the one taken before.
		assertEquals(before, Host.backend().requests(Tags.URL_BuscarGPS));
	}

	@Test
	public void failedConfigurationStillOrders() {
		Intent again = new Intent(favouriteConfirmation().getIntent());
		// The backend is stopped before the confirmation starts again, so its configuration
		// request fails.
		Host.backend().stop();
		host.start(again);
		host.waitFor("the failed configuration", WAIT, () -> toasted(R.string.connection_error));
		// Without the configuration the languages button stays hidden.
		assertFalse(shown(R.id.ButtonLanguages));
		// Host.backend(true) is called before ordering, and the order must still reach SCurso.
		Host.backend(true);
		click(R.id.ButtonLoginEnter);
		host.waitFor(SCurso.class, WAIT);
	}

	@Test
	public void gpsSwitchedOffAsksToTurnItOn() {
		start();
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The provider is turned on and then off after start, so it ends disabled while the main
		// screen runs.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		host.pump();
		assertEquals(string(R.string.ask_gps_act), shadowOf(dialog()).getMessage().toString());
	}
}
